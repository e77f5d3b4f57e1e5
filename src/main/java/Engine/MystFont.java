package Engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.welvoto.framework.FrameWork;

// Bitmap font. The sheet is a grid of fontWidth x fontHeight cells, left to right, top to bottom;
// cell n holds glyph position n (or glyphMap[n] when a map is given):
//   0..94    ASCII ' '..'~' (char - 32)
//   95..158  'А'..'я' (U+0410..U+044F)
//   159, 160 'Ё', 'ё'
//   161..460 icon symbols U+0259..U+0384
// Chars the sheet has no cell for are drawn as '?' (or as space if '?' is missing too).
// Animated symbols: files <animFolder>0.png, 1.png, ... (strips of fontWidth-wide frames)
// are read while they exist; char U+0385+i is animated symbol i (text code 900+i).
// Text markup: COLOR_MARK group COLOR_MARK text COLOR_END fills the background of the text
// with the colour of COLOR_GROUPS.get(group) = {r, g, b}.
public class MystFont {

	public static final char COLOR_MARK = '\u0001';
	public static final char COLOR_END = '\u0002';
	public static final char ANIM_FIRST_CHAR = '\u0385';

	public static Hashtable<String,int[]> COLOR_GROUPS = new Hashtable<String,int[]>();

	public Image src;
	public int rx, ry;
	public int fontWidth, fontHeight;
	// per glyph position: {xFrom, xTo, y} in the sheet area
	public int[][] LitsCoords;
	public AnimSprite[] animSymbols = new AnimSprite[0];

	// replacements applied to every text drawn by this font (rows {char, replacement chars...})
	private char[][] accordings = null;
	private boolean animStep = false;

	// fixedWidth: glyphs take the whole cell instead of their opaque columns + 1;
	// mode 1: the font has animated symbols in animFolder
	public MystFont(String path, String animFolder, int w, int h, boolean fixedWidth, int animFrameTime, int mode) {
		this(loadImage(path), w, h, null, fixedWidth, animFolder, animFrameTime, mode);
	}

	public MystFont(String path, String animFolder, int w, int h, int[] glyphMap, int animFrameTime, int mode) {
		this(loadImage(path), w, h, glyphMap, false, animFolder, animFrameTime, mode);
	}

	// font sheet as a region of an (atlas) image
	public MystFont(Image img, int rx, int ry, int rw, int rh, int w, int h, int[] glyphMap, String animFolder,
			int animFrameTime, int mode) {
		src = img;
		init(rx, ry, rw, rh, w, h, glyphMap, false);
		loadAnimSymbols(animFolder, animFrameTime, mode);
	}

	// clan font: fixed-width square cells in an image region
	public MystFont(Image img, int rx, int ry, int rw, int rh, int h) {
		src = img;
		init(rx, ry, rw, rh, h, h, null, true);
	}

	// clan font from the server: int length, length bytes of PNG; fixed-width square cells
	public MystFont(DataInputStream dis, int h) throws IOException {
		byte[] png = new byte[dis.readInt()];
		dis.readFully(png);
		src = Image.createImage(png, 0, png.length);
		init(0, 0, src.getWidth(), src.getHeight(), h, h, null, true);
	}

	// the same sheet, with char replacements for texts written for another font
	public MystFont(MystFont base, char[][] accordings) {
		src = base.src;
		rx = base.rx;
		ry = base.ry;
		fontWidth = base.fontWidth;
		fontHeight = base.fontHeight;
		LitsCoords = base.LitsCoords;
		animSymbols = base.animSymbols;
		this.accordings = accordings;
	}

