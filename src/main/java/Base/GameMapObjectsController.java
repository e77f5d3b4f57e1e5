/*
 * Reacts to the hero reaching an object of the current map by dispatching on the object's type.
 * Signs, sellers and questers open menus. Chests and decor creators change the map locally and
 * record the use with the quest system and the global map thread. Portals and heat objects send a
 * blocking request and apply its reply. Local map changes go through setTownState. The nested
 * quester menu keeps its quester, offered quests and current quest in static fields, so its steps
 * share one dialog's state.
 */
package Base;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSupport;
import SyleNor.ListTypes.ItemsMenuList;
import SyleNor.ListTypes.OtherMenuList;

import Moduls.StrategGraphic;
import Moduls.Strategist;
import Moduls.TileMap;
import Moduls.Town;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestSingle;
import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestsOnMap;

import java.util.Vector;

public class GameMapObjectsController {

	public static GameMapObjectsController instance = new GameMapObjectsController();

	/**
	 * the hero reached or crossed the map object (town) townInd
	 * @return true if the object took the interaction (menu, teleport, use)
	 */
	public boolean analisMapObject(int townInd, boolean justCheck) {
		TileMap map = Com.currentGameMap;
		Town town = map.towns[townInd];
		// Inactive objects are rejected before justCheck is looked at, so a check call only
		// reports activatability and never changes state.
		if (!town.isActivateable(map))
			return false;
		if (justCheck)
			return true;
		// The activation time is stamped before the type switch, so even types that fall to
		// default get it.
		town.activedAtTime = Mystery.currentTimeMillis;
		switch (town.type) {
		case Town.TYPE_SIGN:
			// Marks the menu as opened from the game view; ItemsMenuList reads this flag to choose
			// the back target of its slot menu.
			GameCommons.instance.isFromGameMenu = true;
			new MenuList(-1, -2).showOKMenu(MenuList.MENU_ID_INNER_INFO_OK, town.Name);
			return true;
		case Town.TYPE_CHEST:
			// State 1 with the ruin sprite shows the chest as opened; the use is then reported to
			// the quest system and to the global map thread, followed by a light and a floating
			// note.
			setTownState(map, town, 1);
			QuestStrateg.instance.tryAddChestUse(map.nameId, (short) townInd, town.typeIdName);
			addUsedTown(townInd);
			addLight(town);
			GameCommons.instance.showFloatText("Сундук открыт");
			return true;
		case Town.TYPE_DECOR_CREATOR:
			// Unlike a chest, this sets the state directly without the sprite swap of
			// setTownState, and instead adds the creator's own decors to the map.
			town.state = 1;
			map.addDecors(((Town.AddingDecorCreator) town.additional).creatingDecs, true);
			QuestStrateg.instance.tryAddDecoratorUse(map.nameId, (short) townInd, town.typeIdName);
			addUsedTown(townInd);
			addLight(town);
			GameEffects.instance.startQuake(1000);
			return true;
		case Town.TYPE_ITEMS_SELLER:
		case Town.TYPE_PET_SELLER:
			GameCommons.instance.isFromGameMenu = true;
			new ItemsMenuList().showSellerMenu(townInd);
			return true;
		case Town.TYPE_MAP_PORTAL:
		case Town.TYPE_POINT_PORTAL:
			// Controls, path and camera are reset only on the success reply; waitChangeMap is
			// raised when the hero's map index no longer equals this map's server index.
			if (useOnServer(townInd)) {
				Com.GameTh.playerControllDisableAll();
				Com.GameTh.myPathReset();
				Com.cameraWorld.resetSmooth();
				GameEffects.instance.addLight(Strategist.instance.cx, Strategist.instance.cy, 1000, Com.cameraWorld);
				if (Strategist.instance.curMapInd != map.serverIndex)
					Com.GameTh.waitChangeMap = true;
			}
			return true;
		case Town.TYPE_HEAT_START:
		case Town.TYPE_HEAT_FINISH:
			// The result is ignored; the reply's message, if any, is the only feedback.
			useOnServer(townInd);
			return true;
		case Town.TYPE_QUESTER:
			// The use is recorded on the global map only when the quest system accepts it;
			// finished quests are handed in first, and the offer list opens only if nothing was
			// handed in.
			if (QuestStrateg.instance.tryAddQuesterUse(map.nameId, (short) townInd, town.typeIdName))
				addUsedTown(townInd);
			MenuSupport.instance.curActiveTownInd = townInd;
			if (!checkQuestsForDone(map, town.typeInd))
				new QuesterMenuList().showQuester(map.questers[town.typeInd]);
			return true;
		default:
			return false;
		}
	}

