/*
 * Sets one byte-valued field of Strategist.instance, chosen by elementId, after loadFromStream
 * reads a single byte. The common chat show type also updates the chat filters at once.
 */
package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.chat.Chat;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendByteEvent extends StrategSendEvent {
    public byte content;

    protected StrategSendByteEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        content = dis.readByte();
    }

    public void applyForStrateg() throws Exception {
        switch (elementId) {
            case -119:
                Strategist.instance.GP_Race = content;
                break;
            case -104:
                Strategist.instance.GP_Gender = content;
                break;
            case -103:
                Strategist.instance.vipStatus = content;
                break;
            case -82:
                Strategist.instance.partyState = content;
                break;
            case -72:
                Strategist.instance.guiMode = content;
                break;
            case -69:
                Strategist.instance.compassMode = content;
                break;
            case -61:
                Strategist.instance.commonChatShowTypes = content;
                // Decodes the mode into three flags: 0 enables all three, 1 the first and third, 2
                // the second and third, and any other value disables all; StrategFullSynchEvent
                // applies the same rule.
                Chat.instance.setShowInCommonFlags(content==0||content==1, content==0||content==2, content==0||content==1||content==2);
                break;
            default:
                // Unlisted keys fail with IOException when the event is applied, not when it is
                // parsed.
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }
}
