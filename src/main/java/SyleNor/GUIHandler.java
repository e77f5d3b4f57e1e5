/*
 * Shows two menu windows over the game screen. The bottom window holds one interactive activity: a
 * text list, world map, inventory, number entry, keyboard, yes/no or OK. The top window holds a
 * text activity, which is only shown while a bottom activity is current or staged. Each show
 * request is staged in a "will" field and moved into the matching "current" field once the window
 * in use has slid out, been disabled, or can swap its content in place; the windows'
 * finishAnimationYUIComponent callbacks drive the steps that wait for a slide to end. Window and
 * activity state is guarded by lockObject, while activity action events are queued under
 * actionEventsLock and dispatched once per frame by functionate after lockObject is released. Key,
 * wheel and pointer input goes to the current activities, and reaches the bottom one only while
 * its window is neither hidden nor hiding.
 */
package SyleNor;

import Base.Com;
import Base.GameCommonsExtender;

import Engine.MystFont;
import Engine.Mystery;

import Moduls.PFter;
import Moduls.StrategGraphic;

import com.welvoto.framework.FrameWork;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GUIHandler implements PFter, UIComponentHandler, GameCommonsExtender {
	/**
	 * Ids of the soft button components built by positionateSoftButtons; paintSoftButtons tells
	 * them apart by these ids.
	 */
	public static final int UI_LEFT_SOFT = 10;
	public static final int UI_RIGHT_SOFT = 11;
	public static final int UI_MID_SOFT = 12;

	/**
	 * Action codes stored by addActionEvent and turned into GUIHandlerEvents calls in functionate.
	 * The param must be an Integer for the inventory, text list and number changed/selected codes,
	 * a Boolean for text list back, a String for the text changed/selected codes, and a boolean[]
	 * of two for yes/no selected; the other codes ignore it.
	 */
	public static final int ACTION_EVENT_WORLD_MAP_CHANGED = 0;
	public static final int ACTION_EVENT_WORLD_MAP_SELECTED = 1;
	public static final int ACTION_EVENT_INVENTORY_CHANGED = 2;
	public static final int ACTION_EVENT_INVENTORY_SELECTED = 3;
	public static final int ACTION_EVENT_INVENTORY_BACK_SELECTED = 4;
	public static final int ACTION_EVENT_INVENTORY_FIX_SELECTED = 5;
	public static final int ACTION_EVENT_TEXT_LIST_CHANGED = 6;
	public static final int ACTION_EVENT_TEXT_LIST_SELECTED = 7;
	public static final int ACTION_EVENT_TEXT_LIST_BACK_SELECTED = 8;
	public static final int ACTION_EVENT_NUMBER_CHANGED = 9;
	public static final int ACTION_EVENT_NUMBER_CANCEL = 10;
	public static final int ACTION_EVENT_NUMBER_SELECTED = 11;
	public static final int ACTION_EVENT_TEXT_CHANGED = 12;
	public static final int ACTION_EVENT_TEXT_SELECTED = 13;
	public static final int ACTION_EVENT_TEXT_DECLANE = 14;
	public static final int ACTION_EVENT_YES_NO_SELECTED = 15;
	public static final int ACTION_EVENT_YES_NO_CHANGED = 16;
	public static final int ACTION_EVENT_OK_SELECTED = 17;
	public static final int ACTION_EVENT_OK_CHANGED = 18;

	/**
	 * Length of every window slide. It is also the start value of the disableBotAfterTime
	 * countdown, which functionate reduces by Mystery.FrameTimeI on each frame, so both use the
	 * same time unit.
	 */
	private static final int WINDOWS_ANIMATIONS_TIME = 140;
	/**
	 * Soft button layouts for positionateSoftButtons: middle only, left and right, or all three.
	 */
	public static final int POSITIONATE_SOFT_TYPE_JUST_MID = 0;
	public static final int POSITIONATE_SOFT_TYPE_TWO = 1;
	public static final int POSITIONATE_SOFT_TYPE_ALL = 2;

	static final int AVATAR_BACKGROUN_HORIZ_OFFSET = 37;
	static final int AVATAR_BACKGROUND_VERT_OFFSET = 56;
	protected static final int BOTTOM_SHOW_HEALTH_OFFSET = 8;
	/**
	 * Ids of the full-screen background catcher and the two windows; the click and animation
	 * callbacks switch on them.
	 */
	protected static final int UI_ID_BACKGROUND = 99;
	protected static final int UI_ID_BOTTOM_WINDOW = 100;
	protected static final int UI_ID_TOP_WINDOW = 101;

	/**
	 * Bottom window states. TO_HIDEN covers both a slide-out in progress and a pending delayed
	 * disable, and TO_VISIBLE a slide-in in progress. Only HIDEN makes isBottomActive false.
	 */
	private static final int WINDOW_STATE_HIDEN = 0;
	private static final int WINDOW_STATE_TO_HIDEN = 1;
	private static final int WINDOW_STATE_VISIBLE = 2;
	private static final int WINDOW_STATE_TO_VISIBLE = 3;

	/**
	 * Shared images, null until loadResources has run.
	 */
	static public Image[] slotImages;
	static public Image arrowImage;
	static public Image personageBackgroundImage;

	protected static GUIDecorator menuDecorator = GUIDecorator.instance;

	/**
	 * The isActive result seen by the last initVisibiblity, kept so that the change from active to
	 * inactive can be detected.
	 */
	protected boolean wasActive = false;

	protected boolean animateMenu;

	protected int screenWidth;
	protected int screenHeight;
	/**
	 * The window buffer is used only when safe buffers are not disabled and the framework's render
	 * type is 1; init evaluates this again after construction.
	 */
	protected UIComponent botWindow = new UIComponent(null, menuDecorator, UI_ID_BOTTOM_WINDOW, 7, (!Com.safeBuffersDisable && FrameWork
			.getInstance().getCurrentRenderType() == 1));
	protected UIComponent topWindow = new UIComponent(null, menuDecorator, UI_ID_TOP_WINDOW, 6, (!Com.safeBuffersDisable && FrameWork
			.getInstance().getCurrentRenderType() == 1));
	protected int botWindowState = WINDOW_STATE_HIDEN;
	protected int lineSpacing;
	protected int textSpacing;
	protected int softSpacing;
	protected MystFont font;
	protected MystFont fontDigit;
	/**
	 * Top window slide direction: -1 while sliding out upward, 1 while sliding in, 0 when idle.
	 * The Confirm flag becomes true once animateYUIComponent sees a step in that direction.
	 */
	protected int topWindowAnimateYDirection = 0;
	protected boolean topWindowAnimateYDirectionConfirm = false;

	/**
	 * A copy of a top slide that had already moved when hideTopWindow replaced it; showTopWindow
	 * restores it if the window is shown again before the hide has moved.
	 */
	protected AnimateProperty topPrevAnimation = null;
	protected int topPrevWindowAnimateYDirection = 0;
	protected boolean topPrevWindowAnimateYDirectionConfirm = false;

	/**
	 * Holds only the full-screen background component that initWindowsParams rebuilds; a click on
	 * it acts as a right soft press.
	 */
	protected UIConteiner innerUIContainer = new UIConteiner();

	protected final Object lockObject = new Object();

	/**
	 * The text activity now shown, and the one staged to replace it once the current one is gone.
	 */
	protected GUIActivityTopText currentTopGUIActivity = null;
	protected GUIActivityTopText willTopGUIActivity = null;

	/**
	 * The bottom activity now shown and the one staged for it; the listeners below are swapped in
	 * together with them.
	 */
	protected GUIBaseActivity currentBottomGUIActivity = null;
	protected GUIBaseActivity willBottomGUIActivity = null;

	protected GUIHandlerEvents currentEventListener = null;
	protected GUIHandlerEvents willEventListener = null;

	/**
	 * Whether the last OK window was shown with the fast path; makeSnapshot records it.
	 */
	protected boolean isFastOkAnim = false;

	protected final Object actionEventsLock = new Object();
	/**
	 * Each entry is Object[]{handler, Integer action, param}. functionate swaps the whole Vector
	 * for a new one instead of removing entries.
	 */
	protected Vector actionEvents = new Vector();

	protected int dividerSize = 1;

	protected GUIHandlerEvents commonEvents;

	/**
	 * -1 means no delayed disable is pending. A value of zero or more is counted down in
	 * functionate, and disableBotWindow runs once it drops below zero.
	 */
	private long disableBotAfterTime = -1;

	/**
	 * While true, hideAllWindows does nothing and isReplaceable reports false.
	 */
	private boolean lockReplace = false;

	/**
	 * Loads the arrow, background and 16 slot images (inv_slot_0 to inv_slot_15); it throws
	 * IOException if any of them cannot be read.
	 */
	public static void loadResources() throws IOException {
		arrowImage = Image.createImage("/Data/All/itrfc/arrow_up.png");
		personageBackgroundImage = Image.createImage("/Data/All/personage_background.png");
		slotImages = new Image[16];
		for (int i = 0; i < slotImages.length; i++) {
			slotImages[i] = Image.createImage("/Data/All/itrfc/inv_slot_" + i + ".png");
		}
	}

	/**
	 * Reads slotImages.length, so loadResources must have run first or a NullPointerException is
	 * thrown.
	 */
	public static void addForAtlasing(Vector toCollect) {
		toCollect.addElement(arrowImage);
		toCollect.addElement(personageBackgroundImage);
		for (int i = 0; i < slotImages.length; i++)
			toCollect.addElement(slotImages[i]);
	}

	/**
	 * Stores layout and font settings and evaluates the buffer flag again, because the field
	 * initializers ran before the framework state may have been ready. The windows were built with
	 * a null handler, and animationSecondHandler is the reference to this object that they are
	 * given here.
	 */
	public void init(MystFont font, MystFont fontDigit, boolean animateMenu, int lineSpacing, int softSpacing, int textSpacing, int w, int h,
			GUIHandlerEvents commonEvents) {
		this.font = font;
		this.fontDigit = fontDigit;
		this.lineSpacing = lineSpacing;
		this.softSpacing = softSpacing;
		this.textSpacing = textSpacing;
		this.commonEvents = commonEvents;
		this.animateMenu = animateMenu;

		screenWidth = w;
		screenHeight = h;

		botWindow.setUseBuffer(!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() == 1);
		topWindow.setUseBuffer(!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() == 1);
		botWindow.animationSecondHandler = this;
		topWindow.animationSecondHandler = this;
	}

	/**
	 * Rebuilds the layout with withAnimX false, so the bottom window jumps to its new x instead of
	 * sliding; justPaint is passed as forceXY. The activities are told the new size afterward.
	 */
	public void onChangeResolution(int w, int h, boolean justPaint) {
		screenWidth = w;
		screenHeight = h;
		initWindowsParams(true, justPaint, false);
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null)
				currentBottomGUIActivity.onChangeResolution(w, h);
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.onChangeResolution(w, h);
		}
	}

	/**
	 * May be called from any thread. Events are dispatched on the next functionate in the order
	 * they were added.
	 */
	public void addActionEvent(GUIHandlerEvents handler, int action, Object param) {
		synchronized (actionEventsLock) {
			actionEvents.addElement(new Object[] { handler, new Integer(action), param });
		}
	}


	public void setLockReplace(boolean lockReplace) {
		this.lockReplace = lockReplace;
	}


	/**
	 * Only a current top activity counts; a staged one does not.
	 */
	protected boolean isTopActive() {
		return currentTopGUIActivity != null;
	}

	protected boolean isBottomActive() {
		return botWindowState != WINDOW_STATE_HIDEN;
	}

	/**
	 * Only the bottom window decides activity, so a top window cannot be shown alone;
	 * tryActivateTopActivity drops it when no bottom activity exists.
	 */
	public boolean isActive() {
		return isBottomActive();
	}

	/**
	 * While active, setAsCurrent is called on every pass, and the start listeners run only when
	 * setPFter2 returns true. When active turns false after being true, hideAsCurrent passes null
	 * the same way and the end listeners run only on a true result.
	 */
	protected void initVisibiblity() {
		synchronized (lockObject) {
			boolean active = isActive();

			if (!active && wasActive) {
				hideAsCurrent();
				wasActive = false;
			} else {
				if (active)
					setAsCurrent();
				wasActive = active;
			}
		}
	}

	/**
	 * Notifies the current bottom listener and then the common listener that the layout has been
	 * recomputed.
	 */
	protected void menuContentChanged() {
		if (currentEventListener != null)
			currentEventListener.onMenuContentChanged();
		if (commonEvents != null)
			commonEvents.onMenuContentChanged();
	}

	protected void setAsCurrent() {
		if (Com.mainTh.setPFter2(this)) {
			if (currentEventListener != null)
				currentEventListener.onStartShowMenus();
			if (commonEvents != null)
				commonEvents.onStartShowMenus();
		}
	}

	protected void hideAsCurrent() {
		if (Com.mainTh.setPFter2(null)) {
			if (currentEventListener != null)
				currentEventListener.onEndShowMenus();
			if (commonEvents != null)
				commonEvents.onEndShowMenus();
		}
	}


	/**
	 * Hides the top window first, so that tryActivateTopActivity inside it still sees the bottom
	 * activity, then forces the bottom window out even if it is still sliding in.
	 */
	public void hideAllWindows() {
		synchronized (lockObject) {
			if (lockReplace)
				return;
			hideTopWindow();
			hideBottomWindow(true);
		}
	}


	/**
	 * With animation, the top activity stays current until the upward slide ends and
	 * finishAnimationYUIComponent calls disableTopWindow. A slide that had already moved is saved
	 * so that showTopWindow can resume it. With no current top activity, this call promotes a
	 * staged one instead. Without animation, the window is disabled at once.
	 */
	public void hideTopWindow() {
		synchronized (lockObject) {
			if (currentTopGUIActivity != null) {
				if (animateMenu) {
					if (topWindow.animateY.needValue != -topWindow.height) {
						if (topWindowAnimateYDirectionConfirm && topWindowAnimateYDirection != 0) {
							topPrevAnimation = new AnimateProperty();
							topWindow.animateY.copyTo(topPrevAnimation);
							topPrevWindowAnimateYDirection = topWindowAnimateYDirection;
							topPrevWindowAnimateYDirectionConfirm = topWindowAnimateYDirectionConfirm;
						}
						topWindowAnimateYDirection = -1;
						topWindowAnimateYDirectionConfirm = false;
						topWindow.startAnimationY(topWindow.y, -topWindow.height, WINDOWS_ANIMATIONS_TIME);
					}
				} else
					disableTopWindow();
			} else
				tryActivateTopActivity(false);
			initVisibiblity();
		}
	}

	/**
	 * Drops the current top activity and its slide, then promotes any staged one with its height
	 * animation enabled.
	 */
	private void disableTopWindow() {
		synchronized (lockObject) {
			currentTopGUIActivity = null;
			topWindow.setHandler(null);
			topWindow.clearAnimationY();
			tryActivateTopActivity(true);
			initVisibiblity();
		}
	}

	/**
	 * A staged top activity is shown only while some bottom activity is current or staged;
	 * otherwise it is discarded. The slide-in from -height starts only when no Y slide is already
	 * running, so an interrupted slide is not restarted.
	 */
	private void tryActivateTopActivity(boolean withAnimHeight) {
		synchronized (lockObject) {
			if (currentTopGUIActivity == null && willTopGUIActivity != null) {
				if (currentBottomGUIActivity != null || willBottomGUIActivity != null) {
					willTopGUIActivity.activate(withAnimHeight);
					willTopGUIActivity = null;

					if (animateMenu && !topWindow.isActiveAnimationY()) {
						topWindowAnimateYDirection = 1;
						topWindowAnimateYDirectionConfirm = false;
						topWindow.startAnimationY(-topWindow.height, topWindow.y, WINDOWS_ANIMATIONS_TIME);
					}
				} else
					willTopGUIActivity = null;
			}
		}
	}

	/**
	 * Moves the bottom window toward showing the staged activity. An activity without the bottom
	 * window has no slide, so the state becomes TO_HIDEN and functionate disables it after one
	 * slide time. From HIDEN the staged activity is promoted at once. TO_VISIBLE is reversed only
	 * when forceHide is set. From VISIBLE, a staged activity that uses the window is swapped in
	 * place; otherwise the window slides down to screenHeight and the promotion waits for
	 * finishAnimationYUIComponent. TO_HIDEN is left alone, because the end of the slide does the
	 * same work.
	 */
	public void hideBottomWindow(boolean forceHide) {
		synchronized (lockObject) {
			if (animateMenu) {
				if (currentBottomGUIActivity != null && !currentBottomGUIActivity.isUseBotWindow()) {
					botWindowState = WINDOW_STATE_TO_HIDEN;
					disableBotAfterTime = WINDOWS_ANIMATIONS_TIME;
				} else
					switch (botWindowState) {
					case WINDOW_STATE_HIDEN:
						tryActivateBotActivity();
						break;
					case WINDOW_STATE_TO_VISIBLE:
						if (forceHide) {
							botWindowState = WINDOW_STATE_TO_HIDEN;
							botWindow.startAnimationY(botWindow.y, screenHeight, WINDOWS_ANIMATIONS_TIME);
						}
						break;
					case WINDOW_STATE_VISIBLE:
						if (willBottomGUIActivity == null) {
							botWindowState = WINDOW_STATE_TO_HIDEN;
							botWindow.startAnimationY(botWindow.y, screenHeight, WINDOWS_ANIMATIONS_TIME);
						} else if (willBottomGUIActivity.isUseBotWindow())
							tryActivateBotActivity();
						else {
							botWindowState = WINDOW_STATE_TO_HIDEN;
							botWindow.startAnimationY(botWindow.y, screenHeight, WINDOWS_ANIMATIONS_TIME);
						}
						break;
					}
			} else
				disableBotWindow();
			// Runs after every branch so that a bottom window that became hidden also stops this
			// object from being current.
			initVisibiblity();
		}
	}

	/**
	 * Tells both listeners which context is leaving and which is staged, resets the bottom state
	 * to HIDEN, and promotes the staged activity in the same call. If nothing is staged,
	 * initVisibiblity then sees an inactive handler.
	 */
	private void disableBotWindow() {
		synchronized (lockObject) {
			if (currentEventListener != null)
				currentEventListener.onDisableMenu(currentBottomGUIActivity != null ? currentBottomGUIActivity.context : null, willBottomGUIActivity == null ? null
						: willBottomGUIActivity.context);
			if (commonEvents != null)
				commonEvents.onDisableMenu(currentBottomGUIActivity != null ? currentBottomGUIActivity.context : null, willBottomGUIActivity != null ? willBottomGUIActivity.context
						: null);
			botWindowState = WINDOW_STATE_HIDEN;
			currentBottomGUIActivity = null;
			currentEventListener = null;
			botWindow.setHandler(null);
			botWindow.animateY.clearAnimation(botWindow.y);
			tryActivateBotActivity();
			initVisibiblity();
		}
	}

	/**
	 * Works only in HIDEN or VISIBLE; while a slide runs, the finish callback calls it again. A
	 * visible windowed activity that is being replaced by one without the window first slides out
	 * through hideBottomWindow(false). The common listener is notified of the disable only when a
	 * current listener exists.
	 */
	private void tryActivateBotActivity() {
		synchronized (lockObject) {
			switch (botWindowState) {
			case WINDOW_STATE_HIDEN:
			case WINDOW_STATE_VISIBLE:
				if (willBottomGUIActivity != null) {
					if (botWindowState == WINDOW_STATE_VISIBLE && currentBottomGUIActivity.isUseBotWindow() && !willBottomGUIActivity.isUseBotWindow()) {
						hideBottomWindow(false);
						break;
					}

					if (currentEventListener != null) {
						currentEventListener.onDisableMenu(currentBottomGUIActivity != null ? currentBottomGUIActivity.context : null, willBottomGUIActivity.context);
						if (commonEvents != null)
							commonEvents.onDisableMenu(currentBottomGUIActivity != null ? currentBottomGUIActivity.context : null, willBottomGUIActivity.context);
					}
					currentEventListener = willEventListener;
					currentBottomGUIActivity = willBottomGUIActivity;

					// A windowed activity moves from HIDEN to TO_VISIBLE (or VISIBLE without
					// animation) and keeps VISIBLE when swapped in place. An activity without the
					// window is VISIBLE at once, since nothing has to slide.
					if (currentBottomGUIActivity.isUseBotWindow()) {
						switch (botWindowState) {
						case WINDOW_STATE_HIDEN:
							if (animateMenu)
								botWindowState = WINDOW_STATE_TO_VISIBLE;
							else
								botWindowState = WINDOW_STATE_VISIBLE;
							break;
						}
					} else
						botWindowState = WINDOW_STATE_VISIBLE;
					currentBottomGUIActivity.activate();
					// Key presses made before the swap are cleared so they do not act on the new
					// activity.
					Com.mainTh.cleareWasPresses();
					clearWillActivity();

					if (currentEventListener != null)
						currentEventListener.onEnableMenu();
					if (commonEvents != null)
						commonEvents.onEnableMenu();
					// The layout depends on the new activity's preferred size and on the new
					// state, which selects the slide target.
					initWindowsParams();
				}
				break;
			}
		}
	}

	/**
	 * False while hidden or hiding, so a window on its way out ignores further input.
	 */
	private boolean isBotWindowContorollable() {
		return (botWindowState != WINDOW_STATE_HIDEN && botWindowState != WINDOW_STATE_TO_HIDEN);
	}


	/**
	 * For example, a font height of 12 and a lineSpacing of 2 give 12 + 2*2 = 16.
	 */
	protected int getOneLineHeight() {
		return font.fontHeight + (lineSpacing * 2);
	}

	/**
	 * Full layout pass with the top height animated, xy not forced and the x slide allowed.
	 */
	public void initWindowsParams() {
		initWindowsParams(true, false, true);
	}

	public void initWindowsParams(boolean enableTopHeightAnim) {
		initWindowsParams(enableTopHeightAnim, false, true);
	}

	/**
	 * Rebuilds the background catcher and gives the screen height to the windows. availHeight
	 * starts at the screen height minus the bottom activity's offset, and the decorator margins
	 * are then removed: twice the claw corner for a windowed bottom activity, plus the top snake
	 * offset and bottom overhang when a top window is shown. The bottom window takes its preferred
	 * height from that space, and the top window gets what remains.
	 */
	public void initWindowsParams(boolean enableTopHeightAnim, boolean forceXY, boolean withAnimX) {
		synchronized (lockObject) {
			innerUIContainer.clear();
			innerUIContainer.addComponent(new UIComponent(this, menuDecorator, UI_ID_BACKGROUND, 0, false, false, screenWidth, screenHeight, 0, 0,
					4, 0, 0, screenWidth, 0, screenHeight));
			int availHeight = screenHeight - (currentBottomGUIActivity == null ? 0 : currentBottomGUIActivity.getBotWindowAddingOffset());

			if (isBottomActive() && isTopActive()) {
				if (currentBottomGUIActivity != null && currentBottomGUIActivity.isUseBotWindow()) {
					availHeight -= (GUIDecorator.CLAW_CORNER_OFF_Y);
					availHeight -= (GUIDecorator.CLAW_CORNER_OFF_Y);
				}
				availHeight -= (GUIDecorator.SNAKE_TOP_OFF_Y);
				availHeight -= (GUIDecorator.SNAKE_BOT_SIZE_Y - GUIDecorator.SNAKE_BOT_OFF_Y);
			} else if (isBottomActive()) {
				if (currentBottomGUIActivity != null && currentBottomGUIActivity.isUseBotWindow()) {
					availHeight -= (GUIDecorator.CLAW_CORNER_OFF_Y);
					availHeight -= (GUIDecorator.CLAW_CORNER_OFF_Y);
				}
			} else if (isTopActive()) {
				availHeight -= (GUIDecorator.SNAKE_TOP_OFF_Y);
				availHeight -= (GUIDecorator.SNAKE_BOT_SIZE_Y - GUIDecorator.SNAKE_BOT_OFF_Y);
			}

			if (isBottomActive() && currentBottomGUIActivity != null && currentBottomGUIActivity.isUseBotWindow()) {
				int height = currentBottomGUIActivity.getPreferContentHeight(availHeight);

				// The animation flags are read before setPosition, because setPosition may start
				// or end slides.
				boolean wasAnimX = botWindow.isActiveAnimationX();
				boolean wasAnimY = botWindow.isActiveAnimationY();
				boolean forceByX;
				// The x jump is forced when the x slide is disallowed, when animation is off, or
				// when the window is just starting to appear with no x slide running.
				if (!withAnimX || !animateMenu || (botWindowState == WINDOW_STATE_TO_VISIBLE && !wasAnimX))
					forceByX = true;
				else
					forceByX = false;

				botWindow.setPosition(screenWidth, screenHeight, 3, 0, 5,
						currentBottomGUIActivity.getBotWindowAddingOffset(), 0, currentBottomGUIActivity.getPreferContentWidth(), 0, height, !forceByX, forceByX, animateMenu,
						!animateMenu, forceByX ? 0 : WINDOWS_ANIMATIONS_TIME, animateMenu ? WINDOWS_ANIMATIONS_TIME : 0, false);

				if (animateMenu) {
					// Restarts the x slide whenever none is running or the running one targets an
					// old x.
					if (!botWindow.isActiveAnimationX() || botWindow.animateX.needValue != botWindow.xByPosition) {
						botWindow.clearAnimationX();
						botWindow.startAnimationX(botWindow.x, botWindow.xByPosition, WINDOWS_ANIMATIONS_TIME);
					}
				}

				// Hidden and hiding states slide to screenHeight, off the bottom edge, and visible
				// states slide to yByPosition. A window that is appearing without a y slide starts
				// from screenHeight so that it comes up from below. A slide is restarted only when
				// its target differs.
				if (animateMenu) {
					switch (botWindowState) {
					case WINDOW_STATE_HIDEN:
					case WINDOW_STATE_TO_HIDEN:
						if ((!wasAnimY && botWindow.y != screenHeight) || (wasAnimY && botWindow.animateY.needValue != screenHeight)) {
							botWindow.clearAnimationY();
							botWindow.startAnimationY(botWindow.y, screenHeight, WINDOWS_ANIMATIONS_TIME);
						}
						break;
					case WINDOW_STATE_VISIBLE:
					case WINDOW_STATE_TO_VISIBLE:
						if ((!wasAnimY && botWindow.y != botWindow.yByPosition) || (wasAnimY && botWindow.animateY.needValue != botWindow.yByPosition)) {
							botWindow.clearAnimationY();
							botWindow.startAnimationY(botWindowState == WINDOW_STATE_TO_VISIBLE && !wasAnimY ? screenHeight : botWindow.y, botWindow.yByPosition, WINDOWS_ANIMATIONS_TIME);
						}
						break;
					}
				}
			}

			if (isBottomActive() && currentBottomGUIActivity != null && currentBottomGUIActivity.isUseBotWindow()) {
				availHeight -= botWindow.heightContentByPosition;
			}

			// The top height is the preferred height raised to the snake frame minimum, then
			// capped by the space left. Example: with a minimum of 40, a preference of 30 and 80
			// left, the height is 40; with only 35 left, it is 35.
			if (isTopActive() && currentTopGUIActivity != null) {
				int prefHeight = currentTopGUIActivity.getPreferContentHeight(availHeight);
				int height = Math.min(availHeight, Math.max(prefHeight, (GUIDecorator.SNAKE_TOP_SIZE_Y - GUIDecorator.SNAKE_TOP_OFF_Y) + GUIDecorator.SNAKE_BOT_OFF_Y));

				topWindow.setPosition(screenWidth, screenHeight, 3, 0, 4, 0, 0,
						currentTopGUIActivity.getPreferContentWidth(), 0, height, (topWindow.isActiveAnimationY() || topWindowAnimateYDirection != 0) && !forceXY, !topWindow
								.isActiveAnimationY()
								&& topWindowAnimateYDirection == 0, 0, !animateMenu || !enableTopHeightAnim ? 0 : WINDOWS_ANIMATIONS_TIME);
			}
		}
		// Called after this method's own synchronized block ends, although callers that already
		// hold lockObject still hold it.
		menuContentChanged();
		synchronized (lockObject) {
			// A window in TO_VISIBLE that had no y slide to start, because it was already in
			// place, is finished here at once. Otherwise it would stay in TO_VISIBLE and never
			// promote a staged activity.
			if (isBottomActive())
				if (animateMenu && botWindowState == WINDOW_STATE_TO_VISIBLE && !botWindow.isActiveAnimationY()) {
					finishAnimationYUIComponent(botWindow);
				}
		}
	}


	/**
	 * Replaces the data only when the current bottom activity, not a staged one, is a text list.
	 * No window transition happens, and false is returned in every other case.
	 */
	public boolean forceDataBottomWindowTextList(String[] texts, int textsIds[], int choosedIndex) {
		synchronized (lockObject) {
			boolean forced;
			if (currentBottomGUIActivity instanceof GUIActivityTextList) {
				((GUIActivityTextList) currentBottomGUIActivity).forceNewData(texts, textsIds, choosedIndex);
				forced = true;
			} else
				forced = false;
			return forced;
		}
	}

	/**
	 * Each show method follows the same order: hide the top window, build and initialize the
	 * activity, stage it, then call hideBottomWindow(false). That call promotes the activity at
	 * once, swaps it in place, or slides the old window out first, depending on the state.
	 */
	public void showBottomWindowTextList(String[] texts, int textsIds[], String rightSoftText, int choosedIndex, GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityTextList textList = new GUIActivityTextList(this, context);
			textList.init(texts, textsIds, rightSoftText, choosedIndex);
			setWillActivity(eventListener, textList);

			hideBottomWindow(false);
		}
	}

	/**
	 * Same staged show sequence as the text list, with a world map activity.
	 */
	public void showBottomWindowWorldMap(int mapX, int mapY, int[][] questsMarks, GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityWorldMap worldMap = new GUIActivityWorldMap(this, context);
			worldMap.init(mapX, mapY, questsMarks);
			setWillActivity(eventListener, worldMap);

			hideBottomWindow(false);
		}
	}

	/**
	 * Same staged show sequence, with an inventory activity and its soft button texts.
	 */
	public void showBottomWindowInventory(String[] slotsSymbols, int[] slotsNumbers, int curSlot, String leftSoftText, String rightSoftText, String midSoftText, boolean justMid,
			StrategGraphic strategGraphic, GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityInventory inventory = new GUIActivityInventory(this, context);
			inventory.init(slotsSymbols, slotsNumbers, curSlot, leftSoftText, rightSoftText, midSoftText, justMid, strategGraphic);
			setWillActivity(eventListener, inventory);

			hideBottomWindow(false);
		}
	}

	/**
	 * Same staged show sequence, with a number entry activity bounded by minVal and maxVal.
	 */
	public void showBottomWindowNumberEnter(int curVal, int minVal, int maxVal, String hintText, GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityNumber number = new GUIActivityNumber(this, context);
			number.init(curVal, minVal, maxVal, hintText);
			setWillActivity(eventListener, number);

			hideBottomWindow(false);
		}
	}

	/**
	 * Starts with keyboard 0.
	 */
	public void showBottomWindowTextEnter(String startText, GUIHandlerEvents eventListener, Object context) {
		showBottomWindowTextEnter(startText, 0, eventListener, context);
	}

	public void showBottomWindowTextEnter(String startText, int startKeyboard, GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityKeyboard keyboard = new GUIActivityKeyboard(this, context);
			keyboard.init(startText, startKeyboard);
			setWillActivity(eventListener, keyboard);

			hideBottomWindow(false);
		}
	}

	/**
	 * Same staged show sequence, with a yes/no activity using the default labels.
	 */
	public void showBottomWindowYesNo(GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityYesNo yesNo = new GUIActivityYesNo(this, context);
			yesNo.init();
			setWillActivity(eventListener, yesNo);

			hideBottomWindow(false);
		}
	}

	/**
	 * Same as the other yes/no method, but passes the given yes and no labels to the activity.
	 */
	public void showBottomWindowYesNo(GUIHandlerEvents eventListener, String specYes, String specNo, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityYesNo yesNo = new GUIActivityYesNo(this, specYes, specNo, context);
			yesNo.init();
			setWillActivity(eventListener, yesNo);

			hideBottomWindow(false);
		}
	}

	public void showBottomWindowOK(GUIHandlerEvents eventListener, Object context) {
		showBottomWindowOK(eventListener, false, context);
	}

	/**
	 * The fast path disables both windows at once instead of waiting for slides. disableBotWindow
	 * promotes the staged OK activity in the same call, although a windowed OK still slides in
	 * from HIDEN when animation is on.
	 */
	public void showBottomWindowOK(GUIHandlerEvents eventListener, boolean fastAnim, Object context) {
		synchronized (lockObject) {
			isFastOkAnim = fastAnim;

			if (fastAnim) {
				disableTopWindow();

				GUIActivityOK activityOK = new GUIActivityOK(this, context);
				activityOK.init();
				setWillActivity(eventListener, activityOK);

				disableBotWindow();
			} else {
				hideTopWindow();

				GUIActivityOK activityOK = new GUIActivityOK(this, context);
				activityOK.init();
				setWillActivity(eventListener, activityOK);

				hideBottomWindow(false);
			}
		}
	}

	/**
	 * Tells the listener of the activity being replaced, if one is staged, and always the common
	 * listener, the old and new staged contexts (the old one is null when nothing was staged).
	 * Every caller in this class holds lockObject.
	 */
	private void setWillActivity(GUIHandlerEvents eventListener, GUIBaseActivity activity) {
		if (willEventListener != null)
			willEventListener.onDisableMenu(willBottomGUIActivity != null ? willBottomGUIActivity.context : null, activity == null ? null : activity.context);
		if (commonEvents != null)
			commonEvents.onDisableMenu(willBottomGUIActivity != null ? willBottomGUIActivity.context : null, activity != null ? activity.context : null);
		willEventListener = eventListener;
		willBottomGUIActivity = activity;
	}

	private void clearWillActivity() {
		willEventListener = null;
		willBottomGUIActivity = null;
	}

	/**
	 * Records only the current bottom listener, activity and fast flag; staged activities and the
	 * top window are not included.
	 */
	public GUIHandlerSnapshot makeSnapshot() {
		synchronized (lockObject) {
			return new GUIHandlerSnapshot(currentEventListener, currentBottomGUIActivity, isFastOkAnim);
		}
	}

	/**
	 * Stages the same activity object again, so activate runs on it a second time. It repeats the
	 * fast or normal path of showBottomWindowOK.
	 */
	public void restoreSnapshot(GUIHandlerSnapshot snapshot) {
		synchronized (lockObject) {
			if (snapshot.bottomActivity instanceof GUIActivityOK && snapshot.fastAnim) {
				disableTopWindow();
				setWillActivity(snapshot.eventListener, snapshot.bottomActivity);
				disableBotWindow();
			} else {
				hideTopWindow();
				setWillActivity(snapshot.eventListener, snapshot.bottomActivity);
				hideBottomWindow(false);
			}
		}
	}

	/**
	 * Resets all top decorations after setting the text.
	 */
	public void showTopWindow(String text) {
		synchronized (lockObject) {
			showTopWindow(text, true);
		}
	}

	/**
	 * Idle, or no current activity: a new one is staged and promoted, or the text of the current
	 * one is updated in place. Sliding in: the current text is updated. Sliding out after the hide
	 * has moved: the text is only staged, and disableTopWindow promotes it when the slide ends.
	 * Sliding out before the hide has moved: with nothing saved, the window is disabled and the
	 * new text is forced in; with a saved slide, that slide is resumed.
	 */
	public void showTopWindow(String text, boolean resetAdditioanlDecor) {
		synchronized (lockObject) {
			if (topWindowAnimateYDirection == 0 || currentTopGUIActivity == null)
				if (currentTopGUIActivity == null) {
					setWillTopActivity(text);
					tryActivateTopActivity(false);
				} else
					resetCurrentTopActivity(text);
			else if (topWindowAnimateYDirection < 0)
				if (topWindowAnimateYDirectionConfirm)
					setWillTopActivity(text);
				else {
					if (topPrevAnimation == null) {
						setWillTopActivity(text);
						disableTopWindow();
						topWindow.forceAnimationY();
					} else {
						// restore the animation that was interrupted by the hide request
						if (topPrevWindowAnimateYDirection > 0)
							resetCurrentTopActivity(text);
						else
							setWillTopActivity(text);
						topPrevAnimation.copyTo(topWindow.animateY);
						topWindowAnimateYDirection = topPrevWindowAnimateYDirection;
						topWindowAnimateYDirectionConfirm = topPrevWindowAnimateYDirectionConfirm;
					}
				}
			else if (topWindowAnimateYDirection > 0)
				resetCurrentTopActivity(text);
			// Whatever branch ran, a saved slide is no longer valid after this call.
			topPrevAnimation = null;
			initVisibiblity();
			if (resetAdditioanlDecor)
				hideTopWindowDecorAll();
		}
	}

	/**
	 * Keeps the same window and slide, and only changes the text and activates the activity again.
	 */
	private void resetCurrentTopActivity(String text) {
		synchronized (lockObject) {
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.initText(text);
				currentTopGUIActivity.activate();
			}
		}
	}

	/**
	 * Replaces any staged top activity; the new one has a null context.
	 */
	private void setWillTopActivity(String text) {
		synchronized (lockObject) {
			GUIActivityTopText activityTopText = new GUIActivityTopText(this, null);
			activityTopText.initText(text);
			willTopGUIActivity = activityTopText;
		}
	}

	/**
	 * Each decoration method changes the staged top activity when there is one, because it will be
	 * shown next; otherwise it changes the current one and recalculates its layout.
	 * initVisibiblity runs after the block, while any outer lock held by the caller is still held.
	 */
	public void showTopWindowDecorAvatar(StrategGraphic decorStrateg) {
		synchronized (lockObject) {
			if (willTopGUIActivity != null)
				willTopGUIActivity.initDecorAvatar(decorStrateg);
			else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.initDecorAvatar(decorStrateg);
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorAvatar() {
		synchronized (lockObject) {
			if (willTopGUIActivity != null)
				willTopGUIActivity.hideDecorAvatar();
			else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.hideDecorAvatar();
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void showTopWindowDecorUnit(int head, int body) {
		synchronized (lockObject) {
			if (willTopGUIActivity != null)
				willTopGUIActivity.initDecorUnit(head, body);
			else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.initDecorUnit(head, body);
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorUnit() {
		synchronized (lockObject) {
			if (willTopGUIActivity != null)
				willTopGUIActivity.hideDecorUnit();
			else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.hideDecorUnit();
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void showTopWindowDecorUnits(int[][] units) {
		synchronized (lockObject) {
			if (willTopGUIActivity != null)
				willTopGUIActivity.initDecorUnits(units);
			else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.initDecorUnits(units);
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorUnits() {
		synchronized (lockObject) {
			if (willTopGUIActivity != null)
				willTopGUIActivity.hideDecorUnits();
			else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.hideDecorUnits();
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	/**
	 * Clears the avatar, the single unit and the unit list in that order, each through its own
	 * lock pass.
	 */
	public void hideTopWindowDecorAll() {
		hideTopWindowDecorAvatar();
		hideTopWindowDecorUnit();
		hideTopWindowDecorUnits();
	}


	/**
	 * The background is painted first, then the top activity, then the bottom activity, so the
	 * bottom one is drawn over the top one where they overlap.
	 */
	@Override
	public void paint(Graphics g, boolean justPaint) {
		innerUIContainer.paint(g);
		synchronized (lockObject) {
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.uiConteiner.paint(g);
			if (currentBottomGUIActivity != null)
				currentBottomGUIActivity.uiConteiner.paint(g);
		}
	}

	@Override
	public void onSetAssHandlerEvent() {
		Com.showCursor();
	}

	@Override
	public void functionateUnderDrawProgress() {
	}

	/**
	 * The font animation flag is read once and given to both activities. Example countdown:
	 * disableBotAfterTime 140 with FrameTimeI 50 gives 90, then 40, then -10, and the bottom
	 * window is disabled on the third frame.
	 */
	@Override
	public void functionate() {
		boolean wasFontAnim = font.wasAnimationStep();
		synchronized (lockObject) {
			if (disableBotAfterTime >= 0) {
				disableBotAfterTime -= Mystery.FrameTimeI;
				if (disableBotAfterTime < 0) {
					disableBotAfterTime = -1;
					disableBotWindow();
				}
			}
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.uiConteiner.functional((int) Mystery.FrameTimeI);
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.functional(wasFontAnim);
			if (currentBottomGUIActivity != null)
				currentBottomGUIActivity.uiConteiner.functional((int) Mystery.FrameTimeI);
			if (currentBottomGUIActivity != null)
				currentBottomGUIActivity.functional(wasFontAnim);

			if (currentEventListener != null) {
				currentEventListener.functionate();
			}
			innerUIContainer.functional((int) Mystery.FrameTimeI);
		}

		// Listeners may call back into this class, so dispatch runs outside lockObject. Events
		// added during dispatch go into the fresh Vector and wait for the next frame.
		Vector tempActs = null;

		// take the queued events and dispatch them outside the lock
		synchronized (actionEventsLock) {
			if (actionEvents.size() > 0) {
				tempActs = actionEvents;
				actionEvents = new Vector();
			}
		}

		if (tempActs != null) {
			for (int cou = 0, size = tempActs.size(); cou < size; cou++) {
				// Each param is cast to the type its code expects, so a wrong type throws
				// ClassCastException; codes with no case are ignored.
				Object[] arr = (Object[]) tempActs.elementAt(cou);

				GUIHandlerEvents handler = (GUIHandlerEvents) arr[0];
				int action = ((Integer) arr[1]).intValue();
				Object param = arr[2];

				switch (action) {
				case ACTION_EVENT_WORLD_MAP_CHANGED:
					handler.onWorldMapChanged();
					break;
				case ACTION_EVENT_WORLD_MAP_SELECTED:
					handler.onWorldMapSelected();
					break;
				case ACTION_EVENT_INVENTORY_CHANGED:
					handler.onInventoryChanged(((Integer) param).intValue());
					break;
				case ACTION_EVENT_INVENTORY_SELECTED:
					handler.onInventorySelected(((Integer) param).intValue());
					break;
				case ACTION_EVENT_INVENTORY_BACK_SELECTED:
					handler.onInventoryBackSelected();
					break;
				case ACTION_EVENT_INVENTORY_FIX_SELECTED:
					handler.onInventoryFixSelected();
					break;
				case ACTION_EVENT_TEXT_LIST_CHANGED:
					handler.onTextListChanged(((Integer) param).intValue());
					break;
				case ACTION_EVENT_TEXT_LIST_SELECTED:
					handler.onTextListSelected(((Integer) param).intValue());
					break;
				case ACTION_EVENT_TEXT_LIST_BACK_SELECTED:
					handler.onTextListBackSelected(((Boolean) param).booleanValue());
					break;
				case ACTION_EVENT_NUMBER_CHANGED:
					handler.onNumberChanged(((Integer) param).intValue());
					break;
				case ACTION_EVENT_NUMBER_CANCEL:
					handler.onNumberCancel();
					break;
				case ACTION_EVENT_NUMBER_SELECTED:
					handler.onNumberSelected(((Integer) param).intValue());
					break;
				case ACTION_EVENT_TEXT_CHANGED:
					handler.onTextChanged((String) param);
					break;
				case ACTION_EVENT_TEXT_SELECTED:
					handler.onTextSelected((String) param);
					break;
				case ACTION_EVENT_TEXT_DECLANE:
					handler.onTextDeclane();
					break;
				case ACTION_EVENT_YES_NO_SELECTED:
					// Reads the first two flags of the array.
					handler.onYesNoSelected(((boolean[]) param)[0], ((boolean[]) param)[1]);
					break;
				case ACTION_EVENT_YES_NO_CHANGED:
					handler.onYesNoChanged();
					break;
				case ACTION_EVENT_OK_SELECTED:
					handler.onOKSelected();
					break;
				case ACTION_EVENT_OK_CHANGED:
					handler.onOKChanged();
					break;
				}
			}
		}
	}

	@Override
	public void drawSoftHelp(Graphics g) {
	}

	/**
	 * Ends held input on both activities; the bottom one is reached even while hidden.
	 */
	@Override
	public void releaseAllEvent() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null)
				currentBottomGUIActivity.releasAll();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.releasAll();
		}
	}

	@Override
	public boolean isReplaceable() {
		return !lockReplace;
	}

	@Override
	public void onAfterHardLoad() {
	}

	/**
	 * A positive num is replayed as that many down press/release pairs, and a negative one as up
	 * pairs; for example, 3 gives three downs and -2 gives two ups.
	 */
	@Override
	public void wheelRot(int num) {
		while (num > 0) {
			num--;
			pressDown();
			releasDown();
		}
		while (num < 0) {
			num++;
			pressUp();
			releasUp();
		}
	}

	@Override
	public void movePointer(int x, int y) {
	}

	/**
	 * The first container that takes the press stops the others: the bottom window (only if
	 * controllable), then the top, then the background. The background component has this object
	 * as its handler, and clickUIComponent turns a click on it into a right soft press.
	 */
	@Override
	public void pressPointer(int x, int y) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable() && currentBottomGUIActivity.uiConteiner.pressPointer(x, y))
				return;
			if (currentTopGUIActivity != null && currentTopGUIActivity.uiConteiner.pressPointer(x, y))
				return;
			innerUIContainer.pressPointer(x, y);
		}
	}

	/**
	 * Unlike a press, a drag reaches every container, including the background.
	 */
	@Override
	public void dragPointer(int x, int y) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.uiConteiner.dragPointer(x, y);
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.uiConteiner.dragPointer(x, y);
			innerUIContainer.dragPointer(x, y);
		}
	}

	/**
	 * After every container has seen the release, the activities get realeasPointerAll so that no
	 * pointer state stays pressed.
	 */
	@Override
	public void releasPointer(int x, int y) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.uiConteiner.releasPointer(x, y);
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.uiConteiner.releasPointer(x, y);
			innerUIContainer.releasPointer(x, y);

			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.realeasPointerAll();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.realeasPointerAll();
		}
	}

	/**
	 * Soft keys and arrows reach both activities; the bottom one gets them only while its window
	 * is controllable.
	 */
	@Override
	public void pressLeftSoft() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.clickLeftSoft();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.clickLeftSoft();
		}
	}

	@Override
	public void pressRightSoft() {
		pressRightSoft(false);
	}

	/**
	 * byBackgroundClick tells the activities whether the press came from a tap on the background
	 * rather than the key.
	 */
	public void pressRightSoft(boolean byBackgroundClick) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.clickRightSoft(byBackgroundClick);
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.clickRightSoft(byBackgroundClick);
		}
	}

	@Override
	public void releasLeftSoft() {
	}

	@Override
	public void releasRightSoft() {
	}

	@Override
	public void pressStar() {
	}

	@Override
	public void pressSharp() {
	}

	@Override
	public void press1() {
	}

	@Override
	public void press3() {
	}

	@Override
	public void press7() {
	}

	@Override
	public void press9() {
	}

	@Override
	public void press0() {
	}

	@Override
	public void releasStar() {
	}

	@Override
	public void releasSharp() {
	}

	@Override
	public void releas1() {
	}

	@Override
	public void releas3() {
	}

	@Override
	public void releas7() {
	}

	@Override
	public void releas9() {
	}

	@Override
	public void releas0() {
	}

	@Override
	public void pressLeft() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.pressLeft();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.pressLeft();
		}
	}

	@Override
	public void pressRight() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.pressRight();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.pressRight();
		}
	}

	@Override
	public void pressUp() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.pressUp();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.pressUp();
		}
	}

	@Override
	public void pressDown() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.pressDown();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.pressDown();
		}
	}

	@Override
	public void pressFire() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.pressFire();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.pressFire();
		}
	}

	/**
	 * Key releases call the activities' All variants so that held state is cleared.
	 */
	@Override
	public void releasLeft() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.releasLeftAll();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.releasLeftAll();
		}
	}

	@Override
	public void releasRight() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.releasRightAll();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.releasRightAll();
		}
	}

	@Override
	public void releasUp() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.releasUpAll();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.releasUpAll();
		}
	}

	@Override
	public void releasDown() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.releasDownAll();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.releasDownAll();
		}
	}

	@Override
	public void releasFire() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable())
				currentBottomGUIActivity.realeasFire();
			if (currentTopGUIActivity != null)
				currentTopGUIActivity.realeasFire();
		}
	}


	@Override
	public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {
	}

	@Override
	public void paintUIComponent(UIComponent uiComponent, Graphics g) {
	}

	/**
	 * A click on the background acts as a right soft press with byBackgroundClick true;
	 * releasRightSoft does nothing here.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
		case UI_ID_BACKGROUND:
			pressRightSoft(true);
			releasRightSoft();
			break;
		}
	}

	@Override
	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {
	}

	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {
	}

	@Override
	public void pressUIComponent(UIComponent uiComponent, int x, int y) {
	}

	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
	}

	@Override
	public void releasPressedUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
	}

	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
	}

	/**
	 * Sets the confirm flag on the first step whose delta sign matches the top window's direction,
	 * or on a zero step while idle. hideTopWindow uses the flag to decide whether to save a slide,
	 * and showTopWindow to decide whether to wait.
	 */
	@Override
	public void animateYUIComponent(UIComponent uiComponent, int delta) {
		switch (uiComponent.id) {
		case UI_ID_TOP_WINDOW:
			if (!topWindowAnimateYDirectionConfirm) {
				if (topWindowAnimateYDirection < 0 && delta < 0)
					topWindowAnimateYDirectionConfirm = true;
				if (topWindowAnimateYDirection > 0 && delta > 0)
					topWindowAnimateYDirectionConfirm = true;
				if (topWindowAnimateYDirection == 0 && delta == 0)
					topWindowAnimateYDirectionConfirm = true;
			}
			break;
		}
	}

	/**
	 * Top window: after a slide-in, any text staged meanwhile replaces the current one at once;
	 * after a slide-out, disableTopWindow promotes any staged text. Bottom window: after a
	 * slide-out, disableBotWindow promotes the staged activity; after a slide-in, the state
	 * becomes VISIBLE and a staged activity is swapped in.
	 */
	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent) {
		synchronized (lockObject) {
			switch (uiComponent.id) {
			case UI_ID_TOP_WINDOW:
				topPrevAnimation = null;
				{
					int was = topWindowAnimateYDirection;
					topWindowAnimateYDirection = 0;
					topWindowAnimateYDirectionConfirm = true;
					if (was > 0) {
						if (willTopGUIActivity != null) {
							disableTopWindow();
							topWindow.forceAnimationY();
						}
					} else if (was < 0)
						disableTopWindow();
				}
				break;
			case UI_ID_BOTTOM_WINDOW:
				switch (botWindowState) {
				case WINDOW_STATE_HIDEN:
				case WINDOW_STATE_TO_HIDEN:
					disableBotWindow();
					break;
				case WINDOW_STATE_VISIBLE:
				case WINDOW_STATE_TO_VISIBLE:
					botWindowState = WINDOW_STATE_VISIBLE;
					if (willBottomGUIActivity != null)
						tryActivateBotActivity();
					break;
				}
				break;
			}
		}
	}

	/**
	 * The bottom activity recalculates its layout on every non-zero height step; the width
	 * callback below does the same.
	 */
	@Override
	public void animateHeightUIComponent(UIComponent uiComponent, int delta) {
		synchronized (lockObject) {
			switch (uiComponent.id) {
			case UI_ID_BOTTOM_WINDOW:
				if (currentBottomGUIActivity != null && delta != 0)
					currentBottomGUIActivity.recalcParams();
				break;
			}
		}
	}

	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int delta) {
		synchronized (lockObject) {
			switch (uiComponent.id) {
			case UI_ID_BOTTOM_WINDOW:
				if (currentBottomGUIActivity != null && delta != 0)
					currentBottomGUIActivity.recalcParams();
				break;
			}
		}
	}

	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void animateXUIComponent(UIComponent uiComponent, int delta) {
	}

	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
	}

	/**
	 * Maps the flag to the middle-only or left-and-right layout.
	 */
	public static void positionateSoftButtons(boolean justMid, UIConteiner uiConteiner, UIComponentHandler componentHandler, int screenWidth, int screenHeight, MystFont font,
			int lineSpacing) {
		positionateSoftButtons(justMid ? POSITIONATE_SOFT_TYPE_JUST_MID : POSITIONATE_SOFT_TYPE_TWO, uiConteiner, componentHandler, screenWidth, screenHeight, font, lineSpacing);
	}

	/**
	 * The middle button spans the screen width, and the left and right buttons take half the width
	 * each. The height is getSoftkeyHeight using the lineSpacing argument as its spacing.
	 */
	public static void positionateSoftButtons(int positionateType, UIConteiner uiConteiner, UIComponentHandler componentHandler, int screenWidth, int screenHeight, MystFont font,
			int lineSpacing) {
		if (positionateType == POSITIONATE_SOFT_TYPE_JUST_MID || positionateType == POSITIONATE_SOFT_TYPE_ALL)
			uiConteiner.addComponent(new UIComponent(componentHandler, menuDecorator, UI_MID_SOFT, 3, false, screenWidth, screenHeight,
					3, 0, 5, 0, 1, screenWidth, 0, getSoftkeyHeight(font, lineSpacing)));

		if (positionateType == POSITIONATE_SOFT_TYPE_TWO || positionateType == POSITIONATE_SOFT_TYPE_ALL) {
			uiConteiner.addComponent(new UIComponent(componentHandler, menuDecorator, UI_LEFT_SOFT, 1, false, screenWidth, screenHeight,
					0, 0, 5, 0, 1, screenWidth / 2, 0, getSoftkeyHeight(font, lineSpacing)));
			uiConteiner.addComponent(new UIComponent(componentHandler, menuDecorator, UI_RIGHT_SOFT, 2, false, screenWidth, screenHeight,
					2, 0, 5, 0, 1, screenWidth / 2, 0, getSoftkeyHeight(font, lineSpacing)));
		}
	}

	// the current listener's prefix of a soft button, or none while no listener is set
	String getSoftPrefix(int softId) {
		// Returns an empty string when no listener is set.
		return currentEventListener != null ? currentEventListener.guiHandlerEventsGetSoftPrefix(softId) : "";
	}

	/**
	 * The text is centered inside the content width minus 4, with a 2 margin. Example:
	 * widthContent 100 and text width 60 give wc 96 and x = (96 - 60) / 2 + 2 = 20. Text wider
	 * than wc is written from x 2 with wc as its width limit and a marker character.
	 */
	public static void paintSoftButtons(UIComponent uiComponent, Graphics g, String left, String right, String mid, MystFont font, int softSpacing) {
		switch (uiComponent.id) {
		case UI_LEFT_SOFT:
		case UI_RIGHT_SOFT:
			String text = "";
			int textWidth = 0;
			switch (uiComponent.id) {
			case UI_LEFT_SOFT:
				text = left;
				textWidth = font.getTextWidth(text);
				break;
			case UI_RIGHT_SOFT:
				text = right;
				textWidth = font.getTextWidth(text);
				break;
			}
			int wc = uiComponent.widthContent - 4;
			if (wc >= textWidth)
				font.writeText(g, text, (wc - textWidth) / 2 + 2, softSpacing);
			else
				font.writeText(g, text, 2, softSpacing, wc, '\u0259');
			break;
		case UI_MID_SOFT:
			textWidth = font.getTextWidth(mid);
			wc = uiComponent.widthContent - 4;
			if (wc >= textWidth)
				font.writeText(g, mid, (wc - textWidth) / 2 + 2, softSpacing);
			else
				font.writeText(g, mid, 2, softSpacing, wc, '\u0259');
			break;
		}
	}

	/**
	 * For example, font height 12 and spacing 3 give 12 + 2*3 = 18.
	 */
	public static int getSoftkeyHeight(MystFont font, int softSpacing) {
		return font.fontHeight + 2 * softSpacing;
	}

	/**
	 * Fills result[0] with the top of the free area (2 below the top window, or 2) and result[1]
	 * with its bottom (2 above a windowed bottom window, or 2 above the soft keys at the camera
	 * screen height). Example: a top window at y 0 with height 50 gives 52. result must have at
	 * least two slots.
	 */
	@Override
	public void getFloatScreenSpace(int[] result) {
		if (isTopActive())
			result[0] = topWindow.yByPosition + topWindow.heightByPosition + 2;
		else
			result[0] = 2;
		if (isBottomActive() && currentBottomGUIActivity != null && currentBottomGUIActivity.isUseBotWindow())
			result[1] = botWindow.yByPosition - 2;
		else
			result[1] = Com.cameraScreen.getCh() - getSoftkeyHeight(font, softSpacing) - 2;
	}
}
