/*
 * Asks the server for the list of recorded battles each time items are generated and stores the
 * entries in MenuSupport.instance.otherPlayers. It shows a header and then one "name time" line
 * per battle. Item 0 is the header, so hints and clicks use itemIndex - 1, and a click starts
 * watching the battle by its logId.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.NetRequest;

import SyleNor.MenuList;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import Moduls.StrategGraphic;

import ralroto.BattleManager;

import java.util.Vector;

public class BattleListMenuList extends MenuList {
	public BattleListMenuList(int id, int backMenu, String[] list) {
		super(id, backMenu, list);
	}

	@Override
	protected void onGenerateHintEvent(int menuId, int itemIndex) {
		hideStrateg();
		if (itemIndex == 0) {
			showTopHintText("Чтобы посмотреть бой, выбери его из списка");
		} else {
			showTopHintText(MenuSupport.instance.otherPlayers[itemIndex - 1].aboutMe);
			showStrateg(MenuSupport.instance.otherPlayers[itemIndex - 1].strategGraphic);
		}
	}

	@Override
	protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
		Vector v = super.onGenerateItemsAndSkipsEvent(menuId);
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4623000);
			Com.sendRequest(request);
			int pack = request.dis.readInt();
			// Any other reply shows only a back item and leaves otherPlayers holding its earlier
			// contents.
			if (pack != 4623001 && pack != 4624001) {
				v.addElement("Назад");
			} else {
				// Reply layout: a count, then for each battle two UTF strings, a StrategGraphic,
				// an int id, a time string and a logId string. The read order must match this
				// exactly.
				MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
				int i = 0;
				for (i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
					MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis.readUTF(), request.dis.readUTF(), 0,
							new StrategGraphic(request.dis));
					MenuSupport.instance.otherPlayers[i].id = request.dis.readInt();
					MenuSupport.instance.otherPlayers[i].time = request.dis.readUTF();
					MenuSupport.instance.otherPlayers[i].logId = request.dis.readUTF();
				}
				v.addElement("Бои:");
				for (i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
					v.addElement(MenuSupport.instance.otherPlayers[i].name + " " + MenuSupport.instance.otherPlayers[i].time);
				}
			}
		} catch (Exception e) {
			// Catching here lets Stop run and returns whatever items were added before the
			// failure.
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		return v;
	}

	@Override
	protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
		// Item 0 is the header and does nothing.
		if (itemIndex > 0) {
			BattleManager.startWatchBattle(MenuSupport.instance.otherPlayers[itemIndex-1].logId);
		}
	}
}
