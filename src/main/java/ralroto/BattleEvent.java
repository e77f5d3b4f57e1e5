/*
 * Represents one battle event decoded from a stream by its leading type byte, with only the fields
 * of that type filled in. getEventPhase maps each type to the phase in which it is handled.
 * cloneTo makes a deep copy: it clones each nested object or array that is present and copies null
 * for the rest.
 */
package ralroto;

import java.io.DataInputStream;

public class BattleEvent {
    public final static byte EVENT_PHASE_UNKNOWN = -1;
    // --- phase 0:
    public final static byte EVENT_ADD_MEMBER = 6;
    public final static byte EVENT_ADD_UNIT = 7;

    // --- phase 1:
    public final static byte EVENT_PHASE_BEFORE_UNITS = 1;
    /**
     * Type codes and phase codes share byte values; this type and EVENT_PHASE_BEFORE_UNITS are
     * both 1. So eventType and phase values are told apart only by where they are used.
     */
    public final static byte EVENT_ADD_DIST_PUNCH = 1;
    public final static byte EVENT_SET_TARGET_BY_PLAYER = 0;

    // --- phase 2:
    public final static byte EVENT_PHASE_AFTER_UNITS = 2;
    // --- phase 3:
    public final static byte EVENT_PHASE_AFTER_DIST_PUNCHES = 3;
    public final static byte EVENT_REMOVE_MEMBER = 5;
    // -------------------------------------------------------------------
    
    public final static byte EVENT_PHASE_BEFORE_MEMBERS = 0;
    public final static byte EVENT_ADD_BOTTLE = 12;

    public byte eventType;

    public BattleDistPunch addPunchPunch = null;

    public int removeMemberId;
    /**
     * Stays null unless a remove-member event was loaded; cloneTo copies this array element by
     * element rather than sharing it.
     */
    public int[] removeMemberUnits = null;

    public int addMemberId;
    public BattleMemberSmall addMemberMember;

    public int setTargetUnitInd;
    public int setTargetTargetInd;
    public int setTargetTargetX;
    public int setTargetTargetY;

    public BattleUnit addUnitUnit = null;

    public int addBottleMemberId;
    public BattleBottle addBottleBottle = null;

    /**
     * Если {@param dis} == null,
     * то возвращенный объект будет неинициализированным (полностью нулевым),
     * такой объект годится лишь для вызова у него loadFromStream(dis).
     * @param dis
     * @throws java.lang.Exception
     */
    public BattleEvent(DataInputStream dis) throws Exception{
        if (dis != null) loadFromStream(dis);
    }

    public BattleEvent cloneTo() throws Exception{
        BattleEvent res = new BattleEvent(null);
        res.eventType = eventType;

        res.setTargetUnitInd = setTargetUnitInd;
        res.setTargetTargetInd = setTargetTargetInd;
        res.setTargetTargetX = setTargetTargetX;
        res.setTargetTargetY = setTargetTargetY;

        if (addPunchPunch == null){
            res.addPunchPunch = null;
        } else {
            res.addPunchPunch = addPunchPunch.cloneTo();
        }

        res.removeMemberId = removeMemberId;
        if (removeMemberUnits == null){
            res.removeMemberUnits = null;
        } else {
            res.removeMemberUnits = new int[removeMemberUnits.length];
            System.arraycopy(removeMemberUnits, 0, res.removeMemberUnits, 0, removeMemberUnits.length);
        }

        res.addMemberId = addMemberId;
        if (addMemberMember == null){
            res.addMemberMember = null;
        } else {
            res.addMemberMember = addMemberMember.clone(null);
        }

        if (addUnitUnit == null){
            res.addUnitUnit = null;
        } else {
            // cloneTo is given a fresh BattleUnit built from a null stream as its target, and its
            // result is stored.
            res.addUnitUnit = addUnitUnit.cloneTo(new BattleUnit(null));
        }

        res.addBottleMemberId = addBottleMemberId;
        if (addBottleBottle == null){
            res.addBottleBottle = null;
        } else {
            res.addBottleBottle = addBottleBottle.cloneTo();
        }

        return res;
    }

    /**
     * Example: type 12 gives phase 3 and type 7 gives phase 0. No type maps to phase 2, and any
     * type code outside the six listed returns -1.
     */
    public int getEventPhase(){
        switch (eventType){
            case EVENT_ADD_MEMBER:
            case EVENT_ADD_UNIT:
                return EVENT_PHASE_BEFORE_MEMBERS;//phase 0

            case EVENT_ADD_DIST_PUNCH:
            case EVENT_SET_TARGET_BY_PLAYER:
                return EVENT_PHASE_BEFORE_UNITS;//phase 1

            case EVENT_REMOVE_MEMBER:
            case EVENT_ADD_BOTTLE:
                return EVENT_PHASE_AFTER_DIST_PUNCHES;//phase 3
        }
        return EVENT_PHASE_UNKNOWN;
    }

    /**
     * The payload that follows depends on the type byte. An unlisted type reads nothing more,
     * leaving the stream just after that byte and every payload field at its prior value.
     */
    public void loadFromStream(DataInputStream dis) throws Exception{
        eventType = dis.readByte();
        switch (eventType){
            case EVENT_ADD_DIST_PUNCH:
                addPunchPunch = new BattleDistPunch(dis);
                break;
            case EVENT_REMOVE_MEMBER:
                removeMemberId = dis.readInt();
                // The element count comes first as an int, followed by that many ints. A negative
                // count throws NegativeArraySizeException.
                removeMemberUnits = new int[dis.readInt()];
                for (int i = 0; i < removeMemberUnits.length; ++i){
                    removeMemberUnits[i] = dis.readInt();
                }
                break;
            case EVENT_ADD_MEMBER:
                addMemberId = dis.readInt();
                addMemberMember = new BattleMemberSmall(null, dis);
                break;
            case EVENT_SET_TARGET_BY_PLAYER:
                setTargetUnitInd = dis.readInt();
                setTargetTargetInd = dis.readInt();
                setTargetTargetX = dis.readInt();
                setTargetTargetY = dis.readInt();
                break;
            case EVENT_ADD_UNIT:
                addUnitUnit = new BattleUnit(dis);
                break;
            case EVENT_ADD_BOTTLE:
                addBottleMemberId = dis.readInt();
                // The owner id is read before the bottle, matching the writer's order.
                addBottleBottle = new BattleBottle(dis);
            break;
        }
    }
}
