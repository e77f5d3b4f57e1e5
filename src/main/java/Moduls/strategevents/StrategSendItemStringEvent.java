/*
 * Reads an item index and a UTF string, then stores the string as the description of the inventory
 * item at that index in the strategist's items; loadFromStream must run before applyForStrateg.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendItemStringEvent extends StrategSendEvent {
	
	public short itemInd;	
	public String content;

	protected StrategSendItemStringEvent(byte elementId) {
		super(elementId);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		itemInd = dis.readShort();
		content = dis.readUTF();
	}

	
	public void applyForStrateg() throws Exception {
		switch (elementId) {
			case 121: {
				((InventoryItem) Strategist.instance.items.elementAt(itemInd)).description = content;
			} break;
			// Any id other than 121 fails with an IOException and changes no item.
			default: throw new IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
		}
	}

}
