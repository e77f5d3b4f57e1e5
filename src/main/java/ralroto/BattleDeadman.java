/*
 * Draws a fallen battle unit, first as a dying animation and then as a still corpse image. animate
 * adds time to dyingTime while drawDying is set, and clears the flag once the dying sprite reaches
 * its last frame at that time. From then on draw uses deadDraw instead of dyingDraw. Both draw at
 * cx, cy. The sprite or image is chosen by playersAvatar and is mirrored when watchDirection is 0.
 */
package ralroto;

import Base.ImagesGlobal;

import Engine.AnimSprite;

import Moduls.DrawOrderElement;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BattleDeadman extends DrawOrderElement{
    public short cx, cy;
    public boolean playersAvatar;
    public byte watchDirection;
    public boolean drawDying = true;
    public int dyingTime = 0;

    public BattleDeadman(DataInputStream dis) throws IOException{
        // The stream layout is two shorts for the position, the avatar flag, then a direction
        // byte. super gets zeros here, so rx, ry and sortInd are set by hand after reading, with
        // sortInd taking cy as the other constructor passes it.
        super((short)0,(short)0,(short)0);

        cx = dis.readShort();
        cy = dis.readShort();
        playersAvatar = dis.readBoolean();
        watchDirection = dis.readByte();

        rx = cx;
        ry = cy;
        sortInd = cy;

        // Units loaded from a stream skip the dying animation and show the corpse at once.
        drawDying = false;
    }

    public BattleDeadman(short cx, short cy, boolean playersAvatar, byte watchDirection,
                    boolean drawDying){

        super(cx,cy,cy);

        this.cx = cx;
        this.cy = cy;
        this.playersAvatar = playersAvatar;
        this.watchDirection = watchDirection;
        this.drawDying = drawDying;
    }

    public BattleDeadman cloneTo(){
        BattleDeadman res = new BattleDeadman(cx, cy, playersAvatar, watchDirection,
                    drawDying);
        res.dyingTime = dyingTime;
        return res;
    }

    public int getSpriteForDying(){
        return playersAvatar? 35 : 4;
    }

    public Image getImageForDead(){
        return playersAvatar? ImagesGlobal.deadHero : ImagesGlobal.deadMob;
    }

    public void dyingDraw(Graphics g, int dx, int dy){
        ImagesGlobal.addingAnimSprites[1].drawCenter(g, dx, dy, 0);
        AnimSprite sprite = ImagesGlobal.animClientSprites[getSpriteForDying()];
        // The sprite is centred on dx and its bottom sits 9 pixels below dy, the same offset
        // deadDraw uses, so the corpse replaces the last dying frame in place.
        sprite.draw(g, dyingTime, false, dx - sprite.swHalf, dy - sprite.sh + 9,
                watchDirection == 0);
    }

    public void deadDraw(Graphics g, int dx, int dy){
        Image img = getImageForDead();
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                watchDirection == 0?
                    Sprite.TRANS_MIRROR
                    :
                    Sprite.TRANS_NONE
                ,dx - img.getWidth()/2, dy - img.getHeight() + 9, 0);
    }

    /**
     * @param timeDouble игровое время в 2 раза больше обычного
     */
    public void animate(int timeDouble){
        if (drawDying){
            dyingTime += timeDouble;
            // Once the last frame is reached, the next draw call switches to the corpse image, and
            // dyingTime stops growing.
            if (ImagesGlobal.animClientSprites[getSpriteForDying()].isLastFrameByTime(dyingTime))
                drawDying = false;
        }
    }

    @Override
    public void draw(Graphics g){
        if (drawDying){
            dyingDraw(g, cx, cy);
        } else {
            deadDraw(g, cx, cy);
        }
    }

    @Override
    public DrawOrderElement newInstance() {
        return null;
    }

    @Override
    public void returnInstance() {
    }
}
