/*
 * Carries the player's clan state in a sync message. loadFromStream reads an icon string only when
 * a leading boolean is true, and applyForStrateg maps a missing icon to not-in-clan with an empty
 * icon and a present one to in-clan with that icon.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;

public class StrategClanFullSynchEvent extends StrategSendEvent {

    private String clanIcon = null;


    protected StrategClanFullSynchEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        if (dis.readBoolean()) {
            clanIcon = dis.readUTF();
        }
    }


    public void applyForStrateg() throws Exception {
        if (clanIcon == null) {
            Strategist.instance.isInClan = false;
            Strategist.instance.clanIcon = "";
        } else {
            Strategist.instance.isInClan = true;
            Strategist.instance.clanIcon = clanIcon;
        }
    }
}
