package javax.microedition.lcdui;

public class Font {
	private final int face;
	private final int style;
	private final int size;
	
	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
	}
	
	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}
	
	public int getFace() {
		return face;
	}
	
	public int getStyle() {
		return style;
	}
	
	/** MIDP size: SIZE_SMALL = 8, SIZE_MEDIUM = 0, SIZE_LARGE = 16 */
	public int getSize() {
		return size;
	}
}
