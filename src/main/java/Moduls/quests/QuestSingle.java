/*
 * Holds one quest definition read from a binary stream: requirement ranges, goals, rewards and
 * display flags. The isAvailable family checks a quest's requirements against the level, race and
 * skill values on Strategist and the quest lists on QuestStrateg. The isDone family checks money,
 * crystals and items on Strategist together with the per-quest progress counters on QuestInPlayer,
 * and a null QuestInPlayer counts as no progress. getPreviewQuestTexts and getDescription turn the
 * same data into progress and description text. isAvailableByReward, getMobsToDraw and
 * getStrategToDraw supply reward capacity checks and preview graphics.
 */
package Moduls.quests;

import Base.Com;

import Engine.MathGame;
import Engine.Mystery;

import Moduls.ItemSimple;
import Moduls.StrategGraphic;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Nearly all state is public and is overwritten in full by loadFromStream, so the field
 * initializers only matter before loading or if a subclass reads fields earlier.
 */
public class QuestSingle extends QuestSingleIdSmall {

	//requires
	public int reqMinFireLevel = 0;
	/**
	 * The 0 and 99999 defaults act as open bounds, but every bound is replaced when the stream is
	 * read.
	 */
	public int reqMaxFireLevel = 99999;
	public int reqMinIceLevel = 0;
	public int reqMaxIceLevel = 99999;
	public int reqMinHeroLevel = 0;
	public int reqMaxHeroLevel = 99999;
	public int reqMinLevelLevel = 0;
	public int reqMaxLevelLevel = 99999;
	/**
	 * Race values, any one of which lets the quest through; an empty array means no race
	 * restriction.
	 */
	public int[] reqStrategs = new int[0];
	/**
	 * Each entry is a pair of an index into Strategist.GP_TotalSkillsLevels and the minimum total
	 * level for that skill.
	 */
	public int[][] reqSkill = new int[0][2];

	//main
	public String name = "";
	public String description = "";
	/**
	 * Milliseconds, since getDescription divides it by 60000 to show minutes; -1 or lower means no
	 * time limit is shown.
	 */
	public int time = -1;
	/**
	 * When true, isAvailableByDone ignores earlier completions, so the quest can be repeated.
	 */
	public boolean manyTimes = false;
	public QuestSupStartDropItem[] startDropItems = new QuestSupStartDropItem[0];
	public boolean onMapDone = false;

	//special behaviours while accepting
	public ItemSimple[] giveItemsOnAccept = new ItemSimple[0];

	//needs
	public boolean isNeedToKillPlayer = false;
	/**
	 * Half-width of the level window shown for the target hero: with level 10 and 2 the text
	 * covers 8 to 12, and the lower end is clamped to 1.
	 */
	public int needKillPlayerMaxDifInLevels = 2; //+/- to run in player level
	public QuestSupMonsterTarget[] needMonsters = new QuestSupMonsterTarget[0];
	public int needMoney = 0;
	public int needCrys = 0;
	/**
	 * Only isFreeForDone reads this flag: when it is false, needItems does not stop a quest from
	 * counting as free.
	 */
	public boolean needItemsCostOrPass = true;
	public QuestSupItemNeed[] needItems = new QuestSupItemNeed[0];
	public QuestSupTextIdsNeed[] needDecorators = new QuestSupTextIdsNeed[0];
	public QuestSupTextIdsNeed[] needQuesters = new QuestSupTextIdsNeed[0];

	//rewards
	public int rewCrys = 0;
	public int rewMinMoney = 0;
	public int rewMinExp = 0;
	public int rewMaxMoney = 0;
	public int rewMaxExp = 0;
	public QuestSupItemRew[] rewItems = new QuestSupItemRew[0];
	/**
	 * Index into Strategist.GP_Effects; that value is added to 100 to scale the drop chances shown
	 * for rewItems, and -1 disables it.
	 */
	public int rewSkillEffectInd = -1;
	public boolean rewResetSkills = false;
	/**
	 * Seconds, multiplied by 1000 before being formatted as a duration.
	 */
	public long rewProtectionSecs = 0;
	/**
	 * Index into Com.c_vip_exp_coof for the description, and compared with
	 * Strategist.instance.vipStatus in isAvailableByReward.
	 */
	public int rewVIPType = 0;
	public long rewVIPSecs = 0;
	/**
	 * Extra inventory capacity granted; isAvailableByReward adds it (clamped at 0) to the free
	 * space before testing whether reward items fit.
	 */
	public int rewBagSize = 0;

	//special needs and rewards
	public QuestSupTextIdsNeed[] needChests = new QuestSupTextIdsNeed[0];
	public ItemSimple[] takeItemsOnAccept = new ItemSimple[0];
	/**
	 * Text shown as the teleport target, while rewTeleportToMap decides whether a teleport happens
	 * at all.
	 */
	public String rewTeleportToMapLiteral = "";
	public String rewTeleportToMap = "";
	public int rewTeleportToX = -1;
	public int rewTeleportToY = -1;
	/**
	 * Index into Com.AurasTypes; any value of 0 or more gives that aura, and it also takes
	 * priority in getStrategToDraw.
	 */
	public int rewGiveAuraInd = -1;
	public boolean rewRemoveAura = false;

	//special properties
	public String backToOtherQuester = "";
	/**
	 * Name of a quest the player must currently hold (looked up with findGetnQuestByName) before
	 * this one is offered; empty means no such requirement.
	 */
	public String requerAnotherQuestName = "";
	public boolean switchCompass = true;
	/**
	 * When true, isCanTakeCommonPart also demands isDone with no progress object, so only quests
	 * whose goals are already met by money, crystals and items pass.
	 */
	public boolean showOnlyIfFinishable = false;
	public boolean takeOnlyIfFinishable = false;
	public boolean showRewardWord = true;
	public boolean showYesNo = true;
	public boolean showInFloat = false;
	public boolean showCountInDescription = false;
	public boolean showRewardWindow = true;
	public String overrideTextOnYesNo = "";
	/**
	 * Two world coordinates when the stream flags them as present, otherwise null.
	 */
	public short[] questerMapWorldCoord = null;

