/*
 * Runs a single background worker that keeps the client's map state in step with the server.
 * startThread creates the worker only when none exists, and run loops over inActiveLoopForIOS
 * until isActiveWorkLoop is cleared. Each pass calls process unless the worker is paused or
 * Game.incomeBlockChangeMap is set, then sends a ping if the link has been idle. process sends the
 * player's path with any pending quest, town and private-mark data, and applies the reply to
 * shared singletons. The main thread controls the worker through pauseAndWait and resumeNoWait,
 * and a failed send or an exception in process stops the loop.
 */
package Base;

import Engine.Pair;

import Moduls.Strategist;
import Moduls.chat.Chat;
import Moduls.otherheroes.HeroesOnMapManager;
import Moduls.quests.QuestInPlayerKillPlayerDescExtend;
import Moduls.quests.QuestInPlayerKillPlayerPositionExtend;
import Moduls.quests.QuestStrateg;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

public class GlobalMapTh implements Runnable {
	public static Thread gmThThread;
	public static final Object lock = new Object();
	public static GlobalMapTh gmTh = null;
	private boolean isActiveWorkLoop;
	/**
	 * True only while a pass is inside process; pauseAndWait spins until it drops back to false.
	 */
	private boolean isInProcessPhase;
	private boolean isProcessPhasePause;
	private final Object lockPauseResume = new Object();
	/**
	 * Counts worker passes; pauseAndWait resets it and puts it in its diagnostic report.
	 */
	private long loopsCount;
	private long lastSendTime;
	private final Vector usedTownsList = new Vector();

	public GlobalMapTh() {
		isActiveWorkLoop = false;
		isInProcessPhase = false;
		// The worker starts paused, so no walk requests go out until resumeNoWait is called.
		isProcessPhasePause = true;
		loopsCount = 0L;
		lastSendTime = -1L;
		lastSendTime = System.currentTimeMillis();
	}

	public void onClientLogined() {
		clientDeltaAntichitReset();
	}

	/**
	 * Restarts the elapsed-time measurement reported in walk requests, so the first report after
	 * login counts from this moment.
	 */
	public void clientDeltaAntichitReset() {
		lastSendTime = System.currentTimeMillis();
	}

	public static void startThread() {
		synchronized (lock) {
			// After suspend, a worker that is still finishing keeps gmTh set until its run
			// returns, so a call in that window starts nothing.
			if (gmTh == null) {
				gmThThread = null;
				gmTh = null;
				GlobalMapTh ltrea = new GlobalMapTh();
				gmTh = ltrea;
				gmTh.isActiveWorkLoop = true;
				gmTh.isProcessPhasePause = true;
				gmThThread = FrameWork.makeThreadBackground(new Thread(gmTh));
				gmThThread.start();
			}
		}
	}

	public static void suspend() {
		synchronized (lock) {
			if (gmTh != null) {
				gmTh.isActiveWorkLoop = false;
			}
		}
	}

	/**
	 * Queued town indices go out with the next walk request and are then removed; the list is
	 * locked because process drains it on the worker thread.
	 */
	public void addUsedTown(short townInd) {
		synchronized (usedTownsList) {
			usedTownsList.addElement(new Short(townInd));
		}
	}
	
