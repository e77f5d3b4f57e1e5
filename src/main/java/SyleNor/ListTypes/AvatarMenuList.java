/*
 * Lists the player races in one of two modes chosen by
 * MenuSupport.instance.isCreateStrategFromServiceMenu. In service mode each race gets one entry
 * for the hero's current gender, and picking a race starts a paid race change. Otherwise each race
 * gets two entries, one per gender, and picking one stores race and gender in Com before the name
 * step opens. The hints vector is built next to the items so that hint lookups can use the item
 * index. The paid change asks for confirmation (108); a yes sends Com.newg_sprite to the server
 * and applies the reply.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Delegate;

import SyleNor.MenuList;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.StrategRace;
import Moduls.Strategist;

import java.util.Vector;

public class AvatarMenuList extends MenuList {
	public AvatarMenuList(int id, int backMenu, String[] list) {
		super(id, backMenu, list);
	}

	@Override
	protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
		Vector res = super.onGenerateItemsAndSkipsEvent(menuId);
		// Rebuilt on every generation so that stale descriptions from an earlier mode never
		// remain.
		hints = new Vector();
		clearSkips();
		if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
			for (int i = 0; i < StrategRace.strategRaces.length; i++) {
				StrategRace strategRace = StrategRace.strategRaces[i];
				res.addElement(strategRace.names[Strategist.instance.GP_Gender]);
				hints.addElement(strategRace.descriptions[Strategist.instance.GP_Gender]);
				if (!strategRace.availableForPlayer) {
					// Skips the entry just added, at the last index, so an unavailable race cannot
					// be selected.
					addSkip(res.size() - 1);
				}
			}
		} else {
			for (int i = 0; i < StrategRace.strategRaces.length; i++) {
				StrategRace strategRace = StrategRace.strategRaces[i];
				res.addElement(strategRace.names[0]);
				res.addElement(strategRace.names[1]);
				hints.addElement(strategRace.descriptions[0]);
				hints.addElement(strategRace.descriptions[1]);
				if (!strategRace.availableForPlayer) {
					// Both gender entries of an unavailable race are skipped; with no prefix
					// items, race 2 sits at items 4 and 5.
					addSkip(res.size() - 2);
					addSkip(res.size() - 1);
				}
			}
		}
		return res;
	}

	@Override
	protected void onGenerateHintEvent(int menuId, int itemIndex) {
		showTopHintText(hints.elementAt(itemIndex).toString());
		if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
			showStrateg(StrategRace.strategRaces[itemIndex].getStrategGraphic(Strategist.instance.GP_Gender));
		} else {
			// Two entries per race, so itemIndex 5 gives race 5/2 = 2 and gender 5%2 = 1.
			showStrateg(StrategRace.strategRaces[itemIndex / 2].getStrategGraphic(itemIndex % 2));
		}
	}

	@Override
	protected int onGenerateBackIdEvent(int menuId) {
		return MenuSupport.instance.isCreateStrategFromServiceMenu ? 37 : super.onGenerateBackIdEvent(menuId);
	}

	@Override
	protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception {
		switch (backIndex) {
			case 108:
				if (res) {
					// Crystals are checked again at confirmation; if they fall short, the buy
					// offer is shown and the break skips the return to menu 37.
					if (Strategist.instance.GP_Crystals < Com.c_serv_class_cost) {
						ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_serv_class_cost);
						break;
					}
					// The progress bar wraps the blocking request. Stop still runs when reading
					// the reply throws, because that exception is caught inside.
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					request.writeHeader(1457200);
					// Com.newg_sprite already holds the race chosen in onListClickEvent before
					// this dialog was opened.
					request.dos.writeInt(Com.newg_sprite);
					Com.sendRequest(request);
					try {
						int pack = request.dis.readInt();
						// Reply codes other than these two are ignored silently.
						switch (pack) {
							case 1457201:
								IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
								break;
							case 1457202:
								GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
				}
				showListMenu(37);
				break;
		}
	}
	
	@Override
	protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
		int race, gender;
		if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
			race = itemIndex;
			gender = Strategist.instance.GP_Gender;
		} else {
			race = itemIndex / 2;
			gender = itemIndex % 2;
		}
		if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
			// Picking the hero's current race only shows a message and costs nothing.
			if (race == Strategist.instance.GP_Race) {
				GameCommons.instance.showFloatText("Это твоя раса", 4000);
			} else {
				// Stored before the dialog opens, because the confirmation handler sends this
				// value.
				Com.newg_sprite = race;
				if (Strategist.instance.GP_Crystals < Com.c_serv_class_cost) {
					ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_serv_class_cost);
				} else {
					showYesNoMenu(108,
						"Цена " + Integer.toString(Com.c_serv_class_cost) + "\u027e\u027f. Сменить расу героя?");
				}
			}
		} else {
			// Creation mode has no cost check and passes race and gender through Com fields to the
			// name selection menu.
			Com.newg_sprite = race;
			Com.newg_pol = gender;
			(new OtherMenuList()).startSelectNameMenu();
		}
	}
}
