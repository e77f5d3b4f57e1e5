/*
 * Party info is parsed straight into the strategist during loading, so apply has nothing left to
 * do.
 */
package Moduls.indirectevents;

import Moduls.Strategist;

import java.io.DataInputStream;

public class HeroEventPartyInfo extends HeroEvent {

	public void loadFromStream(DataInputStream dis) throws Exception {
		Strategist.instance.loadPartyInfo(dis);
	}

	public void apply() throws Exception {
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
