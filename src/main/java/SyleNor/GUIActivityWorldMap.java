/*
 * Shows a scrollable world map inside the bottom window, with a blinking player marker and quest
 * markers placed on a grid, plus arrow indicators for the directions that can still scroll. init
 * must run before activate, because it reads the map image size that the layout, clamping and
 * arrow logic all depend on. activate centres the view on the player, then recalcParams clamps the
 * offsets and rebuilds the components. Drags, flings, held keys and arrow presses all change the
 * same horizOffset/vertOffset pair through changeHorizOffset/changeVertOffset, which clamp it and
 * refresh the arrow flags. functional runs each frame to advance the blink timer and the decaying
 * fling motion.
 */
package SyleNor;

import Base.Com;
import Base.ImagesGlobal;

import Engine.Mystery;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class GUIActivityWorldMap extends GUIBaseActivity implements UIComponentHandler {

	/**
	 * Passed to the base class for all four hold directions.
	 */
	private static final int ANIM_TIME_MOUSE_HOLD = 7;

	/** индикатор направления куда может свайпаться */
	private static final int UI_UP_ARROW = 130;
	private static final int UI_DOWN_ARROW = 131;
	private static final int UI_LEFT_ARROW = 132;
	private static final int UI_RIGHT_ARROW = 133;
	
	/**
	 * Pixels by which each arrow is pulled outward past the content edge of the bottom window.
	 */
	private static final int ARROW_OFFSET_FOR_BOT = 8;
	/**
	 * Fling slowdown factor. Each frame the velocity period grows by
	 * velocity*200*FrameTimeI/100000, which is 0.2% per frame-time unit.
	 */
	private static final int FLING_VELOCITY_DECREAS_COOF = 200;
	
	/** изображение индикаторов возможного смещения */
	private boolean drawArrowUp;
	private boolean drawArrowDown;
	private boolean drawArrowLeft;
	private boolean drawArrowRight;
	
	/** размеры изображения  */
	private int mapImageWidth;
	private int mapImageHeight;
	
	/** смещение видимой части изображения */
	private int vertOffset;
	private int horizOffset;
	
	/**
	 * Fling "velocity" is a period: the scroll moves one pixel per velocity units of accumulated
	 * time, so a larger magnitude is slower and the sign gives the direction. The accumulators
	 * keep the time left over between frames.
	 */
	private int velocityX = 0;
	private int velocityXTimeAccum = 0;
	private int velocityY = 0;
	private int velocityYTimeAccum = 0;
	
	/**
	 * Player grid cell. It is turned into pixels as zero_pos + cell * step, the same way for quest
	 * marks.
	 */
	private int mapX = -1;
	private int mapY = -1;
	/** 
	 * массив квестов - рисуем точку на карте {mapX, mapY}
	 * */
	private int[][] questsMarks = new int[0][];
	
	private long timeCounter = 0;
	
	/**
	 * When true, the player and quest marks are hidden for this phase of the blink.
	 */
	private boolean isBlinkPlayerPosition = false;
	
	public GUIActivityWorldMap(GUIHandler guiHandler, Object config) {
		super(guiHandler, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, config);
	}
	
	/**
	 * Must be called before activate. Each entry of questsMarks needs at least two ints, {column,
	 * row}.
	 */
	protected void init(int mapX, int mapY, int[][] questsMarks) {
		this.mapImageWidth = Com.c_world_map_image.getWidth();
		this.mapImageHeight = Com.c_world_map_image.getHeight();
		
		this.mapX = mapX;
		this.mapY = mapY;
		this.questsMarks = questsMarks;
	}
	
	@Override
	public void activate() {
		super.activate();
		guiHandler.hideTopWindow();
		
		drawArrowUp = false;
		drawArrowDown = false;
		drawArrowLeft = false;
		drawArrowRight = false;
		velocityX = 0;
		velocityY = 0;
		vertOffset = 0;
		horizOffset = 0;
		
		// Posts action 0 to the current and common listeners on opening. Closing by soft key or
		// fire posts action 1 instead.
		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener, 0, null);
		}
		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents, 0, null);
		}
		guiHandler.initWindowsParams();
		// при загрузке карты центрируем её на позиции игрока
		initOffsetByMapCoords();
		recalcParams();	
		guiHandler.initVisibiblity();
	}
	
	@Override
	protected void recalcParams() {
		// Clamping comes first so that initArrows, further down, sees valid offsets.
		fixOffsets();
		
		// The container is rebuilt from scratch on each call, so repeated calls after resolution
		// changes don't stack duplicate components.
		uiConteiner.clear();
		
		uiConteiner.addComponent(guiHandler.botWindow);
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_UP_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_LEFT_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_RIGHT_ARROW, 0, false, false));
	
		
		GUIHandler.positionateSoftButtons(true, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight,
				guiHandler.font, guiHandler.softSpacing);
		
		initArrows();
		initArrowsPositions();
		
		guiHandler.botWindow.setHandler(this);
	}
	
	/**
	 * Only scrolls when the map is taller than the content area; otherwise fixOffsets keeps the
	 * map centred and dy is ignored. The result is clamped to 0..mapImageHeight-heightContent.
	 * Example: map 400, content 300, offset 90, dy 20 gives 110, which is clamped to 100. The
	 * velocity is cleared on every call with stopVelocity, even if the offset did not change.
	 */
	protected void changeVertOffset(int dy, boolean stopVelocity) {
		if (mapImageHeight > guiHandler.botWindow.heightContent) {
			int vertOffsetBak = vertOffset;
			
			vertOffset += dy;
			if (vertOffset < 0) {
				vertOffset = 0;
			}
			if (vertOffset > mapImageHeight - guiHandler.botWindow.heightContent) {
				vertOffset = mapImageHeight - guiHandler.botWindow.heightContent;
			}
			// если смещение изменилось - перерисовываем
			if(vertOffsetBak != vertOffset) {
				guiHandler.botWindow.needRedraw = true;
				initArrows();
			}
		}
		if (stopVelocity) {
			velocityY = 0;
		}
	}
	
	/**
	 * Horizontal twin of changeVertOffset, clamped to 0..mapImageWidth-widthContent.
	 */
	protected void changeHorizOffset(int dx, boolean stopVelocity) {
		if (mapImageWidth > guiHandler.botWindow.widthContent) {
			
			int horizOffsetBak = horizOffset;
			
			horizOffset += dx;
			if (horizOffset < 0) {
				horizOffset = 0;
			}
			if (horizOffset > mapImageWidth - guiHandler.botWindow.widthContent) {
				horizOffset = mapImageWidth - guiHandler.botWindow.widthContent;
			}
			
			if(horizOffsetBak != horizOffset) {
				guiHandler.botWindow.needRedraw = true;
				initArrows();
			}
		}
		if (stopVelocity) {
			velocityX = 0;
		}
	}
	
	protected void initArrows() {
		// сбрасываем все индикаторы
		drawArrowUp = false;
		drawArrowDown = false;
		drawArrowLeft = false;
		drawArrowRight = false;
		
		// Up shows while there is map above the view, down while the map's remaining height
		// exceeds the view. Example: map 400, content 300, offset 100 shows only up.
		if (mapImageHeight > guiHandler.botWindow.heightContent) {
			if(vertOffset>0) drawArrowUp = true;
			if(mapImageHeight-vertOffset > guiHandler.botWindow.heightContent) drawArrowDown = true;
		}
		if (mapImageWidth > guiHandler.botWindow.widthContent) {
			if(horizOffset>0) drawArrowLeft = true;
			if(mapImageWidth-horizOffset > guiHandler.botWindow.widthContent) drawArrowRight = true;
		}
		
	}
	
	/**
	 * Up and down arrows span the content width and sit 8px outside the top edge and the bottom
	 * edge. Left and right arrows span the content height and pass arrowImage.getHeight() as their
	 * width, because they are drawn rotated 90 degrees, which swaps the image's width and height.
	 */
	protected void initArrowsPositions() {
		UIComponent comp = uiConteiner.getComponent(UI_UP_ARROW);
		if (comp != null) {
			comp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
					3, 0,
					4,
					guiHandler.botWindow.yContent - ARROW_OFFSET_FOR_BOT,
					0, guiHandler.botWindow.widthContent, 
					0, GUIHandler.arrowImage.getHeight());
		}
		comp = uiConteiner.getComponent(UI_DOWN_ARROW);
		if (comp != null) {
			comp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
					3, 0,
					4, 
					guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent 
					- (GUIHandler.arrowImage.getHeight() - ARROW_OFFSET_FOR_BOT),
					0, guiHandler.botWindow.widthContent, 
					0, GUIHandler.arrowImage.getHeight());
		}
		comp = uiConteiner.getComponent(UI_LEFT_ARROW);
		if (comp != null) {
			comp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
					0, guiHandler.botWindow.xContent - ARROW_OFFSET_FOR_BOT, 
					3, 
					guiHandler.botWindow.yContent+guiHandler.botWindow.heightContent/2-guiHandler.screenHeight/2,	
					0, 
					GUIHandler.arrowImage.getHeight(), 0, guiHandler.botWindow.heightContent);
		}
		comp = uiConteiner.getComponent(UI_RIGHT_ARROW);
		if (comp != null) {
			comp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
					0, 
					guiHandler.botWindow.xContent+guiHandler.botWindow.widthContent 
					- (GUIHandler.arrowImage.getHeight() - ARROW_OFFSET_FOR_BOT),	
					3, 
					guiHandler.botWindow.yContent+guiHandler.botWindow.heightContent/2-guiHandler.screenHeight/2, 
					0, GUIHandler.arrowImage.getHeight(), 0, guiHandler.botWindow.heightContent);
		}
	}
	
	/**
	 * Centres the view on the player's pixel position. Example: zero_pos_x 10, step_x 20, mapX 3
	 * gives dx 70. With widthContent 100 this gives horizOffset 20 before clamping.
	 */
	protected void initOffsetByMapCoords() {
		int dx = Com.c_world_map_zero_pos_x + mapX*Com.c_world_map_step_x;
		int dy = Com.c_world_map_zero_pos_y + mapY*Com.c_world_map_step_y;
		
		vertOffset = dy - guiHandler.botWindow.heightContent/2;
		horizOffset = dx - guiHandler.botWindow.widthContent/2;
		
		fixOffsets();
		
		velocityX = 0;
		velocityY = 0;
	}
	
	/**
	 * не даем залезть за границы..
	 */
	private void fixOffsets() {
		// вертикальное смещение
		if(guiHandler.botWindow.heightContent >= mapImageHeight) {
			vertOffset = -(guiHandler.botWindow.heightContent-mapImageHeight)/2;
		} else {
			// изображение больше высоты контента
			if(vertOffset<0) vertOffset = 0;
			if(mapImageHeight - vertOffset < guiHandler.botWindow.heightContent) 
				vertOffset = mapImageHeight - guiHandler.botWindow.heightContent;
		}
		
		// горизонтальное смещение
		if(guiHandler.botWindow.widthContent >= mapImageWidth) {
			horizOffset = -(guiHandler.botWindow.widthContent-mapImageWidth)/2;
		} else {
			if(horizOffset<0) horizOffset = 0;
			if(mapImageWidth - horizOffset < guiHandler.botWindow.widthContent) 
				horizOffset = mapImageWidth - guiHandler.botWindow.widthContent;
		}
	}
	
	@Override
	public void onChangeResolution(int w, int h) {
		super.onChangeResolution(w, h);
		recalcParams();
	}
	
	@Override
	public int getPreferContentHeight(int maxHeight) {
		// не больше двух третей доступной высоты
		return Math.min(2*maxHeight/3, mapImageHeight);
	}
	
	@Override
	public int getPreferContentWidth() {
		return Math.min(guiHandler.screenWidth - GUIDecorator.CLAW_CORNER_OFF_X*2, mapImageWidth);
	}
	
	@Override
	public void functional(boolean fontsAnimOnTheMove) {
		super.functional(fontsAnimOnTheMove);
		
		// Marks are hidden while newTime mod 1200 is above 700, so they blink off for about 500 of
		// every 1200 time units. A redraw is requested only when the phase flips.
		long newTime = timeCounter + Mystery.FrameTimeI;
		boolean isBlinkPlayerPositionNew = (newTime%1200L > 700L)?true:false;
		
		if(isBlinkPlayerPosition != isBlinkPlayerPositionNew) {
			isBlinkPlayerPosition = isBlinkPlayerPositionNew;
			guiHandler.botWindow.needRedraw = true;
		}
		timeCounter = newTime;
		
		if (velocityX != 0) {
			// Time is scaled by 100 before being divided by the period. Example: velocityX 50 and
			// FrameTimeI 50 give 5000/50 = 100 pixels this frame with no remainder. Then velocityX
			// grows to 55. A negative period makes the accumulator always pass the check and
			// produces a negative step.
			velocityXTimeAccum += 100*Mystery.FrameTimeI;
			if (velocityXTimeAccum >= velocityX) {
				int dx = velocityXTimeAccum/velocityX;
				velocityXTimeAccum = velocityXTimeAccum%velocityX;

				changeHorizOffset(dx, false);
				guiHandler.botWindow.needRedraw = true;
			}
			velocityX += velocityX*(long)FLING_VELOCITY_DECREAS_COOF*Mystery.FrameTimeI/100000L;
			// Once the period reaches 5000 or more, movement counts as stopped.
			if (Math.abs(velocityX) >= 5000) {
				velocityX = 0;
			}
		}
		if (velocityY != 0) {
			velocityYTimeAccum += 100*Mystery.FrameTimeI;
			if (velocityYTimeAccum >= velocityY) {
				int dy = velocityYTimeAccum/velocityY;
				velocityYTimeAccum = velocityYTimeAccum%velocityY;

				changeVertOffset(dy, false);
				guiHandler.botWindow.needRedraw = true;
			}
			velocityY += velocityY*(long)FLING_VELOCITY_DECREAS_COOF*Mystery.FrameTimeI/100000L;
			if (Math.abs(velocityY) >= 5000) {
				velocityY = 0;
			}
		}
	}
	
	@Override
	public void realeasPointerAll() {
		super.realeasPointerAll();
	}
	
	@Override
	public void clickLeftSoft() {
		super.clickLeftSoft();
		
		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
		}
		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
		}
	}
	
	@Override
	public void clickRightSoft(boolean byBackgroundClick) {
		super.clickRightSoft(byBackgroundClick);
		
		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
		}
		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
		}
	}

	@Override
	public void vertHoldAction(int direction) {
		super.vertHoldAction(direction);
		// Held keys scroll one direction unit per call and cancel any fling in progress.
		changeVertOffset(direction, true);
	}
	
	@Override
	public void horizHoldAction(int direction) {
		super.horizHoldAction(direction);
		changeHorizOffset(direction, true);
	}
	
	@Override
	public void pressFire() {
		super.pressFire();
		
		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
		}
		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
		}
	}
	
	@Override
	public void paintUIComponentOver(UIComponent component, Graphics g) {
	}
	
	@Override
	public void paintUIComponent(UIComponent component, Graphics g) {
		switch (component.id) {
		// Component 100 draws the map shifted by the negative offsets, so a negative offset from
		// fixOffsets centres it. Player and quest marks are centred on their grid points and are
		// skipped together during the hidden blink phase.
		case 100: {
			int offX = -horizOffset;
			int offY = -vertOffset;
			
			g.drawImage(Com.c_world_map_image, offX, offY, 0);
			
			if(!isBlinkPlayerPosition) {
				// отметка местоположения игрока
				int dx = Com.c_world_map_zero_pos_x+offX;
				int dy = Com.c_world_map_zero_pos_y+offY;
				dx += mapX*Com.c_world_map_step_x;
				dy += mapY*Com.c_world_map_step_y;
				
				g.drawImage(ImagesGlobal.worldMapPlayerPosition, 
						dx -ImagesGlobal.worldMapPlayerPosition.getWidth()/2, 
						dy-ImagesGlobal.worldMapPlayerPosition.getHeight()/2, 
						0);
				
				// отметки квестов
				for(int i=0; i<questsMarks.length; i++) {
					int[] el = questsMarks[i]; 
					dx = Com.c_world_map_zero_pos_x+offX;
					dy = Com.c_world_map_zero_pos_y+offY;
					dx += el[0]*Com.c_world_map_step_x;
					dy += el[1]*Com.c_world_map_step_y;
					
					g.drawImage(ImagesGlobal.worldMapQuest, 
							dx -ImagesGlobal.worldMapQuest.getWidth()/2, 
							dy-ImagesGlobal.worldMapQuest.getHeight()/2, 
							0);
				}
			}
		}	
			break;
		case UI_UP_ARROW:
			if(drawArrowUp) {
				 g.drawImage(GUIHandler.arrowImage, 
						 component.widthContent/2-GUIHandler.arrowImage.getWidth()/2, 
						 0, 
						 0);
			}
			break;
			
		case UI_DOWN_ARROW:
			if(drawArrowDown) {
		        // MIRROR_ROT180 flips the up-arrow image vertically so it points down.
		        g.drawRegion(GUIHandler.arrowImage, 0, 0, GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(), 
		        		Sprite.TRANS_MIRROR_ROT180,
		        		component.widthContent/2-GUIHandler.arrowImage.getWidth()/2, 
					 	0, 
					 	0);
			}
			break;
			
		case UI_LEFT_ARROW:
			if(drawArrowLeft) {
		        // ROT270 and ROT90 turn the up arrow to point left and right. Centring therefore
		        // uses the image width along the component height.
		        g.drawRegion(GUIHandler.arrowImage, 0, 0, GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(), 
		        		Sprite.TRANS_ROT270,
		        		 0, 
					 	 component.heightContent/2-GUIHandler.arrowImage.getWidth()/2, 
					 	 0);
			}
			break;
			
		case UI_RIGHT_ARROW:
			if(drawArrowRight) {
		        g.drawRegion(GUIHandler.arrowImage, 0, 0, GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(), 
		        		Sprite.TRANS_ROT90,
		        		 0, 
		        		 component.heightContent/2-GUIHandler.arrowImage.getWidth()/2, 
					 	 0);
			}
			break;
			
		default:
			// Every other component id gets the soft-button painting. The third text, built with
			// prefix 12, matches the id that clickUIComponent maps to clickLeftSoft.
			GUIHandler.paintSoftButtons(component, g, "", "",
					guiHandler.getSoftPrefix(12)
					+ "\u0292\u0293" + "OK", guiHandler.font, guiHandler.softSpacing);
			
			break;
		}
	}
	
	@Override
	public void clickUIComponent(UIComponent component) {
		switch (component.id) {
		case 12:
			clickLeftSoft();
			break;
		}
	}
	
	@Override
	public void clickUIComponent(UIComponent component, int x, int y) {
	}
	
	@Override
	public void kineticDragUIComponent(UIComponent component, int sdx, int sdy) {
	}
	
	@Override
	public void dragUIComponent(UIComponent component, int dx, int dy, int x, int y) {
		switch (component.id) {
		case 100:
			if (dx != 0) {
				// Deltas are negated so the map follows the finger: dragging right reveals content
				// to the left.
				changeHorizOffset(-dx, true);
			}
			if (dy != 0) {
				changeVertOffset(-dy, true);
			}
			break;
		}
	}
	
	@Override
	public void pressUIComponent(UIComponent component, int x, int y) {
		switch (component.id) {
		case 100:
			// Touching the map stops any ongoing fling.
			velocityX = 0;
			velocityY = 0;
			break;
		case UI_UP_ARROW:
			// An arrow press only scrolls while that arrow is shown. Release always calls the
			// matching release, so no hold stays stuck.
			if(drawArrowUp) pressUp();
			break;
		case UI_DOWN_ARROW:
			if(drawArrowDown) pressDown();
			break;
		case UI_LEFT_ARROW:
			if(drawArrowLeft) pressLeft();
			break;
		case UI_RIGHT_ARROW:
			if(drawArrowRight) pressRight();
			break;
		}
	}
	
	@Override
	public void releaseUIComponent(UIComponent component, int x, int y) {
	}
	
	@Override
	public void releasPressedUIComponent(UIComponent component) {
		switch (component.id) {
		case UI_UP_ARROW:
			releasUpAll();
			break;
		case UI_DOWN_ARROW:
			releasDownAll();
			break;
		case UI_LEFT_ARROW:
			releasLeftAll();
			break;
		case UI_RIGHT_ARROW:
			releasRightAll();
			break;
		}
	}
	
	@Override
	public void flingUIComponent(UIComponent component, int velX, int velY) {
		switch (component.id) {
		case 100:
			if (velX != 0) {
				// Negated for the same reason as drag. The accumulators are reset so leftover time
				// from an earlier fling does not cause a jump.
				velocityX = -velX;
				velocityXTimeAccum = 0;
			} else {
				velocityX = 0;
				velocityXTimeAccum = 0;
			}
			if (velY != 0) {
				velocityY = -velY;
				velocityYTimeAccum = 0;
			} else {
				velocityY = 0;
				velocityYTimeAccum = 0;
			}
			break;
		}
	}
	
	@Override
	public void animateYUIComponent(UIComponent component, int newY) {
		switch (component.id) {
		case 100:
			// Arrow positions depend on the bottom window's geometry, so they follow it while it
			// animates.
			initArrowsPositions();
			break;
		}
	}
	
	@Override
	public void finishAnimationYUIComponent(UIComponent component) {
		switch (component.id) {
		case 100:
			guiHandler.initWindowsParams();
			initArrowsPositions();
			break;
		}
	}
	
	@Override
	public void finishAnimationHeightUIComponent(UIComponent component) {
	}
	
	@Override
	public void animateWidthUIComponent(UIComponent component, int newWidth) {
		switch (component.id) {
		case 100:
			// Zero width or height frames are skipped when repositioning.
			if (newWidth != 0) {
				initArrowsPositions();
			}
			break;
		}
	}
	
	@Override
	public void finishAnimationWidthUIComponent(UIComponent component) {
	}
	
	@Override
	public void animateXUIComponent(UIComponent component, int newX) {
		switch (component.id) {
		case 100:
			initArrowsPositions();
			break;
		}
	}
	
	@Override
	public void finishAnimationXUIComponent(UIComponent component) {
	}
	
	@Override
	public void animateHeightUIComponent(UIComponent component, int newHeight) {
		switch (component.id) {
		case 100:
			if (newHeight != 0) {
				initArrowsPositions();
				
			}
			break;
		}
	}
	
	@Override
	public void overUIComponent(UIComponent component, int x, int y, boolean first) {
	}
}
