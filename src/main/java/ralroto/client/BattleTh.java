/*
 * Runs the client side of a battle screen, for a live battle or one replayed from a stream, and
 * handles its per-frame logic, input and drawing. startBattle builds a Battle from a network reply
 * or from viewBattleDIS, calls Set so this instance becomes the main-thread handler, and then
 * starts the battle network thread. functionate runs once per frame: it processes the battle,
 * moves the camera and the virtual cursor, builds a draw list and lays out the HUD, and paint then
 * draws all of it. Key, pointer and UI callbacks turn input into cursor modes and into BattleOrder
 * objects. At the end, finishBattle loads the results into the static res_ fields, and
 * appleBattleRes applies them to the world map and to quests.
 */
package ralroto.client;

import Base.ClientState;
import Base.Com;
import Base.GameCommons;
import Base.GameCommonsExtender;
import Base.GameEffects;
import Base.GameMapObjectsController;
import Base.GlobalMapTh;
import Base.ImagesGlobal;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import SyleNor.GUIDecorator;
import SyleNor.GUIHandler;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.MenuManager;
import SyleNor.UIComponent;
import SyleNor.UIComponentHandler;

import Moduls.BattleInfo;
import Moduls.DrawOrderElement;
import Moduls.DrawOrderList;
import Moduls.PFter;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.chat.Chat;
import Moduls.chat.ChatMessage;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;

import Resources.StringResources;

import ralroto.Battle;
import ralroto.BattleBottle;
import ralroto.BattleManager;
import ralroto.BattleMember;
import ralroto.BattleMemberSmall;
import ralroto.BattleOrder;
import ralroto.BattleQuantumEvent;
import ralroto.BattleUnit;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The instance is reached through Com.battleTh. Much of the state is static (results, replay
 * reader, order markers, chosen unit), so static helpers such as startBattle, finishBattle and
 * addDrawOrder can use it without an instance.
 */
public class BattleTh implements PFter, UIComponentHandler, GameCommonsExtender {

