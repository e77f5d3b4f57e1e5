/*
 * Holds one quest's client-side progress as received from the server and turns it into navigation
 * hints. loadFromStream parses the quest, its timer, the optional player target and its position,
 * the per-name kill and use counters and the per-goal way lists, and replaces everything held
 * before. addKilledMonster and the tryAdd*Use methods update those counters as the player acts,
 * and questers are also recorded per map and town index so each one counts once. calculateWays
 * then reads the counters, the player's inventory through the strategist, the current map and its
 * enemies, and rebuilds the calcWays* arrays: directions, town indices, enemy indices, world map
 * coordinates and an optional target player.
 */
package Moduls.quests;

import Engine.Mystery;

import Moduls.EnemysMap;
import Moduls.Strategist;
import Moduls.TileMap;
import Moduls.Town;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Датаклассы по квестам, выдаваемым на клиенте.
 */
public class QuestInPlayer
{
	
	public QuestSingle questSingle;
	
	// Таймина, пришедшая от сервера
	public long timeLeft = 0;
	// Время загрузки данных от сервера
	public long timeOnLoad = 0;
	
	// Целевые данные по игроку
	public QuestInPlayerKillPlayerDesc needToKillPlayer = null;
	/**
	 * Created once and overwritten by loadFromStream only when a live target is sent, so it is
	 * never null but may still hold an earlier load's data.
	 */
	public QuestInPlayerKillPlayerPosition needToKillPlayerPos = new QuestInPlayerKillPlayerPosition();
	public boolean isTargetPlayerKilled = false;
	
	// Что убито и что используется
	public Hashtable killedMonsters = new Hashtable();     //<имя монстра> . <Integer>
	public Hashtable usedDecorators = new Hashtable();     //<имя> . <Integer>
	public Hashtable usedChests = new Hashtable();         //<имя> . <Integer>
	public Hashtable usedQuesters = new Hashtable();       //<имя> . <Integer>
	/**
	 * Each value is a Vector of Short town indices; tryAddQuesterUse fills it and
	 * addWaysToTownsByType skips the towns it lists.
	 */
	public Hashtable visitedQuesters = new Hashtable();    //<имя карты> . <list short индексов> посещенные - повторно не засчитываем
	
	// На какие локации вести - соответствует индексам предметов или визитеров в квесте
	// 1, 2, 3, 4 - направления
	// 6 - цель на текущей карте
	// ид*10 - индекс города
	public int[][] waysItemsDrop = new int[0][];            // Пути до лута
	/**
	 * Row i of each ways array belongs to entry i of the matching quest list (needMonsters,
	 * needDecorators, needChests, needQuesters, needItems; waysItemsDrop to startDropItems), and
	 * calculateWays indexes both together, so a ways array shorter than its list throws.
	 */
	public int[][] waysNeedMonsters = new int[0][];         // Пути до монстров
	public int[][] waysNeedDecors = new int[0][];
	public int[][] waysNeedChests = new int[0][];
	public int[][] waysNeedQuesters = new int[0][];
	public int[][] waysNeedItems = new int[0][];
	/**
	 * A single way list toward the quester, used only once the quest counts as done.
	 */
	public int[] waysQuester = new int[0];
	
	// Расчитываемые данные
	public int[] calcWaysTowns = new int[0];
	/**
	 * Indices into enemysMap.Enemys of monsters with the wanted name.
	 */
	public int[] calcWaysEnemys = new int[0];
	public int[] calcWaysDirects = new int[0];
	/**
	 * World map coordinate pairs, deduplicated by their first two values.
	 */
	public short[][] calcWaysToMaps = new short[0][];
	/**
	 * Stays -1 unless the target's position ways contain a 6, which also sets the server position
	 * fields.
	 */
	public int calcWaysPlayerId = -1;
	public int calcWaysPlayerPosXServer = -1;
	public int calcWaysPlayerPosYServer = -1;
	public int calcWaysPlayerPosXClient = -1;
	public int calcWaysPlayerPosYClient = -1;
	public boolean calcWaysPlayerVisibleClient = false;
	
