/*
 * Plays an AnimSprite once at a fixed map point: update adds dt to an accumulated time, and draw
 * shows the frame for that time.
 */
package Base;

import Engine.AnimSprite;

import Moduls.DrawOrderElement;

import javax.microedition.lcdui.Graphics;

public class GameSimpleObjectAnimate extends GameSimpleObject {
	private AnimSprite sprite;
	private int accTime;

	public GameSimpleObjectAnimate(short rx, short ry, short sortInd, AnimSprite sprite) {
		super(rx, ry, sortInd);
		accTime = 0;
		this.sprite = sprite;
	}

	/**
	 * The check runs before dt is added, so once the last frame is reached every later call
	 * returns true and the time stops growing.
	 */
	public boolean update(int dt) {
			if (sprite.isLastFrameByTime(accTime))
				return true;
			accTime += dt;
			return false;
	}

	public void draw(Graphics g) {
			sprite.draw(g, accTime, false, rx, ry, false);
	}
	
	public void returnInstance() {
	}

	public DrawOrderElement newInstance() {
		return new GameSimpleObjectAnimate((short)-1, (short)-1, (short)-1, null);
	}
}
