/*
 * Sets one int-valued field of Strategist.instance. loadFromStream reads a four-byte int, and
 * applyForStrateg chooses the field by the key in elementId, so this one class serves every
 * int-valued key that the parser routes here.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendIntEvent extends StrategSendEvent {
    /**
     * Stored exactly as read; no range check is made for any of the target fields.
     */
    public int content;

    protected StrategSendIntEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        content = dis.readInt();
    }

    public void applyForStrateg() throws Exception {
        // Example: key -117 with payload 500 sets GP_Money to 500, and the base apply then calls
        // onChanged(true).
        switch (elementId) {
            case -117:
                Strategist.instance.GP_Money = content;
                break;
            case -116:
                Strategist.instance.GP_Exp = content;
                break;
            case -113:
                Strategist.instance.GP_Crystals = content;
                break;
            case -110:
                Strategist.instance.GP_NextLevelExp = content;
                break;
            case -107:
                Strategist.instance.GP_FireLevel = content;
                break;
            case -106:
                Strategist.instance.GP_IceLevel = content;
                break;
            case -105:
                Strategist.instance.GP_HeroLevel = content;
                break;
            case -99:
                Strategist.instance.buyedBagSize = content;
                break;
            // Keys -98 to -95 set the four avatar base stats, and keys -94 to -91 set the matching
            // Cur fields in the same order, so two keys 4 apart address one stat.
            case -98:
                Strategist.instance.avatarLife = content;
                break;
            case -97:
                Strategist.instance.avatarHit = content;
                break;
            case -96:
                Strategist.instance.avatarSpeed = content;
                break;
            case -95:
                Strategist.instance.avatarDmg = content;
                break;
            case -94:
                Strategist.instance.avatarLifeCur = content;
                break;
            case -93:
                Strategist.instance.avatarHitCur = content;
                break;
            case -92:
                Strategist.instance.avatarSpeedCur = content;
                break;
            case -91:
                Strategist.instance.avatarDmgCur = content;
                break;
            case -90:
                Strategist.instance.avatarArmor = content;
                break;
            case -89:
                Strategist.instance.avatarAtack = content;
                break;
            case -88:
                Strategist.instance.avatarWalkSpeed = content;
                break;
            // The level caps come from their own keys, -87 for maxIceLvl and -70 for maxFireLvl,
            // while -107 and -106 set the levels themselves.
            case -87:
                Strategist.instance.maxIceLvl = content;
                break;
            case -85:
                Strategist.instance.GP_Life = content;
                break;
            case -84:
                Strategist.instance.avatarRegeneration = content;
                break;
            case -81:
                // Sets only the id; the party state and member list arrive under other keys.
                Strategist.instance.partyId = content;
                break;
            case -78:
                Strategist.instance.avatarAtackDistance = content;
                break;
            case -70:
                Strategist.instance.maxFireLvl = content;
                break;
            default:
                // Keys not handled here throw IOException when the event is applied.
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }
}