	// hands in the finished quests of the quester (qNum) or of the map (-1); false if there was nothing to hand in
	private static boolean checkQuestsForDone(TileMap map, int qNum) {
		try {
			// The result array holds a code in element 0 and a text in element 1; the codes are
			// compared with ==, so they must be the QuestStrateg constants themselves.
			String[] res = QuestStrateg.instance.checkGetnQuestsForDone(map, qNum, qNum < 0 ? null : map.questers[qNum], Strategist.instance, true);
			if (res[0] == QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS || res[0] == QuestStrateg.QUESTS_CHECK_RESULT_CANT_GIVE_REWARD)
				new OtherMenuList().showOKMenu(185, res[1]);
			else if (res[0] == QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_FLOAT || res[0] == QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_ERROR)
				GameCommons.instance.showFloatText(res[1]);
			return res[0] != QuestStrateg.QUESTS_CHECK_RESULT_NOTHING;
		} catch (Exception e) {
			e.printStackTrace();
			GameCommons.instance.showFloatText("Ошибка при попытке сдать квест");
			// A failure counts as "something handled", so the caller does not open the quester
			// menu after an error.
			return true;
		}
	}

	// a map object beaten in a battle (BattleTh.appleBattleRes, enemy type 1)
	public static void destroyMapObject(int townInd) {
		TileMap map = Com.currentGameMap;
		// A map without towns or an out-of-range index is ignored without effects.
		if (map.towns == null || townInd < 0 || townInd >= map.towns.length)
			return;
		Town town = map.towns[townInd];
		setTownState(map, town, 1);
		// The death effect is drawn at the object's position lifted by addingHeight, followed by a
		// short quake.
		GameEffects.instance.startDeadHero(town.dx, town.dy + town.addingHeight);
		GameEffects.instance.startQuake(500);
	}

	// the server does not agree with the used objects of this map (reply 4140004): reload the map with its objects
	public static void brokeMapObjectsOrder() {
		Com.currentGameMap.serverIndex = -1;
	}

	private static void setTownState(TileMap map, Town town, int state) {
		// The state is set first, then the tile decor is swapped to RuinSpriteInd, the map buffer
		// is redrawn and the minimap rebuilt, so all three show the new look.
		town.state = state;
		map.decorModifiNoBack(town.cx, town.cy, town.RuinSpriteInd, town.addingHeight);
		GameCommons.instance.redrawMapBuffer();
		map.initMiniMap();
	}

	private static void addUsedTown(int townInd) {
		// gmTh may be null; the use is then simply not recorded there.
		if (GlobalMapTh.gmTh != null)
			GlobalMapTh.gmTh.addUsedTown((short) townInd);
	}

	private static void addLight(Town town) {
		GameEffects.instance.addLight(town.dx, town.dy + town.addingHeight + town.getEncloseCoord(), 1000, Com.cameraWorld);
	}

