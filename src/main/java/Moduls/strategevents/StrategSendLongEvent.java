/*
 * Reads one long from the stream and, depending on the element id, stores it as the strategist's
 * protection or VIP status end time.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendLongEvent extends StrategSendEvent {
	
	public long content;

	protected StrategSendLongEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		content = dis.readLong();
	}

	
	public void applyForStrateg() throws Exception {
		switch (elementId) {
			case -100: {
				Strategist.instance.protectionStatusEndTime = content;
			} break;
			case -102: {
				Strategist.instance.vipStatusEndTime = content;
			} break;
			// Ids other than -100 and -102 throw an IOException, so neither end time changes.
			default: throw new IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
		}
	}

}
