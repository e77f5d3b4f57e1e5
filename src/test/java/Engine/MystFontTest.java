/*
 * Builds an 8x8-cell ASCII font sheet in memory, then checks MystFont's widths, '?' fallback,
 * colour markup, MystText wrapping and substringSpecialString.
 */
package Engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import javax.microedition.PortTestRunner;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PortTestRunner.class)
public class MystFontTest {
	// 16 x 6 cells of 8x8 (ASCII): 'A' 3 columns wide, 'B' 5, '?' 2, all others empty
	private static MystFont font() {
		// A 128x48 sheet gives 16 x 6 = 96 cells (positions 0..95), so Cyrillic past 'А' has no
		// cell.
		Bitmap b = Bitmap.createBitmap(128, 48, Bitmap.Config.ARGB_8888);
		glyph(b, 'A', 3);
		glyph(b, 'B', 5);
		glyph(b, '?', 2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] data = png.toByteArray();
		Image img = Image.createImage(data, 0, data.length);
		return new MystFont(img, 0, 0, 128, 48, 8, 8, null, null, 200, 0);
	}

	private static void glyph(Bitmap b, char c, int width) {
		int p = c - ' ';
		for (int x = 0; x < width; x++)
			b.setPixel(p % 16 * 8 + 1 + x, p / 16 * 8 + 2, 0xff000000);
	}

	@Test
	public void measuresOpaqueColumnsPlusSpacing() {
		MystFont f = font();
		// 'A' fills 3 columns, so it is 3 + 1 = 4 wide and 'B' is 5 + 1 = 6; the empty space cell
		// takes the full 8.
		assertEquals(4 + 6, f.getTextWidth("AB"));
		assertEquals(4 + 8 + 4, f.getTextWidth("A A"));
		// a char without a cell is drawn as '?'
		assertEquals(3, f.getTextWidth("\u044f"));
		// widest line counts
		assertEquals(12, f.getTextWidth("A\nBB"));
		// colour markup takes no room
		assertEquals(10, f.getTextWidth(MystFont.colorizeText("AB", "re")));
	}

	@Test
	public void wrapsAtSpacesInMystText() {
		MystFont f = font();
		MystString ms = new MystString();
		ms.Create("AB AB AB", f);
		MystText t = new MystText();
		// 'AB AB' is 10 + 8 + 10 = 28 and fits in 30, so the last 'AB' wraps; the height is 2 x 8
		// + 1.
		t.create(ms, 30, 1, f);
		assertEquals(2, t.getRowsCount());
		assertEquals(2 * f.fontHeight + 1, t.getMaxHeight(f));
	}

	@Test
	public void cutsSymbolsNotMarkup() {
		String s = MystFont.colorizeText("ABBA", "re");
		// Cutting stops after 'AB' and keeps the colour prefix; text no longer than the count
		// comes back unchanged.
		assertEquals(s.substring(0, s.indexOf('A') + 2) + "~", MystFont.substringSpecialString(2, s, "~"));
		assertEquals("AB", MystFont.substringSpecialString(2, "AB", "~"));
	}
}
