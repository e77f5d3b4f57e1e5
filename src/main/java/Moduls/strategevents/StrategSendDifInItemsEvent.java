/*
 * Applies an incremental change list to the player's item list. loadFromStream reads a short count
 * and, for each step, an action byte and an index, plus an item for add steps only.
 * applyForStrateg replays the steps in order on Strategist.instance.items.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;

public class StrategSendDifInItemsEvent extends StrategSendEvent {
    public StrategEventSupportItemsDifElement[] content;

    protected StrategSendDifInItemsEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        // A negative count throws NegativeArraySizeException.
        content = new StrategEventSupportItemsDifElement[dis.readShort()];
        for (int i = 0; i < content.length; i++) {
            StrategEventSupportItemsDifElement el = new StrategEventSupportItemsDifElement(dis.readByte(), dis.readShort(), null);
            if (el.action == StrategEventSupportItemsDifElement.ACTON_ADD) {
                el.item = Strategist.loadIndventoryItem(dis);
            }
            content[i] = el;
        }
    }

    public void applyForStrateg() throws Exception {
        StrategEventSupportItemsDifElement el;
        // Net count of adds minus deletes seen so far; each delete's index is shifted by it, while
        // add indexes are used as sent. Example: after one delete the delta is -1, so a delete
        // sent with index 5 removes element 4.
        int indexAddDelta = 0;
        for (int i = 0; i < content.length; i++) {
            el = content[i];
            if (el.action == StrategEventSupportItemsDifElement.ACTON_DEL) {
                Strategist.instance.items.removeElementAt(el.index + indexAddDelta);
                indexAddDelta--;
            }
            if (el.action == StrategEventSupportItemsDifElement.ACTON_ADD) {
                Strategist.instance.items.insertElementAt(el.item, el.index);
                indexAddDelta++;
            }
        }
    }
}
