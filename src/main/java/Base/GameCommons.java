/*
 * Runs the shared game-screen layer: a queue of float-text messages shown one at a time, a
 * countdown timer that triggers a menu action when it runs out, a list of short-lived simple
 * objects fed into the draw order, and the map buffer redraw. functionalGlobal advances the float
 * text and the timer, functionateLocal animates fonts, tiles, decors, effects and auras and opens
 * pending share or rate menus, and the paint methods draw the map, then world effects, then timer,
 * float text and screen effects. Float text and timer state each have their own lock because these
 * calls touch them separately. Global paint and logic do nothing until init has run, and this
 * class is the handler for both of its UI components, telling them apart by id.
 */
package Base;

import Engine.Camera;
import Engine.MystFont;
import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import SyleNor.GUIDecorator;
import SyleNor.MenuManager;
import SyleNor.UIComponent;
import SyleNor.UIComponentHandler;
import SyleNor.UIConteiner;

import Moduls.DrawOrderList;
import Moduls.PFter;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.TileMap;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameCommons implements UIComponentHandler
{
	public MystFont guiFont;
	public int guiSoftSpacing;
	public int guiLineSpacing;
		
	/**
	 * Shared instance built when the class loads; the public constructor can still make others,
	 * each with its own queue, timer and object list.
	 */
	public static final GameCommons instance = new GameCommons();	
	public boolean loadMap = false; //если true - значит еще идет загрузка этой карты и рабочий цикл не нужен
	public boolean guiAnimate = true;
	public static final int DISCONNECT_TIME = 8000; //максимальное время на не получение ответа от сервера
	public static final int ANIMATION_SHOW_TIME = 140; //скорость смены кадров анимации в милисекундах
	
	public static final int UI_MARGINS_CONTENT = 4;
	public static final int UI_MARGINS_BORDER = 2;
	public static final int UI_TEXT_PADDING_HORIZ = 1;
	public static final int UI_TEXT_PADDING_VERT = 0;
	
	public static final int LIFE_BAR_WIDTH = 125;
	public static final int LIFE_BAR_HEIGHT = 8;
	
	private static final int TEXT_PADDING = 2; //текст в маунте	
	
	public UIConteiner uiConteiner = new UIConteiner();
	
	public GameCommons()
	{		
	}
		
	private static final int UI_FLOAT = 81;
	/**
	 * Default click hold in ms: a clicked message is removed once spendTime reaches its delay plus
	 * this value.
	 */
	private static final int FLOAT_LAST_TIME = 230;
	/**
	 * Created with this class as handler, so paintUIComponent recognises it by UI_FLOAT and draws
	 * the head of floatTexts into it.
	 */
	private UIComponent floatComponent = new UIComponent(this, GUIDecorator.instance, UI_FLOAT, 7, false);
	
	private static final int UI_TIMER = 82;
	private UIComponent timerComponent = new UIComponent(this, GUIDecorator.instance, UI_TIMER, 8, false, false);
	private boolean timerEnable;
	/**
	 * Mode chosen by startTimer; functionalGlobal maps it to an action when the countdown passes
	 * zero.
	 */
	private int timerTimerMode;
	/**
	 * Seconds left; timerTimerAccum holds frame milliseconds not yet turned into a whole second.
	 */
	private int timerCurTime;
	private int timerTimerAccum;
	private final Object timerLock = new Object();
	
	private final Object lockFloatText = new Object();	
	/**
	 * FloatText queue guarded by lockFloatText; only element 0 is timed, laid out and drawn, and
	 * the rest wait their turn.
	 */
	private Vector floatTexts = new Vector();	
	private boolean showRateMenu = false;
	private boolean showShareMenu = false;
    private boolean redrawMapBuffer = true;
	
	/**
	 * Set by init; until then paintGlobal and functionalGlobal skip all their work.
	 */
	private boolean wasInit = false;
	
	public boolean isFromGameMenu = false;
	
	//--  --//
	
	public void init()
	{	
		wasInit = true;
	}
	
	/**
	 * Stops the timer without firing its action, forces a full map buffer redraw on the next
	 * screen paint and drops all simple objects; queued float texts are kept.
	 */
	public void clear()
	{		
		timerEnable = false;
        redrawMapBuffer = true;
		
		synchronized(simpleObjects)
		{
			simpleObjects.removeAllElements();		
		}
	}
	
	//доступен ли рабочий игровой цикл
	public boolean isGameLoopAvailable()
	{
		// Both indexes must be non-negative and equal, so -1 on both sides still gives false; e.g.
		// server index 3 and current map 3 with no load pending gives true.
		return !loadMap && Com.currentGameMap.serverIndex >= 0 && Strategist.instance.curMapInd >= 0 && Com.currentGameMap.serverIndex == Strategist.instance.curMapInd;
	}
		
	private final Vector simpleObjects = new Vector();	
	/**
	 * Synchronized because functionateDraw iterates and removes on the same vector from the frame
	 * loop.
	 */
	public void addGameSimpleObject(GameSimpleObject object) { synchronized(simpleObjects) { simpleObjects.addElement(object); }}
	
	//--  --//
	public void onChangeResolution()
	{
		// Float text is re-anchored with its stored size, then the timer is laid out again against
		// the new screen size.
		repositionateFloatText();
		initTimer();
	}
	
	public void onActiveCameraChanged(Camera newCamera, TileMap map)
	{
		// The buffer is reset only when the game runs and Com.MB.Create accepts the new camera;
		// while a map is loading the redraw is left to a later paint.
		if (Com.flgs_GameRuned && Com.MB.Create(newCamera, Com.Tiles))
		{
			Com.MB.Reset();
			
			if (!loadMap)
				Com.MB.TryRedraw(newCamera, map, Com.Tiles);
		}		
	}
	
	//--  --//
	
	public static void paintSymbolOnMount(Graphics g, UIComponent component, String text, int textHorizPadding, boolean left)
	{
		if (component.enabled && component.visible)
		{			
			// Vertical centring in the content area; e.g. content height 20 and font height 12
			// give an offset of 4.
			final int curY = component.yContent + (component.heightContent - Com.fontBig.fontHeight) / 2;
			final int curX;
			if (left) 
				curX = component.xContent + textHorizPadding;
			else
			{
				final int width = Com.fontBig.getTextWidth(text);
				// Right alignment: the text ends textHorizPadding pixels before the content's
				// right edge.
				curX = component.xContent + component.widthContent - width - textHorizPadding;
			}			
			Com.fontBig.writeText(g, text, curX, curY);
		}
	}	
	
	public static void paintComplexSymbolOnMount(UIComponent component, Graphics g, String textFont1, String textFont2)
	{
		if (component.enabled && component.visible)
		{
			final int width1 = Com.fontDigitGame.getTextWidth(textFont1);
			final int width2 = Com.fontBig.getTextWidth(textFont2);
			
			final int curY1 = component.yContent + (component.heightContent - Com.fontDigitGame.fontHeight) / 2;
			final int curY2 = component.yContent + (component.heightContent - Com.fontBig.fontHeight) / 2;
			// The two strings are centred as one run, the second starting right after the first,
			// while each is centred vertically for its own font height.
			final int curX = component.xContent + (component.widthContent - (width1 + width2)) / 2;			
			
			Com.fontDigitGame.writeText(g, textFont1, curX, curY1);
			Com.fontBig.writeText(g, textFont2, curX + width1, curY2);
		}
	}

	/**
	 * Only sets a flag; functionateLocal opens the menu once no other menu is visible.
	 */
	public void startShareMenu()
	{
		showShareMenu = true;
	}	
	public void startRateMenu()
	{
		showRateMenu = true;
	}

	//--  --//		
	public void startTimer(int secTime, int mode) 
	{ 
		synchronized(timerLock)
		{
			timerCurTime = secTime;
			timerTimerMode = mode;
			// Resetting the accumulator makes the first decrement come one full second after the
			// start; a running timer is replaced along with its mode.
			timerTimerAccum = 0;
			timerEnable = true; 
		
			// initTimer only lays out when timerEnable is true, so it must follow the flag being
			// set.
			initTimer();
		}
	}
	
	private void timerDraw(Graphics g)
	{
		synchronized(timerLock)
		{		
			if (timerEnable)
			{
				timerComponent.paint(g);
				paintSymbolOnMount(g, timerComponent, "\u02E4\u02E5", TEXT_PADDING, true);
			}
		}
	}
	
	private void initTimer()
	{
		synchronized(timerLock)
		{
			if (timerEnable)
			{
				final String timerText = String.valueOf(timerCurTime);
				// Width is sized from the digits of the current time plus margin plus the symbol;
				// it is recomputed only on startTimer and onChangeResolution.
				timerComponent.setPosition(Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), 3, 0, 
						4, 0, 0, Com.fontDigitGame.getTextWidth(timerText) + UI_MARGINS_CONTENT + Com.fontBig.getTextWidth("\u02E4\u02E5"), 0, Com.fontDigitGame.fontHeight);
			}
		}
	}	
	
	public void stopTimer() 
	{ 
		synchronized(timerLock)
		{		
			timerEnable = false; 
		}
	}

	//--  --//
	
	private void floatTextDraw(Graphics g)
	{
		synchronized(lockFloatText)
		{
			if (floatTexts.size() != 0)
			{
				final FloatText floatText = (FloatText)floatTexts.elementAt(0);
				// A message still inside its delay is invisible yet holds the head of the queue.
				if (floatText.spendTime >= floatText.delay)
					floatComponent.paint(g);
			}
		}
	}
	
	private void floatTextAnimate()
	{		
		synchronized(lockFloatText)
		{
			if (floatTexts.size() != 0)
			{
				final FloatText floatText = (FloatText)floatTexts.elementAt(0);
				// Only the head accumulates frame time, so queued messages start timing when they
				// reach the front.
				floatText.spendTime += Mystery.FrameTimeI;
				
				// E.g. showTime 3000 and delay 500 remove it at spendTime 3500; once clicked with
				// hold 230 it goes at 730 or on the next frame if later.
				if (floatText.spendTime >= floatText.delay + floatText.showTime || 
					(floatText.clicked && floatText.spendTime >= floatText.delay + floatText.clickHoldTime))
				{
					floatTexts.removeElementAt(0);
					// The next message is laid out at once so its component has the right size
					// before it is drawn.
					initFloatText();
				}
			}
		}
	}
	
	public void closeFloatTextByClick() 
	{
		synchronized(lockFloatText)
		{
			if (floatTexts.size() != 0)
			{
				final FloatText floatText = (FloatText)floatTexts.elementAt(0);
				// Clicks before delay plus protection time are ignored; with the default
				// protection of 0 any click after the delay counts.
				if (floatText.spendTime >= floatText.delay + floatText.clickProtectionTime) floatText.clicked = true;
			}
		}
	}	
	
	public void showFloatText(String text)
	{
		// Default: 3000 ms on screen, no delay, no click protection.
		showFloatText(text, 3000);
	}
	
	public void showFloatText(String text, int showTime)
	{
		showFloatText(text, showTime, 0, FLOAT_LAST_TIME, 0);
	}
	
	public void showFloatText(String text, int showTime, int delay)
	{
		showFloatText(text, showTime, 0, FLOAT_LAST_TIME, delay);
	}	
	
	public void showFloatText(String text, int showTime, int clickProtectionTime, int clickHoldTime, int delay)
	{
		final MystText mt = new MystText();
		final MystString ms = new MystString();
		ms.Create(text, Com.fontBig);
		// Wrap width is 200 pixels or screen width minus 30, whichever is smaller; e.g. a
		// 180-pixel screen wraps at 150.
		mt.create(ms, Math.min(200, Com.cameraScreen.getCw() - 30), 1, Com.fontBig);
		
		synchronized(lockFloatText)
		{
			floatTexts.addElement(new FloatText(mt, showTime, clickProtectionTime, clickHoldTime, delay));
			
			// Re-lays out the head, which is the new message only when the queue was empty.
			initFloatText();
		}
	}
	
	private void initFloatText()
	{
		synchronized(lockFloatText)
		{
			if (floatTexts.size() != 0)
			{
				final FloatText floatText = (FloatText)floatTexts.elementAt(0);
				final int needHeight = floatText.text.getMaxHeight(Com.fontBig);
											
				final PFter curPfter = Com.mainTh.getTopPFter();
				// When the top PFter offers a band from space[0] to space[1], a message that fits
				// is placed with mode 10 at space[1], else with mode 11 at the band middle; e.g.
				// band 40..100 and height 30 gives y 100, height 80 gives y 70.
				if (curPfter != null && curPfter instanceof GameCommonsExtender)
				{
					final int [] space = new int[2];
					((GameCommonsExtender)curPfter).getFloatScreenSpace(space);				
					floatComponent.setPosition(Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), 3, 0, 
							space[1] - space[0] >= needHeight ? 10 : 11, 
							space[1] - space[0] >= needHeight ? space[1]: (space[0] + space[1]) / 2, 0, 
							floatText.text.getMaxWidth() + UI_MARGINS_CONTENT, 0, needHeight);
				}
				else			
				{
					floatComponent.setPosition(Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), 3, 0, 
							3, 0, 0, floatText.text.getMaxWidth() + UI_MARGINS_CONTENT, 0, needHeight);
				}	
			}
		}
	}
	
	//расположить текст в зависимости от того какой главный pfter сейчас откытрый, чтобы он не налезал на меню
	public void repositionateFloatText()
	{
		// Uses the size stored by the last setPosition instead of measuring text, so it also works
		// with an empty queue.
		synchronized(lockFloatText)
		{
			final PFter curPfter = Com.mainTh.getTopPFter();
			if (curPfter != null && curPfter instanceof GameCommonsExtender)
			{
				final int [] space = new int[2];
				((GameCommonsExtender)curPfter).getFloatScreenSpace(space);				
				floatComponent.setPosition(Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), 3, 0, 
						space[1] - space[0] >= floatComponent.heightByPosition ? 10 : 11, 
						space[1] - space[0] >= floatComponent.heightByPosition ? space[1]: (space[0] + space[1]) / 2, 0, 
						floatComponent.widthContentByPosition, 0, floatComponent.heightContentByPosition);
			}
			else 
				floatComponent.setPosition(Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), 3, 0, 
						3, 0, 0, floatComponent.widthContentByPosition, 0, floatComponent.heightContentByPosition);
		}
	}	
	
	//--  --//
	
	@Override
	public void paintUIComponentOver(UIComponent component, Graphics g)
	{		
	}
	
	@Override
	public void paintUIComponent(UIComponent component, Graphics g)
	{
		// Called back for both components; each branch draws only while its feature is active.
		switch(component.id)
		{
		case UI_FLOAT:
			if (floatTexts.size() != 0)
			{
				final FloatText floatText = (FloatText)floatTexts.elementAt(0);
				if (floatText.spendTime >= floatText.delay)
					floatText.text.draw(g, 2, 0, component.widthContent, component.heightContent, 0, 0, Com.fontBig);
			}
			break;
			
		case UI_TIMER:
			if (timerEnable)
			{
				final int symbWidth = Com.fontBig.getTextWidth("\u02E4\u02E5");
				// Digits start after the symbol width plus padding, matching the symbol that
				// timerDraw places at the left with the same padding.
				Com.fontDigitGame.writeText(g, String.valueOf(timerCurTime), symbWidth + TEXT_PADDING, 0);
			}
			break;
			
		};
	}
	
	public void redrawMapBuffer()
	{
		redrawMapBuffer = true;
	}

	public void mapBufferSetMarkUnblockedTiles(boolean mark)
	{
        // The marking change is shown at the next paintInScreenCoord, where the buffer is fully
        // redrawn.
        Com.MB.setMarkUnblockedTiles(mark);
        redrawMapBuffer();
    }	
	
	//--  --//
	
	public void paintInScreenCoord(Graphics g, Camera camera, TileMap map)
	{
		boolean bPolysChanged = false;
		// The buffered path is used only when safe buffers are allowed and the framework render
		// type is 1; otherwise tiles are drawn straight into g.
		final boolean canUseBuffer = !Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() == 1;
		if (canUseBuffer)
		{
			//анимация спрайтов в карте
			Com.MB.SetRDs(false);
			// Tiles whose frame changed are redrawn in the buffer and WasFrame is cleared, so each
			// frame change costs one redraw.
			for (int i = 0, l = Com.Tiles.length; i < l; i++)
				if ((Com.Tiles[i].Self.numFrames > 1) && (Com.Tiles[i].Self.WasFrame))
				{
					bPolysChanged = true;
					Com.Tiles[i].Self.WasFrame = false;
					Com.MB.redrawTiles(i,map);
				}
			// triangleDecors holds indices into Decors, and only those decors get a triangle
			// redraw here.
			for (int i = 0, l = Com.triangleDecors.length; i < l; i++)
			{
				final int ind = Com.triangleDecors[i];
				if ((Com.Decors[ind].Self.numFrames > 1) && (Com.Decors[ind].Self.WasFrame))
				{
					bPolysChanged = true;
					Com.Decors[ind].Self.WasFrame = false;
					Com.MB.RedrawTriTiles(ind, map);
				}
			}
			// Any animated change triggers a full buffer redraw while SetRDs is false; it is set
			// back to true afterwards.
			if (bPolysChanged)
				Com.MB.ReDrawAll(map, Com.Tiles);
			Com.MB.SetRDs(true);
			
			// Pending requests from clear, redrawMapBuffer or marking changes are served once and
			// the flag is reset.
			if (redrawMapBuffer)
			{
				redrawMapBuffer = false;
				Com.MB.ReDrawAll(map, Com.Tiles);
			}

			//рендерим все и сразу на сцене
			final int saveClipX = g.getClipX();
			final int saveClipY = g.getClipY();
			final int saveClipW = g.getClipWidth();
			final int saveClipH = g.getClipHeight();
			g.setClip(0, 0, camera.getCw(), camera.getCh());				
			
			Com.MB.TryRedraw(camera, map, Com.Tiles);
			
			// Buffer offset from the camera: e.g. cx 300, sX 4 and tile width 64 give ox 44, so
			// the image is drawn at x -44.
			final int ox = camera.getCx() - Com.MB.sX * Tile.width;
			final int oy = camera.getCy() - Com.MB.sY * Tile.height;
			
			g.drawImage(Com.MB.fsrc, -ox, -oy, 0);
			
			g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
		}
		else
		{
			Com.MB.initCoords(camera, map);
			final int ox = camera.getCx() - Com.MB.sX * Tile.width;
			final int oy = camera.getCy() - Com.MB.sY * Tile.height;
			final int tX = g.getTranslateX();
			final int tY = g.getTranslateY();
			// The net translation becomes -ox, -oy so buffer tile coordinates land on screen; it
			// is undone after Draw even when Draw throws, since the exception is caught.
			g.translate(-tX-ox, -tY-oy);			
			try
			{
				Com.MB.Draw(g, map, Com.Tiles, Com.MB.sX, Com.MB.sY, Com.MB.eX, Com.MB.eY);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			g.translate(tX+ox, tY+oy);
		}			
	}

	public void paintInCameraCoord(Graphics g, Camera camera)
	{
		GameEffects.instance.drawAllInWorldCoord(g, camera);
	}
	
	public void paintGlobal(Graphics g)
	{
		// Order is timer, then float text, then screen-space effects on top.
		if (wasInit)
		{
			timerDraw(g);
			
			floatTextDraw(g);
			GameEffects.instance.drawAllInScreenCoord(g);
		}
	}

	//--  --//
  
	public void functionateDraw(DrawOrderList polyDraw)
	{
		GameSimpleObject el;
		synchronized (simpleObjects)
		{
			// Iterates backwards so removeElementAt does not skip elements; an object whose update
			// returns true is removed but still drawn this frame.
			for (int isc = simpleObjects.size() - 1; isc >= 0; isc--)
			{
				el = (GameSimpleObject)simpleObjects.elementAt(isc);
				if (el.update((int)Mystery.FrameTimeI))
					simpleObjects.removeElementAt(isc);

				polyDraw.addAndSortFromEnd(el);
			}
		}
	}
	
	//событие в максимально конце логики
	public void functionateLater(Camera camera)
	{
		// Camera animation runs after all other frame logic.
		camera.animate();		
	}

	//--  --//
	
	public void functionateLocal(Camera camera)
	{		
		// Share is checked before rate in the same call, each only while no menu is visible, and
		// each also starts the skull fall effect.
		if (showShareMenu && !MenuManager.instance.isMenuVisible())
		{
			showShareMenu = false;
			MenuManager.instance.showMenu(227);
			MenuManager.instance.getMenuListById(227).disableBackgroundClick();
			GameEffects.instance.startSkullsFall();
		}	
		
		if (showRateMenu && !MenuManager.instance.isMenuVisible())
		{
			showRateMenu = false;
			MenuManager.instance.showMenu(226);
			MenuManager.instance.getMenuListById(226).disableBackgroundClick();
			GameEffects.instance.startSkullsFall();
		}		
		
		Com.fontSmall.animate();
		// fontBig is checked for null here, fontSmall is not.
		if (Com.fontBig != null)
			Com.fontBig.animate();
		
		// Advances animated tiles; paintInScreenCoord later redraws the buffer for tiles whose
		// WasFrame is set.
		for (int i = 0; i < Com.Tiles.length; i++)
		{
			if (Com.Tiles[i].Self.numFrames > 1)
			{
				Com.Tiles[i].Self.NextAnimStep();
			}
		}
		
		for (int i = 0; i < Com.Decors.length; i++)
		{
			if (Com.Decors[i].Anim)
			{
				Com.Decors[i].Self.NextAnimStep();
			}
		}
		
		GameEffects.instance.animateAll(camera);
		
		for (int i = 0; i < Com.AurasTypes.length; i++)
			Com.AurasTypes[i].animate();
	}
	
	//глобальный рабочий цикл
	public void functionalGlobal()
	{
		if (wasInit)
		{
			try
			{
				floatTextAnimate();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	
			int resMode = -1;
			
			try
			{
				synchronized(timerLock)
				{
					if (timerEnable && MenuManager.instance != null)
					{
						// Frame milliseconds become whole seconds; e.g. accum 2300 gives two
						// decrements and leaves 300. The action fires when the count drops below
						// zero, so startTimer(3, m) fires after about four seconds.
						timerTimerAccum += Mystery.FrameTimeI;
						while(timerTimerAccum >= 1000 && timerEnable)
						{
							timerCurTime--;
							if (timerCurTime < 0)
							{
								 timerCurTime = 0;
								 timerEnable = false;
								 resMode = timerTimerMode;
							}
							timerTimerAccum -= 1000;					
						}
					}			
				}
				
				// The action runs outside timerLock: modes 4, 5 and 6 activate list elements 0, 2
				// and 1, mode 8 logs in from the menu, and other modes do nothing.
				if (resMode >= 0)
				{
					switch(resMode)
					{
					case 4:
						MenuManager.instance.activateListEl(0);
						break;
						
					case 5:
						MenuManager.instance.activateListEl(2);
						break;
						
					case 6:
						MenuManager.instance.activateListEl(1);
						break;
						
					case 8:
						Com.loginFromMenu(null);
						break;
					};			
				}	
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}		
	}

	/**
	 * This and the handlers below are empty, so the float and timer components react to no input
	 * or animation.
	 */
	@Override
	public void clickUIComponent(UIComponent component)
	{
	}
	
	@Override
	public void clickUIComponent(UIComponent component, int x, int y)
	{
	}

	@Override
	public void overUIComponent(UIComponent component, int x, int y, boolean over)
	{
	}

	@Override
	public void dragUIComponent(UIComponent component, int deltaX, int deltaY, int x, int y)
	{
	}

	@Override
	public void kineticDragUIComponent(UIComponent component, int deltaX, int deltaY)
	{
	}
	
	@Override
	public void pressUIComponent(UIComponent component, int x, int y)
	{
	}

	@Override
	public void releaseUIComponent(UIComponent component, int x, int y)
	{
	}
	
	@Override
	public void releasPressedUIComponent(UIComponent component)
	{
	}	
	
	@Override
	public void flingUIComponent(UIComponent component, int velX, int velY)
	{
	}
	
	@Override
	public void animateHeightUIComponent(UIComponent component, int delta)
	{
	}

	@Override
	public void finishAnimationHeightUIComponent(UIComponent component)
	{
	}

	@Override
	public void animateWidthUIComponent(UIComponent component, int delta)
	{
	}

	@Override
	public void finishAnimationWidthUIComponent(UIComponent component)
	{
	}

	@Override
	public void animateXUIComponent(UIComponent component, int delta)
	{
	}

	@Override
	public void finishAnimationXUIComponent(UIComponent component)
	{
	}

	@Override
	public void animateYUIComponent(UIComponent component, int delta)
	{
	}
	
	@Override
	public void finishAnimationYUIComponent(UIComponent component)
	{
	}	
	
}
