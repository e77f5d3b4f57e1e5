/*
 * Holds bitmap data shared by images, an id handed out by createId from an atomic counter, and an
 * optional one-bit-per-pixel opacity mask built from the bitmap's alpha.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class ImageCommonPart {
	private static final AtomicInteger lastId = new AtomicInteger(1);
	
	public int id = -1;
	public Bitmap image;
	public int[] bitMask = null;
	public int bitMaskWidth = 0;
	public int bitMaskHeight = 0;
	public ImageOGLPart oglPart = null;
	
	public short palleteZoneX = -1;
	public short palleteZoneY = -1;
	public boolean recycleAfterOGLCreate = false;
	
	public static int createId() {
		return lastId.getAndIncrement();
	}
	
	/**
	 * Packs one bit per pixel, most significant first, row after row with no padding; a bit is set
	 * where alpha is non-zero. A 10x10 bitmap needs 4 ints, and pixel (3, 2) is index 23, stored
	 * in int 0 at bit 8.
	 */
	public void createBitMask() {
		if (image == null) {
			bitMask = null;
		} else {
			bitMaskWidth = image.getWidth();
			bitMaskHeight = image.getHeight();
			int bitMaskSize = (int)Math.ceil((bitMaskWidth * bitMaskHeight) / 32.f);
			bitMask = new int[bitMaskSize];
			int[] pixelLine = new int[bitMaskWidth];
			int curInd = 0;
			int curInt = 0;
			int curBit = 0;
			for (int line = 0; line < bitMaskHeight; ++line) {
				image.getPixels(pixelLine, 0, bitMaskWidth, 0, line, bitMaskWidth, 1);
				for (int pix : pixelLine) {
					if (((pix >> 24) & 0xFF) != 0) {
						curInt |= 1 << (31 - curBit);
					}
					if (++curBit == 32) {
						bitMask[curInd] = curInt;
						curInt = 0;
						curBit = 0;
						++curInd;
					}
				}
			}
			// Stores the last partial int; when the pixel count is a multiple of 32, it has
			// already been written.
			if (curInd < bitMask.length) {
				bitMask[curInd] = curInt;
			}
		}
	}

}
