/*
 * Reads the leader name and, in apply, opens a yes/no menu whose prompt includes that name.
 * Background clicks are disabled, so the menu must be answered.
 */
package Moduls.indirectevents;

import SyleNor.ListTypes.OtherMenuList;

import java.io.DataInputStream;

public class HeroEventPartyInvite extends HeroEvent {

	private String leaderName;

	public void loadFromStream(DataInputStream dis) throws Exception {
		leaderName = dis.readUTF();
	}

	public void apply() throws Exception {
		OtherMenuList menuList = new OtherMenuList();
		menuList.showYesNoMenu(166, "Присоединиться к отряду " + leaderName + "?");
		menuList.disableBackgroundClick();
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