	// request 6110000: i16 townInd, utf mapId, i32 heroX, i32 heroY; reply 6110001: BLOCK, utf message; 6110002: utf message
	private static boolean useOnServer(int townInd) {
		boolean res = false;
		// Stop follows the try block, so the progress bar is cleared on success, on any reply code
		// and after an exception.
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(6110000);
			request.dos.writeShort(townInd);
			request.dos.writeUTF(Strategist.instance.curMapId);
			request.dos.writeInt(Strategist.instance.cx);
			request.dos.writeInt(Strategist.instance.cy);
			Com.sendRequest(request);
			int pack = request.dis.readInt();
			if (pack == 6110001) {
				// Only 6110001 carries a data block, and it must be read before the message string
				// that both known replies end with; any other reply code returns false with
				// nothing read.
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				res = true;
			}
			if (pack == 6110001 || pack == 6110002) {
				String message = request.dis.readUTF();
				if (message.length() > 0)
					GameCommons.instance.showFloatText(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		return res;
	}

	// quests a quester gives: 192 list, 193 take?
	private static class QuesterMenuList extends MenuList {
		/**
		 * Static, so the menu callbacks of any instance see the quester and list set by
		 * showQuester.
		 */
		private static QuestsOnMap quester;
		private static Vector quests = new Vector();
		private static QuestSingle curQuest;

		QuesterMenuList() {
			super(192, -2);
		}

		void showQuester(QuestsOnMap onMap) {
			quester = onMap;
			quests = onMap.getQuestsForTake(Strategist.instance, QuestStrateg.instance);
			// In random mode a single random quest from the list is kept; a list of one or none is
			// left as it is.
			if (onMap.workState == QuestsOnMap.WORK_STATE_RANDOM && quests.size() > 1) {
				Object one = quests.elementAt(Mystery.RandInt(quests.size()));
				quests.removeAllElements();
				quests.addElement(one);
			}
			GameCommons.instance.isFromGameMenu = true;
			// No quests shows the quester's endText or a default text; a single quest with
			// showYesNo goes straight to the take confirmation and skips list 192.
			if (quests.size() == 0)
				showOKMenu(MENU_ID_INNER_INFO_OK, onMap.endText.length() > 0 ? onMap.endText : "Нет новых заданий");
			else if (quests.size() == 1 && ((QuestSingle) quests.elementAt(0)).showYesNo)
				tryTake((QuestSingle) quests.elementAt(0));
			else
				MenuManager.instance.showMenu(this, 192);
		}

		protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
			Vector res = new Vector();
			// Names are added in list order, so a list index is also the index into quests for
			// hints and clicks.
			for (int i = 0; i < quests.size(); i++)
				res.addElement(((QuestSingle) quests.elementAt(i)).name);
			return res;
		}

		protected void onGenerateHintEvent(int menuId, int index) {
			QuestSingle single = (QuestSingle) quests.elementAt(index);
			showTopHintText(single.name + "\n" + single.getDescription(Strategist.instance, null));
			showMonsters(single.getMobsToDraw());
			showStrateg(single.getStrategToDraw(null));
		}

		protected void onListClickEvent(int menuId, int index) {
			tryTake((QuestSingle) quests.elementAt(index));
		}

		private void tryTake(QuestSingle single) {
			curQuest = single;
			// A quest marked takeOnlyIfFinishable can be taken only when its conditions are
			// already met.
			if (single.takeOnlyIfFinishable && !single.isDone(Strategist.instance, null))
				showFloatMessage("Условия квеста не выполнены");
			else if (single.showYesNo) {
				int[][] mobs = single.getMobsToDraw();
				StrategGraphic strateg = single.getStrategToDraw(null);
				// The dialog text is overrideTextOnYesNo when set; otherwise it is the quester's
				// startText, a blank line, then name, description and the question, with graphics
				// shown only when present.
				showYesNoMenu(193, single.overrideTextOnYesNo.length() > 0 ? single.overrideTextOnYesNo
						: (quester.startText.length() > 0 ? quester.startText + "\n\n" : "") + single.name + "\n" + single.getDescription(Strategist.instance, null) + "\nВзять квест?",
						strateg != null, strateg, false, -1, -1, mobs != null, mobs);
			} else
				take();
		}

		protected void onYesNoEnterEvent(int menuId, boolean yes) {
			// Declining returns to the list only when there is more than one quest; otherwise the
			// menu closes.
			if (yes)
				take();
			else if (quests.size() > 1)
				MenuManager.instance.showMenu(this, 192);
			else
				closeMenu();
		}

		// request 4141010: utf inMap, i16 questerInd, i16 questInd; reply 4141011: BLOCK
		private void take() {
			boolean taken = false;
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			try {
				request.writeHeader(4141010);
				curQuest.saveToStreamId(request.dos);
				Com.sendRequest(request);
				// Only reply 4141011 with its applied block counts as taken; the menu closes in
				// every case before the result is shown.
				if (request.dis.readInt() == 4141011) {
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					taken = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			closeMenu();
			if (!taken) {
				showFloatMessage("Не удалось взять квест");
				return;
			}
			// The taken quest is looked up in the player's quests; the compass switches to it only
			// when found and switchCompass is set, otherwise a floating note confirms taking.
			QuestInPlayer quest = QuestStrateg.instance.findGetnQuest(curQuest);
			if (quest != null && curQuest.switchCompass)
				QuestStrateg.instance.changeCompassedQuest(quest);
			else
				showFloatMessage(curQuest.name + "\nквест взят");
			// Quests that can be handed in right away are checked at once for the quester they
			// belong to.
			if (curQuest.isFreeForDone())
				checkQuestsForDone(Com.currentGameMap, curQuest.inMapQuesterInd);
		}
	}
}
