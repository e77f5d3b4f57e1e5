/*
 * Pooled draw-order element for the player's own strategist: it draws Strategist.instance at the
 * element's position, a fast-fight party marker beneath it, and in long-stay camera mode a name
 * label with a clan icon. Its visual frame is the element position widened by the avatar graphic's
 * basePaddingsSimetric.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.MystFont;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementStrateg extends DrawOrderElement {
	
    private final static DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementStrateg((short)-1 , (short)-1 , (short)-1));
	

	private DrawOrderElementStrateg(short rx, short ry, short sortInd) {
		super(rx, ry, sortInd);
	}

	public void draw(Graphics g){
		// The marker is drawn first so it lies under the strategist, and it uses the strategist's
		// cx and cy rather than rx and ry.
		if(Com.GameTh.isHavePartyForFastFight){
			ImagesGlobal.addingAnimSprites[14].drawCenter(g, Strategist.instance.cx, Strategist.instance.cy, 0);
		}
		Strategist.instance.draw(g, rx, ry);

		if(Com.cameraWorld.isActiveLongStay()){
			String s;
	    	// The length test uses the special-symbol length, but the cut takes the first 8 raw
	    	// characters.
	    	if(MystFont.getStringLengthSpecSymb(Strategist.instance.GP_Name, Com.fontSmall)>8){
	    		s = Strategist.instance.GP_Name.substring(0,8);
	    	}else{
	    		s = Strategist.instance.GP_Name;
	    	}
	    	int iconWidth = Com.fontClan.getTextWidth(Strategist.instance.clanIcon);
	    	// Name and icon are centred as one block: xxx is cx minus half their combined width,
	    	// the icon starts at xxx and the name right after it.
	    	int xxx = Strategist.instance.cx - (MystFont.getStringLengthSpecSymb(s, Com.fontSmall)*Com.c_font_width + iconWidth)/2;
	        Com.fontSmall.writeText(g, s, xxx+iconWidth, Strategist.instance.cy+2);
	        Com.fontClan.writeText(g, Strategist.instance.clanIcon, xxx, Strategist.instance.cy+2);
		}
	}

	public boolean isHaveVisualFrame() {
		return true;
	}

	public int getVisualFrameLeft() {
		// Paddings 0 to 3 give the left, right, top and bottom offsets from rx and ry.
		return rx-Strategist.instance.avatarGraphic.basePaddingsSimetric[0];
	}

	public int getVisualFrameRight() {
		return rx+Strategist.instance.avatarGraphic.basePaddingsSimetric[1];
	}

	public int getVisualFrameTop() {
		return ry-Strategist.instance.avatarGraphic.basePaddingsSimetric[2];
	}

	public int getVisualFrameBottom() {
		return ry+Strategist.instance.avatarGraphic.basePaddingsSimetric[3];
	}

	public DrawOrderElement newInstance() {
		return new DrawOrderElementStrateg((short)-1, (short)-1, (short)-1);
	}

	public void returnInstance() {
		factory.returnInstance(this);
	}
	
    public static DrawOrderElementStrateg getInstance(short rx , short ry , short sortInd){
    	DrawOrderElementStrateg res = (DrawOrderElementStrateg)factory.getInstance();
    	res.rx = rx;
    	res.ry = ry;
    	res.sortInd = sortInd;
    	return res;
    }

}
