/*
 * A startup and exit screen that shows logo images one after another, each for a set time, then a
 * cover image with a random hint text at the bottom. loadData must run before config or paint,
 * since both read images. Set configures a back mode and installs the screen on the main thread.
 * functionate advances through click when the current slide's time runs out, and the fire key or a
 * pointer press advances early. Stepping past the cover runs the back mode's action: 0 starts the
 * MIDlet, 2 may open a download URL and quits, and 3 quits.
 */
package Base;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import SyleNor.MenuManager;

import Moduls.PFter;

import Resources.StringResources;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cover implements PFter{
	public boolean showing;
	private boolean lockReplace = false;
	public MystText WriteText;
	public int TextOff;
	public int BackFunc;
	public Image[] images;
	public Image imgCover;
	public long startTime;
	/**
	 * Index of the slide shown: values below images.length are logos, and images.length is the
	 * cover with hint text.
	 */
	public int showInd = 0;
	public boolean waitTime;
	private boolean blockClick = false;
	
	
	/**
	 * Display times in milliseconds per slide index. showInd can reach images.length, so this
	 * array needs at least images.length+1 entries.
	 */
	public static final int[] c_Times = { 5000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000}; 
	
	public void Set(int back){
		config(back);
		MenuManager.instance.closeMenu();
		Com.mainTh.reset();
		Com.mainTh.setPFter1(this);
	}
	
	public void config(int back){
		blockClick = false;
		BackFunc = back;
		WriteText = new MystText();
		int pr = Mystery.RandInt(StringResources.COVER_HINT_TEXTS.length);
		MystString ms = new MystString();
		ms.Create(StringResources.COVER_HINT_TEXTS[pr], Com.fontBig);
		WriteText.create(ms, Com.cameraScreen.getCw(), 1, Com.fontBig);
		// TextOff is the hint height, rows times row step: 3 rows of 20 pixels put the text 60
		// pixels above the bottom.
		TextOff = WriteText.getRowLen().length*WriteText.getRowStep();
		startTime = Mystery.currentTimeMillis;
		waitTime = true;
		showing = true;
		// Back modes 2 and 3 jump straight to the cover. Other modes restart the logos from the
		// first one, unless showInd is already past them. In that case startTime 0 makes the time
		// count as elapsed, so the next tick clicks and runs the action.
		if (back != 3 && back != 2){
			if (showInd>=images.length) {
				startTime = 0;
			}
			else{
				showInd = 0;
			}
		}
		else{
			showInd = images.length;
		}
	}

	public boolean isLockReplace() {
		return lockReplace;
	}

	public void setLockReplace(boolean lockReplace) {
		this.lockReplace = lockReplace;
	}

	public void loadData(){
		try{
			// When Com.drawCover is false, imgCover stays null and only black is drawn behind the
			// hint.
			if (!Com.drawCover) {
			  imgCover = null;
			} else {
			  imgCover = Image.createImage("/Data/All/Cover.png");
	        }
            Vector imagesVect = new Vector();
            Image img;
            int num = 0;
            // Logos load as logo0.png, logo1.png and so on until one fails. The exception ends the
            // loop, and the images found so far are kept.
            try {
              do {
                String add = "";
                img = Image.createImage("/Data/All/logo"+num+add+".png");
                if (img!=null) {
                  imagesVect.addElement(img);
                  num++;
                }
              } while (img!=null);
            } catch (Exception e) { }
            images = new Image[imagesVect.size()];
            for (int i=0; i<imagesVect.size(); i++) {
            	images[i] = (Image) imagesVect.elementAt(i);
            }
		}
		catch (Exception e){ }
	}
	
	public void click(){
		if (blockClick) return;

		// Each click restarts the timer and moves one slide on.
		startTime = Mystery.currentTimeMillis;
		showInd++;
		// Only a step past the cover stops the timer and runs the BackFunc action. Holding showInd
		// at images.length keeps paint on the cover.
		if (showInd>images.length) {
			showInd = images.length;
			waitTime = false;
			switch (BackFunc) {
				case 0: {
					for (int i=0; i<images.length; i++) {
						images[i] = null;
					}
					// The logo references are dropped, and blockClick stops later timed or manual
					// clicks from starting the MIDlet again.
					blockClick = true;
					Com.startMIDlet();
					break;
				}
				case 2: {
					// The download URL is opened only after a fatal client load and when it is
					// non-empty. quit runs either way, even if the request throws.
					if (Com.afterFatalLoadClient && !Com.toDownloadURL.equals("")) {
						try {
							Com.midlet.platformRequest(Com.toDownloadURL);
						} catch (Exception e) { 
							e.printStackTrace();
						}
					}
					Com.midlet.quit();
					break;
				}
				case 3: {
					Com.midlet.quit();
					break;
				}
			}
		}
		
	}

	public void functionateUnderDrawProgress() {
		IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
	}
	
	public void functionate(){
		functionateUnderDrawProgress();

		Com.fontSmall.animate();
		if (Com.fontBig!=null) Com.fontBig.animate();

		// With 2 logos, slide 0 lasts 5000 ms and slide 1 lasts 2000 ms. The cover at index 2 then
		// waits 2000 ms before this timed click runs the action.
		if (waitTime && Mystery.currentTimeMillis-startTime >= c_Times[showInd]) {
			click();
		}
	}
	
	public void paint(Graphics g, boolean justPaint){
		if (showInd < images.length) {
			g.setColor(0x000000);
			g.fillRect(0, 0, Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
			g.drawImage(images[showInd], Com.cameraScreen.getCw()/2 - images[showInd].getWidth()/2, Com.cameraScreen.getCh()/2 - images[showInd].getHeight()/2, 0);
		}
		else {
			//Рисуем обложку
			g.setColor(0x000000);
			g.fillRect(0, 0, Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
			if (imgCover!=null) {
				g.drawImage(imgCover, Com.cameraScreen.getCw()/2 - imgCover.getWidth()/2, Com.cameraScreen.getCh()/2 - imgCover.getHeight()/2, 0);
			}
			// The hint is drawn across the full width, starting TextOff pixels above the bottom
			// edge, over whatever the cover image covers there.
			WriteText.draw(g, 0, Com.cameraScreen.getCh() - TextOff, Com.cameraScreen.getCw(), Com.cameraScreen.getCh(), 0, 0, Com.fontBig);
			g.setColor(0xFFFFFF);
		}	
	}

	
	@Override
	public void onSetAssHandlerEvent() {
		Com.showCursor();
	}
	@Override
	public void pressDown() { 
	}
	@Override
	public void pressLeft() { 
	}
	@Override
	public void pressRight() {
	}
	@Override
	public void pressUp() {
	}
	@Override
	public void pressFire() {
		click();
	}
	@Override
	public void releasDown() {	}
	@Override
	public void releasLeft() { }
	@Override
	public void releasRight() {	}
	@Override
	public void releasUp() {	}
	@Override
	public void releasFire() {	}
	@Override
	public void wheelRot(int num) { }
	@Override
	public void movePointer(int x, int y) {	}
	@Override
	public void pressPointer(int x, int y) {	
		// A pointer press anywhere advances like the fire key.
		pressFire();
	}
	@Override
	public void dragPointer(int x, int y) {	}
	@Override
	public void releasPointer(int x, int y) { }
	@Override
	public void pressLeftSoft() { }
	@Override
	public void pressRightSoft() {	}
	@Override
	public void pressStar() {}
	@Override
	public void pressSharp() {	}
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
	public void releas3() { }
	@Override
	public void releas7() {	}
	@Override
	public void releas9() {	}
	@Override
	public void releas0() { }
	@Override
	public void releasLeftSoft() {	}
	@Override
	public void releasRightSoft() {	}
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
