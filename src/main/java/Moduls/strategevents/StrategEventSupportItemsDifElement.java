/*
 * Holds one step of an inventory change list: an action code, a position in the item list and, for
 * add steps only, the item to insert.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;

public class StrategEventSupportItemsDifElement {
    public static final byte ACTON_DEL = 0;
    public static final byte ACTON_ADD = 1;

    /**
     * Compared against ACTON_DEL and ACTON_ADD; a step with any other value is read without an
     * item and skipped when applied.
     */
    public byte action = 0;
    public short index = 0;
    public InventoryItem item = null;

    public StrategEventSupportItemsDifElement(byte action, short index, InventoryItem item) {
        this.action = action;
        this.index = index;
        this.item = item;
    }
}
