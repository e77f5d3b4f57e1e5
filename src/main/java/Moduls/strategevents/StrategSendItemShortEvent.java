/*
 * Sets the count of one inventory item. loadFromStream reads a short index and a short value, and
 * applyForStrateg writes the value to that item's count when the key is 111.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendItemShortEvent extends StrategSendEvent {
    public short itemInd;
    public short content;

    protected StrategSendItemShortEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        content = dis.readShort();
    }

    public void applyForStrateg() throws Exception {
        switch (elementId) {
            case 111:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).count = content;
                break;
            default:
                // Any other key throws IOException, so this class serves key 111 only.
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }
}
