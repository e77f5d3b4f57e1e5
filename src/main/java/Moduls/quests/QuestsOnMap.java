/*
 * Holds the quest list for one quester on a map and decides which marker to show above it.
 * loadFromStream fills the settings and QuestSingle entries. initDrawSigne then queries the
 * player's QuestStrateg through the three lookup methods and stores the result in drawSignType and
 * questsStateCach. Both fields are only current after initDrawSigne has run for the current player
 * state.
 */
package Moduls.quests;

import Moduls.Strategist;
import Moduls.TileMap;

import java.io.DataInputStream;
import java.util.Vector;

public class QuestsOnMap{
	/**
	 * The state values double as marker types, so drawSignType and questsStateCach share one value
	 * range.
	 */
	public static final byte STATE_TYPE_NONE = 0;
	public static final byte STATE_TYPE_WILL = 1;
	public static final byte STATE_TYPE_DONE = 2;
	public static final byte STATE_TYPE_PROGRESS = 3;
	public static final byte STATE_TYPE_HAVE = 4;
	
	public static final int WORK_STATE_BY_ONE = 0;// одного.
	public static final int WORK_STATE_RANDOM = 1;// одного случайно
	public static final int WORK_STATE_ALL_AT_ONCE = 2;// все сразу в любом порядке
	
	public static final byte DRAW_SIGNE_TYPE_NONE = STATE_TYPE_NONE;// ничего не рисуем
	public static final byte DRAW_SIGNE_TYPE_WILL = STATE_TYPE_WILL;
	public static final byte DRAW_SIGNE_TYPE_DONE = STATE_TYPE_DONE;
	public static final byte DRAW_SIGNE_TYPE_PROGRESS = STATE_TYPE_PROGRESS;
	public static final byte DRAW_SIGNE_TYPE_HAVE = STATE_TYPE_HAVE;
	
	public QuestSingle[] quests = null;
	public String clientHeaderLabel;
	
	public String nameId = ""; // для определения прогресса
	public String startText = "";
	public String endText = "";
	public byte workState = 0; // одно, случайное или все
	
	public short indicatorHeight = 54;
	public boolean noIndication = false; // без индикации
	public boolean hightlightLikeTown = false;
	
	/**
	 * Before initDrawSigne runs, both fields start at HAVE.
	 */
	public byte drawSignType = DRAW_SIGNE_TYPE_HAVE; //при инициализации ставим
	public byte questsStateCach = STATE_TYPE_HAVE;
	
	public int hisTownInd = 0;
	
	public QuestsOnMap(DataInputStream dis, int hisTownInd) throws Exception{
		loadFromStream(dis, hisTownInd);
	}

	/**
	 * The fields are read in stream order, and the QuestSingle entries come last. hisTownInd comes
	 * from the caller, not from the stream.
	 */
	public void loadFromStream(DataInputStream dis, int hisTownInd) throws Exception{
		nameId = dis.readUTF();
		startText = dis.readUTF();
		endText = dis.readUTF();
		workState = dis.readByte();
		
		indicatorHeight = dis.readShort();
		noIndication = dis.readBoolean(); // без разметки
		hightlightLikeTown = dis.readBoolean();
		
		clientHeaderLabel = dis.readUTF();
		
		quests = new QuestSingle[dis.readShort()];
		for(int i=0; i<quests.length; i++){
			quests[i] = new QuestSingle(dis);
		}
		
		this.hisTownInd = hisTownInd;
	}
	
	/**
	 * Collects the player's accepted quests whose QuestSingle was given on this map by this
	 * quester index. The result is never null but may be empty.
	 */
	public Vector getQuestsInProgress(TileMap map, int questerInd, QuestStrateg questStrateg){
		Vector quests = new Vector();
		
		Vector strategQuests = questStrateg.quests;
		for(int i=0; i<strategQuests.size(); i++){
			QuestInPlayer qip = (QuestInPlayer)strategQuests.elementAt(i);
			if(qip.questSingle.inMap.equals(map.nameId) && qip.questSingle.inMapQuesterInd == questerInd)
				quests.addElement(qip);
		}
		
		return quests;
	}
	
	/**
	 * Collects the accepted quests that must be returned to the quester with the given id. It
	 * returns null, not an empty Vector, when the id is empty, so callers must check for null.
	 */
	public Vector getQuestsInProgressByBackId(String curQuesterNameIdForBackCheck, QuestStrateg questStrateg){
		if(curQuesterNameIdForBackCheck.length() == 0)
			return null;
		
		Vector quests = new Vector();
		
		Vector strategQuests = questStrateg.quests;
		for(int i=0; i<strategQuests.size(); i++){
			QuestInPlayer qip = (QuestInPlayer)strategQuests.elementAt(i);
			if(qip.questSingle.backToOtherQuester.length() > 0 && curQuesterNameIdForBackCheck.equals(qip.questSingle.backToOtherQuester) )
				quests.addElement(qip);
		}
	
		return quests;
	}
	
