/*
 * Sets one boolean property of an inventory item. loadFromStream reads a short item index and a
 * boolean, and applyForStrateg looks up the item in Strategist.instance.items and chooses the
 * field by elementId.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendItemBooleanEvent extends StrategSendEvent {
    /**
     * Position in Strategist.instance.items at apply time, so item-list changes applied earlier
     * change which item this index addresses.
     */
    public short itemInd;
    public boolean content;

    protected StrategSendItemBooleanEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        content = dis.readBoolean();
    }

    public void applyForStrateg() throws Exception {
        // Keys 112 to 119 set the eight upgradeCheap flags in order, from Health to Speed, and
        // keys 122, 124 and 125 set forgeCan, isCanUpgradeCheap and canUse. Example: key 116 with
        // true sets upgradeCheapFriends on the item at itemInd.
        switch (elementId) {
            case 112:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).upgradeCheapHealth = content;
                break;
            case 113:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).upgradeCheapHitDist = content;
                break;
            case 114:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).upgradeCheapPoison = content;
                break;
            case 115:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).upgradeCheapParalize = content;
                break;
            case 116:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).upgradeCheapFriends = content;
                break;
            case 117:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).upgradeCheapAnswer = content;
                break;
            case 118:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).upgradeCheapPull = content;
                break;
            case 119:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).upgradeCheapSpeed = content;
                break;
            case 122:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).forgeCan = content;
                break;
            case 124:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).isCanUpgradeCheap = content;
                break;
            case 125:
                ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).canUse = content;
                break;
            default:
                // Any other key throws IOException once the item index and boolean have already
                // been read.
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }
}
