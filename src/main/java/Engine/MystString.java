/*
 * Turns a string into font codes plus a parallel array of per-symbol background colours. The
 * font's character substitutions are applied first. A text between two colour marks names a colour
 * group and sets the current colour, the end mark clears it, and every other character becomes a
 * code. Both arrays are then trimmed to the number of symbols produced.
 */
package Engine;

// Text converted to font codes (see MystFont): 0 space, -5 line break, 900+ animated symbol,
// else glyph position; colors[i] is the background colour of symbol i, -1 for none
public class MystString {

	private int[] value = new int[0];
	public int[] colors = new int[0];

	public void Create(String text, MystFont font) {
		create(text, font, font.getAccordings());
	}

	void create(String text, MystFont font, char[][] accordings) {
		if (accordings != null)
			text = replace(text, accordings);
		int len = text.length();
		int[] v = new int[len];
		int[] c = new int[len];
		int n = 0;
		int color = -1;
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			if (ch == MystFont.COLOR_MARK) {
				int e = text.indexOf(MystFont.COLOR_MARK, i + 1);
				// An unclosed colour mark stops parsing, and the rest of the text is dropped.
				if (e < 0)
					break;
				int[] rgb = MystFont.COLOR_GROUPS.get(text.substring(i + 1, e));
				// Packs the components as 0xRRGGBB, e.g. {255, 128, 0} gives 0xFF8000; an unknown
				// group name gives -1.
				color = rgb == null ? -1 : ((rgb[0] & 0xff) << 16) | ((rgb[1] & 0xff) << 8) | (rgb[2] & 0xff);
				i = e;
			} else if (ch == MystFont.COLOR_END) {
				color = -1;
			} else {
				v[n] = font.charToCode(ch);
				c[n] = color;
				n++;
			}
		}
		value = new int[n];
		colors = new int[n];
		System.arraycopy(v, 0, value, 0, n);
		System.arraycopy(c, 0, colors, 0, n);
	}

	private static String replace(String text, char[][] accordings) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0, l = text.length(); i < l; i++) {
			char ch = text.charAt(i);
			int row = 0;
			// Element 0 of a row is the source character and the rest its replacement, e.g. a row
			// {'a','b','c'} turns 'a' into "bc"; the first matching row wins.
			while (row < accordings.length && accordings[row][0] != ch)
				row++;
			if (row == accordings.length)
				sb.append(ch);
			else
				sb.append(accordings[row], 1, accordings[row].length - 1);
		}
		return sb.toString();
	}

	public int[] getValue() {
		return value;
	}

	public int getLength() {
		return value.length;
	}
}
