/*
 * Draws a skill area marker as a flattened ellipse around cx and cy, with a translucent fill and a
 * two-pixel outline. draw uses only the center and radius; type, owner and mark flags are stored
 * but not read here.
 */
package ralroto.client;

import Moduls.DrawOrderElement;

import com.welvoto.framework.extend.GraphicsEx;

import javax.microedition.lcdui.Graphics;

public class BattleSkillCircle extends DrawOrderElement {

    public static final int TYPE_DAMAGE = 0;
    public static final int TYPE_HEAL = 1;
    public static final int TYPE_NEUTRAL = 2;
    public int type;

    public short cx;
    public short cy;
    public short radius;
    public int ovenrUnit;
    public int ovnerSide;
    public boolean markEnemys;
    public boolean markFriends;
    public boolean markSelf;

    public BattleSkillCircle(int type, short cx, short cy, short radius, int ovenrUnit, int ovnerSide, boolean markEnemys, boolean markFriends, boolean markSelf) {
        super(cx, cy, (short) 32767);
        this.type = type;
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        this.ovenrUnit = ovenrUnit;
        this.ovnerSide = ovnerSide;
        this.markEnemys = markEnemys;
        this.markFriends = markFriends;
        this.markSelf = markSelf;
    }

    public int getGameSimpleObjectHighlightType() {
        return 2;
    }

    public void draw(Graphics g) {
        GraphicsEx graphicsEx = new GraphicsEx(g);
        // The vertical radius is 87% of the horizontal one, using integer math: radius 40 gives
        // 34, for an 80×68 box starting at (cx-40, cy-34).
        int vRadius = radius * 87 / 100;
        // The fill color has alpha 0x4C in its top byte over the same RGB as the outline.
        graphicsEx.fillCircleTransparent(cx - radius, cy - vRadius, radius * 2, vRadius * 2, 0x4C4CCFFF);
        g.setColor(0x4CCFFF);
        g.drawArc(cx - radius, cy - vRadius, radius * 2, vRadius * 2, 0, 360);
        // A second arc one pixel to the right thickens the outline horizontally.
        g.drawArc(cx - radius + 1, cy - vRadius, radius * 2, vRadius * 2, 0, 360);
    }

    public DrawOrderElement newInstance() {
        return null;
    }

    public void returnInstance() {

    }

}
