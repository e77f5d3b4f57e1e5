/*
 * Keeps a pre-drawn picture of the tile map around the camera, with two images used as a double
 * buffer. Create sizes both images from the camera and tile size. TryRedraw either scrolls the old
 * picture into the other image and draws only the newly exposed columns and rows, or redraws
 * everything. The rdTiles and rdBorders flags limit which cells a full Draw repaints, and
 * redrawTiles and RedrawTriTiles set them by tile or decor index. The sX..eY range records the
 * cells the current picture covers, with 10000/11000 as the never-drawn marker.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.Camera;
import Engine.MathGame;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//имеет 2 двойных буфера и автоматически их уравнивает, определяет необходимость создания.
public class MapBuffer {
	// основной и вспомогат. двойной буфер для карты.
	public Graphics DB1, DB2;
	// устанавлив в динамике так, чтобы он всё время ссылался на активный буфер
	public Image fsrc;
	/**
	 * Target graphics for the next scroll. It belongs to the image that is not fsrc, so TryRedraw
	 * copies fsrc into it and then swaps the two roles.
	 */
	public Graphics tDB;
	public Image src1, src2;
	// флаг для переключения активных буферов
	public boolean dob;
	// количество тайлов в буфере
	public int tW;
	public int tH;
	// нарисовав фоновый буфер 1ый раз мы запоминаем координаты, с которых он
	// нарисован
	public int sX;
	public int sY;
	public int eX;
	public int eY;
	/**
	 * The camera object the buffers were last sized for. A different camera forces Create to
	 * rebuild even when the size matches.
	 */
	private Object prevCamera = null;
	/**
	 * Index into the tiles array of the tile drawn for cells outside the map. initTilesCaches
	 * caches it only when the array is long enough.
	 */
	public static final int TILE_OF_DARK_IND = 23;
	private Tile tileDarkCach = null;

	// если установленый, то помечает все незаблокированные тайлы отрисовкой
	private boolean markUnblockedTiles = false;

	/**
	 * 10000/11000 marks a buffer that was never positioned. redrawTiles and RedrawTriTiles test
	 * sX/sY against 10000. Any ordinary start cell is below sX and has no overlap, so the next
	 * TryRedraw does a full redraw.
	 */
	public void Reset() {
		sX = 10000;
		sY = 10000;
		eX = 11000;
		eY = 11000;
		SetRDs(true);
	}

	public void setMarkUnblockedTiles(boolean markUnblockedTiles) {
		this.markUnblockedTiles = markUnblockedTiles;
	}

	// массивы служат для информации, какие тайлы нуждаются в перерисовке в
	// буфере. для тайлов, к-рые надо перерисовать, перерисовываются и границы
	// соседних тайлов слева и сверху, ибо из-за бордеров границы рисуются
	// на соседних тайлах.
	public boolean[][] rdTiles, rdBorders;

	// возвращает true, если буфер был пересоздан
	public boolean Create(Camera cam, Tile[] tiles) {
		initTilesCaches(tiles);
		// Camera width run through MathGame.ceil with Tile.width, plus one extra column, so a
		// camera that is not aligned to tiles still has its last partial tile inside the buffer.
		int nW = (int)MathGame.ceil(cam.getCw(), Tile.width) + 1;
		int nH = (int)MathGame.ceil(cam.getCh(), Tile.height) + 1;
		boolean justCreated = false;
		if (nW != tW || nH != tH || prevCamera != cam) {
			justCreated = true;
			prevCamera = cam;
			tW = nW;
			tH = nH;
			src1 = src2 = null;
			// Images and their Graphics are made only when safe buffers are enabled and the render
			// type is 1. Otherwise DB1, DB2, tDB and fsrc keep whatever they held before.
			if (!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() == 1) {
				try {
					src1 = Image.createImage(tW * Tile.width, tH * Tile.height);
					src2 = Image.createImage(tW * Tile.width, tH * Tile.height);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
				DB1 = src1.getGraphics();
				DB2 = src2.getGraphics();
				// Starting roles match dob == true: the next scroll targets DB1, while src2 counts
				// as the current picture.
				tDB = DB1;
				fsrc = src2;
				dob = true;
			}
			// Two extra cells per axis give a one-cell margin. Flags are indexed as cell minus
			// start plus one, so index 0 is the column or row before the buffer, whose borders
			// spill into it, and tW+1 is one past the end.
			rdTiles = new boolean[tW + 2][tH + 2];
			rdBorders = new boolean[tW + 2][tH + 2];
			SetRDs(true);
			sX = 10000;
			sY = 10000;
			eX = 11000;
			eY = 11000;
		}
		return justCreated;
	}

	private void initTilesCaches(Tile[] tiles) {
		if (tileDarkCach == null)
			if (tiles != null && TILE_OF_DARK_IND < tiles.length)
				tileDarkCach = tiles[TILE_OF_DARK_IND];
	}

	// если буферы отключены или текущий рендер их не поддерживает, ничего не рисуем.
	public void ReDrawAll(TileMap map, Tile[] tiles) {
		// Draws into the Graphics of the image fsrc names (DB2 while dob is true, DB1 otherwise),
		// over sX..eY. Only cells whose rdTiles flag is set are repainted.
		if (!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() != 2)
			if (dob)
				Draw(DB2, map, tiles, sX, sY, eX, eY);
			else
				Draw(DB1, map, tiles, sX, sY, eX, eY);
	}
	
	// высчитать координаты буфера для камеры, но не рисовать ничего.
	public void initCoords(Camera cam, TileMap map) {
		// The start cell is the camera's top-left pixel floored to whole tiles. The end lies tW-1
		// and tH-1 cells further on, so the range always spans the full buffer.
		int stx = (int)MathGame.floor(cam.getCx(), Tile.width);
		int sty = (int)MathGame.floor(cam.getCy(), Tile.height);
		int etx = tW + stx - 1;
		int ety = tH + sty - 1;
		sX = stx;
		sY = sty;
		eX = etx;
		eY = ety;	
	}
	
	// требует перерисовки только в том случае когда координаты камеры выпадают из координат, с которых был нарисован буфер.
	public void TryRedraw(Camera cam, TileMap map, Tile[] tiles) {
		if (!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() != 2) {
			int stx = (int)MathGame.floor(cam.getCx(), Tile.width);
			int sty = (int)MathGame.floor(cam.getCy(), Tile.height);
			int etx = tW + stx - 1;
			int ety = tH + sty - 1;
			// Work happens only when the camera's cell range leaves the range already in the
			// buffer. Moves inside it reuse the picture as it is.
			if (stx < sX || etx > eX || sty < sY || ety > eY) {
				// поменять стартовые координаты.
				// там где удалось отпрыгнуть на экране - перекинуть из старого
				// буфера, а новые просторы - перерисовать дорисовать.
				// если новые координаты полностью лежат вне освоенного ими
				// старого бюфера, то просто перерисовать поэлементно (чтобы не
				// возиться с однинаковыми блоками)
				if (!(etx < sX || ety < sY || stx > eX || sty > eY)) {
					int dx = stx - sX;
					int dy = sty - sY;
					// копируем видимую часть буфера
					tDB.drawRegion(fsrc, 0, 0, fsrc.getWidth(), fsrc.getHeight(), 0,
							-dx * Tile.width, -dy * Tile.height, 0);
					int xFrom = stx;
					int xCount = 0;
					int yFrom = sty;
					int yCount = 0;
					// A positive shift exposes the last dx columns on the right, and a negative
					// one the first -dx columns on the left. Zero leaves xCount at 0, so no
					// columns are drawn.
					if (dx > 0) {
						xCount = dx;
						xFrom = etx - (xCount - 1);
					} else if (dx < 0) {
						xCount = -dx;
						xFrom = stx;
					}
					if (dy > 0) {
						yCount = dy;
						yFrom = ety - (yCount - 1);
					} else if (dy < 0) {
						yCount = -dy;
						yFrom = sty;
					}
					Draw(tDB, map, tiles, stx, sty, etx, ety,
							xFrom, xCount, yFrom, yCount);
					// Swap roles so that fsrc names the image just drawn and tDB the stale one,
					// which the next scroll overwrites.
					dob = !dob;
					if (dob) {
						tDB = DB1;
						fsrc = src2;
					} else {
						tDB = DB2;
						fsrc = src1;
					}
					sX = stx;
					sY = sty;
					eX = etx;
					eY = ety;
				} else {
					// перерисовка полная.
					sX = stx;
					sY = sty;
					eX = etx;
					eY = ety;
					// The range is stored before this call because ReDrawAll draws over sX..eY.
					ReDrawAll(map, tiles);
				}
			}
		}
	}
	
	/**
	 * Fills both flag arrays, which must already exist, so Create has to run before this or before
	 * Reset.
	 */
	public void SetRDs(boolean setVal) {
		for (int ix = 0; ix < tW + 2; ix++)
			for (int iy = 0; iy < tH + 2; iy++) {
				rdTiles[ix][iy] = setVal;
				rdBorders[ix][iy] = setVal;
			}
	}

	/**
	 * Flags the tile, plus the cells to its left and above. Their vertical and horizontal border
	 * strips are drawn over this tile. rdX and rdY are margin-shifted indices and must be at least
	 * 1.
	 */
	private void setRedrawTile(int rdX, int rdY) {
		rdTiles[rdX][rdY] = true;
		rdBorders[rdX - 1][rdY] = true;
		rdBorders[rdX][rdY] = true;
		rdBorders[rdX][rdY - 1] = true;
	}

	public void redrawTiles(int redrawTileInd, TileMap map) {
		// Skipped while the buffer has never been positioned. The scan runs from the start cell
		// through one cell past the end, clipped to the map, and flags every cell whose base tile
		// index equals redrawTileInd.
		if (sX != 10000 || sY != 10000) {
			int stx = sX, sty = sY;
			int etx = eX + 1, ety = eY + 1;
			if (stx < 0)
				stx = 0;
			if (sty < 0)
				sty = 0;
			if (etx >= map.widthTl)
				etx = map.widthTl - 1;
			if (ety >= map.heightTl)
				ety = map.heightTl - 1;
			for (int ix = stx; ix <= etx; ix++)
				for (int iy = sty; iy <= ety; iy++)
					if (map.cells[ix][iy].tileInd == redrawTileInd)
						setRedrawTile(ix - sX + 1, iy - sY + 1);
		}
	}

	/**
	 * Same scan as redrawTiles, but it matches the decor index decorTri instead of the base tile.
	 */
	public void RedrawTriTiles(int redrawTileInd, TileMap map) {
		if (sX != 10000 || sY != 10000) {
			int stx = sX, sty = sY;
			int etx = eX + 1, ety = eY + 1;
			if (stx < 0)
				stx = 0;
			if (sty < 0)
				sty = 0;
			if (etx >= map.widthTl)
				etx = map.widthTl - 1;
			if (ety >= map.heightTl)
				ety = map.heightTl - 1;
			for (int ix = stx; ix <= etx; ix++)
				for (int iy = sty; iy <= ety; iy++)
					if (map.cells[ix][iy].decorTri == redrawTileInd)
						setRedrawTile(ix - sX + 1, iy - sY + 1);
		}
	}

	public void Draw(Graphics g, TileMap map, Tile[] tiles, int stx, int sty, int etx, int ety) {
		initTilesCaches(tiles);
		// непосредственная отрисовка фоновой карты
		int tx, ty, ix, iy;
		
		ImageLevelAreaDesc markGreen = null;
		if (markUnblockedTiles)
			markGreen = ImagesGlobal.addingAnimSprites[44];
		
		// Tiles are drawn first, then borders. A cell's vertical border goes at its right edge and
		// its horizontal border at its bottom edge, so both overlap the next cell and must come
		// after it.
		for (ix = stx, tx = 0; ix <= etx; ix++, tx += Tile.width)
			for (iy = sty, ty = 0; iy <= ety; iy++, ty += Tile.height)
				if (rdTiles[ix - stx + 1][iy - sty + 1] == true)
					// рисуются тайлы за границами поля боя - черные тайлы.
					if (ix < 0 || iy < 0 || map.widthTl <= ix || map.heightTl <= iy) {
						drawDarkTileWithBorder(g, map, ix, tx, iy, ty);
					} else {
						tiles[map.cells[ix][iy].tileInd].Self.draw(g, tx, ty);
						int dInd = map.cells[ix][iy].decorTri;
						if (dInd > -1) {
							Decor decor = Com.Decors[dInd];
							// Decor is centred horizontally on the tile's middle using its
							// half-width w2, and raised by its Offset from the tile's vertical
							// centre.
							decor.Self.draw(g, tx - decor.w2 + Tile.widthHalf, ty - decor.Offset + Tile.heightHalf);
						}
						
						// When marking is on, each cell that isTBlockTl reports as unblocked gets
						// sprite 44 drawn over it.
						if (markUnblockedTiles && !map.isBlockTl(ix, iy))
							markGreen.draw(g, tx, ty, 0);
					}
		// The border pass starts one cell left and above the range, so borders from the margin
		// cells land on the buffer's first column and row.
		for (ix = stx - 1, tx = -Tile.width; ix <= etx; ix++, tx += Tile.width)
			for (iy = sty - 1, ty = -Tile.height; iy <= ety; iy++, ty += Tile.height)
				if (ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl)
					if (rdBorders[ix - stx + 1][iy - sty + 1] == true) {
						TileMapCell inds = map.cells[ix][iy];
						if (inds.borderV0 > -1) {
							ImageLevelAreaDesc bordEl = tiles[inds.borderV0].imageDescrsBorders[inds.borderV1];
							g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, Tile.width + tx
									- Tile.BordOffset, ty, 0);
						}
						if (inds.borderH0 > -1) {
							ImageLevelAreaDesc bordEl = tiles[inds.borderH0].imageDescrsBorders[inds.borderH1];
							g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx, (Tile.height
									+ ty - Tile.BordOffset), 0);
						}
					}
	}

	/**
	 * Draws the cached dark tile. If moveToMapsByTileLeft is set, cells in the one-cell ring just
	 * outside the map also get an addingAnimSprites sprite, aligned 2 pixels inside the edge that
	 * faces the map, when the moveToMapsByTile entry for that row or column is true.
	 */
	private void drawDarkTileWithBorder(Graphics g, TileMap map, int ix, int tx, int iy, int ty) {
		tileDarkCach.Self.draw(g, tx, ty);
		if (map.moveToMapsByTileLeft != null)
			if (ix == -1) {
				if (0 <= iy && iy < map.heightTl && map.moveToMapsByTileLeft[iy])
					ImagesGlobal.addingAnimSprites[41].drawVCenterRight(g, Tile.width + tx - 2, Tile.heightHalf + ty, 0);
			} else if (ix == map.widthTl) {
				if (0 <= iy && iy < map.heightTl && map.moveToMapsByTileRight[iy])
					ImagesGlobal.addingAnimSprites[42].drawVCenterLeft(g, tx + 2, Tile.heightHalf + ty, 0);
			} else if (iy == -1) {
				if (0 <= ix && ix < map.widthTl && map.moveToMapsByTileTop[ix])
					ImagesGlobal.addingAnimSprites[39].drawHCenterBottom(g, Tile.widthHalf + tx, Tile.height + ty - 2, 0);
			} else if (iy == map.heightTl) {
				if (0 <= ix && ix < map.widthTl && map.moveToMapsByTileBot[ix])
					ImagesGlobal.addingAnimSprites[40].drawHCenterTop(g, Tile.widthHalf + tx, ty + 2, 0);
			}
	}


	// function draw some part of buffer image to current buffer;
	// It need to reduce tiles redrawn in each step;
	public void Draw(Graphics g, TileMap map, Tile[] tiles, int leftTopCellX, int leftTopCellY, int rightBotCellX,
			int rightBotCellY, int xFrom, int xCount, int yFrom, int yCount) {
		initTilesCaches(tiles);
		int tx, ty;
		
		ImageLevelAreaDesc markGreen = null;
		if (markUnblockedTiles)
			markGreen = ImagesGlobal.addingAnimSprites[44];
		
		// Pass 1 draws the xCount new columns across every row, placed at their offset from the
		// left cell. This path ignores rdTiles.
		for (int ix = xFrom, iy, tx2 = (xFrom - leftTopCellX) * Tile.width; ix < xFrom + xCount; ix++, tx2 += Tile.width)
			for (iy = leftTopCellY, ty = 0; iy <= rightBotCellY; iy++, ty += Tile.height)
				if (ix < 0 || iy < 0 || map.widthTl <= ix || map.heightTl <= iy) {
					drawDarkTileWithBorder(g, map, ix, tx2, iy, ty);
				} else {
					tiles[map.cells[ix][iy].tileInd].Self.draw(g, tx2, ty);
					int dInd = map.cells[ix][iy].decorTri;
					if (dInd > -1) {
						Decor decor = Com.Decors[dInd];
						decor.Self.draw(g, tx2 - decor.w2 + Tile.widthHalf, ty - decor.Offset + Tile.heightHalf);
					}
					
					if (markUnblockedTiles && !map.isBlockTl(ix, iy))
						markGreen.draw(g, tx2, ty, 0);
				}
		
		// The border pass starts one column and one row earlier, so borders spilling from
		// neighbouring cells onto the new columns are drawn over them.
		for (int ix = xFrom - 1, iy, tx2 = (xFrom - leftTopCellX) * Tile.width - Tile.width;
				ix < xFrom + xCount; ix++, tx2 += Tile.width)
			for (iy = leftTopCellY - 1, ty = - Tile.height; iy <= rightBotCellY; iy++, ty += Tile.height)
				if (ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl) {
					TileMapCell inds = map.cells[ix][iy];
					if (inds.borderV0 > -1) {
						ImageLevelAreaDesc bordEl = tiles[inds.borderV0].imageDescrsBorders[inds.borderV1];
						g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0,
								Tile.width + tx2 - Tile.BordOffset, ty, 0);
					}
					if (inds.borderH0 > -1) {
						ImageLevelAreaDesc bordEl = tiles[inds.borderH0].imageDescrsBorders[inds.borderH1];
						g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx2,
								(Tile.height + ty - Tile.BordOffset), 0);
					}
				}

		// рисуется линия сверху/снизу, кот. еще не нарисована
		int cutXS = 0;
		int cutXE = 0;
		// Cells already covered by the new columns are cut out of the row pass. If the new columns
		// sit at the left (xFrom equals the left cell), the first xCount are skipped; otherwise
		// the last xCount are. Example: 10 columns with 2 new ones on the right leave 8 columns
		// per new row.
		if (xCount > 0)
			if (xFrom == leftTopCellX)
				cutXS = xCount;
			else
				cutXE = xCount;
		
		// Pass 2 draws the yCount new rows at their offset from the top cell, over the columns not
		// cut out.
		for (int iy = yFrom, ix, ty2 = (yFrom - leftTopCellY) * Tile.height; iy < yFrom + yCount; iy++, ty2 += Tile.height)
			for (ix = leftTopCellX + cutXS, tx = cutXS * Tile.width; ix <= rightBotCellX - cutXE; ix++, tx += Tile.width)
				if (ix < 0 || iy < 0 || map.widthTl <= ix || map.heightTl <= iy) {
					drawDarkTileWithBorder(g, map, ix, tx, iy, ty2);
				} else {
					tiles[map.cells[ix][iy].tileInd].Self.draw(g, tx, ty2);
					int dInd = map.cells[ix][iy].decorTri;
					if (dInd > -1) {
						Decor decor = Com.Decors[dInd];
						decor.Self.draw(g, tx - decor.w2 + Tile.widthHalf, ty2 - decor.Offset + Tile.heightHalf);
					}
					
					if (markUnblockedTiles && !map.isBlockTl(ix, iy))
						markGreen.draw(g, tx, ty2, 0);
				}
		
		// нарисуем линию бордеров, не нарисованную ранее
		for (int iy = yFrom - 1, ix, ty2 = (yFrom - leftTopCellY) * Tile.height - Tile.height; iy < yFrom + yCount; iy++, ty2 += Tile.height)
			for (ix = leftTopCellX - 1 + cutXS, tx = -Tile.width + Tile.width * cutXS; ix <= rightBotCellX - cutXE; ix++, tx += Tile.width)
				if (ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl) {
					TileMapCell inds = map.cells[ix][iy];
					if (inds.borderV0 > -1) {
						ImageLevelAreaDesc bordEl = tiles[inds.borderV0].imageDescrsBorders[inds.borderV1];
						g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0,
								Tile.width + tx - Tile.BordOffset, ty2, 0);
					}
					if (inds.borderH0 > -1) {
						ImageLevelAreaDesc bordEl = tiles[inds.borderH0].imageDescrsBorders[inds.borderH1];
						g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx,
								Tile.height + ty2 - Tile.BordOffset, 0);
					}
				}
	}
}
