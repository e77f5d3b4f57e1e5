/*
 * Replaces the player's party info. loadFromStream reads the party state, the party id and a
 * counted member list, each member built from a string and two ints. applyForStrateg passes these
 * to Strategist.instance.applyPartyInfo and then tells the chat that its header data changed.
 */
package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.chat.Chat;

import java.io.DataInputStream;

public class StrategPartyFullSynchEvent extends StrategSendEvent {

    private int sentPartyId;
    private byte sentPartyState;
    private StrategEventSupportPartyElement[] partyElements;


    protected StrategPartyFullSynchEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        sentPartyState = dis.readByte();
        sentPartyId = dis.readInt();
        // The count is a signed byte, so a value above 127 arrives negative and the array
        // allocation throws NegativeArraySizeException; the state byte must be read before the id
        // int.
        byte size = dis.readByte();
        partyElements = new StrategEventSupportPartyElement[size];
        for (int i = 0; i < size; i++) {
            partyElements[i] = new StrategEventSupportPartyElement(dis.readUTF(), dis.readInt(), dis.readInt());
        }
    }


    public void applyForStrateg() throws Exception {
        Strategist.instance.applyPartyInfo(sentPartyState, sentPartyId, partyElements);
        Chat.instance.onHeaderDependentDataChanged();
    }
}
