package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;

import com.welvoto.framework.FrameWork;
import com.welvoto.lastlimit.LastLimitActivity;

/** Full-screen game surface; shown by a CanvasView. Sizes and pointer positions are in game pixels (screen pixels / LastLimitActivity.getScreenScale()). */
public abstract class Canvas extends Displayable {
	boolean fullScreen = false;
	private int lastW = -1, lastH = -1;

	protected Canvas() {
	}

	public int getWidth() {
		return LastLimitActivity.instance.getGameScreenSize().width;
	}

	public int getHeight() {
		return LastLimitActivity.instance.getGameScreenSize().height;
	}

	public void setFullScreenMode(boolean mode) {
		fullScreen = mode;
	}

	/** Asks for paint(Graphics) on the view's drawing thread (UI thread for blitting, GL thread for OpenGL) */
	public void repaint() {
		View v = view;
		if (v != null)
			((CanvasView) v).requestPaint();
	}

	/** UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, FIRE = 5 for the keys CanvasView gives the D-pad (-1..-5), else 0 */
	public int getGameAction(int keyCode) {
		return keyCode <= -1 && keyCode >= -5 ? -keyCode : 0;
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerMoved(int x, int y) {
	}

	protected void wheelRotate(int num) {
	}

	protected void sizeChanged(int w, int h) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/** from the view: sizeChanged only when the size is new, as in MIDP */
	void resized(int w, int h) {
		if (w != lastW || h != lastH) {
			lastW = w;
			lastH = h;
			sizeChanged(w, h);
		}
	}

	View getView(Context context) {
		if (view != null && ((CanvasView) view).renderType != FrameWork.getInstance().getCurrentRenderType())
			view = null;
		return super.getView(context);
	}

	View createView(Context context) {
		return new CanvasView(context, this);
	}

	void update() {
	}
}
