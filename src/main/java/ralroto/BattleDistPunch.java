/*
 * Describes a ranged attack or spell projectile read from a stream. It holds attacker and target
 * indices, start and ground positions, the game time it was created, the rage cost and the
 * BottleEffect it carries. cloneTo copies every field and clones the effect. The two sprite
 * lookups map the effect's bushIndex into Battle's index tables.
 */
package ralroto;

import java.io.DataInputStream;

public class BattleDistPunch {
    public boolean flyDirect;
    public int startX, startY;
    public int groundX, groundY;
    public int atackerInd;
    public int targetInd;
    public int rageCost;
    /**
     * Игровое время, когда была создана этa атака.
     */
    public int gameTime;
    /**
     * bottleEffect.bushIndex < 0, если это не спел.
     */
    public BottleEffect bottleEffect;
    /**
     * Тип предмета, из которого был создан этот снаряд.
     */
    public int fromItemTypeId = -1;
    public int fromBottleInd = -1;

    public BattleDistPunch(DataInputStream dis) throws Exception{
        if (dis != null) loadFromStream(dis);
    }

    public BattleDistPunch cloneTo() throws Exception{
        BattleDistPunch res = new BattleDistPunch(null);
        res.atackerInd = atackerInd;
        res.targetInd = targetInd;
        res.startX = startX;
        res.startY = startY;
        res.groundX = groundX;
        res.groundY = groundY;
        res.gameTime = gameTime;
        res.rageCost = rageCost;
        res.flyDirect = flyDirect;
        res.fromItemTypeId = fromItemTypeId;
        res.fromBottleInd = fromBottleInd;
        // bottleEffect is cloned, so this needs a loaded object, not one built from a null stream.
        res.bottleEffect = bottleEffect.cloneTo();
        return res;
    }

    public void loadFromStream(DataInputStream dis) throws Exception{
        flyDirect = dis.readBoolean();
        atackerInd = dis.readInt();
        targetInd = dis.readInt();
        startX = dis.readInt();
        startY = dis.readInt();
        groundX = dis.readInt();
        groundY = dis.readInt();
        gameTime = dis.readInt();
        rageCost = dis.readInt();
        fromItemTypeId = dis.readInt();
        // Only one byte is read for fromBottleInd and it is sign-extended, so the stored index
        // ranges from -128 to 127, with -1 possible for no bottle.
        fromBottleInd = dis.readByte();
        bottleEffect = new BottleEffect(dis);
    }

    /**
     * Needs bushIndex >= 0. A negative index fails on the array access, while getHeartSpriteInd
     * returns -1 for that case.
     */
    public int getGPSpriteInd(){
        return Battle.c_atack_images_inds[bottleEffect.bushIndex];
    }

    public int getHeartSpriteInd(){
        return bottleEffect.bushIndex < 0? -1 : Battle.c_heart_images_inds[bottleEffect.bushIndex];
    }
}
