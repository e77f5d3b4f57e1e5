/*
 * Reads one UTF string and, in apply, shows it as floating text through the shared game commons.
 */
package Moduls.indirectevents;

import Base.GameCommons;

import java.io.DataInputStream;

public class HeroEventFloatMessage extends HeroEvent {

	private String message;

	public void loadFromStream(DataInputStream dis) throws Exception {
		message = dis.readUTF();
	}

	public void apply() throws Exception {
		GameCommons.instance.showFloatText(this.message);
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