	public void process() {
		if (!GameCommons.instance.isGameLoopAvailable()) {
			return;
		}
		Chat.instance.processHeadMessages();
		// et records how far the pass got and is included in every error report.
		int et = 1;
		try {
			try {
				///////////////////////////////// если игровой поток в процессе - ничего не делаем
				if (!HeroesOnMapManager.instance.isFreeForLoad()) { 
					return;
				}
				et = 2;
				//сформировали путь
				Pair pathPick = Com.GameTh.myPathPick();
				//sending walk request
				NetRequest request = new NetRequest();
				et = 3;
				request.writeHeader(1400000);
				// Each bit of flag announces an optional section written after it, in bit order: 1
				// compass quest, 2 used towns, 4 private marks. For example, a pending quest and
				// two queued towns give flag 3.
				byte flag = 0;
				if (QuestStrateg.instance.isNeedSendCompassedQuest()) {
					flag |= 1;
				}
				synchronized (usedTownsList) {
					if (usedTownsList.size() > 0) {
						flag |= 2;
					}
				}
				// Pulled once here so that the same array decides bit 4 and is the one written
				// below.
				int[] markPrivatesList = Chat.instance.pullMarkPrivatesList();
				if (markPrivatesList != null) {
					flag |= 4;
				}
				request.dos.writeByte(flag);
				if ((flag & 1) > 0) {
					QuestStrateg.instance.trySendCompassedQuest(request.dos);
				}
				if ((flag & 2) > 0) {
					synchronized (usedTownsList) {
						request.dos.writeShort(usedTownsList.size());
						for (int i = 0; i < usedTownsList.size(); i++) {
							request.dos.writeShort(((Short)usedTownsList.elementAt(i)).shortValue());
						}
						// Cleared while the lock is still held, so towns added after the write
						// wait for the next request.
						usedTownsList.removeAllElements();
					}
				}
				if ((flag & 4) > 0) {
					request.dos.writeShort(markPrivatesList.length);
					for (int i = 0; i < markPrivatesList.length; i++) {
						request.dos.writeInt(markPrivatesList[i]);
					}
				}
				long curTime = System.currentTimeMillis();
				long deltaTime = curTime - lastSendTime;
				//the elapsed time is reported at most once per 1500 ms
				if (deltaTime >= 1500L) {
					lastSendTime = curTime;
					request.dos.writeBoolean(true);
					request.dos.writeLong(deltaTime);
				} else {
					// lastSendTime is left unchanged here, so time keeps adding up: sends at 900
					// ms and 1800 ms after the last report write false, then true with 1800.
					request.dos.writeBoolean(false);
				}
				et = 5;
				// Path section: value1 as a short, then the element count, then x, y and direction
				// for each element.
				request.dos.writeShort(((Short)pathPick.value1).shortValue());
				request.dos.writeShort(((Vector)pathPick.value2).size());
				for (int i = 0; i < ((Vector)pathPick.value2).size(); i++) {
					GameWalkPathElement pr = (GameWalkPathElement)((Vector)pathPick.value2).elementAt(i);
					request.dos.writeShort(pr.x);
					request.dos.writeShort(pr.y);
					request.dos.writeByte(pr.watchDirection);
				}
				et = 6;
				if (Com.sendRequest(request)) {
					et = 7;
					// The reply starts with a packet id that decides how the rest of the stream is
					// read.
					int packetID = request.dis.readInt();
					et = 8;
					switch (packetID) {
						case 1101119:
							// Pausing first means no further passes call process once the fatal
							// screen is shown.
							isProcessPhasePause = true;
							Com.showFatalScreen("\u041e\u0441\u0443\u0449\u0435\u0441\u0442\u0432\u043b\u0435\u043d \u0432\u0445\u043e\u0434 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0435\u043c \u0441 \u0434\u0440\u0443\u0433\u043e\u0433\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430");
							break;
						case 1400002:
							//do nothing, empty
							break;
						case 1400112:						
							et = 93;
							GameCommons.instance.showFloatText("\u041a\u043b\u0438\u0435\u043d\u0442 \u0438\u0433\u0440\u044b\n\u0443\u0441\u043a\u043e\u0440\u0435\u043d", 4000);
							isProcessPhasePause = true;
							Com.showFatalScreen("\u041a\u043b\u0438\u0435\u043d\u0442 \u0438\u0433\u0440\u044b\n\u0443\u0441\u043a\u043e\u0440\u0435\u043d");
							break;
						case 1400113:
							et = 92;
							Strategist.instance.cx = (short)request.dis.readInt();
							Strategist.instance.cy = (short)request.dis.readInt();
							break;
						// Fields must be read in the order the server writes them: optional
						// position, indirect data, heroes, a flag byte for kill lists, then the
						// player count.
						case 1400001:
							boolean older = request.dis.readBoolean();
							if (!older) {
								Strategist.instance.cx = (short)request.dis.readInt();
								Strategist.instance.cy = (short)request.dis.readInt();
							}
							Com.dontFightAndAction = false;
							IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis, false, true);

							et = 12;
							HeroesOnMapManager.instance.loadHeroes(request.dis);
							et = 999;
							// flag is reused for the reply's own bits: 1 means kill-player
							// descriptions and 2 means their positions, each list preceded by a
							// byte count.
							flag = request.dis.readByte();
							if ((flag & 1) > 0) {
								byte c = request.dis.readByte();
								for (int i = 0; i < c; i++) {
									QuestStrateg.instance.addUpdateKillPlayers(new QuestInPlayerKillPlayerDescExtend(request.dis));
								}
							}
							if ((flag & 2) > 0) {
								byte c = request.dis.readByte();
								for (int i = 0; i < c; i++) {
									QuestStrateg.instance.addUpdateKillPlayersPos(new QuestInPlayerKillPlayerPositionExtend(request.dis));
								}
							}
							Com.playersInGame = request.dis.readByte();
							break;
						default:
							// 1200000 is accepted silently; any other unknown id is reported while
							// the loop keeps running.
							if (packetID != 1200000) {
								Com.SendMistace("in GlobalMapTh income incorrect packet " + packetID, true, false, null);
							}
					}
				} else {
					// A failed send stops the worker: run sees isActiveWorkLoop false after this
					// pass and exits.
					isActiveWorkLoop = false;
					Com.SendMistace("ERROR in GlobalMapTh can't send req " + et, true, true, null);
				}
			} catch (Exception e) {
				isActiveWorkLoop = false;
				Com.SendMistace("ERROR in GlobalMapTh " + et + " " + e.toString(), true, true, e);
			}
			Com.fixLag();
		} catch (Exception e2) {
			isActiveWorkLoop = false;
			Com.SendMistace("ERROR in GlobalMapTh BIG " + e2.toString(), true, true, e2);
		}
	}

	/**
	 * Stops walk requests and blocks until the worker is outside process, handling
	 * IndirectNetworkHandler events while it waits. It returns at once if the worker is already
	 * paused, and enter appears only in the diagnostic report.
	 */
	public void pauseAndWait(int enter) {
		synchronized (lockPauseResume) {
			if (!isProcessPhasePause) {
				isProcessPhasePause = true;
				long start = System.currentTimeMillis();
				long start1 = System.currentTimeMillis();
				loopsCount = 0L;
				do {
					IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
					Thread.yield();
						// Every 60 s of waiting a diagnostic is sent; dividing zero by zero
						// throws, which gives SendMistace an exception to attach.
						if (System.currentTimeMillis() - start >= 60000L) {
							start = System.currentTimeMillis();
							int error = 0;
							try {
								error /= error;
							} catch (Exception e) {
								Com.SendMistace("Error in Pause GlobalMapTh " + isProcessPhasePause + " " + this.isProcessPhasePause + " " + isInProcessPhase + " " + loopsCount + " " + enter + " " + (System.currentTimeMillis() - start1) + " - " + Com.getThreadStack(gmThThread), true, false, e);
							}
						}
				} while(isInProcessPhase);
			}
		}
	}

	/**
	 * Does not wait: the worker calls process again on its next loop pass.
	 */
	public void resumeNoWait() {
		synchronized (lockPauseResume) {
			if (isProcessPhasePause) {
				isProcessPhasePause = false;
			}
		}
	}

	private boolean isHaveIncomeBlock() {
		return Game.incomeBlockChangeMap;
	}

	// ======================== THREAD CODE ======================================
	public void run() {
		FrameWork.makeThreadBackgroundInRun();
		
		while (isActiveWorkLoop) {
			inActiveLoopForIOS();
		}
		
		// Cleared on exit so that a pauseAndWait spinning on it is released.
		isInProcessPhase = false;
		synchronized (lock) {
			// The static slot is cleared only if it still points to this worker, after which
			// startThread can create a new one.
			if (gmTh == this) {
				gmTh = null;
				gmThThread = null;
			}
		}
	}
	
	private void inActiveLoopForIOS () {
		try {
			loopsCount++;
			// While paused or blocked, each pass sets isInProcessPhase to false, which is what
			// pauseAndWait waits for.
			if (isProcessPhasePause || isHaveIncomeBlock()) {
				isInProcessPhase = false;
			} else {
				isInProcessPhase = true;
				process();
			}
			///////////////////////////////////////////////////он без пакета, просто ping
			try {
				// Keep-alive: header 6700000 is sent once 8000 ms pass since the last request if
				// none is in flight; failures here are only printed.
				if (System.currentTimeMillis() - Com.lastSendRequestTime >= 8000L) {
					if (!Com.isActiveRequest) {
						NetRequest request = new NetRequest();
						request.writeHeader(6700000);
						Com.sendRequest(request);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// The 10 ms sleep spaces out the passes and lets other threads run.
				Thread.sleep(10L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Thread.yield();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
