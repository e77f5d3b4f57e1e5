/*
 * Runs the in-world game screen. Each frame, functionate processes network events, moves the
 * player and other heroes, and updates the quest compass. It then detects crossings with map
 * edges, towns, heroes and enemies, and rebuilds the depth-sorted draw list that paint walks after
 * drawing the map. The HUD mounts (name, level, currencies, timers, chat posts, party, trades,
 * duels, minimap, life bar) live in a shared UI container whose callbacks come back into
 * paintUIComponent, clickUIComponent and the touch handlers. Input follows Com.touchControlType:
 * types 0 to 3 drive analog move slots through a floating or fixed joystick or auto-move toward a
 * touch, while type 4 hands movement to point-and-go path following. Set and recalcParams must run
 * before the first frame so the container and soft buttons exist; initUI then runs every frame and
 * caches text widths that the later paint reads.
 */
package Base;

import Engine.MathGame;
import Engine.MystFont;
import Engine.Mystery;
import Engine.Pair;

import SyleNor.GUIDecorator;
import SyleNor.GUIHandler;
import SyleNor.ListTypes.ItemsMenuList;
import SyleNor.ListTypes.MainMenuList;
import SyleNor.ListTypes.NeighborsMenuList;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.ListTypes.ServicesMenuList;
import SyleNor.ListTypes.TradeMenuList;
import SyleNor.MenuManager;
import SyleNor.UIComponent;
import SyleNor.UIComponentHandler;

import Moduls.Decor;
import Moduls.DrawOrderElement;
import Moduls.DrawOrderElementEnemy;
import Moduls.DrawOrderElementHitBullt;
import Moduls.DrawOrderElementOtherStrateg;
import Moduls.DrawOrderElementStrateg;
import Moduls.DrawOrderList;
import Moduls.Enemy;
import Moduls.EnemysMapListener;
import Moduls.Legionery;
import Moduls.PFter;
import Moduls.StrategAnimGroup;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.Town;
import Moduls.chat.Chat;
import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestsOnMap;
import Moduls.trading.PlayersTrade;
import Moduls.trading.TradeSuggestion;

import Resources.StringResources;

