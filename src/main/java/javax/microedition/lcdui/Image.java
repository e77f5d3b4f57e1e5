/*
 * Image as a rectangle (x, y, width, height) inside an ImageCommonPart that holds the pixels. The
 * pixels are either a Bitmap or, for images made under the OpenGL renderer, no bitmap at all, with
 * the texture reached through the common part's ImageOGLPart. getGraphics picks the drawing
 * backend from that: GraphicsOpenGL when there is no bitmap, otherwise GraphicsBitblit over a
 * lazily made android Canvas. makeAtlased moves an image into a shared atlas by swapping its
 * common part and setting x and y, which is why pixel lookups add those offsets.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.welvoto.framework.FrameWork;
import com.welvoto.support.texturespacking.TexturePackable;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class Image implements TexturePackable {
	/** Shared bitmap (or atlas) this image is a region of */
	public ImageCommonPart commonPart;
	
	/** Region of the common part */
	public int x = 0;
	public int y = 0;
	public int width;
	public int height;
	
	/** Canvas drawing into this image (mutable images and the screen only) */
	public android.graphics.Canvas nativeGraphics = null;
	/**
	 * Value from save() on a fresh canvas; restoreToCount with it returns the canvas to its
	 * unclipped state.
	 */
	public int unclippedSavePoint = 0;
	
	/** Pixels changed since the last texture upload */
	public boolean wasUpdate = false;
	
	/**
	 * Wraps an existing canvas; the common part gets no bitmap, id or OpenGL part.
	 */
	public Image(android.graphics.Canvas canvas) {
		commonPart = new ImageCommonPart();
		nativeGraphics = canvas;
		unclippedSavePoint = canvas.save();
		width = canvas.getWidth();
		height = canvas.getHeight();
	}
	
	private Image(Bitmap bitmap, boolean mutable) {
		commonPart = new ImageCommonPart();
		commonPart.id = ImageCommonPart.createId();
		commonPart.image = bitmap;
		commonPart.oglPart = new ImageOGLPart(false);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		if (mutable) {
			nativeGraphics = new android.graphics.Canvas(bitmap);
			unclippedSavePoint = nativeGraphics.save();
		}
	}
	
	/**
	 * Bitmapless image for the OpenGL renderer, holding only a size and a GL part; getGraphics
	 * gives it a GraphicsOpenGL.
	 */
	private Image(int w, int h) {
		commonPart = new ImageCommonPart();
		commonPart.id = ImageCommonPart.createId();
		commonPart.oglPart = new ImageOGLPart(true);
		width = w;
		height = h;
	}
	
	public static Image createImage(String name) throws IOException {
		// A missing resource shows up as null here and is turned into IOException.
		InputStream is = FrameWork.getResourceAsStream(name);
		if (is == null) {
			throw new IOException("Resource not found: " + name);
		}
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			// The stream is closed even when decoding throws.
			is.close();
		}
		// decodeStream returns null for data it can't decode.
		if (bitmap == null) {
			throw new IOException("Can't decode image: " + name);
		}
		return new Image(bitmap, false);
	}
	
	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		// Undecodable bytes give IllegalArgumentException here, not IOException.
		if (bitmap == null) {
			throw new IllegalArgumentException("Can't decode image data");
		}
		return new Image(bitmap, false);
	}
	
	public static Image createImage(int w, int h) {
		// Under the OpenGL renderer a mutable image has no bitmap; otherwise it gets an ARGB_8888
		// bitmap with its own canvas.
		if (FrameWork.getInstance().getCurrentRenderType() == FrameWork.RENDER_TYPE_OPENGL) {
			return new Image(w, h);
		}
		return createImageByBitmap(w, h);
	}
	
	public static Image createImageByBitmap(int w, int h) {
		return new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), true);
	}
	
	public Graphics getGraphics() {
		// No bitmap means a GL-backed image, drawn at scale 1 into its own size through the shared
		// GL state.
		if (commonPart.image == null) {
			return new GraphicsOpenGL(GraphicsOpenGLGlobalState.gl, GraphicsOpenGLGlobalState.glSurfaceView, width, height, 1f, this);
		}
		// An immutable bitmap image gets its canvas on first request, which makes isAtlassiable
		// false from then on.
		if (nativeGraphics == null) {
			nativeGraphics = new android.graphics.Canvas(commonPart.image);
			unclippedSavePoint = nativeGraphics.save();
		}
		return new GraphicsBitblit(this);
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	/**
	 * getW and getH give TexturePackable the same size as getWidth and getHeight.
	 */
	@Override
	public int getW() {
		return width;
	}
	
	@Override
	public int getH() {
		return height;
	}
	
	public void initForOpenGL(int contextVer, GL10 gl, GLSurfaceView view) {
		commonPart.oglPart.checkInit(this, contextVer, gl, view);
	}
	
	public int getOpenGLTextureId(int contextVer, GL10 gl, GLSurfaceView view) {
		return commonPart.oglPart.getOpenGLTextureId(this, contextVer, gl, view);
	}
	
	public int getOpenGLFBOId(int contextVer, GL10 gl, GLSurfaceView view) {
		return commonPart.oglPart.getOpenGLFBOId(this, contextVer, gl, view);
	}
	
	/** Only whole immutable bitmap images can be moved into an atlas */
	public boolean isAtlassiable() {
		Bitmap bitmap = commonPart.image;
		// Accepts only an image that covers its whole bitmap from (0,0) with no canvas drawing
		// into it. Example: an image already placed at (32,0) of an atlas is refused.
		return bitmap != null && !bitmap.isRecycled() && nativeGraphics == null
				&& x == 0 && y == 0 && width == bitmap.getWidth() && height == bitmap.getHeight();
	}
	
	public void makeAtlased(ImageCommonPart atlas, int atX, int atY) {
		// The atlas gets a GL part on first use, and later images reuse it.
		if (atlas.oglPart == null) {
			atlas.oglPart = new ImageOGLPart(false);
		}
		// The old common part is dropped; x and y become the image's place in the atlas, while
		// width and height stay.
		commonPart = atlas;
		x = atX;
		y = atY;
	}
	
	/** px, py are relative to this image's region */
	public boolean isTransporant(int px, int py) {
		// Offsets into the common part. Example: a region at (32,16) with px=3, py=2 reads pixel
		// (35,18).
		int ax = x + px;
		int ay = y + py;
		if (commonPart.image != null) {
			// Transparent means an alpha of 0, the top 8 bits of the ARGB pixel.
			return ((commonPart.image.getPixel(ax, ay) >>> 24) == 0);
		}
		if (commonPart.bitMask != null) {
			// The mask packs 32 pixels per int, first pixel in the top bit. Example: index 70 is
			// bit 31-6=25 of int 2.
			int ind = ay * commonPart.bitMaskWidth + ax;
			return ((commonPart.bitMask[ind >> 5] >>> (31 - (ind & 31))) & 1) == 0;
		}
		// With neither a bitmap nor a mask, every pixel counts as transparent.
		return true;
	}
}
