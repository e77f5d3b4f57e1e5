/*
 * Wraps a Graphics to fill an ellipse in an ARGB color, then puts the previous color back.
 */
package com.welvoto.framework.extend;

import javax.microedition.lcdui.Graphics;

public class GraphicsEx {
	private final Graphics g;

	public GraphicsEx(Graphics g) {
		this.g = g;
	}

	public void fillCircleTransparent(int x, int y, int width, int height, int argb) {
		int prevColor = g.getColorAlpha();
		g.setColorAlpha(argb);
		g.fillArc(x, y, width, height, 0, 360);
		g.setColorAlpha(prevColor);
	}
}