import ralroto.BattleManager;
import ralroto.calls.BattleCall;
import ralroto.calls.BattleCallsHero;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game implements PFter, UIComponentHandler, GameCommonsExtender
{
	/**
	 * Caps on how many duel calls and trade rows the side mounts list; initUI and paintUIComponent
	 * both clamp their loops to these, matching the sizes of the cached width arrays.
	 */
	private static final int MOUNT_DUELS_SHOW_MAX_COUNT=3, MOUNT_TRADE_SHOW_MAX_COUNT=3;
	/**
	 * Trophy popup geometry and timing. Rows rest TROPHYS_DIST_ORTH pixels above the avatar's
	 * upper padding. Each value flies up for TROPHYS_FLY_TIME, the stack rests for
	 * TROPHYS_STAY_TIME, and each value leaves over TROPHYS_OUT_TIME. All times are in the units
	 * of Mystery.FrameTimeI that trophyAnimate adds.
	 */
	public static final int TROPHYS_DIST_ORTH=3, TROPHYS_FLY_TIME=3*100,TROPHYS_STAY_TIME=10*100,TROPHYS_OUT_TIME=3*100;
	/**
	 * Per-slot multipliers that trophysAdd halves. The -1 on x shifts a row left by half its
	 * text-plus-symbol width, centring it on the avatar; the -2 on y raises it by one small-font
	 * height.
	 */
	public static final int[][] TROPHYS_OFFSETS={{-1,-2},{-1,-2},{-1,-2},{-1,-2},{-1,-2},{-1,-2},{-1,-2},{-1,-2}};
	/**
	 * When set, functionateUnderDrawProgress starts the current map again on the next frame; Reset
	 * clears it.
	 */
	public static boolean incomeBlockChangeMap=false;
	/**
	 * Time gathered toward the next rain roll in functionateAnimations; Reset clears it.
	 */
	public int tryRainAccum;
	/**
	 * Set after Com.tryMoveToNextMap succeeds. While it is true, paint overlays the progress bar
	 * and functionateFromBackgroundThread skips quest updates, until functionateUnderDrawProgress
	 * starts the new map and clears it.
	 */
	public boolean waitChangeMap=false;
	/**
	 * Remembers whether the previous paint was a map-load frame, so the cover screen is configured
	 * once per load rather than on every frame.
	 */
	private boolean prevLoadMap=false;
	public boolean sendWhatInBlock=false;
	/**
	 * Chat post blink timing: a blink counts down from the total, and the icon hides whenever the
	 * remaining time modulo SHOW+HIDE falls below HIDE. 2400 / (500+300) gives the three repeats.
	 */
	public static final int POST_BLINK_TOTAL_TIME=3*8*100,POST_BLINK_SHOW_TIME=500,POST_BLINK_REPITS_COUNT=3,POST_BLINK_HIDE_TIME=300;
	/**
	 * Walk recorder state (myPathActive, myPathAccum, myPathAccumTime); every access goes through
	 * myPathLock, so picking the buffer and adding samples never interleave.
	 */
	private boolean myPathActive=false;
	private Vector myPathAccum=new Vector();
	/**
	 * Sampling period of the walk recorder: one position sample per MY_PATH_WALK_DELTA of frame
	 * time.
	 */
	public static final int MY_PATH_WALK_DELTA=50;
	/**
	 * Leftover time below one sampling period; set to -1 by a reset and treated as 0 on the next
	 * iterate.
	 */
	private int myPathAccumTime=0;
	private final Object myPathLock=new Object();
	/**
	 * Screen size the HUD was last laid out for; recalcParams sets it, and every setPosition call
	 * in initUI receives it.
	 */
	public int uiScreenHeight=0,uiScreenWidth=0;
	/**
	 * Time since Com.lagTimeLast, computed lazily at most once per initUI pass (-1 means not yet
	 * computed), so all latency texts painted in one frame agree.
	 */
	private long latencyVal=-1;
	/**
	 * Selection currently highlighted on the map; the press handlers fill it, and functionate
	 * turns it into a highlight draw element each frame.
	 */
	public GameSelectionStructure highlights=new GameSelectionStructure();
	/**
	 * Chat post states: 0 disabled (greyed icon, taps ignored), 1 normal, 2 unread; initPostsState
	 * recomputes them every frame.
	 */
	public int post1State=0, post2State=0, post3State=0, post4State=0;
	/**
	 * Remaining blink time per chat post; the postBlink methods start it and postAnimate counts it
	 * down to 0.
	 */
	public int post1BlinkTime=0, post2BlinkTime=0, post3BlinkTime=0, post4BlinkTime=0;
	/**
	 * Recomputed each frame by functionateOtherPlayers: true when a party member on this map
	 * stands within the fast-fight join distance.
	 */
	public boolean isHavePartyForFastFight=false;
    /**
     * Trophy popup state. isDrawTrophys gates drawing and trophysDelay holds back the start.
     * trophysPhase is 0 fly-in, 1 rest, 2 fly-out, and trophysCurInd counts rows that finished the
     * current phase.
     */
    public boolean isDrawTrophys=false;
    public int trophysDelay=0,trophysTime=0,trophysPhase=0,trophysCount=0,trophysCurInd=0;
    /**
     * Per-row start and resting offsets relative to the avatar; trophyStart allocates fresh arrays
     * each time, so the += in trophysAdd never accumulates across popups.
     */
    public int[][] trophysFrom=new int[8][2],trophysTo=new int[8][2];
    /**
     * Width of each row's number text, used to place the symbol directly after it.
     */
    public int[] trophysTextsWidth=new int[8];
    public String[] trophysTexts=new String[8], trophysSymbs=new String[8];
    /**
     * True for a positive value, which selects the green font; negative values use the red font.
     */
    public boolean[] trophysColor=new boolean[8];
	/**
	 * Depth-sorted world elements. functionate clears and refills it each frame, paint walks it,
	 * and getSelectionsUnderCoord hit-tests against it.
	 */
	private DrawOrderList drawOrderList=new DrawOrderList();
	private long fpsLastFixTime;
	
//	  joystick controll data	  
	public boolean joystickActive=false, drawJoystick=false;
	/**
	 * Joystick geometry in screen pixels. In type 0 the centre moves with the finger; in types 2
	 * and 3 it is the middle of uiJoystickZone. The stick is clamped to joystickRadius, and
	 * offsets within joystickDeathZone produce no movement.
	 */
	public int joystickCenterX=0, joystickCenterY=0;
	public int joystickStickX=0, joystickStickY=0;
	public int joystickRadius=48, joystickDeathZone=20;
	
//	  auto move controll low level data 
	private boolean fixU=false, fixD=false, fixL=false, fixR=false;
	/**
	 * Type 1 auto-move: while autoMove is set, the player walks toward the screen point autoMoveX,
	 * autoMoveY. The fix flags record which direction presses this code made, so it releases only
	 * those.
	 */
	private boolean autoMove=false;
	private int autoMoveX=0, autoMoveY=0;
	/**
	 * wasPress is set when a type 1 press starts auto-move, so later drags update the target.
	 * dragOverMinimap keeps the minimap visible while a type 4 finger rests on it.
	 */
	private boolean wasPress=false, dragOverMinimap=false;
	/**
	 * Tracks whether the game held input control last frame, so releaseAllEventLaterOn runs only
	 * once when control passes to another screen.
	 */
	private boolean controllReleasCorrectTimeWasActiveGame=true;
	/**
	 * Per-frame crossing results: enemy touched, town under the player, heroes to join or to join
	 * in party fights, the quest target hero, and the map-edge exit direction.
	 */
	private GameCrossingsWorldData gameCrossingsWorldData=new GameCrossingsWorldData();
	public GameControllAnalogData gameControllAnalogData=new GameControllAnalogData();
	public GameControllDirectData gameControllDirectData=new GameControllDirectData();
	/**
	 * uiOverlay spans the camera view and receives world taps, drags and flings; the mount
	 * components after it are positioned every frame by initUI and re-added to the container by
	 * recalcParams.
	 */
	private UIComponent uiOverlay=new UIComponent(this,GUIDecorator.instance,UI_OVERLAY,0,false,false);
	private UIComponent uiJoystickZone=new UIComponent(this,GUIDecorator.instance,UI_JOYSTICK,0,false,false);
	private UIComponent uiMountName=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_NAME,4,false,false);
	private UIComponent uiMountLevel=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_LEVEL,4,false,false);
	private UIComponent uiMountGold=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_GOLD,8,false,false);
	private UIComponent uiMountCrys=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_CRYS,8,false,false);
	private UIComponent uiMountVip=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_VIP,8,false,false);
	private UIComponent uiMountProtection=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_PROTECTION,8,false,false);
	private UIComponent uiMountLocation=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_LOCATION,5,false,false);
	private UIComponent uiMountPlayersLatency=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_PLAYERS_LATENCY,5,false,false);
	private UIComponent uiMountPost0=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_POST_0,0,false,false);
	private UIComponent uiMountPost1=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_POST_1,0,false,false);
	private UIComponent uiMountPost2=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_POST_2,0,false,false);
	private UIComponent uiMountPost3=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_POST_3,0,false,false);
	private UIComponent uiMountQuestInfo=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_QUEST_INFO,0,false,false);
	private UIComponent uiMountParty=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_PARTY,0,false,false);
	private UIComponent uiMountTrade=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_TRADE,0,false,false);
	private UIComponent uiMountDuels=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_DUELS,0,false,false);
	private UIComponent uiMountMiniMap=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_MINIMAP,8,false,false);
	private UIComponent uiMountLifeBar=new UIComponent(this,GUIDecorator.instance,UI_MOUNT_LIFE_BAR,9,false,false,true);
	/**
	 * Soft buttons created by GUIHandler.positionateSoftButtons and fetched back by id in
	 * recalcParams; they stay null until then, hence the null checks in initUI.
	 */
	private UIComponent uiSoftMid=null, uiSoftLeft=null, uiSoftRight=null;
	/**
	 * Target visibility of the sliding mounts; a difference from the previous frame triggers a
	 * slide. curVisSetn false makes the next initUI take the previous values from the components'
	 * enabled flags instead.
	 */
	private boolean curVisSetn=false,curVisGold=false,curVisCrys=false,curVisVip=false,curVisProtection=false,curVisMiniMap=false;
	/**
	 * Row text widths cached by initUI, so paintUIComponent can centre trade and duel rows without
	 * measuring again.
	 */
	private int[] uiMountTradeTextsWidths=new int[MOUNT_TRADE_SHOW_MAX_COUNT], uiMountDuelsTextsWidths=new int[MOUNT_DUELS_SHOW_MAX_COUNT];
	/**
	 * Bottom y of the lowest right-column mount, recomputed by every initUI.
	 */
	public int uiYEndRight=0;
	
	public Game()
	{	    
	}
	
	/**
	 * Prepares the screen to become active. It closes menus, lays out the HUD for the camera size
	 * and registers this as the frame handler. It then drops held input and highlights, resets the
	 * camera before centring it on the player, and recomputes chat post states.
	 */
	public void Set() 
	{
		Com.tryCloseMenuWithNecessaryCheck();
		recalcParams(Com.cameraScreen.getCw(),Com.cameraScreen.getCh());
		Com.mainTh.setPFter1(this);
		controllReleasCorrectTimeWasActiveGame=true;
		playerControllDisableAll();
		gameControllAnalogData.disableAtackToPlayer();
	    curVisSetn=false;
		uiMountProtection.enabled=false;//на случай если было уже включено, чтобы сразу отключить и не было слайдинга выезжающего
		uiMountVip.enabled=false;//на случай если было уже включено, чтобы сразу отключить и не было слайдинга выезжающего
		highlights.reset();
		GameCommons.instance.onActiveCameraChanged(Com.cameraWorld,Com.currentGameMap);
		Com.cameraWorld.reset();
		Com.cameraWorld.centerAt(Strategist.instance.getXForCamera(),Strategist.instance.getYForCamera());
		GameCommons.instance.mapBufferSetMarkUnblockedTiles(false);
		Com.mainTh.reset();
		initPostsState();
	}
	
	/**
	 * Clears per-session state before play starts: touch flags, the pending forced map restart,
	 * shared commons and effects, and the rain accumulator. It also marks the game as running and
	 * lets the next loop run.
	 */
	public void Reset()
	{
		Com.skipGameLoop=false;
		resetOnSetHandling();
		incomeBlockChangeMap=false;
		Com.flgs_GameRuned=true;
		dragOverMinimap=false;
		GameCommons.instance.clear();
		GameEffects.instance.clear();
		tryRainAccum=0;
	}
	
	/**
	 * Re-lays out only while this screen is the current frame handler; otherwise Set lays it out
	 * when the screen is activated.
	 */
	public void onChangeResolution(int screenWidth,int screenHeight)
	{
		if (Com.mainTh.getPFter1()==this)
		{
			GameCommons.instance.onActiveCameraChanged(Com.cameraWorld,Com.currentGameMap);
			recalcParams(screenWidth,screenHeight);
		}
	}
	
	/**
	 * Rebuilds the shared container from scratch in a fixed order, then lets GUIHandler append the
	 * soft buttons. Those are fetched back by ids 12, 10 and 11, the same ids clickUIComponent
	 * maps to soft keys. initUI then positions everything, and the minimap is initialised for the
	 * new size.
	 */
	public void recalcParams(int screenWidth,int screenHeight)
	{
		uiScreenWidth=screenWidth;
		uiScreenHeight=screenHeight;
		// Clearing first keeps repeated calls, such as resolution changes, from stacking duplicate
		// components.
		GameCommons.instance.uiConteiner.clear();
		GameCommons.instance.uiConteiner.addComponent(uiOverlay);
		GameCommons.instance.uiConteiner.addComponent(uiMountName);
		GameCommons.instance.uiConteiner.addComponent(uiMountLevel);
		GameCommons.instance.uiConteiner.addComponent(uiMountGold);
		GameCommons.instance.uiConteiner.addComponent(uiMountCrys);
		GameCommons.instance.uiConteiner.addComponent(uiMountVip);
		GameCommons.instance.uiConteiner.addComponent(uiMountProtection);
		GameCommons.instance.uiConteiner.addComponent(uiMountLocation);
		GameCommons.instance.uiConteiner.addComponent(uiMountPlayersLatency);
		GameCommons.instance.uiConteiner.addComponent(uiMountPost0);
		GameCommons.instance.uiConteiner.addComponent(uiMountPost1);
		GameCommons.instance.uiConteiner.addComponent(uiMountPost2);
		GameCommons.instance.uiConteiner.addComponent(uiMountPost3);
		GameCommons.instance.uiConteiner.addComponent(uiMountQuestInfo);
		GameCommons.instance.uiConteiner.addComponent(uiMountParty);
		GameCommons.instance.uiConteiner.addComponent(uiMountTrade);
		GameCommons.instance.uiConteiner.addComponent(uiMountDuels);
		GameCommons.instance.uiConteiner.addComponent(uiMountMiniMap);
		GameCommons.instance.uiConteiner.addComponent(uiMountLifeBar);
		GameCommons.instance.uiConteiner.addComponent(uiJoystickZone);
		GUIHandler.positionateSoftButtons(2,GameCommons.instance.uiConteiner,this,uiScreenWidth,uiScreenHeight,Com.fontBig,GameCommons.instance.guiSoftSpacing);
		uiSoftMid=GameCommons.instance.uiConteiner.getComponent(12);
		uiSoftLeft=GameCommons.instance.uiConteiner.getComponent(10);
		uiSoftRight=GameCommons.instance.uiConteiner.getComponent(11);
		initUI();
		Com.currentGameMap.initMiniMap();
	}
	
	/**
	 * Drops transient touch state: auto-move, held auto-move directions and the joystick display,
	 * without releasing the analog move slots themselves.
	 */
	private void resetOnSetHandling()
	{
		autoMove=false;
		fixU=false;
		fixD=false;
		fixL=false;
		fixR=false;
		drawJoystick=false;
		joystickActive=false;
	}
	
	/**
	 * Common and private posts are at least 1. Clan needs membership, and party needs partyState
	 * other than 2. Unread messages raise an enabled post to 2; a disabled clan or party post
	 * stays 0 even when it has unread messages.
	 */
	public void initPostsState()
	{
		post1State=1;
		post2State=1;
		post3State=Strategist.instance.isInClan?1:0;
		post4State=Strategist.instance.partyState!=2?1:0;
		if (Chat.instance.isUnreadnCommon()) post1State=2;
		if (Chat.instance.isUnreadnPrivates()) post2State=2;
		if (Chat.instance.isUnreadnClan()&&post3State==1) post3State=2;
		if (Chat.instance.isUnreadnParty()&&post4State==1) post4State=2;
	}
	
	/**
	 * Starts a blink only when none is running, so a burst of messages does not stretch it beyond
	 * POST_BLINK_TOTAL_TIME; the other postBlink methods follow the same rule.
	 */
	public void postBlinkCommon()
	{
		if (post1BlinkTime<=0) post1BlinkTime=POST_BLINK_TOTAL_TIME;
	}
	
	public void postBlinkParty()
	{
		if (post4BlinkTime<=0) post4BlinkTime=POST_BLINK_TOTAL_TIME;
	}
	
	public void postBlinkClan()
	{
		if (post3BlinkTime<=0) post3BlinkTime=POST_BLINK_TOTAL_TIME;
	}
	
	public void postBlinkPrivates()
	{
		if (post2BlinkTime<=0) post2BlinkTime=POST_BLINK_TOTAL_TIME;
	}
	
	/**
	 * Counts each running blink down by one frame and clamps it at 0, which the post painting
	 * treats as not blinking.
	 */
	public void postAnimate()
	{
		if (post1BlinkTime>0)
		{
			post1BlinkTime-=Mystery.FrameTimeI;
			if (post1BlinkTime<0) post1BlinkTime=0;
		}
		if (post2BlinkTime>0)
		{
			post2BlinkTime-=Mystery.FrameTimeI;
			if (post2BlinkTime<0) post2BlinkTime=0;
		}
		if (post3BlinkTime>0)
		{
			post3BlinkTime-=Mystery.FrameTimeI;
			if (post3BlinkTime<0) post3BlinkTime=0;
		}
		if (post4BlinkTime>0)
		{
			post4BlinkTime-=Mystery.FrameTimeI;
			if (post4BlinkTime<0) post4BlinkTime=0;
		}
	}
	
    /**
     * Draws the trophy rows around (dx, dy), the avatar position in world coordinates; nothing
     * draws while a start delay remains. trophyStart stored rows in reverse, so index
     * trophysCount-1-i is the i-th row to animate. The first nonzero value in health, exp, money,
     * items, fire, ice, hero order holds the highest index and rests highest.
     */
    public void trophyDraw(Graphics g,int dx,int dy) 
    {
        if (isDrawTrophys&&trophysDelay<=0)
        switch (trophysPhase)
        {
        // Fly-in: rows already landed are drawn at rest, and the current row is interpolated
        // linearly from start to rest. Example: from y -30 to y -40 at trophysTime 150 of 300
        // gives (-40+30)*150/300-30 = -35.
        case 0:
			for (int i=0;i<trophysCurInd;i++)
			{
				int ind=trophysCount-1-i,offX=trophysTo[ind][0],offY=trophysTo[ind][1];
				(trophysColor[ind]?Com.fontGreen:Com.fontRed).writeText(g,trophysTexts[ind],dx+offX,dy+offY);
				Com.fontSmall.writeText(g,trophysSymbs[ind],dx+offX+trophysTextsWidth[ind],dy+offY);
			}
			{
				int ind=trophysCount-1-trophysCurInd;
				int offX=(trophysTo[ind][0]-trophysFrom[ind][0])*trophysTime/TROPHYS_FLY_TIME+trophysFrom[ind][0];
				int offY=(trophysTo[ind][1]-trophysFrom[ind][1])*trophysTime/TROPHYS_FLY_TIME+trophysFrom[ind][1];
				(trophysColor[ind]?Com.fontGreen:Com.fontRed).writeText(g,trophysTexts[ind],dx+offX,dy+offY);
				Com.fontSmall.writeText(g,trophysSymbs[ind],dx+offX+trophysTextsWidth[ind],dy+offY);
			}
        	break;
        // Rest phase: every row is drawn at its resting offset.
        case 1:
			for (int i=0;i<trophysCount;i++)
			{
				int offX=trophysTo[i][0],offY=trophysTo[i][1];
				(trophysColor[i]?Com.fontGreen:Com.fontRed).writeText(g,trophysTexts[i],dx+offX,dy+offY);
				Com.fontSmall.writeText(g,trophysSymbs[i],dx+offX+trophysTextsWidth[i],dy+offY);
			}
        	break;
        // Fly-out: rows still waiting stay at rest while the current one rises from its rest
        // toward minus the camera height, one full screen above the avatar at TROPHYS_OUT_TIME.
        case 2:
			for (int i=trophysCurInd+1;i<trophysCount;i++)
			{
				int ind=trophysCount-1-i,offX=trophysTo[ind][0],offY=trophysTo[ind][1];
				(trophysColor[ind]?Com.fontGreen:Com.fontRed).writeText(g,trophysTexts[ind],dx+offX,dy+offY);
				Com.fontSmall.writeText(g,trophysSymbs[ind],dx+offX+trophysTextsWidth[ind],dy+offY);
			}
			{
				int ind=trophysCount-1-trophysCurInd;
				int offX=trophysTo[ind][0];
				int offY=trophysTo[ind][1]+(-Com.cameraWorld.getCh()-trophysTo[ind][1])*trophysTime/TROPHYS_OUT_TIME;
				(trophysColor[ind]?Com.fontGreen:Com.fontRed).writeText(g,trophysTexts[ind],dx+offX,dy+offY);
				Com.fontSmall.writeText(g,trophysSymbs[ind],dx+offX+trophysTextsWidth[ind],dy+offY);
			}
        	break;
        }
    }
    
    /**
     * Advances the trophy timeline by one frame. The delay is consumed first; once it runs out,
     * the same frame's time is still added. Phase 0 moves to rest after the last row lands, and
     * rest moves to phase 2 after TROPHYS_STAY_TIME. Finishing phase 2 resets the counters and
     * stops drawing.
     */
    public void trophyAnimate()
    {
        if (isDrawTrophys)
        {
        	if (trophysDelay>0)
        	{
        		trophysDelay-=Mystery.FrameTimeI;
        		if (trophysDelay>0) return;
        	}
        	trophysTime+=Mystery.FrameTimeI;
            switch (trophysPhase)
            {
            case 0:
            	if (trophysTime>TROPHYS_FLY_TIME)
            	{
                	// The overflow is kept so the next row starts partly advanced: time 320 with a
                	// fly time of 300 becomes 20.
                	trophysTime%=TROPHYS_FLY_TIME;
                	trophysCurInd++;
                	if (trophysCurInd>=trophysCount)
                	{
                		trophysPhase=1;
                		trophysTime=0;
                		trophysCurInd=0;
                	}
            	}
            	break;
            case 1:
            	if (trophysTime>TROPHYS_STAY_TIME)
            	{
                	trophysPhase=2;
                	trophysTime=0;
            	}
            	break;
            case 2:
            	if (trophysTime>TROPHYS_OUT_TIME)
            	{
                	trophysTime%=TROPHYS_OUT_TIME;
                	trophysCurInd++;
                	if (trophysCurInd>=trophysCount)
                	{
                		trophysPhase=0;
                		trophysTime=0;
                		trophysCurInd=0;
                    	isDrawTrophys=false;
                	}
            	}
            	break;
            }
        }
    }
    
    /**
     * Shows the trophy popup immediately, using a delay of 0.
     */
    public void trophyStart(int health,int money,int exp,int items,int fire,int ice,int hero)
    {
    	trophyStart(health,money,exp,items,fire,ice,hero,0);
    }
    
    /**
     * Builds one row per nonzero value, so up to seven, and starts the animation if any exist. All
     * zeros leave a running popup untouched. Start offsets sit three quarters of the avatar's
     * upper padding above its anchor. Resting offsets stack upward, one small-font line plus a
     * pixel apart, starting TROPHYS_DIST_ORTH above the full padding.
     */
    public void trophyStart(int health,int money,int exp,int items,int fire,int ice,int hero,int delay)
    {
		int[] paddings=Strategist.instance.avatarGraphic.getBasePaddingsNoAuraSimetric();
	    trophysFrom=new int[][]{{0,-paddings[2]*3/4},{0,-paddings[2]*3/4},{0,-paddings[2]*3/4},{0,-paddings[2]*3/4},{0,-paddings[2]*3/4},{0,-paddings[2]*3/4},{0,-paddings[2]*3/4},{0,-paddings[2]*3/4}};
	    trophysTo=new int[][]{{0,-paddings[2]-TROPHYS_DIST_ORTH},{0,-paddings[2]-TROPHYS_DIST_ORTH-(Com.fontSmall.fontHeight+1)},{0,-paddings[2]-TROPHYS_DIST_ORTH-(Com.fontSmall.fontHeight+1)*2},{0,-paddings[2]-TROPHYS_DIST_ORTH-(Com.fontSmall.fontHeight+1)*3},{0,-paddings[2]-TROPHYS_DIST_ORTH-(Com.fontSmall.fontHeight+1)*4},{0,-paddings[2]-TROPHYS_DIST_ORTH-(Com.fontSmall.fontHeight+1)*5},{0,-paddings[2]-TROPHYS_DIST_ORTH-(Com.fontSmall.fontHeight+1)*6},{0,-paddings[2]-TROPHYS_DIST_ORTH-(Com.fontSmall.fontHeight+1)*7}};
	    // c starts at -1 so it ends as the highest slot to fill; each trophysAdd gets c-count,
	    // filling slots in descending order. Example: health 5, exp 10, others 0 gives c=1, health
	    // in slot 1 (upper row), exp in slot 0, and count 2.
	    int c=-1,count=0;
    	if (health!=0) c++;
    	if (money!=0) c++;
    	if (exp!=0) c++;
    	if (items!=0) c++;
    	if (fire!=0) c++;
    	if (ice!=0) c++;
    	if (hero!=0) c++;
    	count+=trophysAdd(health,c-count,"\u0263");
    	count+=trophysAdd(exp,c-count,"\u0259");
    	count+=trophysAdd(money,c-count,"\u025a");
    	count+=trophysAdd(items,c-count,"\u0281");
    	count+=trophysAdd(fire,c-count,"\u026e");
    	count+=trophysAdd(ice,c-count,"\u026d");
    	count+=trophysAdd(hero,c-count,"\u026f");
		if (count>0)
		{
	        trophysCurInd=0;
	        trophysTime=0;
	        trophysPhase=0;
	        trophysCount=count;
			trophysDelay=delay;
	        isDrawTrophys=true;
		}
    }
    
    /**
     * Fills one row slot for a nonzero value and returns 1, or returns 0 and leaves the slot
     * alone. The text is the signed number, with '+' prepended for positives. The slot's
     * TROPHYS_OFFSETS shift is added to both start and rest offsets, so the flight keeps its
     * length.
     */
    private int trophysAdd(int value,int count,String symbol)
    {
    	if (value!=0)
    	{
        	trophysColor[count]=value>0;
        	trophysTexts[count]=(value>0?"+":"")+value;
        	trophysSymbs[count]=symbol;
        	int textWidth=Com.fontGreen.getTextWidth(trophysTexts[count]);
        	trophysTextsWidth[count]=textWidth;
        	int offX=(textWidth+Com.fontSmall.getTextWidth(trophysSymbs[count]))*TROPHYS_OFFSETS[count][0]/2;
        	int offY=Com.fontSmall.fontHeight*TROPHYS_OFFSETS[count][1]/2;
        	trophysFrom[count][0]+=offX;
        	trophysFrom[count][1]+=offY;
        	trophysTo[count][0]+=offX;
        	trophysTo[count][1]+=offY;
        	return 1;
    	}
    	return 0;
    }
    
    /**
     * Discards recorded samples by replacing the Vector rather than clearing it, so a Vector
     * already handed out by myPathPick keeps its contents.
     */
    public void myPathReset()
    {
    	synchronized (myPathLock)
    	{
    		myPathAccum=new Vector();
    		myPathAccumTime=-1;
		}
    }
    
    /**
     * Starts recording from an empty buffer; calling it again while active keeps what was
     * recorded. Calling myPathReset while holding the lock works because Java monitors are
     * reentrant.
     */
    public void myPathActivate()
    {
    	synchronized (myPathLock)
    	{
    		if (!myPathActive)
    		{
    			myPathReset();
        		myPathActive=true;
    		}
		}
    }
    
    /**
     * Stops recording and drops samples not yet picked; it does nothing if recording is already
     * off.
     */
    public void myPathDiactivate()
    {
    	synchronized (myPathLock)
    	{
    		if (myPathActive)
    		{
    			myPathReset();
        		myPathActive=false;
    		}
		}
    }
    
    /**
     * Turns elapsed time into position samples: one GameWalkPathElement with the player's current
     * cx, cy and facing per MY_PATH_WALK_DELTA. Example: 120 with nothing carried adds two
     * identical samples and carries 20. functionateControll calls it after each movement sub-step,
     * so samples track movement within a frame.
     */
    public void myPathIterate(long deltaTime)
    {
    	synchronized (myPathLock)
    	{
    		if (myPathActive)
    		{
    			if (myPathAccumTime<0) myPathAccumTime=0;
    			myPathAccumTime+=deltaTime;
    			int count=myPathAccumTime/MY_PATH_WALK_DELTA;
    			if (count>0)
    			{
    				myPathAccumTime%=MY_PATH_WALK_DELTA;
    				for (int i=0;i<count;i++) myPathAccum.addElement(new GameWalkPathElement(Strategist.instance.cx,Strategist.instance.cy,Strategist.instance.watchDirection));
    			}
    		}
		}
    }
    
    /**
     * Hands over the recorded samples paired with the current map's server index and starts a
     * fresh buffer. This happens under the lock, so each sample goes into exactly one picked
     * Vector.
     */
    public Pair myPathPick()
    {
    	synchronized (myPathLock)
    	{
    		Vector tmp=myPathAccum;
    		myPathAccum=new Vector();
			return new Pair(new Short(Com.currentGameMap.serverIndex),tmp);
    	}
    }
	
	/**
	 * Paints one frame. During map loading it draws only the cover screen. Otherwise it draws the
	 * map in screen coordinates, then world elements in draw order with the origin moved to the
	 * camera, then camera-space effects, then the HUD and overlays back in screen space.
	 * Exceptions inside are printed, and the progress bar is still drawn afterwards.
	 */
	public void paint(Graphics g,boolean justPaint) throws Exception
	{
		if (Mystery.currentTimeMillis-fpsLastFixTime>=1000)
		{
			fpsLastFixTime=Mystery.currentTimeMillis;
		}
		if (GameCommons.instance.loadMap)
		{
			if (!prevLoadMap)
			{
				prevLoadMap=true;
				Com.CoverTh.config(0);
			}
			Com.CoverTh.paint(g,justPaint);
		}
		else
		{
			prevLoadMap=false;
			QuestInPlayer compassedQuest=QuestStrateg.instance.getCompassedQuest();
			// The compass applies only when towns and enemies are loaded and compassMode has bit
			// value 2; functionate repeats the same test so both agree on the quest.
			if (compassedQuest!=null&&(Com.currentGameMap.towns==null||Com.EnsMap==null||(Strategist.instance.compassMode&2)==0)) compassedQuest=null;
			try
			{
				GameCommons.instance.paintInScreenCoord(g,Com.cameraWorld,Com.currentGameMap);
				// Sets the total translation to minus the camera position whatever translation was
				// active before, so world coordinates map straight to screen pixels.
				g.translate(-g.getTranslateX()-Com.cameraWorld.getCx(),-g.getTranslateY()-Com.cameraWorld.getCy());
				Strategist.instance.forcePower=Strategist.instance.GP_Level;
				// Draws the list in the order functionate sorted it, from first to last.
				if (drawOrderList.first!=null)
				{
					DrawOrderElement element=drawOrderList.first;
					do
					{
						element.draw(g);
						element=element.next;
					}
					while (element!=null);
				}
			    if (Com.cameraWorld.isActiveLongStay()) Com.currentGameMap.DrawVisibleTexts(g,Com.fontSmall);
			    trophyDraw(g,Strategist.instance.cx,Strategist.instance.cy);
			    GameCommons.instance.paintInCameraCoord(g,Com.cameraWorld);
			    // Undoes the camera offset so the HUD, latency glyphs, compass and joystick draw
			    // in screen coordinates.
			    g.translate(Com.cameraWorld.getCx(),Com.cameraWorld.getCy());
			    GameCommons.instance.uiConteiner.paint(g);
				paintLatencyTextOver(g);
				drawQuestCompass(g,compassedQuest);
				if (drawJoystick) drawJoystick(g,joystickCenterX,joystickCenterY,joystickRadius,joystickStickX,joystickStickY);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (waitChangeMap) Com.PrBarTh.paint(g);
		}
	}
	
	/**
	 * Clears the quest target player's client-side position each frame. functionateOtherPlayers
	 * sets it again only when the player is seen on screen; otherwise drawQuestCompass falls back
	 * to the server position.
	 */
	private void resetQuestCompassToPlayers(QuestInPlayer quest)
	{
		if (quest != null && quest.calcWaysPlayerId >= 0)
		{
			quest.calcWaysPlayerPosXClient = -1;
			quest.calcWaysPlayerPosYClient = -1;
			quest.calcWaysPlayerVisibleClient=false;
		}
	}
	
	/**
	 * Flags each quest enemy currently inside the camera view so it draws its own compass mark;
	 * indexes outside the enemy array are skipped.
	 */
	private void applyQuestCompassToEnemys(QuestInPlayer quest)
	{
		if (quest!=null)
		{
			for (int i=0;i<quest.calcWaysEnemys.length;i++)
			{
				int ind=quest.calcWaysEnemys[i];
				if (ind>=0&&ind<Com.EnsMap.Enemys.length)
				{
					Enemy enemy=Com.EnsMap.Enemys[ind];
					if (Com.cameraWorld.isPointVisible(enemy.cx,enemy.cy)) enemy.drawQuestCompas=true;
				}
			}
		}
	}
	
	/**
	 * Draws compass markers in screen coordinates: edge arrows for direction codes 1 top, 2
	 * bottom, 3 left and 4 right, while other codes draw nothing. It then marks a hidden target
	 * player, live quest enemies and open quest towns, each placed by framePoint, which fills vect
	 * with x, y and the anchor.
	 */
	private void drawQuestCompass(Graphics g,QuestInPlayer quest)
	{
		if (quest!=null)
		{
			int[] vect=null;
			for (int i=0;i<quest.calcWaysDirects.length;i++)
			{
				int way=quest.calcWaysDirects[i];
				switch (way)
				{
				case 1:g.drawImage(ImagesGlobal.questCompass,Com.cameraWorld.getCw()/2,0,Graphics.TOP|Graphics.HCENTER);break;
				case 2:g.drawImage(ImagesGlobal.questCompass,Com.cameraWorld.getCw()/2,Com.cameraWorld.getCh(),Graphics.BOTTOM|Graphics.HCENTER);break;
				case 3:g.drawImage(ImagesGlobal.questCompass,0,Com.cameraWorld.getCh()/2,Graphics.VCENTER|Graphics.LEFT);break;
				case 4:g.drawImage(ImagesGlobal.questCompass,Com.cameraWorld.getCw(),Com.cameraWorld.getCh()/2,Graphics.VCENTER|Graphics.RIGHT);break;
				}
			}
			// Uses the client-seen position when it is known (>= 0), and the server's otherwise.
			if (quest.isNeedToKillPlayer()&&!quest.calcWaysPlayerVisibleClient&&quest.calcWaysPlayerId>=0)
			{
				int posX=quest.calcWaysPlayerPosXClient>=0?quest.calcWaysPlayerPosXClient:quest.calcWaysPlayerPosXServer;
				int posY=quest.calcWaysPlayerPosYClient>=0?quest.calcWaysPlayerPosYClient:quest.calcWaysPlayerPosYServer;
				vect=new int[3];
				// Player and enemy markers are drawn only when framePoint returns true.
				if (Com.cameraWorld.framePoint(posX,posY,vect))
				{
					g.drawImage(ImagesGlobal.questCompass,vect[0],vect[1],vect[2]);
				}
			}
			for (int i=0;i<quest.calcWaysEnemys.length;i++)
			{
				int ind=quest.calcWaysEnemys[i];
				if (ind>=0&&ind<Com.EnsMap.Enemys.length)
				{
					Enemy enemy=Com.EnsMap.Enemys[ind];
					if (enemy.Enable)
					{
						int px=enemy.cx;
						int py=enemy.cy;
						if (vect==null) vect=new int[3];
						if (Com.cameraWorld.framePoint(px,py,vect))
						{
							g.drawImage(ImagesGlobal.questCompass,vect[0],vect[1],vect[2]);
						}
					}
				}
			}
			for (int i=0;i<quest.calcWaysTowns.length;i++)
			{
				int ind=quest.calcWaysTowns[i];
				if (ind>=0&&ind<Com.currentGameMap.towns.length)
				{
					Town town=Com.currentGameMap.towns[ind];
					// Only towns in state 0 are marked. For a town not fitted under the compass
					// that has a safe sprite, the target y moves by the decor's Offset minus half
					// its sprite height. Town markers are drawn whatever framePoint returns.
					if (town.state==0)
					{
						int dy=town.dy;
						if (!town.calcCompasUnderFit&&town.SafeSpriteInd>-1)
						{
							Decor d=Com.Decors[town.SafeSpriteInd];
							dy-=d.Offset-d.Self.sh/2;
						}
						// Fitted towns are marked only while their point is off-screen; unfitted
						// towns are marked every frame.
						if (!town.calcCompasUnderFit||!Com.cameraWorld.isPointVisible(town.dx,town.dy))
						{
							if (vect==null) vect=new int[3];
							Com.cameraWorld.framePoint(town.dx,dy,vect);
							g.drawImage(ImagesGlobal.questCompass,vect[0],vect[1],vect[2]);
						}
					}			
				}
			}
		}
	}
	
	/**
	 * Draws a light ring of the given radius with darker rings one pixel inside and outside it,
	 * then the stick image centred on (stickX, stickY).
	 */
	private void drawJoystick(Graphics g,int centerX,int centerY,int radius,int stickX,int stickY)
	{
		g.setColor(15987688);
		g.drawArc(centerX-radius,centerY-radius,radius*2,radius*2,0,360);
		g.setColor(1710617);
		g.drawArc(centerX-radius+1,centerY-radius+1,radius*2-2,radius*2-2,0,360);
		g.drawArc(centerX-radius-1,centerY-radius-1,radius*2+2,radius*2+2,0,360);
		g.drawImage(ImagesGlobal.joystickStick,stickX,stickY,Graphics.HCENTER|Graphics.VCENTER);
	}

	/**
	 * Called when input returns to this screen: shows the cursor and drops transient touch state.
	 */
	public void onSetAssHandlerEvent() 
	{
		Com.showCursor();
		resetOnSetHandling();
	}
	
	/**
	 * Stops movement in both control schemes regardless of which one is active.
	 */
	public void playerControllDisableAll()
	{
		gameControllAnalogData.disableControll();
		gameControllDirectData.disableControll();
	}
	
	/**
	 * Processes queued network events on the main thread first, so map checks see fresh state. The
	 * map is then started again when incomeBlockChangeMap forces it, or when the player's map
	 * index is known and differs from the loaded map's server index. Starting the map also ends
	 * waitChangeMap.
	 */
	public void functionateUnderDrawProgress()
	{
		IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
		if (incomeBlockChangeMap||((Com.currentGameMap.serverIndex<0||Com.currentGameMap.serverIndex!=Strategist.instance.curMapInd)&&Strategist.instance.curMapInd>=0))
		{
			waitChangeMap=false;
			Com.startGameMap(false);
		}
	}
	
	/**
	 * One game tick; when the background step reports a skip, nothing else runs this frame.
	 * Otherwise it runs animations, compass setup and input, then movement. Crossing detection
	 * comes next (map edges, heroes, enemies), so it sees this frame's position. Then come
	 * draw-list building, fights, per-scheme actions, HUD layout and late commons work.
	 */
	public void functionate()
	{
		if (!functionateFromBackgroundThread())
		{
			functionateAnimations();
			// Reset here and set again by functionateOtherPlayers when a nearby party member is
			// found.
			isHavePartyForFastFight=false;
			QuestInPlayer compassedQuest=QuestStrateg.instance.getCompassedQuest();
			if (compassedQuest!=null&&(Com.currentGameMap.towns==null||Com.EnsMap==null||(Strategist.instance.compassMode&2)==0)) compassedQuest=null;
			int compassedPlayerId=-1;
			if (compassedQuest!=null) compassedPlayerId=compassedQuest.calcWaysPlayerId;
			resetQuestCompassToPlayers(compassedQuest);
			GameCommons.instance.functionateLocal(Com.cameraWorld);
			gameControllDirectData.beginFunctionate();
			gameControllAnalogData.beginFunctionate();
			highlights.onBeginFunctionate();
			functionateControll();
			// mobsList gathers the player, heroes and enemies, each inserted by addAndSortFromEnd;
			// it is merged into drawOrderList after decors are filled.
			DrawOrderList mobsList=new DrawOrderList();
			mobsList.addAndSortFromEnd(DrawOrderElementStrateg.getInstance(Strategist.instance.cx,Strategist.instance.cy,Strategist.instance.cy));
			// On the frame the camera enters its long-stay state, the map recomputes which texts
			// are visible, and paint draws them while the state lasts.
			if (Com.cameraWorld.isOnActiveLongStay()) Com.currentGameMap.initVisibleTexts(Com.cameraWorld);
			gameCrossingsWorldData.crossWithEnemy=null;
			gameCrossingsWorldData.crossWithEnemyInd=-1;
			gameCrossingsWorldData.crossWithStrategForJoin=null;
			gameCrossingsWorldData.crossWithStrategFromParty=null;
			gameCrossingsWorldData.crossWithStrategForQuest=null;
			// The last town result feeds a flag that is true when no town was crossed on the
			// previous frame.
			gameCrossingsWorldData.crossWithTownInd=Com.currentGameMap.crossWithTown(Strategist.instance.cx,Strategist.instance.cy,gameCrossingsWorldData.crossWithTownInd==-1);
			// Edge exit detection: the player must be within one tile of a map side, that side's
			// zone must be enabled, and the tile row or column along that side must be flagged.
			// Directions are 2 left, 0 right, 3 top, 1 bottom; at most one is picked, tested in
			// that order.
			gameCrossingsWorldData.nextMapMoveDirect=-1;
			int tind;
			if (Strategist.instance.cx<Tile.width&&Com.currentGameMap.moveToMapsZones[2]&&(tind=(int)MathGame.floor(Strategist.instance.cy,Tile.height))>=0&&tind<Com.currentGameMap.moveToMapsByTileLeft.length&&Com.currentGameMap.moveToMapsByTileLeft[tind]) gameCrossingsWorldData.nextMapMoveDirect=2;
			else if (Strategist.instance.cx>Com.currentGameMap.widthPx-Tile.width&&Com.currentGameMap.moveToMapsZones[0]&&(tind=(int)MathGame.floor(Strategist.instance.cy,Tile.height))>=0&&tind<Com.currentGameMap.moveToMapsByTileRight.length&&Com.currentGameMap.moveToMapsByTileRight[tind]) gameCrossingsWorldData.nextMapMoveDirect=0;
			else if (Strategist.instance.cy<Tile.height&&Com.currentGameMap.moveToMapsZones[3]&&(tind=(int)MathGame.floor(Strategist.instance.cx,Tile.width))>=0&&tind<Com.currentGameMap.moveToMapsByTileTop.length&&Com.currentGameMap.moveToMapsByTileTop[tind]) gameCrossingsWorldData.nextMapMoveDirect=3;
			else if (Strategist.instance.cy>Com.currentGameMap.heightPx-Tile.height&&Com.currentGameMap.moveToMapsZones[1]&&(tind=(int)MathGame.floor(Strategist.instance.cx,Tile.width))>=0&&tind<Com.currentGameMap.moveToMapsByTileBot.length&&Com.currentGameMap.moveToMapsByTileBot[tind]) gameCrossingsWorldData.nextMapMoveDirect=1;
			functionateOtherPlayers(mobsList,compassedPlayerId,-1,compassedQuest);
			EnemysMapListener enemysMapListener;
			// The enemy iterator reports to whichever control scheme is active, 4 being direct and
			// all others analog.
			switch (Com.touchControlType)
			{
			case 4:enemysMapListener=gameControllDirectData;break;
			default:enemysMapListener=gameControllAnalogData;break;
			}
			int enemyInd=Com.EnsMap.iterateCloseEnemys(Com.cameraWorld,Strategist.instance,Com.currentGameMap,mobsList,enemysMapListener);
			// A touched enemy's index and object are kept for the fight check below.
			if (enemyInd>-1)
			{
				gameCrossingsWorldData.crossWithEnemyInd=enemyInd;
				gameCrossingsWorldData.crossWithEnemy=Com.EnsMap.Enemys[enemyInd];
			}
			// Rebuild order: commons elements, the selection highlight, control overlays, then
			// decors (given a temporary list holding only the player), then the mobs merged in.
			drawOrderList.clear();
			GameCommons.instance.functionateDraw(drawOrderList);
			GameSimpleObjectHighlight gameSimpleObjectHighlight=createHighlightObjectForSelection(highlights,false,false);
			if (gameSimpleObjectHighlight!=null) drawOrderList.addAndSortFromEnd(gameSimpleObjectHighlight);
			gameControllDirectData.finishFunctionate(drawOrderList);
			gameControllAnalogData.finishFunctionate(drawOrderList);
			highlights.onEndFunctionate();
			DrawOrderList tmpList=new DrawOrderList();
			tmpList.addAndSortFromEnd(DrawOrderElementStrateg.getInstance(Strategist.instance.cx,Strategist.instance.cy,Strategist.instance.cy));
			Com.currentGameMap.fillDecorsDrawOrder(Com.cameraWorld,drawOrderList,tmpList);
			drawOrderList.mergeWith(mobsList);
			mobsList.clear();
			// Whenever the quest's target hero is present on this map, its position is copied even
			// if it is off-screen; visibility was decided separately in functionateOtherPlayers.
			if (compassedQuest!=null&&gameCrossingsWorldData.crossWithStrategForQuest!=null)
			{
				compassedQuest.calcWaysPlayerPosXClient=gameCrossingsWorldData.crossWithStrategForQuest.cx;
				compassedQuest.calcWaysPlayerPosYClient=gameCrossingsWorldData.crossWithStrategForQuest.cy;
			}
			applyQuestCompassToEnemys(compassedQuest);
			// Touching a non-fightable enemy disables it with an explosion, and touching a
			// fightable one starts a battle. Com.dontFightAndAction suppresses both.
			if (gameCrossingsWorldData.crossWithEnemy!=null&&!Com.dontFightAndAction)
			{
				if (!gameCrossingsWorldData.crossWithEnemy.fightable)
				{
					gameCrossingsWorldData.crossWithEnemy.Enable=false;
					GameEffects.instance.startExplode(gameCrossingsWorldData.crossWithEnemy.cx,gameCrossingsWorldData.crossWithEnemy.cy);
					gameCrossingsWorldData.crossWithEnemy=null;
				}
				else BattleManager.createFightWithMob(gameCrossingsWorldData.crossWithEnemyInd);
			}
			switch (Com.touchControlType)
			{
			case 4:
				functionateDirectControll();
				break;
			default:
				functionateAnalogControll();
				break;
			}
			initUI();
			GameCommons.instance.functionateLater(Com.cameraWorld);
			// While this screen holds input the flag stays true. On the first frame it does not,
			// releaseAllEventLaterOn runs once and the flag drops until control returns.
			if (Com.mainTh.isPFterController(this)) controllReleasCorrectTimeWasActiveGame=true;
			else if (controllReleasCorrectTimeWasActiveGame)
			{
				releaseAllEventLaterOn();
				controllReleasCorrectTimeWasActiveGame=false;
			}
		}
	}
	
	/**
	 * Per-frame timers: trophies, chat post states and blinks, rain rolls and the pet bob offsets.
	 */
	private void functionateAnimations()
	{
		trophyAnimate();
		initPostsState();
		postAnimate();
		// Rain is rolled only in client state 4 while no rain shows. The loop takes one roll per
		// full cfg_TryRainTime, so a long frame can roll several times: accumulator 2500 with
		// period 1000 rolls twice and keeps 500. Each roll compares RandInt(100) with
		// cfg_RainChance.
		if (ClientState.instance.get()==4&&!GameEffects.instance.isDrawRain())
		{
			tryRainAccum+=Mystery.FrameTimeI;
			// A period of zero or less skips rolling entirely while the accumulator keeps growing.
			if (Com.currentGameMap.cfg_TryRainTime>0)
				while (tryRainAccum>=Com.currentGameMap.cfg_TryRainTime)
				{
					if (Mystery.RandInt(100)<Com.currentGameMap.cfg_RainChance) GameEffects.instance.startRain(Com.currentGameMap.cfg_RainWalkTime,Com.currentGameMap.cfg_RainType,Com.cameraWorld);
					tryRainAccum-=Com.currentGameMap.cfg_TryRainTime;
				}
		}
		// The pet bob toggles every 333 units: petOffAcc 0 to 332 gives body -2 and head 1, and
		// 333 to 665 gives 0 and 0.
		Com.petOffAcc+=Mystery.FrameTimeI;
		boolean petUp=(Com.petOffAcc/333)%2==0;
		Com.petOffBody=petUp?-2:0;
		Com.petOffHead=petUp?1:0;
	}
	
	/**
	 * Steps every hero loaded for the current map and ignores heroes loaded for another map. For
	 * each hero it updates animation, highlight flags (2 quest target, 4 nearby party member), pet
	 * following, draw elements, crossing candidates and quest visibility. Each hero is then passed
	 * to both control schemes.
	 */
	private void functionateOtherPlayers(DrawOrderList mobsList,int compassedPlayerId,int targetPlayerId,QuestInPlayer compassedQuest)
	{
		if (HeroesOnMapManager.instance.forMapInd==Com.currentGameMap.serverIndex)
		for (int i=0;i<HeroesOnMapManager.instance.heroes.size();i++)
		{
			HeroOnMap heroOnMap=(HeroOnMap)HeroesOnMapManager.instance.heroes.elementAt(i);
			heroOnMap.iterate((int)Mystery.FrameTimeI);
			heroOnMap.addHighlighFlags=0;
			if (heroOnMap.id==compassedPlayerId) heroOnMap.addHighlighFlags|=2;
			// Re-binds the highlight's hero object to the hero carrying the selected id, so later
			// highlight code reads this frame's object.
			if (heroOnMap.id==highlights.selectedOtherStrategId) highlights.selectedOtherStrategObj=heroOnMap;
			if (heroOnMap.partyId>=0&&heroOnMap.partyId==Strategist.instance.partyId&&Math.abs(heroOnMap.cx-Strategist.instance.cx)<=Com.c_fast_fight_party_join_for_client_pixels_x&&Math.abs(heroOnMap.cy-Strategist.instance.cy)<=Com.c_fast_fight_party_join_for_client_pixels_y)
			{
				heroOnMap.addHighlighFlags|=4;
				isHavePartyForFastFight=true;
			}
			// Pets move one pixel per step until within c_pet_dest_sqr_max squared distance of the
			// hero. With the hero above, the pet climbs and shifts x until the hero-minus-pet
			// difference reaches c_pet_off_x_up. Otherwise it closes the x gap and descends when
			// the hero is below. A pet without a position gets the base offset and a random
			// facing.
			if (heroOnMap.petH>-1&&heroOnMap.petB>-1)
			{
				if (heroOnMap.petX>-1&&heroOnMap.petY>-1) {int dx=heroOnMap.cx-heroOnMap.petX,dy=heroOnMap.cy-heroOnMap.petY;while (dx*dx+dy*dy>Com.c_pet_dest_sqr_max){if (dy<0){if (dx<Com.c_pet_off_x_up){heroOnMap.petX--;heroOnMap.petDirect=1;}if (dx>Com.c_pet_off_x_up){heroOnMap.petX++;heroOnMap.petDirect=0;}heroOnMap.petY--;}else {if (dx<0){heroOnMap.petX--;heroOnMap.petDirect=1;}if (dx>0){heroOnMap.petX++;heroOnMap.petDirect=0;}if (dy>0) heroOnMap.petY++;}dx=heroOnMap.cx-heroOnMap.petX;dy=heroOnMap.cy-heroOnMap.petY;}}
				else {heroOnMap.petX=heroOnMap.cx+Com.c_pet_off_base_x;heroOnMap.petY=heroOnMap.cy+Com.c_pet_off_base_y;heroOnMap.petDirect=Mystery.RandInt(2)==0?1:0;}
			}
			// Heroes standing on a blocked tile get no draw element but still count for crossings
			// and compass checks.
			int tx=(int)MathGame.floor(heroOnMap.cx,Tile.width);
			int ty=(int)MathGame.floor(heroOnMap.cy,Tile.height);
			if (!Com.currentGameMap.getBlockTl(tx,ty))
			{
				DrawOrderElementOtherStrateg drawOrderElementOtherStrateg=DrawOrderElementOtherStrateg.getInstance((short)heroOnMap.cx,(short)heroOnMap.cy,(short)heroOnMap.cy,i);
				mobsList.addAndSortFromEnd(drawOrderElementOtherStrateg);
				DrawOrderElementHitBullt drawOrderElementOtherStrategAniBush=drawOrderElementOtherStrateg.createAniBush();
				if (drawOrderElementOtherStrategAniBush!=null) mobsList.addAndSortFromEnd(drawOrderElementOtherStrategAniBush);
			}
			// Only heroes with swords 1 qualify. The first within 24 pixels becomes the join
			// candidate. The first party member within c_party_fight_tiles tiles, when partyState
			// is not 2, becomes the party-fight candidate.
			switch (heroOnMap.swords)
			{
			case 1:
				if (gameCrossingsWorldData.crossWithStrategForJoin==null&&Math.abs(heroOnMap.cx-Strategist.instance.cx)<=24&&Math.abs(heroOnMap.cy-Strategist.instance.cy)<=24) gameCrossingsWorldData.crossWithStrategForJoin=heroOnMap;
				if (gameCrossingsWorldData.crossWithStrategFromParty==null&&Strategist.instance.partyState!=2&&heroOnMap.partyId==Strategist.instance.partyId&&Math.abs(heroOnMap.cx-Strategist.instance.cx)<=Com.c_party_fight_tiles*Tile.width&&Math.abs(heroOnMap.cy-Strategist.instance.cy)<=Com.c_party_fight_tiles*Tile.height) gameCrossingsWorldData.crossWithStrategFromParty=heroOnMap;
				break;
			}
			if (heroOnMap.id==compassedPlayerId) gameCrossingsWorldData.crossWithStrategForQuest=heroOnMap;
			if (heroOnMap.id==compassedPlayerId&&compassedQuest!=null&&Com.cameraWorld.isPointVisible(heroOnMap.cx,heroOnMap.cy))
			{
				compassedQuest.calcWaysPlayerPosXClient=heroOnMap.cx;
				compassedQuest.calcWaysPlayerPosYClient=heroOnMap.cy;
				compassedQuest.calcWaysPlayerVisibleClient=true;
			}
			gameControllDirectData.processStrategOnMap(heroOnMap);
			gameControllAnalogData.processStrategOnMap(heroOnMap);
		}
	}
	
	/**
	 * Actions for analog schemes, skipped while fighting is suppressed or an enemy was touched. A
	 * map exit is tried once per arrival at an edge: checkMoveToNextMap re-arms only on a frame
	 * outside every exit zone, and the method returns after the attempt. Otherwise, with no menu,
	 * painting allowed and no town taking the action, it runs three checks. It attacks a marked
	 * player in weapon range, then either shows battle info for a join candidate or joins a party
	 * fight, each at most once per 6000.
	 */
	private void functionateAnalogControll()
	{
		if (!Com.dontFightAndAction&&gameCrossingsWorldData.crossWithEnemy==null)
		{
			if (gameCrossingsWorldData.nextMapMoveDirect!=-1)
			{
				if (gameControllAnalogData.checkMoveToNextMap)
				{
					gameControllAnalogData.checkMoveToNextMap=false;
					if (Com.tryMoveToNextMap(gameCrossingsWorldData.nextMapMoveDirect)) waitChangeMap=true;
					return;
				}
			}
			else gameControllAnalogData.checkMoveToNextMap=true;
			if (!MenuManager.instance.isMenuVisible()&&!Com.mainTh.stopPaint&&(gameCrossingsWorldData.crossWithTownInd<0||!GameMapObjectsController.instance.analisMapObject(gameCrossingsWorldData.crossWithTownInd,false)))
			{
				if (gameControllAnalogData.activeForAtackPlayerId>=0&&gameControllAnalogData.activeForAtackPlayerObj!=null&&gameControllAnalogData.activeForAtackPlayerObj.availAtack&&isTargetInWeaponRange((short)gameControllAnalogData.activeForAtackPlayerObj.cx,(short)gameControllAnalogData.activeForAtackPlayerObj.cy))
				{
					BattleManager.createFightWithPlayer(gameControllAnalogData.activeForAtackPlayerId);
					gameControllAnalogData.disableAtackToPlayer();
					gameControllAnalogData.disableControll();
				}
				if (gameCrossingsWorldData.crossWithStrategForJoin!=null&&Mystery.currentTimeMillis-gameControllAnalogData.lastActivateOtherPlayers>=6000)
				{
					BattleManager.showBattleInfoByPlayer(gameCrossingsWorldData.crossWithStrategForJoin.id);
					gameControllAnalogData.lastActivateOtherPlayers=Mystery.currentTimeMillis;
				}
				else if (gameCrossingsWorldData.crossWithStrategFromParty!=null&&Mystery.currentTimeMillis-gameControllAnalogData.lastCheckPartyJoinTime>=6000&&!HeroesOnMapManager.instance.isOldHeroesTilNextLoad())
				{
					BattleManager.createFightJoinToPlayer(gameCrossingsWorldData.crossWithStrategFromParty.id);
					gameControllAnalogData.lastCheckPartyJoinTime=Mystery.currentTimeMillis;
				}
			}
		}
	}
	
	/**
	 * Actions for point-and-go, where a touched enemy halts control. With no menu, the chosen
	 * target acts on arrival. An enemy in weapon range starts a fight, and a hidden-activation
	 * town under the player is analysed and halts control. A map-move target fires on the chosen
	 * edge tile with matching direction, and a town target fires on contact. A hero in range is
	 * joined when peaceful, attacked when attackable, else walking stops.
	 */
	private void functionateDirectControll()
	{
		if (!Com.dontFightAndAction)
		{
			if (gameCrossingsWorldData.crossWithEnemy!=null)
			{
				gameControllDirectData.disableControll();
			}
			else if (!MenuManager.instance.isMenuVisible()&&!Com.mainTh.stopPaint)
			{
				if (gameControllDirectData.moveTarget!=null&&gameControllDirectData.moveTarget.selectedEnemyInd>=0)
				{
					Enemy enemy=Com.EnsMap.Enemys[gameControllDirectData.moveTarget.selectedEnemyInd];
					if (isTargetInWeaponRange(enemy.cx,enemy.cy))
					{						
						BattleManager.createFightWithMob(gameControllDirectData.moveTarget.selectedEnemyInd);
						gameControllDirectData.disableControll();
						return;
					}
				}
				if (gameCrossingsWorldData.crossWithTownInd>=0&&Com.currentGameMap.towns[gameCrossingsWorldData.crossWithTownInd].isHiddenActivation()&&GameMapObjectsController.instance.analisMapObject(gameCrossingsWorldData.crossWithTownInd,false))
				{
					gameControllDirectData.disableControll();
				}
				else
				{
					if (gameControllDirectData.moveTarget!=null)
					if (gameControllDirectData.moveTarget.selectedMapMove>=0)
					{
						if (gameCrossingsWorldData.nextMapMoveDirect==gameControllDirectData.moveTarget.selectedMapMove&&MathGame.floor(Strategist.instance.cx,Tile.width)==gameControllDirectData.moveTarget.selectedMapMoveX&&MathGame.floor(Strategist.instance.cy,Tile.height)==gameControllDirectData.moveTarget.selectedMapMoveY)
						{
							gameControllDirectData.disableControll();
							if (Com.tryMoveToNextMap(gameCrossingsWorldData.nextMapMoveDirect))
							{
								waitChangeMap=true;
								return;
							}
						}
					}
					else if (gameControllDirectData.moveTarget.selectedTown>=0)
					{
						Town town=Com.currentGameMap.towns[gameControllDirectData.moveTarget.selectedTown];
						if (town.isCrossWith(Strategist.instance.cx,Strategist.instance.cy,1,1))
						{
							int townind=gameControllDirectData.moveTarget.selectedTown;
							gameControllDirectData.disableControll();
							if (GameMapObjectsController.instance.analisMapObject(townind,false)) return;
						}
					}
					else if (gameControllDirectData.moveTarget.selectedOtherStrategId>=0&&gameControllDirectData.moveTarget.selectedOtherStrategObj!=null&&isTargetInWeaponRange((short)gameControllDirectData.moveTarget.selectedOtherStrategObj.cx,(short)gameControllDirectData.moveTarget.selectedOtherStrategObj.cy))
					{
						if (gameControllDirectData.moveTargetPeacefull)
						{
							BattleManager.createFightJoinToPlayer(gameControllDirectData.moveTarget.selectedOtherStrategObj.id);
							gameControllDirectData.disableControll();
						}
						else
						{
							if (gameControllDirectData.moveTarget.selectedOtherStrategObj.availAtack)
							{
								BattleManager.createFightWithPlayer(gameControllDirectData.moveTarget.selectedOtherStrategObj.id);
								gameControllDirectData.disableControll();
							}
							else gameControllDirectData.disablePathWalk();
						}
					}
					if (gameCrossingsWorldData.crossWithStrategFromParty!=null&&Mystery.currentTimeMillis-gameControllDirectData.lastCheckPartyJoinTime>=6000&&!HeroesOnMapManager.instance.isOldHeroesTilNextLoad())
					{
						BattleManager.createFightJoinToPlayer(gameCrossingsWorldData.crossWithStrategFromParty.id);
						gameControllDirectData.lastCheckPartyJoinTime=Mystery.currentTimeMillis;
						gameControllDirectData.disableControll();
					}
				}
			}
		}
	}
	
	/**
	 * Two checks. The straight-line distance must be within avatarAtackDistance, compared squared.
	 * Then a walkable path must exceed that distance by at most Tile.diagonal; a negative length
	 * means no path. Example: attack distance 40 passes with a path of 40 + Tile.diagonal and
	 * fails one pixel longer.
	 */
	private boolean isTargetInWeaponRange(short targetX,short targetY)
	{
		int dx=Strategist.instance.cx-targetX,dy=Strategist.instance.cy-targetY;
		if (dx*dx+dy*dy<=(Strategist.instance.avatarAtackDistance*Strategist.instance.avatarAtackDistance)) 
		{
			int pathLen=Com.currentGameMap.getPathLengthInPixelsWithTilesPrecision(Strategist.instance.cx,Strategist.instance.cy,targetX,targetY,true);
			if (pathLen>=0&&pathLen-Strategist.instance.avatarAtackDistance<=Tile.diagonal) return true;
		}
		return false;
	}
	
	/**
	 * Turns this frame's input into movement, moves the player in sub-steps while recording the
	 * walk, then updates the camera.
	 */
	private void functionateControll()
	{
		switch (Com.touchControlType)
		{
		case 0:
		case 2:
		case 3:
			// Analog moves are rebuilt from the stick each frame. Past the dead zone, an axis
			// engages when its squared component exceeds a quarter of the squared length, i.e.
			// when the component is over half the length. Stick offset (30,10) gives right only,
			// and (20,20) gives right and down. Slots are 1 right, 3 down, 5 left, 7 up.
			gameControllAnalogData.disableControll();
			if (drawJoystick||joystickActive)
			{
				int dx=joystickStickX-joystickCenterX,dy=joystickStickY-joystickCenterY;
				int dl=dx*dx+dy*dy;
				if (dl>joystickDeathZone*joystickDeathZone)
				{
					int cor=dl/4;
					if (dy*dy>cor) if (dy<0) gameControllAnalogData.playerActiveMoves[7]=true;else gameControllAnalogData.playerActiveMoves[3]=true;
					if (dx*dx>cor) if (dx<0) gameControllAnalogData.playerActiveMoves[5]=true; else gameControllAnalogData.playerActiveMoves[1]=true;
				}
			}
			break;
		case 1:
			// Auto-move stops outside client state 4 or under a menu, and any directions it held
			// are released.
			if (ClientState.instance.get()!=4||MenuManager.instance.isMenuVisible()) if (autoMove) autoMove=false;
			if (!autoMove)
			{
				if (fixU) {fixU=false;releasUp();}
				if (fixD) {fixD=false;releasDown();}
				if (fixL) {fixL=false;releasLeft();}
				if (fixR) {fixR=false;releasRight();}
			}
			// Recomputes held directions toward the target each frame with the same half-length
			// rule, using world coordinates relative to the player. Only directions that were held
			// and are no longer wanted get released.
			if (autoMove)
			{
				boolean sU=fixU,sD=fixD,sL=fixL,sR=fixR;
				fixU=false;fixD=false;fixL=false;fixR=false;
				int dx=Com.cameraWorld.getCx()+autoMoveX-Strategist.instance.cx,dy=Com.cameraWorld.getCy()+autoMoveY-Strategist.instance.cy;
				int cor=(dx*dx+dy*dy)/4;
				if (dy*dy>cor) if (dy<0) {pressUp();fixU=true;} else {pressDown();fixD=true;}
				if (dx*dx>cor) if (dx<0) {pressLeft();fixL=true;} else {pressRight();fixR=true;}
				if (sU!=fixU&&sU) releasUp();
				if (sD!=fixD&&sD) releasDown();
				if (sL!=fixL&&sL) releasLeft();
				if (sR!=fixR&&sR) releasRight();
			}
			break;
		}
		// Splits the frame into steps of at most 50: 130 runs as 50, 50, 30; exactly 100 runs as
		// 50, 50; 0 runs once with 0. Each step moves the player and feeds the walk recorder.
		long timeLeftAcc=Mystery.FrameTimeI,workTime;
		while (timeLeftAcc>=0)
		{
			if (timeLeftAcc>50)
			{
				workTime=50;
				timeLeftAcc-=50;
			}
			else
			{
				workTime=timeLeftAcc;
				timeLeftAcc=-1;
			}
		    long saveWorkTime=workTime;
		    switch (Com.touchControlType)
		    {
		    case 4:
		    	// When the path follower cannot continue, control stops and the path's start and
		    	// end keys are logged.
		    	if (!gameControllDirectData.pathFolower.folow(Strategist.instance,workTime,Strategist.instance.avatarWalkSpeed,Com.currentGameMap))
		    	{
		    		gameControllDirectData.disableControll();
		    		try{System.out.println("WARNING Can't achive animateMovement target: on "+Com.currentGameMap.nameId+" "+(int)gameControllDirectData.curPathFindingKeys[0][0]+"x"+(int)gameControllDirectData.curPathFindingKeys[0][1]+"->"+(int)gameControllDirectData.curPathFindingKeys[1][0]+"x"+(int)gameControllDirectData.curPathFindingKeys[1][1]);}catch (Exception e){e.printStackTrace();}
		    	}
		    	break;
		    default:
				gameControllAnalogData.initMoveDirectionResult();
				Strategist.instance.animateMovement(workTime,Strategist.instance.avatarWalkSpeed,Com.currentGameMap,gameControllAnalogData.playerActiveMoveDirectResult,false,-1,-1);
				break;
		    }
			myPathIterate(saveWorkTime);
		}
		Strategist.instance.animate();
		switch (Com.touchControlType)
		{
		case 4:gameControllDirectData.updateWorldCamera();break;
		default:Com.cameraWorld.smoothMoveTo(Strategist.instance.getXForCamera(),Strategist.instance.getYForCamera());break;
		}
		// Standing on a blocked tile triggers Com.sendWhatInBlock every frame it lasts.
		if (Com.currentGameMap.getBlockTl((int)MathGame.floor(Strategist.instance.cx,Tile.width),(int)MathGame.floor(Strategist.instance.cy,Tile.height))) Com.sendWhatInBlock();
	}
	
	/**
	 * Returns true when the world step must be skipped: the game loop is unavailable,
	 * Com.skipGameLoop was set, or a map change is pending. The skip flag is consumed here, so it
	 * skips one frame. Network events and the UI container tick run first in all three cases.
	 */
	private boolean functionateFromBackgroundThread()
	{
		boolean skipped=true;
		functionateUnderDrawProgress();
		GameCommons.instance.uiConteiner.functional((int)Mystery.FrameTimeI);
		if (!Com.skipGameLoop&&GameCommons.instance.isGameLoopAvailable())
		{
			HeroesOnMapManager.instance.applyHeroes();
			if (!waitChangeMap)
			{
				QuestStrateg.instance.tryCalculateWays(Com.currentGameMap,Com.EnsMap,Strategist.instance);
				QuestStrateg.instance.processUpdateKillPlayers(Strategist.instance);
				skipped=false;
			}
		}
		else Com.skipGameLoop=false;
		return skipped;
	}
	
	/**
	 * Lays out the whole HUD each frame from current state: soft buttons, mount visibility, the
	 * location tint, and positions in two stacked columns, plus life bar, party, duel and trade
	 * lists. Sliding mounts compare this frame's target visibility with the previous frame's. It
	 * also resets latencyVal so the latency text is measured fresh.
	 */
	public void initUI()
	{
		String[][] partyInfo;
		// The party table reference is read once under partyInfoLock and used for the rest of this
		// call, so the row count and row data come from the same table.
		synchronized (Strategist.instance.partyInfoLock)
		{
			partyInfo=Strategist.instance.partyInfo;
		}
		boolean prevVisSetn=curVisSetn;
		curVisSetn=true;
		boolean prevVisGold=curVisGold,prevVisCrys=curVisCrys,prevVisVip=curVisVip,prevVisProtection=curVisProtection,prevVisMiniMap=curVisMiniMap;
		// First pass after Set: the previous visibility comes from the components themselves, so
		// mounts that are already hidden don't slide.
		if (!prevVisSetn)
		{
			prevVisGold=uiMountGold.enabled;
			prevVisCrys=uiMountCrys.enabled;
			prevVisVip=uiMountVip.enabled;
			prevVisProtection=uiMountProtection.enabled;
			prevVisMiniMap=uiMountMiniMap.enabled;
		}
		switch (Com.touchControlType)
		{
		case 4:
			if (uiSoftMid!=null) uiSoftMid.enabled=true;
			if (uiSoftLeft!=null) uiSoftLeft.enabled=false;
			if (uiSoftRight!=null) uiSoftRight.enabled=false;
			break;
		default:
			// Analog schemes swap the single middle soft key for left and right keys while an
			// enemy is within attack reach (closestEnemyForAtack >= 0).
			if (gameControllAnalogData.closestEnemyForAtack<0)
			{
				if (uiSoftMid!=null) uiSoftMid.enabled=true;
				if (uiSoftLeft!=null) uiSoftLeft.enabled=false;
				if (uiSoftRight!=null) uiSoftRight.enabled=false;
			}
			else
			{
				if (uiSoftMid!=null) uiSoftMid.enabled=false;
				if (uiSoftLeft!=null) uiSoftLeft.enabled=true;
				if (uiSoftRight!=null) uiSoftRight.enabled=true;
			}
			break;
		}
		uiMountName.enabled=true;
		uiMountLevel.enabled=true;
		// Gold, crystals, VIP and protection show when guiMode is 2, or when guiMode is not 0 and
		// the camera is in long stay. VIP also needs vipStatus >= 0, and protection its flag.
		curVisGold=(Com.cameraWorld.isActiveLongStay()||Strategist.instance.guiMode==2)&&Strategist.instance.guiMode!=0;
		curVisCrys=(Com.cameraWorld.isActiveLongStay()||Strategist.instance.guiMode==2)&&Strategist.instance.guiMode!=0;
		curVisVip=(Strategist.instance.vipStatus>=0)&&(Com.cameraWorld.isActiveLongStay()||Strategist.instance.guiMode==2)&&Strategist.instance.guiMode!=0;
		curVisProtection=Strategist.instance.protectionStatus&&(Com.cameraWorld.isActiveLongStay()||Strategist.instance.guiMode==2)&&Strategist.instance.guiMode!=0;
		uiMountLocation.enabled=true;
		uiMountPlayersLatency.enabled=true;
		uiMountPost0.enabled=true;
		uiMountPost1.enabled=true;
		uiMountPost2.enabled=true;
		uiMountPost3.enabled=true;
		uiMountParty.enabled=partyInfo.length>0;
		uiMountTrade.enabled=Strategist.instance.tradesCount()>0;
		uiMountDuels.enabled=BattleCallsHero.instance.getCallsCount()>0;
		uiMountQuestInfo.enabled=(Strategist.instance.compassMode&1)!=0&&QuestStrateg.instance.isHaveCompassedQuestPreviewText();
		// The minimap also stays up while a finger drags over it, and it needs guiDrawMiniMap.
		curVisMiniMap=(Com.cameraWorld.isActiveLongStay()||Strategist.instance.guiMode==2||dragOverMinimap)&&Strategist.instance.guiDrawMiniMap&&Strategist.instance.guiMode!=0;
		uiMountLifeBar.enabled=true;
		// Forces the latency text and latency paints to measure again from Com.lagTimeLast.
		latencyVal=-1;
		// -1 means no background tint; home maps, non-peaceful maps and battle-reject maps each
		// get their own color.
		uiMountLocation.overBackGroundColor=-1;
		if (Com.currentGameMap.home) uiMountLocation.overBackGroundColor=684039;
		else if (!Com.currentGameMap.peacefull) uiMountLocation.overBackGroundColor=Com.currentGameMap.battleReject?7960953:9765121;
		int clanW=Com.fontClan.getTextWidth(Strategist.instance.clanIcon),nameW=Com.fontBig.getTextWidth(Strategist.instance.GP_Name);
		uiOverlay.setPosition(uiScreenWidth,uiScreenHeight,0,0,4,0,0,Com.cameraWorld.getCw(),0,Com.cameraWorld.getCh(),true);
		switch (Com.touchControlType)
		{
		case 2:
		case 3:
			uiJoystickZone.enabled=!MenuManager.instance.isMenuVisible();
			// Types 2 and 3 pass different horizontal anchors and keep the zone clear of the soft
			// keys. The zone is sized to the ring plus one pixel each side, and the joystick
			// centre is the middle of that zone.
			uiJoystickZone.setPosition(uiScreenWidth,uiScreenHeight,Com.touchControlType==2?0:2,ImagesGlobal.joystickStick.getWidth()/2,5,GUIHandler.getSoftkeyHeight(Com.fontBig,GameCommons.instance.guiSoftSpacing)+4+ImagesGlobal.joystickStick.getHeight()/2,0,joystickRadius*2+2,0,joystickRadius*2+2,true);
			joystickCenterX=uiJoystickZone.widthContentByPosition/2;
			joystickCenterY=uiJoystickZone.heightContentByPosition/2;
			break;
		default:
			uiJoystickZone.enabled=false;
			break;
		}
		// Left column: each mount goes 4 pixels below the component returned by the previous
		// setPosition, width fit to its text plus symbol glyphs. VIP and protection are placed
		// only while shown or sliding, so a hidden one leaves no gap.
		UIComponent prevComponent=uiMountName.setPosition(uiScreenWidth,uiScreenHeight,0,0,8,4,0,clanW+nameW+2,0,Com.fontBig.fontHeight,true);
		prevComponent=uiMountLevel.setPosition(uiScreenWidth,uiScreenHeight,0,0,8,prevComponent.y+prevComponent.height+4,0,Com.fontDigitGame.getTextWidth(getMountLevelText())+2,0,Com.fontDigitGame.fontHeight,true);
		prevComponent=uiMountGold.setPosition(uiScreenWidth,uiScreenHeight,0,0,8,prevComponent.y+prevComponent.height+4,0,Com.fontDigitGame.getTextWidth(getMountGoldText())+Com.fontBig.getTextWidth("\u027c\u027d")+2,0,Com.fontDigitGame.fontHeight,true);
		prevComponent=uiMountCrys.setPosition(uiScreenWidth,uiScreenHeight,0,0,8,prevComponent.y+prevComponent.height+4,0,Com.fontDigitGame.getTextWidth(getMountCrysText())+Com.fontBig.getTextWidth("\u027e\u027f")+2,0,Com.fontDigitGame.fontHeight,true);
		if (uiMountVip.enabled||curVisVip) prevComponent=uiMountVip.setPosition(uiScreenWidth,uiScreenHeight,0,0,8,prevComponent.y+prevComponent.height+4,0,Com.fontDigitGame.getTextWidth(getMountVipText())+Com.fontBig.getTextWidth("\u02e6\u02e7")+2,0,Com.fontDigitGame.fontHeight,true);
		if (uiMountProtection.enabled||curVisProtection) prevComponent=uiMountProtection.setPosition(uiScreenWidth,uiScreenHeight,0,0,8,prevComponent.y+prevComponent.height+4,0,Com.fontDigitGame.getTextWidth(getMountProtectionText())+Com.fontBig.getTextWidth("\u030e\u030f")+2,0,Com.fontDigitGame.fontHeight,true);
		// Chat posts stack from just above the soft keys, and each later post derives its offset
		// from the previous post's y.
		if (uiMountPost0.enabled) prevComponent=uiMountPost0.setPosition(uiScreenWidth,uiScreenHeight,0,0,5,GUIHandler.getSoftkeyHeight(Com.fontBig,GameCommons.instance.guiSoftSpacing)+25,0,35,0,25,true);
		if (uiMountPost1.enabled) prevComponent=uiMountPost1.setPosition(uiScreenWidth,uiScreenHeight,0,0,5,uiScreenHeight-prevComponent.y,0,35,0,25,true);
		if (uiMountPost2.enabled) prevComponent=uiMountPost2.setPosition(uiScreenWidth,uiScreenHeight,0,0,5,uiScreenHeight-prevComponent.y,0,35,0,25,true);
		if (uiMountPost3.enabled) uiMountPost3.setPosition(uiScreenWidth,uiScreenHeight,0,0,5,uiScreenHeight-prevComponent.y,0,35,0,25,true);
		// Right column, each mount 4 pixels below the last: location, players and latency, minimap
		// at two pixels per tile, and quest info.
		prevComponent=uiMountLocation.setPosition(uiScreenWidth,uiScreenHeight,2,0,8,4,0,Com.fontBig.getTextWidth(getMountLocationText())+2,0,Com.fontBig.fontHeight,true);
		int playersW=Com.fontDigitGame.getTextWidth(Com.getPlayersInGameFix());
		int latencyW=Com.fontDigitGame.getTextWidth(getMountLatencyText());
		int latencyWA=Com.fontBig.getTextWidth(getMountLatencyAddText());
		prevComponent=uiMountPlayersLatency.setPosition(uiScreenWidth,uiScreenHeight,2,0,8,prevComponent.y+prevComponent.height+4,0,playersW+latencyW+2+2+ImagesGlobal.playersIcon.getWidth()+latencyWA,0,Com.fontDigitGame.fontHeight,true);
		if (uiMountMiniMap.enabled||curVisMiniMap) prevComponent=uiMountMiniMap.setPosition(uiScreenWidth,uiScreenHeight,2,0,8,prevComponent.y+prevComponent.height+4,0,Com.currentGameMap.widthTl*2,0,Com.currentGameMap.heightTl*2,true);
		if (uiMountQuestInfo.enabled) prevComponent=uiMountQuestInfo.setPosition(uiScreenWidth,uiScreenHeight,2,0,8,prevComponent.y+prevComponent.height+4,0,Math.min(QuestStrateg.instance.compassQuestInfoMaxWidth,Com.fontSmall.fontWidth*8)+4,0,Mystery.getHeightForElementsWithSpacing((QuestStrateg.instance.compassQuestInfoTextsWidth==null?0:QuestStrateg.instance.compassQuestInfoTextsWidth.length)+1+(QuestStrateg.instance.getCompassedQuestTimerInfo()>=0?1:0),Com.fontSmall.fontHeight,1),true);
		// Bottom edge = position y plus both paddings plus content height of whichever
		// right-column mount was placed last.
		uiYEndRight=prevComponent.yByPosition+prevComponent.paddingBottom+prevComponent.paddingTop+prevComponent.heightContentByPosition;
		// The life bar sits above the soft keys. Duels stack relative to it, and trades stack
		// relative to duels when those are shown, otherwise to the life bar.
		prevComponent=uiMountLifeBar.setPosition(uiScreenWidth,uiScreenHeight,3,0,5,GUIHandler.getSoftkeyHeight(Com.fontBig,GameCommons.instance.guiSoftSpacing)+4,0,125,0,8,true);
		if (uiMountParty.enabled)
		{
			// Party rows are 25 pixels tall, with the width of the longest name.
			int h=partyInfo.length*25;
			int w=0;
			for (int i=0;i<partyInfo.length;i++) w=Math.max(w,Com.fontBig.getTextWidth(partyInfo[i][0]));
			uiMountParty.setPosition(uiScreenWidth,uiScreenHeight,2,1,5,GUIHandler.getSoftkeyHeight(Com.fontBig,GameCommons.instance.guiSoftSpacing)+25,0,w,0,h,true);
		}
		if (uiMountDuels.enabled)
		{
			// Rows are one big-font line plus a pixel; widths are cached here for centring in
			// paintUIComponent.
			int callsCount=Math.min(MOUNT_DUELS_SHOW_MAX_COUNT,BattleCallsHero.instance.getCallsCount());
			int h=callsCount*(Com.fontBig.fontHeight+1);
			int w=0;
			Vector calls=BattleCallsHero.instance.getCalls();
			for (int i=0;i<callsCount;i++)
			{
				BattleCall call=(BattleCall)calls.elementAt(i);
				int textWidth=Com.fontBig.getTextWidth(call.getTitleForFastInfo());
				w=Math.max(w,textWidth);
				uiMountDuelsTextsWidths[i]=textWidth;
			}
			prevComponent=uiMountDuels.setPosition(uiScreenWidth,uiScreenHeight,3,0,10,prevComponent.yByPosition,0,w,0,h,true);
		}
		if (uiMountTrade.enabled)
		{
			int tradesCount=Math.min(MOUNT_TRADE_SHOW_MAX_COUNT,Strategist.instance.tradesCount());
			int h=tradesCount*(Com.fontBig.fontHeight+1);
			int w=0;
			for (int i=0;i<tradesCount;i++)
			{
				PlayersTrade trade=(PlayersTrade)Strategist.instance.trades.elementAt(i);
				TradeSuggestion invertSuggestion=trade.findInvertSuggestion(Strategist.instance.id);
				int textWidth=Com.fontBig.getTextWidth(invertSuggestion.getTitleForFastInfo());
				w=Math.max(w,textWidth);
				uiMountTradeTextsWidths[i]=textWidth;
			}
			uiMountTrade.setPosition(uiScreenWidth,uiScreenHeight,3,0,10,prevComponent.yByPosition,0,w,0,h,true);
		}
		tryAnimateMountLeft(uiMountGold,curVisGold,prevVisGold);
		tryAnimateMountLeft(uiMountCrys,curVisCrys,prevVisCrys);
		tryAnimateMountLeft(uiMountVip,curVisVip,prevVisVip);
		tryAnimateMountLeft(uiMountProtection,curVisProtection,prevVisProtection);
		tryAnimateMountRight(uiMountMiniMap,curVisMiniMap,prevVisMiniMap);
	}
	
	/**
	 * With GUI animation on, a visibility change slides the mount in from, or out to, one width
	 * past the left edge over 140. The component stays enabled during the slide, and
	 * finishAnimationXUIComponent then applies the final state. With animation off, the state
	 * applies at once.
	 */
	private void tryAnimateMountLeft(UIComponent uiMount,boolean curVis,boolean prevVis)
	{
		if (GameCommons.instance.guiAnimate)
		{
			if (curVis!=prevVis)
			{
				uiMount.enabled=true;
				if (curVis) uiMount.startAnimationX(-uiMount.width,uiMount.xByPosition,140L);
				else uiMount.startAnimationX(uiMount.xByPosition,-uiMount.width,140L);
			}
		}
		else uiMount.enabled=curVis;
	}
	
	/**
	 * Same as tryAnimateMountLeft, but the slide starts or ends at the right screen edge.
	 */
	private void tryAnimateMountRight(UIComponent uiMount,boolean curVis,boolean prevVis)
	{
		if (GameCommons.instance.guiAnimate)
		{
			if (curVis!=prevVis)
			{
				uiMount.enabled=true;
				if (curVis) uiMount.startAnimationX(uiScreenWidth,uiMount.xByPosition,140L);
				else uiMount.startAnimationX(uiMount.xByPosition,uiScreenWidth,140L);
			}
		}
		else uiMount.enabled=curVis;
	}
	
	/**
	 * Experience progress in hundredths of a percent, split at the point. Exp 1234 of 5000 gives
	 * 2468, shown as 24.68 with % after the level and its suffix string.
	 */
	public String getMountLevelText()
	{
		long part=Strategist.instance.GP_Exp*10000L/Strategist.instance.GP_NextLevelExp;
		return Strategist.instance.GP_Level+"\u0443\u0440 "+Long.toString(part/100L)+"."+Mystery.fillString(String.valueOf(part%100L),'0',2)+"%";
	}
	
	private String getMountCrysText()
	{
		return String.valueOf(Strategist.instance.GP_Crystals);
	}
	
	private String getMountGoldText()
	{
		return String.valueOf(Strategist.instance.GP_Money);
	}
	
	/**
	 * Formats the remaining time as minutes:seconds, each padded to two digits. Minutes are not
	 * wrapped into hours, so 3725000 gives 62:05.
	 */
	public String getMountVipText()
	{
		long d=Strategist.instance.vipStatusEndTime/1000L;
		int s=(int)(d%60L),m=(int)(d/60L);
		return (m<10?"0"+m:""+m)+":"+(s<10?"0"+s:""+s);
	}

	/**
	 * Same minutes:seconds format as getMountVipText, applied to protection time.
	 */
	public String getMountProtectionText()
	{
		long d=Strategist.instance.protectionStatusEndTime/1000L;
		int s=(int)(d%60L),m=(int)(d/60L);
		return (m<10?"0"+m:""+m)+":"+(s<10?"0"+s:""+s);
	}
	
	/**
	 * The map name is cut by MystFont.substringSpecialString with limit 16 before display.
	 */
	public String getMountLocationText()
	{
		return MystFont.substringSpecialString(16,Com.currentGameMap.nameLiteral,"\u0259");
	}
	
	/**
	 * At 8000 or more since the last lag mark, the elapsed time replaces Com.lagShowTime.
	 * getMountLatencyAddText adds a glyph pair, and paintLatencyText switches to red digits at the
	 * same threshold.
	 */
	public String getMountLatencyText()
	{
		if (latencyVal<0) latencyVal=Mystery.currentTimeMillis-Com.lagTimeLast;
		return latencyVal>=8000L?String.valueOf(latencyVal):String.valueOf(Com.lagShowTime);
	}
	
	public String getMountLatencyAddText()
	{
		if (latencyVal<0) latencyVal=Mystery.currentTimeMillis-Com.lagTimeLast;
		return latencyVal>=8000L?"\u0282\u0283":"";
	}
	
	/**
	 * Draws the latency value one pixel right of offset, on the component's top line.
	 */
	public void paintLatencyText(Graphics g,int offset)
	{
		if (latencyVal<0) latencyVal=Mystery.currentTimeMillis-Com.lagTimeLast;
		if (latencyVal>=8000L)
		{
			String s=String.valueOf(latencyVal);
			Com.fontDigitGameRed.writeText(g,s,offset+1,0);
		}
		else
		{
			String s=String.valueOf(Com.lagShowTime);
			Com.fontDigitGame.writeText(g,s,offset+1,0);
		}
	}
	
	/**
	 * Draws the stale-latency glyph pair over the right end of the players and latency mount,
	 * vertically centred in its content.
	 */
	public void paintLatencyTextOver(Graphics g)
	{
		if (uiMountPlayersLatency.enabled)
		{
			if (latencyVal<0) latencyVal=Mystery.currentTimeMillis-Com.lagTimeLast;
			if (latencyVal>=8000L)
			{
				int w=Com.fontBig.getTextWidth("\u0282\u0283");
				int y=uiMountPlayersLatency.yContent+(uiMountPlayersLatency.heightContent-Com.fontBig.fontHeight)/2;
				int x=uiMountPlayersLatency.xContent+uiMountPlayersLatency.widthContent-w;
				Com.fontBig.writeText(g,"\u0282\u0283",x,y);
			}
		}
	}
	
	public void paintSymbolOnMount(Graphics g,UIComponent uiComponent,String symbol)
	{
		GameCommons.paintSymbolOnMount(g,uiComponent,symbol,1,false);
	}
	
	/**
	 * Second paint pass for mounts: currency glyphs over gold, crystals, VIP and protection. Quest
	 * info text is right-aligned 4 pixels from the content edge, one row per line: name, optional
	 * timer, then description lines.
	 */
	public void paintUIComponentOver(UIComponent uiComponent,Graphics g)
	{
		switch (uiComponent.id)
		{
		case UI_MOUNT_GOLD:
			paintSymbolOnMount(g,uiMountGold,"\u027c\u027d");
			break;
		case UI_MOUNT_CRYS:
			paintSymbolOnMount(g,uiMountCrys,"\u027e\u027f");
			break;
		case UI_MOUNT_VIP:
			paintSymbolOnMount(g,uiMountVip,"\u02e6\u02e7");
			break;
		case UI_MOUNT_PROTECTION:
			paintSymbolOnMount(g,uiMountProtection,"\u030e\u030f");
			break;
		case UI_MOUNT_QUEST_INFO:
			if (QuestStrateg.instance.isHaveCompassedQuestPreviewText())
			{
				// In component state 1, a dark backing is filled behind the full quest text width.
				if (uiComponent.state==1)
				{
					g.setColor(4210752);
					g.fillRect(uiComponent.xContent+uiComponent.widthContent-4-QuestStrateg.instance.compassQuestInfoMaxWidth,uiComponent.yContent,QuestStrateg.instance.compassQuestInfoMaxWidth+4,uiComponent.heightContent);
				}
				int startTextY=0;
				Com.fontSmall.writeText(g,QuestStrateg.instance.compassQuestInfoName,uiComponent.xContent+uiComponent.widthContent-4-QuestStrateg.instance.compassQuestInfoNameWidth,startTextY+uiComponent.yContent,StringResources.FONT_ACCORDINGS);
				startTextY+=Com.fontSmall.fontHeight+1;
				int time=QuestStrateg.instance.getCompassedQuestTimerInfo();
				if (time>=0)
				{
					String text="\u035d"+time;
					Com.fontSmall.writeText(g,text,uiComponent.xContent+uiComponent.widthContent-4-Com.fontSmall.getTextWidth(text),startTextY+uiComponent.yContent,StringResources.FONT_ACCORDINGS);
					startTextY+=Com.fontSmall.fontHeight+1;
				}
				for (int i=0;i<QuestStrateg.instance.compassQuestInfoText.length;i++)
				{
					Com.fontSmall.writeText(g,QuestStrateg.instance.compassQuestInfoText[i],uiComponent.xContent+uiComponent.widthContent-4-QuestStrateg.instance.compassQuestInfoTextsWidth[i],startTextY+uiComponent.yContent,StringResources.FONT_ACCORDINGS);
					startTextY+=Com.fontSmall.fontHeight+1;
				}
			}
			break;
		}
	}

	/**
	 * First paint pass for each component, drawn in the component's content coordinates.
	 */
	public void paintUIComponent(UIComponent uiComponent,Graphics g)
	{
		switch (uiComponent.id)
		{
		case UI_MOUNT_NAME:
			int clanW=Com.fontClan.getTextWidth(Strategist.instance.clanIcon);
			Com.fontClan.writeText(g,Strategist.instance.clanIcon,1,(uiComponent.heightContent-Com.fontClan.fontHeight)/2);
			Com.fontBig.writeText(g,Strategist.instance.GP_Name,clanW+1,0);
			break;
		case UI_MOUNT_LEVEL:
			Com.fontDigitGame.writeText(g,getMountLevelText(),1,0);
			break;
		case UI_MOUNT_GOLD:
			Com.fontDigitGame.writeText(g,getMountGoldText(),1,0);
			break;
		case UI_MOUNT_CRYS:
			Com.fontDigitGame.writeText(g,getMountCrysText(),1,0);
			break;
		case UI_MOUNT_VIP:
			Com.fontDigitGame.writeText(g,getMountVipText(),1,0);
			break;
		case UI_MOUNT_PROTECTION:
			Com.fontDigitGame.writeText(g,getMountProtectionText(),1,0);
			break;
		case UI_MOUNT_LOCATION:
			Com.fontBig.writeText(g,getMountLocationText(),1,0);
			break;
		case UI_MOUNT_PLAYERS_LATENCY:
			String s=Com.getPlayersInGameFix();
			int w=Com.fontDigitGame.getTextWidth(s);
			Com.fontDigitGame.writeText(g,s,1,0);
			g.drawImage(ImagesGlobal.playersIcon,w+1+1,(uiComponent.heightContent-ImagesGlobal.playersIcon.getHeight())/2,0);
			paintLatencyText(g,w+1+1+ImagesGlobal.playersIcon.getWidth()+1);
			break;
		// Disabled posts show a greyed icon; enabled ones vanish during the blink's off slices.
		// With 2000 left, 2000 % 800 = 400 >= 300 and the icon shows. At 1850, 1850 % 800 = 250 <
		// 300 and it is hidden.
		case UI_MOUNT_POST_0:
			g.drawImage(ImagesGlobal.uiSideArrow,0,0,0);
			if (post1State<=0) g.drawImage(ImagesGlobal.iconChatDisable,(uiComponent.width-ImagesGlobal.iconChatDisable.getWidth())/2,(uiComponent.height-ImagesGlobal.iconChatDisable.getHeight())/2,0);
			else if (post1BlinkTime<=0||post1BlinkTime%(POST_BLINK_SHOW_TIME+POST_BLINK_HIDE_TIME)>=POST_BLINK_HIDE_TIME)
			{
				Image image;
				if (post1State==2) image=ImagesGlobal.iconChatCommonSelect;
				else image=ImagesGlobal.iconChatCommon;
				g.drawImage(image,(uiComponent.width-image.getWidth())/2,(uiComponent.height-image.getHeight())/2,0);
			}
			break;
		case UI_MOUNT_POST_1:
			g.drawImage(ImagesGlobal.uiSideArrow,0,0,0);
			if (post2State<=0) g.drawImage(ImagesGlobal.iconChatDisable,(uiComponent.width-ImagesGlobal.iconChatDisable.getWidth())/2,(uiComponent.height-ImagesGlobal.iconChatDisable.getHeight())/2,0);
			else
			{
				g.drawImage(ImagesGlobal.uiSideArrow,0,0,0);
				if (post2BlinkTime<=0||post2BlinkTime%(POST_BLINK_SHOW_TIME+POST_BLINK_HIDE_TIME)>=POST_BLINK_HIDE_TIME)
				{
					Image image;
					if (post2State==2) image=ImagesGlobal.iconChatPrivateSelect;
					else image=ImagesGlobal.iconChatPrivate;
					g.drawImage(image,(uiComponent.width-image.getWidth())/2,(uiComponent.height-image.getHeight())/2,0);
				}
			}
			break;
		case UI_MOUNT_POST_2:
			g.drawImage(ImagesGlobal.uiSideArrow,0,0,0);
			if (post3State<=0) g.drawImage(ImagesGlobal.iconChatDisable,(uiComponent.width-ImagesGlobal.iconChatDisable.getWidth())/2,(uiComponent.height-ImagesGlobal.iconChatDisable.getHeight())/2,0);
			else if (post3BlinkTime<=0||post3BlinkTime%(POST_BLINK_SHOW_TIME+POST_BLINK_HIDE_TIME)>=POST_BLINK_HIDE_TIME)
			{
				Image image;
				if (post3State==2) image=ImagesGlobal.iconChatClanSelect;
				else image=ImagesGlobal.iconChatClan;
				g.drawImage(image,(uiComponent.width-image.getWidth())/2,(uiComponent.height-image.getHeight())/2,0);
			}
			break;
		case UI_MOUNT_POST_3:
			g.drawImage(ImagesGlobal.uiSideArrow,0,0,0);
			if (post4State<=0) g.drawImage(ImagesGlobal.iconChatDisable,(uiComponent.width-ImagesGlobal.iconChatDisable.getWidth())/2,(uiComponent.height-ImagesGlobal.iconChatDisable.getHeight())/2,0);
			else if (post4BlinkTime<=0||post4BlinkTime%(POST_BLINK_SHOW_TIME+POST_BLINK_HIDE_TIME)>=POST_BLINK_HIDE_TIME)
			{
				Image image;
				if (post4State==2) image=ImagesGlobal.iconChatPartySelect;
				else image=ImagesGlobal.iconChatParty;
				g.drawImage(image,(uiComponent.width-image.getWidth())/2,(uiComponent.height-image.getHeight())/2,0);
			}
			break;
		case UI_MOUNT_PARTY:
				String[][] partyInfo;
				synchronized (Strategist.instance.partyInfoLock)
				{
					partyInfo=Strategist.instance.partyInfo;
				}
				// Each row is 25 tall: the name is centred near y+12, with a 40-wide life bar
				// under it built from columns 1 and 2 parsed as integers.
				for (int i=0,y=0;i<partyInfo.length;i++,y+=25)
				{
					int ty=y+12-Com.fontBig.fontHeight/2;
					Com.fontBig.writeText(g,partyInfo[i][0],0,ty);
					Com.drawLifeBar(g,2,ty+Com.fontBig.fontHeight+1,40,2,Integer.parseInt(partyInfo[i][1]),Integer.parseInt(partyInfo[i][2]),true);
				}
			break;
		case UI_MOUNT_MINIMAP:
			// Minimap at two pixels per tile. Enabled enemies are colored by level difference
			// against c_enemy_levels_dif_strong and c_enemy_levels_dif_weak, with level 0 in its
			// own color. Heroes of this map follow, then the player as a 5x5 square with a cross.
			Com.currentGameMap.validateMiniMap();
			g.drawImage(Com.currentGameMap.miniMapBack,0,0,0);
			int index;
			for (index=0;index<Com.EnsMap.Enemys.length;index++)
			{
				Enemy tEnemy=Com.EnsMap.Enemys[index];
				if (tEnemy.Enable)
				{
					final int plMinX=tEnemy.cx/Tile.width*2;
					final int plMinY=tEnemy.cy/Tile.height*2;
					if (tEnemy.level==0) g.setColor(2651681);
					else
					{
						int useColor=11865875;
						int lvlDelta=tEnemy.level-Strategist.instance.GP_Level;
						if (lvlDelta>=0&&lvlDelta>=Com.c_enemy_levels_dif_strong) useColor=9842175;
						if (lvlDelta<0&&-lvlDelta>=Com.c_enemy_levels_dif_weak) useColor=14660356;
						g.setColor(useColor);
					}
					g.fillRect(plMinX,plMinY,2,2);
				}
			}
			g.setColor(35524);
			if (HeroesOnMapManager.instance.forMapInd==Com.currentGameMap.serverIndex)
			for (index=0;index<HeroesOnMapManager.instance.heroes.size();index++)
			{
				HeroOnMap hero=(HeroOnMap)HeroesOnMapManager.instance.heroes.elementAt(index);
				if (hero.cx>=0) g.fillRect(hero.cx/Tile.width*2,hero.cy/Tile.height*2,2,2);
			}
			final int plMinX=Strategist.instance.cx/Tile.width*2;
			final int plMinY=Strategist.instance.cy/Tile.height*2;
			g.setColor(16772352);
			g.fillRect(plMinX-2,plMinY-2,5,5);
			g.setColor(16711680);
			g.drawLine(plMinX,plMinY-2,plMinX,plMinY+2);
			g.drawLine(plMinX-2,plMinY,plMinX+2,plMinY);
			// quest sign bounce offset over a 2700 ms cycle
			long xFunc=Mystery.currentTimeMillis%2700L;
			int add=0;
			// Offsets per position in the cycle: 0-1899 gives 0, 1900-1999 gives -1, 2000-2199
			// gives -2, 2200-2299 gives -1, 2300-2499 gives 0, and 2500-2699 gives -1. Only sign
			// type 4 uses it.
			xFunc-=1900;
			if (xFunc<0) add=0;
			else {
				xFunc-=100;
				if (xFunc<0) add=-1;
				else {
					xFunc-=200;
					if (xFunc<0) add=-2;
					else {
						xFunc-=100;
						if (xFunc<0) add=-1;
						else {
							xFunc-=200;
							if (xFunc<0) add=0;
							else {xFunc-=200; if (xFunc<0) add=-1; else add=0;}
						}
					}
				}
			}
			for (int i=0;i<Com.currentGameMap.questers.length;i++)
			{
				QuestsOnMap quester=Com.currentGameMap.questers[i];
				if (quester.drawSignType==4||quester.drawSignType==2)
				{
					final Town town=Com.currentGameMap.towns[quester.hisTownInd];
					// The town's cx and cy are scaled by two like tile indices, and +1 centres the
					// sign in the 2x2 cell.
					int sx=town.cx*2+1,sy=town.cy*2+1;
					g.drawImage(quester.drawSignType==4?ImagesGlobal.questMinimapHave:ImagesGlobal.questMinimapDone,sx,(quester.drawSignType==4?add:0)+sy,Graphics.HCENTER|Graphics.VCENTER);
				}
			}
			break;
		case UI_MOUNT_LIFE_BAR:
			Com.drawLifeBar(g,0,0,125,8,Strategist.instance.GP_Life,Strategist.instance.avatarLife);
			break;
		case UI_JOYSTICK:
			drawJoystick(g,joystickCenterX,joystickCenterY,joystickRadius,joystickActive?joystickStickX:joystickCenterX,joystickActive?joystickStickY:joystickCenterY);
			break;
		case UI_MOUNT_TRADE:
			try
			{
				int tradesCount=Math.min(MOUNT_TRADE_SHOW_MAX_COUNT,Strategist.instance.tradesCount());
				for (int i=0,y=0;i<tradesCount;i++,y+=Com.fontBig.fontHeight+1)
				{
					PlayersTrade trade=(PlayersTrade)Strategist.instance.trades.elementAt(i);
					// Rows where either side has accepted get a highlight band. The text is
					// centred with widths cached by initUI, so initUI must have run before this
					// paint.
					if (trade.suggestion1.isAccept||trade.suggestion2.isAccept)
					{
						g.setColor(2651681);
						g.fillRect(0,y,uiComponent.widthContent,Com.fontBig.fontHeight);
					}
					TradeSuggestion suggestion=trade.findInvertSuggestion(Strategist.instance.id);
					Com.fontBig.writeText(g,suggestion.getTitleForFastInfo(),(uiComponent.widthContent-uiMountTradeTextsWidths[i])/2,y);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case UI_MOUNT_DUELS:
			try
			{
				int callsCount=Math.min(MOUNT_DUELS_SHOW_MAX_COUNT,BattleCallsHero.instance.getCallsCount());
				Vector calls=BattleCallsHero.instance.getCalls();
				for (int i=0,y=0;i<callsCount;i++,y+=Com.fontBig.fontHeight+1)
				{
					BattleCall call=(BattleCall)calls.elementAt(i);
					// Calls the player did not initiate get a highlight band.
					if (!call.initiator)
					{
						g.setColor(11865875);
						g.fillRect(0,y,uiComponent.widthContent,Com.fontBig.fontHeight);
					}
					Com.fontBig.writeText(g,call.getTitleForFastInfo(),(uiComponent.widthContent-uiMountDuelsTextsWidths[i])/2,y);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		default:
			// Remaining ids are the soft buttons, painted with fixed labels.
			GUIHandler.paintSoftButtons(uiComponent,g,"\u041c\u0435\u043d\u044e","\u041d\u0430\u043f\u0430\u0441\u0442\u044c","\u041c\u0435\u043d\u044e",Com.fontBig,GameCommons.instance.guiSoftSpacing);
			break;
		}
	}
	
	/**
	 * Routes taps on mounts to menus or actions, setting isFromGameMenu before HUD-opened menus.
	 * Ids 10, 11 and 12 are the soft buttons fetched in recalcParams.
	 */
	public void clickUIComponent(UIComponent uiComponent)
	{
		switch (uiComponent.id)
		{
		case UI_MOUNT_NAME:
		case UI_MOUNT_LEVEL:
			GameCommons.instance.isFromGameMenu=true;
			new MainMenuList().showHeroMenu();
			break;
		case 10:
		case 12:
			pressLeftSoft();
			break;
		case 11:
			pressRightSoft();
			break;
		case UI_MOUNT_CRYS:
			GameCommons.instance.isFromGameMenu=true;
			MenuManager.instance.showMenu(37);
			break;
		case UI_MOUNT_GOLD:
			// With no crystals the player is offered a purchase; otherwise the exchange view
			// opens.
			if (Strategist.instance.GP_Crystals<=0) ServicesMenuList.suggestBuyCrystals(null,null,1);
			else new ServicesMenuList(106,-2,"1|1").showCountChangeCrystals(true);
			break;
		case UI_MOUNT_VIP:
			GameCommons.instance.isFromGameMenu=true;
			MenuManager.instance.showMenu(92);
			break;
		case UI_MOUNT_LOCATION:
			GameCommons.instance.isFromGameMenu=true;
			new MainMenuList().showWorldMapMenu();
			break;
		case UI_MOUNT_POST_0:
			// Disabled posts ignore taps.
			if (post1State>0) pressSharp();
			break;
		case UI_MOUNT_POST_1:
			if (post2State>0)
			{
				GameCommons.instance.isFromGameMenu=true;
				MenuManager.instance.showMenu(59);
			}
			break;
		case UI_MOUNT_POST_2:
			if (post3State>0)
			{
				GameCommons.instance.isFromGameMenu=true;
				Chat.instance.startClanChat();
			}
			break;
		case UI_MOUNT_POST_3:
			if (post4State>0)
			{
				GameCommons.instance.isFromGameMenu=true;
				Chat.instance.startPartyChat();
			}
			break;
		case UI_MOUNT_PARTY:
			GameCommons.instance.isFromGameMenu=true;
			MenuManager.instance.showMenu(87);
			break;
		case UI_MOUNT_QUEST_INFO:
			GameCommons.instance.isFromGameMenu=true;
			MenuManager.instance.showMenu(199);
			break;
		// In type 4 minimap taps do nothing, because the minimap pans the camera instead (see
		// overUIComponent).
		case UI_MOUNT_MINIMAP:
			switch (Com.touchControlType)
			{
			case 4:break;
			default:
				GameCommons.instance.isFromGameMenu=true;
				new MainMenuList().showWorldMapMenu();
				break;
			}
			break;
		case UI_MOUNT_TRADE:
			try
			{
				// A single trade opens directly, while several open the trade list.
				if (Strategist.instance.tradesCount()>0)
				if (Strategist.instance.tradesCount()==1)
				{
					PlayersTrade trade=(PlayersTrade)Strategist.instance.trades.elementAt(0);
					TradeMenuList.instance.tradeMenuStartNew(trade.id,-1,-2);
				}
				else
				{
					GameCommons.instance.isFromGameMenu=true;
					MenuManager.instance.showMenu(245);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case UI_MOUNT_DUELS:
			try
			{
				if (BattleCallsHero.instance.getCallsCount()>0)
				{
					if (BattleCallsHero.instance.getCallsCount()==1)
					{
						BattleCall call=(BattleCall)BattleCallsHero.instance.getCalls().elementAt(0);
						GameCommons.instance.isFromGameMenu=true;
						new NeighborsMenuList(-1,-1,"").showOneDuelAction(call.withPlayerId,call.withPlayerName,call.initiator,false);
					}
					else
					{
						GameCommons.instance.isFromGameMenu=true;
						NeighborsMenuList.showDuelsMenu();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Direction presses set analog move slots 1 right, 3 down, 5 left, 7 up; type 4 ignores
	 * direction keys.
	 */
	public void pressDown()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:gameControllAnalogData.playerActiveMoves[3]=true;break;
		}
	}
	
	public void pressLeft()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:gameControllAnalogData.playerActiveMoves[5]=true;
		}
	}
	
	public void pressRight()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:gameControllAnalogData.playerActiveMoves[1]=true;
		}
	}
	
	public void pressUp()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:gameControllAnalogData.playerActiveMoves[7]=true;
		}
	}
	
	/**
	 * Type 4 opens the main menu at once. Analog schemes open it only while the player stands,
	 * after stopping control and any queued player attack.
	 */
	public void pressFire()
	{
		switch (Com.touchControlType)
		{
		case 4:
			playerControllDisableAll();
			GameCommons.instance.isFromGameMenu=false;
			MenuManager.instance.showMenu(0);
			break;
		default:
			if (Strategist.instance.isStaing())
			{
				playerControllDisableAll();
				gameControllAnalogData.disableAtackToPlayer();
				GameCommons.instance.isFromGameMenu=false;
				MenuManager.instance.showMenu(0);
			}
			break;
		}
	}
	
	public void releasDown()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:gameControllAnalogData.playerActiveMoves[3]=false;
		}
	}
	
	public void releasLeft()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:gameControllAnalogData.playerActiveMoves[5]=false;
		}
	}
	
	public void releasRight()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:gameControllAnalogData.playerActiveMoves[1]=false;
		}
	}
	
	public void releasUp()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:gameControllAnalogData.playerActiveMoves[7]=false;
		}
	}
	
	public void releasFire()
	{
	}
	
	/**
	 * Behaves exactly like pressFire.
	 */
	public void pressLeftSoft()
	{
		switch (Com.touchControlType)
		{
		case 4:
			playerControllDisableAll();
			GameCommons.instance.isFromGameMenu=false;
			MenuManager.instance.showMenu(0);
			break;
		default:
			if (Strategist.instance.isStaing())
			{
				playerControllDisableAll();
				gameControllAnalogData.disableAtackToPlayer();
				GameCommons.instance.isFromGameMenu=false;
				MenuManager.instance.showMenu(0);
			}
			break;
		}
	}
	
	/**
	 * Attacks the closest enemy if the path to it is within attack distance plus a tile diagonal,
	 * otherwise shows a float message for 3000. With no enemy it acts as the left soft key.
	 */
	public void pressRightSoft()
	{
		if (gameControllAnalogData.closestEnemyForAtack>=0)
		{
			short enX=Com.EnsMap.Enemys[gameControllAnalogData.closestEnemyForAtack].cx;
			short enY=Com.EnsMap.Enemys[gameControllAnalogData.closestEnemyForAtack].cy;
			int pathLen=Com.currentGameMap.getPathLengthInPixelsWithTilesPrecision(Strategist.instance.cx,Strategist.instance.cy,enX,enY,true);
			if (pathLen>=0&&pathLen-Strategist.instance.avatarAtackDistance<=Tile.diagonal) BattleManager.createFightWithMob(gameControllAnalogData.closestEnemyForAtack);
			else GameCommons.instance.showFloatText("\u0414\u0430\u043b\u0435\u043a\u043e, \u043f\u043e\u0434\u043e\u0439\u0434\u0438\u0442\u0435 \u0431\u043b\u0438\u0436\u0435",3000);
		}
		else pressLeftSoft();
	}
	
	public void pressStar()
	{
		GameCommons.instance.isFromGameMenu=true;
		MenuManager.instance.showMenu(37);
	}
	
	/**
	 * Common chat needs level 2; below that, a float message is shown instead.
	 */
	public void pressSharp()
	{
		if (Strategist.instance.GP_Level<2) GameCommons.instance.showFloatText("\u041d\u0443\u0436\u043d\u043e \u0431\u044b\u0442\u044c \u0443\u0440\u043e\u0432\u043d\u044f 2",3000);
		else
		{
			GameCommons.instance.isFromGameMenu=true;
			Chat.instance.startCommonChat();
		}		
	}
	
	public void press1()
	{
		GameCommons.instance.isFromGameMenu=true;
		MenuManager.instance.showMenu(70);
	}
	
	public void press3()
	{
		OtherMenuList.showQuestsMenu(true);
	}
	
	public void press7()
	{
		new ItemsMenuList().showMyItemsMenu(true,true);
	}
	
	public void press9()
	{
		GameCommons.instance.isFromGameMenu=true;
		MenuManager.instance.showMenu(4);
	}
	
	public void press0()
	{
		GameCommons.instance.isFromGameMenu=true;
		MenuManager.instance.showMenu(58);
	}
	
	public void releasStar()
	{
	}
	
	public void releasSharp()
	{
	}
	
	public void releas1()
	{
	}
	
	public void releas3()
	{
	}
	
	public void releas7()
	{
	}
	
	public void releas9()
	{
	}
	
	
	public void releas0()
	{
	}
	
	public void drawSoftHelp(Graphics g)
	{
	}
	
	/**
	 * Only type 4 needs its control dropped when another screen takes input.
	 */
	private void releaseAllEventLaterOn()
	{
		switch (Com.touchControlType)
		{
		case 4:playerControllDisableAll();break;
		}
	}
	
	/**
	 * Analog schemes stop movement and hide the joystick; type 4 keeps its current path.
	 */
	public void releaseAllEvent()
	{
		switch (Com.touchControlType)
		{
		case 4:break;
		default:playerControllDisableAll();autoMove=false;drawJoystick=false;joystickActive=false;break;
		}
	}
	
	public boolean isReplaceable()
	{
		return true;
	}
	
	public void onAfterHardLoad()
	{
	}
	
	public void wheelRot(int num)
	{
	}
	
	public void movePointer(int x,int y)
	{
	}
	
	public void pressPointer(int x,int y)
	{
		if(GameCommons.instance.uiConteiner.pressPointer(x,y))
		{
			
		}
	}
	
	public void dragPointer(int x,int y)
	{
		GameCommons.instance.uiConteiner.dragPointer(x,y);
	}
	
	public void releasLeftSoft()
	{
	}
	
	public void releasRightSoft()
	{
	}
	
	/**
	 * After the container handles the release, touch schemes 0 to 3 drop the joystick, auto-move
	 * and the press latch.
	 */
	public void releasPointer(int x,int y)
	{
		GameCommons.instance.uiConteiner.releasPointer(x, y);
		switch (Com.touchControlType)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			if (drawJoystick||joystickActive)
			{
				drawJoystick=false;
				joystickActive=false;
				playerControllDisableAll();
			}
			wasPress=false;
			autoMove=false;
			break;
		}
	}
	
	/**
	 * A tap on the world: schemes 0 to 3 try to open a player under the finger, and type 4 starts
	 * moving toward the tapped world point.
	 */
	public void clickUIComponent(UIComponent uiComponent,int x,int y)
	{
		switch (uiComponent.id)
		{
		case UI_OVERLAY:
			switch (Com.touchControlType)
			{
			case 0:
			case 1:
			case 2:
			case 3:
				checkClickOnPlayer(x,y);
				break;
			case 4:
				gameControllDirectData.activateControll((short)(Com.cameraWorld.getCx()+x),(short)(Com.cameraWorld.getCy()+y));
				break;
			}
			break;
		}
	}
	
	/**
	 * Converts the tap to world coordinates by adding the camera position; returns true when a
	 * hero was hit.
	 */
	private boolean checkClickOnPlayer(int x,int y)
	{
		boolean clicked=false;
        int tmpX = Com.cameraWorld.getCx()+x;
        int tmpY = Com.cameraWorld.getCy()+y;
        int chooID = getSelectionsUnderCoord(tmpX, tmpY).selectedOtherStrategId;
        if (chooID > -1)
        {
            try
			{
				Com.startOnPlayerClick(chooID,0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
            clicked = true;
        }
        return clicked;
	}
	
	/**
	 * Hit-tests every element of the current draw list at a world point. Elements are visited in
	 * list order and later hits overwrite earlier ones, so the last drawn wins. Boxes come from
	 * paddings (left, right, up, down around the anchor), followed by a pixel transparency test.
	 * For enemies and the player, a core box counts even on transparent pixels: Tile.width2_6 each
	 * side and Tile.height2_3 above the anchor. The town, map-move target and clamped tile are
	 * always filled.
	 */
	public GameSelectionStructure getSelectionsUnderCoord(int clickX,int clickY)// world coordinates
	{
		GameSelectionStructure res=new GameSelectionStructure();
		if (drawOrderList.first!=null)
		{
			DrawOrderElement element=drawOrderList.first;
			do
			{
				if (element instanceof DrawOrderElementOtherStrateg)
				{
					if (HeroesOnMapManager.instance.forMapInd==Com.currentGameMap.serverIndex)
					{
						int pr=((DrawOrderElementOtherStrateg)element).ind,pX=element.rx,pY=element.ry;
						HeroOnMap psom=(HeroOnMap)HeroesOnMapManager.instance.heroes.elementAt(pr);
						int[] basePaddingsNoAura=psom.strategGraphic.getBasePaddingsNoAura(psom.watchDirection);
						// Heroes use strict bounds and the pixel test only, with no core box.
						if (clickX>pX-basePaddingsNoAura[0] && clickX<basePaddingsNoAura[1]+pX && clickY>pY-basePaddingsNoAura[2] && clickY<basePaddingsNoAura[3]+pY)
						if (!psom.strategGraphic.isPixelTransporant(clickX - pX, clickY - pY, psom.watchDirection, psom.animationState, psom.animationTime, true, false, 0, false))
						{
							res.selectedOtherStrategId=psom.id;
							res.selectedOtherStrategObj=psom;
						}
					}
				}
				else if (element instanceof DrawOrderElementEnemy)
				{
					int pr=((DrawOrderElementEnemy)element).ind;
					int pX=element.rx, pY=element.ry;
					Enemy enemy = Com.EnsMap.Enemys[pr];
					if (enemy.isFightiable())
					{
						int[] paddings=Legionery.getPaddings(enemy.BodyInd,enemy.HeadInd,enemy.direction);
						if (clickX>=pX-paddings[0]&&clickX<=paddings[1]+pX&&clickY>=pY-paddings[2]&&clickY<=paddings[3]+pY)
						if ((clickX>=pX-Tile.width2_6&&clickX<=Tile.width2_6+pX&&clickY>=pY-Tile.height2_3&&clickY<=pY)||!Legionery.isPixelTransporant(clickX-pX,clickY-pY,enemy.BodyInd,enemy.HeadInd,enemy.direction,0,0,false))
							res.selectedEnemyInd=pr;
					}
				}
				else if (element instanceof DrawOrderElementStrateg)
				{
					int pX=element.rx, pY=element.ry;
					int[] paddings=Strategist.instance.avatarGraphic.getBasePaddingsNoAura(Strategist.instance.watchDirection);
					if (clickX>=pX-paddings[0]&&clickX<=paddings[1]+pX&&clickY>=pY-paddings[2]&&clickY<=paddings[3]+pY)
					if ((clickX>=pX-Tile.width2_6&&clickX<=Tile.width2_6+pX&&clickY>=pY-Tile.height2_3&&clickY<=pY)||!Strategist.instance.avatarGraphic.isPixelTransporant( clickX-pX, clickY-pY, Strategist.instance.watchDirection, Strategist.instance.isMoving()?StrategAnimGroup.ANIMATION_STATE_WALK:StrategAnimGroup.ANIMATION_STATE_STAY, Strategist.instance.animationTime, true, false, 0, false))
						res.selectStrateg = true;
				}
				element=element.next;
			} while (element!=null);
		}
		res.selectedTown=Com.currentGameMap.findTownUnderCoord(clickX, clickY, true);
		res.selectedMapMove=Com.currentGameMap.findMapMoveUnderCoord(clickX, clickY);
		// Tile indices are clamped into the map, so a click outside it still yields a valid tile.
		res.selectedMapMoveX=Math.min(Math.max(0, (int)MathGame.floor(clickX,Tile.width)),Com.currentGameMap.widthTl-1);
		res.selectedMapMoveY=Math.min(Math.max(0, (int)MathGame.floor(clickY,Tile.height)),Com.currentGameMap.heightTl-1);
		return res;
	}
	
	/**
	 * Builds one highlight element for a selection by priority: town, map-move tile, enemy, other
	 * hero. It returns null when none applies, and out-of-range indexes fall through to the next
	 * candidate. Paddings shrink by 2. Style codes: towns and tiles 3 when targeting else 2;
	 * enemies 4 or 2; heroes 1 aggressive, 2 peaceful targeting, 0 otherwise.
	 */
	public static GameSimpleObjectHighlight createHighlightObjectForSelection(GameSelectionStructure selectionStructure,boolean targeting,boolean agressive)
	{
		GameSimpleObjectHighlight res;
		final int addPadding=-2;
		if (selectionStructure.selectedTown!=-1&&selectionStructure.selectedTown<Com.currentGameMap.towns.length)
		{
			Town town=Com.currentGameMap.towns[selectionStructure.selectedTown];
			int[] paddings=town.getPaddings(Com.currentGameMap);
			res=new GameSimpleObjectHighlight(town.dx,(short)(town.dy+town.addingHeight),(short)(Com.currentGameMap.heightPx+Tile.height),paddings[0]+addPadding,paddings[1]+addPadding,paddings[3]+addPadding,paddings[2]+addPadding,targeting?3:2);
		}
		else if (selectionStructure.selectedMapMove!=-1) res=new GameSimpleObjectHighlight((short)(selectionStructure.selectedMapMoveX*Tile.width+Tile.widthHalf),(short)(selectionStructure.selectedMapMoveY*Tile.height+Tile.heightHalf),(short)(Com.currentGameMap.heightPx+Tile.height),Tile.widthHalf+addPadding,Tile.widthHalf+addPadding,Tile.heightHalf+addPadding,Tile.heightHalf+addPadding,targeting?3:2);
		else
		{
			if (selectionStructure.selectedEnemyInd!=-1&&selectionStructure.selectedEnemyInd<Com.EnsMap.Enemys.length)
			{
				Enemy enemy=Com.EnsMap.Enemys[selectionStructure.selectedEnemyInd];
				if (enemy!=null)
				{
					int[] paddings=Legionery.getPaddings(enemy.BodyInd,enemy.HeadInd,enemy.direction);
					return new GameSimpleObjectHighlight(enemy.cx,enemy.cy,(short)(Com.currentGameMap.heightPx+Tile.height),paddings[0]+addPadding,paddings[1]+addPadding,paddings[3]+addPadding,paddings[2]+addPadding,targeting?4:2);
				}
			}
			res=selectionStructure.selectedOtherStrategObj!=null?selectionStructure.selectedOtherStrategObj.createGameSimpleObjectHighlight(targeting?(agressive?1:2):0,Com.currentGameMap):null;
		}
		return res;
	}

	/**
	 * In type 4, moving over the minimap centres the camera on that tile: x 10 maps to tile 5,
	 * centred at 5*Tile.width plus half a tile. Over the joystick zone, the stick follows the
	 * finger, clamped to the ring.
	 */
	public void overUIComponent(UIComponent uiComponent,int x,int y,boolean first)
	{
		switch (uiComponent.id)
		{
		case UI_MOUNT_MINIMAP:
			switch (Com.touchControlType)
			{
			case 4:
				Com.cameraWorld.centerAt(Tile.width*x/2+Tile.widthHalf,Tile.height*y/2+Tile.heightHalf);
				gameControllDirectData.disableControll();
				break;
			}
			break;
		case UI_JOYSTICK:
			joystickActive=true;
			joystickStickX=x;
			joystickStickY=y;
			tryFixJoystick();
			break;
		}
	}
	
	/**
	 * Clamps the stick to the ring along its direction. With centre 48,48 and stick 148,48 the
	 * length is 100, and the stick x becomes 48+100*48/100 = 96.
	 */
	private void tryFixJoystick()
	{
		int dx=joystickStickX-joystickCenterX,dy=joystickStickY-joystickCenterY;
		int dl=dx*dx+dy*dy;
		int dlJoy=joystickRadius*joystickRadius;
		if (dl>dlJoy)
		{
			dl=(int)MathGame.sqrtNewton(dl);
			dlJoy=joystickRadius;
			joystickStickX=joystickCenterX+dx*dlJoy/dl;
			joystickStickY=joystickCenterY+dy*dlJoy/dl;
		}
	}
	
	/**
	 * Type 0 makes the floating joystick follow the finger, and type 1 retargets auto-move while
	 * the press latch is set. Type 4 pans the camera against the drag and drops control. Types 2
	 * and 3 move only through the joystick zone.
	 */
	public void dragUIComponent(UIComponent uiComponent,int dx,int dy,int x,int y)
	{
		switch (uiComponent.id)
		{
		case UI_OVERLAY:
			switch (Com.touchControlType)
			{
			case 0:
				if (!drawJoystick) drawJoystick=true;
				setJoystickStickFloat(x,y);
				break;
			case 2:
			case 3:
				break;
			case 1:
				if (wasPress) {autoMove=true; autoMoveX=x;autoMoveY=y;}
				break;
			case 4:
				Com.cameraWorld.centerAt(Com.cameraWorld.getCenterX()-dx,Com.cameraWorld.getCenterY()-dy);
				gameControllDirectData.disableControll();
				break;
			}
			break;
		case UI_JOYSTICK:
			joystickActive=true;
			joystickStickX=x;
			joystickStickY=y;
			tryFixJoystick();
			break;
		}
	}
	
	/**
	 * In type 4, fling scrolling continues only while the player stands; otherwise the kinetic
	 * drag is stopped.
	 */
	public void kineticDragUIComponent(UIComponent uiComponent,int dx,int dy)
	{
		switch (uiComponent.id)
		{
		case UI_OVERLAY:
			switch (Com.touchControlType)
			{
			case 4:
				if (Strategist.instance.isStaing())
					Com.cameraWorld.centerAt(Com.cameraWorld.getCenterX()-dx,Com.cameraWorld.getCenterY()-dy);
				else uiComponent.stopKineticDrag();
				break;
			}
			break;
		}
	}
	
	/**
	 * Puts the stick at the finger; when it leaves the ring, the centre is pulled toward it by
	 * (d²-r²)/d² of the offset, computed in long so the products cannot overflow int. Example:
	 * centre 0,0, stick 96,0, radius 48 gives (9216-2304)/9216 = 0.75. The centre moves to 72,
	 * leaving the stick 24 away.
	 */
	private void setJoystickStickFloat(int x,int y)
	{
		joystickStickX=x;
		joystickStickY=y;
		int dl=(joystickStickX-joystickCenterX)*(joystickStickX-joystickCenterX)+(joystickStickY-joystickCenterY)*(joystickStickY-joystickCenterY);
		int dlJoy=joystickRadius*joystickRadius;
		if (dl>dlJoy)
		{
			joystickCenterX=(int)((long)(joystickStickX-joystickCenterX)*(dl-dlJoy)/dl+joystickCenterX);
			joystickCenterY=(int)((long)(joystickStickY-joystickCenterY)*(dl-dlJoy)/dl+joystickCenterY);
		}
	}

	/**
	 * Type 0 anchors the joystick at the press and highlights a hero under it. Type 1 highlights a
	 * hero, or else starts auto-move toward the press. Type 4 stores the selection for the direct
	 * controller and mirrors it into highlights, and pressing its minimap keeps the minimap
	 * visible.
	 */
	public void pressUIComponent(UIComponent uiComponent,int x,int y)
	{
		switch (uiComponent.id)
		{
		case UI_OVERLAY:
			switch (Com.touchControlType)
			{
			case 0:
				highlights.reset();
				highlights.selectedOtherStrategId=getSelectionsUnderCoord(Com.cameraWorld.getCx()+x,Com.cameraWorld.getCy()+y).selectedOtherStrategId;
				joystickCenterX=x;
				joystickCenterY=y;
				break;
			case 2:
			case 3:
				break;
			case 1:
				highlights.reset();
				highlights.selectedOtherStrategId=getSelectionsUnderCoord(Com.cameraWorld.getCx()+x,Com.cameraWorld.getCy()+y).selectedOtherStrategId;
				if (highlights.selectedOtherStrategId<0) {wasPress=true;autoMove=true;autoMoveX=x;autoMoveY=y;}
				break;
			case 4:
				gameControllDirectData.selections=getSelectionsUnderCoord(Com.cameraWorld.getCx()+x,Com.cameraWorld.getCy()+y);
				gameControllDirectData.fillSelectionBySelection(highlights,gameControllDirectData.selections);
				break;
			}
			break;
		case UI_MOUNT_MINIMAP:
			switch (Com.touchControlType)
			{
			case 4:
				dragOverMinimap=true;
				break;
			}
			break;
		}
	}
	
	/**
	 * Releasing the overlay clears highlights, and releasing the type 4 minimap lets it hide
	 * again.
	 */
	public void releaseUIComponent(UIComponent uiComponent,int x,int y)
	{
		switch (uiComponent.id)
		{
		case UI_OVERLAY:
			highlights.reset();
			break;
		case UI_MOUNT_MINIMAP:
			switch (Com.touchControlType)
			{
			case 4:
				dragOverMinimap=false;
				break;
			}
			break;
		}
	}
	
	/**
	 * A press that turned into another gesture drops highlights, and in type 4 also the pending
	 * selection; flingUIComponent does the same.
	 */
	public void releasPressedUIComponent(UIComponent uiComponent)
	{
		switch (uiComponent.id)
		{
		case UI_OVERLAY:
			switch (Com.touchControlType)
			{
			case 4:
				highlights.reset();
				gameControllDirectData.selections=null;
				break;
			default:
				highlights.reset();
				break;				
			}
			break;
		}
	}
	
	public void flingUIComponent(UIComponent uiComponent,int velX,int velY)
	{
		switch (uiComponent.id)
		{
		case UI_OVERLAY:
			switch (Com.touchControlType)
			{
			case 4:
				highlights.reset();
				gameControllDirectData.selections=null;
				break;
			default:
				highlights.reset();
				break;				
			}
			break;
		}
	}
	
	public void animateYUIComponent(UIComponent uiComponent,int delta)
	{
	}
	
	public void animateHeightUIComponent(UIComponent uiComponent,int delta)
	{
	}
	
	public void finishAnimationYUIComponent(UIComponent uiComponent)
	{
	}
	
	public void finishAnimationHeightUIComponent(UIComponent uiComponent)
	{
	}
	
	public void animateWidthUIComponent(UIComponent uiComponent,int delta)
	{
	}
	
	public void finishAnimationWidthUIComponent(UIComponent uiComponent)
	{
	}
	
	public void animateXUIComponent(UIComponent uiComponent,int delta)
	{
	}
	
	/**
	 * When a slide ends, the mount takes its target visibility, so one that slid out is disabled.
	 */
	public void finishAnimationXUIComponent(UIComponent uiComponent)
	{
		switch (uiComponent.id)
		{
		case UI_MOUNT_GOLD:
			uiMountGold.enabled=curVisGold;
			break;
		case UI_MOUNT_CRYS:
			uiMountCrys.enabled=curVisCrys;
			break;
		case UI_MOUNT_VIP:
			uiMountVip.enabled=curVisVip;
			break;
		case UI_MOUNT_PROTECTION:
			uiMountProtection.enabled=curVisProtection;
			break;
		case UI_MOUNT_MINIMAP:
			uiMountMiniMap.enabled=curVisMiniMap;
			break;
		}
	}
	
	/**
	 * Reports the free screen band for floating text: x offset 2, and a bottom y 2 pixels above
	 * the life bar or, when it is hidden, above the soft keys.
	 */
	public void getFloatScreenSpace(int[] result)
	{
		result[0]=2;
		result[1]=(uiMountLifeBar.enabled?uiMountLifeBar.yByPosition:Com.cameraScreen.getCh()-GUIHandler.getSoftkeyHeight(Com.fontBig,GameCommons.instance.guiSoftSpacing))-2;
	}
	
	/**
	 * Component ids dispatched by the paint, click and touch switches; they must stay distinct
	 * from each other and from soft button ids 10, 11 and 12.
	 */
	private static final int
			UI_OVERLAY=10017,
			UI_JOYSTICK=10019,
			UI_MOUNT_LIFE_BAR=10016,
			UI_MOUNT_VIP=10005,
			UI_MOUNT_PROTECTION=10006,
			UI_MOUNT_MINIMAP=10015,
			UI_MOUNT_NAME=10001,
			UI_MOUNT_LEVEL=10002,
			UI_MOUNT_GOLD=10003,
			UI_MOUNT_CRYS=10004,
			UI_MOUNT_LOCATION=10007,
			UI_MOUNT_PLAYERS_LATENCY=10008,
			UI_MOUNT_POST_0=10010,
			UI_MOUNT_POST_1=10011,
			UI_MOUNT_POST_2=10012,
			UI_MOUNT_POST_3=10013,
			UI_MOUNT_QUEST_INFO=10020,
			UI_MOUNT_PARTY=10014,
			UI_MOUNT_TRADE=10021,
			UI_MOUNT_DUELS=10022;
}
