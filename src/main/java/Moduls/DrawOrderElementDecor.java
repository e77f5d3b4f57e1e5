/*
 * Pooled draw-queue element for one decoration. getInstance fills a recycled or new element with
 * position, sort key and decoration. draw renders either the main sprite or the alternate image,
 * centred on rx and raised by the decoration's Offset. returnInstance drops the decoration
 * reference and pushes the element back into the shared pool.
 */
package Moduls;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementDecor extends DrawOrderElement{

	/**
	 * The prototype with -1 values is used only to create new instances when the pool is empty.
	 */
	private static final DrawOrderElementFactory factory=new DrawOrderElementFactory(new DrawOrderElementDecor((short)-1,(short)-1,(short)-1,null,false));

	private Decor decor;
	private boolean drawTransporant;
	
	private DrawOrderElementDecor(short rx,short ry,short sortInd,Decor decor,boolean drawTransporant){
		super(rx,ry,sortInd);
		this.decor=decor;
		this.drawTransporant=drawTransporant;
	}
	
	public void setDrawTransporant(boolean newDrawTransporant){
		drawTransporant=newDrawTransporant;
	}
	
	public void draw(Graphics g){
		 // The alternate image uses the main sprite's current frame when it has that many frames,
		 // and frame 0 otherwise.
		 if (drawTransporant)
			 decor.imgDescTransporant.draw(g,rx-decor.w2,ry-decor.Offset,
					 decor.Self.CurFrameI<decor.imgDescTransporant.numFrames?decor.Self.CurFrameI:0,0);
		 else
		     decor.Self.draw(g,rx-decor.w2,ry-decor.Offset);
	}
	
	public boolean isHaveVisualFrame(){
		return true;
	}
	public int getVisualFrameLeft(){
		return rx-decor.w2;
	}
	public int getVisualFrameRight(){
		return rx+decor.w2;
	}
	public int getVisualFrameTop(){
		return ry-decor.Offset;
	}
	public int getVisualFrameBottom(){
		// Bottom is top plus sprite height; for example, ry 100, Offset 20 and height 50 give a
		// top of 80 and a bottom of 130.
		return ry+decor.height-decor.Offset;
	}
	
	public DrawOrderElement newInstance(){
		return new DrawOrderElementDecor((short)-1,(short)-1,(short)-1,null,false); 
	}
	public void returnInstance(){
		// Clearing decor before pooling means an idle element keeps no decoration; getInstance
		// sets it again.
		this.decor=null;
		factory.returnInstance(this);
	}
	
	public static DrawOrderElementDecor getInstance(short rx,short ry,short sortInd,Decor decor,boolean drawTransporant){
		DrawOrderElementDecor res=(DrawOrderElementDecor)factory.getInstance();
		res.rx=rx;
		res.ry=ry;
		res.sortInd=sortInd;
		res.decor=decor;
		res.drawTransporant=drawTransporant;
		return res;
	}
}
