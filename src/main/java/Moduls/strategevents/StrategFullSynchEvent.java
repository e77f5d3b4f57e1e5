/*
 * Replaces the player's whole state from a full sync. loadFromStream fills a new, separate
 * Strategist, and applyForStrateg copies it onto Strategist.instance and then sets the chat
 * filters from the copied commonChatShowTypes.
 */
package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.chat.Chat;

import java.io.DataInputStream;

public class StrategFullSynchEvent extends StrategSendEvent {
    private Strategist strategist;


    protected StrategFullSynchEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        strategist = new Strategist(0, 0, 0, 0);
        strategist.loadStrategFullFromStream(dis);
    }


    public void applyForStrateg() throws Exception {
        strategist.copyTo(Strategist.instance);
        // Uses the same mapping as the -61 byte event: 0 turns on all three flags, 1 turns on the
        // first and third, 2 turns on the second and third, and any other value turns on none.
        Chat.instance.setShowInCommonFlags(Strategist.instance.commonChatShowTypes == 0 || Strategist.instance.commonChatShowTypes == 1, Strategist.instance.commonChatShowTypes == 0 || Strategist.instance.commonChatShowTypes == 2, Strategist.instance.commonChatShowTypes == 0 || Strategist.instance.commonChatShowTypes == 1 || Strategist.instance.commonChatShowTypes == 2);
    }
}
