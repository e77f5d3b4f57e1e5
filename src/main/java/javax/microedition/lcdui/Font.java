/*
 * Keeps only the size passed to getFont; face and style are dropped.
 */
package javax.microedition.lcdui;

public class Font {
	private final int size;
	
	private Font(int size) {
		this.size = size;
	}
	
	public static Font getFont(int face, int style, int size) {
		return new Font(size);
	}
	
	/** MIDP size: SIZE_SMALL = 8, SIZE_MEDIUM = 0, SIZE_LARGE = 16 */
	public int getSize() {
		return size;
	}
}
