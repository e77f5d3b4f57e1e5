/*
 * Builds a character's look from 17 item slots, each holding a StrategAnimGroup index or -1, plus
 * an optional aura index. It draws the layers in slot order, tests a point for opaque pixels
 * across the layers, and computes padding boxes that give the left, right, top and bottom extents
 * around the anchor. Program animations attached to groups add time-dependent offsets to slots;
 * drawing, hit testing and padding all apply them. Paddings for the stay state facing right are
 * cached and must be rebuilt with initBasePaddings after slots or aura change; readFromNet and
 * makeClone do this.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.AnimSprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class StrategGraphic {
    /**
     * Slot 0 holds the shadow: hit testing can skip it, and drawing does not shift it by addOffY.
     */
    private static final int SHADOW_SPRITE_IND = 0;
    public static final byte ITEMS_SPRITES_SLOTS_COUNT = 17;
    
    /**
     * -1 means no aura; otherwise it indexes Com.AurasTypes.
     */
    public byte auraInd = -1;
    public short[] itemsSprites = new short[ITEMS_SPRITES_SLOTS_COUNT];
    
    public static final byte DIRECTION_RIGHT = 0;
    public static final byte DIRECTION_LEFT = 1;
    
    public static final int IND_LEFT = 0;
    public static final int IND_RIGHT = 1;
    public static final int IND_TOP = 2;
    public static final int IND_BOTTOM = 3;
    
    public int[] basePaddings = new int[4];
    /**
     * Left and right are both set to the larger of the two, so the box fits either facing.
     */
    public int[] basePaddingsSimetric = new int[4];
    public int[] basePaddingsNoAura = new int[4];
    
    /**
     * Facing right returns the cached array itself, so writing into it alters the cache. Facing
     * left returns a copy with left and right swapped, e.g. {3,7,10,2} becomes {7,3,10,2}.
     */
    public int[] getBasePaddingsNoAura(int direction) {
        int[] res;
        if (direction == DIRECTION_RIGHT) {
            res = basePaddingsNoAura;
        }else
        {
            res = new int[basePaddingsNoAura.length];
            System.arraycopy(basePaddingsNoAura, 0, res, 0, basePaddingsNoAura.length);
            int t = res[0];
            res[0] = res[1];
            res[1] = t;
        }
        return res;
    }
    
    public int[] getBasePaddingsNoAuraSimetric() {
        // Always a fresh copy with both sides widened, e.g. {3,7,10,2} becomes {7,7,10,2}.
        int[] res = new int[basePaddingsNoAura.length];
        System.arraycopy(basePaddingsNoAura, 0, res, 0, basePaddingsNoAura.length);
        res[0] = res[1] = Math.max(res[1], res[0]);
        return res;
    }
    
    public StrategGraphic() {
        for(int i = 0; i<itemsSprites.length; i++ )
        {
            itemsSprites[i] = -1;
        }
    }
    
    /**
     * Skips the -1 fill, but readFromNet overwrites every slot.
     */
    public StrategGraphic(DataInputStream dis) throws IOException {
        readFromNet(dis);
    }
    
    public StrategGraphic makeClone()
    {
        // Paddings are recomputed from the copied slots rather than copied as arrays.
        StrategGraphic res = new StrategGraphic();
        res.auraInd = auraInd;
        System.arraycopy(itemsSprites, 0, res.itemsSprites, 0, ITEMS_SPRITES_SLOTS_COUNT);
        res.initBasePaddings();
        return res;
    }
    
    public void readFromNet(DataInputStream dis) throws IOException {
        // Stream order is one aura byte, then one short per slot.
        auraInd = dis.readByte();
        for(int i = 0; i<itemsSprites.length; i++)
        {
            itemsSprites[i] = dis.readShort();
        }
        initBasePaddings();
    }

    public void initBasePaddings() {
        basePaddings = getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY);
        basePaddingsSimetric = getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY);
        basePaddingsSimetric[IND_LEFT] = basePaddingsSimetric[IND_RIGHT] = Math.max(basePaddingsSimetric[IND_RIGHT], basePaddingsSimetric[IND_LEFT]);
        basePaddingsNoAura = getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY, false);
    }
    
    /**
     * Возвращает сдвиги, которые делаются в слотах программно (например для попадания)
     */
    public static short[][] getSlotsProgramOffsetsBySprites(short[] itemsSprites, byte animationState, long time, boolean loop) {
        // Rows are indexed by target slot, not by the slot that owns the group. Each group's
        // program animation has several tracks for a state. Each track picks a frame from the time
        // and adds that frame's x and y to every slot it lists, so one slot can sum offsets from
        // several groups and tracks.
        short[][] res = new short[ITEMS_SPRITES_SLOTS_COUNT][2];
        for(int i = 0; i<res.length; i++)
        {
            res[i][0] = 0;
            res[i][1] = 0;
        }
        for(int i = 0; i<itemsSprites.length; i++)
        {
            short ind = itemsSprites[i];
            if(ind >= 0)
            {
                StrategAnimGroup sprite = StrategAnimGroup.strategAnimGroups[ind];
                if(sprite.useAnim != null)
                {
                    int countAnimations = sprite.useAnim.animFrameTimes[animationState].length;
                    for(int animIndex = 0; animIndex < countAnimations; animIndex++)
                    {
                        int framesCount = sprite.useAnim.animOffsets[animationState][animIndex].length;
                        short frameTime = sprite.useAnim.animFrameTimes[animationState][animIndex];
                        // Each track has its own frame count and frame time, so tracks can cycle
                        // independently.
                        short frameNum = AnimSprite.getFrameNum(time, loop, framesCount, frameTime);
                        CoordShort frameOffs = sprite.useAnim.animOffsets[animationState][animIndex][frameNum];
                        
                        int toSlotsCount = sprite.useAnim.animSlotsInds[animationState][animIndex].length;
                        for(int slotIndex = 0; slotIndex < toSlotsCount; slotIndex++)
                        {
                            byte slot = sprite.useAnim.animSlotsInds[animationState][animIndex][slotIndex];
                            res[slot][0] += frameOffs.x;
                            res[slot][1] += frameOffs.y;
                            
                        }
                    }
                }
            }
        }
        return res;
    }
    
    
    public int[] getPaddings(byte direction, byte animationState) {
        return getPaddings(direction, animationState, true);
    }
    
    /**
     * Возвращает реальный хитбокс объекта
     */
    public int[] getPaddings(byte direction, byte animationState, boolean withAura) {
        // Left and right start at Tile.width2_6, top at Tile.height2_3, and bottom at 0, so even
        // an empty graphic has a minimum box.
        final int MIN_WIDTH = Tile.width2_6;
        final int MIN_HEIGHT = Tile.height2_3;
        
        int[] res = new int[4];
        res[IND_LEFT] = MIN_WIDTH;
        res[IND_RIGHT] = MIN_WIDTH;
        res[IND_TOP] = MIN_HEIGHT;
        
        // When the aura is included, the top can only grow, up to the aura's top offset.
        if(auraInd >= 0 && withAura) res[IND_TOP] = Math.max(res[IND_TOP], Com.AurasTypes[auraInd].getTopOffset());
        // Offsets are taken at time 0, so paddings reflect the first frame of each program
        // animation.
        short[][] programOffs = getSlotsProgramOffsetsBySprites(itemsSprites, animationState, 0, true);
        for(int i = 0; i<itemsSprites.length; i++)
        {
            short ind = itemsSprites[i];
            if(ind >= 0)
            {
                StrategAnimGroup sprite = StrategAnimGroup.strategAnimGroups[ind];
                StrategAnimSprite anim = sprite.animations[animationState];
                if(anim != null)
                {
                    // A layer is drawn with its top at cy - baseY + offsetY, so its top extent is
                    // baseY - offsetY and its bottom extent is frameHeight - baseY + offsetY. For
                    // example, baseY 30, height 40 and offset 2 give top 28 and bottom 12.
                    res[IND_TOP] = Math.max(res[IND_TOP] , anim.baseY - programOffs[i][1]);
                    res[IND_BOTTOM] = Math.max(res[IND_BOTTOM], anim.frameHeight - anim.baseY + programOffs[i][1]);
                    switch(direction){
                        case DIRECTION_RIGHT:
                            res[IND_LEFT] = Math.max(res[IND_LEFT] , anim.baseX - programOffs[i][0]);
                            res[IND_RIGHT] = Math.max(res[IND_RIGHT] , anim.frameWidth - anim.baseX + programOffs[i][0]);
                            break;
                        case DIRECTION_LEFT:
                            // Facing left, the sprite is mirrored the same way draw mirrors it, so
                            // the horizontal extents trade sides.
                            res[IND_RIGHT] = Math.max(res[IND_RIGHT] , anim.baseX - programOffs[i][0]);
                            res[IND_LEFT] = Math.max(res[IND_LEFT] , anim.frameWidth - anim.baseX + programOffs[i][0]);
                            break;
                    }
                }
            }
        }
        return res;
    }
    
    public boolean isPixelTransporant(int offX, int offY, byte direction, byte animationState, long time, boolean loop, boolean withAura, int addOffY, boolean withShadow) {
        // offX and offY are relative to the anchor. The first opaque layer found returns false,
        // and the aura is checked first, centred horizontally on its sprite.
        if(auraInd >= 0 && withAura)
        {
            AuraType auraType = Com.AurasTypes[auraInd];
            if(auraType.drawable)
            {
                AnimSprite sprite = ImagesGlobal.animServerSprites[auraType.sprite];
                if(!sprite.isTransporant(sprite.swHalf + offX, auraType.getTopOffset() + offY, time, loop, false)) return false;
            }
        }
        short[][] programOffs = getSlotsProgramOffsetsBySprites(itemsSprites, animationState, time, loop);
        // addOffY is added to every slot's vertical offset here, including the shadow.
        if(addOffY != 0) {
            for(int i = 0; i<programOffs.length; i++)
            {
                programOffs[i][1] += addOffY;
            }
        }
        boolean z;
        // Starts at slot 1 when the shadow must not count as a hit.
        for(int i = withShadow ? SHADOW_SPRITE_IND : SHADOW_SPRITE_IND+1; i<itemsSprites.length; i++)
        {
            short ind = itemsSprites[i];
            if(ind >= 0)
            {
                StrategAnimGroup sprite = StrategAnimGroup.strategAnimGroups[ind];
                StrategAnimSprite anim = sprite.animations[animationState];
                if(anim != null)
                {
                    short frameNum = AnimSprite.getFrameNum(time, loop, anim.numFrames, anim.animTime);
                    switch(direction){
                        case DIRECTION_RIGHT:
                            // Converts the anchor-relative point into frame coordinates. For
                            // example, baseX 10, offX 3 and a slot offset of 1 give column 12.
                            // Facing left sets the mirror flag so the sprite's column is flipped.
                            z = anim.isTransporant(anim.baseX + offX - programOffs[i][0], anim.baseY + offY - programOffs[i][1], frameNum, false);
                            break;
                        case DIRECTION_LEFT:
                            z = anim.isTransporant(anim.frameWidth - anim.baseX + offX - programOffs[i][0], anim.baseY + offY - programOffs[i][1], frameNum, true);
                            break;
                        // Any other direction value treats the layer as transparent.
                        default: z = true;
                    }
                    if(!z)
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    public void draw(Graphics g, int cx, int cy, byte direction, byte animationState, long time, boolean loop) {
        // Draws with no vertical shift and no quest marker.
        draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, (short)0, false);
    }
    
    public void draw(Graphics g, int cx, int cy, byte direction, byte animationState, long time, boolean loop, boolean withQuestTarget) {
        draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, (short)0, withQuestTarget);
    }
    
    public void draw(Graphics g, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY) {
        draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, addOffY, false);
    }
    
    public static void draw(Graphics g, short[] itemsSprites, byte auraInd, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY) {
        draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, addOffY, false);
    }
    
    /**
     * Рисует графику по заданным координатам cx и cy
     */
    public static void draw(Graphics g, short[] itemsSprites, byte auraInd, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY, boolean withQuestTarget) {
        // Paint order is the quest marker, then the aura, then slots 0 to 16, so later slots cover
        // earlier ones.
        if(withQuestTarget)
        {
            // A fixed global sprite is drawn centred on the anchor.
            ImagesGlobal.addingAnimSprites[26].drawCenter(g, cx, cy, 0);
        }
        if(auraInd >= 0)
        {
            Com.AurasTypes[auraInd].draw(g, cx, cy);
        }
        short[][] programOffs = getSlotsProgramOffsetsBySprites(itemsSprites, animationState, time, loop);
        if(addOffY != 0) {
            for(int i = 0; i<programOffs.length; i++)
            {
                // Only the shadow stays at ground level when the figure is lifted.
                if(i!= SHADOW_SPRITE_IND) programOffs[i][1] += addOffY;
            }
        }
        for(int i=0;i<itemsSprites.length;i++)
        {
            short ind = itemsSprites[i];
            if(ind>=0)
            {
                StrategAnimGroup sprite = StrategAnimGroup.strategAnimGroups[ind];
                StrategAnimSprite anim = sprite.animations[animationState];
                if(anim!=null)
                {
                    short frameNum = AnimSprite.getFrameNum(time,loop,anim.numFrames,anim.animTime);
                    switch(direction){
                        case DIRECTION_RIGHT:
                            // Cuts frame frameNum from the strip and places it so that the anchor
                            // (baseX, baseY) lands on cx, cy plus the slot offset.
                            g.drawRegion(anim.image, anim.srcX+anim.frameWidth*frameNum, anim.srcY, anim.frameWidth, anim.frameHeight, Sprite.TRANS_NONE, cx - anim.baseX + programOffs[i][0], cy - anim.baseY + programOffs[i][1], 0);
                            break;
                        case DIRECTION_LEFT:
                            // When mirrored, the anchor sits frameWidth - baseX from the left
                            // edge, and the x offset is reversed. Any other direction draws
                            // nothing for the layer.
                            g.drawRegion(anim.image, anim.srcX+anim.frameWidth*frameNum, anim.srcY, anim.frameWidth, anim.frameHeight, Sprite.TRANS_MIRROR, cx - anim.frameWidth + anim.baseX - programOffs[i][0], cy - anim.baseY + programOffs[i][1], 0);
                            break;
                    }
                }
            }
        }
    }
}