	public long lastTimeTryToFinishWithError = -1;
	
	// Результат последней проверки выполненности задания при расчете путей
	public boolean isDoneCach = false;
	
	public QuestInPlayer(DataInputStream dis) throws Exception
	{
		loadFromStream(dis);
	}
	
	public boolean isNeedToKillPlayer()
	{
		// True only when the quest asks for a kill, the target is not yet killed, a target id was
		// sent and that player is online.
		return ((questSingle.isNeedToKillPlayer)&&(!isTargetPlayerKilled)&&(needToKillPlayer.needToKillPlayerId>=0)&&(needToKillPlayer.needToKillPlayerOnline));
	}
	
	/**
	 * Returns the new count, so a monster's first kill returns 1 and its second returns 2.
	 */
	public int addKilledMonster(String monsterName)
	{
		int value = 1;
		if (killedMonsters.containsKey(monsterName))
		{
			value = ((Integer)killedMonsters.get(monsterName)).intValue() + 1;
			killedMonsters.put(monsterName, new Integer(value));
		}
		else
		{
			killedMonsters.put(monsterName, new Integer(1));
		}
		return value;
	}
	/**
	 * Chests and decorators pass no visited map, so the same object counts again on each use;
	 * questers pass visitedQuesters and count once per map and town.
	 */
	public boolean tryAddChestUse(String mapName, short townInd, String chestName)
	{
		return tryAddTypeUse(mapName, townInd, chestName, null, usedChests, questSingle.needChests);
	}
	public boolean tryAddDecoratorUse(String mapName, short townInd, String decoratorName)
	{
		return tryAddTypeUse(mapName, townInd, decoratorName, null, usedDecorators, questSingle.needDecorators);
	}
	public boolean tryAddQuesterUse(String mapName, short townInd, String questerName)
	{
		return tryAddTypeUse(mapName, townInd, questerName, visitedQuesters, usedQuesters, questSingle.needQuesters);
	}
	/**
	 * Returns true only when the use was counted; an empty name, an already visited quester town,
	 * or an object the quest does not need on this map changes nothing.
	 */
	private boolean tryAddTypeUse(String mapName, short townInd, String nameId, Hashtable visitedMap, Hashtable usedMap, QuestSupTextIdsNeed[] questNeeds)
	{
		// Если такой не нужен вообще - ничего добавлять не нужно.
		if ((nameId==null)||(nameId.length()==0))
			return false;
		
		// Если уже посетили на карте - тоже добавлять ничего не надо.
		Vector list;
		if (visitedMap == null)
		{
			list = null; // Посещения не учитываются
		}
		else
		{
			list = (Vector)visitedMap.get(mapName);
		}
		// The list holds Short values, and Vector.contains uses equals, so the index must be
		// wrapped as a Short to match.
		if ((list != null)&&(list.contains(new Short(townInd))))
			return false;
		
		// Проверка что такой и на такой карте нужен
		boolean need = false;
		for (int i=0; i<questNeeds.length; i++)
		{
			QuestSupTextIdsNeed el = questNeeds[i];
			// The need must have the same name and also list the current map among its maps.
			if ((el.name.equals(nameId))&&(Mystery.isContainsStringInArray(el.maps, mapName)))
			{
				need = true;
			}
		}
		
		// Если не нужен на карте - ничего не делаем.
		if (!need)
		{
			return false;
		}
		
		// Добавляем в юзед и в визитед 
		if (usedMap.containsKey(nameId))
		{
			int value = ((Integer)usedMap.get(nameId)).intValue() + 1;
			usedMap.put(nameId, new Integer(value));
		}
		else
		{
			usedMap.put(nameId, new Integer(1));
		}
		// The visit is recorded only after counting; e.g. quester "A" at town 5 on map "m" counts
		// once, and a second call finds 5 in the list for "m" and returns false.
		if (visitedMap != null)
		{
			if (list == null)
			{
				list = new Vector();
				visitedMap.put(mapName, list);
			}
			list.addElement(new Short(townInd));
		}
		
		return true;
	}

	
	/**
	 * The reads must follow the server's stream layout exactly; any extra or missing read shifts
	 * every later field.
	 */
	public void loadFromStream(DataInputStream dis) throws Exception
	{
		questSingle = new QuestSingle(dis);
		timeLeft = dis.readLong();
		// Taken from the client clock, not from the stream.
		timeOnLoad = Mystery.currentTimeMillis;
		
		//считываем цель (на игрока)
		isTargetPlayerKilled = dis.readBoolean();
		needToKillPlayer = new QuestInPlayerKillPlayerDesc();
		needToKillPlayer.loadFromStream(dis);
		
		//читаем данные по позиции цели, если требуется
		if ((needToKillPlayer.needToKillPlayerId >= 0)&&(!isTargetPlayerKilled))
		{
			needToKillPlayerPos.loadFromStream(dis);
		}
		
		//Из посещенных
		killedMonsters.clear();
		usedChests.clear();
		usedDecorators.clear();
		usedQuesters.clear();
		visitedQuesters.clear();
		int i, c;
		// Each block is a short count followed by that many UTF names with short counts; chests
		// come last, after the visited questers.
		for (i=0, c=dis.readShort(); i<c; i++)
		{
			killedMonsters.put(dis.readUTF(), new Integer(dis.readShort()));
		}
		for (i=0, c=dis.readShort(); i<c; i++)
		{
			usedDecorators.put(dis.readUTF(), new Integer(dis.readShort()));
		}
		for (i=0, c=dis.readShort(); i<c; i++)
		{
			usedQuesters.put(dis.readUTF(), new Integer(dis.readShort()));
		}
		for (i=0, c=dis.readShort(); i<c; i++)
		{
			Vector vector = new Vector();
			visitedQuesters.put(dis.readUTF(), vector);
			// Each map name carries its own short count of Short town indices.
			for (int j=0, valueCount=dis.readShort(); j<valueCount; j++)
			{
				vector.addElement(new Short(dis.readShort()));
			}
		}
		for (i=0, c=dis.readShort(); i<c; i++)
		{
			usedChests.put(dis.readUTF(), new Integer(dis.readShort()));
		}
		
		//спиок дороги до заданий
		loadWays(dis);
	}

