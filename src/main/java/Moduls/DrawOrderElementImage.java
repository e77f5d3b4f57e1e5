/*
 * Pooled draw-order element that draws one level-area image with its bottom centre at the
 * element's position; instances come from a static factory and go back to it through
 * returnInstance.
 */
package Moduls;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementImage extends DrawOrderElement {
	
    /**
     * The factory is seeded with a placeholder made of -1 coordinates and a null image;
     * getInstance overwrites its position, sort index and image.
     */
    private final static DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementImage((short)-1 , (short)-1 , (short)-1 , null));

	
	public ImageLevelAreaDesc image;

	private DrawOrderElementImage(short rx, short ry, short sortInd, ImageLevelAreaDesc image) {
		super(rx, ry, sortInd);
		this.image = image;
	}

	public void draw(Graphics g){
		image.drawHCenterBottom(g, rx, ry, 0);
	}

	public DrawOrderElement newInstance() {
		return new DrawOrderElementImage((short)-1, (short)-1, (short)-1, null);
	}

	public void returnInstance() {
		factory.returnInstance(this);
	}
	
    public static DrawOrderElementImage getInstance(short rx , short ry , short sortInd , ImageLevelAreaDesc image){
    	DrawOrderElementImage res = (DrawOrderElementImage)factory.getInstance();
    	res.rx = rx;
    	res.ry = ry;
    	res.sortInd = sortInd;
    	res.image = image;
    	return res;
    }

}
