/*
 * Bundles, for one graphic item, sprite animations for the stay, walk and attack states plus an
 * optional program animation. All of them are resolved by index into static tables loaded earlier,
 * so StrategAnimSprite and StrategProgramAnim must be loaded before loadAllFromStream runs. The
 * loader reads a short count and then one group per entry.
 */
package Moduls;

import Base.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategAnimGroup {
    public static byte ANIMATION_STATE_STAY = 0;
    public static byte ANIMATION_STATE_WALK = 1;
    public static byte ANIMATION_STATE_ATACK = 2;
    
    public static StrategAnimGroup[] strategAnimGroups;
    
    /**
     * Cм. ANIMATION_STATE_*
     */
    public StrategAnimSprite[] animations;
    public StrategProgramAnim useAnim = null;
    
    public void readFromNet(DataInputStream dis) throws IOException
    {
        // Sized 3 and indexed by the ANIMATION_STATE_* values, so animations[state] works
        // directly.
        animations = new StrategAnimSprite[3];
        short ind;
        // The stream order is walk, stay, attack, then the program animation; a negative index
        // leaves that entry null.
        ind = dis.readShort();
        animations[ANIMATION_STATE_WALK] = ind<0 ? null : StrategAnimSprite.strategAnimSprites[ind];
        ind = dis.readShort();
        animations[ANIMATION_STATE_STAY] = ind<0 ? null : StrategAnimSprite.strategAnimSprites[ind];
        ind = dis.readShort();
        animations[ANIMATION_STATE_ATACK] = ind<0 ? null : StrategAnimSprite.strategAnimSprites[ind];
        ind = dis.readShort();
        useAnim = ind >= 0 ? StrategProgramAnim.strategProgramAnims[ind] : null;
    }

    public static void loadAllFromStream(DataInputStream dis) throws IOException {
        strategAnimGroups = new StrategAnimGroup[dis.readShort()];
        for(int i=0; i<strategAnimGroups.length; i++)
        {
            Com.PrBarTh.setText("Спрайт в игре "+(i+1)+"/"+strategAnimGroups.length);
            StrategAnimGroup obj = new StrategAnimGroup();
            obj.readFromNet(dis);
            strategAnimGroups[i] = obj;
        }
    }
}