	/**
	 * Reads seven way lists in a fixed order; it is also public, so the ways alone can be
	 * refreshed from a later stream.
	 */
	public void loadWays(DataInputStream dis) throws IOException
	{
		waysItemsDrop = readWays(dis);
		waysNeedMonsters = readWays(dis);
		waysNeedDecors = readWays(dis);
		waysNeedChests = readWays(dis);
		waysNeedQuesters = readWays(dis);
		waysNeedItems = readWays(dis);
		waysQuester = readWaysToMap(dis);
	}
	private int[][] readWays(DataInputStream dis) throws IOException
	{
		// A signed byte gives the number of way lists that follow.
		int[][] res = new int[dis.readByte()][];
		for (int i=0; i<res.length; i++)
		{
			res[i] = readWaysToMap(dis);
		}
		return res;
	}
	public static int[] readWaysToMap(DataInputStream dis) throws IOException
	{
		// Each entry is a byte code: 0 means a short town index follows and is stored times ten,
		// any other code is kept as is; e.g. bytes 0, then short 3, give 30, which calculateWays
		// divides back to town 3.
		int[] res = new int[dis.readByte()];
		int code;
		for (int i=0; i<res.length; i++)
		{
			code = dis.readByte();
			if (code == 0)
			{
				res[i] = dis.readShort() * 10;
			}
			else
			{
				res[i] = code;
			}
		}
		return res;
	}
	/**
	 * Returns 0 when the name has no entry.
	 */
	public static int getFullCountForNameMapCountMap(String name, Hashtable inMap)
	{
		int count = 0;
		Integer c;
		//<имя> . <Integer>
		c = (Integer)inMap.get(name);
		if (c != null)
		{
			count += c.intValue();
		}
		return count;
	}
	
