/*
 * Holds one tile map as a widthTl × heightTl grid of TileMapCell and answers questions about it:
 * whether a tile blocks, which town or map-exit edge lies under a point, and path lengths, which
 * are handed to PathfindingGrid. The map is filled either by calling loadFromStream once per
 * numbered stage or by copying another map with applyVirginFromMap, and then initAfterLoad links
 * texts and towns to cells and applies pending decor changes. Each decor sits in two per-cell
 * arrays. decors is the owner list, used for blocking and clearing. decorsDraw holds the same
 * decor under the cell that contains its x,y point, and drawing reads it from there. Rendering
 * support collects decors into a draw-order list, picks the texts inside the camera view and
 * builds a minimap image on demand.
 */
package Moduls;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import Engine.Camera;
import Engine.MathGame;
import Engine.MystFont;
import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestsOnMap;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementing PathfindingGridBlockable lets PathfindingGrid ask this map for blocked tiles
 * through isBlockTl and isBlockPx while it builds paths.
 */
public class TileMap implements PathfindingGridBlockable {

	/**
	 * Each tile becomes a MINIMAP_SCALE-square block in the minimap, so a 40×30 tile map gives an
	 * 80×60 image.
	 */
	public static final int MINIMAP_SCALE = 2; // 1 - 1 пиксель

	/**
	 * These values are also the indices into moveToMapsZones, as findMapMoveUnderCoord checks
	 * them: 0 is right, 1 is down, 2 is left and 3 is up.
	 */
	public static final int MOVE_RIGHT = 0;
	public static final int MOVE_DOWN = 1;
	public static final int MOVE_LEFT = 2;
	public static final int MOVE_UP = 3;
	public static final int MOVE_NONE = -1;

