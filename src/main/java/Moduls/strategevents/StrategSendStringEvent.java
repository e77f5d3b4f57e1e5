/*
 * Reads one UTF string and, depending on the element id, stores it as the strategist's GP_Name
 * (-120) or GP_AboutMe (-114).
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendStringEvent extends StrategSendEvent {
	
	public String content;

	protected StrategSendStringEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		// readUTF expects a two-byte length followed by modified UTF-8 bytes.
		content = dis.readUTF();
	}

	public void applyForStrateg() throws Exception {
		switch (elementId) {
			case -120: {
				Strategist.instance.GP_Name = content;
			} break;
			case -114: {
				Strategist.instance.GP_AboutMe = content;
			} break;
			// Other ids throw an IOException and leave the strategist unchanged.
			default: throw new IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
		}
	}

}
