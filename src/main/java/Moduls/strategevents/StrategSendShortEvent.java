/*
 * Reads one short and, depending on the element id, stores it in the strategist's GP_Level,
 * GP_SkillPoints or unstableCount field; any other id throws an IOException.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendShortEvent extends StrategSendEvent {
	
	public short content;

	protected StrategSendShortEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		// DataInputStream reads two bytes, high byte first.
		content = dis.readShort();
	}

	
	public void applyForStrateg() throws Exception {
		switch (elementId) {
			case -118: {
				Strategist.instance.GP_Level = content;
			} break;
			case -115:{
				Strategist.instance.GP_SkillPoints = content;
			} break;
			case -122: {
				Strategist.instance.unstableCount = content;
			} break;
			default: throw new IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
		}
	}

}
