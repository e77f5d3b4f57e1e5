/*
 * Holds one bottle item read from a binary stream and copies it for separate use. loadFromStream
 * reads the fields in a fixed order, with the nested BottleEffect read from the same stream
 * between count and itemTypeId. cloneTo copies every field and clones the effect, so the copy and
 * the original do not share one.
 */
package ralroto;

import java.io.DataInputStream;

public class BattleBottle {
    public BottleEffect effect;
    public String icon;
    public String name;
    public String descr;
    public int count;
    public int cooldownTimeCur = 0;
    public int cooldownTimeBase = 0;
    public int itemTypeId;
    public int wasCount;
    public byte slotInd;
      
    /**
     * Если {@param dis} == null,
     * то возвращенный объект будет неинициализированным,
     * такой объект годится лишь для вызова у него loadFromStream(dis).
     * @param dis
     * @throws java.lang.Exception
     */
    public BattleBottle(DataInputStream dis) throws Exception{
        if (dis != null) loadFromStream(dis);
    }

    /**
     * The read order must match the writer: three UTF strings, the int count, the effect,
     * itemTypeId, wasCount, one byte for the slot, then current and base cooldown.
     */
    public void loadFromStream(DataInputStream dis) throws Exception{
        icon = dis.readUTF();
        name = dis.readUTF();
        descr = dis.readUTF();
        count = dis.readInt();
        effect = new BottleEffect(dis);
        itemTypeId = dis.readInt();
        wasCount = dis.readInt();
        slotInd = dis.readByte();
        cooldownTimeCur = dis.readInt();
        cooldownTimeBase = dis.readInt();
    }

    public BattleBottle cloneTo() throws Exception{
        // effect is cloned rather than assigned, so this requires a loaded object; one built from
        // a null stream has a null effect and fails at that call.
        BattleBottle res = new BattleBottle(null);
        res.icon = icon;
        res.name = name;
        res.descr = descr;
        res.count = count;
        res.itemTypeId = itemTypeId;
        res.wasCount = wasCount;
        res.slotInd = slotInd;
        res.cooldownTimeCur = cooldownTimeCur;
        res.cooldownTimeBase = cooldownTimeBase;
        res.effect = effect.cloneTo();
        return res;
    }
}