	public static final int c_TextsOffHei = -12;
	/**
	 * Pixel width of each map text box; DrawVisibleTexts centres the box on its tile by shifting
	 * it left by half of this width (36).
	 */
	public static final int c_TextsWidth = 48 + 24;
	/**
	 * The 3×3 block of tile offsets around a cell, centre included, so a town anchored in a
	 * neighbouring cell is still found from a nearby point.
	 */
	public static final int[][] c_Offs = {{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {0, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};

	/**
	 * Stage 2 sets the tile sizes and derives the pixel sizes from them, for example 20 tiles ×
	 * Tile.width.
	 */
	public int widthTl;
	public int heightTl;
	public int widthPx;
	public int heightPx;

	public String nameId;
	public String nameLiteral;

	/**
	 * Indexed as [x][y], each column holding heightTl cells; loading reuses the array when its
	 * size already matches.
	 */
	public TileMapCell[][] cells;

	/**
	 * Built lazily by validateMiniMap; initMiniMap sets it to null so that the next validate call
	 * repaints it.
	 */
	public Image miniMapBack;
	public int[] miniMapBackSize;

	/**
	 * Row 0 holds the tile x and row 1 the tile y of each text, at the same index as
	 * textsInGameFormat.
	 */
	public int[][] textsCoords = new int[2][];
	public MystText[] textsInGameFormat;

	// для поиска пути
	public PathfindingGrid pathfindingGrid = null;
	/**
	 * One flag per edge, in MOVE_* index order. The four per-tile arrays below mark which tiles
	 * along an edge lead off the map: top and bottom hold widthTl entries, left and right hold
	 * heightTl.
	 */
	public boolean[] moveToMapsZones = new boolean[4];
	public boolean[] moveToMapsByTileTop;
	public boolean[] moveToMapsByTileBot;
	public boolean[] moveToMapsByTileLeft;
	public boolean[] moveToMapsByTileRight;
	public Town[] towns;
	public QuestsOnMap[] questers;

	public short serverIndex = -1;

	/**
	 * These three flags are read from the stream in stage 6.
	 */
	public boolean home;
	public boolean peacefull;
	public boolean battleReject;

	public boolean isInMap(int xTl, int yTl) {
		return xTl >= 0 && yTl >= 0 && xTl < widthTl && yTl < heightTl;
	}

	/**
	 * Scans the 3×3 cells around the point for town anchors. It returns the first town in c_Offs
	 * order whose dx,dy lies within SensRad on both axes and that can be activated now, which
	 * means at least 10000 ms since activedAtTime unless ignoreActivationTime is set. If a town is
	 * in range but fails that test, the scan goes on and the result becomes -2. With no town in
	 * range the result is -1. Example: dx 100, cx 90, SensRad 16 gives |−10| < 16, so that town is
	 * in range.
	 */
	public int crossWithTown(int cx, int cy, boolean ignoreActivationTime) {
		int sx = (int) MathGame.floor(cx, Tile.width);
		int sy = (int) MathGame.floor(cy, Tile.height);
		int res = -1;
		int townInd;
		for (int i = 0; i < c_Offs.length; i++) {
			int ix = sx + c_Offs[i][0];
			int iy = sy + c_Offs[i][1];
			if (isInMap(ix, iy) && cells[ix][iy].townInd > -1) {
				townInd = cells[ix][iy].townInd;
				Town town = towns[townInd];
				int vx = town.dx - cx;
				int vy = town.dy - cy;
				if (Math.abs(vx) < town.SensRad && Math.abs(vy) < town.SensRad) {
					if (town.isActivateable(this)
							&& (ignoreActivationTime || Mystery.currentTimeMillis - town.activedAtTime >= 10000)) {
						return townInd;
					} else {
						res = -2;
					}
				}
			}
		}
		townInd = res;
		return townInd;
	}

	/**
	 * Checks the edges in the order left, right, up, down, so a corner tile reports MOVE_LEFT or
	 * MOVE_RIGHT before a vertical move. sx <= 0 also matches points past the left border. The
	 * per-tile arrays are only read when that edge's zone flag is set, so they must have been
	 * loaded in stage 18 for any flagged edge.
	 */
	public int findMapMoveUnderCoord(int xPx, int yPx) {
		int sx = (int) MathGame.floor(xPx, Tile.width);
		int sy = (int) MathGame.floor(yPx, Tile.height);
		if (sx <= 0 && moveToMapsZones[2] && sy >= 0 && sy < moveToMapsByTileLeft.length && moveToMapsByTileLeft[sy]) {
			return MOVE_LEFT;
		} else if (sx >= widthTl - 1 && moveToMapsZones[0] && sy >= 0 && sy < moveToMapsByTileRight.length
				&& moveToMapsByTileRight[sy]) {
			return MOVE_RIGHT;
		} else if (sy <= 0 && moveToMapsZones[3] && sx >= 0 && sx < moveToMapsByTileTop.length && moveToMapsByTileTop[sx]) {
			return MOVE_UP;
		} else if (sy >= heightTl - 1 && moveToMapsZones[1] && sx >= 0 && sx < moveToMapsByTileBot.length && moveToMapsByTileBot[sx]) {
			return MOVE_DOWN;
		} else {
			return MOVE_NONE;
		}
	}

	/**
	 * Unlike crossWithTown, this keeps scanning all nine cells, so the last matching town in
	 * c_Offs order wins. It returns -1 when no town's isCrossCoord accepts the point.
	 */
	public int findTownUnderCoord(int xPx, int yPx, boolean ignoreIndirect) {
		int sx = (int) MathGame.floor(xPx, Tile.width);
		int sy = (int) MathGame.floor(yPx, Tile.height);

		int res = -1;
		for (int i = 0; i < c_Offs.length; i++) {
			int ix = sx + c_Offs[i][0];
			int iy = sy + c_Offs[i][1];
			if (isInMap(ix, iy)) {
				int townIndex = cells[ix][iy].townInd;
				if (townIndex > -1) {
					Town town = towns[townIndex];
					if (town.isCrossCoord(xPx, yPx, ignoreIndirect, this)) {
						res = townIndex;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Orientation 0 means the vertical axis and uses the tile height; any other value uses the
	 * width. With height 32 and heightHalf 16, tile 3 gives 96 + 16 = 112.
	 */
	public static int tlToPxCenter(int tl, int orientation2D) {
		return tl * (orientation2D == 0 ? Tile.height : Tile.width)
				+ (orientation2D == 0 ? Tile.heightHalf : Tile.widthHalf);
	}

	/**
	 * Uses the same axis choice as tlToPxCenter, turning a pixel back into a tile index by
	 * flooring with the tile size.
	 */
	public static int pxToTl(int px, int orientation2D) {
		return (int) MathGame.floor(px, orientation2D == 0 ? (long) Tile.height : (long) Tile.width);
	}

	/**
	 * Does nothing before a pathfinding grid exists. The grid is created in stage 4, or by
	 * applyVirginFromMap with calcPathfind. The collision box is widened by 2 pixels on each axis
	 * before it is passed on.
	 */
	public void buildPath(Vector toVector, short fromX, short fromY, short toX, short toY, short collisionWidht, short collisionHeight) {
		if (pathfindingGrid != null) {
			pathfindingGrid.buildPathPx(toVector, this, fromX, fromY, toX, toY, (short) Tile.width, (short) Tile.height, (short) (collisionWidht + 2), (short) (collisionHeight + 2));
		}
	}

	/**
	 * Returns -1 when no pathfinding grid exists; otherwise the grid measures the path with
	 * Tile.diagonal as the cost of a diagonal step.
	 */
	public int getPathLengthInPixelsWithTilesPrecision(short fromXpx, short fromYpx, short toXpx, short toYpx, boolean neagativeIfUnachived) {
		if (pathfindingGrid == null) {
			return -1;
		} else {
			return pathfindingGrid.getPathLengthInPixelsWithTilesPrecision(this, fromXpx, fromYpx, toXpx, toYpx,
					(short) Tile.width, (short) Tile.height, Tile.diagonal, neagativeIfUnachived);
		}
	}

	/**
	 * Copies size, tiles, border triangles, borders, decors and block flags from fromMap. Each
	 * decor is rebuilt as a new TileMapElement, so later edits to this map's decor arrays leave
	 * fromMap's elements alone. Texts, towns, questers and the per-tile edge arrays are not
	 * copied. The old cell grid is reset and reused when its size matches; otherwise a new grid is
	 * allocated.
	 */
	public void applyVirginFromMap(TileMap fromMap, boolean calcPathfind) {
		textsVisible.removeAllElements();
		widthTl = fromMap.widthTl;
		heightTl = fromMap.heightTl;
		widthPx = fromMap.widthPx;
		heightPx = fromMap.heightPx;
		if ((cells != null) && (cells.length == widthTl) && (cells[0].length == heightTl)) {
			for (int x = 0; x < widthTl; x++) {
				for (int y = 0; y < heightTl; y++) {
					cells[x][y].reset();
				}
			}
		} else {
			cells = new TileMapCell[widthTl][];
			for (int x = 0; x < widthTl; x++) {
				cells[x] = new TileMapCell[heightTl];
				for (int y = 0; y < heightTl; y++) {
					cells[x][y] = new TileMapCell();
				}
			}
		}
		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				cells[x][y].tileInd = fromMap.cells[x][y].tileInd;
				cells[x][y].decorTri = fromMap.cells[x][y].decorTri;
				cells[x][y].borderV0 = fromMap.cells[x][y].borderV0;
				cells[x][y].borderV1 = fromMap.cells[x][y].borderV1;
				cells[x][y].borderH0 = fromMap.cells[x][y].borderH0;
				cells[x][y].borderH1 = fromMap.cells[x][y].borderH1;
			}
		}
		if (calcPathfind) {
			pathfindingGrid = new PathfindingGrid(widthTl, heightTl);
		}
		// Temporary per-cell buckets that sort every decor into the cell containing its own x,y
		// point; this can differ from the cell that owns it.
		Vector[][] tempDrawArray = new Vector[widthTl][];
		for (int i = 0; i < widthTl; i++) {
			tempDrawArray[i] = new Vector[heightTl];
		}
		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				tempDrawArray[x][y] = new Vector();
			}
		}
		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				TileMapElement[] decorsFrom = fromMap.cells[x][y].decors;
				int count = decorsFrom.length;
				cells[x][y].decors = new TileMapElement[count];
				for (int k = 0; k < count; k++) {
					TileMapElement tileMapElementFrom = decorsFrom[k];
					cells[x][y].decors[k] = new TileMapElement(tileMapElementFrom.x, tileMapElementFrom.y,
							tileMapElementFrom.sprite, tileMapElementFrom.addHeight);
					TileMapElement el = cells[x][y].decors[k];
					Vector v = tempDrawArray[(int) (el.x / Tile.width)][(int) (el.y / Tile.height)];
					v.addElement(el);
				}
				// The block flag is taken from the source map, not recalculated from the copied
				// decors.
				cells[x][y].block = fromMap.cells[x][y].block;
			}
		}
		// Each bucket becomes the fixed decorsDraw array that the draw, minimap and removal code
		// read.
		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				cells[x][y].decorsDraw = new TileMapElement[tempDrawArray[x][y].size()];
				for (int k = 0, length = cells[x][y].decorsDraw.length; k < length; k++) {
					cells[x][y].decorsDraw[k] = (TileMapElement) tempDrawArray[x][y].elementAt(k);
				}
			}
		}
	}

	/**
	 * Each call reads only the section for stage etap. Stage 2 must come before stages 3 and 4
	 * because they use the tile size. Stage 4 creates the towns used by stages 16 and 18, and
	 * stage 5 creates the enemies used by stage 7. initAfterLoad runs once the stages are done.
	 * Any exception is printed and then thrown again to the caller.
	 */
	public void loadFromStream(NetRequest request, DataInputStream os, MystFont font, int etap) throws Exception {
		try {
			if (etap == 1) {
				textsVisible.removeAllElements();
				// These overwrite the rain and temperature defaults declared at the end of the
				// class.
				cfg_RainChance = os.readInt();
				cfg_RainWalkTime = os.readInt();
				cfg_TryRainTime = os.readInt();
				cfg_RainType = os.readInt();
				cfg_TempertureBalanse = os.readInt();
				TextsLoadFromStream(os, font);
				// Four edge flags, in MOVE_* index order.
				for (int i = 0; i < moveToMapsZones.length; i++) {
					moveToMapsZones[i] = os.readBoolean();
				}
			}
			if (etap == 2) {
				widthTl = os.readInt();
				heightTl = os.readInt();
				widthPx = widthTl * Tile.width;
				heightPx = heightTl * Tile.height;
				if ((cells != null) && (cells.length == widthTl) && (cells[0].length == heightTl)) {
					for (int x = 0; x < widthTl; x++) {
						for (int y = 0; y < heightTl; y++) {
							cells[x][y].reset();
						}
					}
				} else {
					cells = new TileMapCell[widthTl][];
					for (int x = 0; x < widthTl; x++) {
						cells[x] = new TileMapCell[heightTl];
						for (int y = 0; y < heightTl; y++) {
							cells[x][y] = new TileMapCell();
						}
					}
				}
				// MAP_TILES
				os.readInt();
				for (int x = 0; x < widthTl; x++) {
					os.readInt();
					for (int y = 0; y < heightTl; y++) {
						cells[x][y].tileInd = os.readShort();
					}
				}
				// MAP_TILESBORDERSTRIANGLES
				os.readInt();
				for (int x = 0; x < widthTl; x++) {
					os.readInt();
					for (int y = 0; y < heightTl; y++) {
						cells[x][y].decorTri = os.readShort();
					}
				}
			}
			if (etap == 3) {
				// MAP_BORDERSV
				os.readInt();
				for (int x = 0; x < widthTl; x++) {
					os.readInt();
					for (int y = 0; y < heightTl; y++) {
						// Each cell's border pair is preceded by an int that is skipped in the
						// same way.
						os.readInt();
						cells[x][y].borderV0 = os.readShort();
						cells[x][y].borderV1 = os.readShort();
					}
				}
				// MAP_BORDERSH
				os.readInt();
				for (int x = 0; x < widthTl; x++) {
					os.readInt();
					for (int y = 0; y < heightTl; y++) {
						os.readInt();
						cells[x][y].borderH0 = os.readShort();
						cells[x][y].borderH1 = os.readShort();
					}
				}
			}
			if (etap == 4) {
				Vector[][] tempDrawArray = new Vector[widthTl][];
				for (int i = 0; i < widthTl; i++) {
					tempDrawArray[i] = new Vector[heightTl];
				}
				// A fresh grid is created for every stage-4 load, sized from the widthTl and
				// heightTl set in stage 2.
				pathfindingGrid = new PathfindingGrid(widthTl, heightTl);
				for (int x = 0; x < widthTl; x++) {
					for (int y = 0; y < heightTl; y++) {
						tempDrawArray[x][y] = new Vector();
					}
				}
				short count;
				for (int x = 0; x < widthTl; x++) {
					for (int y = 0; y < heightTl; y++) {
						// A short count, then four shorts per decor (x, y, sprite, addHeight). The
						// decor is owned by the current cell but drawn from the cell that contains
						// its x,y.
						count = os.readShort();
						cells[x][y].decors = new TileMapElement[count];
						for (int k = 0; k < count; k++) {
							cells[x][y].decors[k] = new TileMapElement(os.readShort(), os.readShort(),
									os.readShort(), os.readShort());
							TileMapElement el = cells[x][y].decors[k];
							Vector v = tempDrawArray[(int) (el.x / Tile.width)][(int) (el.y / Tile.height)];
							v.addElement(el);
						}
						// Computed only after this cell's decors are read, because blocking
						// depends on them.
						cells[x][y].block = isBlockInCoordCalculate(x, y);
					}
				}
				for (int x = 0; x < widthTl; x++) {
					for (int y = 0; y < heightTl; y++) {
						cells[x][y].decorsDraw = new TileMapElement[tempDrawArray[x][y].size()];
						for (int k = 0, length = cells[x][y].decorsDraw.length; k < length; k++) {
							cells[x][y].decorsDraw[k] = (TileMapElement) tempDrawArray[x][y].elementAt(k);
						}
					}
				}
				// TW
				towns = null;
				// The town count comes first, then each town reads its own data, numbered by array
				// index.
				towns = new Town[os.readInt()];
				for (int i = 0; i < towns.length; i++) {
					towns[i] = new Town(i);
					towns[i].LoadFromStream(os);
				}
			}
			if (etap == 16) {
				// Sets the state of the first len towns; len must not exceed the number of towns
				// from stage 4.
				int len = os.readInt();
				for (int i = 0; i < len; i++) {
					towns[i].state = os.readInt();
				}
			}
			if (etap == 5) {
				Com.EnsMap.Enemys = null;
				// Enemies are stored in Com.EnsMap.Enemys, not in this map, and stage 7 later
				// updates them in place.
				Com.EnsMap.Enemys = new Enemy[os.readInt()];
				for (int i = 0; i < Com.EnsMap.Enemys.length; i++) {
					Com.EnsMap.Enemys[i] = new Enemy();
					Com.EnsMap.Enemys[i].LoadFromStream(os, true, true);
				}
			}
			if (etap == 6) {
				// This stage reads from request.dis instead of os. Each triple is tile x, tile y
				// and sprite index. The triples and the free decors are held until initAfterLoad
				// applies them.
				modifedDecorsTempArray = new int[request.dis.readInt()][];
				for (int i = 0; i < modifedDecorsTempArray.length; i++) {
					modifedDecorsTempArray[i] = new int[3];
					modifedDecorsTempArray[i][0] = request.dis.readInt();
					modifedDecorsTempArray[i][1] = request.dis.readInt();
					modifedDecorsTempArray[i][2] = request.dis.readInt();
				}
				addingFreeDecor = new TileMapElement[request.dis.readShort()];
				for (int i = 0; i < addingFreeDecor.length; i++) {
					addingFreeDecor[i] = new TileMapElement(request.dis.readShort(), request.dis.readShort(),
							request.dis.readShort(), (short) 0);
				}
				nameLiteral = request.dis.readUTF();
				peacefull = request.dis.readBoolean();
				home = request.dis.readBoolean();
				battleReject = request.dis.readBoolean();
			}
			if (etap == 7) {
				int enemiesCount = os.readInt();
				// A count mismatch shows the fatal screen, but the loop still runs over the
				// enemies already loaded.
				if (enemiesCount != Com.EnsMap.Enemys.length) {
					Com.showFatalScreen("Ошибка на этапе 7.2");
				}
				for (int i = 0; i < Com.EnsMap.Enemys.length; i++) {
					Com.EnsMap.Enemys[i].Enable = os.readBoolean();
					Com.EnsMap.Enemys[i].Agression = os.readInt();
					Com.EnsMap.Enemys[i].Atacking = os.readBoolean();
					Com.EnsMap.Enemys[i].wps[0].coord[0] = os.readInt();
					Com.EnsMap.Enemys[i].wps[0].coord[1] = os.readInt();
				}
			}
			if (etap == 18) {
				questers = new QuestsOnMap[os.readShort()];
				// Links quester i to the town of type 409 whose typeInd is i. A quester with no
				// such town keeps the default index 0.
				int[] townsInds = new int[questers.length];
				for (int i = 0; i < towns.length; i++) {
					if (towns[i].type == 409) {
						townsInds[towns[i].typeInd] = i;
					}
				}
				for (int i = 0; i < questers.length; i++) {
					questers[i] = new QuestsOnMap(os, townsInds[i]);
				}

				// The per-tile exit flags arrive in the order top, bottom, left, right.
				moveToMapsByTileTop = new boolean[widthTl];
				for (int i = 0; i < moveToMapsByTileTop.length; i++) {
					moveToMapsByTileTop[i] = os.readBoolean();
				}
				moveToMapsByTileBot = new boolean[widthTl];
				for (int i = 0; i < moveToMapsByTileBot.length; i++) {
					moveToMapsByTileBot[i] = os.readBoolean();
				}
				moveToMapsByTileLeft = new boolean[heightTl];
				for (int i = 0; i < moveToMapsByTileLeft.length; i++) {
					moveToMapsByTileLeft[i] = os.readBoolean();
				}
				moveToMapsByTileRight = new boolean[heightTl];
				for (int i = 0; i < moveToMapsByTileRight.length; i++) {
					moveToMapsByTileRight[i] = os.readBoolean();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Must run after every load stage. Texts and towns are linked to cells first, and the towns
	 * may swap decors. The server's decor replacements then override those cells, and free decors
	 * are added last. The two decor calls each redraw the map buffer and reset the minimap.
	 */
	public void initAfterLoad() {
		Com.EnsMap.Create(this);
		Com.EnsMap.AssociateEnemys();
		AddTexts();
		AddTowns();
		addDecors(modifedDecorsTempArray, true);
		addFreeDecors(addingFreeDecor);
		modifedDecorsTempArray = null;
		initMiniMap();
	}

	private int[][] modifedDecorsTempArray;
	private TileMapElement[] addingFreeDecor;

	/**
	 * Widens the camera's tile range by Com.decorMax* so that decors anchored outside the view
	 * whose sprites reach into it are still collected, then clamps the range to the map. Each
	 * decor with a sprite index of 0 or more is inserted in order using y + addHeight +
	 * EncloseCoord. Town extras for each cell follow that cell's decors.
	 */
	public void fillDecorsDrawOrder(Camera camera, DrawOrderList res, DrawOrderList mobsForTransporant) {
		int sx = (int) MathGame.floor(camera.getCx() - Com.decorMaxRight, Tile.width);
		int sy = (int) MathGame.floor(camera.getCy() - Com.decorMaxBottom, Tile.height);
		int ex = (int) MathGame.floor(camera.getCx() + camera.getCw() + Com.decorMaxLeft, Tile.width);
		int ey = (int) MathGame.floor(camera.getCy() + camera.getCh() + Com.decorMaxTop, Tile.height);
		if (sx < 0)
			sx = 0;
		if (sx > widthTl - 1)
			sx = widthTl - 1;
		if (sy < 0)
			sy = 0;
		if (sy > heightTl - 1)
			sy = heightTl - 1;
		if (ex < 0)
			ex = 0;
		if (ex > widthTl - 1)
			ex = widthTl - 1;
		if (ey < 0)
			ey = 0;
		if (ey > heightTl - 1)
			ey = heightTl - 1;
		for (int y = sy; y <= ey; y++) {
			for (int x = sx; x <= ex; x++) {
				TileMapElement[] el = cells[x][y].decorsDraw;
				for (int i = 0, l = el.length; i < l; i++) {
					TileMapElement params = el[i];
					if (params.sprite >= 0) {
						Decor decor = Com.Decors[params.sprite];
						DrawOrderElementDecor decorDrawEl = DrawOrderElementDecor.getInstance(params.x, params.y, (short) (params.y + params.addHeight + decor.EncloseCoord), decor, false);
						res.addAndSortFromEnd(decorDrawEl);
						// For decors that have a transporant image, the mob list is walked from
						// its start and stops at the first element that isGreater than the decor.
						// If an earlier mob's visual frame overlaps the decor's frame, edges
						// included, the decor is drawn transporant.
						if (decor.imgDescTransporant != null) {
							boolean needTransporant = false;
							for (DrawOrderElement cur = mobsForTransporant.first; cur != null; cur = cur.next) {
								if (cur.isGreater(decorDrawEl)) {
									break;
								} else {
									if (cur.isHaveVisualFrame()) {
										if ((cur.getVisualFrameRight() >= decorDrawEl.getVisualFrameLeft())
												&& (cur.getVisualFrameLeft() <= decorDrawEl.getVisualFrameRight())
												&& (cur.getVisualFrameBottom() >= decorDrawEl.getVisualFrameTop())
												&& (cur.getVisualFrameTop() <= decorDrawEl.getVisualFrameBottom())) {
											needTransporant = true;
											break;
										}
									}
								}
							}
							if (needTransporant) {
								decorDrawEl.setDrawTransporant(true);
							}
						}
					}
				}
				int tInd = cells[x][y].townInd;
				if (tInd >= 0) {
					DrawOrderElement[] addDraw = towns[tInd].getAddDecorToMap(this);
					if (addDraw != null) {
						for (int i = 0; i < addDraw.length; i++) {
							res.addAndSortFromEnd(addDraw[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Requires questers from stage 18; each one gets its own index along with the strategists.
	 */
	public void initQuestersDrawSignes(Strategist strategist, QuestStrateg questStrateg) {
		for (int i = 0; i < questers.length; i++) {
			questers[i].initDrawSigne(this, i, strategist, questStrateg);
		}
	}

	/**
	 * Writes each text's index into its cell; when two texts share a cell, the higher index is
	 * kept.
	 */
	public void AddTexts() {
		for (short i = 0; i < textsInGameFormat.length; i++) {
			cells[textsCoords[0][i]][textsCoords[1][i]].textInd = i;
		}
	}

	/**
	 * Links each town to its anchor cell, then applies its state. State 0 places SafeSpriteInd
	 * when it is valid and state 1 places RuinSpriteInd. State 2 clears the decors owned by the
	 * cell in row (dy + addingHeight) / Tile.height and unlinks the anchor cell. Any other state
	 * only links the town.
	 */
	public void AddTowns() {
		for (short i = 0; i < towns.length; i++) {
			cells[towns[i].cx][towns[i].cy].townInd = i;
			if (towns[i].state == 0) {
				if (towns[i].SafeSpriteInd > -1) {
					decorModifiNoBack(towns[i].cx, towns[i].cy, towns[i].SafeSpriteInd, towns[i].addingHeight);
				}
			}
			if (towns[i].state == 1) {
				decorModifiNoBack(towns[i].cx, towns[i].cy, towns[i].RuinSpriteInd, towns[i].addingHeight);
			}
			if (towns[i].state == 2) {
				decorsClear(towns[i].cx, (int) (towns[i].dy + towns[i].addingHeight) / Tile.height);
				cells[towns[i].cx][towns[i].cy].townInd = -1;
			}
		}
	}

	/**
	 * Empties the cell's owner list and removes each removed decor, matched by value, from the
	 * decorsDraw of the cell containing its x,y. Blocking is then recalculated. An empty cell is
	 * left untouched and its empty array is returned.
	 */
	public TileMapElement[] decorsClear(int tX, int tY) {
		TileMapElement[] was = cells[tX][tY].decors;
		if (was.length > 0) {
			cells[tX][tY].decors = new TileMapElement[0];
			for (TileMapElement el : was) {
				short cx = (short) (el.x / Tile.width);
				short cy = (short) (el.y / Tile.height);
				cells[cx][cy].decorsDraw = decorsComArrayTryRemove(cells[cx][cy].decorsDraw, el);
			}
			cells[tX][tY].block = isBlockInCoordCalculate(tX, tY);
		}
		return was;
	}

	/**
	 * Each decor is placed by its own coordinates. The map buffer is redrawn and the minimap reset
	 * once, after all of them.
	 */
	public void addFreeDecors(TileMapElement[] addDs) {
		for (int i = 0; i < addDs.length; i++) {
			decorAddModifi(addDs[i]);
		}
		GameCommons.instance.redrawMapBuffer();
		initMiniMap();
	}

	/**
	 * @param addDs [...][3]
	 */
	public void addDecors(int[][] addDs, boolean graphicCalculation) {
		// Each triple replaces every decor owned by tile (tX,tY) with a single decor centred on
		// the tile, with addHeight 0, and detaches any town from that tile. For example, tX 2 puts
		// x at 2·Tile.width + Tile.width/2.
		for (int i = 0; i < addDs.length; i++) {
			int tX = addDs[i][0];
			int tY = addDs[i][1];
			decorsClear(tX, tY);
			decorAddModifi(new TileMapElement((short) (Tile.width * tX + Tile.width / 2),
					(short) (Tile.height * tY + Tile.height / 2), (short) addDs[i][2], (short) 0));
			cells[tX][tY].townInd = -1;
		}
		if (graphicCalculation) {
			GameCommons.instance.redrawMapBuffer();
			initMiniMap();
		}
	}

	public void decorAddModifi(TileMapElement data) {
		int tx;
		int ty;

		// The owner cell uses y + addHeight but the draw cell uses plain y. With Tile.height 32, y
		// 40 and addHeight 30, the owner row is 70/32 = 2 and the draw row is 40/32 = 1. Only the
		// owner's block flag is recalculated.
		tx = (int) data.x / Tile.width;
		ty = (int) (data.y + data.addHeight) / Tile.height;
		TileMapElement[] was = cells[tx][ty].decors;
		TileMapElement[] newArr = new TileMapElement[was.length + 1];
		System.arraycopy(was, 0, newArr, 0, was.length);
		newArr[newArr.length - 1] = data;
		cells[tx][ty].decors = newArr;
		cells[tx][ty].block = isBlockInCoordCalculate(tx, ty);

		tx = (int) data.x / Tile.width;
		ty = (int) data.y / Tile.height;
		was = cells[tx][ty].decorsDraw;
		newArr = new TileMapElement[was.length + 1];
		System.arraycopy(was, 0, newArr, 0, was.length);
		newArr[newArr.length - 1] = data;
		cells[tx][ty].decorsDraw = newArr;
	}

	public void decorModifiNoBack(int sX, int sY, int setDecInd, short addingHeight) {
		// Clears the row that decorAddModifi will compute from y + addingHeight, so the new decor
		// lands in the cell that was just emptied.
		decorsClear(sX, (int) (Tile.height * sY + Tile.height / 2 + addingHeight) / Tile.height);
		decorAddModifi(new TileMapElement((short) (Tile.width * sX + Tile.width / 2),
				(short) (Tile.height * sY + Tile.height / 2), (short) setDecInd, addingHeight));
	}

	/**
	 * Removes only the first element equal in x, y, sprite and addHeight, building a shorter copy.
	 * With length 4 and a match at index 1, index 0 is copied, then indices 2–3 move to 1–2. If
	 * nothing matches, the same array is returned.
	 */
	public TileMapElement[] decorsComArrayTryRemove(TileMapElement[] array, TileMapElement toRemove) {
		int ind = -1;
		for (int i = 0, l = array.length; i < l; i++) {
			TileMapElement el = array[i];
			if (el.x == toRemove.x && el.y == toRemove.y && el.sprite == toRemove.sprite && el.addHeight == toRemove.addHeight) {
				ind = i;
				break;
			}
		}
		TileMapElement[] elements;
		if (ind >= 0) {
			elements = new TileMapElement[array.length - 1];
			if (ind > 0) {
				System.arraycopy(array, 0, elements, 0, ind);
			}
			if (elements.length - ind > 0) {
				System.arraycopy(array, ind + 1, elements, ind, elements.length - ind);
			}
		} else {
			elements = array;
		}
		return elements;
	}

	/**
	 * Any decor with GP_Block blocks the tile. Otherwise the tile's own GP_Block holds unless some
	 * decor has GP_UnBlock. Decors with a negative sprite index are ignored.
	 */
	private boolean isBlockInCoordCalculate(int tx, int ty) {
		boolean block = false;
		boolean unblock = false;
		TileMapElement[] arr = cells[tx][ty].decors;
		for (TileMapElement el : arr) {
			if (el.sprite >= 0) {
				if (Com.Decors[el.sprite].GP_Block) {
					block = true;
				}
				if (Com.Decors[el.sprite].GP_UnBlock) {
					unblock = true;
				}
			}
		}
		return (Com.Tiles[cells[tx][ty].tileInd].GP_Block && !unblock) || block;
	}

	public boolean getBlockPx(int xPx, int yPx) {
		return getBlockTl((int) MathGame.floor(xPx, (long) Tile.width), (int) MathGame.floor(yPx, (long) Tile.height));
	}

	/**
	 * Tiles outside the map count as blocked, so the map border acts as a wall for movement and
	 * pathfinding.
	 */
	public boolean getBlockTl(int cX, int cY) {
		return (cX < 0 || cY < 0 || cX >= widthTl || cY >= heightTl || cells[cX][cY].block);
	}

	/**
	 * Both overloads exist so the pathfinding interface, which passes shorts, reaches the same
	 * check.
	 */
	@Override
	public boolean isBlockTl(short x, short y) {
		return getBlockTl(x, y);
	}

	public boolean isBlockTl(int x, int y) {
		return getBlockTl(x, y);
	}

	@Override
	public boolean isBlockPx(short x, short y) {
		return getBlockPx(x, y);
	}

	/**
	 * Holds Integer text indices, filled by initVisibleTexts and read by DrawVisibleTexts.
	 */
	public Vector textsVisible = new Vector();

	public void TextsLoadFromStream(DataInputStream ds, MystFont font) throws IOException {
		textsInGameFormat = null;
		// Reads a text count and that many UTF strings, each laid out into a box c_TextsWidth
		// wide. The coordinate count that follows is read on its own.
		int nC = ds.readInt();

		MystString mt = new MystString();
		textsInGameFormat = new MystText[nC];
		for (int i = 0; i < nC; i++) {
			textsInGameFormat[i] = new MystText();
			String s = ds.readUTF();
			mt.Create(s, Com.fontSmall);
			textsInGameFormat[i].create(mt, c_TextsWidth, 1, font);
		}
		nC = ds.readInt();
		textsCoords[0] = new int[nC];
		textsCoords[1] = new int[nC];
		for (int i = 0; i < nC; i++) {
			textsCoords[0][i] = ds.readInt();
			textsCoords[1][i] = ds.readInt();
		}
	}

	// Собирает индексы текстов в видимых камерой тайлах
	public void initVisibleTexts(Camera cam) {
		// Unlike the decor pass, the tile range has no margin, so a text whose cell is just
		// outside the view is left out.
		int sx = (int) MathGame.floor(cam.getCx(), Tile.width);
		int sy = (int) MathGame.floor(cam.getCy(), Tile.height);
		int ex = (int) MathGame.floor(cam.getCx() + cam.getCw(), Tile.width);
		int ey = (int) MathGame.floor(cam.getCy() + cam.getCh(), Tile.height);

		if (sx < 0)
			sx = 0;
		if (sx > widthTl - 1)
			sx = widthTl - 1;
		if (sy < 0)
			sy = 0;
		if (sy > heightTl - 1)
			sy = heightTl - 1;
		if (ex < 0)
			ex = 0;
		if (ex > widthTl - 1)
			ex = widthTl - 1;
		if (ey < 0)
			ey = 0;
		if (ey > heightTl - 1)
			ey = heightTl - 1;

		textsVisible.removeAllElements();
		for (int x = sx; x <= ex; x++) {
			for (int y = sy; y <= ey; y++) {
				if (cells[x][y].textInd > -1) {
					textsVisible.addElement(new Integer(cells[x][y].textInd));
				}
			}
		}
	}

	/**
	 * Uses the list from the last initVisibleTexts call. Each box is centred horizontally on its
	 * tile and starts 12 pixels above the tile's centre.
	 */
	public void DrawVisibleTexts(Graphics g, MystFont font) {
		int count = textsVisible.size();
		int offsetX = Tile.width / 2 - c_TextsWidth / 2;
		int offsetY = Tile.height / 2 - 12;
		for (int i = 0; i < count; i++) {
			int texInd = ((Integer) textsVisible.elementAt(i)).intValue();
			textsInGameFormat[texInd].draw(g, textsCoords[0][texInd] * Tile.width + offsetX,
					textsCoords[1][texInd] * Tile.height + offsetY, c_TextsWidth, 100, 0, 0,
					font);
		}
	}

	/**
	 * Records the image size and drops the old image; no pixels are drawn until validateMiniMap
	 * runs.
	 */
	public void initMiniMap() {
		miniMapBackSize = new int[2];
		miniMapBackSize[0] = widthTl * TileMap.MINIMAP_SCALE;
		miniMapBackSize[1] = heightTl * TileMap.MINIMAP_SCALE;

		miniMapBack = null;
	}

	/**
	 * Builds the image only when it is missing and a size has been set, so repeated calls are
	 * cheap.
	 */
	public void validateMiniMap() {
		if (miniMapBack == null && miniMapBackSize != null) {
			miniMapBack = Image.createImage(miniMapBackSize[0], miniMapBackSize[1]);
			Graphics g = miniMapBack.getGraphics();
			drawMiniMap(g);
		}
	}

	/**
	 * A decor's colour replaces the tile's colour when it is 0 or more; for decors in the same
	 * cell, the last one in decorsDraw wins.
	 */
	public void drawMiniMap(Graphics g) {
		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				TileMapElement[] arr = cells[x][y].decorsDraw;
				int color = Com.Tiles[cells[x][y].tileInd].color;
				for (TileMapElement el : arr) {
					if (el.sprite >= 0) {
						if (Com.Decors[el.sprite].color >= 0) {
							color = Com.Decors[el.sprite].color;
						}
					}
				}
				g.setColor(color);
				g.fillRect(x * TileMap.MINIMAP_SCALE, y * TileMap.MINIMAP_SCALE, TileMap.MINIMAP_SCALE,
						TileMap.MINIMAP_SCALE);
			}
		}
	}

	/**
	 * Defaults kept until stage 1 reads the real values.
	 */
	public int cfg_RainChance = 1;
	public int cfg_RainWalkTime = 30000;
	public int cfg_TryRainTime = 3000;
	public int cfg_RainType;
	public int cfg_TempertureBalanse;

}
