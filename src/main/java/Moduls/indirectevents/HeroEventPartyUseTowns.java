/*
 * Reads a list of town indexes and a list of decor triples, all sent as shorts. Apply marks
 * matching towns on the current map as used and reports each one to the quest tracker. It then
 * adds the decors to the map.
 */
package Moduls.indirectevents;

import Base.Com;

import Moduls.Town;
import Moduls.quests.QuestStrateg;

import java.io.DataInputStream;

public class HeroEventPartyUseTowns extends HeroEvent {

	private int[][] creatingDecsList;
	private int[] townsList;

	public void loadFromStream(DataInputStream dis) throws Exception {
		// Counts are shorts too. Each decor entry is three shorts whose meaning is defined by
		// addDecors.
		int count = dis.readShort();
		townsList = new int[count];
		for (int i = 0; i < count; i++) {
			townsList[i] = dis.readShort();
		}
		count = dis.readShort();
		creatingDecsList = new int[count][];
		for (int i = 0; i < count; i++) {
			creatingDecsList[i] = new int[3];
			creatingDecsList[i][0] = dis.readShort();
			creatingDecsList[i][1] = dis.readShort();
			creatingDecsList[i][2] = dis.readShort();
		}
	}

	public void apply() throws Exception {
		for (int i = 0; i < townsList.length; i++) {
			int ind = townsList[i];
			if (ind >= 0 && ind < Com.currentGameMap.towns.length) {
				Town town = Com.currentGameMap.towns[ind];
				// Only towns of type 406 in state 0 change, so a town listed twice is reported
				// once at most.
				if (town.type == 406 && town.state == 0) {
					town.state = 1;
					QuestStrateg.instance.tryAddDecoratorUse(Com.currentGameMap.nameId, (short) ind, town.typeIdName);
				}
			}
		}

		// This runs even when no town changed, and an empty decor list is passed on as is.
		Com.currentGameMap.addDecors(creatingDecsList, true);

	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
