/*
 * Shows a vertically scrolling list of text lines in the bottom window, with one highlighted
 * selected line, up and down arrow components and soft buttons. init only stores the data, and
 * activate, called after it, measures each line, picks the selection, centres or scrolls the list
 * and builds the UI components through recalcParams. functional runs every frame: it animates the
 * highlight and vertOffset toward targetVertOffset, scrolls an overlong selected line back and
 * forth, and scrolls continuously while an arrow is held. Selection changes, fire and right-soft
 * clicks are posted as action events to guiHandler's current listener and to its common listener,
 * whichever are non-null.
 */
package SyleNor;

import Base.Com;

import Engine.MystFont;
import Engine.Mystery;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class GUIActivityTextList extends GUIBaseActivity implements UIComponentHandler {
	/**
	 * Ids of the two arrow components; the same values are the case labels in the press, release
	 * and paint handlers.
	 */
	private static final int UI_UP_ARROW = 13;
	private static final int UI_DOWN_ARROW = 14;
	private static final int DRAW_TEXT_HORIZ_PADDING = 2;
	
	/**
	 * Both hold timings are only passed to the base constructor.
	 */
	private static final int ANIM_TIME_HOLD_START=600;
	private static final int ANIM_TIME_HOLD=300;
	/**
	 * While an arrow is held, every 7 units of accumulated Mystery.FrameTimeI scroll the list by
	 * one unit of offset.
	 */
	private static final int ANIM_TIME_MOUSE_HOLD=7;
	private static final int ANIM_TIME_FOR_VERT_SCROLL = 140;
	private static final int ANIM_SPEED_FOR_HORIZ_SCROLL = 25;
	private static final int ANIM_TIME_FOR_CHOOSER = 140;
	
	/**
	 * Colours as packed RGB ints, passed straight to Graphics.setColor.
	 */
	private static final int SELECTION_COLOR = 5263440;
	private static final int DIVIDER_COLOR = 1580832;
	/**
	 * The arrows overlap the content area by this amount: the up arrow sits at yContent-8, and the
	 * down arrow's top is arrowHeight-8 above the content bottom.
	 */
	private static final int ARROW_OFFSET_FOR_BOT = 8;
	
	private String rightSoftText;
	/**
	 * texts, ids and linesWidths are parallel arrays indexed by line; linesWidths is rebuilt
	 * whenever texts is replaced.
	 */
	private String texts[];
	private int ids[];
	private int linesWidths[];
	/**
	 * Index into texts of the selected line, or -1 for no selection.
	 */
	private int choosedInd;
	
	/**
	 * Horizontal shift of the selected line's text; the direction flag true means it is moving
	 * toward its negative end.
	 */
	private AnimateProperty choosedLineHorizOffset = new AnimateProperty();
	private boolean choosedLineHorizOffsetDirection;
	/**
	 * Scroll position of the list top in pixels; it is negative when a short list is centred in a
	 * taller window. It animates toward targetVertOffset.
	 */
	private AnimateProperty vertOffset = new AnimateProperty();
	/**
	 * y of the highlight in list coordinates, animated separately from scrolling; -1 hides it.
	 */
	private AnimateProperty chooserVertOffset = new AnimateProperty();
	private int targetVertOffset;
	
	/**
	 * Index requested by init, applied only when activate runs.
	 */
	private int preinitChoosedInd;

	private int timeAccumMouseHold=0;
	private boolean mouseHoldDown=false;
	private boolean mouseHoldUp=false;
	
	private boolean drawArrowUp;
	private boolean drawArrowDown;
	
	/**
	 * Set by the last paint of the list when any visible line reported animated symbols; read in
	 * functional.
	 */
	private boolean haveAnimSymbols=false;	
	
	public GUIActivityTextList(GUIHandler guiHandler, Object context) {
		super(guiHandler, ANIM_TIME_HOLD_START, ANIM_TIME_HOLD, -1, -1, context);
		
	}

	protected void init(String[] texts, int[] textsIds, String rightSoftText, int choosedIndex) {
		preinitChoosedInd=choosedIndex;
		
		this.texts=texts;
		this.ids=textsIds;
		this.rightSoftText=rightSoftText;
	}

	@Override
	public void activate() {
		super.activate();
		guiHandler.hideTopWindow();
		
		drawArrowUp=false;
		drawArrowDown=false;
		mouseHoldDown=false;
		mouseHoldUp=false;
		
		vertOffset.value = 0;
		targetVertOffset = 0;
		
		// A negative preferred index selects the first line, or -1 for an empty list.
		setChoosedInd(preinitChoosedInd>=0?preinitChoosedInd:(texts.length>0?0:-1));
		
		// A line whose width cannot be measured is logged and keeps width 0.
		linesWidths = new int[texts.length];
		for (int i=0; i<texts.length; i++) 
			try {
				linesWidths[i]=guiHandler.font.getTextWidth(texts[i]);
			} catch (Exception e) {
				Com.SendMistace("Error in calc line width in menu", true, false, e);
			}

		// Window parameters are initialised before the offsets, which read botWindow sizes, are
		// computed.
		guiHandler.initWindowsParams();
		initTargetVertOffsetByChoosedInd();
		// Copying the target into vertOffset makes the list open already positioned instead of
		// scrolling into place.
		vertOffset.value = targetVertOffset;
		
		if (choosedInd < 0)
			chooserVertOffset.value = -1;
		else
			chooserVertOffset.value = getLinesHeightOffset(choosedInd);
		
		recalcParams();
		guiHandler.initVisibiblity();
	}
	
	/**
	 * Replaces the data while the list is shown. The index is clamped to the new range, so an
	 * empty list ends with -1, and a selection event is posted only when the index actually
	 * changes. The component container is not rebuilt here.
	 */
	public void forceNewData(String[] texts, int[] textsIds, int preferChoosedInd) {
		this.texts=texts;
		this.ids=textsIds;
		if(preferChoosedInd<0) preferChoosedInd=0;
		if(preferChoosedInd>=texts.length) preferChoosedInd=texts.length-1;
		if(choosedInd!=preferChoosedInd) setChoosedInd(preferChoosedInd);
		
		linesWidths = new int[this.texts.length];
		for (int i=0; i<this.texts.length; i++) 
			try {
				linesWidths[i]=guiHandler.font.getTextWidth(this.texts[i]);
			} catch (Exception e) {
				Com.SendMistace("Error in calc line width in menu", true, false, e);
			}
		
		guiHandler.initWindowsParams(false, true, false);
		
		initHorizontalScroll();
		fitVerticalOffset();
		initArrows();
		initArrowsPositions();
	}
	
	protected int getLinesHeight(int count) {
		int lh=guiHandler.getOneLineHeight()*count;
		if(count>1) lh+=(count-1)*guiHandler.dividerSize;

		return lh;
	}
	
	protected int getLinesHeightOffset(int count) {
		return (guiHandler.getOneLineHeight()+guiHandler.dividerSize)*count;
	}
	
	@Override
	protected void recalcParams() {
		initHorizontalScroll();
		fitVerticalOffset();
		
		uiConteiner.clear();
		uiConteiner.addComponent(guiHandler.botWindow);
		uiConteiner.addComponent(new UIComponent(this, guiHandler.menuDecorator, UI_UP_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, guiHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));

		initArrows();
		initArrowsPositions();
		
		// The first argument is true when there is no right soft text.
		GUIHandler.positionateSoftButtons(rightSoftText.length()<=0, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.softSpacing);
		guiHandler.botWindow.setHandler(this);
	}

	/**
	 * After a width change, pulls the shift back to the largest one allowed. Example: width 150
	 * and availWidth 100 allow at most -54.
	 */
	private void initHorizontalScroll() {
		if (choosedInd>=0) {
			int availWidth = getAvailWidth();
			if (linesWidths[choosedInd]>availWidth-4 && choosedLineHorizOffset.value  < -(linesWidths[choosedInd]-(availWidth-4))) {
				choosedLineHorizOffset.value = -(linesWidths[choosedInd]-(availWidth-4));
				choosedLineHorizOffsetDirection=false;
			}
		}
	}
	
	/**
	 * When the list fits, a negative offset centres it: heightContent 100 and list 64 give -18.
	 * Otherwise both offsets are snapped into 0..listHeight-heightContent.
	 */
	private void fitVerticalOffset() {
		int listHeight=getLinesHeight(texts.length);
		if (guiHandler.botWindow.heightContent >= listHeight) {
			targetVertOffset = -((guiHandler.botWindow.heightContent-listHeight)/2);
			vertOffset.value = targetVertOffset;
		} else {
			if (targetVertOffset > listHeight - guiHandler.botWindow.heightContent) {
				targetVertOffset = listHeight - guiHandler.botWindow.heightContent;
				vertOffset.value = targetVertOffset;
			}
			if (targetVertOffset < 0) {
				targetVertOffset = 0;
				vertOffset.value = targetVertOffset;
			}
		}
	}
	
	/**
	 * Scrolls immediately rather than animated. Setting the target equal keeps functional from
	 * pulling the list back, and lists that fit never scroll.
	 */
	protected void changeVertOffset(int delta) {
		int listHeight=getLinesHeight(texts.length);
		if (listHeight > guiHandler.botWindow.heightContent) {
			int was=vertOffset.value;
			
			vertOffset.value += delta;
			if (vertOffset.value < 0)
				vertOffset.value = 0;
			if (vertOffset.value > listHeight - guiHandler.botWindow.heightContent)
				vertOffset.value = listHeight - guiHandler.botWindow.heightContent;
			targetVertOffset = vertOffset.value;
			
			if(was!=vertOffset.value) {
				guiHandler.botWindow.needRedraw = true;
				initArrows();
			}
		}		
	}
	
	/**
	 * Each arrow shows only when the list is taller than the window and more content lies in its
	 * direction.
	 */
	protected void initArrows() {
		int listHeight=getLinesHeight(texts.length);
		
		drawArrowUp=false;
		drawArrowDown=false;
		if (listHeight > guiHandler.botWindow.heightContent) {
			if (vertOffset.value > 0) drawArrowUp=true; 
			if (listHeight - vertOffset.value > guiHandler.botWindow.heightContent) drawArrowDown=true; 
		}
	}
	
	protected void initArrowsPositions() {
		UIComponent comp;
		comp = uiConteiner.getComponent(UI_UP_ARROW);
		// The null checks cover arrow components missing from the container.
		if (comp!=null) comp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 3, 0, 4, guiHandler.botWindow.yContent-ARROW_OFFSET_FOR_BOT, 0, guiHandler.botWindow.widthContent, 0, GUIHandler.arrowImage.getHeight());
		comp = uiConteiner.getComponent(UI_DOWN_ARROW);
		if (comp!=null) comp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 3, 0, 4, guiHandler.botWindow.yContent+guiHandler.botWindow.heightContent-(GUIHandler.arrowImage.getHeight()-ARROW_OFFSET_FOR_BOT), 0, guiHandler.botWindow.widthContent, 0, GUIHandler.arrowImage.getHeight());
	}
	
	protected int getAvailWidth() {
		return guiHandler.botWindow.widthContent;
	}
	
	/**
	 * An index past the end wraps to 0, a negative one becomes -1 and an empty list gives -1. The
	 * shift restarts at 0 moving left, and event 6 carries the selected line's id.
	 */
	protected void setChoosedInd(int choosedIndex) {
		if (choosedIndex >= texts.length) choosedIndex = 0;
		choosedIndex = (choosedIndex < 0) ? -1 : choosedIndex;
		choosedInd = (texts.length <= 0) ? -1 : choosedIndex;
		choosedLineHorizOffset.value = 0;
		choosedLineHorizOffsetDirection=true;
		
		if(choosedInd>=0) {
			if(guiHandler.currentEventListener!=null)
				guiHandler.addActionEvent(guiHandler.currentEventListener, 6, new Integer(ids[choosedInd]));
			if(guiHandler.commonEvents!=null)
				guiHandler.addActionEvent(guiHandler.commonEvents, 6, new Integer(ids[choosedInd]));
		}
	}
	
	protected void initTargetVertOffsetByChoosedInd() {
		int oneLineHeight=guiHandler.getOneLineHeight();
		int listHeight = getLinesHeight(texts.length);
		if (guiHandler.botWindow.heightContent >= listHeight) {
			targetVertOffset = -((guiHandler.botWindow.heightContent-listHeight)/2);
		} else {
			if (choosedInd < 0) return;

			int lineSY=getLinesHeightOffset(choosedInd), lineEY=lineSY+oneLineHeight;
			
			if (lineSY-getLinesHeightOffset(1) < vertOffset.value)
				targetVertOffset = Math.max(0, lineSY-getLinesHeightOffset(1));
			if (lineEY+getLinesHeightOffset(1) > vertOffset.value + guiHandler.botWindow.heightContent)
				targetVertOffset = Math.min(listHeight - guiHandler.botWindow.heightContent, lineEY+getLinesHeightOffset(1) - guiHandler.botWindow.heightContent);
		}
		guiHandler.botWindow.stopKineticDrag();		
	}
	
	protected void switchChoosedInd(int setInd) {
		setChoosedInd(setInd);
		initTargetVertOffsetByChoosedInd();
	}
	
	@Override
	public void onChangeResolution(int w, int h) {
		super.onChangeResolution(w, h);
		recalcParams();
	}	
	
	@Override
	public int getPreferContentHeight(int availHeight) {
		// At most six lines, capped at two thirds of the space. Example: availHeight 120 and six
		// lines of step 22 (130) give 80.
		return Math.min(availHeight * 2 / 3, getLinesHeight(Math.min(6, texts.length)));
	}
	
	@Override
	public void functional(boolean wasFontAnimation) {
		super.functional(wasFontAnimation);
		
		// Accumulated frame time becomes whole scroll steps and the remainder is kept. Example:
		// accumulator preset to 7 plus a frame of 16 gives 23, so 3 steps with 2 left over.
		if(mouseHoldDown || mouseHoldUp) {
			timeAccumMouseHold+=Mystery.FrameTimeI;
			if(timeAccumMouseHold>=ANIM_TIME_MOUSE_HOLD) {
				int count=timeAccumMouseHold/ANIM_TIME_MOUSE_HOLD;
				timeAccumMouseHold%=ANIM_TIME_MOUSE_HOLD;
								
				if(mouseHoldDown) changeVertOffset(count);
				if(mouseHoldUp) changeVertOffset(-count);
				
				guiHandler.botWindow.needRedraw=true;
			}
		}
		
		int needChoosedOffset;
		if(choosedInd>=0)
			needChoosedOffset = getLinesHeightOffset(choosedInd);
		else
			needChoosedOffset = -1;
		// The second argument is true when menu animation is off; a true result means the value
		// moved and needs a redraw.
		if (chooserVertOffset.animateFixTime(needChoosedOffset, !guiHandler.animateMenu, ANIM_TIME_FOR_CHOOSER)) 
			guiHandler.botWindow.needRedraw = true;
		
		if (vertOffset.animateFixTime(targetVertOffset, !guiHandler.animateMenu, ANIM_TIME_FOR_VERT_SCROLL)) {
			guiHandler.botWindow.needRedraw = true;
			initArrows();
		}
		
		int availWidth = getAvailWidth();
		// Moves an overlong selected line between 0 and -(width-availWidth) over 2500 and reverses
		// at each end.
		if (choosedInd>=0 && linesWidths[choosedInd]>availWidth) {
			choosedLineHorizOffset.animate(choosedLineHorizOffsetDirection?-(linesWidths[choosedInd]-availWidth):0, false, 2500L);
			if (choosedLineHorizOffset.value == (choosedLineHorizOffsetDirection?-(linesWidths[choosedInd]-availWidth):0))
				choosedLineHorizOffsetDirection=!choosedLineHorizOffsetDirection?true:false;
			guiHandler.botWindow.needRedraw = true;
		}
		
		// The top window is redrawn only when fonts animated this frame and the last painted lines
		// had animated symbols.
		if(guiHandler.animateMenu && wasFontAnimation && haveAnimSymbols)
			guiHandler.topWindow.needRedraw = true;
	}
	
	@Override
	public void realeasPointerAll() {
		super.realeasPointerAll();
		
		mouseHoldUp = false;
		mouseHoldDown = false;
	}
	
	@Override
	public void clickLeftSoft() {
		super.clickLeftSoft();
		// The left soft button acts as a full fire press and release.
		guiHandler.pressFire();
		guiHandler.releasFire();
	}
	
	@Override
	public void clickRightSoft(boolean byBackgroundClick) {
		super.clickRightSoft(byBackgroundClick);
		if(guiHandler.currentEventListener!=null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 8, byBackgroundClick?new Boolean(true):new Boolean(false));
		if(guiHandler.commonEvents!=null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 8, byBackgroundClick?new Boolean(true):new Boolean(false));
	}
	
	@Override
	public void vertHoldAction(int delta) {
		super.vertHoldAction(delta);
		
		if(texts.length>0) {
			// Moves with wrap-around. Example: 5 lines, index 0, delta -1: -1%5 is -1, plus 5
			// gives 4.
			choosedInd+=delta;
			choosedInd%=texts.length;
			if(choosedInd<0) choosedInd+=texts.length;
		
			switchChoosedInd(choosedInd);
		}
	}

	@Override
	public void pressFire() {
		super.pressFire();
		if(choosedInd>=0) {
			if(guiHandler.currentEventListener!=null)
				guiHandler.addActionEvent(guiHandler.currentEventListener, 7, new Integer(ids[choosedInd]));
			if(guiHandler.commonEvents!=null)
				guiHandler.addActionEvent(guiHandler.commonEvents, 7, new Integer(ids[choosedInd]));
		}
	}
	
	/************* UI ************/
	@Override
	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {
		switch (uiComponent.id) {
		case 100:
			// Dragging content down (positive dy) scrolls toward the top.
			if (dy != 0)
				changeVertOffset(-dy);
			break;
		}
	}
	@Override
	public void pressUIComponent(UIComponent uiComponent, int x, int y) {
		switch (uiComponent.id) {
		case UI_UP_ARROW:
			// A hold starts only on a visible arrow; presetting the accumulator makes the first
			// frame scroll at once.
			if(drawArrowUp) if(!mouseHoldUp) {
				mouseHoldUp=true; timeAccumMouseHold=ANIM_TIME_MOUSE_HOLD;
			}
			break;
			
		case UI_DOWN_ARROW:
			if(drawArrowDown) if(!mouseHoldDown) {
				mouseHoldDown=true; timeAccumMouseHold=ANIM_TIME_MOUSE_HOLD;
			}
			break;
		}
	}
	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
		
	}
	@Override
	public void releasPressedUIComponent(UIComponent uiComponent) {
		switch(uiComponent.id) {
		case UI_UP_ARROW:// arrowUp
			if(drawArrowUp) {
				int listHeight=getLinesHeight(texts.length);
				if (listHeight > guiHandler.botWindow.heightContent) {
					if(mouseHoldUp) {
						int ind=vertOffset.value/getLinesHeightOffset(1);
						targetVertOffset=getLinesHeightOffset(ind);
					}
				}
			}
			break;
			
		case UI_DOWN_ARROW:// arrowDown
			if(drawArrowDown) {
				int listHeight=getLinesHeight(texts.length);
				if (listHeight > guiHandler.botWindow.heightContent) {
					if(mouseHoldDown) {
						int ind=(vertOffset.value+guiHandler.botWindow.heightContent)/getLinesHeightOffset(1);
						targetVertOffset = getLinesHeight(ind+1) - guiHandler.botWindow.heightContent;
					}
				}
			}
			break;
		}
	}
	@Override
	public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
		
	}
	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {
		switch (uiComponent.id) {
		case 100:
			if (dy != 0) {
				changeVertOffset(-dy);
				guiHandler.botWindow.needRedraw=true;
			}
			break;
		}
	}
	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
		switch (uiComponent.id) {
		case 100:
			int dy=y+vertOffset.value, lineInd=dy/getLinesHeightOffset(1);
			if(dy<0 || dy>getLinesHeight(lineInd+1) || lineInd<0 || lineInd>=texts.length) return; // click on margin or divider 
			
			// Clicking the selected line acts as fire; any other line only becomes selected.
			if(lineInd==choosedInd) {
				guiHandler.pressFire();
				guiHandler.releasFire();
			} else {
				switchChoosedInd(lineInd);
			}
			break;
		}
	}
	@Override
	public void animateXUIComponent(UIComponent uiComponent, int delta) {
		switch(uiComponent.id) {
		case 100:
			// The arrows follow botWindow whenever it moves or resizes.
			initArrowsPositions();
			break;
		}
	}
	@Override
	public void animateYUIComponent(UIComponent uiComponent, int delta) {
		switch(uiComponent.id) {
		case 100:
			initArrowsPositions();
			break;
		}
	}
	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int delta) {
		switch(uiComponent.id) {
		case 100:
			initArrowsPositions();
			break;
		}
	}
	@Override
	public void animateHeightUIComponent(UIComponent uiComponent, int delta) {
		switch(uiComponent.id) {
		case 100:
			initArrowsPositions();
			break;
		}
	}
	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent) {}
	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent) {
		switch(uiComponent.id) {
		case 100:
			// Window parameters are refreshed before the arrows are placed against them.
			guiHandler.initWindowsParams();
			initArrowsPositions();
			break;
		}
	}
	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {}
	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {}
	@Override
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
	}
	@Override
	public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {}

	@Override
	public void releasAll() {
		super.releasAll();
		mouseHoldDown = false;
		mouseHoldUp = false;
	}
	
	@Override
	public void paintUIComponent(UIComponent uiComponent, Graphics g) {
		switch (uiComponent.id) {
		case UI_UP_ARROW:
			if(drawArrowUp) g.drawImage(GUIHandler.arrowImage, (uiComponent.widthContent-GUIHandler.arrowImage.getWidth())/2, 0, 0);
			break;
		case UI_DOWN_ARROW:
			// The down arrow is the up-arrow image drawn with TRANS_MIRROR_ROT180, which flips it
			// vertically.
			if(drawArrowDown) g.drawRegion(GUIHandler.arrowImage, 0, 0, GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, (uiComponent.widthContent-GUIHandler.arrowImage.getWidth())/2, 0, 0);
			break;
			
		case 100:
			int availWidth=getAvailWidth();
			int oneLineHeight=guiHandler.getOneLineHeight(), oneLineHeightWithDiv=getLinesHeightOffset(1);			
			int fromLineInd=Math.max(0, vertOffset.value/oneLineHeightWithDiv), toLineInd=Math.min(texts.length-1, (vertOffset.value+guiHandler.botWindow.heightContent)/oneLineHeightWithDiv);
			int lineAvailWidth=availWidth-4, fromY=-vertOffset.value + fromLineInd * oneLineHeightWithDiv;
			
			if(guiHandler.dividerSize>0) // Plot dividers
				for(int i = fromLineInd, curY=fromY; i <= toLineInd; i++, curY += oneLineHeightWithDiv) {
					// No divider is drawn after the last line.
					if(i<texts.length-1) {
						g.setColor(DIVIDER_COLOR);
						g.fillRect(0, curY+oneLineHeight, availWidth, guiHandler.dividerSize);
					}
				}
			
			if (chooserVertOffset.value >= 0) { // Plot selection
				g.setColor(SELECTION_COLOR);
				// The highlight is drawn at its own animated offset minus the scroll.
				g.fillRect(0, chooserVertOffset.value-vertOffset.value, availWidth, oneLineHeight);
			}

			int w, value;
			MystFont font;
			String s;
			boolean func, haveAnim=false;
			for(int i = fromLineInd, curY = fromY; i <= toLineInd; i++, curY += oneLineHeightWithDiv) {
				w=linesWidths[i];
				if(i==choosedInd) {
					func=true;
					font=guiHandler.font;
					s=texts[i];
					
					// An overlong selected line uses the shift; other lines are centred in
					// availWidth-4. Example: 96 available and width 60 give 18+2=20.
					value=w>lineAvailWidth?choosedLineHorizOffset.value:(lineAvailWidth-w)/2;
					value+=DRAW_TEXT_HORIZ_PADDING;
				} else {
					func=false;
					font=guiHandler.font;
					s=texts[i];

					value=w>lineAvailWidth?0:(lineAvailWidth-w)/2;
					value+=DRAW_TEXT_HORIZ_PADDING;
				}
				if(func) {
					// A true result from writeText marks that line as having animated symbols.
					if(font.writeText(g, s, value, guiHandler.lineSpacing+curY)) haveAnim=true;
				} else {
					if(font.writeText(g, s, value, guiHandler.lineSpacing+curY, availWidth, '\u0259')) haveAnim=true;
				}
			}
			haveAnimSymbols=haveAnim;
			
			break;
			
			
			
		// Draws the soft buttons: a fixed left label and rightSoftText on the right, each prefixed
		// by getSoftPrefix, and an empty string for an empty label.
		default:
			String left = "Далее";
			String right = rightSoftText;
			GUIHandler.paintSoftButtons(uiComponent, g,
					left.length() > 0 ? guiHandler.getSoftPrefix(10) + left : "",
					right.length() > 0 ? guiHandler.getSoftPrefix(11) + right : "",
					left.length() > 0 ? guiHandler.getSoftPrefix(10) + left : "",
					guiHandler.font, guiHandler.softSpacing);
		}
	}

	@Override
	public void clickUIComponent(UIComponent uiComponent) {
		// Id 11 triggers the right soft action; ids 10 and 12 both trigger the left one.
		switch (uiComponent.id) {
		case 11:
			clickRightSoft(false);
			break;
		case 12:
			clickLeftSoft();
			break;
		case 10:
			clickLeftSoft();
			break;
		}
	}
}
