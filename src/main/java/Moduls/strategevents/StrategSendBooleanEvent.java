/*
 * Sets one boolean flag on Strategist.instance. loadFromStream reads a single boolean, and
 * applyForStrateg chooses the target field by the key that the parser stored in elementId.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendBooleanEvent extends StrategSendEvent {
    public boolean content;

    protected StrategSendBooleanEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        content = dis.readBoolean();
    }

    public void applyForStrateg() throws Exception {
        // Example: key -75 with true sets isAutoCancelFights to true, and the apply wrapper in
        // StrategSendEvent then calls onChanged(true).
        switch (elementId) {
            case -101:
                Strategist.instance.protectionStatus = content;
                break;
            case -86:
                Strategist.instance.hasMaster = content;
                break;
            case -80:
                Strategist.instance.isModer = content;
                break;
            case -76:
                Strategist.instance.isAutoCancelTrade = content;
                break;
            case -75:
                Strategist.instance.isAutoCancelFights = content;
                break;
            case -74:
                Strategist.instance.isAutoCancelParty = content;
                break;
            case -71:
                Strategist.instance.guiDrawMiniMap = content;
                break;
            case -62:
                Strategist.instance.isAutoFixItems = content;
                break;
            default:
                // A key with no case here throws IOException at apply time, after its payload has
                // already been read, so the parser's key list and this switch must be extended
                // together.
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }
}
