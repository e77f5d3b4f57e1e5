/*
 * Reads a party state, a party id and a text. Apply stores the state and id on the strategist and
 * shows the text as floating text, passing 3000 as its display time.
 */
package Moduls.indirectevents;

import Base.GameCommons;

import Moduls.Strategist;

import java.io.DataInputStream;

public class HeroEventPartyState extends HeroEvent {

	private byte partyState;
	private int partyId;
	private String stateInfo;

	public void loadFromStream(DataInputStream dis) throws Exception {
		// The stream order is a byte state, an int id, then a UTF text.
		partyState = dis.readByte();
		partyId = dis.readInt();
		stateInfo = dis.readUTF();
	}

	public void apply() throws Exception {
		Strategist.instance.partyState = partyState;
		Strategist.instance.partyId = partyId;
		GameCommons.instance.showFloatText(stateInfo, 3000);
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
