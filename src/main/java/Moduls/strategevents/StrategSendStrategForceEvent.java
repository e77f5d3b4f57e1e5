/*
 * Reads a byte-counted run of Higher records into its own vector. On apply it clears the
 * strategist's GP_Army and makes this vector the strategist's GP_Highers.
 */
package Moduls.strategevents;

import Moduls.Higher;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.util.Vector;

public class StrategSendStrategForceEvent extends StrategSendEvent {
	
	public Vector highers = new Vector(); //Higher

	protected StrategSendStrategForceEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		int count = dis.readByte();
		// Clearing first means a second load of the same event replaces the earlier records
		// instead of appending to them.
		highers.removeAllElements();
		for (int i=0; i<count; i++) {
			highers.addElement(new Higher());
			((Higher) highers.lastElement()).LoadFromStream(dis);
		}
	}

	
	public void applyForStrateg() throws Exception {
		Strategist.instance.GP_Army.removeAllElements();
		Strategist.instance.GP_Highers = highers;
	}
	
}
