/*
 * Reads a byte-counted list of party entries, each a UTF string and two ints, and hands the whole
 * array to the strategist's transferPartyInfo on apply.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;

public class StrategSendPartyContentEvent extends StrategSendEvent {
	
	public StrategEventSupportPartyElement[] content;
	
	protected StrategSendPartyContentEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		// The count is one signed byte, so at most 127 entries fit; a negative count makes the
		// array allocation throw.
		content = new StrategEventSupportPartyElement[dis.readByte()];
		for (int i=0 ;i<content.length; i++) {
			StrategEventSupportPartyElement el = new StrategEventSupportPartyElement(
				dis.readUTF(),
				dis.readInt(),
				dis.readInt()
			);
			content[i] = el; 
		}
	}

	
	public void applyForStrateg() throws Exception {
		Strategist.instance.transferPartyInfo(content);
	}
	
}
