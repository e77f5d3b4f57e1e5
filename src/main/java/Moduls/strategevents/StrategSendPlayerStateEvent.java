/*
 * Reads a single state byte. The normal apply step does nothing, and the byte reaches
 * PlayerGameState only in onAfterDataVersionApply.
 */
package Moduls.strategevents;

import Moduls.PlayerGameState;

import java.io.DataInputStream;

public class StrategSendPlayerStateEvent extends StrategSendEvent {
	
	public byte content; 

	protected StrategSendPlayerStateEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		content = dis.readByte();
	}

	public void applyForStrateg() throws Exception {
	}
	
	public int applyPriority() { return 2; };
	
	
	public void onAfterDataVersionApply() throws Exception {
		PlayerGameState.instance.set(content);
	}

}
