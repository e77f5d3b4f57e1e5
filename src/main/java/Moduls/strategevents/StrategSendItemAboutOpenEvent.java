/*
 * Updates the open state of one inventory item. loadFromStream reads an item index, a state byte
 * and an item via ItemSimple.readInstance, and applyForStrateg stores the byte and the item on the
 * item at that index.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.ItemSimple;
import Moduls.Strategist;

import java.io.DataInputStream;

public class StrategSendItemAboutOpenEvent extends StrategSendEvent {
    public short itemInd;
    public byte byteContent;
    public ItemSimple itemContent = null;

    protected StrategSendItemAboutOpenEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        byteContent = dis.readByte();
        itemContent = ItemSimple.readInstance(dis);
    }

    public void applyForStrateg() throws Exception {
        // The index must be valid for Strategist.instance.items at apply time; elementAt throws
        // for an index outside the list.
        InventoryItem inventoryItem = (InventoryItem) Strategist.instance.items.elementAt(itemInd);
        inventoryItem.openState = byteContent;
        inventoryItem.openItem = itemContent;
    }
}
