/*
 * Draw-order entry that plays a client animation sprite centred on its position, keeping its own
 * animation state. It is built directly, not pooled, and set moves it and updates its sort index.
 */
package ralroto.client;

import Base.ImagesGlobal;

import Engine.AnimSost;
import Engine.AnimSprite;

import Moduls.DrawOrderElement;

import javax.microedition.lcdui.Graphics;

public class BattleDrawOrder extends DrawOrderElement
{
	public AnimSost aSost = new AnimSost(0);

	public int sprite;
	public int targetInd;
	
	public BattleDrawOrder(int sprite, int targetind, int targX, int targY)
	{
		// Initial sort index is 1000 below the target y; set later places it at ry - 1.
		super((short)targX, (short)targY, (short)(targY - 1000));
		this.sprite = sprite;
		this.targetInd = targetind;
	}

	public void set(short rx, short ry)
	{
		this.rx = rx;
		this.ry = ry;
		sortInd = (short)(ry - 1);
	}

	public void draw(Graphics g)
	{
		AnimSprite animSprite = ImagesGlobal.animClientSprites[sprite];
		// Subtracting the sprite's half sizes centres it on (rx, ry).
		animSprite.draw(g, aSost, rx - animSprite.swHalf, ry - animSprite.shHalf);
	}

	public DrawOrderElement newInstance()
	{
		// Not pooled: this returns null and returnInstance does nothing.
		return null;
	}

	public void returnInstance() { }
}
