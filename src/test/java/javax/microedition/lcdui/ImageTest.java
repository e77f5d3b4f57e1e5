package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.welvoto.lastlimit.LastLimitActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(PortTestRunner.class)
public class ImageTest {
	@Test(expected = IOException.class)
	public void missingAssetThrowsIOException() throws IOException {
		LastLimitActivity.instance = Robolectric.buildActivity(LastLimitActivity.class).get();
		Image.createImage("/Data/All/no_such_image.png");
	}
	
	@Test
	public void pngBytesGiveImageOfTheirSize() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] data = png.toByteArray();
		
		Image img = Image.createImage(data, 0, data.length);
		assertEquals(5, img.getWidth());
		assertEquals(3, img.getHeight());
	}
	
	@Test
	public void setClipReplacesThePreviousClip() {
		Image img = Image.createImageByBitmap(10, 10);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, 2, 2);
		g.setClip(5, 5, 3, 3);
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 10, 10);
		assertEquals(3, g.getClipWidth());
		assertEquals(0xFFFF0000, img.commonPart.image.getPixel(6, 6));
	}
}
