/*
 * Shows a scrollable window of wrapped text that can be framed by an optional avatar, an optional
 * single unit figure, a block of unit figures laid out in wrapped rows, and a second text part
 * drawn below that block. recalcParams is the hub: it reserves stacked zones for the avatar and
 * the single unit, lays out both text parts, packs the unit block into rows, then clamps or
 * centers vertOffset and rebuilds the window and arrow components. The height helpers, the arrow
 * flags and paintUIComponent all read that cached layout, so any change to the text or decorations
 * must be followed by recalcParams (activate calls it). Drags, holds and arrow presses only move
 * vertOffset within the range that layout allows.
 */
package SyleNor;

import Engine.MystString;
import Engine.MystText;

import Moduls.Legionery;
import Moduls.StrategAnimGroup;
import Moduls.StrategGraphic;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GUIActivityTopText extends GUIBaseActivity implements UIComponentHandler {

	/**
	 * Raw text as given to initText; it is not laid out until recalcParams runs.
	 */
	protected String text;
	/**
	 * Reserved areas handed to MystText; elements 0 and 1 of each zone are made cumulative by
	 * addTextZone, and element 4 of the first zone picks centered drawing of the avatar or unit.
	 */
	private int[][] textZones = null;
	/**
	 * Scroll position in pixels, subtracted from every drawn y; it ranges from 0 to contentHeight
	 * minus the visible height, and is negative only when the content fits and is being centered.
	 */
	protected int vertOffset = 0;

	private MystText textProcessed;
	private MystText textAddingProcessed;
	/**
	 * Set from the return values of the text draws, so it reflects the last painted frame and
	 * tells functional whether redraws are needed.
	 */
	private boolean haveAnimSymbols = false;

	private static final int UI_UP_ARROW = 15;
	private static final int UI_DOWN_ARROW = 16;

	private static final int IDX_LINE_WIDTH = 0;
	private static final int IDX_LINE_HEGHT = 1;
	private static final int IDX_LINE_VERT_OFFSET = 2;
	private static final int IDX_LINE_TOP_PADDING = 3;

	private static final int ANIM_TIME_MOUSE_HOLD = 7;

	private static final int DRAW_TEXT_HORIZ_PADDING = 11;
	private static final int ARROW_OFFSET_FOR_BOT = 8;

	private static final int AVATAR_BACKGROUND_HORIZ_PADDING = 26;
	private static final int DRAW_DECOR_AVATAR_PADDING = 3;

	private static final int FLING_VELOCITY_DECREAS_COOF = 200;

	private StrategGraphic decorStrateg = null;
	private boolean decorUnitShow = false;
	private int decorUnitHead = -1;
	private int decorUnitBody = -1;

	private boolean decorUnitsShow = false;
	private int[][] decorUnitsDesc = null;
	/**
	 * One Vector per row; element 0 of each row is an int[4] indexed by the IDX_LINE constants,
	 * and every later element is an int[] {head, body}.
	 */
	private Vector decorUnitsByLines = null;

	protected void initDecorAvatar(StrategGraphic decorStrateg) {
		this.decorStrateg = decorStrateg;
	}

	protected void hideDecorAvatar() {
		this.decorStrateg = null;
	}

	protected void initDecorUnit(int head, int body) {
		this.decorUnitShow = true;
		this.decorUnitHead = head;
		this.decorUnitBody = body;
	}

	protected void hideDecorUnit() {
		this.decorUnitShow = false;
		this.decorUnitHead = -1;
		this.decorUnitBody = -1;
	}

	protected void initDecorUnits(int[][] units) {
		if (units != null && units.length > 0) {
			this.decorUnitsShow = true;
			this.decorUnitsDesc = units;
		} else {
			hideDecorUnits();
		}
	}

	protected void hideDecorUnits() {
		this.decorUnitsShow = false;
		this.decorUnitsDesc = null;
		this.decorUnitsByLines = null;
	}

	private boolean drawArrowUp;
	private boolean drawArrowDown;

	/**
	 * Rows plus the gaps between them: for count 3, font height 12 and spacing 2 this gives 36 + 4
	 * = 40; count 0 gives 0 with no negative gap.
	 */
	protected static int getLinesHeight(int count, GUIHandler guiHandler) {
		int h = count * guiHandler.font.fontHeight + ((count >= 1 ? count
				- 1 : 0) * guiHandler.textSpacing);
		return h;
	}

	public GUIActivityTopText(GUIHandler guiHandler, Object context) {
		super(guiHandler, -1, -1, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, context);
	}

	protected void initText(String text) {
		this.text = text;
	}

	public void activate() {
		activate(true);
	}

	/**
	 * Offset and arrow flags are reset before layout, so a reactivated screen starts at the top
	 * and recalcParams clamps or centers from there.
	 */
	public void activate(boolean needAnim) {
		super.activate();

		guiHandler.currentTopGUIActivity = this;
		this.drawArrowUp = false;
		this.drawArrowDown = false;
		this.vertOffset = 0;
		guiHandler.initWindowsParams(needAnim);
		recalcParams(needAnim);
		guiHandler.initVisibiblity();
	}

	protected int getContentHeight() {
		int h = 0;
		int h1 = getTopContentPartHeight();
		int h2 = getDecorUnitsHeight();
		int h3 = getAddingTextHeight();
		h = h1 + h2 + h3;
		return h;
	}

	protected int getTopContentPartHeight() {
		int h = 0;
		int h1 = getDecorUnitHeight();
		int h2 = getTextHeight();
		int h3 = getDecorAvatarHeight();
		// The top part is only as tall as its tallest piece, not the sum of the three.
		h = Math.max(h1, Math.max(h2, h3));
		return h;
	}

	private int getDecorAvatarHeight() {
		int h = 0;
		if(this.decorStrateg != null){
			int[] paddings = this.decorStrateg.getPaddings((byte) 0, StrategAnimGroup.ANIMATION_STATE_STAY);
			// Space above the anchor is at least 56 and space below at least the background height
			// minus 56, widened by the figure's own paddings, plus a 3 px margin on each side.
			h = Math.max(GUIHandler.personageBackgroundImage.getHeight()-56, paddings[3])
					+Math.max(56, paddings[2])+DRAW_DECOR_AVATAR_PADDING * 2;
		}
		return h;
	}

	private int getDecorAvatarWidth() {
		int w = 0;
		if(this.decorStrateg != null){
			int[] paddings = this.decorStrateg.getPaddings((byte) 0, StrategAnimGroup.ANIMATION_STATE_STAY);
			// Each side is at least 26 px, or the figure's padding if wider, plus a 3 px margin on
			// each side.
			w = Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[0])
				+Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[1])+DRAW_DECOR_AVATAR_PADDING * 2;
		}
		return w;
	}

	private int getDecorUnitsHeight() {
		int h = 0;
		if (this.decorUnitsShow && this.decorUnitsByLines != null) {
			// The last row's offset plus its height equals the height of the whole unit block.
			Vector v = (Vector) this.decorUnitsByLines.elementAt(this.decorUnitsByLines.size() - 1);
			int[] params = (int[]) (int[]) v.elementAt(0);
			h = params[IDX_LINE_VERT_OFFSET] + params[IDX_LINE_HEGHT];
		}
		return h;
	}

	private int getDecorUnitHeight() {
		int h = 0;
		if(this.decorUnitShow){
			int[] paddings = Legionery.getPaddings(decorUnitBody, decorUnitHead, 0);
			h = Math.max(GUIHandler.personageBackgroundImage.getHeight()-56, paddings[3])
					+Math.max(56, paddings[2])+DRAW_DECOR_AVATAR_PADDING * 2;
		}
		return h;
	}

	private int getDecorUnitWidth() {
		int w = 0;
		if(this.decorUnitShow){
			int[] paddings = Legionery.getPaddings(decorUnitBody, decorUnitHead, 0);
			w = Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[0])
				+Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[1])+DRAW_DECOR_AVATAR_PADDING * 2;
		}
		return w;
	}

	private int getTextHeight() {
		int h = 0;
		if (this.textProcessed == null) {
			h = 0;
		} else {
			int count = this.textProcessed.getRowsCount();
			h = getLinesHeight(count, this.guiHandler);
		}

		return h;
	}

	private int getAddingTextHeight() {
		int h = 0;
		if (this.textAddingProcessed == null) {
			h = 0;
		} else {
			int count = this.textAddingProcessed.getRowsCount();
			h = getLinesHeight(count, this.guiHandler);
		}

		return h;
	}

	protected int getWidthForText() {
		// Clamped to at least 1 so layout never gets a zero or negative width; a content width of
		// 20 gives 20 - 22 = -2, then 1.
		int width = Math.max(1, (this.guiHandler.topWindow.widthContent - DRAW_TEXT_HORIZ_PADDING * 2));
		return width;
	}

	protected void recalcParams() {
		recalcParams(true);
	}

	private void addTextZone(int[] addZone) {
		if (this.textZones == null) {
			// Starts as an empty int[0][0], so the first zone added keeps its own values
			// unchanged.
			this.textZones = (int[][]) Array.newInstance(Integer.TYPE,
					new int[] { 0, 0 });
		}

		int[][] old = this.textZones;
		this.textZones = new int[old.length + 1][];
		System.arraycopy(old, 0, this.textZones, 0, old.length);
		// Each new zone is shifted by the end value (element 1) of the zone before it: an avatar
		// zone {0,100} followed by a unit zone {0,90} becomes {100,190}.
		if (this.textZones.length >= 2) {
			addZone[0] += this.textZones[this.textZones.length - 2][1];
			addZone[1] += this.textZones[this.textZones.length - 2][1];
		}
		this.textZones[this.textZones.length - 1] = addZone;
	}

	protected void recalcParams(boolean needAnim) {
		// Zones are rebuilt from scratch on every pass; if they were kept, repeated calls would
		// append duplicate zones.
		this.textZones = null;
		if (this.decorStrateg != null) {
			addTextZone(new int[] { 0, getDecorAvatarHeight(), getDecorAvatarWidth(), 0, 0 });
		}
		if (this.decorUnitShow) {
			addTextZone(new int[] { 0, getDecorUnitHeight(), getDecorUnitWidth(), 0, 0 });
		}

		String textT;
		if (this.text == null) {
			textT = "";
		} else {
			textT = this.text;
		}

		// the marker splits the text into a top part and a part drawn below the units
		int ind = textT.indexOf("\u1000\u1001");
		// With no marker the whole text goes to the top part and no second part is laid out.
		String text1 = textT;
		String text2 = null;
		if (ind >= 0) {
			text1 = textT.substring(0, ind - 1);
			text2 = textT.substring(ind + 2);
		}

		//process text
		textProcessed = new MystText();
		MystString mystString = new MystString();
		mystString.Create(text1, guiHandler.font);
		// Only the top text flows around the reserved zones; the part below the units gets null
		// zones and uses the full width.
		textProcessed.create(mystString, getWidthForText(),
					guiHandler.textSpacing, guiHandler.font, this.textZones, 0);
		//end of process text

		//process adding text
		this.textAddingProcessed = null;
		if (text2 != null) {
			this.textAddingProcessed = new MystText();
			MystString mystString1 = new MystString();
			mystString1.Create(text2, this.guiHandler.font);
			this.textAddingProcessed.create(mystString1, getWidthForText(),
					this.guiHandler.textSpacing, this.guiHandler.font,
					null, 0);
		}
		//end of process adding text

		this.decorUnitsByLines = null;
		if (this.decorUnitsShow) {
			this.decorUnitsByLines = new Vector();

			Vector curLine = new Vector();
			this.decorUnitsByLines.addElement(curLine);

			// The row's params array is filled in only when the row closes, so it stays all zeros
			// while units are still being added.
			int[] params = new int[4];
			curLine.addElement(params);

			int accHeight = 0;
			int accWidth = 0;
			int maxTopPad = 0;
			int maxBotPad = 0;
			for (int i = 0; i < this.decorUnitsDesc.length; i++) {
				int head = this.decorUnitsDesc[i][0];
				int body = this.decorUnitsDesc[i][1];

				int[] paddings = Legionery.getPaddings(body, head, 0);
				int sw = Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[0]) + Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[1]);
				// The 3 px gap is added only in front of a unit that is not the first in its row.
				int w = sw + (accWidth > 0 ? DRAW_DECOR_AVATAR_PADDING : 0);
				int tp = Math.max(56, paddings[2]);
				int bp = Math.max(GUIHandler.personageBackgroundImage.getHeight()-56, paddings[3]);

				// A unit that does not fit starts a new row, unless the row is empty, so a unit
				// wider than the window still gets a row of its own and the loop never stalls;
				// with width 100 and units 52 wide, the first takes 52, the second would need 52 +
				// 55 = 107 and wraps.
				if (accWidth + w <= this.guiHandler.topWindow.widthContent
						|| accWidth <= 0) {
					accWidth += w;
					maxTopPad = Math.max(maxTopPad, tp);
					maxBotPad = Math.max(maxBotPad, bp);
					curLine.addElement(new int[] { head, body });
					continue;
				}

				// Closes the current row as {width, topPad + botPad, y of row, topPad}, then
				// advances the running height by that row's height.
				params[0] = accWidth;
				params[1] = maxTopPad + maxBotPad;
				params[2] = accHeight;
				params[3] = maxTopPad;
				accWidth = 0;
				accHeight += maxTopPad + maxBotPad;
				maxTopPad = 0;
				maxBotPad = 0;
				// The wrapped unit becomes the first unit of its new row, so it loses the gap
				// width.
				w = sw;
				curLine = new Vector();
				this.decorUnitsByLines.addElement(curLine);

				params = new int[4];
				curLine.addElement(params);

				accWidth += w;
				maxTopPad = Math.max(maxTopPad, tp);
				maxBotPad = Math.max(maxBotPad, bp);
				curLine.addElement(new int[] { head, body });
			}
			// Stores the params of the last row, which is never closed inside the loop.
			if (accWidth > 0) {
				params[0] = accWidth;
				params[1] = maxTopPad + maxBotPad;
				params[2] = accHeight;
				params[3] = maxTopPad;
			}
		}

		// Window parameters are refreshed after the new layout and before its height is compared
		// with the visible height.
		this.guiHandler.initWindowsParams(needAnim);

		int contentHeight = getContentHeight();
		if (guiHandler.topWindow.heightContentByPosition >= contentHeight) {
			// Content that fits is centered: visible 200 and content 120 give -(100 - 60) = -40,
			// so it is drawn 40 px lower.
			this.vertOffset = -(guiHandler.topWindow.heightContentByPosition / 2 - contentHeight / 2);
		} else {

			// Otherwise the kept offset is clamped to [0, contentHeight - visible]; content 300 in
			// a 200 window allows 0 to 100.
			if (this.vertOffset > contentHeight - guiHandler.topWindow.heightContentByPosition) {
				this.vertOffset = (contentHeight - guiHandler.topWindow.heightContentByPosition);
			}
			if (this.vertOffset < 0) {
				this.vertOffset = 0;
			}
		}

		// The container is rebuilt with the window and both arrows; handler callbacks for the
		// window arrive here because of setHandler.
		this.uiConteiner.clear();
		this.uiConteiner.addComponent(this.guiHandler.topWindow);
		this.uiConteiner.addComponent(new UIComponent( this,
				GUIHandler.menuDecorator, UI_UP_ARROW, 0, false, false));

		this.uiConteiner.addComponent(new UIComponent( this,
				GUIHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));

		initArrows();
		initArrowsPositions();
		this.guiHandler.topWindow.setHandler(this);
	}

	/**
	 * Does nothing when everything fits, which keeps the centering offset set by recalcParams from
	 * being clamped back to 0.
	 */
	protected void changeVertOffset(int delta) {
		int contentHeight = getContentHeight();
		if (contentHeight <= guiHandler.topWindow.heightContentByPosition) {
			return;
		}
		int was = vertOffset;
		vertOffset = vertOffset + delta;
		if (vertOffset < 0) {
			vertOffset = 0;
		}
		if (vertOffset > contentHeight - guiHandler.topWindow.heightContentByPosition) {
			vertOffset = (contentHeight - guiHandler.topWindow.heightContentByPosition);
		}
		// Redraw and arrow refresh are requested only when clamping left a real change.
		if (was != vertOffset) {
			guiHandler.topWindow.needRedraw = true;
			initArrows();
		}
	}

	protected void initArrows() {
		int contentHeight = getContentHeight();
		drawArrowUp = false;
		drawArrowDown = false;

		if (contentHeight <= guiHandler.topWindow.heightContentByPosition) {
			return;
		}
		// Up arrow shows when content is scrolled above the top; down arrow shows when some
		// content still lies below the visible bottom.
		if (vertOffset > 0) {
			drawArrowUp = true;
		}

		if (contentHeight - vertOffset > guiHandler.topWindow.heightContentByPosition) {
			drawArrowDown = true;
		}
	}

	protected void initArrowsPositions() {
		UIComponent arrow = this.uiConteiner.getComponent(UI_UP_ARROW);
		if (arrow != null) {
			// The up arrow sits ARROW_OFFSET_FOR_BOT px above the top of the content area and
			// spans the content width.
			arrow.setPosition(
					guiHandler.screenWidth,
					guiHandler.screenHeight,
					3,
					0,
					4,
					guiHandler.topWindow.yContent - ARROW_OFFSET_FOR_BOT,
					0,
					guiHandler.topWindow.widthContent,
					0,
					GUIHandler.arrowImage.getHeight());
		}

		arrow = this.uiConteiner.getComponent(UI_DOWN_ARROW);
		if (arrow != null)
			arrow.setPosition(
					guiHandler.screenWidth,
					guiHandler.screenHeight,
					3,
					0,
					4,
					guiHandler.topWindow.yContent
							+ guiHandler.topWindow.heightContent
							- (GUIHandler.arrowImage.getHeight() - ARROW_OFFSET_FOR_BOT),
					0,
					guiHandler.topWindow.widthContent,
					0,
					GUIHandler.arrowImage.getHeight());
	}

	public void onChangeResolution(int w, int h) {
		super.onChangeResolution(w, h);
		// A new resolution changes the window width, so the text is wrapped again and the offset
		// is clamped again.
		recalcParams();
	}

	public int getPreferContentHeight(int preferHeight) {
		return getContentHeight();
	}

	public void functional(boolean fontAnim) {
		super.functional(fontAnim);
		// Keeps requesting redraws while the last painted text held animated symbols and menu
		// animation is on.
		if (this.guiHandler.animateMenu && fontAnim
				&& this.haveAnimSymbols) {
			this.guiHandler.topWindow.needRedraw = true;
		}
	}

	public void realeasPointerAll() {
		super.realeasPointerAll();
		releasRightAll();
		releasLeftAll();
	}

	public void horizHoldAction(int dir) {
		super.horizHoldAction(dir);

		// The hold direction is added to vertOffset as a pixel step, with the same clamping used
		// for drags.
		changeVertOffset(dir);
		this.guiHandler.topWindow.needRedraw = true;
	}

	public void paintUIComponentOver(UIComponent component, Graphics g) {
	}

	public void paintUIComponent(UIComponent component, Graphics g) {
		switch (component.id) {
		case UI_UP_ARROW:
			if (this.drawArrowUp) {
				g.drawImage(
						GUIHandler.arrowImage,
						component.widthContent / 2
								- GUIHandler.arrowImage.getWidth() / 2,
						0, 0);
			}
			break;
		case UI_DOWN_ARROW:
			if (this.drawArrowDown) {
				// Transform 1 is the MIDP mirror-plus-180 rotation, which flips the up arrow image
				// vertically to draw the down arrow.
				g.drawRegion(
						GUIHandler.arrowImage,
						0,
						0,
						GUIHandler.arrowImage.getWidth(),
						GUIHandler.arrowImage.getHeight(),
						1,
						component.widthContent / 2
								- GUIHandler.arrowImage.getWidth() / 2,
						0, 0);
			}
			break;
		case 101: { // text content area
				int h = 0;
				// h collects the height of the decorations already drawn, so the single unit is
				// placed under the avatar.
				if (this.decorStrateg != null) {
					int[] paddings = this.decorStrateg.getPaddings((byte) 0, StrategAnimGroup.ANIMATION_STATE_STAY);
					int x;
                    boolean isAlignCentr = false;
                    if(this.textZones.length > 0){
                        isAlignCentr = (this.textZones[0][4] == 1);
                    }
					if (isAlignCentr){
						x = component.widthContent / 2;
					}else{
					    x = Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[0])
					    		+ DRAW_TEXT_HORIZ_PADDING + DRAW_DECOR_AVATAR_PADDING;
					}
					// The figure's anchor sits below the space reserved above it; the background
					// image is then drawn relative to that anchor.
					int y = Math.max(56, paddings[2])
							+DRAW_DECOR_AVATAR_PADDING - vertOffset + h;
					g.drawImage(GUIHandler.personageBackgroundImage, x - 37, y - 56, 0);
					this.decorStrateg.draw(g, x, y, (byte) 0, StrategAnimGroup.ANIMATION_STATE_STAY, 0L, true);
					h += getDecorAvatarHeight();
				}
				if (this.decorUnitShow) {
					int[] paddings = Legionery.getPaddings(decorUnitBody, decorUnitHead, 0);
					int x;
                    boolean isAlignCentr = false;
                    if(this.textZones.length > 0){
                        isAlignCentr = (this.textZones[0][4] == 1);
                    }
					if (isAlignCentr){
						x = component.widthContent / 2;
					}else{
					    x = Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[0])
					    		+ DRAW_TEXT_HORIZ_PADDING + DRAW_DECOR_AVATAR_PADDING;
					}
					int y = Math.max(56, paddings[2])
							+DRAW_DECOR_AVATAR_PADDING- vertOffset + h;
					drawUnit(g, x, y, this.decorUnitBody, this.decorUnitHead);
				}
				// The top text starts at the same scrolled origin as the decorations; the zones
				// keep it clear of them.
				this.haveAnimSymbols = this.textProcessed.draw(g, 0, 0, component.widthContent, component.heightContent,
						-vertOffset, 0, guiHandler.font, this.textZones, 0);
				int h1 = getTopContentPartHeight();
				if (this.decorUnitsShow && this.decorUnitsByLines != null) {
					// All backgrounds are drawn first and all units second, so no unit is covered
					// by a neighbouring unit's background.
					drawUnitsLines(component, g, h1, 0);
					drawUnitsLines(component, g, h1, 1);

					int[] params = (int[]) (int[]) ((Vector) this.decorUnitsByLines
							.elementAt(this.decorUnitsByLines.size() - 1))
							.elementAt(0);
					// h1 moves past the unit block so the second text part begins below it.
					h1 += params[IDX_LINE_VERT_OFFSET] + params[IDX_LINE_HEGHT];
				}
				if (this.textAddingProcessed != null) {
					// Either text part reporting animated symbols keeps haveAnimSymbols true.
					boolean haveAnimSymbolsAdding = this.textAddingProcessed .draw(g,
							0, 0, component.widthContent,
							component.heightContent, -vertOffset + h1, 0, this.guiHandler.font,
							null, 0);
					if (haveAnimSymbolsAdding) {
						this.haveAnimSymbols = true;
					}
				}
				}
			break;
		}
	}

	private void drawUnitsLines(UIComponent uiConteiner, Graphics g, int topH, int mode) {
		for (int i = 0; i < this.decorUnitsByLines.size(); i++) {
			Vector vect = (Vector) this.decorUnitsByLines.elementAt(i);
			int[] params = (int[]) (int[]) vect.elementAt(0);

			// Each row is centered horizontally using the width stored in its params.
			int cX = (uiConteiner.widthContent - params[IDX_LINE_WIDTH]) / 2;
			// Rows sit below the top part at their stored offset, lowered by the row's tallest top
			// padding, so their anchors line up on one baseline.
			int cY = -this.vertOffset + topH + params[IDX_LINE_VERT_OFFSET]
					+ params[IDX_LINE_TOP_PADDING];
			// Starts at 1 because element 0 of each row is its params array, not a unit.
			for (int k = 1; k < vect.size(); k++) {
				params = (int[]) vect.elementAt(k);
				params = (int[])(int[])params;
				int[] paddings = Legionery.getPaddings(params[1], params[0], 0);
				int x = cX+ Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[0]);
				int y = cY;
				switch(mode){
					case 0:
		                g.drawImage(GUIHandler.personageBackgroundImage, x-37, y-56, 0);
						break;
					case 1:
		                Legionery.draw(g, x, y, params[1], params[0], 0, 0, 0);
						break;
				}
				
				// Advances by the same width-plus-gap rule used when the rows were packed, so
				// drawing matches the layout.
				cX += Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[0])
						+ Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, paddings[1])
						+ DRAW_DECOR_AVATAR_PADDING;
			}
		}
	}

	private void drawUnit(Graphics g, int x, int y, int body, int head) {
        g.drawImage(GUIHandler.personageBackgroundImage, x-37, y-56, 0);
        Legionery.draw(g, x, y, body, head, 0, 0, 0);
	}

	public void clickUIComponent(UIComponent component) {
	}

	public void clickUIComponent(UIComponent component, int x, int y) {
	}

	public void pressUIComponent(UIComponent component, int x, int y) {
		// The arrows drive the inherited left and right press handling, and only while that arrow
		// is shown.
		switch (component.id) {
		case UI_UP_ARROW:
			if (this.drawArrowUp)
				pressLeft();
			break;
		case UI_DOWN_ARROW:
			if (this.drawArrowDown)
				pressRight();
			break;
		}
	}

	public void overUIComponent(UIComponent component, int x, int y,
			boolean stillOver) {
	}

	public void dragUIComponent(UIComponent component, int deltaX, int deltaY, int x,
			int y) {
		switch (component.id) {
		case 101:
			// Offset moves against the finger: dragging down by 10 px lowers vertOffset by 10 and
			// shows earlier content.
			if (deltaY != 0)
				changeVertOffset(-deltaY);
			break;
		}
	}

	public void releaseUIComponent(UIComponent component, int x, int y) {
	}

	public void releasPressedUIComponent(UIComponent component) {
		switch (component.id) {
		case UI_UP_ARROW:
			if (this.drawArrowUp)
				releasLeftAll();
			break;
		case UI_DOWN_ARROW:
			// Releases are passed on only while the arrow is shown, matching the condition used
			// when it was pressed.
			if (this.drawArrowDown)
				releasRightAll();
			break;
		}
	}

	public void flingUIComponent(UIComponent component, int y1, int y2) {
	}

	public void animateYUIComponent(UIComponent component, int dY) {
		switch (component.id) {
		case 101:
			// Moving the window changes only where the arrows go, so no layout is redone.
			initArrowsPositions();
			break;
		}
	}

	public void finishAnimationYUIComponent(UIComponent component) {
		switch (component.id) {
		case 101:
			this.guiHandler.initWindowsParams();
			initArrowsPositions();
			break;
		}

	}

	public void animateHeightUIComponent(UIComponent component, int dH) {
		switch (component.id) {
		case 101:
			// A height change alters the visible area and a width change alters the wrap width, so
			// both redo the full layout when the delta is nonzero.
			if (dH != 0)
				recalcParams();
			break;
		}

	}

	public void finishAnimationHeightUIComponent(UIComponent component) {
	}

	public void animateWidthUIComponent(UIComponent component, int dW) {
		switch (component.id) {
		case 101:
			if (dW != 0)
				recalcParams();
			break;
		}

	}

	public void finishAnimationWidthUIComponent(UIComponent component) {
	}

	public void animateXUIComponent(UIComponent component, int dX) {
		switch (component.id) {
		case 101:
			initArrowsPositions();
			break;
		}
	}

	public void finishAnimationXUIComponent(UIComponent component) {
	}

	public void kineticDragUIComponent(UIComponent component, int deltaX, int deltaY) {
		switch (component.id) {
		case 101:
			// Kinetic drag scrolls the same way as a plain drag, but also forces a redraw even
			// when clamping left the offset unchanged.
			if (deltaY != 0) {
				changeVertOffset(-deltaY);
				this.guiHandler.topWindow.needRedraw = true;
			}
			break;
		}
	}

}
