/*
 * Describes one strip animation: equal-width frames laid side by side in a region of a source
 * image, with an anchor offset. It reads its description from a stream and answers per-pixel
 * transparency. One static loader picks each sprite's image by a short index into an image array;
 * the other gives every sprite the same image.
 */
package Moduls;

import Base.Com;

import Engine.AnimSprite;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class StrategAnimSprite {
    public static StrategAnimSprite[] strategAnimSprites;
    
    /**
     * Кол-во картинок в анимации
     */
    public byte numFrames;
    /**
     * Время между сменой картинок в анимации, милисекунды
     */
    public short animTime;
    /**
     * Точка закрепления анимации, смещение
     */
    public short baseX;
    /**
     * Точка закрепления анимации, смещение
     */
    public short baseY;
    /**
     * Ширина кадра на картинке
     */
    public short frameWidth;
    /**
     * Высота кадра на картинке
     */
    public short frameHeight;
    /**
     * Ссылка на картинку
     */
    public Image image;
    /**
     * Позиция по X в картинке
     */
    public short srcX;
    /**
     * Позиция по Y в картинке
     */
    public short srcY;
    /**
     * Ширина анимации в картинке
     */
    public short srcWidth;
    /**
     * Высота анимации в картинке
     */
    public short srcHeight;
    
    
    /**
     * x and y are relative to the frame's top-left corner, and any point outside the frame counts
     * as transparent. The frame is chosen from the time. Mirroring flips the column, so with
     * frameWidth 20, x = 3 reads column 16. An exception is printed and the result stays true.
     */
    public boolean isTransporant(int x, int y, long time, boolean loop, boolean isMirror)
    {
        boolean res = true;
        if(x >= 0 && y >= 0 && x < frameWidth && y < frameHeight)
        {
            int frame;
            try {
                frame = AnimSprite.getFrameNum(time, loop, numFrames, animTime);
                res = FrameWork.getInstance().isTransporant(image, srcX + frameWidth * frame + (isMirror ? (frameWidth-1-x) : x), srcY + y);
                
            }catch (Exception _e) {
                _e.printStackTrace();
            }
        }
        return res;
    }
    
    /**
     * Same test as above, but with the frame number given by the caller instead of derived from a
     * time.
     */
    public boolean isTransporant(int x, int y, int frame, boolean isMirror)
    {
        boolean res = true;
        if(x >= 0 && y >= 0 && x < frameWidth && y < frameHeight)
        {
            try {
                res = FrameWork.getInstance().isTransporant(image, srcX + frameWidth * frame + (isMirror ? (frameWidth-1-x) : x), srcY + y);
                
            }catch (Exception _e) {
                _e.printStackTrace();
            }
        }
        return res;
    }
    
    public void readFromNet(DataInputStream dis, Image[] images) throws IOException
    {
        short ind;
        ind = dis.readShort();
        // The first short selects this sprite's image from the shared array, then the common
        // fields follow.
        image = images[ind];
        readOther(dis);
    }
    
    public void readFromNet(DataInputStream dis, Image image) throws IOException
    {
        this.image = image;
        readOther(dis);
    }

    private void readOther(DataInputStream dis) throws IOException {
        // Stream order: frame count byte, frame time, base x and y, source x and y, source width
        // and height, all shorts.
        numFrames = dis.readByte();
        animTime = dis.readShort();
        baseX = dis.readShort();
        baseY = dis.readShort();
        srcX = dis.readShort();
        srcY = dis.readShort();
        srcWidth = dis.readShort();
        srcHeight = dis.readShort();
        // Integer division, for example srcWidth 100 and 4 frames give 25. numFrames must be
        // non-zero or this division throws.
        frameWidth = (short)(srcWidth/numFrames);
        frameHeight = srcHeight;
    }

    public static void loadAllFromStream(DataInputStream dis, Image[] images) throws IOException {
        strategAnimSprites = new StrategAnimSprite[dis.readShort()];
        for(int i=0; i<strategAnimSprites.length; i++)
        {
            Com.PrBarTh.setText("Описание спрайта "+(i+1)+"/"+strategAnimSprites.length);
            StrategAnimSprite obj = new StrategAnimSprite();
            // The sprite is stored in the table before its fields are read.
            strategAnimSprites[i] = obj;
            obj.readFromNet(dis, images);
        }
    }
    
    public static void loadAllFromStream(DataInputStream dis, Image image) throws IOException {
        strategAnimSprites = new StrategAnimSprite[dis.readShort()];
        for(int i=0; i<strategAnimSprites.length; i++)
        {
            Com.PrBarTh.setText("Описание спрайта "+(i+1)+"/"+strategAnimSprites.length);
            StrategAnimSprite obj = new StrategAnimSprite();
            strategAnimSprites[i] = obj;
            obj.readFromNet(dis, image);
        }
    }
}