	/**
	 * Field initializers run after the superclass constructor and before this body, so
	 * loadFromStream replaces every default they set.
	 */
	public QuestSingle(DataInputStream dis) throws Exception {
		loadFromStream(dis);
	}

	/**
	 * Reads fields in a fixed order that must match the writer byte for byte; the field order here
	 * differs from the declaration order, so reordering any read shifts every later value.
	 */
	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		// The superclass part of the record comes first in the stream.
		super.loadFromStream(dis);
		reqMinFireLevel = dis.readInt();
		reqMaxFireLevel = dis.readInt();
		reqMinIceLevel = dis.readInt();
		reqMaxIceLevel = dis.readInt();
		reqMinHeroLevel = dis.readInt();
		reqMaxHeroLevel = dis.readInt();
		reqMinLevelLevel = dis.readInt();
		reqMaxLevelLevel = dis.readInt();
		// The count is a signed byte, so at most 127 race entries can be stored; a byte above 127
		// reads as negative and the array allocation throws.
		reqStrategs = new int[dis.readByte()];
		int i;
		for (i = 0; i < reqStrategs.length; i++)
			reqStrategs[i] = dis.readShort();
		// Each skill requirement is stored as two shorts, the skill index and then the required
		// level.
		reqSkill = new int[dis.readByte()][];
		for (i = 0; i < reqSkill.length; i++)
			reqSkill[i] = new int[]{dis.readShort(), dis.readShort()};
		name = dis.readUTF();
		description = dis.readUTF();
		time = dis.readInt();
		manyTimes = dis.readBoolean();
		// The remaining arrays use a signed short count, which allows up to 32767 entries each.
		startDropItems = new QuestSupStartDropItem[dis.readShort()];
		for (i = 0; i < startDropItems.length; i++)
			startDropItems[i] = new QuestSupStartDropItem(dis);
		onMapDone = dis.readBoolean();
		giveItemsOnAccept = new ItemSimple[dis.readShort()];
		for (i = 0; i < giveItemsOnAccept.length; i++)
			giveItemsOnAccept[i] = new ItemSimple(dis);
		isNeedToKillPlayer = dis.readBoolean();
		needKillPlayerMaxDifInLevels = dis.readShort();
		needMonsters = new QuestSupMonsterTarget[dis.readShort()];
		for (i = 0; i < needMonsters.length; i++)
			needMonsters[i] = new QuestSupMonsterTarget(dis);
		needMoney = dis.readInt();
		needCrys = dis.readInt();
		needItemsCostOrPass = dis.readBoolean();
		needItems = new QuestSupItemNeed[dis.readShort()];
		for (i = 0; i < needItems.length; i++)
			needItems[i] = new QuestSupItemNeed(dis);
		needDecorators = new QuestSupTextIdsNeed[dis.readShort()];
		for (i = 0; i < needDecorators.length; i++)
			needDecorators[i] = new QuestSupTextIdsNeed(dis);
		needQuesters = new QuestSupTextIdsNeed[dis.readShort()];
		for (i = 0; i < needQuesters.length; i++)
			needQuesters[i] = new QuestSupTextIdsNeed(dis);
		rewCrys = dis.readInt();
		rewMinMoney = dis.readInt();
		rewMinExp = dis.readInt();
		rewMaxMoney = dis.readInt();
		rewMaxExp = dis.readInt();
		rewItems = new QuestSupItemRew[dis.readShort()];
		for (i = 0; i < rewItems.length; i++)
			rewItems[i] = new QuestSupItemRew(dis);
		rewSkillEffectInd = dis.readShort();
		rewResetSkills = dis.readBoolean();
		rewProtectionSecs = dis.readLong();
		rewVIPType = dis.readByte();
		rewVIPSecs = dis.readLong();
		rewBagSize = dis.readInt();
		needChests = new QuestSupTextIdsNeed[dis.readShort()];
		for (i = 0; i < needChests.length; i++)
			needChests[i] = new QuestSupTextIdsNeed(dis);
		takeItemsOnAccept = new ItemSimple[dis.readShort()];
		for (i = 0; i < takeItemsOnAccept.length; i++)
			takeItemsOnAccept[i] = new ItemSimple(dis);
		// The map id is read before its display text, the reverse of the field declarations.
		rewTeleportToMap = dis.readUTF();
		rewTeleportToMapLiteral = dis.readUTF();
		rewTeleportToX = dis.readShort();
		rewTeleportToY = dis.readShort();
		rewGiveAuraInd = dis.readShort();
		rewRemoveAura = dis.readBoolean();
		backToOtherQuester = dis.readUTF();
		// A boolean marks whether the two coordinate shorts follow; without it the next string
		// would be read from the wrong bytes.
		if (dis.readBoolean()) questerMapWorldCoord = new short[]{dis.readShort(), dis.readShort()};
		else questerMapWorldCoord = null;
		requerAnotherQuestName = dis.readUTF();
		overrideTextOnYesNo = dis.readUTF();
		// The flags are read in this exact order, which matches neither their declaration order
		// nor their names' grouping.
		showRewardWindow = dis.readBoolean();
		showRewardWord = dis.readBoolean();
		showYesNo = dis.readBoolean();
		showInFloat = dis.readBoolean();
		showCountInDescription = dis.readBoolean();
		takeOnlyIfFinishable = dis.readBoolean();
		switchCompass = dis.readBoolean();
		showOnlyIfFinishable = dis.readBoolean();
	}

	/**
	 * Passes for repeatable quests, or when QuestStrateg has no finished record of this quest.
	 */
	public boolean isAvailableByDone(QuestStrateg strateg) {
		return (manyTimes) || (strateg.findDoneQuest(this) == null);
	}

	/**
	 * Passes only when the quest is not currently held.
	 */
	public boolean isAvailableByGetn(QuestStrateg strateg) {
		return strateg.findGetnQuest(this) == null;
	}

	/**
	 * All three checks must pass: not already finished (unless repeatable), requirements met, and
	 * not currently held.
	 */
	public boolean isAvailableTotaly(Strategist strateg, QuestStrateg questStrateg) {
		return isAvailableByDone(questStrateg) && isAvailable(strateg, questStrateg) && isAvailableByGetn(questStrateg);
	}

	/**
	 * Applies the overall level window and then the shared fire, ice, hero, race, skill,
	 * prerequisite-quest and finishability tests.
	 */
	public boolean isAvailable(Strategist strateg, QuestStrateg questStrateg) {
		if (strateg.GP_Level > reqMaxLevelLevel) return false;
		if (strateg.GP_Level < reqMinLevelLevel) return false;
		return isCanTakeCommonPart(strateg, questStrateg);
	}

	/**
	 * Same as isAvailable but without the minimum overall level test, so a quest the player is
	 * still too low for passes while one they have outgrown does not.
	 */
	public boolean isCanTakeAver(Strategist strateg, QuestStrateg questStrateg) {
		if (strateg.GP_Level > reqMaxLevelLevel) return false;
		return isCanTakeCommonPart(strateg, questStrateg);
	}

	/**
	 * The element levels are checked first as inclusive ranges, and a failure returns at once,
	 * before the slower array scans.
	 */
	private boolean isCanTakeCommonPart(Strategist strateg, QuestStrateg questStrateg) {
		if (strateg.GP_FireLevel > reqMaxFireLevel) return false;
		if (strateg.GP_FireLevel < reqMinFireLevel) return false;
		if (strateg.GP_IceLevel > reqMaxIceLevel) return false;
		if (strateg.GP_IceLevel < reqMinIceLevel) return false;
		if (strateg.GP_HeroLevel > reqMaxHeroLevel) return false;
		if (strateg.GP_HeroLevel < reqMinHeroLevel) return false;
		boolean res = true;
		// Race is an OR list: one match with GP_Race is enough, and the loop keeps running after a
		// match without changing the result.
		if (reqStrategs.length > 0) {
			res = false;
			int reqStrateg;
			for (int i = 0; i < reqStrategs.length; i++) {
				reqStrateg = reqStrategs[i];
				if (strateg.GP_Race == reqStrateg) res = true;
			}
		}
		if (!res) return false;
		// Skills are also an OR list: with {{3,5},{7,2}} the quest passes if skill 3 totals at
		// least 5 or skill 7 totals at least 2.
		if (reqSkill.length > 0) {
			res = false;
			int[] aReqSkill;
			for (int i = 0; i < reqSkill.length; i++) {
				aReqSkill = reqSkill[i];
				if (strateg.GP_TotalSkillsLevels[aReqSkill[0]] >= aReqSkill[1]) res = true;
			}
		}
		if (!res) return false;
		// The named prerequisite must be among the held quests; a finished but no longer held
		// quest does not count here.
		if (requerAnotherQuestName != null && requerAnotherQuestName.length() > 0) {
			QuestInPlayer anotherQ = questStrateg.findGetnQuestByName(requerAnotherQuestName);
			if (anotherQ == null) res = false;
		}
		if (!res) return false;
		if (showOnlyIfFinishable) {
			// isDone is called with a null progress object, so any quest that needs a player kill,
			// a monster kill count above zero or a positive decorator, chest or quester count
			// fails this test.
			if (!isDone(strateg, null)) res = false;
		}
		return res;
	}

	/**
	 * True when accepting hands out no items and no goal can remain open except an item list
	 * marked by needItemsCostOrPass=false; it only looks at these fields, not at player state.
	 */
	public boolean isFreeForDone() {
		return
				giveItemsOnAccept.length == 0
						&& !isNeedToKillPlayer
						&& needMonsters.length == 0
						&& needMoney <= 0
						&& needCrys <= 0
						&& (!needItemsCostOrPass || needItems.length == 0)
						&& needDecorators.length == 0
						&& needQuesters.length == 0;
	}

	/**
	 * A non-empty map id is the sole signal for a teleport reward.
	 */
	public boolean isWillChangeMapRew() {
		return rewTeleportToMap != null && rewTeleportToMap.length() > 0;
	}

	/**
	 * Returns 0 when reward items do not fit, 1 when a VIP reward would clash with an active VIP
	 * of another type, and -1 otherwise. Example: reward slots 5, capacity 20, rewBagSize 3, used
	 * 19 gives 5 - (20+3-19) = 1, so the result is 0.
	 */
	public int isAvailableByReward(Strategist strateg) {
		int bagDelta = getRewItemsWeightCount() - (strateg.getMaxInventorySize() + Math.max(rewBagSize, 0) - strateg.getItemsWeight());
		int res = -1;
		if (bagDelta <= 0) {
			// The VIP clash is only checked when vipStatus is 0 or more; this reads
			// Strategist.instance, not the strateg argument.
			if (Strategist.instance.vipStatus >= 0) {
				if (rewVIPSecs > 0 && Strategist.instance.vipStatus != rewVIPType) {
					res = 1;
				}
			}
		} else {
			res = 0;
		}
		return res;
	}

	/**
	 * Returns a need that strateg.isEnoughtItemsJustFromMarket reports; the result is null as soon
	 * as money, crystals, the player kill, any monster count or any used-object count falls short.
	 */
	public QuestSupItemNeed isNeedJustSelleableItem(Strategist strateg, QuestInPlayer questInPlayer) {
		QuestSupItemNeed res = strateg.isEnoughtItemsJustFromMarket(needItems, true);
		if (strateg.GP_Money < needMoney) res = null;
		if (strateg.GP_Crystals < needCrys) res = null;
		if (isNeedToKillPlayer && (questInPlayer == null || !questInPlayer.isTargetPlayerKilled)) res = null;
		// Returns early once the cheap checks have already cleared the result, so the hash lookups
		// below are skipped.
		if (res == null) return null;
		if (!isAllMonstersKilled(questInPlayer)) res = null;
		if (!isAllObjectsUsed(needDecorators, questInPlayer == null ? null : questInPlayer.usedDecorators))
			res = null;
		if (!isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests)) res = null;
		if (!isAllObjectsUsed(needQuesters, questInPlayer == null ? null : questInPlayer.usedQuesters)) res = null;
		return res;
	}

	/**
	 * True only when money is the single unmet condition: money is below needMoney while crystals,
	 * kill, items, monsters and used objects are all satisfied.
	 */
	public boolean isNeedJustGold(Strategist strateg, QuestInPlayer questInPlayer) {
		if (strateg.GP_Money >= needMoney) return false;
		if (strateg.GP_Crystals < needCrys) return false;
		if (isNeedToKillPlayer && (questInPlayer == null || !questInPlayer.isTargetPlayerKilled)) return false;
		if (!strateg.isEnoughtItems(needItems, true)) return false;
		if (!isAllMonstersKilled(questInPlayer)) return false;
		if (!isAllObjectsUsed(needDecorators, questInPlayer == null ? null : questInPlayer.usedDecorators))
			return false;
		if (!isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests)) return false;
		return isAllObjectsUsed(needQuesters, questInPlayer == null ? null : questInPlayer.usedQuesters);
	}

	/**
	 * Mirror of isNeedJustGold: true only when crystals are short and every other goal is met.
	 */
	public boolean isNeedJustCrystalls(Strategist strateg, QuestInPlayer questInPlayer) {
		if (strateg.GP_Money < needMoney) return false;
		if (strateg.GP_Crystals >= needCrys) return false;
		if (isNeedToKillPlayer && (questInPlayer == null || !questInPlayer.isTargetPlayerKilled)) return false;
		if (!strateg.isEnoughtItems(needItems, true)) return false;
		if (!isAllMonstersKilled(questInPlayer)) return false;
		if (!isAllObjectsUsed(needDecorators, questInPlayer == null ? null : questInPlayer.usedDecorators))
			return false;
		if (!isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests)) return false;
		return isAllObjectsUsed(needQuesters, questInPlayer == null ? null : questInPlayer.usedQuesters);
	}

	/**
	 * Each goal must hold; a null questInPlayer means no kills and no used objects, so it can only
	 * pass quests whose goals are money, crystals and items alone.
	 */
	public boolean isDone(Strategist strateg, QuestInPlayer questInPlayer) {
		if (strateg.GP_Money < needMoney) return false;
		if (strateg.GP_Crystals < needCrys) return false;
		if (isNeedToKillPlayer && (questInPlayer == null || !questInPlayer.isTargetPlayerKilled)) return false;
		if (!strateg.isEnoughtItems(needItems, true)) return false;
		if (!isAllMonstersKilled(questInPlayer)) return false;
		if (!isAllObjectsUsed(needDecorators, questInPlayer == null ? null : questInPlayer.usedDecorators))
			return false;
		if (!isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests)) return false;
		return isAllObjectsUsed(needQuesters, questInPlayer == null ? null : questInPlayer.usedQuesters);
	}

	/**
	 * Each target needs its own count, with no pooling between names. Example: a target of 3
	 * against a recorded 2 for that name returns false; an empty needMonsters or a null progress
	 * object with no targets returns true.
	 */
	public boolean isAllMonstersKilled(QuestInPlayer questInPlayer) {
		int count = 0;
		QuestSupMonsterTarget el;
		for (int i = 0; i < needMonsters.length; i++) {
			el = needMonsters[i];
			// The counter is reset for each target, so one name's kills never carry over to the
			// next.
			count = 0;
			Integer v = questInPlayer == null ? null : (Integer) questInPlayer.killedMonsters.get(el.monsterName);
			if (v != null) count += v.intValue();
			if (count < el.count) return false;
		}
		return true;
	}

	/**
	 * A count of -1 marks an entry that is always satisfied; a null map counts as zero uses.
	 * Example: needs {A:2,B:-1} with usage {A:2} gives true, with {A:1} false.
	 */
	public static boolean isAllObjectsUsed(QuestSupTextIdsNeed[] needObjects, Hashtable usedMap /*String, Integer*/) {
		int count = 0;
		QuestSupTextIdsNeed el;
		for (int i = 0; i < needObjects.length; i++) {
			el = needObjects[i];
			count = 0;
			Integer v = usedMap == null ? null : (Integer) usedMap.get(el.name);
			if (v != null) count += v.intValue();
			if (count < el.count && el.count != -1) return false;
		}
		return true;
	}

	/**
	 * Builds short progress lines in a fixed order: target hero, monsters, decorators, chests,
	 * questers, items, then money and crystals. It reads questInPlayer without a null check, so it
	 * needs a taken quest.
	 */
	public Vector getPreviewQuestTexts(Strategist strateg, QuestInPlayer questInPlayer) {
		Vector resText = new Vector();
		String pT;
		QuestSupMonsterTarget el;
		//kill player
		if (isNeedToKillPlayer) {
			if (questInPlayer.isTargetPlayerKilled) {
				resText.addElement(Mystery.stringFormat("Убит %", questInPlayer.needToKillPlayer.needToKillPlayerName));
			} else if (questInPlayer.needToKillPlayer.needToKillPlayerId >= 0) {
				resText.addElement(Mystery.stringFormat("Убить %", questInPlayer.needToKillPlayer.needToKillPlayerName));
			} else {
				resText.addElement("Поиск цели");
			}
		}
		//monsters kill
		QuestSupTextIdsNeed gel;
		int c;
		// Each group is one line made of a prefix character and "have/need" parts separated by
		// spaces; progress is capped at the need, so 5 kills of 3 shows as 3/3.
		if (needMonsters.length > 0) {
			pT = "";
			for (int i = 0; i < needMonsters.length; i++) {
				el = needMonsters[i];
				c = QuestInPlayer.getFullCountForNameMapCountMap(el.monsterName, questInPlayer.killedMonsters);
				pT += Math.min(c, el.count) + "/" + el.count + " ";
			}
			// Removes the trailing separator space left by the loop before the prefix is added.
			if (pT.length() >= 1) {
				pT = "\u0366" + pT.substring(0, pT.length() - 1);
			}
			resText.addElement(pT);
		}
		if (needDecorators.length > 0) {
			pT = "";
			for (int i = 0; i < needDecorators.length; i++) {
				gel = needDecorators[i];
				// Entries with count -1 are never shown; if all are -1, the group adds no line.
				if (gel.count != -1) {
					c = QuestInPlayer.getFullCountForNameMapCountMap(gel.name, questInPlayer.usedDecorators);
					pT += Math.min(c, gel.count) + "/" + gel.count + " ";
				}
			}
			if (pT.length() >= 1) {
				pT = "\u0367" + pT.substring(0, pT.length() - 1);
			}
			if (pT.length() > 0) resText.addElement(pT);
		}
		if (needChests.length > 0) {
			pT = "";
			for (int i = 0; i < needChests.length; i++) {
				gel = needChests[i];
				if (gel.count != -1) {
					c = QuestInPlayer.getFullCountForNameMapCountMap(gel.name, questInPlayer.usedChests);
					pT += Math.min(c, gel.count) + "/" + gel.count + " ";
				}
			}
			if (pT.length() >= 1) {
				pT = "\u029c\u029d" + pT.substring(0, pT.length() - 1);
			}
			if (pT.length() > 0) resText.addElement(pT);
		}
		if (needQuesters.length > 0) {
			pT = "";
			for (int i = 0; i < needQuesters.length; i++) {
				gel = needQuesters[i];
				if (gel.count != -1) {
					c = QuestInPlayer.getFullCountForNameMapCountMap(gel.name, questInPlayer.usedQuesters);
					pT += Math.min(c, gel.count) + "/" + gel.count + " ";
				}
			}
			if (pT.length() >= 1) {
				pT = "\u0369" + pT.substring(0, pT.length() - 1);
			}
			if (pT.length() > 0) resText.addElement(pT);
		}
		//items
		try {
			QuestSupItemNeed iel;
			Hashtable usedStartDrops = new Hashtable();
			ItemSimple dEl, sd;
			// For each needed item, c starts at the required count and is reduced by each matching
			// typeId entry from isEnoughtItemsCount, never below 0; a need of 5 with a matching
			// entry of 3 shows 2/5.
			ItemSimple[] dd = strateg.isEnoughtItemsCount(needItems, true);
			pT = "";
			for (int i = 0; i < needItems.length; i++) {
				iel = needItems[i];
				c = iel.count;
				for (int i1 = 0; i1 < dd.length; i1++) {
					dEl = dd[i1];
					if (iel.typeId == dEl.typeId) {
						c = Math.max(0, c - dEl.count);
					}
				}
				pT += c + "/" + iel.count + " ";
				// Start drops that supply a needed item are marked so the second pass does not
				// list them again.
				for (int i1 = 0; i1 < startDropItems.length; i1++) {
					sd = startDropItems[i1];
					if (sd.typeId == iel.typeId) {
						usedStartDrops.put(sd, new Object());
					}
				}
			}
			// Each remaining start drop shows the held total against the largest count among later
			// unmarked drops of the same type; drops of counts 2 and 5 for one type show held/5.
			for (int i = 0; i < startDropItems.length; i++) {
				sd = startDropItems[i];
				if (usedStartDrops.get(sd) == null) {
					int maxCount = sd.count;
					ItemSimple sd2;
					for (int i1 = i + 1; i1 < startDropItems.length; i1++) {
						sd2 = startDropItems[i1];
						if (usedStartDrops.get(sd2) == null) {
							if (sd2.typeId == sd.typeId) {
								maxCount = Math.max(maxCount, sd2.count);
							}
						}
					}
					// A maximum of 0 or less means no target number, so only the held total is
					// shown.
					if (maxCount > 0) {
						pT += strateg.getItemsTotalCount(sd.typeId) + "/" + maxCount + " ";
					} else {
						pT += strateg.getItemsTotalCount(sd.typeId) + " ";
					}
				}
			}
			if (pT.length() > 0) {
				pT = "\u0368" + pT.substring(0, pT.length() - 1);
				resText.addElement(pT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//money and crystals
		String complex = "";
		// Money and crystals share one line, joined with " и " when both are needed, each capped
		// at the need.
		if (needMoney > 0) {
			complex += (complex.length() > 0 ? " и " : "") + "\u027c\u027d" + Math.min(strateg.GP_Money, needMoney) + "/" + needMoney;
		}
		if (needCrys > 0) {
			complex += (complex.length() > 0 ? " и " : "") + "\u027e\u027f" + Math.min(strateg.GP_Crystals, needCrys) + "/" + needCrys;
		}
		if (complex.length() > 0) {
			resText.addElement(complex);
		}
		return resText;
	}

	/**
	 * Assembles the full quest text. A null questInPlayer gives the offer view (what is handed
	 * over, given, or needed in total); a non-null one gives the progress view with have/need
	 * counts and remaining time.
	 */
	public String getDescription(Strategist strateg, QuestInPlayer questInPlayer) {
		String resText = "";
		// The completion banner appears only for a taken quest whose goals are all met.
		if (questInPlayer != null && isDone(strateg, questInPlayer)) {
			resText += "Квест завершен, вернись за наградой!\n\n";
		}
		resText += description + "\n\n";
		//take text on accept
		String pT;
		ItemSimple el;
		// Items taken and given on acceptance are listed only in the offer view, since after
		// acceptance they have already changed hands.
		if (questInPlayer == null && takeItemsOnAccept.length > 0) {
			pT = "";
			for (int i = 0; i < takeItemsOnAccept.length; i++) {
				el = takeItemsOnAccept[i];
				pT += (pT.length() > 0 ? ", " : "") + getCountTextForDescription(strateg, el, el.count) + "\u035c" + el.nameVis;
			}
			if (pT.length() > 0) {
				resText += Mystery.stringFormat("Отдать %\n", pT);
			}
		}
		//give text on accept
		if (questInPlayer == null && giveItemsOnAccept.length > 0) {
			pT = "";
			for (int i = 0; i < giveItemsOnAccept.length; i++) {
				el = giveItemsOnAccept[i];
				pT += (pT.length() > 0 ? ", " : "") + el.count + "\u035c" + el.nameVis;
			}
			if (pT.length() > 0) {
				resText += Mystery.stringFormat("Получить %\n", pT);
			}
		}
		//time
		if (time > -1) {
			if (questInPlayer == null) {
				// Offer view shows the whole limit in minutes with integer division, so 150000 ms
				// shows as 2.
				resText += Mystery.stringFormat("за % минут\n", String.valueOf(time / 60000));
			} else {
				// Remaining minutes are timeLeft minus the time elapsed since timeOnLoad: 600000
				// left with 120000 elapsed shows 8.
				resText += Mystery.stringFormat("Осталось % минут\n", String.valueOf((questInPlayer.timeLeft - (Mystery.currentTimeMillis - questInPlayer.timeOnLoad)) / 60000L));
			}
		}
		//kill player
		if (isNeedToKillPlayer) {
			if (questInPlayer == null) {
				// The offered level window is clamped at 1: level 2 with a difference of 2 yields
				// 1 to 4.
				resText += Mystery.stringFormat("Победить героя %\u0259% уровня\n", new String[]{String.valueOf(Math.max(1, strateg.GP_Level - needKillPlayerMaxDifInLevels)), String.valueOf(strateg.GP_Level + needKillPlayerMaxDifInLevels)});
			} else if (questInPlayer.isTargetPlayerKilled) {
				resText += Mystery.stringFormat("% побежден\n", questInPlayer.needToKillPlayer.needToKillPlayerName);
			} else if (questInPlayer.needToKillPlayer.needToKillPlayerId >= 0) {
				resText += Mystery.stringFormat("Победить %\n", "(" + questInPlayer.needToKillPlayer.needToKillPlayerLevel + ")" + questInPlayer.needToKillPlayer.needToKillPlayerName);
				// An offline target gets an extra line on its own after the target name.
				if (!questInPlayer.needToKillPlayer.needToKillPlayerOnline) {
					resText += "Сейчас вне игры, скоро будет найдена новая цель\n";
				}
			} else {
				resText += "Поиск противника...\n";
			}
		}
		//monsters kill
		QuestSupMonsterTarget el2;
		int c;
		if (needMonsters.length > 0) {
			pT = "";
			for (int i = 0; i < needMonsters.length; i++) {
				el2 = needMonsters[i];
				if (questInPlayer == null) {
					pT += ((el2.count) + "\u035c" + el2.monsterVis) + ", ";
				} else {
					c = QuestInPlayer.getFullCountForNameMapCountMap(el2.monsterName, questInPlayer.killedMonsters);
					pT += Math.min(c, el2.count) + "/" + ((el2.count) + "\u035c" + el2.monsterVis) + ", ";
				}
			}
			// Drops the final ", " left by the loop.
			if (pT.length() >= 2) {
				pT = pT.substring(0, pT.length() - 2);
			}
			resText += Mystery.stringFormat("Убить %\n", pT);
		}
		// This marker is added whenever there are kill targets or start drops, even if no kill
		// line precedes it.
		if (needMonsters.length > 0 || startDropItems.length > 0) {
			resText += "\u1000\u1001";
		}
		//needDecorators
		String d_s;
		QuestSupTextIdsNeed gel2;
		if (needDecorators.length > 0) {
			pT = "";
			for (int i = 0; i < needDecorators.length; i++) {
				gel2 = needDecorators[i];
				if (gel2.count != -1) {
					if (questInPlayer == null) {
						pT += (gel2.count == 1 ? "" : gel2.count + "\u035c") + gel2.name + ", ";
					} else {
						c = QuestInPlayer.getFullCountForNameMapCountMap(gel2.name, questInPlayer.usedDecorators);
						d_s = "";
						// A single-use object shows its name alone, with a prefix added once it
						// has been used; larger counts show have/need.
						if (gel2.count == 1) {
							d_s = (Math.min(c, gel2.count) == 1 ? "\u0292\u0293" : "");
							pT += d_s + gel2.name + ", ";
						} else {
							pT += Math.min(c, gel2.count) + "/" + gel2.count + "\u035c" + gel2.name + ", ";
						}
					}
				}
			}
			if (pT.length() >= 2) {
				pT = pT.substring(0, pT.length() - 2);
			}
			// Decorator and chest lines use a bare template, while questers get their own verb.
			if (pT.length() > 0) resText += Mystery.stringFormat("%\n", pT);
		}
		//needChests
		if (needChests.length > 0) {
			pT = "";
			for (int i = 0; i < needChests.length; i++) {
				gel2 = needChests[i];
				if (gel2.count != -1) {
					if (questInPlayer == null) {
						pT += (gel2.count == 1 ? "" : gel2.count + "\u035c") + gel2.name + ", ";
					} else {
						c = QuestInPlayer.getFullCountForNameMapCountMap(gel2.name, questInPlayer.usedChests);
						d_s = "";
						if (gel2.count == 1) {
							d_s = (Math.min(c, gel2.count) == 1 ? "\u0292\u0293" : "");
							pT += d_s + gel2.name + ", ";
						} else {
							pT += Math.min(c, gel2.count) + "/" + gel2.count + "\u035c" + gel2.name + ", ";
						}
					}
				}
			}
			if (pT.length() >= 2) {
				pT = pT.substring(0, pT.length() - 2);
			}
			if (pT.length() > 0) resText += Mystery.stringFormat("%\n", pT);
		}
		//needQuesters
		if (needQuesters.length > 0) {
			pT = "";
			for (int i = 0; i < needQuesters.length; i++) {
				gel2 = needQuesters[i];
				if (gel2.count != -1) {
					if (questInPlayer == null) {
						pT += (gel2.count == 1 ? "" : gel2.count + "\u035c") + gel2.name + ", ";
					} else {
						c = QuestInPlayer.getFullCountForNameMapCountMap(gel2.name, questInPlayer.usedQuesters);
						d_s = "";
						if (gel2.count == 1) {
							d_s = (Math.min(c, gel2.count) == 1 ? "\u0292\u0293" : "");
							pT += d_s + gel2.name + ", ";
						} else {
							pT += Math.min(c, gel2.count) + "/" + gel2.count + "\u035c" + gel2.name + ", ";
						}
					}
				}
			}
			if (pT.length() >= 2) {
				pT = pT.substring(0, pT.length() - 2);
			}
			if (pT.length() > 0) resText += Mystery.stringFormat("Посетить %\n", pT);
		}
		//items
		try {
			QuestSupItemNeed iel;
			Hashtable usedStartDrops = new Hashtable();
			ItemSimple dEl;
			QuestSupStartDropItem sd;
			// Uses the same remaining-count arithmetic as the preview, but the offer view shows
			// the required count (or have/need when showCountInDescription is set) instead.
			ItemSimple[] dd = strateg.isEnoughtItemsCount(needItems, true);
			pT = "";
			for (int i = 0; i < needItems.length; i++) {
				iel = needItems[i];
				c = iel.count;
				for (int i1 = 0; i1 < dd.length; i1++) {
					dEl = dd[i1];
					if (iel.typeId == dEl.typeId) {
						c = Math.max(0, c - dEl.count);
					}
				}
				if (questInPlayer == null) {
					pT += getCountTextForDescription(strateg, iel, iel.count) + "\u035c" + iel.nameVis;
				} else {
					pT += c + "/" + iel.count + "\u035c" + iel.nameVis;
				}
				boolean fist = true;
				// Lists every start-drop source for this item, the first with " из " and the rest
				// with " или ", and adds a chance only for values below 100000.
				for (int i1 = 0; i1 < startDropItems.length; i1++) {
					sd = startDropItems[i1];
					if (sd.typeId == iel.typeId) {
						usedStartDrops.put(sd, new Object());
						pT += Mystery.stringFormat(fist ? " из %" : " или %", sd.monsterVis);
						fist = false;
						if (sd.chance < 100000) {
							pT += Mystery.stringFormat("($%)", '$', new String[]{Mystery.decimalToString(sd.chance, 3)});
						}
					}
				}
				pT += ", ";
			}
			// Unmarked start drops of one type are merged into one entry: the first carries the
			// largest count, later ones add their sources and are marked so the outer loop skips
			// them.
			for (int i = 0; i < startDropItems.length; i++) {
				sd = startDropItems[i];
				if (usedStartDrops.get(sd) == null) {
					int maxCount = sd.count;
					QuestSupStartDropItem sd2;
					for (int i1 = i + 1; i1 < startDropItems.length; i1++) {
						sd2 = startDropItems[i1];
						if (usedStartDrops.get(sd2) == null) {
							if (sd2.typeId == sd.typeId) {
								maxCount = Math.max(maxCount, sd2.count);
							}
						}
					}
					if (maxCount > 0) {
						if (questInPlayer == null) {
							pT += getCountTextForDescription(strateg, sd, maxCount) + "\u035c" + sd.nameVis;
						} else {
							pT += strateg.getItemsTotalCount(sd.typeId) + "/" + maxCount + "\u035c" + sd.nameVis;
						}
					} else {
						if (questInPlayer == null) {
							pT += sd.nameVis;
						} else {
							pT += strateg.getItemsTotalCount(sd.typeId) + "\u035c" + sd.nameVis;
						}
					}
					pT += Mystery.stringFormat(" из %", sd.monsterVis);
					if (sd.chance < 100000) {
						pT += Mystery.stringFormat("($%)", '$', new String[]{Mystery.decimalToString(sd.chance, 3)});
					}
					for (int i1 = i + 1; i1 < startDropItems.length; i1++) {
						sd2 = startDropItems[i1];
						if (usedStartDrops.get(sd2) == null) {
							if (sd2.typeId == sd.typeId) {
								pT += Mystery.stringFormat(" или %", sd2.monsterVis);
								if (sd2.chance < 100000) {
									pT += Mystery.stringFormat("($%)", '$', new String[]{Mystery.decimalToString(sd2.chance, 3)});
								}
								usedStartDrops.put(sd2, new Object());
							}
						}
					}
					pT += ", ";
				}
			}
			// The non-empty check guards the substring, which removes the trailing ", ".
			if (!pT.equals("")) {
				pT = pT.substring(0, pT.length() - 2);
				resText += Mystery.stringFormat("Добыть %\n", pT);
			}
		} catch (Exception e) {
			// A failure while building item text is appended to the description instead of being
			// thrown.
			resText += e.toString() + "\r";
		}
		//money and crystals
		String complex = "";
		if (needMoney > 0) {
			if (questInPlayer == null) {
				// The offer view shows only the amount needed, or have/need when
				// showCountInDescription is set; the progress view always shows a capped
				// have/need.
				complex += (complex.length() > 0 ? " и " : "") + getCountTextForDescription(strateg.GP_Money, needMoney) + "\u027c\u027d";
			} else {
				complex += (complex.length() > 0 ? " и " : "") + Math.min(strateg.GP_Money, needMoney) + "/" + needMoney + "\u027c\u027d";
			}
		}
		if (needCrys > 0) {
			if (questInPlayer == null) {
				complex += (complex.length() > 0 ? " и " : "") + getCountTextForDescription(strateg.GP_Crystals, needCrys) + "\u027e\u027f";
			} else {
				complex += (complex.length() > 0 ? " и " : "") + Math.min(strateg.GP_Crystals, needCrys) + "/" + needCrys + "\u027e\u027f";
			}
		}
		if (complex.length() > 0) {
			if (questInPlayer == null) {
				resText += Mystery.stringFormat("Собрать %\n", complex);
			} else {
				resText += Mystery.stringFormat("Собрано %\n", complex);
			}
		}
		//teleport to other location
		String rewText = "";
		if (isWillChangeMapRew()) {
			rewText += Mystery.stringFormat("Перенесет в %\n", rewTeleportToMapLiteral);
		}
		String d_s1;
		boolean space;
		space = false;
		if (rewMaxMoney > 0) {
			// A fixed reward shows one number; a range shows min and max around a separator.
			d_s1 = "" + (rewMaxMoney == rewMinMoney ? String.valueOf(rewMaxMoney) : rewMinMoney + "\u0259" + rewMaxMoney);
			rewText += (space ? " " : "") + d_s1 + "\u027c\u027d";
			space = true;
		}
		if (rewCrys > 0) {
			rewText += (space ? " " : "") + rewCrys + "\u027e\u027f";
			space = true;
		}
		if (rewMaxExp > 0) {
			d_s1 = "" + (rewMaxExp == rewMinExp ? String.valueOf(rewMaxExp) : rewMinExp + "\u0259" + rewMaxExp);
			rewText += (space ? " " : "") + d_s1 + "\u027a\u027b";
			space = true;
		}
		// A line break is added only if at least one money, crystal or experience part was
		// written.
		if (space) {
			rewText += "\n";
		}
		int add = 0;
		// The effect bonus is read only when an index is set; mult is 100 plus that bonus and
		// scales each chance below 100000 before it is formatted with 5 decimals.
		if (rewSkillEffectInd > -1) add = strateg.GP_Effects[rewSkillEffectInd];
		long mult = add + 100;
		QuestSupItemRew element;
		for (int i = 0; i < rewItems.length; i++) {
			element = (QuestSupItemRew) rewItems[i];
			// Chances of 100000 or more are listed without a chance.
			if (element.chance >= 100000) {
				rewText += element.getNameWithCount() + "\n";
			} else {
				rewText += Mystery.stringFormat("$($%)\n", '$', new String[]{element.getNameWithCount(), Mystery.decimalToString(element.chance * mult, 5)});
			}
		}
		if (rewGiveAuraInd >= 0) {
			rewText += Mystery.stringFormat("Даст ауру %\n", Com.AurasTypes[rewGiveAuraInd].name);
		}
		if (rewRemoveAura) {
			rewText += "Уберет ауру\n";
		}
		if (rewResetSkills) {
			rewText += "Переобучение\n";
		}
		if (rewProtectionSecs > 0) {
			rewText += Mystery.stringFormat("\u030e\u030fБезопасность на %\n", Mystery.milisecondsToTime(rewProtectionSecs * 1000));
		}
		if (rewVIPSecs > 0) {
			rewText += Mystery.stringFormat("Героизм x% на %\n", new String[]{Com.c_vip_exp_coof[rewVIPType], Mystery.milisecondsToTime(rewVIPSecs * 1000)});
		}
		if (rewBagSize > 0) {
			rewText += Mystery.stringFormat("Вместимость +%\n", String.valueOf(rewBagSize));
		}
		// The else binds to the inner if, so with an empty reward text nothing is added, and
		// otherwise the "Награда:" header depends on showRewardWord.
		if (rewText.length() > 0) if (showRewardWord) resText += "Награда:\n" + rewText;
		else resText += rewText;
		//strip trailing commas and line breaks
		resText = resText.trim();
		while (resText.endsWith(",") || resText.endsWith("\n") || resText.endsWith("\r")) {
			resText = resText.substring(0, resText.length() - 1);
		}
		return resText;
	}

	private String getCountTextForDescription(int val, int need) {
		// With showCountInDescription off only the need is shown; on, 30 held of 50 shows as
		// 30/50.
		return (!showCountInDescription ? "" : Math.min(val, need) + "/") + need;
	}

	private String getCountTextForDescription(Strategist strateg, ItemSimple el, int overCount) {
		// Same format for items, with the held count taken from the player's total for that typeId
		// and capped at overCount.
		return (!showCountInDescription ? "" : Math.min(overCount, strateg.getItemsTotalCount(el.typeId)) + "/") + overCount;
	}

	/**
	 * Collects one [headInd, bodyInd] pair per monster name, start drops first, then kill targets;
	 * the first entry per name wins, and names with both indexes negative are skipped.
	 */
	public int[][] getMobsToDraw() {
		Hashtable v = new Hashtable();
		QuestSupStartDropItem el;
		for (int i = 0; i < startDropItems.length; i++) {
			el = (QuestSupStartDropItem) startDropItems[i];
			if (!v.containsKey(el.monsterName)) {
				if (el.headInd >= 0 || el.bodyInd >= 0) {
					v.put(el.monsterName, new int[]{el.headInd, el.bodyInd});
				}
			}
		}
		QuestSupMonsterTarget el2;
		for (int i = 0; i < needMonsters.length; i++) {
			el2 = (QuestSupMonsterTarget) needMonsters[i];
			if (!v.containsKey(el2.monsterName)) {
				if (el2.headInd >= 0 || el2.bodyInd >= 0) {
					v.put(el2.monsterName, new int[]{el2.headInd, el2.bodyInd});
				}
			}
		}
		int[][] res;
		// Returns null rather than an empty array when no monster has graphics.
		if (v.size() == 0) {
			res = null;
		} else {
			res = new int[v.size()][];
			int[] el3;
			int i = 0;
			// Output order follows the Hashtable's key enumeration, not the order of the source
			// arrays.
			for (Enumeration iter = v.keys(); iter.hasMoreElements(); ) {
				String key = (String) iter.nextElement();
				el3 = (int[]) v.get(key);
				res[i] = el3;
				i++;
			}
		}
		return res;
	}

	/**
	 * Priority: giving an aura, removing an aura, then the target hero's graphics; otherwise null.
	 */
	public StrategGraphic getStrategToDraw(QuestInPlayer questInPlayer) {
		StrategGraphic graphic;
		if (rewGiveAuraInd >= 0) {
			// The aura is set on the object from makeClone, not on avatarGraphic itself.
			graphic = Strategist.instance.avatarGraphic.makeClone();
			graphic.auraInd = (byte) rewGiveAuraInd;
		} else if (rewRemoveAura) {
			graphic = Strategist.instance.avatarGraphic.makeClone();
			graphic.auraInd = -1;
		} else if (questInPlayer != null && isNeedToKillPlayer && questInPlayer.needToKillPlayer != null && questInPlayer.needToKillPlayer.needToKillPlayerGraphics != null) {
			graphic = questInPlayer.needToKillPlayer.needToKillPlayerGraphics;
		} else {
			graphic = null;
		}
		return graphic;
	}

	/**
	 * Counts the inventory slots rewards can use: each weighted reward adds
	 * MathGame.ceil(maxCount, stackMaxCount), and unweight rewards add nothing;
	 * isAvailableByReward compares this with free space.
	 */
	public int getRewItemsWeightCount() {
		QuestSupItemRew el;
		int res = 0;
		for (int i = 0; i < rewItems.length; i++) {
			el = (QuestSupItemRew) rewItems[i];
			if (!el.unweight) {
				res += MathGame.ceil(el.maxCount, el.stackMaxCount);
			}
		}
		return res;
	}

}
