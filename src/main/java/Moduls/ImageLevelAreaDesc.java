/*
 * Describes a rectangle of a cached image holding a horizontal strip of equal-width animation
 * frames, and draws or hit-tests one frame of it. The constructor reads the region from a stream,
 * checks it against the image size, and derives the frame width and half-extents. The draw methods
 * then pass one frame's rectangle to Graphics.drawRegion with a transform and an anchor offset.
 */
package Moduls;

import Base.ImagesCach;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLevelAreaDesc {
	public String imgName;
	public Image img;
	/**
	 * rx, ry, rw, rh are the region in image pixels; frames lie side by side from rx, each frW
	 * wide.
	 */
	public int rx,ry,rw,rh,numFrames,frameTime,frW;
	public int adding[];
	public short centerOffX;
	public short centerOffY;
	//CONSTRUCTOR ---------------------------------------------------------------------------
	public ImageLevelAreaDesc(DataInputStream dis) throws IOException {
		imgName = dis.readUTF();
		// The image is fetched before the bounds checks because they need its size.
		img = ImagesCach.getImage(imgName);
		rx = dis.readInt();
		ry = dis.readInt();
		rw = dis.readInt();
		rh = dis.readInt();
		numFrames = dis.readInt();
		frameTime = dis.readInt();
		
		if(rx + rw > img.getWidth()) throw new IOException(imgName+" image is wrong width params rx = " + rx + " rw = " + rw + " img.getWidth() = " + img.getWidth());
		if(ry + rh > img.getHeight()) throw new IOException(imgName + " image is wrong height params ry = " + ry + " rh = " + rh + " img.getHeight() = " + img.getHeight());
		
		// Integer division: rw=120 and numFrames=4 give frW=30. A numFrames of 0 throws
		// ArithmeticException.
		frW = rw/numFrames;
		// The count of extra values is read as an int before the values.
		adding = new int[dis.readInt()];
		for(int i=0; i<adding.length; i++) {
			adding[i] = dis.readInt();
		}
		
		// Half-extents truncate: frW=31 gives 15.
		centerOffX = (short)(frW/2);
		centerOffY = (short)(rh/2);
	}
	
	
	/**
	 * Frame f starts at rx+frW*f; rx=10, frW=30, f=2 gives source x 70. Anchor 0 places the
	 * region's top-left at (dx, dY).
	 */
	public void draw(Graphics g, int dx, int dY, int f, int spec) {
		g.drawRegion(img, frW*f+rx, ry, frW, rh, spec, dx, dY, 0);
	}
	/**
	 * Always draws the first frame.
	 */
	public void draw(Graphics g, int dx, int dY, int spec) {
		g.drawRegion(img, rx, ry, frW, rh, spec, dx, dY, 0);
	}
	
	
	public void drawCenter(Graphics g, int dx, int dY, int f, int spec) {
		g.drawRegion(img, frW*f+rx, ry, frW, rh, spec, dx-centerOffX, dY-centerOffY, 0);
	}
	public void drawCenter(Graphics g, int dx, int dY, int spec) {
		g.drawRegion(img, rx, ry, frW, rh, spec, dx-centerOffX, dY-centerOffY, 0);
	}
	
	
	public void drawVCenterLeft(Graphics g, int dx, int dY, int spec) {
		g.drawRegion(img, rx, ry, frW, rh, spec, dx, dY-centerOffY, 0);
	}
	/**
	 * Puts the frame's right edge at dx, vertically centred on dY.
	 */
	public void drawVCenterRight(Graphics g, int dx, int dY, int spec) {
		g.drawRegion(img, rx, ry, frW, rh, spec, dx-frW, dY-centerOffY, 0);
	}
	
	
	/**
	 * Puts the bottom edge at dY, horizontally centred on dx.
	 */
	public void drawHCenterBottom(Graphics g, int dx, int dY, int spec) {
		g.drawRegion(img, rx, ry, frW, rh, spec, dx-centerOffX, dY-rh, 0);
	}
	public void drawHCenterTop(Graphics g, int dx, int dY, int spec) {
		g.drawRegion(img, rx, ry, frW, rh, spec, dx-centerOffX, dY, 0);
	}
	
	
	/**
	 * An index past the last element yields 0 instead of throwing.
	 */
	public int getAdding(int ind) {
		return (adding.length-1 >= ind)?adding[ind]:0;
	}


	// points outside the frame count as transparent
	public boolean isTransporant(int x, int y, int f, boolean mirror) {
		if(x < 0 || y < 0 || x >= frW || y >= rh) return true;
		try {
			// Mirroring flips x inside the frame: with frW=30, x=0 samples column 29.
			return FrameWork.getInstance().isTransporant(img, rx+frW*f+(mirror?(frW-1-x):x), ry+y);
		} catch (Exception e) {
			// Any failure of the pixel query is printed and the point counts as transparent.
			e.printStackTrace();
		}
		return true;
	}
}
