/*
 * Runs the game's main loop thread on a full-screen canvas. Input callbacks on the UI thread turn
 * events into small int arrays and queue them. Each loop pass swaps that queue out, replays it
 * into the top handler, advances both handlers, paints a frame and waits for the system paint. Up
 * to two PFter handlers are held, a base one and an overlay one, and the overlay receives input
 * whenever it is set. pfterLock guards the handlers, actionsLock the queue and press flags, and
 * changeSizeLock a pending resize that is applied at the start of the next pass.
 */
package Base;

import Engine.Mystery;
import Engine.Threader;

import Moduls.EnemysMap;
import Moduls.PFter;

import ralroto.client.BattleTh;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MainTh extends Threader
{
	/**
	 * Action codes sit in element 0 of each queued int array, and functional() switches on the
	 * same numbers, so the values here and the case labels there must stay in step.
	 */
	private static final int ACTION_RELEAS_POINTER = 1;
	private static final int ACTION_DRAG_POINTER = 2;
	private static final int ACTION_PRESS_POINTER = 3;
	private static final int ACTION_WHEEL_ROT = 4;
	private static final int ACTION_MOVE_POINTER = 5;
	private static final int ACTION_PRESS_KEY_STAR = 6;
	private static final int ACTION_PRESS_KEY_SHARP = 7;
	private static final int ACTION_PRESS_KEY_1 = 8;
	private static final int ACTION_PRESS_KEY_3 = 9;
	private static final int ACTION_PRESS_KEY_7 = 10;
	private static final int ACTION_PRESS_KEY_9 = 11;
	private static final int ACTION_PRESS_KEY_0 = 12;
	private static final int ACTION_PRESS_LEFT_SOFT = 13;
	private static final int ACTION_PRESS_RIGHT_SOFT = 14;
	private static final int ACTION_PRESS_UP = 15;
	private static final int ACTION_PRESS_DOWN = 16;
	private static final int ACTION_PRESS_LEFT = 17;
	private static final int ACTION_PRESS_RIGHT = 18;
	private static final int ACTION_PRESS_FIRE = 19;
	private static final int ACTION_RELEASE_KEY_STAR = 20;
	private static final int ACTION_RELEASE_KEY_SHARP = 21;
	private static final int ACTION_RELEASE_KEY_1 = 22;
	private static final int ACTION_RELEASE_KEY_3 = 23;
	private static final int ACTION_RELEASE_KEY_7 = 24;
	private static final int ACTION_RELEASE_KEY_9 = 25;
	private static final int ACTION_RELEASE_KEY_0 = 26;
	private static final int ACTION_RELEASE_LEFT_SOFT = 27;
	private static final int ACTION_RELEASE_RIGHT_SOFT = 28;
	private static final int ACTION_RELEASE_UP = 29;
	private static final int ACTION_RELEASE_DOWN = 30;
	private static final int ACTION_RELEASE_LEFT = 31;
	private static final int ACTION_RELEASE_RIGHT = 32;
	private static final int ACTION_RELEASE_FIRE = 33;

	/**
	 * When not empty, paint(Graphics) draws this over the frame on a filled 200x16 strip at the
	 * top-left.
	 */
	public static String text = "";
	/**
	 * Indexed by press action code and sized 34 so any code up to 33 fits. An entry is true from a
	 * queued press until its release, and keyReleased uses it to drop releases whose press was
	 * never seen.
	 */
	private boolean[] wasPressesKeys = new boolean[34];
	/**
	 * Drag and release events are queued only while this is true, so they are dropped if no press
	 * reached this canvas.
	 */
	private boolean wasPointerPressed = false;

	/**
	 * Held by paintInner and paint(Graphics), so drawing into the buffer and copying it to the
	 * screen cannot overlap.
	 */
	private final Object paintLock = new Object();

	private final Object actionsLock = new Object();
	/**
	 * Appended to by the UI callbacks. functional() swaps it for a new Vector under actionsLock
	 * and replays the old one without holding the lock.
	 */
	private Vector actionsQueue = new Vector();

	/**
	 * When set, a loop pass ends right after functional() without painting, and the wait for paint
	 * stops.
	 */
	public boolean stopFunctionate = false;
	/**
	 * Set while the canvas is not the current display. It blocks input replay, painting and the
	 * paint wait, and it makes isPFterController return false.
	 */
	public boolean stopPaint = false;
	/**
	 * While true, functional() skips input and calls functionateUnderDrawProgress, and the loop
	 * does not draw the game itself.
	 */
	public boolean isDrawProgress = false;

	private final Object pfterLock = new Object();
	/**
	 * When true, setPFter1 and setPFter2 refuse any change.
	 */
	private boolean isFinalPFter = false;
	private PFter curPFter1 = null;
	private PFter curPFter2 = null;
	/**
	 * Handlers replaced since the last pass; functional() takes and clears them and calls
	 * releaseAllEvent on each. Only the first replaced handler per pass is kept, so A then B then
	 * C within one pass releases A, not B.
	 */
	private PFter prevPFter1 = null;
	private PFter prevPFter2 = null;

	/**
	 * The input handler of the previous pass; a change to a new non-null handler triggers
	 * onSetAssHandlerEvent once.
	 */
	private PFter prevKeyHandler = null;

	private final Object changeSizeLock = new Object();
	/**
	 * Pending size from sizeChanged, where -1 means none pending.
	 */
	private int changeSizeW = -1;
	private int changeSizeH = -1;

	/**
	 * Set when handlers change or actions are cleared. The replay loop in functional() then stops
	 * before the next action, so input meant for the old handler is not fed to the new one.
	 */
	private boolean skipActions = false;

	/**
	 * Limits paint error reports to the first failure; later exceptions are only printed.
	 */
	private boolean wasPaintError = false;

	/**
	 * fpsAccumVal counts passes in the current one-second window, and fpsLastVal holds the count
	 * of the last finished window.
	 */
	private int fpsLastVal = 0;
	private int fpsAccumVal = 0;
	private long fpsLastTick = 0;

	/**
	 * Cleared before repaint() and set by paint(Graphics); the loop polls it to know the frame
	 * reached the screen.
	 */
	private boolean wasPaint = false;

	/**
	 * The wait for paint gives up one second after this time.
	 */
	private long wasPaintStartTime = -1;

	public MainTh()
	{
		super();

		setFullScreenMode(true);
		reset();
	}

	/**
	 * Lets painting resume and shows the cursor again.
	 */
	public void reset()
	{
		stopPaint = false;

		Com.showCursor();
	}

	/**
	 * Runs on the UI thread and only records the size; the loop thread applies it later. A second
	 * call before then overwrites the first.
	 */
	protected void sizeChanged(int w, int h)
	{
		super.sizeChanged(w, h);

		synchronized (changeSizeLock)
		{
			changeSizeW = w;
			changeSizeH = h;
		}
	}

	/**
	 * Replaces the queue and sets skipActions, so a replay in progress stops after its current
	 * action.
	 */
	public void clearActions()
	{
		synchronized (actionsLock)
		{
			actionsQueue = new Vector();
		}
		skipActions = true;
	}

	public PFter getPFter1()
	{
		synchronized (pfterLock)
		{
			return curPFter1;
		}
	}

	public PFter getTopPFter()
	{
		synchronized (pfterLock)
		{
			return curPFter2 != null ? curPFter2 : curPFter1;
		}
	}

	/**
	 * True only for the handler that currently gets input, meaning the overlay or the base when
	 * there is no overlay. False for null, or while painting or the loop is stopped.
	 */
	public boolean isPFterController(PFter pfter)
	{
		if (pfter == null || stopPaint || stopFunctionate)
			return false;

		synchronized (pfterLock)
		{
			if (pfter == curPFter2)
				return true;
			if (pfter == curPFter1 && curPFter2 == null)
				return true;

			return false;
		}
	}

	/**
	 * Returns false and changes nothing if handlers are final, the current base refuses
	 * replacement, or the same handler is passed. Press flags are cleared only when there is no
	 * overlay, because otherwise the overlay keeps its input and its press/release pairs must stay
	 * intact.
	 */
	public boolean setPFter1(PFter pFter1)
	{
		synchronized (pfterLock)
		{
			if (isFinalPFter)
				return false;
			if (curPFter1 != null && !curPFter1.isReplaceable())
				return false;
			if (pFter1 == curPFter1)
				return false;

			skipActions = true;

			// Keeps the oldest unreleased handler, so a later replacement in the same pass does
			// not overwrite it.
			if (curPFter1 != null && prevPFter1 == null)
				prevPFter1 = curPFter1;

			curPFter1 = pFter1;

			if (curPFter2 == null)
				cleareWasPresses();

			return true;
		}
	}

	/**
	 * Same refusals as setPFter1; passing null removes the overlay and returns input to the base.
	 * Both current handlers are recorded for release, so the base also gets releaseAllEvent when
	 * the overlay changes.
	 */
	public boolean setPFter2(PFter pFter2)
	{
		synchronized (pfterLock)
		{
			if (isFinalPFter)
				return false;
			if (curPFter2 != null && !curPFter2.isReplaceable())
				return false;
			if (pFter2 == curPFter2)
				return false;

			skipActions = true;

			if (curPFter1 != null && prevPFter1 == null)
				prevPFter1 = curPFter1;
			if (curPFter2 != null && prevPFter2 == null)
				prevPFter2 = curPFter2;

			curPFter2 = pFter2;

			cleareWasPresses();

			return true;
		}
	}

	/**
	 * Empties the queue in place without setting skipActions, so a replay already running on its
	 * own copy goes on.
	 */
	public void stopAllActions()
	{
		synchronized (actionsLock)
		{
			actionsQueue.removeAllElements();
		}
	}

	/**
	 * Holds pfterLock during the calls so a setter cannot swap the handlers meanwhile.
	 */
	public void callReleasAllEvent()
	{
		synchronized (pfterLock)
		{
			if (curPFter1 != null)
				curPFter1.releaseAllEvent();
			if (curPFter2 != null)
				curPFter2.releaseAllEvent();
		}
	}

	/**
	 * One logic step on the loop thread. It snapshots handlers and pending releases under
	 * pfterLock and takes the queue under actionsLock. It then works with neither lock held, so UI
	 * callbacks can keep queuing. The order is pending releases, FPS count, input replay,
	 * functionate on the base then the overlay, then the global step.
	 */
	public void functional()
	{
		PFter pFter1;
		PFter pFter2;
		PFter prevPFter1;
		PFter prevPFter2;
		synchronized (pfterLock)
		{
			pFter1 = curPFter1;
			pFter2 = curPFter2;
			prevPFter1 = this.prevPFter1;
			prevPFter2 = this.prevPFter2;
			// Cleared here so each replaced handler is released once.
			this.prevPFter1 = null;
			this.prevPFter2 = null;
		}

		Vector tempActions;
		synchronized (actionsLock)
		{
			tempActions = actionsQueue;
			// Input arriving during the replay lands in the fresh Vector and is handled next pass.
			actionsQueue = new Vector();
		}

		try
		{
			if (prevPFter1 != null)
				prevPFter1.releaseAllEvent();
			if (prevPFter2 != null)
				prevPFter2.releaseAllEvent();

			long time = System.currentTimeMillis();
			// Example: 30 passes run before a tick at least 1000 ms after the last one, so
			// fpsLastVal becomes 30 and counting restarts at 1.
			if (time - fpsLastTick >= 1000)
			{
				fpsLastTick = time;
				fpsLastVal = fpsAccumVal;
				fpsAccumVal = 0;
			}
			fpsAccumVal++;

			if (!isDrawProgress)
			{
				PFter curKey = null;

				if (pFter2 != null)
					curKey = pFter2;
				else if (pFter1 != null)
					curKey = pFter1;

				// Moving to null only resets prevKeyHandler, so returning later to the same
				// handler fires the event again.
				if (prevKeyHandler != curKey && curKey != null)
				{
					curKey.onSetAssHandlerEvent();
				}
				prevKeyHandler = curKey;

				// With no handler or with painting stopped, this pass's actions are discarded, not
				// kept.
				if (curKey != null && !stopPaint)
				{
					// Reset before the replay. A callback that swaps handlers or clears actions
					// sets it again, which ends the loop and drops the remaining actions.
					skipActions = false;
					for (int i = 0; i < tempActions.size() && !skipActions; i++)
					{
						int[] arr = ((int[]) tempActions.elementAt(i));

						// Pointer actions carry x and y in arr[1] and arr[2], the wheel action its
						// amount in arr[1], and key actions nothing more.
						switch (arr[0])
						{
						case 1:
							curKey.releasPointer(arr[1], arr[2]);
							break;
						case 2:
							curKey.dragPointer(arr[1], arr[2]);
							break;
						case 3:
							curKey.pressPointer(arr[1], arr[2]);
							break;
						case 4:
							curKey.wheelRot(arr[1]);
							break;
						case 5:
							curKey.movePointer(arr[1], arr[2]);
							break;
						case 6:
							curKey.pressStar();
							break;
						case 7:
							curKey.pressSharp();
							break;
						case 8:
							curKey.press1();
							break;
						case 9:
							curKey.press3();
							break;
						case 10:
							curKey.press7();
							break;
						case 11:
							curKey.press9();
							break;
						case 12:
							curKey.press0();
							break;
						case 13:
							curKey.pressLeftSoft();
							break;
						case 14:
							curKey.pressRightSoft();
							break;
						case 15:
							curKey.pressUp();
							break;
						case 16:
							curKey.pressDown();
							break;
						case 17:
							curKey.pressLeft();
							break;
						case 18:
							curKey.pressRight();
							break;
						case 19:
							curKey.pressFire();
							break;
						case 20:
							curKey.releasStar();
							break;
						case 21:
							curKey.releasSharp();
							break;
						case 22:
							curKey.releas1();
							break;
						case 23:
							curKey.releas3();
							break;
						case 24:
							curKey.releas7();
							break;
						case 25:
							curKey.releas9();
							break;
						case 26:
							curKey.releas0();
							break;
						case 27:
							curKey.releasLeftSoft();
							break;
						case 28:
							curKey.releasRightSoft();
							break;
						case 29:
							curKey.releasUp();
							break;
						case 30:
							curKey.releasDown();
							break;
						case 31:
							curKey.releasLeft();
							break;
						case 32:
							curKey.releasRight();
							break;
						case 33:
							curKey.releasFire();
							break;
						}
					}
				}

				// Both handlers advance every pass, even the base under an overlay; only input is
				// limited to the top one.
				if (pFter1 != null)
					pFter1.functionate();
				if (pFter2 != null)
					pFter2.functionate();

				GameCommons.instance.functionalGlobal();
			}
			else
			{
				if (pFter1 != null)
					pFter1.functionateUnderDrawProgress();
				if (pFter2 != null)
					pFter2.functionateUnderDrawProgress();
			}
		}
		catch (Exception e)
		{
			Com.SendMistace("Error in Functional all", true, false, e);
			Com.SendMistace("Error in Functional " + BattleTh.pressFireStep + " " + BattleTh.funcStep + e.toString()
					+ getCurrentSost() + " " + EnemysMap.closeEnsPhase, true, true, e);
		}
	}

	private boolean willInnerPaintFlag1 = false;
	private boolean willInnerPaintFlag2 = false;

	/**
	 * Draws one frame in this order: the base handler, the overlay, global content, the top
	 * handler's soft-key help, then the progress bar if asked.
	 */
	private void paintInner(boolean paintProgressBar, boolean paintGame, Graphics overGraphics)
	{
		// Without an offscreen buffer, painting is deferred to paint(Graphics) with the remembered flags
		if ((Com.isEverythingBad || FrameWork.getInstance().getCurrentRenderType() == 2)
				&& overGraphics == null)
		{
			willInnerPaintFlag1 = paintProgressBar;
			willInnerPaintFlag2 = paintGame;
			return;
		}

		// Atlases are committed before the stopPaint check, so this happens even when no frame is
		// drawn.
		FrameWork.getInstance().commitAtlases();

		if (stopPaint)
			return;

		Graphics useGraphics;
		// Calls with null Graphics in direct mode already returned above. So the buffer is used in
		// buffered mode, and overGraphics only in direct mode.
		if ((!Com.isEverythingBad && FrameWork.getInstance().getCurrentRenderType() != 2)
				|| overGraphics == null)
			useGraphics = Mystery.GBuffer;
		else
			useGraphics = overGraphics;

		PFter pFter1;
		PFter pFter2;
		synchronized (pfterLock)
		{
			pFter1 = curPFter1;
			pFter2 = curPFter2;
		}
		try
		{
			synchronized (paintLock)
			{
				// Undoes any translation and clip left by the previous frame, so every handler
				// starts at the origin with the full-screen clip.
				useGraphics.translate(-useGraphics.getTranslateX(), -useGraphics.getTranslateY());
				useGraphics.setClip(0, 0, Mystery.scrWidth, Mystery.scrHeight);

				if (paintGame)
				{
					// Read once so the catch sees the same value the handlers got. While progress
					// shows, game paint errors are swallowed; otherwise they go to the outer
					// handler.
					boolean drawProgress = isDrawProgress;
					try
					{
						if (pFter1 != null)
							pFter1.paint(useGraphics, drawProgress);
						if (pFter2 != null)
							pFter2.paint(useGraphics, drawProgress);

						GameCommons.instance.paintGlobal(useGraphics);

						// Drawn last among game content so the help sits above global overlays.
						if (pFter2 != null)
							pFter2.drawSoftHelp(useGraphics);
						else if (pFter1 != null)
							pFter1.drawSoftHelp(useGraphics);
					}
					catch (Exception e)
					{
						if (!drawProgress)
							throw e;
					}
				}

				if (paintProgressBar)
					Com.PrBarTh.paint(useGraphics);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			// wasPaintError is only ever set to true in this class, so only the first failure is
			// reported.
			if (!wasPaintError)
			{
				Com.SendMistace("Error in MainTh paintAll2 all", true, false, e);

				Com.SendMistace("Error in MainTh paintAll2 is " + paintProgressBar + " " + paintGame + " "
						+ e.toString() + getCurrentSost(), true, false, e);
			}

			wasPaintError = true;
		}
	}

	/**
	 * Applies a pending resize in paint-only mode, then draws game and progress bar. It does not
	 * call repaint() itself.
	 */
	public void paintProgress()
	{
		Mystery.InitFPS();
		tryApplyNewResolution(true);
		paintInner(true, true, null);
	}

	/**
	 * Answers repaint(): buffered mode copies the buffer, and direct mode runs the stored
	 * paintInner call on the screen Graphics. wasPaint is set on both exit paths so the loop's
	 * wait ends.
	 */
	public void paint(Graphics gr)
	{
		synchronized (paintLock)
		{
			if (Com.isEverythingBad || FrameWork.getInstance().getCurrentRenderType() == 2)
				paintInner(willInnerPaintFlag1, willInnerPaintFlag2, gr);
			else
				Mystery.drawBuffer(gr);

			if (stopPaint)
			{
				wasPaint = true;
				return;
			}

			if (!text.equals(""))
			{
				gr.setColor(0);
				gr.fillRect(0, 0, 200, 16);
				gr.setColor(16777215);
				gr.drawString(text, 0, 0, 0);
			}

			wasPaint = true;
		}
	}

	/**
	 * Forwards to both handlers outside pfterLock, base first.
	 */
	public void onAfterHardLoad()
	{
		PFter pFter1;
		PFter pFter2;
		synchronized (pfterLock)
		{
			pFter1 = curPFter1;
			pFter2 = curPFter2;
		}

		if (pFter1 != null)
			pFter1.onAfterHardLoad();
		if (pFter2 != null)
			pFter2.onAfterHardLoad();
	}

	/**
	 * Lists the handler classes for error reports; the result is empty when none is set.
	 */
	public String getCurrentSost()
	{
		String g = "";
		if (curPFter1 != null)
			g += "curPFter1 = " + curPFter1.getClass().toString() + "; ";
		if (curPFter2 != null)
			g += "curPFter2 = " + curPFter2.getClass().toString() + "; ";
		return g;
	}

	/**
	 * Loops while the inherited isActive flag holds; an exception ends the loop and the thread
	 * after one report.
	 */
	public void run()
	{
		FrameWork.makeThreadBackgroundInRun();

		Mystery.InitFPS();
		try
		{
			while (isActive)
			{
				inLoopForIOS();
			}
		}
		catch (Exception e)
		{
			Com.SendMistace("Error in MainTh is " + e.toString(), true, true, e);
		}
	}

	/**
	 * One pass: apply any resize, run logic, paint, request a screen repaint and wait up to one
	 * second for it, then pause. Under render type 1 the waits sleep 5 ms; otherwise they only
	 * yield.
	 */
	private void inLoopForIOS()
	{
		tryApplyNewResolution(false);

		Mystery.InitFPS();

		functional();
		if (stopFunctionate)
			return;

		if (!isDrawProgress)
		{
			paintInner(false, true, null);
		}

		if (!stopPaint)
		{
			// Cleared before repaint() so a paint from an earlier request cannot end this wait.
			wasPaint = false;
			wasPaintStartTime = System.currentTimeMillis();

			repaint();

			// Wait for paint(Graphics) to finish, at most one second
			while (!wasPaint && !stopPaint && !stopFunctionate
					&& System.currentTimeMillis() - wasPaintStartTime < 1000L)
			{
				Thread.yield();

				try
				{
					if (FrameWork.getInstance().getCurrentRenderType() == 1)
						Thread.sleep(5);
				}
				catch (java.lang.InterruptedException intrex)
				{
				}
			}
		}

		try
		{
			if (FrameWork.getInstance().getCurrentRenderType() == 1)
				Thread.sleep(5);
		}
		catch (java.lang.InterruptedException intrex)
		{
		}

		Thread.yield();
	}

	/**
	 * Takes and clears the pending size under the lock, then applies it outside, so sizeChanged is
	 * not blocked during the resize. Example: sizeChanged(480, 800) leads to ChangeResolution(480,
	 * 800, justPaint) and appResolution(480, 800), and the fields return to -1.
	 */
	private void tryApplyNewResolution(boolean justPaint)
	{
		int appSW = 0;
		int appSH = 0;

		synchronized (changeSizeLock)
		{
			if (changeSizeW >= 1 && changeSizeH >= 1)
			{
				appSW = changeSizeW;
				appSH = changeSizeH;
				changeSizeW = -1;
				changeSizeH = -1;
			}
		}

		if (appSW > 0 && appSH > 0)
		{
			Com.ChangeResolution(appSW, appSH, justPaint);
			FrameWork.getInstance().appResolution(appSW, appSH);
		}
	}

	/**
	 * These callbacks run on the UI thread and only queue actions; handlers see them in
	 * functional() on the loop thread.
	 */
	public void wheelRotate(int num)
	{
		GameCommons.instance.closeFloatTextByClick();

		synchronized (actionsLock)
		{
			actionsQueue.addElement(new int[] { ACTION_WHEEL_ROT, num });
		}
	}

	public void pointerMoved(int x, int y)
	{
		synchronized (actionsLock)
		{
			actionsQueue.addElement(new int[] { ACTION_MOVE_POINTER, x, y });
		}
	}

	public void pointerPressed(int x, int y)
	{
		GameCommons.instance.closeFloatTextByClick();

		synchronized (actionsLock)
		{
			wasPointerPressed = true;
			actionsQueue.addElement(new int[] { ACTION_PRESS_POINTER, x, y });
		}
	}

	public void pointerDragged(int x, int y)
	{
		synchronized (actionsLock)
		{
			if (wasPointerPressed)
				actionsQueue.addElement(new int[] { ACTION_DRAG_POINTER, x, y });
		}
	}

	public void pointerReleased(int x, int y)
	{
		synchronized (actionsLock)
		{
			if (wasPointerPressed)
				actionsQueue.addElement(new int[] { ACTION_RELEAS_POINTER, x, y });
			wasPointerPressed = false;
		}
	}

	/**
	 * Unmapped keys are ignored. Float text is closed only when the key was not already flagged,
	 * so a repeated press before release does not close it again.
	 */
	public void keyPressed(int kk)
	{
		int actionCode = getPressActionCode(kk);
		if (actionCode < 0)
			return;

		addSimpleAction(actionCode);

		if (!wasPressesKeys[actionCode])
			GameCommons.instance.closeFloatTextByClick();

		wasPressesKeys[actionCode] = true;
	}

	/**
	 * Game actions from getGameAction win. Otherwise soft-key codes are checked, then character
	 * codes, and codes 50, 56, 52, 54 and 53 give the same results as the directional game
	 * actions. Returns -1 when nothing matches.
	 */
	private int getPressActionCode(int kk)
	{
		int actionCode = -1;
		switch (getGameAction(kk))
		{
		case 1:
			actionCode = ACTION_PRESS_UP;
			break;
		case 2:
			actionCode = ACTION_PRESS_DOWN;
			break;
		case 3:
			actionCode = ACTION_PRESS_LEFT;
			break;
		case 4:
			actionCode = ACTION_PRESS_RIGHT;
			break;
		case 5:
			actionCode = ACTION_PRESS_FIRE;
			break;
		default:

			if (kk == -6 || kk == -21 || kk == -1)
				actionCode = ACTION_PRESS_LEFT_SOFT;
			if (kk == -7 || kk == -22 || kk == -4)
				actionCode = ACTION_PRESS_RIGHT_SOFT;

			switch (kk)
			{
			case 42:
				actionCode = ACTION_PRESS_KEY_STAR;
				break;
			case 35:
				actionCode = ACTION_PRESS_KEY_SHARP;
				break;
			case 49:
				actionCode = ACTION_PRESS_KEY_1;
				break;
			case 51:
				actionCode = ACTION_PRESS_KEY_3;
				break;
			case 55:
				actionCode = ACTION_PRESS_KEY_7;
				break;
			case 57:
				actionCode = ACTION_PRESS_KEY_9;
				break;
			case 48:
				actionCode = ACTION_PRESS_KEY_0;
				break;

			case 50:
				actionCode = ACTION_PRESS_UP;
				break;
			case 56:
				actionCode = ACTION_PRESS_DOWN;
				break;
			case 52:
				actionCode = ACTION_PRESS_LEFT;
				break;
			case 54:
				actionCode = ACTION_PRESS_RIGHT;
				break;
			case 53:
				actionCode = ACTION_PRESS_FIRE;
				break;
			}
		}
		return actionCode;
	}

	/**
	 * A release is queued only if its press was flagged, and handler switches clear those flags.
	 * Example: press code 19 flagged, then the same key released, queues code 33 and clears flag
	 * 19.
	 */
	public void keyReleased(int kk)
	{
		int actionCode = getReleaseActionCode(kk);
		if (actionCode < 0)
			return;

		int pressCode = getPressActionCode(kk);
		if (pressCode < 0 || wasPressesKeys[pressCode])
			addSimpleAction(actionCode);

		if (pressCode >= 0)
			wasPressesKeys[pressCode] = false;
	}

	private int getReleaseActionCode(int kk)
	{
		int actionCode = -1;
		switch (getGameAction(kk))
		{
		case 1:
			actionCode = ACTION_RELEASE_UP;
			break;
		case 2:
			actionCode = ACTION_RELEASE_DOWN;
			break;
		case 3:
			actionCode = ACTION_RELEASE_LEFT;
			break;
		case 4:
			actionCode = ACTION_RELEASE_RIGHT;
			break;
		case 5:
			actionCode = ACTION_RELEASE_FIRE;
			break;
		default:

			if (kk == -6 || kk == -21 || kk == -1)
				actionCode = ACTION_RELEASE_LEFT_SOFT;
			if (kk == -7 || kk == -22 || kk == -4)
				actionCode = ACTION_RELEASE_RIGHT_SOFT;

			switch (kk)
			{
			case 42:
				actionCode = ACTION_RELEASE_KEY_STAR;
				break;
			case 35:
				actionCode = ACTION_RELEASE_KEY_SHARP;
				break;
			case 49:
				actionCode = ACTION_RELEASE_KEY_1;
				break;
			case 51:
				actionCode = ACTION_RELEASE_KEY_3;
				break;
			case 55:
				actionCode = ACTION_RELEASE_KEY_7;
				break;
			case 57:
				actionCode = ACTION_RELEASE_KEY_9;
				break;
			case 48:
				actionCode = ACTION_RELEASE_KEY_0;
				break;

			case 50:
				actionCode = ACTION_RELEASE_UP;
				break;
			case 56:
				actionCode = ACTION_RELEASE_DOWN;
				break;
			case 52:
				actionCode = ACTION_RELEASE_LEFT;
				break;
			case 54:
				actionCode = ACTION_RELEASE_RIGHT;
				break;
			case 53:
				actionCode = ACTION_RELEASE_FIRE;
				break;
			}
		}
		return actionCode;
	}

	private void addSimpleAction(int action)
	{
		synchronized (actionsLock)
		{
			actionsQueue.addElement(new int[] { action });
		}
	}

	/**
	 * Forgets pressed keys and the pointer press, so releases and drags after a handler switch are
	 * dropped instead of reaching the new handler.
	 */
	public void cleareWasPresses()
	{
		synchronized (actionsLock)
		{
			for (int i = 0; i < wasPressesKeys.length; i++)
			{
				wasPressesKeys[i] = false;
			}
			wasPointerPressed = false;
		}
	}

	/**
	 * Stops painting and input replay through the shared Com.mainTh instance, then releases held
	 * input on both handlers.
	 */
	public void onOutFromCurrentDisplay()
	{
		Com.mainTh.stopPaint = true;
		callReleasAllEvent();
	}

	/**
	 * Resumes painting and re-announces the input handler, even if it did not change.
	 */
	public void onInToCurrentDisplay()
	{
		Com.mainTh.stopPaint = false;

		PFter pFter1;
		PFter pFter2;
		synchronized (pfterLock)
		{
			pFter1 = curPFter1;
			pFter2 = curPFter2;
		}

		PFter curKey = null;

		if (pFter2 != null)
			curKey = pFter2;
		else if (pFter1 != null)
			curKey = pFter1;

		if (curKey != null)
			curKey.onSetAssHandlerEvent();
	}

	/**
	 * Both visibility changes release all held input on the handlers.
	 */
	protected void showNotify()
	{
		callReleasAllEvent();
	}

	protected void hideNotify()
	{
		callReleasAllEvent();
	}
}
