/*
 * Declares the callbacks an implementer receives: separate press and release calls for the soft
 * keys, fire, the four directions, digits 0, 1, 3, 7 and 9, star and sharp. It also covers pointer
 * press, release, move and drag with coordinates, wheel rotation, painting into a Graphics,
 * soft-key help drawing, and the functionate step calls.
 */
package Moduls;

import javax.microedition.lcdui.Graphics;

public interface PFter{
	public boolean isReplaceable();
	public void onSetAssHandlerEvent();
	public void releaseAllEvent();
	/**
	 * Painting may throw any Exception to the caller, and doBufferFlush is handed to the
	 * implementer unchanged.
	 */
	public void paint(Graphics gg, boolean doBufferFlush) throws Exception;
	public void drawSoftHelp(Graphics gg);
	public void wheelRot(int flag);
	public void pressLeftSoft();
	public void pressRightSoft();
	public void pressFire();
	public void pressUp();
	public void pressDown();
	public void pressLeft();
	public void pressRight();
	public void press0();
	public void press1();
	public void press3();
	public void press7();
	public void press9();
	public void pressStar();
	public void pressSharp();
	public void releasLeftSoft();
	public void releasRightSoft();
	public void releasFire();
	public void releasUp();
	public void releasDown();
	public void releasLeft();
	public void releasRight();
	public void releas0();
	public void releas1();
	public void releas3();
	public void releas7();
	public void releas9();
	public void releasStar();
	public void releasSharp();
	public void onAfterHardLoad();

	public void functionate();
	public void functionateUnderDrawProgress();

	public void pressPointer(int x, int y);
	public void releasPointer(int x, int y);
	public void movePointer(int x, int y);
	public void dragPointer(int x, int y);
}