    /**
     * Milliseconds of frame time per pixel of edge scrolling. functionate divides the accumulated
     * time by this value, so 36 ms moves the camera 3 px and carries 0 ms into the next frame,
     * while 30 ms moves it 2 px and carries 6 ms.
     */
    public static final int CAMERA_SPEED = 12;
    /**
     * Cursor types decide what a click on the battlefield does, and analizeCursorStateByType maps
     * each one to a cursor state. ATACK_WALK attacks a hovered enemy and otherwise walks. ATACK
     * and RAGE pick the closest enemy. BOTTLE and BOTTLE_GROUND pick a target for the bottle that
     * is waiting.
     */
    public static final int CURSOR_TYPE_ATACK_WALK = 1;
    public static final int CURSOR_TYPE_ATACK = 4;
    public static final int CURSOR_TYPE_MENU = 2;
    public static final int CURSOR_TYPE_WALK = 3;
    public static final int CURSOR_TYPE_RAGE = 9;
    public static final int CURSOR_TYPE_BOTTLE = 10;
    public static final int CURSOR_TYPE_BOTTLE_GROUND = 11;
    /**
     * Indexes into cursorMoveDirections. The direction key press and release handlers set and
     * clear them.
     */
    public static final int CURSOR_LEFT = 0;
    public static final int CURSOR_RIGHT = 1;
    public static final int CURSOR_UP = 2;
    public static final int CURSOR_DOWN = 3;
    /**
     * Milliseconds per pixel of key-driven cursor movement. A 50 ms frame moves the cursor 7 px
     * and carries 1 ms into the next frame.
     */
    public static final int CURSOR_SPEED = 7;
    public static final int CURSOR_MOVE_CAMERA_BORDER_SMALL = 2;
    /**
     * Distance in screen pixels from each edge within which the virtual cursor scrolls the camera.
     * functionate uses the BIG value.
     */
    public static final int CURSOR_MOVE_CAMERA_BORDER_BIG = 16;
    //
    public static final int CURSOR_STATE_MENU = 0;
    /**
     * Cursor states are rebuilt every frame. MENU is the neutral state that lets targets be
     * analysed. The CAMERA_* states mark edge scrolling, and paint draws a rotated arrow for them
     * instead of an image from getCursorImage.
     */
    public static final int CURSOR_STATE_ATACK = 1;
    public static final int CURSOR_STATE_WALK = 2;
    public static final int CURSOR_STATE_RAGE = 3;
    public static final int CURSOR_STATE_BOTTLE = 4;
    public static final int CURSOR_STATE_CAMERA_BOTTOM = 9;
    public static final int CURSOR_STATE_CAMERA_LEFT = 6;
    public static final int CURSOR_STATE_CAMERA_RIGHT = 7;
    public static final int CURSOR_STATE_CAMERA_TOP = 8;
    public static final int CURSOR_STATE_CAMERA_LEFT_TOP = 10;
    public static final int CURSOR_STATE_CAMERA_RIGHT_TOP = 11;
    public static final int CURSOR_STATE_CAMERA_LEFT_BOTTOM = 12;
    public static final int CURSOR_STATE_CAMERA_RIGHT_BOTTOM = 13;
    //
    public static final String HOT_KEY_RAGE = "9";
    /**
     * Key labels drawn in the corner of bottle slots 0 to 2. They match the keys handled by
     * press1, press3 and press7. HOT_KEY_RAGE labels the rage slot, which press9 uses.
     */
    public static final String[] HOT_KEYS = {"1", "3", "7"};
    //
    public static int res_ExitReason;  //2 retreat, 4 win, 6 draw
    /**
     * The result fields are static. initBattleRes fills them, and finishRealBattle and
     * appleBattleRes read them. Any exit reason other than 2, 4 or 6 is handled as a defeat.
     */
    public static boolean res_FastFinish;
    public static int res_LostHighs, res_LostLegion, res_WinExps, res_WinHunger, res_WinMoney, res_WinPrisons, res_ChangeFire, res_ChangeIce, res_ChangeHero;
    public static String res_TrophyText;
    public static QuestInPlayer[] res_GiveQuests;
    public static int res_TimerTime;
    public static int res_ChangeLife, res_WinItem;
    /**
     * startBattle clears this flag while the battle loads and sets it again once setup is done.
     */
    public static boolean btl_Active = false; //активно ли сейчас заданное состояние
    //flags
    public static boolean workBattle, realBattle = true;
    //get/give orders
    public static int pressFireStep = 0;
    /**
     * Short-lived markers for given orders. addDrawOrder appends to this vector while holding its
     * lock. animateDrawOrders advances the markers and removes each one once its animation has
     * looped.
     */
    static final Vector ordersArray = new Vector(); //графические приказы битвы
    /**
     * Set back to -1 every frame and then set again by analizeCursorStateByType. -1 means no unit
     * is under or near the cursor.
     */
    public static int currentChoosedUnit = -1;//выбранный под курсором юнит
    //view battle
    public static DataInputStream viewBattleDIS = null;
    /**
     * Replay reader state. startBattle resets most of these fields before each battle.
     * finishBattle closes and clears viewBattleDIS when a replay ends.
     */
    public static int viewBattleLastAddedEventsTillTick = 0;
    public static int viewBattleNextReadnQuantumEventTick = -1;
    public static BattleQuantumEvent viewBattleNextReadnQuantumEvent = null;
    public static int viewBattleNextPacketSize = -1;
    public static int viewBattleNextPacketId = -1;
    public static int viewBattleNextPacketTickInd = -1;
    public static int viewBattleWillEndTick = -1;
    public static boolean viewBattleWillEndTickApplyed = false;
    //
    public static BattleInfo CurBattleInf = new BattleInfo();
    //
    public static int funcStep = 0;
    //
    private static final int STATE_HIDEN = 0;
    /**
     * Visibility states of the top hint window. The TO_ states mean a slide animation is running,
     * and finishAnimationYUIComponent completes it.
     */
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_TO_HIDEN = 2;
    private static final int STATE_TO_VISIBLE = 3;
    //
    private static final int UI_MOUNT_LATENCY = 10001;
    /**
     * Ids of the HUD components, which the component callbacks switch on. The slot ids start at
     * UI_SLOTS_BASE, above all of these, so id >= UI_SLOTS_BASE identifies a slot.
     */
    private static final int UI_TOP_WINDOW = 10002;
    private static final int UI_HEALTH_BAR_MY = 10003;
    private static final int UI_HEALTH_BAR_ENEMY = 10004;
    private static final int UI_OVERLAY = 10006;
    private static final int UI_CHAT_TEXT = 10005;
    private static final int UI_CHAT_ICON = 10007;
    private static final int UI_MOUNT_TIMER = 10008;
    private static final int UI_RUN_ICON = 10009;
    private static final int UI_FRIENDS_ICONS = 10010;
    private static final int UI_ENEMYS_ICONS = 10011;
    //
    public int uiScreenHeight = 0;
    /**
     * Screen size last passed to recalcParams. initUI lays out every HUD element relative to it.
     */
    public int uiScreenWidth = 0;
    //ui elements
    private UIComponent uiOverlay = new UIComponent(this, GUIDecorator.instance, UI_OVERLAY, 0, false, false);
    /**
     * uiOverlay, declared just above, covers the battlefield. Its clicks, drags and presses become
     * world actions or camera pans.
     */
    private UIComponent uiMountLatency = new UIComponent(this,
            GUIDecorator.instance, UI_MOUNT_LATENCY, 5, false, false, true);
    private UIComponent uiMountTimer = new UIComponent(this, GUIDecorator.instance, UI_MOUNT_TIMER, 4, false, false, true);
    //
    private static final int UI_SLOTS_BASE = 11000;
    /**
     * The bottom slot bar. Index 0 is attack, the last index is rage, and the indexes in between
     * show bottle slots 0 to 2. A component id minus UI_SLOTS_BASE gives this index.
     */
    private UIComponent uiSlots[] = {
        new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE, 8, false),
        new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 1, 8, false),
        new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 2, 8, false),
        new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 3, 8, false),
        new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 4, 8, false)
    };
    private UIComponent uiTopWindow = new UIComponent(this, GUIDecorator.instance, UI_TOP_WINDOW, 8, false, false, true);
    private UIComponent uiHealthBarMy = new UIComponent(this, GUIDecorator.instance, UI_HEALTH_BAR_MY, 8, false, false, true);
    private UIComponent uiHealthBarEnemy = new UIComponent(this, GUIDecorator.instance, UI_HEALTH_BAR_ENEMY,
            8, false, false, true);
    private UIComponent uiChatIcon = new UIComponent(this, GUIDecorator.instance, UI_CHAT_ICON, 0, false, false);
    private UIComponent uiChatText = new UIComponent(this, GUIDecorator.instance, UI_CHAT_TEXT, 0, false, false);
    private UIComponent uiRunIcon = new UIComponent(this, GUIDecorator.instance, UI_RUN_ICON, 0, false, false, false);
    private UIComponent uiFriendsIcons = new UIComponent(this, GUIDecorator.instance, UI_FRIENDS_ICONS, 0, false, false, true);
    private UIComponent uiEnemysIcons = new UIComponent(this, GUIDecorator.instance, UI_ENEMYS_ICONS, 0, false, false, true);
    //others objects
    private DrawOrderList drawOrderList = new DrawOrderList();//дисплей лист для графической части
    //vars
    private int topWindowState = STATE_HIDEN;
    /**
     * The top hint text and its wrapped form. topTextMyst is rebuilt only when the text changes,
     * so a hint that stays the same from frame to frame costs no relayout.
     */
    private boolean topTextDraw = false;
    private String topTextCurrent = "";
    private MystText topTextMyst = new MystText();
    private boolean chatTextDraw = false;
    private String chatTextCurrent = "";
    private MystText chatTextMyst = new MystText();
    /**
     * Time left to display the last chat line, in milliseconds. showChatText sets it to 3000 for
     * every message, and functionate counts it down by the frame time.
     */
    private long chatTextCountdown = 0;
    /**
     * Rebuilt every frame. Skill circles come from createSkillsCircles. Offscreen icons are
     * returned to their pool and then refilled when the battle iterates its units.
     */
    private Vector skillCircles = new Vector();
    private Vector offscreenIcons = new Vector();
    /**
     * The slot drawn as pressed (decor type 11) in initUI; -1 means none. A key or touch press
     * sets it, and the matching release clears it only if it still points to the same slot.
     */
    private int pressedSlot = -1;
    /**
     * The slot the pointer or a key is over, with overSlotStartTime as the moment that began.
     * Range circles appear after 200 ms on the same slot. -1 means none, and touch release sets
     * -2, which matches no slot.
     */
    private int overSlot = -1;
    private long overSlotStartTime = -1;
    /**
     * The bottle slot waiting for a target while the cursor is BOTTLE or BOTTLE_GROUND. resetState
     * sets it to -1.
     */
    private int choosedBottle;
    /**
     * Copied from the chosen bottle's effect in chooseBottle. They decide which units can be
     * targeted and highlighted, and whether a ground point is accepted.
     */
    private boolean chooseModeFriends;
    private boolean chooseModeSelf;
    private boolean chooseModeEnemys;
    private boolean chooseModeGround;
    /**
     * HUD values refreshed every frame. A max that is not positive disables the matching health
     * bar in initUI.
     */
    private long uiHealthMyVal;
    private long uiHealthMyMax;
    private long uiHealthEnemyVal;
    private long uiHealthEnemyMax;
    /**
     * The latency value shown on the latency mount; initUI computes it every frame.
     */
    private long uiLatencyVal;
    /**
     * Leftover milliseconds carried between frames, so the scroll speed does not depend on the
     * frame rate.
     */
    private long cameraMoveAccumTime = 0l;
    /**
     * Position of the virtual cursor in screen pixels, kept inside the screen by fixCursor.
     */
    private int cursorPosition[] = new int[2];
    /**
     * The world point under the cursor or the touch. null means none, and analizeCursorStateByType
     * must not run while it is null.
     */
    private int cursorWorldPosition[] = null;
    private long cursorMoveAccumTime = 0l;
    /**
     * Direction keys currently held, indexed from CURSOR_LEFT to CURSOR_DOWN. Opposite keys held
     * together cancel out in cursorAnimateMove.
     */
    private boolean cursorMoveDirections[] = new boolean[4];
    private int cursorType = CURSOR_TYPE_ATACK_WALK;
    private int cursorSate = CURSOR_STATE_MENU;
    /**
     * The moment the ended battle was first seen, or -1 before that. functionate closes the screen
     * 1500 ms after this moment.
     */
    private long endBattleWatchSinceTime = -1;
    //unsorted
    private boolean centerBattle = false;
    /**
     * Set draws a background fill once on the first paint. centerBattle, declared just above,
     * centres the camera on the avatar in the first frame.
     */
    private boolean fillBackground = false;
    /**
     * Each press flag ties a release handler to a press seen on this screen. A release with no
     * press before it does nothing.
     */
    private boolean wasPressRSoft = false;
    private boolean wasPress = false;
    /**
     * Set when the overlay is released. functionate activates the world action after it has
     * analysed the cursor state for that frame, then clears this flag.
     */
    private boolean activateCursorAfterAnalize = false;
    /**
     * Makes the first frame after resetState send one drag at the cursor position to the UI
     * container, without any input.
     */
    private boolean firstFunc = false;
    private boolean wasPress1 = false;
    private boolean wasPress3 = false;
    private boolean wasPress7 = false;
    private boolean wasPress9 = false;
    private boolean wasPressLeftSoft = false;
    //activate on touch
    private boolean activePressInTouch = false;
    /**
     * Press start time and screen point of a touch-mode press on the battlefield
     * (activePressInTouch, declared above). While the press is held, functionate analyses that
     * point again every frame, and bottle range previews appear after 200 ms.
     */
    private long activePressInTouchSinceTime = 0l;
    private int activePressInTouchCoordX = -1;
    private int activePressInTouchCoordY = -1;

    /**
     * These four components are marked ignoreInTouch. The remaining components react to touch.
     */
    public BattleTh() {
        uiMountLatency.ignoreInTouch = true;
        uiMountTimer.ignoreInTouch = true;
        uiTopWindow.ignoreInTouch = true;
        uiHealthBarEnemy.ignoreInTouch = true;
    }

    /**
     * Switches the display to the battle view; startBattle calls this after the Battle exists. The
     * camera may move one tile past each map edge. It starts on the strategist's cx and cy, and
     * centerBattle then recentres it on the avatar in the first frame.
     */
    public void Set() {
        // Pauses the world map thread before the battle takes over. The argument is passed as is.
        GlobalMapTh.gmTh.pauseAndWait(8800001); //pause movement
        //
        MenuManager.instance.closeMenu();
        // The limit starts one tile width and height before the map and spans the map size plus
        // two tiles in each direction.
        Com.cameraBattle.setLimit(-Tile.width, -Tile.height, Com.currentBattleMap.widthPx + Tile.width * 2,
                Com.currentBattleMap.heightPx + Tile.height * 2);
        centerCameraOnPoint(Strategist.instance.cx, Strategist.instance.cy);
        //
        uiTopWindow.setUseBuffer(!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() == 1);
        //
        recalcParams(Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
        hideTopText();
        // Registers this instance as the main thread handler. onChangeResolution checks this so it
        // only acts while the battle is shown.
        Com.mainTh.reset();
        Com.mainTh.setPFter1(this);
        // Polls the battle chat once. The returned message is not used here.
        Chat.instance.pullForBattleMessage();
        GameCommons.instance.onActiveCameraChanged(Com.cameraBattle, Com.currentBattleMap);
        //
        if (Com.touchControlType != 4) {
            // Touch control type 4 uses the system pointer. Every other type hides it and draws
            // the virtual cursor in paint.
            Com.hideCursor();
        } else {
            Com.showCursor();
        }
        //
        resetState();
        //
        centerBattle = true;
        // Set after resetState, so the first frame both centres the camera and clears the
        // background.
        fillBackground = true;
        //
        setCursor(CURSOR_TYPE_ATACK_WALK);
    }

    /**
     * Clears input and targeting state for a fresh battle and puts the virtual cursor at the
     * centre of the screen. Set calls setCursor right after this, so the cursor type ends up as
     * ATACK_WALK.
     */
    private void resetState() {
        wasPressRSoft = false;
        activateCursorAfterAnalize = false;
        wasPress = false;
        firstFunc = true;
        wasPress1 = false;
        wasPress3 = false;
        wasPress7 = false;
        wasPress9 = false;
        wasPressLeftSoft = false;
        choosedBottle = -1;
        pressedSlot = -1;
        overSlot = -1;
        cursorWorldPosition = null;
        cursorPosition[0] = Com.cameraScreen.getCw() / 2;
        cursorPosition[1] = Com.cameraScreen.getCh() / 2;
        cursorMoveAccumTime = 0l;
        for (int i = 0; i < cursorMoveDirections.length; i++) {
            cursorMoveDirections[i] = false;
        }
        //
        cursorType = CURSOR_TYPE_WALK;
        // cursorType was assigned directly above, without setCursor, so tile marking is turned off
        // explicitly here.
        GameCommons.instance.mapBufferSetMarkUnblockedTiles(false);
        currentChoosedUnit = -1;
    }

    /**
     * Acts only while this instance is the active handler. fixCursor runs after recalcParams so a
     * cursor beyond the new screen size is clamped inside it.
     */
    public void onChangeResolution(int screenWidth, int screenHeight) {
        if (Com.mainTh.getPFter1() == this) {
            GameCommons.instance.onActiveCameraChanged(Com.cameraBattle, Com.currentBattleMap);
            recalcParams(screenWidth, screenHeight);
            fixCursor();
        }
    }

    /**
     * Rebuilds the HUD for a new screen size. The text layouts depend on the width, so they are
     * recreated first. The container is cleared before the components are added again, so repeated
     * calls add each one only once, and the soft buttons and initUI then place everything.
     */
    public void recalcParams(int screenWidth, int screenHeight) {
        uiScreenWidth = screenWidth;
        uiScreenHeight = screenHeight;
        initTopText();
        initChatText();
        //
        GameCommons.instance.uiConteiner.clear();
        GameCommons.instance.uiConteiner.addComponent(uiOverlay);
        GameCommons.instance.uiConteiner.addComponent(uiMountLatency);
        GameCommons.instance.uiConteiner.addComponent(uiMountTimer);
        GameCommons.instance.uiConteiner.addComponent(uiChatText);
        GameCommons.instance.uiConteiner.addComponent(uiChatIcon);
        GameCommons.instance.uiConteiner.addComponent(uiRunIcon);
        GameCommons.instance.uiConteiner.addComponent(uiFriendsIcons);
        GameCommons.instance.uiConteiner.addComponent(uiEnemysIcons);
        GameCommons.instance.uiConteiner.addComponent(uiHealthBarMy);
        GameCommons.instance.uiConteiner.addComponent(uiHealthBarEnemy);
        GameCommons.instance.uiConteiner.addComponent(uiTopWindow);
        //
        for (int i = 0; i < uiSlots.length; i++) {
            GameCommons.instance.uiConteiner.addComponent(uiSlots[i]);
        }
        //
        GUIHandler.positionateSoftButtons(false, GameCommons.instance.uiConteiner, this, uiScreenWidth, uiScreenHeight,
                Com.fontBig, GameCommons.instance.guiSoftSpacing);
        //
        initUI();
    }
    /**
     * Progress markers written by chooseBottle, with shooBottlePhaseInfo describing the bottle.
     * tryChooseBottle includes them in its error report.
     */
    private String shooBottlePhaseInfo = "";
    private int shooBottlePhase = 0;

    /**
     * Tries to use the bottle in slotInd. It checks the count, blocked item types, remaining uses
     * and cooldown. A single fixed target gets the order at once. A ground bottle or a -1 result
     * switches the cursor to target choosing. -2 or -3 only reset the cursor. A failed check shows
     * the reason as floating text.
     */
    public void chooseBottle(int slotInd) {
        shooBottlePhase = 10;
        if (BattleManager.getCurrentBattle() != null) {
            shooBottlePhase = 20;
            if (BattleManager.getCurrentBattle().getPlayerMember() != null) {
                shooBottlePhase = 30;
                // Bottles are stored in bottlesBySlot with Byte keys, so the slot number is boxed
                // as a Byte for the lookup.
                BattleBottle bottle = (BattleBottle) BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte) slotInd));
                if (bottle != null) {
                    shooBottlePhaseInfo = "bottle is " + bottle.itemTypeId + " " + (int) bottle.slotInd;
                    //
                    BattleMemberSmall member = BattleManager.getCurrentBattle().getPlayerMemberSmall();
                    boolean isStoped = false;
                    // Each stopedItems entry is an int array whose entries from index 1 on are
                    // blocked item type ids; index 0 is skipped. Both loops stop at the first
                    // match.
                    for (int i = 0; i < member.stopedItems.size(); i++) {
                        int[] els = (int[]) (int[]) member.stopedItems.elementAt(i);
                        for (int j = 1; j < els.length; j++) {
                            if (els[j] == bottle.itemTypeId) {
                                isStoped = true;
                                break;
                            }
                        }
                        if (isStoped) {
                            break;
                        }
                    }
                    //
                    shooBottlePhase = 40;
                    // A leftUsesCount of exactly 0 blocks use. Any other value, including a
                    // negative one, allows it.
                    if (bottle.count > 0 && !isStoped && BattleManager.getCurrentBattle().getPlayerMember().leftUsesCount != 0 && bottle.cooldownTimeCur <= 0) {
                        int ind;
                        // Ground bottles skip the target lookup. -4 is neither >= 0 nor -2 or -3,
                        // so it falls through to the target choosing branch.
                        if (bottle.effect.appGround) {
                            shooBottlePhase = 45;
                            ind = -4;
                        } else {
                            shooBottlePhase = 50;
                            ind = getFastTargetIndexForBottle(bottle);
                        }
                        shooBottlePhase = 120;
                        // -3 means the effect applies to no side, and -2 means the applicable
                        // sides have no live unit. No order is given in either case.
                        if (ind == -3 || ind == -2) {
                            shooBottlePhase = 130;
                            MenuManager.instance.closeMenu();
                            Com.battleTh.setCursor(CURSOR_TYPE_ATACK_WALK);
                            shooBottlePhase = 140;
                        } else if (ind >= 0) {
                            shooBottlePhase = 150;
                            startBattleOrder(ind, (byte) 2, slotInd, -1, -1);
                            MenuManager.instance.closeMenu();
                            Com.battleTh.setCursor(CURSOR_TYPE_ATACK_WALK);
                            shooBottlePhase = 160;
                        } else {
                            shooBottlePhase = 170;

                            chooseModeEnemys = bottle.effect.appEnemys;
                            chooseModeFriends = bottle.effect.appFriends;
                            chooseModeSelf = bottle.effect.appSelf;
                            chooseModeGround = bottle.effect.appGround;
                            shooBottlePhase = 180;
                            // Remembers the slot; cursorWorldActivate reads it when it gives the
                            // bottle order.
                            choosedBottle = slotInd;
                            if (bottle.effect.appGround) {
                                Com.battleTh.setCursor(CURSOR_TYPE_BOTTLE_GROUND);
                            } else {
                                Com.battleTh.setCursor(CURSOR_TYPE_BOTTLE);
                            }
                            shooBottlePhase = 190;
                        }
                        shooBottlePhase = 200;
                    } else {
                        shooBottlePhase = 210;
                        // The message is chosen in this order: cooldown first, then blocked, and
                        // otherwise out of items, which also covers the case of zero remaining
                        // uses.
                        if (bottle.cooldownTimeCur > 0) {
                            GameCommons.instance.showFloatText("Перезарядка!", 2000);
                        } else if (isStoped) {
                            GameCommons.instance.showFloatText("Прием заблокирован", 2000);
                        } else {
                            GameCommons.instance.showFloatText("Предметы закончились", 2000);
                        }
                        shooBottlePhase = 220;
                    }
                    shooBottlePhase = 230;
                }
            }
        }
    }

    /**
     * Returns a unit index only when no choice is needed. Otherwise it returns a code: -3 when no
     * side applies, -2 when no live unit exists, -1 when the player must choose. Even a single
     * friend or a single enemy gives -1, so only a self-only bottle with one live avatar returns
     * an index. Example: an enemies-only bottle with two live enemies gives ind -3 and ind2 -1, so
     * the result is -1.
     */
    private int getFastTargetIndexForBottle(BattleBottle bottle) {
        int ind = -3;
        if (bottle.effect.appFriends || bottle.effect.appSelf) {
            ind = getIndOneLiveFriend(bottle.effect.appFriends, bottle.effect.appSelf);
            // Any friend-capable bottle requires choosing, even when only one candidate lives.
            if (bottle.effect.appFriends && ind >= 0) {
                ind = -1;
            }
        }
        int ind2 = -3;
        if (bottle.effect.appEnemys) {
            ind2 = getIndOneLiveEnemy();
            if (ind2 >= 0) {
                ind2 = -1;
            }
        }
        // How the two sides combine: if either side gave -2, the result is the other side's code;
        // if both gave -2, it stays -2; otherwise the result is -1.
        if (ind2 != -3) {
            if (ind == -3) {
                ind = ind2;
            } else {
                if (ind2 == -2 && ind == -2) {
                    ind = -2;
                } else if (ind == -2) {
                    ind = ind2;
                } else if (ind2 == -2) {
                    //nothing
                } else {
                    ind = -1;
                }
            }
        }
        return ind;
    }

    /**
     * Queues a marker for a given order. The sprite depends on whether the order is for the
     * player's unit and on whether tragetInd is -1. A target index of 0 or more makes
     * animateDrawOrders keep the marker on that unit.
     */
    public static void addDrawOrder(boolean forMyUnit, int tragetInd, int targetX, int targetY) {
        int sprite;
        if (forMyUnit) {
            if (tragetInd == -1) {
                sprite = 8;
            } else {
                sprite = 9;
            }
        } else {
            if (tragetInd == -1) {
                sprite = 12;
            } else {
                sprite = 13;
            }
        }
        //синхронизация
        synchronized (ordersArray) {
            ordersArray.addElement(new BattleDrawOrder(sprite, tragetInd, targetX, targetY));
        }
    }

    /**
     * Advances each marker by doubleTime and removes it once its non-looping animation reports a
     * loop. The remaining markers move to their target unit's position and are inserted into
     * drawOrderList. The loop walks backwards so removeElementAt does not shift entries that are
     * still to be visited.
     */
    public static void animateDrawOrders(int doubleTime, DrawOrderList drawOrderList) {
        for (int i = ordersArray.size() - 1; i >= 0; i--) {
            BattleDrawOrder pr = (BattleDrawOrder) ordersArray.elementAt(i);
            ImagesGlobal.animClientSprites[pr.sprite].NextAnimStepNoLoop(pr.aSost, doubleTime);
            if (pr.aSost.WasLoop) {
                ordersArray.removeElementAt(i);
            } else {
                if (pr.targetInd >= 0) {
                    BattleUnit unit = BattleManager.getCurrentBattleUnit(pr.targetInd);
                    if (unit != null) {
                        pr.set(unit.cx, unit.cy);
                    }
                }
                //
                drawOrderList.addAndSortFromEnd(pr);
            }
        }
    }

    /**
     * Only clears the flag. The text is kept, so showing the same text again needs no relayout.
     */
    private void hideTopText() {
        topTextDraw = false;
    }

    /**
     * Relayouts only when the text changes. An empty text hides the window. The length comparison
     * is a cheap test that runs before equals.
     */
    private void showTopText(String text) {
        if (topTextCurrent.length() != text.length() || !topTextCurrent.equals(text)) {
            topTextCurrent = text;
            topTextDraw = topTextCurrent.length() > 0;
            initTopText();
        } else {
            topTextDraw = topTextCurrent.length() > 0;
        }
    }

    /**
     * Wraps the text to the screen width minus 20. It does nothing while the window is hidden, and
     * it marks the window for redraw because the window may draw through a buffer.
     */
    private void initTopText() {
        if (topTextDraw) {
            MystString ms = new MystString();
            ms.Create(topTextCurrent, Com.fontBig);
            topTextMyst.create(ms, uiScreenWidth - 20, 1, Com.fontBig);
            uiTopWindow.needRedraw = true;
        }
    }

    private void hideChatText() {
        chatTextDraw = false;
    }

    /**
     * Restarts the 3000 ms countdown even when the text is the same as the last one.
     */
    private void showChatText(String text) {
        chatTextCountdown = 3000L;
        if (chatTextCurrent.length() != text.length() || !chatTextCurrent.equals(text)) {
            chatTextCurrent = text;
            chatTextDraw = chatTextCurrent.length() > 0;
            initChatText();
        } else {
            chatTextDraw = chatTextCurrent.length() > 0;
        }
    }

    /**
     * Wraps the chat line to the screen width minus 60. The other layout arguments are passed as
     * is. Nothing happens while the chat line is hidden.
     */
    private void initChatText() {
        if (chatTextDraw) {
            MystString ms = new MystString();
            ms.Create(chatTextCurrent, Com.fontBig);
            chatTextMyst.create(ms, uiScreenWidth - 60, 2, '\u0259', 1, Com.fontBig);
        }
    }

    /**
     * Zeroes only the reward fields listed here. The exit reason, money, quests and the other res_
     * fields keep their values.
     */
    public static void resultBattleClear() {
        res_WinItem = 0;
        res_WinExps = 0;
        res_ChangeFire = 0;
        res_ChangeIce = 0;
        res_ChangeHero = 0;
        res_ChangeLife = 0;
    }

    /**
     * apple battle result - trophys, items, quests
     */
    public static void appleBattleRes() {
        // Applies the results fetched by initBattleRes. It shows the progress bar and sends the
        // request, then reloads the strategist with trophies, returns to world map state 4,
        // updates the map and quests according to the result, and starts the trophy display with
        // the stored reward values.
        GameCommons.instance.stopTimer();
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        // Header 1600000 and reply ids 1600001 to 1600003 are protocol values and are used as is.
        request.writeHeader(1600000);
        Com.sendRequest(request);
        int enemyType = -1, enemyInd = -1;
        int wasLvl = Strategist.instance.GP_Level;
        try {
            int pack = request.dis.readInt();
            // Only reply 1600001 also carries a new strategist position, which is why the world
            // camera smoothing is reset after it.
            if (pack == 1600001) {
                enemyType = request.dis.readInt();
                enemyInd = request.dis.readInt(); // для убитого врага, моба, игрока
                Com.loadStrategWithTrophy(request);
                Strategist.instance.cx = (short) request.dis.readInt(); //cx
                Strategist.instance.cy = (short) request.dis.readInt(); //cy
                Com.cameraWorld.resetSmooth();
            } else if (pack == 1600002 || pack == 1600003) {
                enemyType = request.dis.readInt();
                enemyInd = request.dis.readInt(); // для убитого врага, моба
                Com.loadStrategWithTrophy(request);
            }
        } catch (Exception e) {
            // A failed read leaves enemyType at -1, so no map object or quest is touched below.
            e.printStackTrace();
        }
        //
        MenuManager.instance.closeMenu();
        Com.GameTh.Set();
        ClientState.instance.set(4);
        BattleManager.setCurrentBattle(null);
        //visual
        if (res_ExitReason == 4) {
            if (enemyType == 1) {
                GameMapObjectsController.destroyMapObject(enemyInd);
            } else if (enemyType == 0) {
                Com.EnsMap.Enemys[enemyInd].Enable = false;
                GameEffects.instance.startDeadMob(Com.EnsMap.Enemys[enemyInd].cx, Com.EnsMap.Enemys[enemyInd].cy);
                //
                QuestStrateg.instance.tryAddKilledMonster(Com.EnsMap.Enemys[enemyInd].nameId, Com.currentGameMap.nameId);
            } else if (enemyType == 2) {
                //игрок
                QuestStrateg.instance.tryAddKilledPlayer(enemyInd);
            }
        } else if (res_ExitReason != 6 && res_ExitReason != 2) {
            if (enemyType == 2) {
                //игрок
                QuestStrateg.instance.tryRemoveQuestForKillPlayer(enemyInd);
            }
        }
        //дополнительные квесты
        QuestInPlayer lastQuest = null;
        // Quests received with the result are appended in order. The last one appended gets the
        // compass.
        if (res_GiveQuests != null) {
            for (int i = 0; i < res_GiveQuests.length; i++) {
                QuestStrateg.instance.quests.addElement(res_GiveQuests[i]);
                lastQuest = res_GiveQuests[i];
            }
        }
        if (lastQuest != null) {
            Com.onQuestsChanged(true);
            //
            QuestStrateg.instance.changeCompassedQuest(lastQuest);
        }
        //
        Com.PrBarTh.Stop();
        // The level is compared with the value read before the request, because
        // loadStrategWithTrophy may change it.
        if (wasLvl != Strategist.instance.GP_Level) {
            GameCommons.instance.showFloatText("Ты получил уровень!", 5000);
        }
        //trophy
        Com.GameTh.trophyStart(res_ChangeLife, res_WinMoney, res_WinExps, res_WinItem, res_ChangeFire, res_ChangeIce, res_ChangeHero);
        //
        res_GiveQuests = null;
    }

    /**
     * for real battle only
     */
    public static void initBattleRes() {
        // Sends header 1500000 with a false flag. On reply 1500001 it reads the result fields in
        // protocol order. Any error is reported and leaves the fields with their previous values.
        // res_ChangeLife is zeroed.
        NetRequest request = new NetRequest();
        //refresh state
        request.writeHeader(1500000);
        try {
            request.dos.writeBoolean(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Com.sendRequest(request);
        try {
            if (request.dis.readInt() == 1500001) {
                res_FastFinish = request.dis.readBoolean();
                res_ExitReason = request.dis.readInt();
                res_LostHighs = request.dis.readInt();
                res_LostLegion = request.dis.readInt();
                res_WinExps = request.dis.readInt();
                res_WinHunger = request.dis.readInt();
                res_WinMoney = request.dis.readInt();
                res_WinPrisons = request.dis.readInt();
                res_ChangeFire = request.dis.readInt();
                res_ChangeIce = request.dis.readInt();
                res_ChangeHero = request.dis.readInt();
                res_TrophyText = request.dis.readUTF();
                // Two ints after the trophy text are read and dropped so the following fields stay
                // aligned.
                request.dis.readInt();
                request.dis.readInt();
                res_TimerTime = request.dis.readInt();
                // The quest count comes before the QuestInPlayer records, and each record is read
                // from the same stream.
                res_GiveQuests = new QuestInPlayer[request.dis.readInt()];
                for (int i = 0; i < res_GiveQuests.length; i++) {
                    res_GiveQuests[i] = new QuestInPlayer(request.dis);
                }
                res_ChangeLife = 0;
            }

        } catch (Exception e) {
            Com.SendMistace("Can't initBattleRes " + e.toString(), true, true, e);
        }
    }

    /**
     * A live battle goes through finishRealBattle. A replay closes its stream, stops the timer and
     * returns to state 4 without any result request.
     */
    public static void finishBattle() {
        if (realBattle) {
            //real
            finishRealBattle();
        } else {
            //view
            GameCommons.instance.redrawMapBuffer();
            try {
                viewBattleDIS.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewBattleDIS = null;
            //
            GameCommons.instance.stopTimer();
            //
            MenuManager.instance.closeMenu();
            Com.GameTh.Set();
            ClientState.instance.set(4);
            BattleManager.setCurrentBattle(null);
        }
    }

    /**
     * Fetches the results and enters state 8. Without a fast finish it starts a timer of
     * res_TimerTime and shows a result menu; appleBattleRes is not called on this path. With a
     * fast finish it shows floating text and calls appleBattleRes at once.
     */
    public static void finishRealBattle() {
        //
        initBattleRes();
        //
        Com.GameTh.Set();
        //игровое состояние
        ClientState.instance.set(8);
        //
        GameCommons.instance.redrawMapBuffer();
        if (!res_FastFinish) {
            GameCommons.instance.startTimer(res_TimerTime, 4);
            //
            if (res_ExitReason == 4) {
                GameEffects.instance.startSkullsFall();
                //
                new OtherMenuList().showOKMenu(24, "Ярость и Удача!\n"
                        + CurBattleInf.WinAutro + res_TrophyText);
            } else if (res_ExitReason == 2) {
                new OtherMenuList().showOKMenu(25,
                        "Отступление\nТы удачно отступил из боя"
                        + (res_TrophyText.length() > 0 ? "\n" + res_TrophyText : ""));
            } else if (res_ExitReason == 6) {
                new OtherMenuList().showOKMenu(25,
                        "Ничья\nНикто не выирал и не проиграл"
                        + (res_TrophyText.length() > 0 ? "\n" + res_TrophyText : ""));
            } else {
                new OtherMenuList().showOKMenu(25,
                        "Проклятье...\nТы потерпел поражение."
                        + (res_TrophyText.length() > 0 ? "\n" + res_TrophyText : ""));
            }
        } else {
            //
            if (res_ExitReason == 4) {
                if (res_TrophyText.length() > 0) {
                    GameCommons.instance.showFloatText(res_TrophyText, 3000, 250, 1000, 0);
                }
            } else if (res_ExitReason == 2) {
                GameCommons.instance.showFloatText("Отступление"
                        + (res_TrophyText.length() > 0 ? "\n" + res_TrophyText : ""),
                        3000, 250, 1000, 0);
            } else if (res_ExitReason == 6) {
                GameCommons.instance.showFloatText("Ничья"
                        + (res_TrophyText.length() > 0 ? "\n" + res_TrophyText : ""),
                        3000, 250, 1000, 0);
            } else {
                GameCommons.instance.showFloatText("Ты потерпел\nпоражение..."
                        + (res_TrophyText.length() > 0 ? "\n" + res_TrophyText : ""),
                        3000, 250, 1000, 0);
            }
            appleBattleRes();
        }
        // Stores the time for the clan arena check, whichever way the battle ended.
        Com.clanLastCheckArenaTime = Mystery.currentTimeMillis;
    }

    /**
     * Hit test in world coordinates. A live unit is hit when the point lies inside its padded box
     * and either falls in a small area at the unit's feet or lands on an opaque pixel of its
     * sprite. Only units with a larger cy than the current hit are tested, so the hit lowest on
     * screen wins. Returns hisInd, or -1.
     */
    private int getUnitUnderCoordDraw(int cX, int cY) {
        BattleUnit units[] = BattleManager.getCurrentBattleUnits();
        BattleUnit res = null;
        for (int i = 0; i < units.length; i++) {
            BattleUnit unit = units[i];
            if (!unit.Dead) {
                if (res == null || res.cy < unit.cy) {
                    int[] paddings = unit.getPaddings();
                    if (cX >= unit.cx - paddings[0] && cX < unit.cx + paddings[1]
                            && cY >= unit.cy - paddings[2] && cY < unit.cy + paddings[3]) {
                        if (cX >= unit.cx - Tile.width2_6 && cX <= unit.cx + Tile.width2_6
                                && cY >= unit.cy - Tile.height2_3 && cY <= unit.cy
                                || !unit.isPixelTransporant(cX - unit.cx, cY - unit.cy)) {
                            res = unit;
                        }
                    }
                }
            }
        }
        return (res == null ? -1 : res.hisInd);
    }

    /**
     * Returns the live unit nearest to the point among the requested sides, or -1 when there is
     * none or no battle. It compares squared distances, so no square root is needed. Example: a
     * unit 3,4 away (25) wins over one 6,0 away (36).
     */
    private int getClosestUnitUnderCoordDraw(int cX, int cY, boolean chooEnemys, boolean chooFriends) {
        int i;
        if (BattleManager.getCurrentBattle() == null) {
            i = -1;
        } else if (BattleManager.getCurrentBattle().getPlayerMember() == null) {
            i = -1;
        } else {
            BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
            i = -1;
            long sDist = Long.MAX_VALUE;
            BattleUnit units[] = BattleManager.getCurrentBattleUnits();
            for (int j = 0; j < units.length; j++) {
                BattleUnit unit = units[j];
                // Friends means the player member's side, including the player's own avatar.
                if (unit.side == playerMember.side && chooFriends || unit.side != playerMember.side && chooEnemys) {
                    if (!unit.Dead) {
                        long dist = ((unit.cx - cX) * (unit.cx - cX)) + ((unit.cy - cY) * (unit.cy - cY));
                        if (dist < sDist) {
                            sDist = dist;
                            i = unit.hisInd;
                        }
                    }
                }
            }
        }
        return i;
    }

    /**
     * @param request for real battle
     * @param viewBattle read the battle from viewBattleDIS instead
     */
    public static void startBattle(NetRequest request, boolean viewBattle) {
        // Enters battle state 10 for a replay or 7 for a live battle, waits for the previous
        // battle thread, resets the replay fields and creates the Battle from the chosen stream.
        // If loading fails it reports the error and returns to state 4 without starting anything.
        // Otherwise it sets up the view, clears the order markers and effects, and starts the
        // battle thread last, after btl_Active is set.
        ClientState.instance.set(viewBattle ? 10 : 7);
        BattleNetTh.waitOldDone();
        //заблочить WAIT thread
        Com.skipGameLoop = true;
        Com.GameTh.isDrawTrophys = false;
        //для смотра
        Com.battleTh.endBattleWatchSinceTime = -1;
        // загрузка поля битвы
        realBattle = true;
        DataInputStream cDIS = request.dis;
        viewBattleNextReadnQuantumEvent = null;
        viewBattleNextPacketSize = -1;
        viewBattleNextPacketId = -1;
        viewBattleLastAddedEventsTillTick = 0;
        viewBattleWillEndTick = -1;
        viewBattleWillEndTickApplyed = false;
        if (viewBattle) {
            realBattle = false;
            cDIS = viewBattleDIS;
            //ищем BattlePack
            try {
                // Each record is a length followed by an id. Records are skipped until id 1500.
                // Skipping len - 4 means the length includes the 4 bytes of the id. Any exception
                // here is only printed, and loading then goes on from wherever the stream stands.
                for (;;) {
                    int len = cDIS.readInt();
                    int pInd = cDIS.readInt();
                    if (pInd == 1500) {
                        break;
                    } else {
                        cDIS.skip(len - 4);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // загрузка поля битвы
        try {
            // The new Object() passed as the last argument is used as is.
            BattleManager.setCurrentBattle(new Battle(Com.currentBattleMap, cDIS, new Object()));
        } catch (Exception e) {
            Com.SendMistace("Error in startBattle in new Battle() real", true, true, e);
            ClientState.instance.set(4);
            return;
        }
        //View Set
        Com.battleTh.Set();
        //дисплей лист для графической части
        ordersArray.removeAllElements();
        //
        workBattle = true;
        //
        GameEffects.instance.stopRain();
        btl_Active = false;
        Com.battleStop = false;
        GameCommons.instance.redrawMapBuffer();
        //
        GameCommons.instance.stopTimer();
        Com.PrBarTh.Stop();
        //расстановка
        MenuManager.instance.closeMenu();
        btl_Active = true;
        //запуск логики боя
        BattleNetTh.runNewWithWaitOldDone();
        Mystery.InitFPS();
    }

    //release keys
    public void releasDown() {
        // The press and release handlers only change flags. cursorAnimateMove moves the cursor
        // during functionate.
        cursorMoveDirections[CURSOR_DOWN] = false;
    }

    public void releasUp() {
        cursorMoveDirections[CURSOR_UP] = false;
    }

    public void releasLeft() {
        cursorMoveDirections[CURSOR_LEFT] = false;
    }

    public void releasRight() {
        cursorMoveDirections[CURSOR_RIGHT] = false;
    }

    /**
     * Fire acts like a pointer release at the virtual cursor; pressFire below acts like a press.
     */
    public void releasFire() {
        releaseCursor();
    }
    //press keys

    public void pressDown() {
        cursorMoveDirections[CURSOR_DOWN] = true;
    }

    public void pressUp() {
        cursorMoveDirections[CURSOR_UP] = true;
    }

    public void pressLeft() {
        cursorMoveDirections[CURSOR_LEFT] = true;
    }

    public void pressRight() {
        cursorMoveDirections[CURSOR_RIGHT] = true;
    }

    public void pressFire() {
        pressCursor();
    }

    /**
     * Centres the camera at once. The smooth variant below is used for jumps the user asks for,
     * such as activating attack or tapping an offscreen icon.
     */
    private void centerCameraOnPoint(int px, int py) {
        Com.cameraBattle.centerAt(px, py);
    }

    private void centerCameraOnPointSmooth(int px, int py) {
        Com.cameraBattle.smoothMoveTo(px, py);
    }

    /**
     * The frame time, doubled while the battle reports pending speed-up quanta. A 40 ms frame
     * gives 80.
     */
    public int getBattleMultTime() {
        long frameTime = Mystery.FrameTimeI;
        return (int) (frameTime + (BattleManager.getCurrentBattle().getSpeedUpForQuantsCount() > 0 ? Mystery.FrameTimeI : 0));
    }

    /**
     * Handles queued network events on the main thread, so it runs even while the draw progress
     * screen is up. If the loaded world map differs from the strategist's current map, and that
     * map index is valid, it starts loading that map.
     */
    public void functionateUnderDrawProgress() {
        IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
        if (Com.currentGameMap.serverIndex < 0
                || Com.currentGameMap.serverIndex != Strategist.instance.curMapInd) {
            if (Strategist.instance.curMapInd >= 0) {
                Com.startGameMap(true);
            }
        }
    }

    /**
     * One battle frame, where the order of steps matters. Work that does not depend on input comes
     * first: chat, UI, the end-of-battle check and battle processing. Then the cursor state is
     * reset and rebuilt from edge scrolling or hover. Circles, top text and the draw list are
     * built from that state. A pending battlefield release is activated only after that analysis.
     */
    public void functionate() {
        functionateUnderDrawProgress();
        if (workBattle) {
            // Pooled icons from the last frame go back to the pool before iterateGraphicUnits
            // fills the list again.
            BattleOffscreenIcon.OBJECTS_POOL.returnPooleableObjectsWithClean(offscreenIcons);
            skillCircles.removeAllElements();
            ChatMessage chatMessage = Chat.instance.pullForBattleMessage();
            if (chatMessage != null) {
                // Format: an optional bracketed prefix of sex symbol, class symbol and level, then
                // the name, ">>" and the message.
                String msg = "";
                //[sex]level name message
                if (chatMessage.playerGender >= 0 && chatMessage.playerRace >= 0
                        && chatMessage.playerLevel >= 0) {
                    // The bracket prefix is added only when gender, race and level are all
                    // non-negative.
                    msg += "[";
                    msg += StringResources.c_chat_sex_symb[chatMessage.playerGender];
                    msg += StringResources.c_chat_class_symb[chatMessage.playerRace];
                    msg += chatMessage.playerLevel;
                    msg += "]";
                }
                msg += chatMessage.playerName;
                msg += ">>";
                msg += chatMessage.message;
                // Marker characters in the text are replaced with the given character sequences
                // before the line is shown.
                msg = Mystery.stringFormat(msg, '\u2642', new String[]{"\u033e\u033f"});
                msg = Mystery.stringFormat(msg, '\u2640', new String[]{"\u033c\u033d"});
                showChatText(msg);
            }
            //
            GameCommons.instance.uiConteiner.functional((int) Mystery.FrameTimeI);
            //дисплей лист для графической части
            drawOrderList.clear();
            GameCommons.instance.functionateDraw(drawOrderList);
            //битва клиент
            funcStep = 100;
            Battle currentBattle = BattleManager.getCurrentBattle();
            // для завершения на клиенте после небольшой паузы
            if (currentBattle != null && currentBattle.isWasEnd()) {
                // Keeps showing the ended battle for 1500 ms after it is first seen. The return
                // skips the rest of the frame because finishBattle leaves battle state.
                if (endBattleWatchSinceTime < 0) {
                    endBattleWatchSinceTime = Mystery.currentTimeMillis;
                }
                if (Mystery.currentTimeMillis - endBattleWatchSinceTime >= 1500L) {
                    //клиент знает что бой закончился- завершение
                    finishBattle();
                    return;
                }
            }
            //chat text
            if (chatTextDraw) {
                // Counts down by the frame time and hides the chat line once the countdown reaches
                // zero or below.
                chatTextCountdown -= Mystery.FrameTimeI;
                if (chatTextCountdown <= 0) {
                    hideChatText();
                }
            }
            funcStep = 400;
            GameCommons.instance.functionateLocal(Com.cameraBattle);
            funcStep = 500;

            funcStep = 600;
            // Only the virtual cursor moves with keys; touch type 4 has no virtual cursor.
            switch (Com.touchControlType) {
                case 4:
                    break;
                default:
                    cursorAnimateMove(Mystery.FrameTimeI); //move cursor
                    break;
            }

            funcStep = 700;
            // Advances the cursor sprite animation by the frame time.
            ImagesGlobal.animClientSprites[0].NextAnimStep(
                    ImagesGlobal.GSprtsSost[0],
                    (int) Mystery.FrameTimeI); //cursorDraw
            funcStep = 800;
            // Markers run at battle speed. Any exception from them is dropped and the frame goes
            // on.
            try {
                animateDrawOrders(getBattleMultTime(), drawOrderList);
            } catch (Exception e) {
            }
            funcStep = 900;
            // processReplaceBattle may swap the current battle, so the battle is fetched again
            // before it is processed.
            BattleManager.processReplaceBattle();
            if (BattleManager.getCurrentBattle() != null) {
                BattleManager.getCurrentBattle().processBattle();
            }
            //
            cursorSate = CURSOR_STATE_MENU;
            // Both values are cleared every frame, so only the steps below can set a cursor state
            // or a chosen unit.
            currentChoosedUnit = -1;
            //move camera
            switch (Com.touchControlType) {
                case 4:
                    if (activePressInTouch) {
                        // In touch mode the held point is analysed again every frame, so the
                        // choice follows units that move under the finger.
                        cursorWorldPosition = cursorToRealCoord(activePressInTouchCoordX, activePressInTouchCoordY);
                        analizeCursorStateByType();
                    }
                    break;
                default:
                    cameraMoveAccumTime += Mystery.FrameTimeI;
                    // Example: 25 ms accumulated gives a delta of 2 and keeps 1 ms for the next
                    // frame.
                    int deltaCamera = (int) (cameraMoveAccumTime / CAMERA_SPEED);
                    cameraMoveAccumTime %= CAMERA_SPEED;
                    if (deltaCamera > 0) {
                        int borderTest = CURSOR_MOVE_CAMERA_BORDER_BIG;
                        // Left and right are tested first, then top and bottom, so corners
                        // combine. Left followed by top gives LEFT_TOP, and right followed by
                        // bottom gives RIGHT_BOTTOM.
                        if (cursorPosition[0] <= borderTest) {
                            Com.cameraBattle.setCx(Com.cameraBattle.getCx() - deltaCamera);
                            cursorSate = CURSOR_STATE_CAMERA_LEFT;
                        }
                        if (cursorPosition[0] >= Com.cameraScreen.getCw() - borderTest) {
                            Com.cameraBattle.setCx(Com.cameraBattle.getCx() + deltaCamera);
                            cursorSate = CURSOR_STATE_CAMERA_RIGHT;
                        }
                        if (cursorPosition[1] <= borderTest) {
                            Com.cameraBattle.setCy(Com.cameraBattle.getCy() - deltaCamera);
                            cursorSate = cursorSate == CURSOR_STATE_CAMERA_RIGHT ? CURSOR_STATE_CAMERA_RIGHT_TOP : cursorSate == CURSOR_STATE_CAMERA_LEFT ? CURSOR_STATE_CAMERA_LEFT_TOP : CURSOR_STATE_CAMERA_TOP;
                        }
                        if (cursorPosition[1] >= Com.cameraScreen.getCh() - borderTest) {
                            Com.cameraBattle.setCy(Com.cameraBattle.getCy() + deltaCamera);
                            cursorSate = cursorSate == CURSOR_STATE_CAMERA_RIGHT ? CURSOR_STATE_CAMERA_RIGHT_BOTTOM : cursorSate == CURSOR_STATE_CAMERA_LEFT ? CURSOR_STATE_CAMERA_LEFT_BOTTOM : CURSOR_STATE_CAMERA_BOTTOM;
                        }
                    }
                    //соответствующие курсору действия
                    if (cursorWorldPosition != null) {
                        // Targets are analysed only when the cursor is not scrolling the camera.
                        if (cursorSate == CURSOR_STATE_MENU) {
                            analizeCursorStateByType();
                        }
                    }
                    //
                    break;
            }
            //move camera
            if (centerBattle) {
                // First frame only: centre the camera on the player's avatar, if there is one.
                centerBattle = false;
                if (BattleManager.getCurrentBattle() != null) {
                    Battle battle = BattleManager.getCurrentBattle();
                    BattleUnit avatarUnit = battle.getPlayerAvatarUnit();
                    if (avatarUnit != null) {
                        centerCameraOnPoint(avatarUnit.cx, avatarUnit.cy);
                    }
                }
            }
            // круги умений при наведении на слоты
            funcStep = 3000;
            createSkillsCircles();
            //
            analizTopWindowInfo();
            //
            if (BattleManager.getCurrentBattle().hasUnDoneAct) {
                BattleUnit unit = BattleManager.getCurrentBattle().getUnit(BattleManager.getCurrentBattle().unDoneActTarget);
                if (unit != null && unit.Dead) {
                    BattleManager.getCurrentBattle().drawUnDoneAct = -1;
                    BattleManager.getCurrentBattle().hasUnDoneAct = false;
                }
                if (BattleManager.getCurrentBattle().hasUnDoneActSendNum >= 3) {
                    BattleManager.getCurrentBattle().drawUnDoneAct = -1;
                    BattleManager.getCurrentBattle().hasUnDoneAct = false;
                }
            }
            //battle units draw list creation
            funcStep = 1000;
            //
            DrawOrderList unitsDrawOrderList = new DrawOrderList();
            // Units go into their own list. fillDecorsDrawOrder receives both lists, and mergeWith
            // then joins the unit list into the main one.
            if (BattleManager.getCurrentBattle() != null) {
                boolean highlightSelf = false;
                boolean highlightFriends = false;
                boolean highlightEnemys = false;
                // Highlights follow the cursor type. Attack and rage highlight enemies. A unit
                // bottle highlights whatever its effect can target. Ground bottles and the walk
                // types highlight nothing.
                switch (cursorType) {
                    case CURSOR_TYPE_ATACK:
                    case CURSOR_TYPE_RAGE:
                        highlightEnemys = true;
                        break;
                    case CURSOR_TYPE_BOTTLE:
                        highlightEnemys = chooseModeEnemys;
                        highlightFriends = chooseModeFriends;
                        highlightSelf = chooseModeSelf;
                        break;
                    default:
                        break;
                }
                BattleManager.getCurrentBattle().iterateGraphicUnits(Com.cameraBattle, skillCircles, unitsDrawOrderList,
                        highlightSelf, highlightFriends, highlightEnemys, offscreenIcons);
            }
            Com.currentBattleMap.fillDecorsDrawOrder(Com.cameraBattle, drawOrderList, unitsDrawOrderList);
            drawOrderList.mergeWith(unitsDrawOrderList);
            unitsDrawOrderList.clear();
            //
            addSkillCirclesToDraw();
            //
            switch (Com.touchControlType) {
                case 4:
                    break;
                default:
                    // Non-touch modes activate a released overlay here, after the analysis. Touch
                    // mode activates it in clickUIComponent instead.
                    if (activateCursorAfterAnalize) {
                        cursorWorldActivate();
                    }
                    activateCursorAfterAnalize = false;
                    break;
            }
            //
            initUI();
            //
            if (firstFunc) {
                // Sent once so the UI container receives the cursor position before any input
                // moves it.
                firstFunc = false;
                dragCursor();
            }
            //
            GameCommons.instance.functionateLater(Com.cameraBattle);
        }
    }

    /**
     * Sets cursorSate and currentChoosedUnit from cursorWorldPosition, which must not be null.
     * ATACK_WALK uses the exact hit test and switches to attack only over an enemy, keeping any
     * hit unit as chosen. Attack and rage take the closest live enemy anywhere. Bottles take the
     * closest live unit on the sides the bottle allows. Other types change nothing.
     */
    private void analizeCursorStateByType() {
        //CURSOR_TYPE_MENU nothing
        switch (cursorType) {
            case CURSOR_TYPE_ATACK_WALK:
                cursorSate = CURSOR_STATE_WALK;
                int pt = getUnitUnderCoordDraw(cursorWorldPosition[0],
                        cursorWorldPosition[1]);
                if (pt > -1) {
                    BattleUnit unit = BattleManager.getCurrentBattle().getUnit(pt);
                    if (unit != null && unit.side != BattleManager.getCurrentBattle().getPlayerMember().side) {
                        cursorSate = CURSOR_STATE_ATACK;
                    }
                }
                currentChoosedUnit = pt;
                break;
            case CURSOR_TYPE_WALK:
                cursorSate = CURSOR_STATE_WALK;
                break;
            case CURSOR_TYPE_ATACK:
                cursorSate = CURSOR_STATE_ATACK;
                currentChoosedUnit = getClosestUnitUnderCoordDraw(cursorWorldPosition[0],
                        cursorWorldPosition[1], true, false);
                break;
            case CURSOR_TYPE_RAGE:
                cursorSate = CURSOR_STATE_RAGE;
                currentChoosedUnit = getClosestUnitUnderCoordDraw(cursorWorldPosition[0],
                        cursorWorldPosition[1], true, false);
                break;
            case CURSOR_TYPE_BOTTLE:
            case CURSOR_TYPE_BOTTLE_GROUND:
                cursorSate = CURSOR_STATE_BOTTLE;
                currentChoosedUnit = getClosestUnitUnderCoordDraw(cursorWorldPosition[0],
                        cursorWorldPosition[1], chooseModeEnemys, chooseModeFriends || chooseModeSelf);
                break;
            default:
                break;
        }
    }

    /**
     * Adds range circles for this frame. After a slot has been hovered for 200 ms, it shows the
     * attack range for slot 0, the rage distance for the rage slot, or for a bottle its effect
     * range around a fixed target and its cast distance around the avatar. While a rage or bottle
     * cursor is active, the same circles are shown for the current choice. The first constructor
     * argument is passed as is.
     */
    private void createSkillsCircles() {
        if (overSlot >= 0) {
            if (Mystery.currentTimeMillis - overSlotStartTime >= 200L) {
                if (overSlot == 0) {
                    //слот атаки
                    BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                    if (playerAvatar != null) {
                        //
                        BattleSkillCircle skillCircle = new BattleSkillCircle(0,
                                playerAvatar.cx, playerAvatar.cy, (short) Battle.percentLogic(playerAvatar.params.hitRangePix, playerAvatar.changeRange),
                                playerAvatar.hisInd, playerAvatar.side, true, false, false);
                        skillCircles.addElement(skillCircle);
                    }
                } else if (overSlot == BattleManager.getCurrentBattle().getPlayerMember().maxSlotInd + 2) {
                    if (Battle.c_rage_distance > 0) {
                        BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                        if (playerAvatar != null) {
                            //
                            BattleSkillCircle skillCircle = new BattleSkillCircle(0,
                                    playerAvatar.cx, playerAvatar.cy, (short) Battle.c_rage_distance, playerAvatar.hisInd, playerAvatar.side,
                                    true, false, false);
                            skillCircles.addElement(skillCircle);
                        }
                    }
                } else {
                    //слот бушона
                    BattleBottle bottle = (BattleBottle) BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte) (overSlot - 1)));
                    // The effect range is drawn only when getFastTargetIndexForBottle finds a
                    // fixed target, which for friend or enemy bottles it never does.
                    if (bottle != null && bottle.effect.range > 0) {
                        int targetIndexForBottle = getFastTargetIndexForBottle(bottle);
                        if (targetIndexForBottle >= 0) {
                            BattleUnit unit = BattleManager.getCurrentBattleUnit(targetIndexForBottle);
                            BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                            if (unit != null && playerAvatar != null) {
                                //
                                BattleSkillCircle skillCircle = new BattleSkillCircle(bottle.effect.appSelf || bottle.effect.appFriends ? 1 : 0,
                                        unit.cx, unit.cy, (short) bottle.effect.range, playerAvatar.hisInd, playerAvatar.side,
                                        bottle.effect.enemys, bottle.effect.friends, bottle.effect.self);
                                skillCircles.addElement(skillCircle);
                            }
                        }
                    }
                    if (bottle != null && bottle.effect.distance > 0) {
                        BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                        if (playerAvatar != null) {
                            //
                            BattleSkillCircle skillCircle = new BattleSkillCircle(2,
                                    playerAvatar.cx, playerAvatar.cy, (short) bottle.effect.distance, playerAvatar.hisInd, playerAvatar.side,
                                    false, false, false);
                            skillCircles.addElement(skillCircle);
                        }
                    }
                }
            }
        }
        //если курсор последней активации
        switch (cursorType) {
            case CURSOR_TYPE_RAGE:
                if (Battle.c_rage_distance > 0) {
                    BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                    if (playerAvatar != null) {
                        //
                        BattleSkillCircle skillCircle = new BattleSkillCircle(2,
                                playerAvatar.cx, playerAvatar.cy, (short) Battle.c_rage_distance, playerAvatar.hisInd, playerAvatar.side,
                                false, false, false);
                        skillCircles.addElement(skillCircle);
                    }
                }
                break;
            case CURSOR_TYPE_BOTTLE:
            case CURSOR_TYPE_BOTTLE_GROUND:
                //слот бушона
                BattleBottle bottle = (BattleBottle) BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte) choosedBottle));
                if (bottle != null && bottle.effect.range > 0) {
                    // In touch mode the target's range circle appears only after the finger has
                    // been held for 200 ms.
                    if (Com.touchControlType != 4
                            || activePressInTouch && (Mystery.currentTimeMillis - activePressInTouchSinceTime >= 200L)) {
                        if (currentChoosedUnit >= 0) {
                            BattleUnit unit = BattleManager.getCurrentBattleUnit(currentChoosedUnit);
                            BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                            if (unit != null && playerAvatar != null) {
                                //
                                BattleSkillCircle skillCircle = new BattleSkillCircle(bottle.effect.appSelf || bottle.effect.appFriends ? 1 : 0,
                                        unit.cx, unit.cy, (short) bottle.effect.range, playerAvatar.hisInd, playerAvatar.side,
                                        bottle.effect.enemys, bottle.effect.friends, bottle.effect.self);
                                skillCircles.addElement(skillCircle);
                            }
                        } else if (cursorType == CURSOR_TYPE_BOTTLE_GROUND) {
                            // A ground bottle with no chosen unit draws its range at the cursor's
                            // world point.
                            BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                            if (playerAvatar != null && cursorWorldPosition != null) {
                                //
                                BattleSkillCircle skillCircle = new BattleSkillCircle(bottle.effect.appSelf || bottle.effect.appFriends ? 1 : 0,
                                        (short) cursorWorldPosition[0], (short) cursorWorldPosition[1], (short) bottle.effect.range, playerAvatar.hisInd, playerAvatar.side,
                                        bottle.effect.enemys, bottle.effect.friends, bottle.effect.self);
                                skillCircles.addElement(skillCircle);
                            }
                        }
                    }
                }
                if (bottle != null && bottle.effect.distance > 0) {
                    BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                    if (playerAvatar != null) {
                        //
                        BattleSkillCircle skillCircle = new BattleSkillCircle(2,
                                playerAvatar.cx, playerAvatar.cy, (short) bottle.effect.distance, playerAvatar.hisInd, playerAvatar.side,
                                false, false, false);
                        skillCircles.addElement(skillCircle);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Circles are inserted from the start of the sorted list rather than from its end.
     */
    private void addSkillCirclesToDraw() {
        for (int i = 0; i < skillCircles.size(); i++) {
            BattleSkillCircle circle = (BattleSkillCircle) skillCircles.elementAt(i);
            drawOrderList.addAndSortFromBegining(circle);
        }
    }

    /**
     * Chooses the top hint and the enemy health bar values each frame. A hovered slot describes
     * that slot. A chosen unit shows its name, and higher units also show attack and defence as a
     * percentage of the avatar's, after which the method returns early. Without a chosen unit, the
     * enemy bar shows the avatar's current attack target.
     */
    private void analizTopWindowInfo() {
        hideTopText();
        boolean wasShow = false;
        String prefixText = "";
        switch (cursorType) {
            case CURSOR_TYPE_ATACK:
            case CURSOR_TYPE_RAGE:
            case CURSOR_TYPE_BOTTLE:
            case CURSOR_TYPE_BOTTLE_GROUND:
                prefixText = "Укажи цель\n";
                break;
            default:
                break;
        }
        // Reset so the enemy bar stays hidden unless a unit is found below.
        uiHealthEnemyMax = -1;
        if (overSlot >= 0) {
            if (overSlot == 0) {
                //слот атаки
                showTopText(prefixText + "Выбери цель атаки");
                wasShow = true;
            } else if (overSlot == BattleManager.getCurrentBattle().getPlayerMember().maxSlotInd + 2) {
                long val = getRagePower(BattleManager.getCurrentBattle().getPlayerMemberSmall(), getPlayerAvatarUnit());
                // Both values are per mille of the rage power. Power 300 with bounds 800 and 1200
                // shows 240 to 360; equal bounds show a single number.
                long min = Battle.c_battle_action_random_min * val / 1000;
                long max = Battle.c_battle_action_random_max * val / 1000;
                showTopText(prefixText + "Ярость " + (min == max ? String.valueOf(min) : min + "\u0259" + max) + "\u0272\u0273");
                wasShow = true;
            } else {
                //слот бушона
                BattleBottle bottle = (BattleBottle) BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte) (overSlot - 1)));
                if (bottle != null) {
                    showTopText(prefixText + bottle.descr);
                    wasShow = true;
                } else {
                    showTopText(prefixText + "Пустой слот");
                    wasShow = true;
                }
            }
        }
        //
        if (currentChoosedUnit >= 0) {
            BattleUnit punit = getPlayerAvatarUnit();
            BattleUnit unit = BattleManager.getCurrentBattle().getUnit(currentChoosedUnit);
            if (unit != null) {
                //mob info
                uiHealthEnemyVal = unit.CurCount;
                uiHealthEnemyMax = unit.curHealthMaxCount;
                //
                if (punit == null) {
                    // Without an avatar the unit is compared with itself, which gives 100%.
                    punit = unit;
                }
                if (unit.HigherLegi) {
                    // Example: an attack of 150 against the avatar's 100 shows 150%. The level in
                    // parentheses and the name follow.
                    showTopText(prefixText
                            + "\u026e\u026f" + (Battle.percentLogic(unit.params.atackValue, unit.changeAtack) * 100 / Battle.percentLogic(punit.params.atackValue, punit.changeAtack)) + "% "
                            + "\u0270\u0271" + (Battle.percentLogic(unit.params.defenceValue, unit.changeDefence) * 100 / Battle.percentLogic(punit.params.defenceValue, punit.changeDefence)) + "% "
                            + "(" + unit.Level + ")" + unit.Name);
                    return;
                } else {
                    showTopText(prefixText + unit.Name);
                    return;
                }
            }
        } else {
            //mob info
            BattleUnit punit = getPlayerAvatarUnit();
            if (punit != null) {
                BattleUnit unit = BattleManager.getCurrentBattle().getUnit(punit.ai_targetAtackUnit);
                if (unit != null) {
                    uiHealthEnemyVal = unit.CurCount;
                    uiHealthEnemyMax = unit.curHealthMaxCount;
                }
            }
        }
        // Target-picking cursors still show the bare prompt when no slot or unit produced a text.
        if (!wasShow) {
            switch (cursorType) {
                case CURSOR_TYPE_ATACK:
                case CURSOR_TYPE_RAGE:
                case CURSOR_TYPE_BOTTLE:
                case CURSOR_TYPE_BOTTLE_GROUND:
                    showTopText("Укажи цель");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws only in battle state 7 or 10, and only while the battle has a player member. World
     * parts are drawn with the translation set to minus the camera position. The translation is
     * then moved back before the UI, the offscreen icons and the virtual cursor are drawn in
     * screen coordinates.
     */
    public void paint(Graphics g, boolean justPaint) {
        if (workBattle && (ClientState.instance.get() == 7
                || ClientState.instance.get() == 10)) {
            if (fillBackground) {
                // The fill colour is an RGB int and is used as is.
                g.setColor(263172);
                g.fillRect(0, 0, Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
            }
            fillBackground = false;
            GameCommons.instance.paintInScreenCoord(g, Com.cameraBattle, Com.currentBattleMap);
            if (BattleManager.getCurrentBattle() != null && BattleManager.getCurrentBattle().getPlayerMember() != null) {
                //палитра сброшена все с нуля
                g.translate(-g.getTranslateX() - Com.cameraBattle.getCx(), -g.getTranslateY() - Com.cameraBattle.getCy());
                // drawOrderList is a linked list built by functionate. It is drawn from first to
                // last, and units and distance hits are drawn over it.
                if (drawOrderList.first != null) {
                    DrawOrderElement element = drawOrderList.first;
                    do {
                        element.draw(g);
                        element = element.next;
                    } while (element != null);
                }
                //batle units
                BattleManager.getCurrentBattle().drawUnits(g);
                //dist punch
                BattleManager.getCurrentBattle().drawDistPunchs(g);
                //
                GameCommons.instance.paintInCameraCoord(g, Com.cameraBattle);
                //
                g.translate(Com.cameraBattle.getCx(), Com.cameraBattle.getCy());
                //ui
                GameCommons.instance.uiConteiner.paint(g);
                //offscr icons
                for (int i = 0; i < offscreenIcons.size(); i++) {
                    BattleOffscreenIcon offscreenIcon = (BattleOffscreenIcon) offscreenIcons.elementAt(i);
                    g.drawImage(offscreenIcon.getImage(), offscreenIcon.getScreenX(), offscreenIcon.getScreenY(),
                            offscreenIcon.getAnchor());
                }
                //custom cursor
                switch (Com.touchControlType) {
                    case 4:
                        break;
                    default:
                        // States that have a plain image use it. The edge-scroll states draw an
                        // arrow, rotated with MIDP Sprite transform values (0 none, 3 rotate 180,
                        // 5 rotate 90, 6 rotate 270) and shifted so it stays on screen at the
                        // cursor.
                        Image cursorImage = getCursorImage();
                        if (cursorImage != null) {
                            g.drawImage(cursorImage, cursorPosition[0], cursorPosition[1], 0);
                        } else {
                            int transform = 0;
                            int offX = 0;
                            int offY = 0;
                            switch (cursorSate) {
                                case CURSOR_STATE_CAMERA_LEFT:
                                    cursorImage = ImagesGlobal.Cursors[9];
                                    transform = 6;
                                    offY = -(cursorImage.getWidth() / 2);
                                    break;
                                case CURSOR_STATE_CAMERA_LEFT_TOP:
                                    cursorImage = ImagesGlobal.Cursors[10];
                                    transform = 6;
                                    break;
                                case CURSOR_STATE_CAMERA_RIGHT_TOP:
                                    cursorImage = ImagesGlobal.Cursors[10];
                                    transform = 0;
                                    offX = -cursorImage.getWidth();
                                    break;
                                case CURSOR_STATE_CAMERA_RIGHT:
                                    cursorImage = ImagesGlobal.Cursors[9];
                                    transform = 5;
                                    offX = -cursorImage.getHeight();
                                    offY = -(cursorImage.getWidth() / 2);
                                    break;
                                case CURSOR_STATE_CAMERA_LEFT_BOTTOM:
                                    cursorImage = ImagesGlobal.Cursors[10];
                                    transform = 3;
                                    offY = -cursorImage.getHeight();
                                    break;
                                case CURSOR_STATE_CAMERA_RIGHT_BOTTOM:
                                    cursorImage = ImagesGlobal.Cursors[10];
                                    transform = 5;
                                    offX = -cursorImage.getHeight();
                                    offY = -cursorImage.getWidth();
                                    break;
                                case CURSOR_STATE_CAMERA_BOTTOM:
                                    cursorImage = ImagesGlobal.Cursors[9];
                                    transform = 3;
                                    offX = -(cursorImage.getWidth() / 2);
                                    offY = -cursorImage.getHeight();
                                    break;
                                case CURSOR_STATE_CAMERA_TOP:
                                    cursorImage = ImagesGlobal.Cursors[9];
                                    transform = 0;
                                    offX = -(cursorImage.getWidth() / 2);
                                    break;
                            }
                            if (cursorImage != null) {
                                g.drawRegion(cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(),
                                        transform, cursorPosition[0] + offX, cursorPosition[1] + offY, 0);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Applies the same pointer visibility rule as Set whenever this handler becomes active again.
     */
    public void onSetAssHandlerEvent() {
        //cursor
        if (Com.touchControlType != 4) {
            Com.hideCursor();
        } else {
            Com.showCursor();
        }
    }

    private BattleUnit getPlayerAvatarUnit() {
        return BattleManager.getCurrentBattlePlayerAvatar();
    }

    /**
     * Centres the camera on the first avatar unit found, puts the virtual cursor at that unit's
     * screen position (clamped to the screen), then sends one drag so the UI reacts.
     */
    public void pressStar() {
        if (BattleManager.getCurrentBattle() != null) {
            BattleUnit units[] = BattleManager.getPlayerUnits();
            for (int i = 0; i < units.length; i++) {
                BattleUnit unit = units[i];
                if (unit.playersAvatar) {
                    centerCameraOnPoint(unit.cx, unit.cy);
                    setCursorPosition(unit.cx - Com.cameraBattle.getCx(), unit.cy - Com.cameraBattle.getCy());
                    dragCursor();
                    return;
                }
            }
        }
    }

    /**
     * Counts live units on the player's side that match the filters. self matches only the
     * player's own avatar. friends matches every other unit on that side, including the player's
     * own units that are not the avatar. Returns that unit's hisInd when exactly one matches, -2
     * when none match and -1 when several do.
     */
    public int getIndOneLiveFriend(boolean friends, boolean self) {
        //validate
        int num = 0;
        int ind = 0;
        BattleUnit units[] = BattleManager.getCurrentBattleUnits();
        int frSide = BattleManager.getCurrentBattle().getPlayerMember().side;
        int playerId = BattleManager.getCurrentBattle().getPlayerMember().id;
        for (int i = 0; i < units.length; i++) {
            BattleUnit unit = units[i];
            if (unit.side == frSide && !unit.Dead) {
                if ((self && unit.hisBattleMemberId == playerId && unit.playersAvatar)
                        || (friends && (unit.hisBattleMemberId != playerId || !unit.playersAvatar))) {
                    ind = unit.hisInd;
                    num++;
                }
            }
        }
        if (num != 1) {
            if (num == 0) {
                ind = -2;
            } else {
                ind = -1;
            }
        }
        return ind;
    }

    /**
     * Counts the same way on the side given by Battle.ENEMY_SIDE_FAST for the player's side. It
     * returns -2, -1 or an index, never -3.
     */
    public int getIndOneLiveEnemy() {
        //validate
        int num = 0;
        int ind = 0;
        BattleUnit units[] = BattleManager.getCurrentBattleUnits();
        int enSide = Battle.ENEMY_SIDE_FAST[BattleManager.getCurrentBattle().getPlayerMember().side];
        for (int i = 0; i < units.length; i++) {
            BattleUnit unit = units[i];
            if (unit.side == enSide && !unit.Dead) {
                ind = unit.hisInd;
                num++;
            }
        }
        if (num != 1) {
            if (num == 0) {
                ind = -2;
            } else {
                ind = -1;
            }
        }
        return ind;
    }

    /**
     * gives the order to the player's avatar units
     */
    private void startBattleOrder(int targInd, byte OrderType, int bushInd, int groundX, int groundY) {
        // Gives an action order to each avatar unit of the player, but only while no action is
        // pending. It marks the action as pending with zero sends and records the target.
        // drawUnDoneAct takes the bottle's bushIndex for type 2 and 9 for type 1; any other type
        // leaves it as it was.
        if (!BattleManager.getCurrentBattle().hasUnDoneAct) {
            BattleUnit units[] = BattleManager.getPlayerUnits();
            for (int i = 0; i < units.length; i++) {
                BattleUnit unit = units[i];
                if (unit.playersAvatar) {
                    BattleManager.getCurrentBattle().hasUnDoneAct = true;
                    BattleManager.getCurrentBattle().hasUnDoneActSendNum = 0;
                    BattleManager.getCurrentBattle().unDoneActTarget = targInd;
                    if (OrderType == 2) {
                        BattleManager.getCurrentBattle().drawUnDoneAct = ((BattleBottle) BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte) bushInd))).effect.bushIndex;
                    } else if (OrderType == 1) {
                        BattleManager.getCurrentBattle().drawUnDoneAct = 9;
                    }
                    //
                    BattleManager.getCurrentBattle().giveOrder(new BattleOrder(unit.hisInd, targInd,
                            groundX, groundY, OrderType, bushInd, 0));
                }
            }
        }
    }

    /**
     * @return is ok, valid activate
     */
    private boolean startRage() {
        // Orders a rage strike when the rage level is at least 1. The target is chosen in this
        // order: the avatar's current attack target; then the chosen unit, if it is an enemy; then
        // the live enemy nearest to the cursor's world point, or to the avatar if there is no
        // point. Returns false when the battle, member, target or rage is missing.
        if (BattleManager.getCurrentBattle() == null) {
            return false;
        } else if (BattleManager.getCurrentBattle().getPlayerMember() == null) {
            return false;
        }
        BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
        BattleMemberSmall member = BattleManager.getCurrentBattle().getPlayerMemberSmall();
        if (member.getRageLevel() >= 1) {
            // if player avatar unit lock target atack-> set it target
            BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
            if (playerAvatar != null) {
                BattleUnit unit = BattleManager.getCurrentBattleUnit(playerAvatar.ai_targetAtackUnit);
                if (unit != null) {
                    startBattleOrder(unit.hisInd, (byte) 1, 0, -1, -1);
                    return true;
                }
            }
            if (currentChoosedUnit >= 0 && BattleManager.getCurrentBattle().getUnit(currentChoosedUnit) != null
                    && BattleManager.getCurrentBattle().getUnit(currentChoosedUnit).side != playerMember.side) {
                // if choosed target there is default
                startBattleOrder(currentChoosedUnit, (byte) 1, 0, -1, -1);
                return true;
            } else {
                // choose nearest to player or cursor
                int indS = -1;
                // Squared distance in int, with the same example as getClosestUnitUnderCoordDraw:
                // 3,4 away gives 25.
                int sDist = Integer.MAX_VALUE;
                int enSide = Battle.ENEMY_SIDE_FAST[playerMember.side];
                int withX;
                int withY;
                if (cursorWorldPosition == null) {
                    BattleUnit unit = getPlayerAvatarUnit();
                    if (unit == null) {
                        return false;
                    }
                    withX = unit.cx;
                    withY = unit.cy;
                } else {
                    withX = cursorWorldPosition[0];
                    withY = cursorWorldPosition[1];
                }
                BattleUnit units[] = BattleManager.getCurrentBattleUnits();
                for (int i = 0; i < units.length; i++) {
                    BattleUnit unit = units[i];
                    if (unit.side == enSide) {
                        if (!unit.Dead) {
                            int dist = ((unit.cx - withX) * (unit.cx - withX)) + ((unit.cy - withY) * (unit.cy - withY));
                            if (dist < sDist) {
                                sDist = dist;
                                indS = unit.hisInd;
                            }
                        }
                    }
                }
                if (indS < 0) {
                    return false;
                } else {
                    startBattleOrder(indS, (byte) 1, 0, -1, -1);
                    return true;
                }
            }
        } else {
            GameCommons.instance.showFloatText("Мало ярости!", 300);
            return false;
        }
    }

    /**
     * moves the player's avatar units
     */
    private void startMoveOrder(int toX, int toY) {
        // Gives a move order to every avatar unit. Unlike startBattleOrder, it neither checks nor
        // sets the pending action.
        BattleUnit units[] = BattleManager.getPlayerUnits();
        for (int i = 0; i < units.length; i++) {
            BattleUnit unit = units[i];
            if (unit.playersAvatar) {
                BattleManager.getCurrentBattle().giveOrder(new BattleOrder(unit.hisInd, -1,
                        toX, toY, (byte) 0, 0, 0));
            }
        }
    }

    /**
     * Toggles the attack cursor. Turning it on also slides the camera to the avatar so nearby
     * enemies come into view.
     */
    private void tryActivateAtack() {
        if (cursorType == CURSOR_TYPE_ATACK) {
            setCursor(CURSOR_TYPE_ATACK_WALK);
        } else {
            setCursor(CURSOR_TYPE_ATACK);
            BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
            if (playerAvatar != null) {
                centerCameraOnPointSmooth(playerAvatar.cx, playerAvatar.cy);
            }
        }
    }

    /**
     * Toggles the rage cursor and returns true when rage was available. Any single live enemy is
     * turned into -1 as well, so the player always picks the target with the rage cursor when at
     * least one enemy lives. Any other code goes to startBattleOrder as the target.
     */
    private boolean tryActivateRage() {
        boolean result;
        if (cursorType == CURSOR_TYPE_RAGE) {
            setCursor(CURSOR_TYPE_ATACK_WALK);
            result = false;
        } else {
            if (BattleManager.getCurrentBattle().getPlayerMemberSmall().getRageLevel() >= 1) {
                int ind = getIndOneLiveEnemy();
                if (ind >= 0) {
                    ind = -1;
                }
                if (ind == -3) {
                    //nothing
                } else if (ind == -1) {
                    Com.battleTh.setCursor(CURSOR_TYPE_RAGE);
                } else {
                    startBattleOrder(ind, (byte) 1, 0, -1, -1);
                }
                result = true;
            } else {
                GameCommons.instance.showFloatText("Мало ярости!", 300);
                result = false;
            }
        }
        return result;
    }
    /**
     * Progress marker for tryChooseBottle, reported together with shooBottlePhase.
     */
    private int bChooPhase = 0;

    /**
     * Handles a bottle slot key or click. Slots above maxSlotInd are ignored. Choosing again the
     * bottle that is already waiting for a target cancels back to attack-walk. Any other filled
     * slot goes to chooseBottle. Exceptions are reported with both progress markers and the bottle
     * info.
     */
    private void tryChooseBottle(int ind) {
        try {
            bChooPhase = 10;
            if (BattleManager.getCurrentBattle() != null) {
                bChooPhase = 20;
                if (BattleManager.getCurrentBattle().getPlayerMember() != null) {
                    bChooPhase = 30;
                    if (ind <= BattleManager.getCurrentBattle().getPlayerMember().maxSlotInd) {
                        // validate parameteres
                        bChooPhase = 40;
                        if (cursorType == CURSOR_TYPE_BOTTLE || cursorType == CURSOR_TYPE_BOTTLE_GROUND) {
                            if (choosedBottle == ind) {
                                bChooPhase = 50;
                                setCursor(CURSOR_TYPE_ATACK_WALK);
                            } else {
                                // if player choose other-> switch to choose and validate
                                bChooPhase = 60;
                                BattleBottle bottle = (BattleBottle) BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte) ind));
                                bChooPhase = 70;
                                if (bottle != null) {
                                    bChooPhase = 90;
                                    chooseBottle(ind);
                                    bChooPhase = 100;
                                }
                            }
                        } else {
                            bChooPhase = 60;
                            BattleBottle bottle = (BattleBottle) BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte) ind));
                            bChooPhase = 70;
                            if (bottle != null) {
                                bChooPhase = 90;
                                chooseBottle(ind);
                                bChooPhase = 100;
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            Com.SendMistace("Error in choose bottle " + shooBottlePhase + " -- " + bChooPhase + " -- " + shooBottlePhaseInfo,
                    true, true, e);
        }
    }

    //press keys
    public void pressSharp() {
        // The hash key fires rage at once, without passing through the rage cursor.
        startRage();
    }

    /**
     * Digit keys 1, 3, 7 and 9 map to slots 1 to 4. A press only marks the slot as pressed and
     * hovered; the action happens on release.
     */
    public void press1() {
        pressedSlot = 1;
        wasPress1 = true;
        trySetOverSlotValue(1);
    }

    public void press3() {
        pressedSlot = 2;
        wasPress3 = true;
        trySetOverSlotValue(2);
    }

    public void press7() {
        pressedSlot = 3;
        wasPress7 = true;
        trySetOverSlotValue(3);
    }

    public void press9() {
        pressedSlot = 4;
        wasPress9 = true;
        trySetOverSlotValue(4);
    }

    public void pressLeftSoft() {
        pressedSlot = 0;
        wasPressLeftSoft = true;
        trySetOverSlotValue(0);
    }

    /**
     * Right soft only records the press. Rage toggles on release.
     */
    public void pressRightSoft() {
        wasPressRSoft = true;
    }

    /**
     * Clears the hover and the pressed mark, and toggles the attack cursor only if the press came
     * first.
     */
    public void releasLeftSoft() {
        if (pressedSlot == 0) {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);
        if (wasPressLeftSoft) {
            wasPressLeftSoft = false;
            tryActivateAtack();
        }
    }

    /**
     * Toggles rage only after a matching press; the flag is cleared in either case.
     */
    public void releasRightSoft() {
        if (wasPressRSoft) {
            tryActivateRage();
        }
        wasPressRSoft = false;
    }

    /**
     * Opens battle chat unless the battle has ended or partyState is 2. initUI uses the same
     * partyState test to hide the chat icon.
     */
    public void press0() {
        Battle currentBattle = BattleManager.getCurrentBattle();
        if (currentBattle != null && currentBattle.isWasEnd()) {
            //no chat after end
        } else {
            if (Strategist.instance.partyState != 2) {
                Chat.instance.startBattleChat();
            }
        }
    }

    public void releasStar() {
    }

    public void releasSharp() {
    }

    /**
     * Releasing 1 uses bottle slot 0. Releasing 3 and 7 uses slots 1 and 2, and releasing 9
     * toggles rage.
     */
    public void releas1() {
        if (pressedSlot == 1) {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);
        if (wasPress1) {
            wasPress1 = false;
            tryChooseBottle(0);
        }
    }

    public void releas3() {
        if (pressedSlot == 2) {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);
        if (wasPress3) {
            wasPress3 = false;
            tryChooseBottle(1);
        }
    }

    public void releas7() {
        if (pressedSlot == 3) {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);
        if (wasPress7) {
            wasPress7 = false;
            tryChooseBottle(2);
        }
    }

    public void releas9() {
        if (pressedSlot == 4) {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);
        if (wasPress9) {
            wasPress9 = false;
            tryActivateRage();
        }
    }

    public void releas0() {
    }

    public void drawSoftHelp(Graphics g) {
    }

    /**
     * Drops pending presses and held directions so later releases do nothing. pressedSlot and
     * overSlot are left as they are.
     */
    public void releaseAllEvent() {
        wasPress = false;
        wasPress1 = false;
        wasPress3 = false;
        wasPress7 = false;
        wasPress9 = false;
        wasPressLeftSoft = false;
        for (int i = 0; i < cursorMoveDirections.length; i++) {
            cursorMoveDirections[i] = false;
        }
        wasPressRSoft = false;
    }

    /**
     * Always true, so this handler may be replaced by another one.
     */
    public boolean isReplaceable() {
        return true;
    }

    public void onAfterHardLoad() {
    }

    public void wheelRot(int num) {
    }

    /**
     * Touch type 4 passes the point to the UI container. Other types move the virtual cursor there
     * and press it, so pointer and keys go through one path.
     */
    public void pressPointer(int x, int y) {
        wasPress = true;
        switch (Com.touchControlType) {
            case 4:
                GameCommons.instance.uiConteiner.pressPointer(x, y);
                break;
            default:
                setCursorPosition(x, y);
                pressCursor();
                break;
        }
    }

    public void movePointer(int x, int y) {
        switch (Com.touchControlType) {
            case 4:
                break;
            default:
                setCursorPosition(x, y);
                dragCursor();
                break;
        }
    }

    public void dragPointer(int x, int y) {
        switch (Com.touchControlType) {
            case 4:
                GameCommons.instance.uiConteiner.dragPointer(x, y);
                break;
            default:
                setCursorPosition(x, y);
                dragCursor();
                break;
        }
    }

    /**
     * Handled only after a press on this screen. In touch mode the hover slot is set to -2, a
     * value no slot has, so the next hover restarts the 200 ms delay.
     */
    public void releasPointer(int x, int y) {
        if (wasPress) {
            wasPress = false;
            switch (Com.touchControlType) {
                case 4:
                    GameCommons.instance.uiConteiner.releasPointer(x, y);
                    trySetOverSlotValue(-2);
                    break;
                default:
                    setCursorPosition(x, y);
                    releaseCursor();
                    break;
            }
        }
    }

    /**
     * Estimates rage damage: the avatar's hit power, scaled by the level coefficient in per mille
     * and by gpEffects[11] in per ten thousand on top of 10000. Example: power 200, coefficient
     * 1500 and effect 0 give 200 * 1500 * 10000 / 10000 / 1000 = 300. A missing member or unit
     * gives 0, and any exception leaves 0.
     */
    private long getRagePower(BattleMemberSmall playerMember, BattleUnit playerUnit) {
        long power;
        if (playerMember == null || playerUnit == null) {
            power = 0;
        } else {
            int num = playerMember.getRageLevel();
            power = 0;
            try {
                power = Battle.percentLogic(playerUnit.params.hitPower0P, playerUnit.changeDamage)
                        * Battle.c_rage_Coofs_int[num] * (playerMember.gpEffects[11] + 10000)
                        / 10000l / 1000l;
            } catch (Exception e) {
            }
        }
        return power;
    }

    public String getTimerText() {
        Battle battle = BattleManager.getCurrentBattle();
        long battleTime = battle == null ? 0 : battle.getBattleTime();
        // Seconds left, which is c_timerBattle seconds minus the elapsed battle time, truncated
        // toward zero. 120 s with 45500 ms elapsed shows 74. Without a battle the full time is
        // shown.
        return "" + ((Com.c_timerBattle * 1000 - battleTime) / 1000l);
    }

    public String getMountLatencyText() {
        return uiLatencyVal + "";
    }

    /**
     * The extra symbol appears only from 8000 ms on, matching the red digits in paintUIComponent.
     */
    public String getMountLatencyAddText() {
        return uiLatencyVal >= 8000L ? "\u0282\u0283" : ""; //add or empty
    }

    /**
     * Lays out and enables the HUD for the current state, every frame and on resize. It sets the
     * health values, latency, top window state and animation, mounts, chat, slot bar, health bars
     * with team icons, and slot highlighting. Positions chain together: the run icon sits below
     * latency, chat sits below the timer, the health bar is placed relative to the slot row, and
     * the enemy bar sits below the top window.
     */
    public void initUI() {
        uiHealthMyMax = -1;
        BattleUnit punit = getPlayerAvatarUnit();
        if (punit != null) {
            uiHealthMyVal = punit.CurCount;
            uiHealthMyMax = punit.curHealthMaxCount;
        }
        //
        BattleMember playerMember = BattleManager.getCurrentBattlePlayerMember();
        BattleMemberSmall playerMemberSmall = BattleManager.getCurrentBattlePlayerMemberSmall();
        //
        uiLatencyVal = Mystery.currentTimeMillis - Com.lagTimeLast;
        // The time elapsed since Com.lagTimeLast is shown only once it reaches 8000 ms. Below
        // that, the stored Com.lagShowTime value is shown.
        if (uiLatencyVal < 8000L) {
            uiLatencyVal = Com.lagShowTime;
        }
        //
        int topWindowPrevState = topWindowState;
        // With animation on, a change of visibility enters a TO_ state, which the animation code
        // below runs. With animation off, the window switches at once.
        if (topTextDraw) {
            //to show
            if (GameCommons.instance.guiAnimate) {
                switch (topWindowState) {
                    case STATE_TO_VISIBLE:
                    case STATE_VISIBLE:
                        break;
                    default:
                        topWindowState = STATE_TO_VISIBLE;
                        break;
                }
            } else {
                topWindowState = STATE_VISIBLE;
            }
        } else {
            //to hide
            if (GameCommons.instance.guiAnimate) {
                switch (topWindowState) {
                    case STATE_TO_HIDEN:
                    case STATE_HIDEN:
                        break;
                    default:
                        topWindowState = STATE_TO_HIDEN;
                        break;
                }
            } else {
                topWindowState = STATE_HIDEN;
            }
        }
        //
        uiRunIcon.enabled = true;
        // Team icons need the player member. The run icon is always enabled, and paintUIComponent
        // draws it only when a member exists.
        uiFriendsIcons.enabled = (playerMember != null);
        uiEnemysIcons.enabled = (playerMember != null);

        uiChatIcon.enabled = (Strategist.instance.partyState != 2);
        uiChatText.enabled = chatTextDraw;
        uiTopWindow.enabled = (topWindowState != STATE_HIDEN);
        uiHealthBarEnemy.enabled = uiHealthEnemyMax > 0;
        uiHealthBarMy.enabled = uiHealthMyMax > 0;
        uiMountLatency.enabled = true;
        uiMountTimer.enabled = true;
        //
        uiOverlay.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 4, 0, 0,
                Com.cameraBattle.getCw(), 0, Com.cameraBattle.getCh(), true);
        //
        int latencyW = Com.fontDigitGame.getTextWidth(getMountLatencyText());
        int latencyWA = Com.fontBig.getTextWidth(getMountLatencyAddText());
        // The width fits the digits, a one-pixel gap when the extra symbol is present, 2 px of
        // padding and the symbol itself.
        uiMountLatency.setPosition(uiScreenWidth, uiScreenHeight, 2,
                0, 8, 4, 0,
                latencyW + (latencyWA > 0 ? 1 : 0) + 2 + latencyWA, 0,
                Com.fontDigitGame.fontHeight, true);
        //
        if (uiRunIcon.enabled) {
            uiRunIcon.setPosition(uiScreenWidth, uiScreenHeight, 2,
                    0, 8, uiMountLatency.y + uiMountLatency.height + 4, 0,
                    35, 0, 30, true);
        }
        //
        int timerW = Com.fontDigitGame.getTextWidth(getTimerText());
        int timerWA = Com.fontBig.getTextWidth("\u02e4\u02e5");
        // The returned component is kept as prevComponent, but the slot loop below replaces it
        // with the last slot.
        UIComponent prevComponent = uiMountTimer.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, 4, 0,
                timerW + 1 + 2 + timerWA, 0,
                Com.fontDigitGame.fontHeight, true);
        //
        if (uiChatIcon.enabled) {
            uiChatIcon.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, uiMountTimer.y + uiMountTimer.height + 4, 0,
                    35, 0, 25, true);
        }
        //
        if (uiChatText.enabled) {
            uiChatText.setPosition(uiScreenWidth, uiScreenHeight, 6,
                    10 + (uiChatIcon.enabled ? uiChatIcon.xByPosition + uiChatIcon.widthContentByPosition : 0),
                    8, uiMountTimer.y + uiMountTimer.height + 4 + 3, 0,
                    chatTextMyst.getMaxWidth(), 0, chatTextMyst.getMaxHeight(Com.fontBig), true);
        }
        //
        int slotW = uiScreenWidth / uiSlots.length;
        // Example: a width of 243 gives 48 px slots, and cx starts at 1 to centre the 3 leftover
        // pixels.
        int slotH = getSlotHeight();
        int cx = (uiScreenWidth - uiSlots.length * slotW) / 2;
        // The slot row is offset by the soft key height plus 4 px.
        int cy = GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 4;
        for (int i = 0; i < uiSlots.length; i++) {
            prevComponent = uiSlots[i].setPosition(uiScreenWidth, uiScreenHeight, 0,
                    cx, 9, cy, 1,
                    slotW, 0, slotH, true);
            uiSlots[i].overBackGroundColor = 3214603;
            uiSlots[i].setDecorType(8);
            cx += slotW;
        }
        //
        if (uiHealthBarMy.enabled) {
            // Placed from the y of the last slot, returned by its setPosition, so the bar follows
            // the slot row.
            uiHealthBarMy.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 5,
                    uiScreenHeight - prevComponent.y + 2, 0,
                    127, 0, 10, true);
        }
        //
        if (uiFriendsIcons.enabled) {
            if (playerMember == null) {
                //
            } else {
                int drawCount;
                int addCount;
                // More than three friends draw one icon plus an xN count. With 10 px icons, 5
                // friends give 11 - 1 = 10 px plus the width of x5 plus 1. Up to three friends
                // draw that many icons, so 2 friends give 21 px.
                if (playerMember.avatarFriendsCount > 3) {
                    drawCount = 1;
                    addCount = playerMember.avatarFriendsCount;
                } else {
                    drawCount = playerMember.avatarFriendsCount;
                    addCount = 0;
                }
                int setW = drawCount * (ImagesGlobal.iconBattleFriends.getWidth() + 1);
                if (setW > 0) {
                    setW -= 1; //for space before add field
                }
                if (addCount > 0) {
                    setW += Com.fontGreen.getTextWidth("x" + addCount) + 1;
                }
                // Friends sit to the left of the health bar and enemies to the right, both centred
                // on its height.
                uiFriendsIcons.setPosition(uiScreenWidth, uiScreenHeight, 0,
                        uiHealthBarMy.xByPosition - setW - 1, 4,
                        uiHealthBarMy.yByPosition + (uiHealthBarMy.height - ImagesGlobal.iconBattleFriends.getHeight()) / 2, 0,
                        setW, 0, ImagesGlobal.iconBattleFriends.getHeight(), true);
            }
        }
        //
        if (uiEnemysIcons.enabled) {
            if (playerMember == null) {
                //
            } else {
                int drawCount;
                int addCount;
                if (playerMember.avatarEnemysCount > 3) {
                    drawCount = 1;
                    addCount = playerMember.avatarEnemysCount;
                } else {
                    drawCount = playerMember.avatarEnemysCount;
                    addCount = 0;
                }
                int setW = drawCount * (ImagesGlobal.iconBattleEnemys.getWidth() + 1);
                if (setW > 0) {
                    setW -= 1;//for space before add field
                }
                if (addCount > 0) {
                    setW += Com.fontRed.getTextWidth("x" + addCount) + 1;
                }
                uiEnemysIcons.setPosition(uiScreenWidth, uiScreenHeight, 0,
                        uiHealthBarMy.xByPosition + uiHealthBarMy.width + 1, 4,
                        uiHealthBarMy.yByPosition + (uiHealthBarMy.height - ImagesGlobal.iconBattleEnemys.getHeight()) / 2, 0,
                        setW, 0, ImagesGlobal.iconBattleEnemys.getHeight(), true);
            }
        }

        //
        prevComponent = null;
        //
        if (uiTopWindow.enabled) {
            // The window's height follows the wrapped text. The animation flags are on only while
            // a TO_ state is active.
            prevComponent = uiTopWindow.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 8, 4, 0,
                    topTextMyst.getMaxWidth() + 2, 0, topTextMyst.getMaxHeight(Com.fontBig) + 2, false, true,
                    topWindowState == STATE_TO_VISIBLE || topWindowState == STATE_TO_HIDEN,
                    topWindowState == STATE_TO_VISIBLE || topWindowState == STATE_TO_HIDEN, 0L, 140L, true);
            // If the window is still in the same TO_ state but its target changed, the animation
            // restarts with whatever is left of the 140 ms. On entering the state, it restarts
            // with the full 140 ms.
            if (GameCommons.instance.guiAnimate) {
                switch (topWindowState) {
                    case STATE_TO_HIDEN:
                        if (topWindowPrevState == STATE_TO_HIDEN) {
                            if (uiTopWindow.animateY.needValue != -uiTopWindow.height) {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, -uiTopWindow.height,
                                        Math.max(0L, 140L - uiTopWindow.animateY.accumTime));
                            }
                        } else {
                            if (topWindowPrevState != topWindowState) {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, -uiTopWindow.height, 140L);
                            }
                        }
                        break;
                    case STATE_TO_VISIBLE:
                        if (topWindowPrevState == STATE_TO_VISIBLE) {
                            if (uiTopWindow.animateY.needValue != uiTopWindow.yByPosition) {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, uiTopWindow.yByPosition,
                                        Math.max(0L, 140L - uiTopWindow.animateY.accumTime));
                            }
                        } else {
                            if (topWindowPrevState != topWindowState) {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, uiTopWindow.yByPosition, 140L);
                            }
                        }
                        break;
                    default:
                        //nothing
                        break;
                }
            }
        }
        //
        if (uiHealthBarEnemy.enabled) {
            uiHealthBarEnemy.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 4,
                    prevComponent == null ? 4 : prevComponent.y + prevComponent.height + 2, 0,
                    127, 0, 10, true);
        }
        //по нажатии одной из кнопок
        if (cursorType == CURSOR_TYPE_ATACK) {
            // The attack slot uses decor 10 while the attack cursor is active and a background
            // colour otherwise.
            uiSlots[0].overBackGroundColor = -1;
            uiSlots[0].setDecorType(10);
        } else {
            uiSlots[0].overBackGroundColor = 282884;
            uiSlots[0].setDecorType(8);
        }
        //
        if (playerMember != null && playerMemberSmall != null) {
            int num = playerMemberSmall.getRageLevel();
            // The rage slot shows empty styling when there is no rage, and decor 10 while the rage
            // cursor is active.
            if (num == 0) {
                uiSlots[uiSlots.length - 1].overBackGroundColor = 3214603;
                uiSlots[uiSlots.length - 1].setDecorType(8);
            } else if (cursorType == CURSOR_TYPE_RAGE) {
                uiSlots[uiSlots.length - 1].overBackGroundColor = -1;
                uiSlots[uiSlots.length - 1].setDecorType(10);
            } else {
                uiSlots[uiSlots.length - 1].overBackGroundColor = -1;
                uiSlots[uiSlots.length - 1].setDecorType(8);
            }
            //
            for (int i = 1; i < uiSlots.length - 1; i++) {
                // The middle slots map to bottle indexes from 0 up. Type 0 is empty, 1 is
                // available (with a background colour only when off cooldown), and 2 is waiting
                // for a target.
                int indSlot = i - 1;
                //if cursor type is item
                BattleBottle bottle = (BattleBottle) playerMember.bottlesBySlot.get(new Byte((byte) indSlot));
                int type = 0;
                if (bottle != null) {
                    if (cursorType == CURSOR_TYPE_BOTTLE || cursorType == CURSOR_TYPE_BOTTLE_GROUND) {
                        if (choosedBottle == indSlot) {
                            type = 2;
                        } else {
                            type = 1;
                        }
                    } else {
                        type = 1;
                    }
                } else {
                    type = 0;
                }
                switch (type) {
                    case 0:
                        //empty
                        uiSlots[i].overBackGroundColor = 3214603;
                        uiSlots[i].setDecorType(8);
                        break;
                    case 1:
                        //active
                        uiSlots[i].overBackGroundColor = -1;
                        if (bottle.cooldownTimeCur <= 0) {
                            uiSlots[i].overBackGroundColor = 282884;
                        }
                        uiSlots[i].setDecorType(8);
                        break;
                    case 2:
                        //chosen
                        uiSlots[i].overBackGroundColor = -1;
                        uiSlots[i].setDecorType(10);
                        break;
                }
            }
            //
            if (pressedSlot >= 0) {
                // The pressed mark overrides the decor set above.
                uiSlots[pressedSlot].setDecorType(11);
            }
        }
    }

    /**
     * Example: font height 16 and spacing 3 give 16 + 6 + 2 = 24.
     */
    public static int getSlotHeight() {
        //height + 2 separators * SPACING + 2 borders
        return Com.fontBig.fontHeight + GameCommons.instance.guiLineSpacing * 2 + 2;
    }

    /**
     * Draws the symbols shown over the mounts and health bars, on top of their content.
     */
    public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {
        switch (uiComponent.id) {
            case UI_MOUNT_LATENCY:
                GameCommons.paintSymbolOnMount(g, uiComponent, getMountLatencyAddText(), 1, false);
                break;
            case UI_MOUNT_TIMER:
                GameCommons.paintSymbolOnMount(g, uiComponent, "\u02e4\u02e5", 1, false);
                break;
            case UI_HEALTH_BAR_MY:
                GameCommons.paintComplexSymbolOnMount(uiComponent, g, uiHealthMyVal + "",
                        "\u028e\u028f");
                break;
            case UI_HEALTH_BAR_ENEMY:
                GameCommons.paintComplexSymbolOnMount(uiHealthBarEnemy, g, uiHealthEnemyVal + "",
                        "\u028e\u028f");
                break;
        }
    }

    /**
     * Draws each component's content in local coordinates. Slots draw the attack icon, the rage
     * fill with its icon and key, or for bottles a cooldown fill, the icon text, the count and the
     * key. Every id not in the switch below, slots included, also reaches the soft button painter.
     */
    public void paintUIComponent(UIComponent uiComponent, Graphics g) {
        if (uiComponent.id >= UI_SLOTS_BASE) {
            //slots
            if (uiComponent.id == UI_SLOTS_BASE) {
                g.drawImage(ImagesGlobal.iconAtack, (uiComponent.widthContent - ImagesGlobal.iconAtack.getWidth()) / 2,
                        (uiComponent.heightContent - ImagesGlobal.iconAtack.getHeight()) / 2,
                        0);
            } else if (uiComponent.id == uiSlots.length + UI_SLOTS_BASE - 1) {
                BattleMemberSmall playerMemberSmall = BattleManager.getCurrentBattle().getPlayerMemberSmall();
                if (playerMemberSmall == null) {
                    return;
                }
                int height;
                int rageNum = playerMemberSmall.getRageLevel();
                //rage color
                g.setColor(Battle.c_rage_Colors[rageNum]);
                // The fill height is the rage over the last level threshold. Rage 50 of 200 in a
                // 24 px slot fills 6 px from the bottom.
                height = (playerMemberSmall.getRage() * uiComponent.heightContent) / Battle.c_rage_Levels[Battle.c_rage_Levels.length - 1];
                g.fillRect(0, uiComponent.heightContent - height, uiComponent.widthContent, height);
                //rage symbol
                Image sprite = ImagesGlobal.ragesIcons[rageNum];
                g.drawImage(sprite, (uiComponent.widthContent - sprite.getWidth()) / 2,
                        (uiComponent.heightContent - sprite.getHeight()) / 2,
                        0);
                //rage key
                Com.fontDigitGameRed.writeText(g, HOT_KEY_RAGE, 0, 0);
            } else if (uiComponent.id >= UI_SLOTS_BASE + 1 && uiComponent.id <= uiSlots.length + UI_SLOTS_BASE - 2) {
                BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
                if (playerMember == null) {
                    return;
                }
                int indSlot = uiComponent.id - (UI_SLOTS_BASE + 1);
                BattleBottle bottle = (BattleBottle) playerMember.bottlesBySlot.get(new Byte((byte) indSlot));
                if (bottle != null) {
                    //cooldown rect
                    if (bottle.cooldownTimeCur > 0) {
                        int height;
                        g.setColor(3881787);
                        // The fill grows as the cooldown runs out. Base 4000 and 1000 left in a 20
                        // px slot fill 15 px from the bottom.
                        height = ((bottle.cooldownTimeBase - bottle.cooldownTimeCur) * uiComponent.heightContent)
                                / bottle.cooldownTimeBase;
                        g.fillRect(0, uiComponent.heightContent - height, uiComponent.widthContent, height);
                    }
                    //main symbol
                    String symb = bottle.icon;
                    int w = Com.fontBig.getTextWidth(symb);
                    Com.fontBig.writeText(g, symb, (uiComponent.widthContent - w) / 2,
                            (uiComponent.heightContent - Com.fontBig.fontHeight) / 2);
                    //count
                    String txt = String.valueOf(bottle.count);
                    int w2 = Com.fontBig.getTextWidth(txt);
                    Com.fontDigitGame.writeText(g, txt, uiComponent.widthContent - w2, uiComponent.heightContent
                            - Com.fontDigitGame.fontHeight);
                }
                //bottle key
                if (indSlot < HOT_KEYS.length) {
                    // Only bottle slots 0 to 2 have key labels.
                    Com.fontDigitGameRed.writeText(g, HOT_KEYS[indSlot], 0, 0);
                }
            }
        }
        switch (uiComponent.id) {
            case UI_MOUNT_LATENCY:
                // Latency turns red from 8000 on, matching the extra symbol.
                if (uiLatencyVal >= 8000L) {
                    Com.fontDigitGameRed.writeText(g, uiLatencyVal + "", 1, 0);
                } else {
                    Com.fontDigitGame.writeText(g, uiLatencyVal + "", 1, 0);
                }
                break;
            case UI_MOUNT_TIMER:
                Com.fontDigitGame.writeText(g, getTimerText(), 1, 0);
                break;
            case UI_TOP_WINDOW:
                //left-top border
                topTextMyst.draw(g, 1, 1, uiComponent.widthContent - 2, uiComponent.heightContent - 2, 0, 0, Com.fontBig);
                break;
            case UI_HEALTH_BAR_MY:
                Com.drawLifeBar(g, 1, 1, uiComponent.widthContent - 2, uiComponent.heightContent - 2, uiHealthMyVal, uiHealthMyMax);
                break;
            case UI_HEALTH_BAR_ENEMY:
                Com.drawLifeBar(g, 1, 1, uiComponent.widthContent - 2, uiComponent.heightContent - 2, uiHealthEnemyVal, uiHealthEnemyMax);
                break;
            case UI_CHAT_ICON:
                g.drawImage(ImagesGlobal.uiSideArrow, 0, 0, 0);
                g.drawImage(ImagesGlobal.iconChatParty, (uiComponent.width - ImagesGlobal.iconChatParty.getWidth()) / 2,
                        (uiComponent.height - ImagesGlobal.iconChatParty.getHeight()) / 2, 0);
                break;
            case UI_CHAT_TEXT:
                chatTextMyst.draw(g, 0, 0, uiComponent.widthContent, uiComponent.heightContent,
                        0, 1, Com.fontBig);
                break;
            case UI_RUN_ICON: {
                BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
                if (playerMember != null) {
                    if (playerMember.isAllowStepBack()) {
                        g.drawImage(ImagesGlobal.iconStepBack, (uiComponent.widthContent - ImagesGlobal.iconStepBack.getWidth()) / 2,
                                (uiComponent.heightContent - ImagesGlobal.iconStepBack.getHeight()) / 2, 0);
                    } else {
                        g.drawImage(ImagesGlobal.iconSurrender, (uiComponent.widthContent - ImagesGlobal.iconSurrender.getWidth()) / 2,
                                (uiComponent.heightContent - ImagesGlobal.iconSurrender.getHeight()) / 2, 0);
                    }
                }
            }
            break;
            case UI_FRIENDS_ICONS: {
                BattleMember playerMember = BattleManager.getCurrentBattlePlayerMember();
                if (playerMember != null) {
                    int px = 0;
                    int drawCount;
                    int addCount;
                    if (playerMember.avatarFriendsCount > 3) {
                        drawCount = 1;
                        addCount = playerMember.avatarFriendsCount;
                    } else {
                        drawCount = playerMember.avatarFriendsCount;
                        addCount = 0;
                    }
                    for (int i = 0; i < drawCount; i++) {
                        g.drawImage(ImagesGlobal.iconBattleFriends, px, 0, 0);
                        px += ImagesGlobal.iconBattleFriends.getWidth() + 1;
                    }
                    if (addCount > 0) {
                        Com.fontGreen.writeText(g, "x" + addCount, px,
                                (uiComponent.heightContent - Com.fontGreen.fontHeight) / 2);
                    }
                }
            }
            break;
            case UI_ENEMYS_ICONS: {
                BattleMember playerMember = BattleManager.getCurrentBattlePlayerMember();
                if (playerMember != null) {
                    int px = 0;
                    int drawCount;
                    int addCount;
                    if (playerMember.avatarEnemysCount > 3) {
                        drawCount = 1;
                        addCount = playerMember.avatarEnemysCount;
                    } else {
                        drawCount = playerMember.avatarEnemysCount;
                        addCount = 0;
                    }
                    for (int i = 0; i < drawCount; i++) {
                        g.drawImage(ImagesGlobal.iconBattleEnemys, px, 0, 0);
                        px += ImagesGlobal.iconBattleEnemys.getWidth() + 1;
                    }
                    if (addCount > 0) {
                        Com.fontRed.writeText(g, "x" + addCount, px,
                                (uiComponent.heightContent - Com.fontRed.fontHeight) / 2);
                    }
                }
            }
            break;
            default:
                GUIHandler.paintSoftButtons(uiComponent, g, "Атака",
                        "Ярость!", "", Com.fontBig, GameCommons.instance.guiSoftSpacing);
                break;
        }
    }

    /**
     * Slot clicks act like the matching keys: attack toggles the attack cursor, rage toggles rage,
     * and the middle slots choose bottles. The run icon asks to retreat when a step back is
     * allowed and to surrender otherwise.
     */
    public void clickUIComponent(UIComponent uiComponent) {
        if (uiComponent.id >= UI_SLOTS_BASE) {
            if (uiComponent.id == UI_SLOTS_BASE) {
                tryActivateAtack();
            } else if (uiComponent.id == uiSlots.length + UI_SLOTS_BASE - 1) {
                tryActivateRage();
            } else if (uiComponent.id >= UI_SLOTS_BASE + 1 && uiComponent.id <= uiSlots.length + UI_SLOTS_BASE - 2) {
                tryChooseBottle(uiComponent.id - (UI_SLOTS_BASE + 1));
            }
        }
        switch (uiComponent.id) {
            // Ids 10 and 11 are handled as the left and right soft keys. A click replays a press
            // and a release.
            case 10:
                pressLeftSoft();
                releasLeftSoft();
                break;
            case 11:
                pressRightSoft();
                releasRightSoft();
                break;
            case UI_CHAT_ICON:
            case UI_CHAT_TEXT:
                press0();
                break;
            case UI_RUN_ICON:
                //
                Battle currentBattle = BattleManager.getCurrentBattle();
                if (currentBattle != null) {
                    BattleMember playerMember = currentBattle.getPlayerMember();
                    if (playerMember != null) {
                        if (playerMember.isAllowStepBack()) {
                            // stepBackType 3 asks a different confirmation. Menu ids 249 and 204
                            // are passed as is.
                            if (playerMember.stepBackType == 3) {
                                new OtherMenuList().showYesNoMenu(249, "Отступить из боя и потратить 1x\u034e\u034fЗнак мира?\n(ничего не будет потеряно)");
                            } else {
                                new OtherMenuList().showYesNoMenu(249, "Отступить из боя?\n(ничего не будет потеряно)");
                            }
                        } else {
                            new OtherMenuList().showYesNoMenu(204, "Сдаться?\n(считается как смерть)");
                        }
                    }
                }
                break;
        }
    }

    /**
     * A battlefield click first checks the offscreen icons, the last one first; a hit slides the
     * camera to that unit. Otherwise the click is turned into a world point, analysed and
     * activated at once, then the point is cleared.
     */
    public void clickUIComponent(UIComponent uiComponent, int x, int y) {
        switch (uiComponent.id) {
            case UI_OVERLAY:
                for (int i = offscreenIcons.size() - 1; i >= 0; i--) {
                    BattleOffscreenIcon offIcon = (BattleOffscreenIcon) offscreenIcons.elementAt(i);
                    if (x >= offIcon.left && x < offIcon.right && y >= offIcon.top && y < offIcon.bottom) {
                        centerCameraOnPointSmooth(offIcon.unitX, offIcon.unitY);
                        return;
                    }
                }
                cursorWorldPosition = cursorToRealCoord(x, y);
                analizeCursorStateByType();
                cursorWorldActivate();
                cursorWorldPosition = null;
                break;
            default:
                cursorWorldPosition = null;
                break;
        }
    }

    /**
     * Tracks hover. Over the battlefield in non-touch modes it updates the world point under the
     * pointer. Over anything else the point is cleared. Slot hovers set overSlot, which starts the
     * 200 ms circle delay.
     */
    public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
        switch (uiComponent.id) {
            case UI_OVERLAY:
                switch (Com.touchControlType) {
                    case 4:
                        break;
                    default:
                        cursorWorldPosition = cursorToRealCoord(x, y);
                        break;
                }
                break;
            default:
                cursorWorldPosition = null;
                break;
        }
        if (uiComponent.id >= UI_SLOTS_BASE) {
            trySetOverSlotValue(uiComponent.id - UI_SLOTS_BASE);
        } else {
            trySetOverSlotValue(-1);
        }
    }

    /**
     * The timestamp changes only when the slot changes, so the 200 ms delay counts from the first
     * hover.
     */
    private void trySetOverSlotValue(int setSlotIndex) {
        if (overSlot != setSlotIndex) {
            overSlot = setSlotIndex;
            overSlotStartTime = Mystery.currentTimeMillis;
        }
    }

    /**
     * In touch mode, dragging the battlefield pans the camera opposite to the finger and drops the
     * world point.
     */
    public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {
        switch (uiComponent.id) {
            case UI_OVERLAY:
                switch (Com.touchControlType) {
                    case 4:
                        Com.cameraBattle.centerAt(Com.cameraBattle.getCenterX() - dx, Com.cameraBattle.getCenterY() - dy);
                        cursorWorldPosition = null;
                        break;
                }
                break;
        }
    }

    /**
     * Kinetic scrolling after a drag pans the camera the same way, without touching the world
     * point.
     */
    public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {
        switch (uiComponent.id) {
            case UI_OVERLAY:
                switch (Com.touchControlType) {
                    case 4:
                        Com.cameraBattle.centerAt(Com.cameraBattle.getCenterX() - dx, Com.cameraBattle.getCenterY() - dy);
                        break;
                }
                break;
        }
    }

    /**
     * A touch-mode press on the battlefield starts the hold timer used for range previews. In
     * every mode the world point is set. Slot presses mark the slot as pressed.
     */
    public void pressUIComponent(UIComponent uiComponent, int x, int y) {
        switch (uiComponent.id) {
            case UI_OVERLAY:
                switch (Com.touchControlType) {
                    case 4:
                        activePressInTouch = true;
                        activePressInTouchSinceTime = Mystery.currentTimeMillis;
                        activePressInTouchCoordX = x;
                        activePressInTouchCoordY = y;
                        break;
                    default:
                        break;
                }
                cursorWorldPosition = cursorToRealCoord(x, y);
                break;
        }
        if (uiComponent.id >= UI_SLOTS_BASE) {
            pressedSlot = uiComponent.id - UI_SLOTS_BASE;
        }
    }

    /**
     * Battlefield releases are activated later in functionate, after the frame's analysis.
     */
    public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
        switch (uiComponent.id) {
            case UI_OVERLAY:
                activateCursorAfterAnalize = true;
                break;
        }
    }

    /**
     * Touch mode ends the hold and clears the world point. A slot loses its pressed mark only if
     * it is the one marked.
     */
    public void releasPressedUIComponent(UIComponent uiComponent) {
        switch (Com.touchControlType) {
            case 4:
                activePressInTouch = false;
                cursorWorldPosition = null;
                break;
        }
        //
        if (uiComponent.id >= UI_SLOTS_BASE) {
            if (pressedSlot == uiComponent.id - UI_SLOTS_BASE) {
                pressedSlot = -1;
            }
        }
    }

    public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
    }

    public void animateHeightUIComponent(UIComponent uiComponent, int delta) {
    }

    public void finishAnimationHeightUIComponent(UIComponent uiComponent) {
    }

    public void animateWidthUIComponent(UIComponent uiComponent, int delta) {
    }

    public void finishAnimationWidthUIComponent(UIComponent uiComponent) {
    }

    public void animateXUIComponent(UIComponent uiComponent, int delta) {
    }

    public void finishAnimationXUIComponent(UIComponent uiComponent) {
    }

    public void animateYUIComponent(UIComponent uiComponent, int delta) {
    }

    /**
     * Completes the top window state once its slide animation ends.
     */
    public void finishAnimationYUIComponent(UIComponent uiComponent) {
        switch (uiComponent.id) {
            case UI_TOP_WINDOW:
                switch (topWindowState) {
                    //helper finish
                    case STATE_TO_VISIBLE:
                        topWindowState = STATE_VISIBLE;
                        break;
                    case STATE_TO_HIDEN:
                        topWindowState = STATE_HIDEN;
                        break;
                }
                break;
        }
    }

    /**
     * Tile marking changes only when the type changes. It is on just for ground bottles, so the
     * walkable tiles show while a point is picked.
     */
    private void setCursor(int setType) {
        if (cursorType != setType) {
            if (setType == CURSOR_TYPE_BOTTLE_GROUND) {
                GameCommons.instance.mapBufferSetMarkUnblockedTiles(true);
            } else {
                GameCommons.instance.mapBufferSetMarkUnblockedTiles(false);
            }
        }
        cursorType = setType;
        if (Com.touchControlType != 4) {
            Com.hideCursor();
        }
    }

    /**
     * Clamps the cursor to 0 up to the screen size minus 1 on each axis.
     */
    private void fixCursor() {
        if (cursorPosition[0] < 0) {
            cursorPosition[0] = 0;
        }
        if (cursorPosition[0] > Com.cameraScreen.getCw() - 1) {
            cursorPosition[0] = Com.cameraScreen.getCw() - 1;
        }
        //
        if (cursorPosition[1] < 0) {
            cursorPosition[1] = 0;
        }
        if (cursorPosition[1] > Com.cameraScreen.getCh() - 1) {
            cursorPosition[1] = Com.cameraScreen.getCh() - 1;
        }
    }

    private void setCursorPosition(int x, int y) {
        cursorPosition[0] = x;
        cursorPosition[1] = y;
        fixCursor();
    }

    /**
     * The CAMERA_* states have no plain image and return null, so paint draws an arrow for them
     * instead.
     */
    private Image getCursorImage() {
        Image image;
        switch (cursorSate) {
            case CURSOR_STATE_BOTTLE:
                image = ImagesGlobal.Cursors[8];
                break;
            case CURSOR_STATE_ATACK:
                image = ImagesGlobal.Cursors[2];
                break;
            case CURSOR_STATE_MENU:
                image = ImagesGlobal.Cursors[0];
                break;
            case CURSOR_STATE_RAGE:
                image = ImagesGlobal.Cursors[7];
                break;
            case CURSOR_STATE_WALK:
                image = ImagesGlobal.Cursors[3];
                break;
            default:
                image = null;
                break;
        }
        return image;
    }

    /**
     * Sends a press at the virtual cursor to the UI container. wasPress is set only when
     * pressPointer returns false.
     */
    private void pressCursor() {
        int x = cursorPosition[0];
        int y = cursorPosition[1];
        if (GameCommons.instance.uiConteiner.pressPointer(x, y)) {
        } else {
            wasPress = true;
        }
    }

    /**
     * Releases at the virtual cursor and always clears wasPress.
     */
    private void releaseCursor() {
        int x = cursorPosition[0];
        int y = cursorPosition[1];
        GameCommons.instance.uiConteiner.releasPointer(x, y);
        wasPress = false;
    }

    private void dragCursor() {
        int x = cursorPosition[0];
        int y = cursorPosition[1];
        GameCommons.instance.uiConteiner.dragPointer(x, y);
    }

    /**
     * Moves the cursor by the held directions. The accumulated time is divided by CURSOR_SPEED and
     * the remainder is kept. A drag is sent only when the clamped position actually changed.
     */
    private void cursorAnimateMove(long time) {
        cursorMoveAccumTime += time;
        int delta = (int) (cursorMoveAccumTime / CURSOR_SPEED);
        cursorMoveAccumTime %= CURSOR_SPEED;
        if (delta > 0) {
            int wx = cursorPosition[0];
            int wy = cursorPosition[1];
            for (int i = 0; i < cursorMoveDirections.length; i++) {
                if (cursorMoveDirections[i]) {
                    switch (i) {
                        case CURSOR_LEFT:
                            cursorPosition[0] -= delta;
                            break;
                        case CURSOR_RIGHT:
                            cursorPosition[0] += delta;
                            break;
                        case CURSOR_UP:
                            cursorPosition[1] -= delta;
                            break;
                        case CURSOR_DOWN:
                            cursorPosition[1] += delta;
                            break;
                    }
                }
            }
            fixCursor();
            if (wx != cursorPosition[0] || wy != cursorPosition[1]) {
                dragCursor();
            }
        }
    }

    /**
     * Runs the action chosen by analizeCursorStateByType at the world point. In a replay it only
     * asks whether to leave. Attack gives the avatar a direct order at the chosen unit, rage and
     * bottles go through startBattleOrder, and walk moves to the point. After any action with a
     * world point, the cursor returns to attack-walk.
     */
    private void cursorWorldActivate() {
        pressFireStep = 100;
        if (!realBattle) {
            pressFireStep = 200;
            new OtherMenuList().showYesNoMenu(165, "Покинуть просмотр боя?");
        } else {
            if (cursorWorldPosition != null) {
                pressFireStep = 300;
                switch (cursorSate) {
                    case CURSOR_STATE_ATACK:
                        if (currentChoosedUnit >= 0) {
                            pressFireStep = 580;
                            BattleUnit avatar = getPlayerAvatarUnit();
                            if (avatar != null) {
                                pressFireStep = 590;
                                // A direct order of type 0 at the chosen unit. The 1, 1
                                // coordinates are passed as is.
                                BattleManager.getCurrentBattle().giveOrder(new BattleOrder(avatar.hisInd, currentChoosedUnit, 1, 1, (byte) 0, 0, 0));
                                pressFireStep = 5100;
                            }
                        }
                        break;
                    case CURSOR_STATE_MENU:
                        //nothing
                        break;
                    case CURSOR_STATE_RAGE:
                        if (currentChoosedUnit >= 0) {
                            startBattleOrder(currentChoosedUnit, (byte) 1, 0, -1, -1);
                        }
                        break;
                    case CURSOR_STATE_WALK:
                        startMoveOrder(cursorWorldPosition[0], cursorWorldPosition[1]);
                        break;
                    case CURSOR_STATE_BOTTLE: {
                        boolean appli = false;
                        int groundX = -1;
                        int groundY = -1;
                        // A chosen unit is accepted only if it fits one of the bottle's modes: an
                        // enemy, the player's own avatar, or another unit on the player's side.
                        // The bottle must also be off cooldown.
                        if (currentChoosedUnit >= 0) {
                            BattleUnit curUnit = BattleManager.getCurrentBattleUnit(currentChoosedUnit);
                            BattleMember playerMember = BattleManager.getCurrentBattle() == null ? null : BattleManager.getCurrentBattle().getPlayerMember();
                            if (curUnit == null || playerMember == null) {
                                //undefined unit
                            } else {
                                if (chooseModeEnemys && curUnit.side != playerMember.side) {
                                    //enemy
                                    appli = true;
                                } else if (chooseModeSelf && curUnit.hisBattleMemberId == playerMember.id && curUnit.playersAvatar) {
                                    //player
                                    appli = true;
                                } else if (chooseModeFriends && (curUnit.side == playerMember.side && curUnit.hisBattleMemberId != playerMember.id
                                        || (curUnit.hisBattleMemberId == playerMember.id && !curUnit.playersAvatar))) {
                                    //friend
                                    appli = true;
                                }
                                //test on cooldown
                                if (appli) {
                                    BattleBottle bottle = (BattleBottle) playerMember.bottlesBySlot.get(new Byte((byte) choosedBottle));
                                    if (bottle.cooldownTimeCur > 0) {
                                        appli = false;
                                    }
                                }
                                //if one success
                                if (appli && chooseModeGround) {
                                    // Ground bottles aimed at a unit use the unit's position as
                                    // the ground point.
                                    groundX = curUnit.cx;
                                    groundY = curUnit.cy;
                                }
                            }
                        } else if (chooseModeGround) {
                            // With no unit, a ground bottle uses the cursor's world point, and the
                            // order target stays -1.
                            appli = true;
                            groundX = cursorWorldPosition[0];
                            groundY = cursorWorldPosition[1];
                        }
                        if (appli) {
                            startBattleOrder(currentChoosedUnit, (byte) 2, choosedBottle, groundX, groundY);
                        }
                        break;
                    }
                }
                setCursor(CURSOR_TYPE_ATACK_WALK);
                pressFireStep = 1100;
            }
        }
    }

    /**
     * Converts screen to world by adding the camera's top-left corner. Cursor 10,20 with the
     * camera at 300,100 gives 310,120.
     */
    private int[] cursorToRealCoord(int cursorX, int cursorY) {
        return new int[]{
                    Com.cameraBattle.getCx() + cursorX,
                    Com.cameraBattle.getCy() + cursorY
                };
    }

    /**
     * Fills the area where floating text may appear: x 2, and y just above the player's health bar
     * or, when that bar is hidden, above the slot row and soft keys. Both cases leave a 2 px gap.
     */
    public void getFloatScreenSpace(int[] result) {
        result[0] = 2;
        int yByPosition;
        if (uiHealthBarMy.enabled) {
            yByPosition = uiHealthBarMy.yByPosition;
        } else {
            yByPosition = Com.cameraScreen.getCh() - (GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 2) - (getSlotHeight() + 2);
        }
        yByPosition -= 2;
        result[1] = yByPosition;
    }
}
