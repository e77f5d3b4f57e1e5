/*
 * Plays an ImageLevelAreaDesc animation once, like GameSimpleObjectAnimate. The frame count and
 * frame time come from the descriptor, and each frame is drawn centred on the object's point.
 */
package Base;

import Engine.AnimSprite;

import Moduls.DrawOrderElement;
import Moduls.ImageLevelAreaDesc;

import javax.microedition.lcdui.Graphics;

public class GameSimpleObjectAnimate2 extends GameSimpleObject {
	private ImageLevelAreaDesc sprite;
	private int accTime;

	public GameSimpleObjectAnimate2(short rx, short ry, short sortInd, ImageLevelAreaDesc sprite) {
		super(rx, ry, sortInd);
		accTime = 0;
		this.sprite = sprite;
	}

	public boolean update(int dt) {
			if (AnimSprite.isLastFrame(accTime, sprite.numFrames, sprite.frameTime))
				return true;
			accTime += dt;
			return false;
	}

	public void draw(Graphics g) {
		// The frame index comes from accTime with the same frame count and frame time that update
		// uses to detect the end.
		short frNum = AnimSprite.getFrameNum(accTime, false, sprite.numFrames, sprite.frameTime);
			sprite.drawCenter(g, rx, ry, frNum, 0);
	}
	
	public void returnInstance() {
	}

	public DrawOrderElement newInstance() {
		return new GameSimpleObjectAnimate2((short)-1, (short)-1, (short)-1, null);
	}
}
