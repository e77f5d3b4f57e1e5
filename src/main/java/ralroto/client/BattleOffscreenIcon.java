/*
 * Pooled screen marker for a unit position. tryCreate takes an instance from OBJECTS_POOL and lets
 * the camera frame the unit's point, keeping the screen position and anchor on success and
 * returning the instance to the pool otherwise. setImage must then be called, since it needs the
 * anchor to compute the icon's bounding box, and draw uses the same anchor.
 */
package ralroto.client;

import Engine.Camera;
import Engine.pool.DefaultPooleableObject;
import Engine.pool.ObjectsPool;
import Engine.pool.PooleableObject;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleOffscreenIcon extends DefaultPooleableObject {

    public static final ObjectsPool OBJECTS_POOL = new ObjectsPool() {
        public PooleableObject createPooleableObject() {
            return new BattleOffscreenIcon();
        }
    };

    public int unitX;
    public int unitY;

    /**
     * Output buffer for framePoint: screen x, screen y and anchor, in that order.
     */
    private int[] arr = new int[3];
    private short screenX;
    private short screenY;
    private int anchor;
    public int left;
    public int top;
    public int right;
    public int bottom;

    private Image image;

    public short getScreenX() {
        return screenX;
    }

    public short getScreenY() {
        return screenY;
    }

    public int getAnchor() {
        return anchor;
    }


    public Image getImage() {
        return image;
    }

    /**
     * Computes the image's bounds from the anchor. With screenX 100, width 20 and HCENTER, left is
     * 90 and right is 110. Without RIGHT or HCENTER, left is screenX. The image must not be null.
     */
    public void setImage(Image image) {
        this.image = image;
        int width = image.getWidth();
        int height = image.getHeight();
        left = screenX;
        top = screenY;
        if ((anchor & Graphics.RIGHT) > 0) {
            left = screenX - width;
        } else if ((anchor & Graphics.HCENTER) > 0) {
            left = screenX - width / 2;
        }
        if ((anchor & Graphics.BOTTOM) > 0) {
            top = screenY - height;
        } else if ((anchor & Graphics.VCENTER) > 0) {
            top = screenY - height / 2;
        }
        right = left + width;
        bottom = top + height;
    }

    public void draw(Graphics graphics) {
        graphics.drawImage(image, screenX, screenY, anchor);
    }

    /**
     * Clears only the image on return to the pool; coordinates and bounds keep their old values
     * until reused.
     */
    public void cleanPooleableObject() {
        image = null;
    }

    /**
     * Returns null when the camera does not frame the point, after the pooled instance has gone
     * back to the pool.
     */
    public static BattleOffscreenIcon tryCreate(Camera camera, short unitX, short unitY) {
        BattleOffscreenIcon res =  (BattleOffscreenIcon) OBJECTS_POOL.peekPooleableObject();
        if (camera.framePoint(unitX, unitY, res.arr)) {
            res.unitX = unitX;
            res.unitY = unitY;
            res.screenX = (short) res.arr[0];
            res.screenY = (short) res.arr[1];
            res.anchor = res.arr[2];
        } else {
            OBJECTS_POOL.returnPooleableObject(res);
            res = null;
        }
        return res;
    }

}
