/*
 * A passive screen that fills the camera area with black and, when the cover image held by
 * Com.CoverTh is loaded, draws it centred; every key and pointer handler is empty, so it takes no
 * input. Set closes any open menu, resets Com.mainTh and installs this object as its PFter. From
 * then on, each tick runs queued network events on the main thread and animates the fonts. Another
 * screen may replace it unless lockReplace has been set.
 */
package Base;

import SyleNor.MenuManager;

import Moduls.PFter;

import javax.microedition.lcdui.Graphics;

public class Black implements PFter{
	/**
	 * While true, isReplaceable reports false, so the main thread is told not to swap this screen
	 * out.
	 */
	private boolean lockReplace = false;
	
	/**
	 * The menu is closed and the main thread reset before this screen is installed, so no earlier
	 * screen state carries over.
	 */
	public void Set(){
		MenuManager.instance.closeMenu();
		Com.mainTh.reset();
		Com.mainTh.setPFter1(this);
	}

	public boolean isLockReplace() {
		return lockReplace;
	}

	public void setLockReplace(boolean lockReplace) {
		this.lockReplace = lockReplace;
	}

	@Override
	public void paint(Graphics g, boolean justPaint) {
		g.setColor(0x000000);
		g.fillRect(0, 0, Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
		// The image is centred by taking half the area size minus half the image size: on a 240 by
		// 320 area, a 100 by 50 image lands at (70, 135).
		if (Com.CoverTh.imgCover!=null){
			g.drawImage(Com.CoverTh.imgCover, Com.cameraScreen.getCw()/2 - Com.CoverTh.imgCover.getWidth()/2, Com.cameraScreen.getCh()/2 - Com.CoverTh.imgCover.getHeight()/2, 0);
		}
	}
	
	@Override
	public void onSetAssHandlerEvent() {
		Com.showCursor();
	}

	@Override
	public void functionateUnderDrawProgress() {
		IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
	}
	
	@Override
	public void functionate() {
		functionateUnderDrawProgress();

		Com.fontSmall.animate();
		// fontBig is checked for null before animating, while fontSmall is animated without a
		// check.
		if (Com.fontBig!=null) Com.fontBig.animate();
	}
	
	@Override
	public void wheelRot(int num) {	}
	@Override
	public void movePointer(int x, int y) {	}
	@Override
	public void pressPointer(int x, int y) { }
	@Override
	public void dragPointer(int x, int y) { 	}
	@Override
	public void releasPointer(int x, int y) { }	
	@Override
	public void pressLeftSoft() {	}
	@Override
	public void pressRightSoft() { }
	@Override
	public void releasLeftSoft() {	}
	@Override
	public void releasRightSoft() {	}
	@Override
	public void pressStar() {	}
	@Override
	public void pressSharp() { }
	@Override
	public void press1() {	}
	@Override
	public void press3() {	}
	@Override
	public void press7() {	}
	@Override
	public void press9() {	}
	@Override
	public void press0() {	}
	@Override
	public void releasStar() {	}
	@Override
	public void releasSharp() {	}
	@Override
	public void releas1() {	}
	@Override
	public void releas3() {	}
	@Override
	public void releas7() {	}
	@Override
	public void releas9() {	}
	@Override
	public void releas0() {	}
	@Override
	public void pressLeft() {	}
	@Override
	public void pressRight() {	}
	@Override
	public void pressUp() {	}
	@Override
	public void pressDown() {	}
	@Override
	public void pressFire() {	}
	@Override
	public void releasLeft() {	}
	@Override
	public void releasRight() {	}
	@Override
	public void releasUp() {	}
	@Override
	public void releasDown() {	}
	@Override
	public void releasFire() {	}
	@Override
	public void drawSoftHelp(Graphics g) {	}
	@Override
	public void releaseAllEvent() {	}
	@Override
	public boolean isReplaceable() {
		return !lockReplace;
	}
	@Override
	public void onAfterHardLoad() { }
}