	/**
	 * Расчет путей к целям задания,
	 * записывает в призначенные переменные.
	 * 
	 * 1, 2, 3, 4 - направления
	 * 6 - цель на текущей карте
	 * ид*10 - индекс города
	 */
	public void calculateWays(TileMap map, EnemysMap enemysMap, Strategist strateg)
	{
		// Results collect in Vectors deduplicated by tryAddWay and tryAddToVector and become
		// arrays at the end, so each call replaces all previous results.
		Vector calcWaysTownsV = new Vector();
		Vector calcWaysEnemysV = new Vector();
		Vector calcWaysDirectsV = new Vector();
		Vector calcWaysToMapsV = new Vector();
		
		// Cleared so the player arrow appears only when the current position data contains a 6.
		calcWaysPlayerId = -1;
		
		//Если задание выполнено - ведем обратно к квестеру
		isDoneCach = questSingle.isDone(strateg, this);
		if (isDoneCach)
		{
			// A finished quest routes only toward the quester; all other goals are ignored.
			int waysCount = waysQuester.length;
			for (int i=0; i<waysCount; i++)
			{
				int serverWay = waysQuester[i];
				switch (serverWay)
				{
					case 1:
					case 2:
					case 3:
					case 4:
						tryAddWay(calcWaysDirectsV, serverWay);
						break;
					case 6:
						//Если другой квестер не указан, то задание завершится у выдавшего его квестера - идем к нему
						for (int townInd=0; townInd<map.towns.length; townInd++)
						{
							Town town = map.towns[townInd];
							// Only towns of the type also passed for questers below are
							// considered; backToOtherQuester, when non-empty, selects the town by
							// name, otherwise the town whose typeInd equals the quest's
							// inMapQuesterInd.
							if (town.type == (409))
							{
								if (questSingle.backToOtherQuester.length() > 0)
								{
									if (town.typeIdName.equals(questSingle.backToOtherQuester))
									{
										tryAddWay(calcWaysTownsV, townInd);
									}
								}
								else
								{
									if (town.typeInd == questSingle.inMapQuesterInd)
									{
										tryAddWay(calcWaysTownsV, townInd);
									}
								}
							}
						}
						break;
					default:
						// Any other code is a town index times ten; e.g. 30 gives town 3.
						tryAddWay(calcWaysTownsV, serverWay/10);
				}
			}
			
			if (questSingle.questerMapWorldCoord != null)
			{
				tryAddToVector(calcWaysToMapsV, questSingle.questerMapWorldCoord);
			}
		}
		else
		{
			if (needToKillPlayerPos != null)
			{
				// With the initial empty ways array this loop adds nothing.
				int waysCount = needToKillPlayerPos.ways.length;
				for (int i=0; i<waysCount; i++)
				{
					int serverWay = needToKillPlayerPos.ways[i];
					switch (serverWay)
					{
						case 1:
						case 2:
						case 3:
						case 4:
							tryAddWay(calcWaysDirectsV, serverWay);
							break;
						case 6:
							// Случай с 6'кой - тоже стрелочка, тока особая, С идом игрока, а не города
							calcWaysPlayerId = needToKillPlayer.needToKillPlayerId;
							calcWaysPlayerPosXServer = needToKillPlayerPos.posX;
							calcWaysPlayerPosYServer = needToKillPlayerPos.posY;
							calcWaysPlayerPosXClient = -1;
							calcWaysPlayerPosYClient = -1;
							break;
						default:
							tryAddWay(calcWaysTownsV, serverWay/10);
					}
				}
				if (needToKillPlayerPos.mapWorldCoord != null)
				{
					tryAddToVector(calcWaysToMapsV, needToKillPlayerPos.mapWorldCoord);
				}
			}
			
			int i, j;
			//Подбор пути для выброса предметов
			for (i=0, j=questSingle.startDropItems.length; i<j; i++)
			{
				QuestSupStartDropItem el = questSingle.startDropItems[i];
				
				//Нужно ли вообще иттить - если уже все собрал - то незачем подбирать
				int countLimit = -1;
				// The drop's own count is the limit when positive; otherwise the largest count
				// among needItems of the same type is used. E.g. counts 3 and 5 give 5, and a
				// player holding 4 is still routed. With no match the limit stays -1 and routing
				// always happens.
				if (el.count > 0)
				{
					countLimit = Math.max(countLimit, el.count);
				}
				else
				{
					for (int needIndex=0; needIndex<questSingle.needItems.length; needIndex++)
					{
						QuestSupItemNeed needItem = questSingle.needItems[needIndex];
						if (needItem.typeId == el.typeId)
						{
							countLimit = Math.max(countLimit, needItem.count);
						}
					}
				}
				// Необходимый лимит - проверяем его
				if ((countLimit<0)||(strateg.getItemsTotalCount(el.typeId)<countLimit))
				{
					for (int wayInd=0, wayCount=waysItemsDrop[i].length; wayInd<wayCount; wayInd++)
					{
						int serverWay = waysItemsDrop[i][wayInd];
						tryAddServerWayForMonstersKill(enemysMap, serverWay, el.monsterName, calcWaysDirectsV, calcWaysTownsV, calcWaysEnemysV);
					}
					for (int coordInd=0, coordCount=el.mapsWorldCoords.length; coordInd<coordCount; coordInd++)
					{
						short[] coords = el.mapsWorldCoords[coordInd];
						if (coords != null)
						{
							tryAddToVector(calcWaysToMapsV, coords);
						}
					}
				}
			}
			
			//Подбор пути для предметов
			for (i=0, j=questSingle.needItems.length; i<j; i++)
			{
				QuestSupItemNeed el = questSingle.needItems[i];
				// Needed items are routed only while the inventory holds fewer than required.
				if (strateg.getItemsTotalCount(el.typeId) < el.count)
				{
					for (int wayInd=0, wayCount=waysNeedItems[i].length; wayInd<wayCount; wayInd++)
					{
						int serverWay = waysNeedItems[i][wayInd];
						
						switch (serverWay)
						{
							case 1:
							case 2:
							case 3:
							case 4:
								tryAddWay(calcWaysDirectsV, serverWay); 
								break;
							case 6:
								//Добавляем все ячейки карт, на которых есть искомый предмет
								for (int mapIndex=0; mapIndex<el.onMaps.length; mapIndex++)
								{
									QuestSupMapWithCoords onMap = el.onMaps[mapIndex];
									// Only entries for the current map are used; each coordinate
									// pair indexes map.cells, and the cell's town is routed when
									// its index is non-negative and its state is 0.
									if (onMap.map.equals(map.nameId))
									{
										for (int coordIndex=0; coordIndex<onMap.coords.length; coordIndex++)
										{
											try
												{
												int townInd = map.cells[onMap.coords[coordIndex][0]][onMap.coords[coordIndex][1]].townInd;
												if ((townInd>=0)&&(map.towns[townInd].state == 0))
												{
													tryAddWay(calcWaysTownsV, townInd);
												}
											}
											catch (Exception e)
											{
												// A failing coordinate is printed and skipped so the
												// remaining coordinates are still processed.
												e.printStackTrace();
											}
										}
									}
								}
								break;
							default :
								tryAddWay(calcWaysTownsV, serverWay/10);
						}
					}
					// World coordinates are added for every map holding the item, not only the
					// current one.
					for (int mapIndex=0, mapCount=el.onMaps.length; mapIndex<mapCount; mapIndex++)
					{
						QuestSupMapWithCoords onMap = el.onMaps[mapIndex];
						if (onMap.mapWorldCoord != null)
						{
							tryAddToVector(calcWaysToMapsV, onMap.mapWorldCoord);
						}
					}
				}
			}
	
			//Подбор пути для монстров
			for (i=0, j=questSingle.needMonsters.length; i<j; i++)
			{
				QuestSupMonsterTarget el = questSingle.needMonsters[i];
				// A monster goal is routed until its kill count reaches the required count.
				if (getFullCountForNameMapCountMap(el.monsterName, killedMonsters) < el.count)
				{
					for (int wayInd=0, wayCount=waysNeedMonsters[i].length; wayInd<wayCount; wayInd++)
					{
						int serverWay = waysNeedMonsters[i][wayInd];
						tryAddServerWayForMonstersKill(enemysMap, serverWay, el.monsterName, calcWaysDirectsV, calcWaysTownsV, calcWaysEnemysV);
					}
					for (int coordInd=0, coordCount=el.mapsWorldCoords.length; coordInd<coordCount; coordInd++)
					{
						short[] coords = el.mapsWorldCoords[coordInd];
						if (coords != null)
						{
							tryAddToVector(calcWaysToMapsV, coords);
						}
					}
				}
			}
			
			// Универсальный путь для декорации, честов и визитеров
			tryAddWaysToNeedIdsList(map, questSingle.needDecorators, usedDecorators, null, waysNeedDecors, 406, calcWaysDirectsV, calcWaysTownsV, calcWaysToMapsV);
			// Decorators, chests and questers share one routine; the number is the town type a 6
			// way must match, and only questers pass a visited map so towns already visited are
			// left out.
			tryAddWaysToNeedIdsList(map, questSingle.needChests, usedChests, null, waysNeedChests, 401, calcWaysDirectsV, calcWaysTownsV, calcWaysToMapsV);
			tryAddWaysToNeedIdsList(map, questSingle.needQuesters, usedQuesters, visitedQuesters, waysNeedQuesters, 409, calcWaysDirectsV, calcWaysTownsV, calcWaysToMapsV);
		}
		
		// перебиваем в массивы
		calcWaysTowns = vectorToIntArray(calcWaysTownsV);
		calcWaysEnemys = vectorToIntArray(calcWaysEnemysV);
		calcWaysDirects = vectorToIntArray(calcWaysDirectsV);
		calcWaysToMaps = vectorToShortShortArray(calcWaysToMapsV);
	}
	private int[] vectorToIntArray(Vector vector)
	{
		int[] res = new int[vector.size()];
		for (int i=0; i<vector.size(); i++)
		{
			res[i] = ((Integer)vector.elementAt(i)).intValue();
		}
		return res;
	}
	private short[][] vectorToShortShortArray(Vector vector)
	{
		short[][] res = new short[vector.size()][];
		for (int i=0; i<vector.size(); i++)
		{
			// The stored arrays are the same objects as in the quest data, not copies.
			res[i] = (short[])vector.elementAt(i);
		}
		return res;
	}
	private void tryAddWaysToNeedIdsList(TileMap map, 
	                                     QuestSupTextIdsNeed[] idsNeeds, 
									     Hashtable usedMap, 
									     Hashtable visitedMap, 
									     int[][] waysNeed, 
									     int townTypeReq, 
									     Vector calcDirectsWays, 
									     Vector calcTownsWays, 
									     Vector calcWaysToMapsV)
	{
		int i, j;
		i = 0;
		j = idsNeeds.length;
		for (; i<j; i++)
		{
			QuestSupTextIdsNeed el = idsNeeds[i];
			// A count of -1 keeps the goal routed however often it was used.
			if ((getFullCountForNameMapCountMap(el.name, usedMap) < el.count)||(el.count==-1))
			{
				for (int wayInd=0, wayCount=waysNeed[i].length; wayInd<wayCount; wayInd++)
				{
					int serverWay = waysNeed[i][wayInd];
					tryAddServerWayForTownsUse(map, serverWay, townTypeReq, el.name, visitedMap, calcDirectsWays, calcTownsWays);
				}
				for (int coordInd=0, coordCount=el.mapsWorldCoords.length; coordInd<coordCount; coordInd++)
				{
					short[] coords = el.mapsWorldCoords[coordInd];
					if (coords != null)
					{
						tryAddToVector(calcWaysToMapsV, coords);
					}
				}
			}
		}
	}
	/**
	 * Decodes one server way like the other branches, except that a 6 routes to towns matching
	 * both the required type and the name.
	 */
	private void tryAddServerWayForTownsUse(TileMap map, int serverWay, int townTypeReq, String townIdName, Hashtable visitedMap, Vector calcDirectsWays, Vector calcTownsWays)
	{
		switch (serverWay)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				tryAddWay(calcDirectsWays, serverWay);
				break;
			case 6: 
				addWaysToTownsByType(map, townTypeReq, townIdName, visitedMap, calcTownsWays);
				break;
			default :
				tryAddWay(calcTownsWays, serverWay/10);
		}
	}
	/**
	 * Same decoding, but a 6 routes to every enemy on the current map with the wanted name.
	 */
	private void tryAddServerWayForMonstersKill(EnemysMap enemysMap, int serverWay, String monsterName, Vector calcDirectsWays, Vector calcTownsWays, Vector calcEnemysWays)
	{
		switch (serverWay)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				tryAddWay(calcDirectsWays, serverWay);
				break;
			case 6: 
				addWaysToEnemyByName(enemysMap, monsterName, calcEnemysWays);
				break;
			default :
				tryAddWay(calcTownsWays, serverWay/10);
		}
	}
	private void addWaysToTownsByType(TileMap map, int townTypeReq, String townIdName, Hashtable visitedMap, Vector calcTownsWays)
	{
		int townsCount = map.towns.length;
		for (int townInd=0; townInd<townsCount; townInd++)
		{
			if ((map.towns[townInd].type == townTypeReq)&&(map.towns[townInd].typeIdName.equals(townIdName)))
			{
				Vector list;
				if (visitedMap == null)
				{
					list = null; // Посещения не учитываются
				}
				else
				{
					list = (Vector)visitedMap.get(map.nameId);
				}
				// The cast to short is needed because visited entries are Short and must equal by
				// type and value.
				if ((list == null)||(!list.contains(new Short((short)townInd))))
				{
					tryAddWay(calcTownsWays, townInd);
				}
			}
		}
	}
	private void addWaysToEnemyByName(EnemysMap enemysMap, String monsterName, Vector calcEnemysWays)
	{
		int enemysCount = enemysMap.Enemys.length;
		for (int enemyInd=0; enemyInd<enemysCount; enemyInd++)
		{
			if (enemysMap.Enemys[enemyInd].nameId.equals(monsterName))
			{
				tryAddWay(calcEnemysWays, enemyInd);
			}
		}
	}
	/**
	 * Integer equality is by value, so a way already present is not added twice.
	 */
	private void tryAddWay(Vector v, int way)
	{
		Integer wayValue = new Integer(way);
		if (!v.contains(wayValue))
		{
			v.addElement(wayValue);
		}
	}
	/**
	 * Entries count as equal when their first two values match, e.g. {3,7} is not added twice;
	 * every caller checks for null first.
	 */
	private void tryAddToVector(Vector v, short[] val)
	{
		for (int i=0, size=v.size(); i<size; i++)
		{
			short[] el = (short[])v.elementAt(i);
			if ((el != null)||(val != null))
			{
				if ((el != null)&&(val != null))
				{
					if ((el[0]==val[0])&&(el[1]==val[1]))
					{
						return;
					}
				}
			}
		}
		v.addElement(val);
	}
}
