/*
 * Reads a short-counted list of PlayersTrade records into a vector and passes the whole vector to
 * the strategist's applyIncomeTrades on apply.
 */
package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.trading.PlayersTrade;

import java.io.DataInputStream;
import java.util.Vector;

public class StrategTradesFullSynchEvent extends StrategSendEvent {
	
	public Vector trades = new Vector();

	protected StrategTradesFullSynchEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		short size = dis.readShort();
		// A zero or negative count reads no trades and leaves the vector as it was.
		for (int i=0;i<size; i++) {
			trades.addElement(new PlayersTrade(dis));
		}
	}

	
	public void applyForStrateg() throws Exception {
		Strategist.instance.applyIncomeTrades(trades);
	}

}
