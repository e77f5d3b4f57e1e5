/*
 * Carries no payload, so loading reads nothing and apply only shows a fixed floating text line.
 */
package Moduls.indirectevents;

import Base.GameCommons;

import java.io.DataInputStream;

public class HeroEventToSold extends HeroEvent {

	public void loadFromStream(DataInputStream dis) throws Exception {
	}

	public void apply() throws Exception {
		GameCommons.instance.showFloatText("Ушло в сбытое");
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
