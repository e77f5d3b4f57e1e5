/*
 * Reads a byte-counted list of shorts, widened to ints, and, depending on the element id, stores
 * the array as the strategist's GP_SelfSkillsLevels or GP_AddSkillsLevels.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendShortArrayEvent extends StrategSendEvent {
	
	public int[] content;

	protected StrategSendShortArrayEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		content = new int[dis.readByte()];
		for (int i=0; i<content.length; i++) {
			// Each short is sign-extended, so values from -32768 to 32767 are kept exactly as
			// read.
			content[i] = (int) dis.readShort();
		}
	}

	
	public void applyForStrateg() throws Exception {
		switch (elementId) {
			case -109: {
				Strategist.instance.GP_SelfSkillsLevels = content;
			} break;
			case -79: {
				Strategist.instance.GP_AddSkillsLevels = content;
			} break;
			default: throw new IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
		}
	}

}
