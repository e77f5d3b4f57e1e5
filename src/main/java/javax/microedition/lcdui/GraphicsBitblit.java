/*
 * Implements the Graphics drawing calls on an Android Canvas kept as nativeGraphics of a target
 * Image. The target is either an Image built around a given canvas or an existing Image. Colour
 * setters keep three paints for stroke, fill and text in step, while a separate bitmap paint
 * carries the blend tint. Each drawing method marks the target as updated and turns the anchor
 * flags into a top-left position. For sprite transforms other than 0, it draws a transformed copy
 * of the region that a static cache keeps per shared bitmap and region.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.HashMap;

public class GraphicsBitblit implements Graphics {
	/** Image to draw on */
	private Image image;
	
	/** Translation applied to the canvas */
	private int transX = 0;
	/**
	 * Running totals of translate() arguments, reported by getTranslateX/Y; the canvas matrix
	 * carries the same offset, and the totals change only in translate().
	 */
	private int transY = 0;
	
	/**
	 * Opaque white means no tint; setBlendColor compares against this value to decide whether
	 * imagesPaint needs a colour filter.
	 */
	private int blendColor = 0xFFFFFFFF;
	
	/**
	 * Matrix that resetTransform puts back: the canvas' matrix at construction, or identity when
	 * drawing onto an existing Image.
	 */
	private Matrix originalTransform;
	
	/** Paint for images */
	private Paint imagesPaint;
	
	/** Paint for drawing primitives (with stroke style) */
	private Paint primitivesStrokePaint;
	
	/** Paint for drawing primitives (with filled style) */
	private Paint primitivesFillPaint;
	
	/** Paint for text */
	private TextPaint textPaint;
	
	/**
	 * Transformed copies of image regions, keyed first by the shared bitmap's id and then by a
	 * region-and-transform string; being static it is shared by all instances, and nothing in this
	 * class removes entries.
	 */
	private static HashMap<Integer, HashMap<String, Bitmap>> cachTransformedParts = new HashMap<Integer, HashMap<String,Bitmap>>();
	
	/**
	 * Records the canvas' current matrix so resetTransform returns to the canvas' starting state
	 * rather than to identity.
	 */
	public GraphicsBitblit(android.graphics.Canvas canvas, int width, int height) {
		image = new Image(canvas);
		originalTransform = image.nativeGraphics.getMatrix();
		
		init();
	}
	
	public GraphicsBitblit(Image img) {
		image = img;
		originalTransform = new Matrix();
		init();
	}
	
	private void init() {
		imagesPaint = new Paint();
		// Filtering and anti-aliasing are off on the image and shape paints so scaled bitmaps and
		// shape edges keep hard pixel boundaries.
		imagesPaint.setFilterBitmap(false);
		imagesPaint.setAntiAlias(false);
		
		primitivesStrokePaint = new Paint();
		primitivesStrokePaint.setFilterBitmap(false);
		primitivesStrokePaint.setAntiAlias(false);
		primitivesStrokePaint.setStyle(Paint.Style.STROKE);
		
		primitivesFillPaint = new Paint();
		primitivesFillPaint.setFilterBitmap(false);
		primitivesFillPaint.setAntiAlias(false);
		primitivesFillPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new TextPaint();
	}
	
	@Override
	public void drawImage(Image img, int x, int y, int anchor) {
		// Every drawing method sets this flag before drawing so the target image is known to have
		// changed.
		image.wasUpdate = true;
		
		int ax = x;
		int ay = y;
		
		// Anchor bits are tested independently: HCENTER and RIGHT shift left, VCENTER and BOTTOM
		// shift up; a 20-wide image at x=100 with HCENTER starts at 90, and a 21-wide one also
		// starts at 90 because 21/2 is 10.
		if ((anchor & Graphics.HCENTER) > 0) {
			ax -= img.width / 2;
		}
		if ((anchor & Graphics.VCENTER) > 0) {
			ay -= img.height / 2;
		}
		if ((anchor & Graphics.BOTTOM) > 0) {
			ay -= img.height;
		}
		if ((anchor & Graphics.RIGHT) > 0) {
			ax -= img.width;
		}
		
		// The source rect is img's window inside its shared bitmap, starting at img.x, img.y, and
		// it is drawn at the same size, so no scaling happens here.
		image.nativeGraphics.drawBitmap(img.commonPart.image, new Rect(img.x, img.y, img.x + img.width, img.y + img.height), new Rect(ax, ay, ax + img.width, ay + img.height), imagesPaint);
	}
	
	@Override
	public void drawRegion(Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		// Plain region draw: the destination size equals the source size.
		drawRegionEx(img, x_src, y_src, width, height, transform, x_dest, y_dest, width, height, anchor);
	}
	
	@Override
	public void drawRegionEx(Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int widthDest, int heightDest, int anchor) {
		// A zero source or destination size draws nothing and leaves wasUpdate untouched.
		if (widthDest == 0 || heightDest == 0 || width == 0 || height == 0) {
			return;
		}
		image.wasUpdate = true;
		
		int realWidth;
		int realHeight;
		// Quarter-turn transforms swap the destination box: a 16x32 destination under TRANS_ROT90
		// is placed and drawn 32 wide by 16 high.
		switch (transform) {
		case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90:
		case javax.microedition.lcdui.game.Sprite.TRANS_ROT90:
		case javax.microedition.lcdui.game.Sprite.TRANS_ROT270:
		case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270:
			realWidth = heightDest;
			realHeight = widthDest;
			break;
		default:
			realWidth = widthDest;
			realHeight = heightDest;
			break;
		}
		
		int ax = x_dest;
		int ay = y_dest;
		
		// Anchor offsets use the swapped size, so centring applies to the box actually drawn.
		if ((anchor & Graphics.HCENTER) > 0) {
			ax -= realWidth / 2;
		}
		if ((anchor & Graphics.VCENTER) > 0) {
			ay -= realHeight / 2;
		}
		if ((anchor & Graphics.BOTTOM) > 0) {
			ay -= realHeight;
		}
		if ((anchor & Graphics.RIGHT) > 0) {
			ax -= realWidth;
		}
		
		Bitmap imageRegion;
		// Transform 0 draws straight from the shared bitmap, scaling the source rect into the
		// destination box; other transforms go through the cached transformed copy.
		if (transform == 0) {
			int sx = x_src + img.x;
			int sy = y_src + img.y;
			
			image.nativeGraphics.drawBitmap(img.commonPart.image, new Rect(sx, sy, sx + width, sy + height), new Rect(ax, ay, ax + realWidth, ay + realHeight), imagesPaint);
		} else {
			imageRegion = getImageTransformedPart(img, x_src, y_src, width, height, transform);
			// The copy is stretched over the whole destination box; for a quarter turn the copy is
			// already height by width, so matching sizes give a scale of 1.
			image.nativeGraphics.drawBitmap(imageRegion, new Rect(0, 0, imageRegion.getWidth(), imageRegion.getHeight()), new Rect(ax, ay, ax + realWidth, ay + realHeight), imagesPaint);
		}
		
	}
	
	/**
	 * Draws a region so that the source point (x_pivot, y_pivot) lands on (x_dest, y_dest), scaled
	 * to the destination size and turned about that pivot; no anchor applies here.
	 */
	@Override
	public void drawRegionEx(Image img, int x_src, int y_src, int width, int height, int x_pivot, int y_pivot, int transform, int x_dest, int y_dest, int widthDest, int heightDest, int rotateRads) {
		if (widthDest == 0 || heightDest == 0 || width == 0 || height == 0) {
			return;
		}
		image.wasUpdate = true;
		
		int realWidth;
		int realHeight;
		switch (transform) {
		case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90:
		case javax.microedition.lcdui.game.Sprite.TRANS_ROT90:
		case javax.microedition.lcdui.game.Sprite.TRANS_ROT270:
		case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270:
			realWidth = heightDest;
			realHeight = widthDest;
			break;
		default:
			realWidth = widthDest;
			realHeight = heightDest;
			break;
		}
		
		Bitmap imageRegion;
		if (transform == 0) {
			int sx = x_src + img.x;
			int sy = y_src + img.y;
			
			// The save count lets restoreToCount undo the translate, scale and rotate together, so
			// the caller's matrix is left as it was.
			int matrixState = image.nativeGraphics.save();
			
			// Canvas operations reach drawn points in reverse order: rotate about the pivot, move
			// the pivot to the origin, scale, then move to the destination. A pivot of (8, 8)
			// drawn at (100, 50) therefore ends at (100, 50) at any angle.
			image.nativeGraphics.translate(x_dest, y_dest);
			if (realWidth != width || realHeight != height) {
				image.nativeGraphics.scale((float)realWidth / (float)width, (float)realHeight / (float)height);
			}
			image.nativeGraphics.translate(-x_pivot, -y_pivot);
			// rotateRads is divided by 1000 and passed to Canvas.rotate, which takes degrees, so
			// 45000 turns the region by 45 degrees.
			image.nativeGraphics.rotate((float) rotateRads / 1000.f, x_pivot, y_pivot);
			
			// The region is drawn at its source size in local coordinates; the scale set above
			// stretches it to realWidth by realHeight.
			image.nativeGraphics.drawBitmap(img.commonPart.image, new Rect(sx, sy, sx + width, sy + height), new Rect(0, 0, width, height), imagesPaint);
			
			image.nativeGraphics.restoreToCount(matrixState);
		} else {
			imageRegion = getImageTransformedPart(img, x_src, y_src, width, height, transform);
			
			int matrixState = image.nativeGraphics.save();
			
			image.nativeGraphics.translate(x_dest, y_dest);
			// Scale is measured against the transformed copy, whose size is already swapped for
			// quarter turns.
			if (realWidth != imageRegion.getWidth() || realHeight != imageRegion.getHeight()) {
				image.nativeGraphics.scale((float)realWidth / (float)imageRegion.getWidth(), (float)realHeight / (float)imageRegion.getHeight());
			}
			image.nativeGraphics.translate(-x_pivot, -y_pivot);
			image.nativeGraphics.rotate((float) rotateRads / 1000.f, x_pivot, y_pivot);
			
			image.nativeGraphics.drawBitmap(imageRegion, new Rect(0, 0, imageRegion.getWidth(), imageRegion.getHeight()), new Rect(0, 0, imageRegion.getWidth(), imageRegion.getHeight()), imagesPaint);
			
			image.nativeGraphics.restoreToCount(matrixState);
		}
		
	}
	
	/**
	 * Returns the transformed region, building it with Bitmap.createBitmap and a matrix on first
	 * request. createBitmap places the mapped result at its own origin, so the rotation pivot does
	 * not shift the output, and 90 or 270 degree turns yield a bitmap that is height by width.
	 */
	private Bitmap getImageTransformedPart(Image img, int x_src, int y_src, int width, int height, int transform) {
		// The key lists the source offset, size and transform; for example, region 8,0 of size
		// 16x16 gives a key starting 8|0|16|16|.
		String antID = "" + x_src + "|" + y_src + "|" + width + "|" + height + "|" + transform;
		
		HashMap<String, Bitmap> imageVersions = cachTransformedParts.get(img.commonPart.id); 
		// The per-bitmap map is created on first use.
		if (imageVersions == null) {
			imageVersions = new HashMap<String, Bitmap>();
			cachTransformedParts.put(img.commonPart.id, imageVersions);
		}
		
		Bitmap antImage = imageVersions.get(antID);
		if (antImage == null) {
			int sx = x_src + img.x;
			int sy = y_src + img.y;
			
			switch (transform) {
			// Transform 0 and any value not listed below give an untransformed copy of the region.
			default:
				antImage = Bitmap.createBitmap(img.commonPart.image, sx, sy, width, height, null, false);
				imageVersions.put(antID, antImage);
				break;
			case javax.microedition.lcdui.game.Sprite.TRANS_ROT180:
				Matrix matr = new Matrix();
				matr.setRotate(180, width / 2.f, height / 2.f);
				antImage = Bitmap.createBitmap(img.commonPart.image, sx, sy, width, height, matr, false);
				imageVersions.put(antID, antImage);
				break;
			case javax.microedition.lcdui.game.Sprite.TRANS_ROT270:
				matr = new Matrix();
				matr.setRotate(270, width / 2.f, height / 2.f);
				antImage = Bitmap.createBitmap(img.commonPart.image, sx, sy, width, height, matr, false);
				imageVersions.put(antID, antImage);
				break;
			case javax.microedition.lcdui.game.Sprite.TRANS_ROT90:
				matr = new Matrix();
				matr.setRotate(90, width / 2.f, height / 2.f);
				antImage = Bitmap.createBitmap(img.commonPart.image, sx, sy, width, height, matr, false);
				imageVersions.put(antID, antImage);
				break;
			case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR:
				matr = new Matrix();
				// Horizontal flip about the region's vertical centre line.
				matr.postScale(-1, 1, width / 2.f, 0);
				antImage = Bitmap.createBitmap(img.commonPart.image, sx, sy, width, height, matr, false);
				imageVersions.put(antID, antImage);
				break;
			case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180:
				matr = new Matrix();
				// Vertical flip about the region's horizontal centre line.
				matr.setScale(1, -1, 0, height / 2.f);
				antImage = Bitmap.createBitmap(img.commonPart.image, sx, sy, width, height, matr, false);
				imageVersions.put(antID, antImage);
				break;
			case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90:
				matr = new Matrix();
				// Flips horizontally first; postRotate then applies the turn after the flip.
				matr.setScale(-1, 1, width / 2.f, 0);
				matr.postRotate(90, width / 2.f, height / 2.f);
				antImage = Bitmap.createBitmap(img.commonPart.image, sx, sy, width, height, matr, false);
				imageVersions.put(antID, antImage);
				break;
			case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270:
				matr = new Matrix();
				matr.setScale(-1, 1, width / 2.f, 0);
				matr.postRotate(270, width / 2.f, height / 2.f);
				antImage = Bitmap.createBitmap(img.commonPart.image, sx, sy, width, height, matr, false);
				imageVersions.put(antID, antImage);
				break;
			}
		}
		
		return antImage;
	}
	
	@Override
	public void drawRect(int x, int y, int width, int height) {
		image.wasUpdate = true;
		// The rect's right and bottom edges are x+width and y+height; the stroke paint outlines it
		// at the current line width.
		image.nativeGraphics.drawRect(new Rect(x, y, x + width, y + height), primitivesStrokePaint);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		image.wasUpdate = true;
		image.nativeGraphics.drawLine(x1, y1, x2, y2, primitivesStrokePaint);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		image.wasUpdate = true;
		// Canvas measures angles clockwise from 3 o'clock, so the span is mirrored as start
		// -(start+arc) with the same sweep: start 0, arc 90 becomes start -90, sweep 90, which is
		// the upper-right quarter. useCenter true closes the arc as a pie slice.
		image.nativeGraphics.drawArc(new RectF(x, y, x + width, y + height), -(startAngle + arcAngle), arcAngle, true, primitivesFillPaint);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		image.wasUpdate = true;
		// Same angle conversion as fillArc, drawn as an outline with no lines to the centre.
		image.nativeGraphics.drawArc(new RectF(x, y, x + width, y + height), -(startAngle + arcAngle), arcAngle, false, primitivesStrokePaint);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		image.wasUpdate = true;
		image.nativeGraphics.drawRect(new Rect(x, y, x + width, y + height), primitivesFillPaint);
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		image.wasUpdate = true;
		// Text height comes from a TextPaint built from the fill paint; width and descent come
		// from textPaint.
		Rect bounds = new Rect();
		new TextPaint(primitivesFillPaint).getTextBounds(str, 0, str.length(), bounds);
		float ax = x;
		// By default the text is anchored at its top: the baseline moves down by the bound height
		// so the glyphs start near y.
		float ay = y + bounds.height();
		if ((anchor & Graphics.HCENTER) > 0) {
			ax -= textPaint.measureText(str) / 2;
		}
		if ((anchor & Graphics.RIGHT) > 0) {
			ax -= textPaint.measureText(str);
		}
		// BOTTOM lifts the baseline by the descent so descenders end at y; BASELINE is checked
		// last, overrides it and uses y unchanged.
		if ((anchor & Graphics.BOTTOM) > 0) {
			ay = y - textPaint.descent();
		}
		if ((anchor & Graphics.BASELINE) > 0) {
			ay = y;
		}
		image.nativeGraphics.drawText(str, ax, ay, textPaint);
	}

	@Override
	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	@Override
	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		drawString(String.valueOf(data, offset, length), x, y, anchor);
	}

	@Override
	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		// offset+len is the end index; String.substring throws if it passes the end of the string.
		drawString(str.substring(offset, offset+len), x, y, anchor);
	}
	
	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		image.wasUpdate = true;
		image.nativeGraphics.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, primitivesStrokePaint);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		image.wasUpdate = true;
		image.nativeGraphics.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, primitivesFillPaint);
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		image.wasUpdate = true;
		
		// vertexCount counts floats, not points, so 6 values make one triangle; no texture
		// coordinates, colours or indices are passed.
		image.nativeGraphics.drawVertices(android.graphics.Canvas.VertexMode.TRIANGLES, 6, new float[] {x1, y1, x2, y2, x3, y3}, 0, null, 0, null, 0, null, 0, 0, primitivesFillPaint);
	}
	
	/**
	 * After this, no drawing, clip or transform call may be made on this object, because they all
	 * go through the nulled canvas.
	 */
	@Override
	public void dispose() {
		image.nativeGraphics = null;
	}

	@Override
	public void translate(int x, int y) {
		image.nativeGraphics.translate(x, y);
		transX += x;
		transY += y;
	}

	@Override
	public int getTranslateX() {
		return transX;
	}

	@Override
	public int getTranslateY() {
		return transY;
	}

	/**
	 * Clip values come from getClipBounds, which works in the coordinates of the current matrix:
	 * after translate(10, 0), a clip at device x 10 reports x 0.
	 */
	@Override
	public int getClipHeight() {
		return image.nativeGraphics.getClipBounds().height();
	}

	@Override
	public int getClipWidth() {
		return image.nativeGraphics.getClipBounds().width();
	}

	@Override
	public int getClipX() {
		return image.nativeGraphics.getClipBounds().left;
	}

	@Override
	public int getClipY() {
		return image.nativeGraphics.getClipBounds().top;
	}

	@Override
	public int getBlendColor() {
		return blendColor;
	}

	/**
	 * Colour getters read the fill paint; every colour setter gives the fill, stroke and text
	 * paints the same value.
	 */
	@Override
	public int getAlphaComponent() {
		return primitivesFillPaint.getAlpha();
	}

	@Override
	public int getBlueComponent() {
		return primitivesFillPaint.getColor() & 0xFF;
	}

	/**
	 * Masks off alpha: 0xFF123456 reads back as 0x123456, while getColorAlpha keeps the alpha.
	 */
	@Override
	public int getColor() {
		return primitivesFillPaint.getColor() & 0xFFFFFF;
	}

	@Override
	public int getColorAlpha() {
		return primitivesFillPaint.getColor();
	}

	@Override
	public int getGreenComponent() {
		return (primitivesFillPaint.getColor() >> 8) & 0xFF;
	}

	@Override
	public int getRedComponent() {
		return (primitivesFillPaint.getColor() >> 16) & 0xFF;
	}

	/**
	 * ORing with 0xFF000000 forces full opacity: setColor(0x123456) stores 0xFF123456 in all three
	 * paints.
	 */
	@Override
	public void setColor(int RGB) {
		int finalColor = 0xFF000000 | RGB;
		primitivesFillPaint.setColor(finalColor);
		primitivesStrokePaint.setColor(finalColor);
		textPaint.setColor(finalColor);
	}

	@Override
	public void setColor(int red, int green, int blue) {
		int finalColor = 0xFF000000 | Color.rgb(red, green, blue);
		primitivesFillPaint.setColor(finalColor);
		primitivesStrokePaint.setColor(finalColor);
		textPaint.setColor(finalColor);
	}

	/**
	 * An unchanged value returns early so the filter is not rebuilt. Opaque white removes the
	 * filter. Any other value multiplies bitmap RGB by its RGB and sets alpha from its top byte:
	 * 0x80FF0000 keeps only red, at alpha 128.
	 */
	@Override
	public void setBlendColor(int RGBA) {
		if (blendColor != RGBA) {
			blendColor = RGBA;
			if (blendColor == 0xFFFFFFFF) {
				imagesPaint.setColorFilter(null);
				imagesPaint.setAlpha(255);
			} else {
				imagesPaint.setColorFilter(new LightingColorFilter(0xFF000000 | RGBA, 0));
				imagesPaint.setAlpha((RGBA >> 24) & 0xFF);
			}
		}
	}

	/**
	 * Alpha is taken from the argument as given, unlike setColor.
	 */
	@Override
	public void setColorAlpha(int ARGB) {
		primitivesFillPaint.setColor(ARGB);
		primitivesStrokePaint.setColor(ARGB);
		textPaint.setColor(ARGB);
	}

	@Override
	public int getDrawCallsCount() {
		return -1;
	}

	@Override
	public void setLineWidth(int width) {
		if (primitivesStrokePaint.getStrokeWidth() != width) {
			primitivesStrokePaint.setStrokeWidth(width);
		}
	}

	/**
	 * Canvas clips can only shrink, so the old clip is dropped by restoring to
	 * image.unclippedSavePoint and saving again. Restoring also resets the matrix, so the matrix
	 * is read first and set back before clipRect. The new clip therefore applies in the current
	 * translated coordinates.
	 */
	@Override
	public void setClip(int x, int y, int width, int height) {
		Matrix matrix = image.nativeGraphics.getMatrix();
		image.nativeGraphics.restoreToCount(image.unclippedSavePoint);
		image.nativeGraphics.save();
		image.nativeGraphics.setMatrix(matrix);
		image.nativeGraphics.clipRect(new Rect(x, y, x+width, y+height));
	}

	@Override
	public GraphicsTransformSave saveTransform(GraphicsTransformSave save) {
		// Reuses the caller's holder when it is the Bitblit kind; null or any other kind gets a
		// fresh holder.
		if (save == null || !(save instanceof GraphicsTransformSaveBitblit)) {
			save = new GraphicsTransformSaveBitblit();
		}
		
		GraphicsTransformSaveBitblit bitSave = (GraphicsTransformSaveBitblit) save;
		
		bitSave.savedTransform = image.nativeGraphics.getMatrix();
		
		return save;
	}

	@Override
	public void restoreTransform(GraphicsTransformSave save) {
		// A null holder, or one from another implementation, is ignored.
		if (save == null || !(save instanceof GraphicsTransformSaveBitblit)) {
			return;
		}
		
		GraphicsTransformSaveBitblit bitSave = (GraphicsTransformSaveBitblit) save;
		image.nativeGraphics.setMatrix(bitSave.savedTransform);
	}
	
	@Override
	public void rotate(double angleDegrees) {
		// The angle is in degrees, about the current origin.
		image.nativeGraphics.rotate((float)angleDegrees);
	}

	@Override
	public void scale(double x, double y) {
		image.nativeGraphics.scale((float)x, (float)y);
	}

	@Override
	public void resetTransform() {
		image.nativeGraphics.setMatrix(originalTransform);
	}
	
}