	/**
	 * Returns the QuestSingle entries the player can take now. The result is never null.
	 */
	public Vector getQuestsForTake(Strategist strategist, QuestStrateg questStrateg){
		Vector qss = new Vector();
		// In one-by-one mode, only the first quest that isAvailableByDone accepts is tested
		// further. If it fails isAvailableTotaly, the result is empty even when a later quest
		// would pass, so at most one quest is returned.
		if(workState == WORK_STATE_BY_ONE){// одного.
			for(int i=0; i<quests.length; i++){
				QuestSingle qs = quests[i];
				if(qs.isAvailableByDone(questStrateg)){// если по порядку выполнения вдоступен
					if(qs.isAvailableTotaly(strategist, questStrateg))// если проверка по уровню и другим индикация возможности принять - то проверяем выполнение
						qss.addElement(qs);
					break;// больше нет смысла проверять.
				}
			}		
		}
		else{// все или случайное
			// Any other workState value, random or all at once, tests every quest on its own.
			for(int i=0; i<quests.length; i++){
				QuestSingle qs = quests[i];
				if(qs.isAvailableTotaly(strategist, questStrateg))
					qss.addElement(qs);
			}
		}
		
		return qss;
	}
	
	/**
	 * Counts quests the player may take later. isCanTakeAver is checked before isAvailableByDone,
	 * so a quest is counted only when both accept it.
	 */
	public int getQuestsWillCanTakeCount(Strategist strategist, QuestStrateg questStrateg){
		int willCanTakeCount = 0;
		for(int i=0; i<quests.length; i++){
			QuestSingle qs = quests[i];
			if(qs.isCanTakeAver(strategist, questStrateg)){ // -== предпоследняя проверка, проверка у стороны Игрока! ==-
				if(qs.isAvailableByDone(questStrateg)){ // финальная проверка идет по порядку выполения. Если вера не пройдет - то не трогаем задания!.
					willCanTakeCount++;
				}
			}
		}
		
		return willCanTakeCount;
	}
	
	/**
	 * Chooses the marker by priority: DONE for a finished direct quest, DONE for a finished quest
	 * returning to this quester, then HAVE, PROGRESS, WILL and NONE. questsStateCach always
	 * records the chosen state. drawSignType keeps it only when noIndication is false and
	 * otherwise stays NONE.
	 */
	public void initDrawSigne(TileMap map, int questerInd, Strategist strategist, QuestStrateg questStrateg){
		// Both are reset first, so the early returns and the final NONE branch never leave a stale
		// value.
		drawSignType = DRAW_SIGNE_TYPE_NONE;
		questsStateCach = DRAW_SIGNE_TYPE_NONE;
		
		Vector quests;
		Vector inProgress = getQuestsInProgress(map, questerInd, questStrateg);// все принятые под него (если есть)
		if(inProgress != null && inProgress.size() > 0){
			for(int i=0; i<inProgress.size(); i++)
			{
				QuestInPlayer qip = (QuestInPlayer)inProgress.elementAt(i);
				// Quests with a return target are skipped here, because they are finished at the
				// other quester and are found below by nameId. For example, a finished quest whose
				// backToOtherQuester is "B" lights DONE only on the quester whose nameId is "B".
				if(qip.questSingle.backToOtherQuester.length() == 0){ //игнорируем задания с возвратом, они ниже ищутся по обратному ключу
					if(qip.questSingle.isDone(strategist, qip) == true){
						if(noIndication == false) drawSignType = DRAW_SIGNE_TYPE_DONE;
						questsStateCach = DRAW_SIGNE_TYPE_DONE;
						return;
					}
				}
			}
		}
		
		// When nameId is empty, this returns null, and the null check skips this step.
		quests = getQuestsInProgressByBackId(nameId, questStrateg);
		if(quests != null && quests.size() > 0){
			for(int i=0; i<quests.size(); i++)
			{
				QuestInPlayer qip = (QuestInPlayer)quests.elementAt(i);
				if(qip.questSingle.isDone(strategist, qip) == true){
					if(noIndication == false) drawSignType = DRAW_SIGNE_TYPE_DONE;
					questsStateCach = DRAW_SIGNE_TYPE_DONE;
					return;
				}
			}
		}
		
		quests = getQuestsForTake(strategist, questStrateg);// все доступные для нее в плане количества и подполения (если есть)	
		if(quests.size() > 0){
			if(noIndication == false) drawSignType = DRAW_SIGNE_TYPE_HAVE;
			questsStateCach = DRAW_SIGNE_TYPE_HAVE;
		}
		else{
			// PROGRESS uses the full inProgress list, which also includes quests with a return
			// target that were skipped above.
			if(inProgress != null && inProgress.size() > 0){
				if(noIndication == false) drawSignType = DRAW_SIGNE_TYPE_PROGRESS;
				questsStateCach = DRAW_SIGNE_TYPE_PROGRESS;
			}
			else{
				// This is reached only when nothing can be taken now and nothing is in progress
				// here. A quest that will become available later then shows WILL.
				if(getQuestsWillCanTakeCount(strategist, questStrateg) > 0){
					if(noIndication == false) drawSignType = DRAW_SIGNE_TYPE_WILL;
					questsStateCach = DRAW_SIGNE_TYPE_WILL;
				}
				else{
					if(noIndication == false) drawSignType = DRAW_SIGNE_TYPE_NONE;
					questsStateCach = DRAW_SIGNE_TYPE_NONE;
				}
				
			}
		}
		
		return;
	}
}
