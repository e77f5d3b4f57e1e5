/*
 * Plays a horizontal strip of equally wide frames cut from one image, either the whole image or a
 * sub-region (regx, regy, regw, regh). Frame state advances by adding elapsed ms against AnimTime.
 * That state is kept either in the sprite's own fields or in a separate AnimSost, so one sprite
 * can drive several independent playbacks. Stateless helpers instead derive the frame straight
 * from an elapsed time. Each draw copies one sw-by-sh cell with Graphics.drawRegion, and failures
 * while stepping or drawing are rethrown as RuntimeException naming imgName.
 */
package Engine;

import Moduls.ImageLevelAreaDesc;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimSprite {
	
/**
 * Only set by the region constructor; otherwise the error messages end with an empty name.
 */
private String imgName = "";
public Image Source;
/**
 * sw and sh are one frame's size; numFrames is how many cells sit side by side along the strip.
 */
public int sw,sh,numFrames;
public int AnimTime, TimeAccum, CurFrameI;
public boolean WasLoop, WasFrame;


/**
 * Source rectangle the strip is read from; the file and byte-array constructors use the whole
 * image.
 */
public int regx, regy, regw, regh;
public int swHalf, shHalf;

/*ANIMSPRITE*****************************************************/

public AnimSprite(int FrameWidth, int animTime, String SourceFile){
	
	try {
		Source =Image.createImage(SourceFile);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	// Frame count comes from integer division, e.g. a 130-pixel-wide image with FrameWidth 32
	// gives 4 frames, and the leftover 2 pixels are never drawn.
	sw=FrameWidth; sh=Source.getHeight();
	numFrames = Source.getWidth()/FrameWidth;
	
	AnimTime=animTime; TimeAccum=0;//Time(ms) on one frame
	CurFrameI=0; WasLoop=false; WasFrame=false;
	
	regx = 0;
	regy = 0;
	regw = Source.getWidth();
	regh = Source.getHeight();
	
	swHalf = sw / 2;
	shHalf = sh / 2;
}

/*ANIMSPRITE*****************************************************/

public AnimSprite(int FrameW, byte[] img, int animTime){
	
	
	try {
		Source = Image.createImage(img, 0, img.length);
	} catch (Exception e) {
	}
	
	sw=FrameW;
	sh=Source.getHeight();
	numFrames=Source.getWidth()/FrameW;
	
	AnimTime=animTime; TimeAccum=0;//Time(ms) on one frame
	CurFrameI=0; WasLoop=false; WasFrame=false;
	
	regx = 0;
	regy = 0;
	regw = Source.getWidth();
	regh = Source.getHeight();
	
	
	swHalf = sw / 2;
	shHalf = sh / 2;
}


/*ANIMSPRITE*****************************************************/

public AnimSprite(ImageLevelAreaDesc img){
	
	Source = img.img;
	imgName = img.imgName;
	
	regx = img.rx;
	regy = img.ry;
	regw = img.rw;
	regh = img.rh;
	
	// Here the frame width is derived instead, e.g. a 120-wide region with 4 frames gives sw 30.
	sw = regw / img.numFrames;
	sh = regh;
	numFrames = img.numFrames;
	
	AnimTime=img.frameTime; TimeAccum=0;//Time(ms) on one frame
	CurFrameI=0; WasLoop=false; WasFrame=false;
	
	
	swHalf = sw / 2;
	shHalf = sh / 2;
}

/*ANIMSPRITE*****************************************************/

public AnimSprite(String SourceFile, int nFrames, int animTime){
	
	
	try {
		Source = Image.createImage(SourceFile);
	} catch (Exception e) {
		e.printStackTrace();
	}
	sw=Source.getWidth()/nFrames; sh=Source.getHeight();
	numFrames=nFrames;
	
	AnimTime=animTime; TimeAccum=0;//Time(ms) on one frame
	CurFrameI=0; WasLoop=false; WasFrame=false;
	
	regx = 0;
	regy = 0;
	regw = Source.getWidth();
	regh = Source.getHeight();
	
	
	swHalf = sw / 2;
	shHalf = sh / 2;
}


/*ANIMSPRITE*****************************************************/

public AnimSprite(byte[] img, int nFrames, int animTime){
	
	
	try {
		Source = Image.createImage(img, 0, img.length);
	} catch (Exception e) {
		e.printStackTrace();
	}
	sw=Source.getWidth()/nFrames; sh=Source.getHeight();
	numFrames=nFrames;
	
	AnimTime=animTime; TimeAccum=0;//Time(ms) on one frame
	CurFrameI=0; WasLoop=false; WasFrame=false;
	
	regx = 0;
	regy = 0;
	regw = Source.getWidth();
	regh = Source.getHeight();
	
	
	swHalf = sw / 2;
	shHalf = sh / 2;
	
}


public int getAnimationTime()
{
	// Length of one full pass, e.g. 4 frames at 100 ms give 400 ms.
	return numFrames * AnimTime;
}


public static boolean isLastFrame(long time, int framesCount, int frameTime)
{
	// True once time covers every frame: with 4 frames of 100 ms, time 399 gives count 3 (false)
	// and 400 gives 4 (true).
	int count = (int)(time / frameTime);
	return count >= framesCount;
}
	

public static short getFrameNum(long time, boolean loop, int framesCount, int frameTime)
{
	// Looping wraps with modulo, otherwise the last frame is held: at time 450 with 4 frames of
	// 100 ms, loop gives 4 % 4 = 0 and no loop gives 3.
	return (short)(loop ? ((time/frameTime)%framesCount) : (time >= framesCount * frameTime ? framesCount - 1 : time / frameTime));
}

	
/*ANIMSPRITE*****************************************************/
public void NextAnimStep(){
	// Steps by Mystery.FrameTimeI.
	NextAnimStep(Mystery.FrameTimeI);	
}

public void NextAnimStep(long frameTime){
	try
	{
		// Flags are cleared first so they report only what this call did.
		WasFrame=false; WasLoop=false;
		TimeAccum+=frameTime;
		while (TimeAccum>=AnimTime){CurFrameI++;
									WasFrame=true;
									if (CurFrameI>=numFrames) {
											WasLoop=true;
											// Subtracting numFrames wraps back to the start, and
											// WasLoop records that for this call.
											CurFrameI-=numFrames;}
									TimeAccum-=AnimTime;}
	}
	catch(Exception e)
	{
		e.printStackTrace();
		throw new RuntimeException("Error in AnimSprite " + imgName);
	}	
}

public boolean isLastFrameByTime(int time)
{
	// Same rule as isLastFrame, but with this sprite's AnimTime and numFrames.
	int count = time/AnimTime;
	return count >= numFrames;
}

public int getFrameByTime(int time)
{
	// Clamped to 0..numFrames-1, so negative times show frame 0 and times past the end hold the
	// last frame.
	return Math.max(0, Math.min(time/AnimTime, numFrames - 1));
}

public void NextAnimStep(AnimSost ASost, int time){
try
{	WasFrame=false; WasLoop=false;
	ASost.TimeAccum+=time;
	while (ASost.TimeAccum>=AnimTime){ASost.CurFrameI++;
								ASost.WasFrame=true;
								if (ASost.CurFrameI>=numFrames) {
										ASost.WasLoop=true;
										ASost.CurFrameI-=numFrames;}
								ASost.TimeAccum-=AnimTime;	}
}
catch(Exception e)
{
	e.printStackTrace();
	throw new RuntimeException("Error in AnimSprite " + imgName);
}	
}
/*ANIMSPRITE*****************************************************/
public void NextAnimStepNoLoop(AnimSost ASost, int time){
	
try
{
	// Time keeps adding up after the end, but once ASost.WasLoop is set no more frames advance.
	ASost.TimeAccum+=time;
	if (!ASost.WasLoop)
	{
		WasFrame=false; WasLoop=false;
	while (ASost.TimeAccum>=AnimTime){ASost.CurFrameI++;
								ASost.WasFrame=true;
								if (ASost.CurFrameI>=numFrames) {
										ASost.WasLoop=true;
										// Instead of wrapping, the frame sticks at the last one.
										ASost.CurFrameI=numFrames-1;}
								ASost.TimeAccum-=AnimTime;}
	}
}
catch(Exception e)
{
	e.printStackTrace();
	throw new RuntimeException("Error in AnimSprite " + imgName);
}	
}

/*ANIMSPRITE*****************************************************/
public void Reset(){
		// WasFrame is left as it was.
		TimeAccum=0;
		CurFrameI=0;
		WasLoop=false;
		}

public void draw(Graphics g, int cx, int cy){
	try
	{
		// The cell's x is frame * sw + regx, and Math.min keeps an out-of-range CurFrameI on the
		// last cell; transform 0 draws unrotated and anchor 0 puts the cell's top-left at cx, cy.
		g.drawRegion(Source,Math.min(numFrames-1,CurFrameI)*sw+regx,regy,sw,sh,0,cx,cy,0);
	}
	catch(Exception e)
	{
		e.printStackTrace();
		throw new RuntimeException("Error in AnimSprite " + imgName);
	}
}

/*ANIMSPRITE*****************************************************/
public void drawWithTransform(Graphics g, int cx, int cy, int transform){
	try
	{
		g.drawRegion(Source,Math.min(numFrames-1,CurFrameI)*sw+regx,regy,sw,sh,transform,cx,cy,0);
	}
	catch(Exception e)
	{
		e.printStackTrace();
		throw new RuntimeException("Error in AnimSprite " + imgName);
	}
}

/*ANIMSPRITE*****************************************************/
public void draw(Graphics g, int Frame, int cx, int cy){
	
	draw(g, Frame, cx, cy, false);
}

/*ANIMSPRITE*****************************************************/
public void draw(Graphics g, int Frame, int cx, int cy, boolean isMirror){
		try
		{
			// Transform 2 is the MIDP horizontal mirror (Sprite.TRANS_MIRROR).
			g.drawRegion(Source,Math.min(numFrames-1,Frame)*sw+regx,regy,sw,sh,isMirror ? 2 : 0,cx,cy,0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error in AnimSprite " + imgName);
		}	
	}
/*ANIMSPRITE*****************************************************/
public void draw(Graphics g, AnimSost ASost, int cx, int cy){
	
	draw(g, ASost, cx, cy, false);
}

/*ANIMSPRITE*****************************************************/
public void draw(Graphics g, AnimSost ASost, int cx, int cy, boolean isMirror){
	
	try
	{
		g.drawRegion(Source,Math.min(numFrames-1,ASost.CurFrameI)*sw+regx,regy,sw,sh,isMirror ? 2 : 0,cx,cy,0);
	}
	catch(Exception e)
	{
		e.printStackTrace();
		throw new RuntimeException("Error in AnimSprite " + imgName);
	}	
}


public void draw(Graphics g, long time, boolean loop, int cx, int cy, boolean isMirror) {
	try {
		// The frame comes from elapsed time rather than stored state, so nothing is advanced.
		int frame = getFrameNum(time, loop, numFrames, AnimTime);
		g.drawRegion(Source, frame * sw + regx, regy, sw, sh, isMirror ? 2 : 0, cx, cy, 0);
	} catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException("Error in AnimSprite " + imgName);
	}
}

public boolean isWasFrame()
{
	// Read-and-clear: a second call returns false until a later step sets the flag again.
	boolean res = WasFrame;
	WasFrame = false;
	return res;
}
public boolean isWasLoop()
{
	boolean res = WasLoop;
	WasLoop = false;
	return res;
}

/*ANIMSPRITE*****************************************************/
public boolean isTransporant(int x, int y, long time, boolean loop, boolean isMirror)
{
	// Points outside the frame count as transparent.
	if(x<0 || y<0 || x>=sw || y>=sh)
		return true;
	
	boolean res = true;
	try
	{
		int frame = getFrameNum(time, loop, numFrames, AnimTime);
		
		// A mirrored frame is sampled from the opposite column, e.g. with sw 30, x 0 reads column
		// 29 of the cell.
		res = FrameWork.getInstance().isTransporant(Source, regx + (sw*frame) + (isMirror? (sw-1-x):x), regy + y);
	}
	catch(Exception e)
	{
		// On failure the default true is returned.
		e.printStackTrace();
	}
	
	
	return res;
}

/*ANIMSPRITE*****************************************************/
}
