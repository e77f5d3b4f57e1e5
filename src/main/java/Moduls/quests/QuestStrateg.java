/*
 * Holds the client's single list of active quests and the set of completed quest ids, and updates
 * quest progress when the player uses decorators, chests or questers, or kills monsters or
 * players, calling Com.onQuestsChanged after each change. One quest can be tracked on the compass.
 * Changing it records a pending notice under sendCompassLock, which trySendCompassedQuest writes
 * once into an outgoing stream, and it rebuilds the cached preview name, texts and pixel widths.
 * Kill-player updates are queued under their own locks and applied later by
 * processUpdateKillPlayers. checkGetnQuestsForDone picks the first finishable quest, sends it to
 * the server, and on success records it as done and removes it; otherwise it builds a
 * backpack-space or VIP-mismatch message.
 */
package Moduls.quests;

import Base.Com;
import Base.GameCommons;
import Base.GameMapObjectsController;
import Base.NetRequest;

import Engine.Mystery;

import Moduls.EnemysMap;
import Moduls.Strategist;
import Moduls.TileMap;

import Resources.StringResources;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class QuestStrateg {

	/**
	 * Result codes used as the first element of checkGetnQuestsForDone's returned array; that
	 * method compares the result by reference, which works because only these constants are ever
	 * assigned to it.
	 */
	public static final String QUESTS_CHECK_RESULT_NOTHING = "NOTHING";
	public static final String QUESTS_CHECK_RESULT_CANT_GIVE_REWARD = "CANT_GIVE_REWARD";
	public static final String QUESTS_CHECK_RESULT_SUCCESS = "SUCCESS";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_SILENT = "SUCCESS_SILENT";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_FLOAT = "SUCCESS_FLOAT";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_ERROR = "SUCCESS_ERROR";
	public static final String QUESTS_CHECK_RESULT_BROKE_ORDER = "BROKE_ORDER";

	public static final QuestStrateg instance = new QuestStrateg();

	/**
	 * Active quests in list order; removeQuest and loadJustWays address quests by their position
	 * in this list.
	 */
	public Vector quests = new Vector();
	/**
	 * Completed quests keyed by the string from createStringIdSmall, the same key findDoneQuest
	 * looks up.
	 */
	public Hashtable questsDone = new Hashtable();
	private QuestInPlayer compassedQuest = null;
	/**
	 * Guards sendCompassedQuest and compassedQuestForSend, which together form a one-shot pending
	 * notice about the tracked quest.
	 */
	public final Object sendCompassLock = new Object();
	public boolean sendCompassedQuest = false;
	public QuestInPlayer compassedQuestForSend = null;
	/**
	 * Set by needCalculateWays() and consumed by tryCalculateWays, so several requests lead to one
	 * recalculation.
	 */
	private boolean needCalculateWays = false;

	/**
	 * Preview cache rebuilt by calculateCompassedQuestInfoTexts; a null name means nothing is
	 * tracked.
	 */
	public String compassQuestInfoName = null;
	public String[] compassQuestInfoText = null;
	public int compassQuestInfoMaxWidth = 0;
	public int compassQuestInfoNameWidth = 0;
	public int[] compassQuestInfoTextsWidth = null;
	
	/**
	 * Pending kill-player target updates and target position updates, each filled by an add method
	 * and drained by processUpdateKillPlayers.
	 */
	private final Vector questsUpdateKillPlayers = new Vector();
	private final Vector questsUpdateKillPlayersPos = new Vector();

	/**
	 * Returns null when the quest is not in the done table.
	 */
	public QuestSingleIdSmall findDoneQuest(QuestSingleIdSmall idSmall) {
		return (QuestSingleIdSmall) questsDone.get(idSmall.createStringIdSmall());
	}
	
	public void addUpdateKillPlayers(QuestInPlayerKillPlayerDescExtend questInPlayer) {
		synchronized (questsUpdateKillPlayers) {
			questsUpdateKillPlayers.addElement(questInPlayer);
		}
	}
	
	/**
	 * Drains both queues while holding each lock, so no entry can be added between the loop and
	 * the clear. Target updates match quests by id and refresh the preview if they hit the tracked
	 * quest. Position updates match by target player id and recompute that quest's ways only when
	 * map, enemy map and strategist all exist. Returns true only if some position update matched.
	 */
	public boolean processUpdateKillPlayers(Strategist strateg) {
		boolean res = false;
		
		synchronized (questsUpdateKillPlayers) {
			for (int i=questsUpdateKillPlayers.size()-1; i>=0; i--) {
				QuestInPlayerKillPlayerDescExtend el = (QuestInPlayerKillPlayerDescExtend)questsUpdateKillPlayers.elementAt(i);
				QuestInPlayer quest = findGetnQuest(el.idSmall);
				if (quest != null) {
					quest.needToKillPlayer = el.needToKillPlayer;
					if (quest == getCompassedQuest()) {
						calculateCompassedQuestInfoTexts(strateg);
					}
				}
			}
			questsUpdateKillPlayers.removeAllElements();
		}
		
		synchronized (questsUpdateKillPlayersPos) {
			for (int i=questsUpdateKillPlayersPos.size()-1; i>=0; i--) {
				QuestInPlayerKillPlayerPositionExtend el = (QuestInPlayerKillPlayerPositionExtend)questsUpdateKillPlayersPos.elementAt(i);
				QuestInPlayer quest = findGetnQuestByTargetPlayerId(el.playerId);
				if (quest != null) {
					quest.needToKillPlayerPos = el.needToKillPlayerPos;
					if (Com.currentGameMap != null && Com.EnsMap != null && Strategist.instance != null) {
						quest.calculateWays(Com.currentGameMap, Com.EnsMap, Strategist.instance);
					}
					res = true;
				}
			}
			questsUpdateKillPlayersPos.removeAllElements();
		}
		
		return res;
	}
	
	public void addUpdateKillPlayersPos(QuestInPlayerKillPlayerPositionExtend questInPlayer) {
		synchronized (questsUpdateKillPlayersPos) {
			questsUpdateKillPlayersPos.addElement(questInPlayer);
		}
	}

	public QuestInPlayer getCompassedQuest() {
		return compassedQuest;
	}

	/**
	 * Offers the use to every quest with no early exit, so one use can count for several quests;
	 * listeners are notified once if any quest accepted it.
	 */
	public boolean tryAddDecoratorUse(String mapName, short townInd, String decoratorName) {
		boolean res = false;
		
		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer) quests.elementAt(i);
			if (questInPlayer.tryAddDecoratorUse(mapName, townInd, decoratorName)) {
				res = true;
			}
		}
		
		if (res) {
			Com.onQuestsChanged(true);
		}
		
		return res;
	}

	public boolean tryAddChestUse(String mapName, short townInd, String chestName) {
		boolean res = false;
		
		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer) quests.elementAt(i);
			if (questInPlayer.tryAddChestUse(mapName, townInd, chestName)) {
				res = true;
			}
		}
		
		if (res) {
			Com.onQuestsChanged(true);
		}
		
		return res;
	}

	public boolean tryAddQuesterUse(String mapName, short townInd, String questerName) {
		boolean res = false;
		
		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer) quests.elementAt(i);
			if (questInPlayer.tryAddQuesterUse(mapName, townInd, questerName)) {
				res = true;
			}
		}
		
		if (res) {
			Com.onQuestsChanged(true);
		}
		
		return res;
	}

	/**
	 * Acts only when the removed quest has the same id as the tracked one. A replacement is
	 * chosen: the first quest that is already done wins at once; otherwise the last quest whose
	 * reqMinLevelLevel is not below the current pick. Example with levels 5, 3, 5: first picked,
	 * second skipped, third taken. With no quests left, tracking is cleared and the preview
	 * emptied without queueing a send.
	 */
	public void onQuestRemove(QuestInPlayer questInPlayer) {
		if (questInPlayer != null && compassedQuest != null) {
			QuestInPlayer quest = compassedQuest;
			if (quest.questSingle.equalsById(questInPlayer.questSingle)) {
				// select new watched
				compassedQuest = null;

				QuestInPlayer newQuest = null;
				for (int i=0; i<quests.size(); i++) {
					QuestInPlayer q = (QuestInPlayer) quests.elementAt(i);
					if (q.questSingle.isDone(Strategist.instance, q)) {
						newQuest = q;
						break;
					}
					if (newQuest != null && q.questSingle.reqMinLevelLevel < newQuest.questSingle.reqMinLevelLevel) {
						continue;
					}
					newQuest = q;
				}
				if (newQuest != null) {
					changeCompassedQuest(newQuest);
				} else {
					onCompassedQuestChanged(Strategist.instance);
				}
			}
		}
	}

	/**
	 * Passing null clears tracking and queues a send of "no quest"; the float text is shown only
	 * for a non-null quest.
	 */
	public void changeCompassedQuest(QuestInPlayer compassedQuest) {
		if (compassedQuest != null) {
			GameCommons.instance.showFloatText(compassedQuest.questSingle.name + "\nотслеживается");
		}
		
		this.compassedQuest = compassedQuest;
		synchronized (sendCompassLock) {
			sendCompassedQuest = true;
			compassedQuestForSend = compassedQuest;
		}
		onCompassedQuestChanged(Strategist.instance);
	}

	/**
	 * Stream format: false when nothing is pending; otherwise true, then a flag for whether a
	 * quest is tracked, followed by its id. The pending flag is cleared so each change is written
	 * once.
	 */
	public void trySendCompassedQuest(DataOutputStream dos) throws Exception {
		synchronized (sendCompassLock) {
			if (sendCompassedQuest) {
				sendCompassedQuest = false;
				dos.writeBoolean(true);
				if (compassedQuestForSend != null) {
					dos.writeBoolean(true);
					compassedQuestForSend.questSingle.saveToStreamId(dos);
				} else {
					dos.writeBoolean(false);
				}
			} else {
				dos.writeBoolean(false);
			}
		}
	}

	public boolean isNeedSendCompassedQuest() {
		synchronized (sendCompassLock) {
			return sendCompassedQuest;
		}
	}

	/**
	 * Reads a flag and, if set, an id that is resolved against the current quest list, so quests
	 * must be loaded first; an id with no matching quest leaves nothing tracked. No send is
	 * queued.
	 */
	public void loadCompassedQuest(DataInputStream dis) throws Exception {
		if (dis.readBoolean()) {
			QuestSingleIdSmall idSmall = new QuestSingleIdSmall(dis);
			compassedQuest = findGetnQuest(idSmall);
		} else {
			compassedQuest = null;
		}
		onCompassedQuestChanged(Strategist.instance);
	}

	/**
	 * Ways are read positionally, one entry per quest, for at most as many quests as are held
	 * locally.
	 */
	public void loadJustWays(DataInputStream dis) throws Exception {
		short l = dis.readShort();
		for (int i=0; i<Math.min(l, quests.size()); i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer) quests.elementAt(i);
			questInPlayer.loadWays(dis);
		}
	}

	/**
	 * Stream format: short count, that many quests, then the tracked-quest block read by
	 * loadCompassedQuest.
	 */
	public void loadFromStreamJustQuests(DataInputStream dis, boolean mainThread) throws Exception {
		quests.removeAllElements();
		int c = dis.readShort();
		for (int i=0; i<c; i++) {
			quests.addElement(new QuestInPlayer(dis));
		}
		loadCompassedQuest(dis);
		Com.onQuestsChanged(mainThread);
	}

	/**
	 * Stream format: short count, then per entry a UTF key followed by the quest id.
	 */
	public void loadFromStreamJustDone(DataInputStream dis, boolean mainThread) throws Exception {
		questsDone.clear();
		int c = dis.readShort();
		for (int i=0; i<c; i++) {
			questsDone.put(dis.readUTF(), new QuestSingleIdSmall(dis));
		}
		Com.onQuestsChanged(mainThread);
	}

	public QuestInPlayer findGetnQuest(QuestSingleIdSmall idSmall) {
		QuestInPlayer questInPlayer = null;

		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer qp = (QuestInPlayer) quests.elementAt(i);
			if (qp.questSingle.equalsById(idSmall)) {
				questInPlayer = qp;
				break;
			}
		}

		return questInPlayer;
	}
	
	public QuestInPlayer findGetnQuestByName(String name) {
		QuestInPlayer questInPlayer = null;

		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer qp = (QuestInPlayer) quests.elementAt(i);
			if (qp.questSingle.name.equals(name)) {
				questInPlayer = qp;
				break;
			}
		}

		return questInPlayer;
	}
	
	/**
	 * Only quests with isNeedToKillPlayer set are examined, so needToKillPlayer is read only where
	 * the quest uses it.
	 */
	public QuestInPlayer findGetnQuestByTargetPlayerId(int playerId) {
		QuestInPlayer questInPlayer = null;

		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer qp = (QuestInPlayer) quests.elementAt(i);
			if (qp.questSingle.isNeedToKillPlayer && qp.needToKillPlayer.needToKillPlayerId == playerId) {
				questInPlayer = qp;
				break;
			}
		}

		return questInPlayer;
	}
	
	/**
	 * For each quest, the first matching monster target counts once; an empty maps array means the
	 * kill counts on any map.
	 */
	public void tryAddKilledMonster(String monsterNameId, String mapName) {
		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer quest = (QuestInPlayer) quests.elementAt(i);
			QuestSupMonsterTarget[] needMonsters = quest.questSingle.needMonsters;

			for (int i1=0; i1<needMonsters.length; i1++) {
				QuestSupMonsterTarget monster = needMonsters[i1];
				if (monster.monsterName.equals(monsterNameId)
						&& (monster.maps.length == 0 || Mystery.isContainsStringInArray(monster.maps, mapName))) {
					quest.addKilledMonster(monsterNameId);
					Com.onQuestsChanged(true);
					break;
				}
			}
		}
	}

	/**
	 * Marks every matching quest whose target has not yet been killed, not just the first.
	 */
	public void tryAddKilledPlayer(int killedPlayerId) {
		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer quest = (QuestInPlayer) quests.elementAt(i);
			if (quest.questSingle.isNeedToKillPlayer && !quest.isTargetPlayerKilled && quest.needToKillPlayer.needToKillPlayerId == killedPlayerId) {
				quest.isTargetPlayerKilled = true;
				Com.onQuestsChanged(true);
			}
		}
	}
	
	public void tryRemoveQuestForKillPlayer(int killedPlayerId) {
		// Walks backwards so removing by index does not shift the quests still to be visited.
		for (int i=quests.size()-1; i>=0; i--) {
			QuestInPlayer quest = (QuestInPlayer) quests.elementAt(i);
			if (quest.questSingle.isNeedToKillPlayer && !quest.isTargetPlayerKilled && quest.needToKillPlayer.needToKillPlayerId == killedPlayerId) {
				instance.removeQuest(i, true);
			}
		}
	}

	/**
	 * Removal happens before onQuestRemove so a replacement tracked quest is picked from the
	 * remaining list.
	 */
	public QuestInPlayer removeQuest(int ind, boolean mainThread) {
		QuestInPlayer questInPlayer = (QuestInPlayer) instance.quests.elementAt(ind);
		instance.quests.removeElementAt(ind);
		instance.onQuestRemove(questInPlayer);
		Com.onQuestsChanged(mainThread);
		return questInPlayer;
	}

	/**
	 * @param qNum - если= -1, значи просто на мапе
	 * @param quester - может быть нулл
	 * @param analyzeSpaceJustForLast - проверять место в рюкзаке только для последнего квеста
	 */
	public String[] checkGetnQuestsForDone(TileMap map, int qNum, QuestsOnMap quester, Strategist strateg, boolean analyzeSpaceJustForLast) throws Exception {

		// Quests that are done but can't be rewarded collect here; they are reported only when no
		// quest can be finished.
		Vector wrongVIPQuests = new Vector();
		Vector noSpaceQuests = new Vector();

		QuestInPlayer doneQuest = null;
		int doneQuestInd = 0;
		// Smallest space shortfall among blocked quests, shown in the full-backpack message.
		int needSpaceMinCount = Integer.MAX_VALUE;

		for (int i=0; i<quests.size(); i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer) quests.elementAt(i);
			QuestSingle questSingle = questInPlayer.questSingle;
			boolean needCheckDone = false;
			// A quest returned to another quester can be finished only at that quester, on any
			// map. Otherwise it must be on its own map; with qNum >= 0 the quester index must
			// match, with qNum < 0 only onMapDone quests qualify.
			if (questInPlayer.questSingle.backToOtherQuester.length() > 0) {
				needCheckDone = quester != null && quester.nameId.equals(questInPlayer.questSingle.backToOtherQuester);
			} else {
				needCheckDone = questInPlayer.questSingle.inMap.equals(map.nameId) &&
						questSingle != null &&
						(qNum < 0 || questSingle.inMapQuesterInd == qNum) &&
						(qNum >= 0 || questSingle.onMapDone);
			}
			// if inMap && inQuester
			if (needCheckDone) {
				boolean questDone = questSingle.isDone(strateg, questInPlayer);

				if (questDone) {
					// After a failed finish attempt the quest is skipped for 10000 ms.
					if (questInPlayer.lastTimeTryToFinishWithError >= 0L && Mystery.currentTimeMillis - questInPlayer.lastTimeTryToFinishWithError < 10000L) {
						System.out.println("Skip quest finish becouse was error");
						continue;
					}
					
					// Shortfall = reward weight minus free space, where free space = max inventory
					// + max(rewBagSize, 0) - current weight. Example: reward 3, max 20, bag 2,
					// weight 21 gives free 1, shortfall 2.
					int needAddSpace = questSingle.getRewItemsWeightCount()-(strateg.getMaxInventorySize()+Math.max(questSingle.rewBagSize, 0)-strateg.getItemsWeight());
					if (needAddSpace > 0) {
						// With analyzeSpaceJustForLast, only the last quest in the list is
						// reported; other blocked quests are skipped silently.
						if (analyzeSpaceJustForLast) {
							if (i == quests.size() - 1) {
								noSpaceQuests.addElement(questInPlayer);
								if (needAddSpace < needSpaceMinCount) {
									needSpaceMinCount = needAddSpace;
								}
							}
							continue;
						} else {
							noSpaceQuests.addElement(questInPlayer);
							if (needAddSpace < needSpaceMinCount) {
								needSpaceMinCount = needAddSpace;
							}
							continue;
						}
					}
					
					// Finishable when no VIP is active (vipStatus < 0), the reward has no VIP
					// time, or the VIP types match; the first such quest ends the loop.
					if (Strategist.instance.vipStatus < 0 || questSingle.rewVIPSecs <= 0L ||
							Strategist.instance.vipStatus == questSingle.rewVIPType) {
						doneQuest = questInPlayer;
						doneQuestInd = i;
						break;
					} else {
						wrongVIPQuests.addElement(questInPlayer);
						continue;
					}
				}
			}
		}
		
		if (doneQuest != null) {
			String result = QUESTS_CHECK_RESULT_SUCCESS;
			String info = null;
			
			// The progress bar covers the blocking request; the catch swallows exceptions, so Stop
			// is reached on every path.
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			try {
				if (doneQuest.questSingle.showRewardWindow) {
					result = doneQuest.questSingle.showInFloat ? QUESTS_CHECK_RESULT_SUCCESS_FLOAT : QUESTS_CHECK_RESULT_SUCCESS;
				} else {
					result = QUESTS_CHECK_RESULT_SUCCESS_SILENT;
				}
				// Request is the header plus the quest id; the reply code decides the outcome, and
				// only 4141021 reads info text and loads the strategist data.
				request.writeHeader(4141020);
				doneQuest.questSingle.saveToStreamId(request.dos);
				Com.sendRequest(request);
				int pack = request.dis.readInt();
				boolean loaded = false;
				if (pack == 4141021) {
					info = request.dis.readUTF();
					Com.loadStrategWithTrophy(request);
					loaded = true;
				} else if (pack == 4140004) {
					GameMapObjectsController.brokeMapObjectsOrder();
					info = "Ошибка при попытке сдать квест";
					result = QUESTS_CHECK_RESULT_SUCCESS_ERROR;
				} else {
					info = "Ошибка при попытке сдать квест";
					result = QUESTS_CHECK_RESULT_SUCCESS_ERROR;
				}
				// Only a loaded reply records the quest as done, under the key findDoneQuest uses,
				// and removes it by its loop index.
				if (loaded) {
					questsDone.put(doneQuest.questSingle.createStringIdSmall(), new QuestSingleIdSmall(doneQuest.questSingle.inMap, doneQuest.questSingle.inMapQuesterInd, doneQuest.questSingle.inQuesterInd));
					instance.removeQuest(doneQuestInd, true);
				}
			} catch (Exception e) {
				info = "Ошибка при попытке сдать квест";
				result = QUESTS_CHECK_RESULT_SUCCESS_ERROR;
			}
			Com.PrBarTh.Stop();
			
			// Stamps the time that the 10-second skip above checks.
			if (result == QUESTS_CHECK_RESULT_SUCCESS_ERROR) {
				doneQuest.lastTimeTryToFinishWithError = Mystery.currentTimeMillis;
			}

			// Third element is "0" when the reward changes the map, otherwise "1".
			return new String[]{result, info, doneQuest.questSingle.isWillChangeMapRew() ? "0" : "1"};
		} else {
			String info = null;

			// One blocked quest shows its name; several are joined with newlines, and substring(1)
			// drops the leading one.
			if (noSpaceQuests.size() > 0) {
				String resName = null;
				if (noSpaceQuests.size() == 1) {
					QuestInPlayer quest = (QuestInPlayer) noSpaceQuests.elementAt(0);
					resName = quest.questSingle.name;
				} else {
					resName = "";
					for (int i=0; i<noSpaceQuests.size(); i++) {
						QuestInPlayer quest = (QuestInPlayer) noSpaceQuests.elementAt(i);
						resName+="\n"+quest.questSingle.name;
					}
					resName = resName.substring(1);
				}

				// Placeholders are filled in order: names, shortfall, per-place inventory cost.
				info = (info != null ? info+"\n\n" : "")+ Mystery.stringFormat("%\n\nРюкзак полон, нужно еще %"
						+" мест."
						+"\nРасширение рюкзака через МЕНЮ-БОНУСЫ-Вместимость"
						+"\n+1 место за %\u027e\u027f"
						, new String[]{resName, String.valueOf(needSpaceMinCount), String.valueOf(Com.c_inventory_cost)});
			}

			// For one quest both active and reward multipliers are shown; for several only the
			// active one. Math.max(0, ...) keeps the index valid when vipStatus is negative.
			if (wrongVIPQuests.size() > 0) {
				String resName = null;
				if (wrongVIPQuests.size() == 1) {
					QuestInPlayer quest = (QuestInPlayer) wrongVIPQuests.elementAt(0);
					resName = quest.questSingle.name;
					
					info = (info != null ? info+"\n\n" : "")+ Mystery.stringFormat("%\n\nПремиум не совпадает, активен х%, награда х%"
							, new String[]{resName, Com.c_vip_exp_coof[Math.max(0, Strategist.instance.vipStatus)], Com.c_vip_exp_coof[Math.max(0, quest.questSingle.rewVIPType)]});
				} else {
					resName = "";
					for (int i=0; i<wrongVIPQuests.size(); i++) {
						QuestInPlayer quest = (QuestInPlayer) wrongVIPQuests.elementAt(i);
						resName+="\n"+quest.questSingle.name;
					}
					resName = resName.substring(1);

					info = (info != null ? info+"\n\n" : "")+ Mystery.stringFormat("%\n\nПремиум не совпадает, активен х%"
							, new String[]{resName, Com.c_vip_exp_coof[Math.max(0, Strategist.instance.vipStatus)]});
				}
			}

			// Failure paths return two elements, unlike the three-element success array.
			if (info != null) {
				return new String[]{QUESTS_CHECK_RESULT_CANT_GIVE_REWARD, info};
			}

			return new String[]{QUESTS_CHECK_RESULT_NOTHING, ""};
		}
	}
	
	/**
	 * Joins with a blank line; a null info yields newInfo alone.
	 */
	private String concatRewInfo(String info, String newInfo) {
		return (info != null ? info+"\n\n" : "") + newInfo;
	}

	public void needCalculateWays() {
		needCalculateWays = true;
	}
	
	public void tryCalculateWays(TileMap map, EnemysMap enemysMap, Strategist strateg) {
		if (needCalculateWays) {
			needCalculateWays = false;
			calculateWays(map, enemysMap, strateg);
		}
	}

	/**
	 * Recomputes ways for every quest, then refreshes the tracked quest's preview texts.
	 */
	public void calculateWays(TileMap map, EnemysMap enemysMap, Strategist strateg) {
		int l = quests.size();
		for (int i=0; i<l; i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer) quests.elementAt(i);
			questInPlayer.calculateWays(map, enemysMap, strateg);
		}
		calculateCompassedQuestInfoTexts(strateg);
	}

	public void onCompassedQuestChanged(Strategist strateg) {
		calculateCompassedQuestInfoTexts(strateg);
	}
	
	/**
	 * Seconds left = max(0, timeLeft - time since timeOnLoad) / 1000. Example: timeLeft 120000,
	 * elapsed 30500 gives 89. Returns -1 when nothing is tracked, the quest is untimed, or more
	 * than 999 s remain.
	 */
	public int getCompassedQuestTimerInfo() {
		int res = -1;
		QuestInPlayer quest = compassedQuest;
		if (quest != null) {
			if (quest.questSingle.time > 0) {
				long delta = Math.max(0, quest.timeLeft - (Mystery.currentTimeMillis - quest.timeOnLoad)) / 1000L;
				if (delta <= 999L) {
					res = (int)delta;
				}
			}
		}
		return res;
	}

	/**
	 * The name is cut to 16 characters, all widths are measured with the small font, and the
	 * overall width is at least 4.
	 */
	public void calculateCompassedQuestInfoTexts(Strategist strateg) {		
		QuestInPlayer quest = compassedQuest;
		if (quest == null) {
			compassQuestInfoName = null;
			compassQuestInfoText = null;
			compassQuestInfoTextsWidth = null;
		} else {
			compassQuestInfoName = quest.questSingle.name;
			if (compassQuestInfoName.length() > 16) {
				compassQuestInfoName = compassQuestInfoName.substring(0, 16);
			}
			compassQuestInfoNameWidth = Com.fontSmall.getTextWidth(compassQuestInfoName, StringResources.FONT_ACCORDINGS);
			compassQuestInfoMaxWidth = Math.max(4, compassQuestInfoNameWidth);

			Vector txts = quest.questSingle.getPreviewQuestTexts(strateg,quest);
			compassQuestInfoText = new String[txts.size()];
			compassQuestInfoTextsWidth = new int[txts.size()];

			for (int i=0; i<compassQuestInfoText.length; i++) {
				compassQuestInfoText[i] = (String)txts.elementAt(i);
				compassQuestInfoTextsWidth[i] = Com.fontSmall.getTextWidth(compassQuestInfoText[i], StringResources.FONT_ACCORDINGS);
				compassQuestInfoMaxWidth = Math.max(compassQuestInfoMaxWidth, compassQuestInfoTextsWidth[i]);
			}
		}
	}
	
	/**
	 * Uses the singleton, not this; the preview exists exactly when a name is cached.
	 */
	public boolean isHaveCompassedQuestPreviewText() {
		return QuestStrateg.instance.compassQuestInfoName != null;
	}

	/**
	 * True if any quest not cached as done still needs this chest on this map, meaning its use
	 * count is below the required count or the count is -1. Unlike monster targets, an empty maps
	 * array never matches here.
	 */
	public boolean containsNeedChest(String nameId, String mapNameId) {
		int l = quests.size();

		for (int i=0; i<l; i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer) quests.elementAt(i);
			if (!questInPlayer.isDoneCach) {
				QuestSupTextIdsNeed[] needChests = questInPlayer.questSingle.needChests;
				for (int i1=0; i1<needChests.length; i1++) {
					QuestSupTextIdsNeed chest = needChests[i1];
					if (chest.name.equals(nameId) && Mystery.isContainsStringInArray(chest.maps, mapNameId) && (QuestInPlayer.getFullCountForNameMapCountMap(nameId, questInPlayer.usedChests) < chest.count || chest.count == -1)) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Same test as containsNeedChest, applied to needDecorators and usedDecorators.
	 */
	public boolean containsNeedDecorator(String nameId, String mapNameId) {
		int l = quests.size();

		for (int i=0; i<l; i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer) quests.elementAt(i);
			if (!questInPlayer.isDoneCach) {
				QuestSupTextIdsNeed[] needDecorators = questInPlayer.questSingle.needDecorators;
				for (int i1=0; i1<needDecorators.length; i1++) {
					QuestSupTextIdsNeed dec = needDecorators[i1];
					if (dec.name.equals(nameId) && Mystery.isContainsStringInArray(dec.maps, mapNameId) && (QuestInPlayer.getFullCountForNameMapCountMap(nameId, questInPlayer.usedDecorators) < dec.count || dec.count == -1)) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
