/*
 * Reads a boolean flag and, only when it is true, a UTF string. For id -83 it sets the
 * strategist's clan membership and clan icon from that string.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendStringNullEvent extends StrategSendEvent {
	
	public String content;

	protected StrategSendStringNullEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		if (dis.readBoolean()) {
			content = dis.readUTF();
		} else {
			content = null;
		}
	}

	public void applyForStrateg() throws Exception {
		switch (elementId) {
			case -83: {
				Strategist.instance.isInClan = (content != null);
				// Without a string, isInClan is false and clanIcon becomes empty rather than null.
				Strategist.instance.clanIcon = (content == null)?"":content;
			} break;
			default: throw new IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
		}
	}

}
