/*
 * Lays out a MystString into rows of glyph codes for a bitmap MystFont and draws them onto a
 * Graphics. create word-wraps the text to a pixel width, optionally narrowing rows that fall
 * inside side zones and capping the row count with a marker glyph. It fills the per-row symbol,
 * colour and width arrays that draw later reads. set and stik deep-copy rows from other instances,
 * and Reset empties them.
 */
package Engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MystText {

	/**
	 * Indices into one zone array: the zone covers y from FROM to TO inclusive, WIDTH pixels are
	 * taken from the row width, ALIGN is the side the zone sits on, and create sets IS_SKIP to 1
	 * when it leaves a row in the zone empty.
	 */
	public static final int ZONE_FROM_IND = 0;
	public static final int ZONE_TO_IND = 1;
	public static final int ZONE_WIDTH_IND = 2;
	public static final int ZONE_ALIGN_IND = 3;
	public static final int ZONE_IS_SKIP_IND = 4;

	// values of zone[ZONE_ALIGN_IND]
	public static final int ZONE_ALIGN_LEFT = 0;
	public static final int ZONE_ALIGN_RIGHT = 1;

	/**
	 * Values for the align argument of draw, separate from the zone-side values above.
	 */
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	
	private int lineSpacing;
	/**
	 * Vertical distance between row tops, fontHeight plus lineSpace, as set by create.
	 */
	private int rowStep;
	/**
	 * Pixel width of each row, summed from its glyph widths.
	 */
	private int[] rowLen;
	private int[][] rowSymbols;
	/**
	 * Background colour per symbol, copied from text.colors; a value of -1 or less draws no
	 * background.
	 */
	private int[][] rowColors;
	/**
	 * Widest entry of rowLen.
	 */
	private int maxLen;
	
	public int getRowsCount(){
		return rowSymbols==null?0:rowSymbols.length;
	}

	public int getRowStep() {
		return rowStep;
	}
	
	public int[] getRowLen() {
		return rowLen;
	}
	
	public int getMaxWidth(){
		return maxLen;
	}
	
	/**
	 * Rows plus the gaps between them, e.g. 3 rows, fontHeight 10, lineSpacing 2 gives 30 + 2*2 =
	 * 34.
	 */
	public int getMaxHeight(MystFont font){
		int c = getRowsCount();
		return font.fontHeight * c + Math.max(0, c-1)*lineSpacing;
	}

	public void create(MystString text, int areaWidth, int lineSpace, MystFont font) {
		// maxLinesCount -1 never equals a row count, so the row count is unlimited.
		create(text, areaWidth, -1, ' ', lineSpace, font, null, 0);
	}

	public void create(MystString text, int areaWidth, int maxLinesCount, char maxLinesSymb, int lineSpace,
			MystFont font) {
		create(text, areaWidth, maxLinesCount, maxLinesSymb, lineSpace, font, null, 0);
	}
	
	public void create(MystString text, int areaWidth, int lineSpace, MystFont font, int[][] zones, int zonesYOffset) {
		create(text, areaWidth, -1, ' ', lineSpace, font, zones, zonesYOffset);
	}

	// Splits the text into rows fitting areaWidth minus the width of the zone at each row;
	// rows in zones narrower than 10 symbols are left empty
	public void create(MystString text, int areaWidth, int maxLinesCount, char maxLinesSymb, int lineSpace,
			MystFont font, int[][] zones, int zonesYOffset) {

		maxLen = 0;
		lineSpacing = lineSpace;
		
		// Empty text yields zero rows and rowStep 0 rather than null arrays.
		if (text.getValue().length > 0) {

			rowSymbols = null;
			rowLen = null;
			rowColors = null;

			// Parallel lists of the first and last symbol index of each row; a row with last =
			// first - 1 is empty.
			Vector rowsF = new Vector();
			Vector rowsT = new Vector();
			int rowStart = 0;
			int lineWidth = 0;
			int spanWidth = 0;
			// Becomes -1 at a space so a wrapped row ends just before that space.
			int addSpace = 0;
			int LastSpace = 0;
			boolean wasSpace = false;
			
			int zoneY = zonesYOffset;
			int[] textValue = text.getValue();
			// getZone returns an all-zero zone when none covers zoneY, so curWidth then equals
			// areaWidth.
			int[] curZone = getZone(zones, zoneY);
			int curWidth = areaWidth-curZone[ZONE_WIDTH_IND];
			boolean wasMaxLines = false;
			for (int i = 0, len=text.getLength(); i < len; i++) {

				// symbol 0 is a space
				if(textValue[i] == 0){
					LastSpace = i;
					addSpace = 0;
					if (textValue[i]==0) {
						addSpace = -1;
					}
					spanWidth = 0;
					wasSpace = true;
				}
				
				// Skips rows whose zone leaves under 10 average symbol widths, e.g. areaWidth 200,
				// zone width 130, fontWidth 8 gives 70/8 = 8, so an empty row is stored and zoneY
				// moves down one row step.
				if(curWidth != areaWidth && curWidth/font.fontWidth<10){
					curZone[ZONE_IS_SKIP_IND] = 1;
					rowsF.addElement(new Integer(rowStart));
					rowsT.addElement(new Integer(rowStart - 1));
					if(rowsF.size() == maxLinesCount){
						wasMaxLines = true;
						break;
					}else{
						zoneY+=font.fontHeight+lineSpace;
						curZone = getZone(zones, zoneY);
						curWidth = areaWidth-curZone[ZONE_WIDTH_IND];
					}
					// Reprocesses the same symbol against the next row's zone.
					i--;
					continue;
				}
				
				// symbol -5 is a line break
				if(textValue[i]==-5){
					rowsF.addElement(new Integer(rowStart));
					rowsT.addElement(new Integer(i - 1));
					if(rowsF.size() == maxLinesCount){
						wasMaxLines = true;
						break;
					}else{
						zoneY+=font.fontHeight+lineSpace;
						curZone = getZone(zones, zoneY);
						curWidth = areaWidth-curZone[ZONE_WIDTH_IND];
					}
					rowStart = i + 1;
					lineWidth = 0;
					spanWidth = 0;
					LastSpace = i;
					addSpace = 0;
					wasSpace = true;
					continue;
				}
				
				// codes from 900 are animated symbols
				if (textValue[i] >= 900) {

					lineWidth += font.fontWidth;
					spanWidth += font.fontWidth;

				} else {

					// Glyph width is right minus left column plus one, from the font's LitsCoords
					// entry.
					lineWidth += font.LitsCoords[textValue[i]][1]
							- font.LitsCoords[textValue[i]][0] + 1;
					spanWidth += font.LitsCoords[textValue[i]][1]
							- font.LitsCoords[textValue[i]][0] + 1;

				}
				
				// Word wrap: the row ends at the last space, the next starts after it and keeps
				// the width measured since that space.
				if (lineWidth > curWidth && wasSpace) {
					rowsF.addElement(new Integer(rowStart));
					rowsT.addElement(new Integer(LastSpace + addSpace));
					if(rowsF.size() == maxLinesCount){
						wasMaxLines = true;
						break;
					}else{
						zoneY+=font.fontHeight+lineSpace;
						curZone = getZone(zones, zoneY);
						curWidth = areaWidth-curZone[ZONE_WIDTH_IND];
					}
					rowStart = LastSpace + 1;
					lineWidth = spanWidth;
					wasSpace = false;
					continue;
				} else if (lineWidth > curWidth) {
					rowsF.addElement(new Integer(rowStart));
					rowsT.addElement(new Integer(i - 1));
					if(rowsF.size() == maxLinesCount){
						wasMaxLines = true;
						break;
					}else{
						zoneY+=font.fontHeight+lineSpace;
						curZone = getZone(zones, zoneY);
						curWidth = areaWidth-curZone[ZONE_WIDTH_IND];
					}
					rowStart = i;
					spanWidth = 0;
					lineWidth = spanWidth;
					wasSpace = false;
					continue;
				}
			}

			// Adds the trailing row unless the cap was already hit; a count equal to the cap drops
			// the rest and marks the text as cut.
			if (maxLinesCount <= 0 || rowsF.size()<maxLinesCount) {
				rowsF.addElement(new Integer(rowStart));
				rowsT.addElement(new Integer(textValue.length - 1));
			}else if(maxLinesCount>0){
				wasMaxLines = true;
			}

			rowSymbols = new int[rowsF.size()][];
			rowColors= new int[rowsF.size()][];
			rowLen = new int[rowsF.size()];
			
			maxLen = 0;
			for (int i = 0, len=rowsF.size(); i < len; i++) {
				int fromIdx = ((Integer) rowsF.elementAt(i)).intValue();
				int toIdx = ((Integer) rowsT.elementAt(i)).intValue();
				rowSymbols[i] = new int[toIdx-fromIdx+1];
				rowColors[i] = new int[toIdx-fromIdx+1];
				int rowWidth = 0;
				for(int symbIdx=fromIdx;symbIdx<=toIdx;symbIdx++){
					int symbCode = textValue[symbIdx];
					rowSymbols[i][symbIdx-fromIdx] = symbCode;
					rowColors[i][symbIdx-fromIdx] = text.colors[symbIdx];
					// On cut text the last symbol of the last row is replaced by maxLinesSymb,
					// converted to a glyph index; its colour stays that of the replaced symbol.
					if(wasMaxLines && i==len-1 && symbIdx==toIdx && maxLinesSymb!=0){
						symbCode = MystFont.charToFontPositionFix(maxLinesSymb, font);
						rowSymbols[i][symbIdx-fromIdx] = symbCode;
						rowWidth += font.LitsCoords[symbCode][1]
										- font.LitsCoords[symbCode][0] + 1;
					}else{
						if(symbCode>=900){
							rowWidth += font.fontWidth;
						}else{
							rowWidth += font.LitsCoords[symbCode][1]
												- font.LitsCoords[symbCode][0] + 1;
						}
					}
				}
				rowLen[i]=rowWidth;
				maxLen = Math.max(maxLen, rowWidth);
			}
			rowsF.removeAllElements();
			rowsT.removeAllElements();

			// Also used by draw to advance both the drawing y and the zone y.
			rowStep = font.fontHeight + lineSpace;

		} else {

			rowSymbols = new int[0][0];
			rowColors = new int[0][0];
			rowLen = new int[0];
			rowStep = 0;

		}

	}
	/**
	 * Returns the first zone whose inclusive y range holds y, else a new all-zero zone.
	 */
	private int[] getZone(int[][] zones, int y){
		if(zones!=null){
			for(int i=0,l=zones.length;i<l;i++){
				int[] zone = zones[i];
				if(y>=zone[ZONE_FROM_IND] && y<=zone[ZONE_TO_IND]){
					return zone;
				}
			}
			return new int[]{0, 0, 0, 0};
		}else{
			return new int[]{0, 0, 0, 0};
		}
	}

	public boolean draw(Graphics g, int dX, int dY, int dW, int dH, 
			int yOffset, int align, MystFont font) {
		return draw(g, dX, dY, dW, dH, 
				yOffset, align, font, null, 0);
	}

	public boolean draw(Graphics g, int dX, int dY, int dW, int dH, 
			int yOffset, int align, MystFont font, int[][] zones, int zonesYOffset) {
		// Returns false before any create, set, stik or Reset has filled the rows.
		if(rowSymbols==null)return false;
		boolean isAnimExists = false;
		try {
			int ty = dY + yOffset;
			// Rows start at dY + yOffset and drawing stops once a row top reaches dY + dH; zones
			// are looked up at zonesYOffset plus one rowStep per row.
			for (int i = 0, len1=rowLen.length, fontH = font.fontHeight, 
					zonesCurY = zonesYOffset, 
					curZone[] = getZone(zones, zonesCurY); 
					i < len1 && ty < dY + dH; i++,
					zonesCurY+=rowStep,
					curZone = getZone(zones, zonesCurY)) {
				// Rows lying wholly above dY are skipped but still advance ty.
				if (ty + fontH >= dY) {
					int tx = dX;
					if (align == ALIGN_CENTER) {
						// Centers within the width left beside the zone, e.g. dX 0, dW 100, left
						// zone 20, rowLen 40 gives 0 + 20 + 40 - 20 = 40.
						tx = dX + (curZone[ZONE_ALIGN_IND]==ZONE_ALIGN_LEFT?curZone[ZONE_WIDTH_IND]:0) 
								+ (dW-curZone[ZONE_WIDTH_IND]) / 2 - rowLen[i] / 2;
					} else if (align == ALIGN_LEFT) {
						tx = dX + (curZone[ZONE_ALIGN_IND]==ZONE_ALIGN_LEFT?curZone[ZONE_WIDTH_IND]:0);
					} else if (align == ALIGN_RIGHT) {
						tx = dX + dW - rowLen[i] - (curZone[ZONE_ALIGN_IND]==ZONE_ALIGN_RIGHT?curZone[ZONE_WIDTH_IND]:0);
					}

					for (int j = 0, len2=rowSymbols[i].length; j < len2; j++) {
						int symb = rowSymbols[i][j];
						int symbWidth;
						if (symb >= 900){
							symbWidth = font.fontWidth;
						}else{
							symbWidth = font.LitsCoords[symb][1] - font.LitsCoords[symb][0] + 1;
						}
						
						// Background is one pixel wider than the glyph, and the first symbol of a
						// row gets one more pixel on the left.
						if(rowColors[i][j]>-1){
							byte add = (byte) (j==0?1:0);
							g.setColor(rowColors[i][j]);
							g.fillRect(tx-add, ty, symbWidth+1+add, fontH);
						}else if(j<=len2-2 && rowColors[i][j+1]>-1){
							g.setColor(rowColors[i][j+1]);
							g.fillRect(tx+symbWidth-1, ty, 1, fontH);
						}
						
						if (symb >= 900) {
							isAnimExists = true;
							// Codes from 900 index font.animSymbols from 0.
							font.animSymbols[symb-900].draw(g, tx, ty);
						} else {
							g.drawRegion(font.src, font.LitsCoords[symb][0] + font.rx, font.LitsCoords[symb][2]
									+ font.ry, symbWidth, fontH, 0, tx, ty, 0);
						}
						tx += symbWidth;
					}
				}
				ty += rowStep;
			}
		} catch (Exception e) {
		}
		// True if at least one visible symbol was animated.
		return isAnimExists;
	}

	/**
	 * Deep-copies rowStep and all rows; maxLen and lineSpacing keep their current values.
	 */
	public void set(MystText set) {

		rowStep = set.rowStep;

		rowLen = null;
		rowSymbols = null;
		rowColors = null;

		rowLen = new int[set.rowLen.length];
		rowSymbols = new int[set.rowSymbols.length][];
		rowColors = new int[set.rowColors.length][];

		for (int i = 0; i < rowLen.length; i++) {

			rowSymbols[i] = new int[set.rowSymbols[i].length];
			rowColors[i] = new int[set.rowColors[i].length];
			rowLen[i] = set.rowLen[i];

			for (int i2 = 0; i2 < rowSymbols[i].length; i2++) {
				rowSymbols[i][i2] = set.rowSymbols[i][i2];
				rowColors[i][i2] = set.rowColors[i][i2];
			}

		}

	}

	/**
	 * Builds rows of set1 followed by rows of set2, using set1's rowStep.
	 */
	public void stik(MystText set1, MystText set2) {

		rowStep = set1.rowStep;

		rowLen = null;
		rowSymbols = null;
		rowColors = null;

		rowLen = new int[set1.rowLen.length + set2.rowLen.length];
		rowSymbols = new int[set1.rowSymbols.length + set2.rowSymbols.length][];
		rowColors = new int[set1.rowColors.length + set2.rowColors.length][];

		for (int i = 0; i < set1.rowLen.length; i++) {

			rowSymbols[i] = new int[set1.rowSymbols[i].length];
			rowColors[i] = new int[set1.rowColors[i].length];
			rowLen[i] = set1.rowLen[i];

			for (int i2 = 0; i2 < rowSymbols[i].length; i2++) {
				rowSymbols[i][i2] = set1.rowSymbols[i][i2];
				rowColors[i][i2] = set1.rowColors[i][i2];
			}

		}

		for (int i = set1.rowLen.length; i < rowLen.length; i++) {

			rowSymbols[i] = new int[set2.rowSymbols[i - set1.rowLen.length].length];
			rowColors[i] = new int[set2.rowColors[i - set1.rowLen.length].length];
			rowLen[i] = set2.rowLen[i - set1.rowLen.length];

			for (int i2 = 0; i2 < rowSymbols[i].length; i2++) {
				rowSymbols[i][i2] = set2.rowSymbols[i - set1.rowLen.length][i2];
				rowColors[i][i2] = set2.rowColors[i - set1.rowLen.length][i2];
			}

		}

	}

	/**
	 * Leaves zero rows with rowStep 1 so draw returns false without drawing.
	 */
	public void Reset() {

		rowStep = 1;

		rowLen = null;
		rowSymbols = null;
		rowColors = null;

		rowLen = new int[0];
		rowSymbols = new int[0][0];
		rowColors = new int[0][0];

	}

}
