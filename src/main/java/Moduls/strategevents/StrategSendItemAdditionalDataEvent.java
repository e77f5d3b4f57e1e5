/*
 * Refreshes the additional data of one inventory item. The payload is read into a temporary
 * InventoryItem and then transferred onto the item at the sent index.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;

public class StrategSendItemAdditionalDataEvent extends StrategSendEvent {
    public short itemInd;
    public InventoryItem itemContent;

    protected StrategSendItemAdditionalDataEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        // The blank item only carries the data read by readAdditional and is not inserted into the
        // item list.
        itemContent = new InventoryItem();
        itemContent.readAdditional(dis);
    }

    public void applyForStrateg() throws Exception {
        ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).transferAdditional(itemContent);
    }
}