	private MystFont(Image img, int w, int h, int[] glyphMap, boolean fixedWidth, String animFolder, int animFrameTime,
			int mode) {
		src = img;
		init(0, 0, img.getWidth(), img.getHeight(), w, h, glyphMap, fixedWidth);
		loadAnimSymbols(animFolder, animFrameTime, mode);
	}

	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException("Can't load font " + path);
		}
	}

	private void init(int rx, int ry, int rw, int rh, int w, int h, int[] glyphMap, boolean fixedWidth) {
		this.rx = rx;
		this.ry = ry;
		fontWidth = w;
		fontHeight = h;
		int cols = rw / w;
		int cells = cols * (rh / h);
		if (glyphMap == null) {
			LitsCoords = new int[cells][];
			for (int i = 0; i < cells; i++)
				LitsCoords[i] = cellGlyph(i % cols * w, i / cols * h, fixedWidth);
		} else {
			int max = 0;
			for (int i = 0; i < glyphMap.length; i++)
				max = Math.max(max, glyphMap[i]);
			LitsCoords = new int[max + 1][];
			for (int i = 0; i < glyphMap.length && i < cells; i++)
				LitsCoords[glyphMap[i]] = cellGlyph(i % cols * w, i / cols * h, fixedWidth);
		}
	}

	// glyph of the cell: its opaque columns plus one column of spacing; an empty cell is full width
	private int[] cellGlyph(int cx, int cy, boolean fixedWidth) {
		int from = -1, to = -1;
		if (!fixedWidth) {
			for (int x = 0; x < fontWidth; x++) {
				for (int y = 0; y < fontHeight; y++) {
					if (!src.isTransporant(rx + cx + x, ry + cy + y)) {
						if (from < 0)
							from = x;
						to = x;
						break;
					}
				}
			}
		}
		if (from < 0)
			return new int[] {cx, cx + fontWidth - 1, cy};
		return new int[] {cx + from, cx + Math.min(to + 1, fontWidth - 1), cy};
	}

	private void loadAnimSymbols(String folder, int animFrameTime, int mode) {
		if (mode != 1 || folder == null)
			return;
		Vector v = new Vector();
		for (int i = 0;; i++) {
			String path = folder + i + ".png";
			InputStream is = FrameWork.getResourceAsStream(path);
			if (is == null)
				break;
			try {
				is.close();
			} catch (IOException e) {
			}
			v.addElement(new AnimSprite(fontWidth, animFrameTime, path));
		}
		animSymbols = new AnimSprite[v.size()];
		v.copyInto(animSymbols);
	}

	public void addForAtlasing(Vector vect) {
		vect.addElement(src);
		for (int i = 0; i < animSymbols.length; i++)
			vect.addElement(animSymbols[i].Source);
	}

	public void animate() {
		for (int i = 0; i < animSymbols.length; i++) {
			animSymbols[i].NextAnimStep();
			if (animSymbols[i].WasFrame)
				animStep = true;
		}
	}

	// true once after any animated symbol changed its frame
	public boolean wasAnimationStep() {
		boolean res = animStep;
		animStep = false;
		return res;
	}

	private static int charToPosition(char c) {
		if (c >= ' ' && c <= '~')
			return c - ' ';
		if (c >= '\u0410' && c <= '\u044f')
			return c - '\u0410' + 95;
		if (c == '\u0401')
			return 159;
		if (c == '\u0451')
			return 160;
		if (c >= '\u0259' && c <= '\u0384')
			return c - '\u0259' + 161;
		return -1;
	}

	// glyph position of the char that this font has
	public static int charToFontPositionFix(char c, MystFont font) {
		int pos = charToPosition(c);
		if (font.hasGlyph(pos))
			return pos;
		return font.hasGlyph('?' - ' ') ? '?' - ' ' : 0;
	}

	private boolean hasGlyph(int pos) {
		return pos >= 0 && pos < LitsCoords.length && LitsCoords[pos] != null;
	}

	// text code of the char: -5 line break, 900+ animated symbol, else glyph position
	int charToCode(char c) {
		if (c == '\n' || c == '\r')
			return -5;
		if (c >= ANIM_FIRST_CHAR && c - ANIM_FIRST_CHAR < animSymbols.length)
			return 900 + c - ANIM_FIRST_CHAR;
		return charToFontPositionFix(c, this);
	}

	char[][] getAccordings() {
		return accordings;
	}

	public static String colorizeText(String text, String colorGroup) {
		return COLOR_MARK + colorGroup + COLOR_MARK + text + COLOR_END;
	}

	// count of symbols the text draws
	public static int getStringLengthSpecSymb(String text, MystFont font) {
		MystString ms = new MystString();
		ms.Create(text, font);
		return ms.getLength();
	}

	// the text cut after count symbols (markup kept) with ending appended, if it is longer
	public static String substringSpecialString(int count, String text, String ending) {
		int n = 0;
		for (int i = 0, l = text.length(); i < l; i++) {
			char c = text.charAt(i);
			if (c == COLOR_MARK) {
				int e = text.indexOf(COLOR_MARK, i + 1);
				if (e < 0)
					break;
				i = e;
			} else if (c != COLOR_END) {
				if (n == count)
					return text.substring(0, i) + ending;
				n++;
			}
		}
		return text;
	}

	private int symbolWidth(int code) {
		if (code >= 900)
			return fontWidth;
		return LitsCoords[code][1] - LitsCoords[code][0] + 1;
	}

	// width of the widest line
	private int getWidth(int[] v) {
		int max = 0, w = 0;
		for (int i = 0; i < v.length; i++) {
			if (v[i] == -5) {
				w = 0;
			} else {
				w += symbolWidth(v[i]);
				if (w > max)
					max = w;
			}
		}
		return max;
	}

	public int getTextWidth(String text) {
		return getTextWidth(text, accordings);
	}

	public int getTextWidth(String text, char[][] accordings) {
		MystString ms = new MystString();
		ms.create(text, this, accordings);
		return getWidth(ms.getValue());
	}

	public boolean writeText(Graphics g, String text, int x, int y) {
		return writeText(g, text, x, y, -1, (char) 0);
	}

	public void writeText(Graphics g, String text, int x, int y, char[][] accordings) {
		MystString ms = new MystString();
		ms.create(text, this, accordings);
		draw(g, ms, x, y, -1, (char) 0);
	}

	// lines wider than maxWidth (if >= 0) are cut and end with the ellipsis char (if not 0);
	// returns true if animated symbols were drawn
	public boolean writeText(Graphics g, String text, int x, int y, int maxWidth, char ellipsis) {
		MystString ms = new MystString();
		ms.Create(text, this);
		return draw(g, ms, x, y, maxWidth, ellipsis);
	}

	private boolean draw(Graphics g, MystString ms, int x, int y, int maxWidth, char ellipsis) {
		int[] v = ms.getValue();
		int[] colors = ms.colors;
		int ellipsisCode = ellipsis == 0 ? -1 : charToFontPositionFix(ellipsis, this);
		boolean anim = false;
		int from = 0;
		for (int i = 0; i <= v.length; i++) {
			if (i < v.length && v[i] != -5)
				continue;
			int to = i, w = 0;
			for (int j = from; j < i; j++)
				w += symbolWidth(v[j]);
			boolean cut = maxWidth >= 0 && w > maxWidth;
			if (cut) {
				int avail = maxWidth - (ellipsisCode < 0 ? 0 : symbolWidth(ellipsisCode));
				w = 0;
				for (to = from; to < i && w + symbolWidth(v[to]) <= avail; to++)
					w += symbolWidth(v[to]);
			}
			int tx = x;
			for (int j = from; j < to; j++) {
				if (v[j] >= 900)
					anim = true;
				tx += drawSymbol(g, v[j], colors[j], tx, y);
			}
			if (cut && ellipsisCode >= 0)
				drawSymbol(g, ellipsisCode, -1, tx, y);
			y += fontHeight;
			from = i + 1;
		}
		return anim;
	}

	private int drawSymbol(Graphics g, int code, int color, int x, int y) {
		int w = symbolWidth(code);
		if (color >= 0) {
			g.setColor(color);
			g.fillRect(x, y, w, fontHeight);
		}
		if (code >= 900)
			animSymbols[code - 900].draw(g, x, y);
		else
			g.drawRegion(src, LitsCoords[code][0] + rx, LitsCoords[code][2] + ry, w, fontHeight, 0, x, y, 0);
		return w;
	}
}
