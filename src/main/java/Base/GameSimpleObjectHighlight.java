/*
 * Draws a four-corner highlight frame around a point, coloured by type. update always returns
 * false, so the highlight never finishes on its own. The corners are pushed outward by the four
 * paddings, with the top pieces taken from one sprite and the bottom pieces from another.
 */
package Base;

import Moduls.DrawOrderElement;
import Moduls.ImageLevelAreaDesc;

import javax.microedition.lcdui.Graphics;

public class GameSimpleObjectHighlight extends GameSimpleObject {
	public static final int TYPE_YELLOW = 2;
	public static final int TYPE_GREEN = 3;
	public static final int TYPE_RED = 4;
	private int type;
    private int paddingLeft, paddingRight, paddingBottom, paddingTop;
	public GameSimpleObjectHighlight(short rx, short ry, short sortInd, int paddingLeft, int paddingRight, int paddingBottom, int paddingTop, int type) {
		super(rx, ry, sortInd);
		this.type = TYPE_YELLOW;
        this.paddingLeft = 0;
        this.paddingRight = 0;
        this.paddingBottom = 0;
        this.paddingTop = 0;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
		this.paddingTop = paddingTop;
		this.type = type;
	}

	public boolean update(int dt) {
		return false;
	}

	public void draw(Graphics g) {
	   ImageLevelAreaDesc spriteT;
	   ImageLevelAreaDesc spriteB;
		// Each type picks a top and bottom pair from ImagesGlobal.addingAnimSprites, and any
		// unknown type falls back to the yellow pair.
		switch (type) {
			case TYPE_YELLOW:
				spriteT = ImagesGlobal.addingAnimSprites[35];
				spriteB = ImagesGlobal.addingAnimSprites[38];
				break;
			case TYPE_GREEN:
			    spriteT = ImagesGlobal.addingAnimSprites[34];
			    spriteB = ImagesGlobal.addingAnimSprites[37];
				break;
			case TYPE_RED:
			    spriteT = ImagesGlobal.addingAnimSprites[33];
			    spriteB = ImagesGlobal.addingAnimSprites[36];
				break;
			default:
			    spriteT = ImagesGlobal.addingAnimSprites[35];
			    spriteB = ImagesGlobal.addingAnimSprites[38];
				break;
		}
		spriteT.draw(g, rx - spriteT.getAdding(0) - paddingLeft, ry - paddingTop - spriteT.getAdding(1), 0);
        // Right corners offset by the rest of the width, frW - getAdding(0), instead of
        // getAdding(0). For example, frW 10, getAdding(0) 3, rx 100 and paddings of 5 put the left
        // corner at 100-3-5=92 and the right corner at 100-7+5=98.
        spriteT.draw(g, rx - (spriteT.frW - spriteT.getAdding(0)) + paddingRight, ry - paddingTop - spriteT.getAdding(1), 2);
        // Bottom pieces sit paddingBottom below ry and top pieces sit paddingTop above it, both
        // shifted by the sprite's getAdding(1).
        spriteB.draw(g, rx - spriteB.getAdding(0) - paddingLeft, ry + paddingBottom - spriteB.getAdding(1), 0);
        spriteB.draw(g, rx - (spriteB.frW - spriteB.getAdding(0)) + paddingRight, ry + paddingBottom - spriteB.getAdding(1), 2);
	}
	
	public void returnInstance() {
	}

	public DrawOrderElement newInstance() {
		return null;
	}
}
