/*
 * Carries a Canvas's painting and input on Android. The render type is read once, at construction.
 * In OpenGL mode the child surface calls back into this class as its Renderer only when
 * requestPaint asks for a frame. Every size and pointer position is divided by the activity's
 * whole-number scale, so the Canvas always sees game pixels.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welvoto.framework.FrameWork;
import com.welvoto.lastlimit.LastLimitActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view of a Canvas. Render type 1 (blitting): paints in onDraw through GraphicsBitblit.
 * Render type 2 (OpenGL): a GLSurfaceView child paints through GraphicsOpenGL.
 * Touches, mouse, wheel and keys go to the Canvas as MIDP events.
 */
class CanvasView extends FrameLayout implements GLSurfaceView.Renderer {
	final Canvas canvas;
	/**
	 * Fixed for the life of the view; Canvas.getView compares it with the current render type and
	 * builds a new view when they differ.
	 */
	final int renderType;
	/**
	 * Whole-number scale, at least 1; on a density-2.75 screen it is 2, so a view 1080 pixels wide
	 * is 540 game pixels.
	 */
	private final float scale;
	private GLSurfaceView glView;
	/**
	 * Surface size in screen pixels, stored by onSurfaceChanged and passed to GraphicsOpenGL on
	 * each frame.
	 */
	private int glW, glH;

	CanvasView(Context context, Canvas canvas) {
		super(context);
		this.canvas = canvas;
		renderType = FrameWork.getInstance().getCurrentRenderType();
		scale = LastLimitActivity.instance.getScreenScale();
		setFocusable(true);
		setFocusableInTouchMode(true);
		if (renderType == FrameWork.RENDER_TYPE_OPENGL) {
			glView = new GLSurfaceView(context);
			glView.setRenderer(this);
			// A frame is drawn only when requestRender is called, not continuously.
			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			addView(glView);
		} else {
			// FrameLayout skips onDraw by default; this turns it on for the blitting path.
			setWillNotDraw(false);
		}
	}

	void requestPaint() {
		// requestRender queues a frame on the GL thread, and postInvalidate can be called from any
		// thread.
		if (glView != null)
			glView.requestRender();
		else
			postInvalidate();
	}

	protected void onDraw(android.graphics.Canvas c) {
		// In OpenGL mode the child surface paints, so this view draws nothing itself.
		if (glView != null)
			return;
		// Scaling the Android canvas lets paint work in game pixels; the size passed along is the
		// view size divided by the same scale.
		c.scale(scale, scale);
		canvas.paint(new GraphicsBitblit(c, (int) (getWidth() / scale), (int) (getHeight() / scale)));
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Each new surface raises the context version and stores the new GL object, view and
		// render thread; the fresh context starts on the default framebuffer, id 0.
		GraphicsOpenGLGlobalState.set(GraphicsOpenGLGlobalState.contextVer + 1, gl, glView, Thread.currentThread());
		GraphicsOpenGLGlobalState.activeFBOId = 0;
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending, so translucent colors mix with what is already drawn.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		glW = w;
		glH = h;
	}

	public void onDrawFrame(GL10 gl) {
		GraphicsOpenGL.resetLasts();
		gl.glClearColor(0f, 0f, 0f, 1f);
		// Clears to opaque black, so nothing from the previous frame shows under what paint draws.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		canvas.paint(new GraphicsOpenGL(gl, glView, glW, glH, scale, null));
		GraphicsOpenGL.flushDrawing(gl, glView);
	}

	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (glView != null) {
			// A GLSurfaceView needs onResume and onPause to start and stop its render thread;
			// these follow the window's visibility.
			if (visibility == VISIBLE)
				glView.onResume();
			else
				glView.onPause();
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Converted to game pixels; Canvas.resized calls sizeChanged only when the result differs
		// from the last size.
		canvas.resized((int) (w / scale), (int) (h / scale));
	}

	public boolean onTouchEvent(MotionEvent e) {
		// Division with truncation; x 301 at scale 2 becomes 150.
		int x = (int) (e.getX() / scale);
		int y = (int) (e.getY() / scale);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			canvas.pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			canvas.pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is still reported as a release, so the game gets the end of every
		// press.
		case MotionEvent.ACTION_CANCEL:
			canvas.pointerReleased(x, y);
			break;
		}
		// Returning true keeps the move and up events coming to this view; other actions, such as
		// a second finger, are dropped.
		return true;
	}

	public boolean onHoverEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE)
			canvas.pointerMoved((int) (e.getX() / scale), (int) (e.getY() / scale));
		return true;
	}

	public boolean onGenericMotionEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_SCROLL) {
			float v = e.getAxisValue(MotionEvent.AXIS_VSCROLL);
			if (v != 0) {
				// the game scrolls down for positive numbers; Android gives positive for up
				int n = -Math.round(v);
				// Small scroll steps can round to 0; v 0.3 rounds to 0, so the sign alone gives -1
				// here.
				canvas.wheelRotate(n != 0 ? n : (v > 0 ? -1 : 1));
			}
			return true;
		}
		return super.onGenericMotionEvent(e);
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		int k = midpKey(keyCode);
		// Keys with no MIDP code go to the default handling, so volume keys and similar keys keep
		// working.
		if (k == 0)
			return super.onKeyDown(keyCode, e);
		// A held key repeats onKeyDown; only the first event becomes keyPressed.
		if (e.getRepeatCount() == 0)
			canvas.keyPressed(k);
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent e) {
		int k = midpKey(keyCode);
		if (k == 0)
			return super.onKeyUp(keyCode, e);
		canvas.keyReleased(k);
		return true;
	}

	/** Android key -> MIDP key code: digits, '*', '#', D-pad -1..-5, soft keys -6 (Menu) and -7 (Back) */
	static int midpKey(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		// Center and Enter both become -5, which getGameAction turns into FIRE (5).
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
			// Back goes to the game as -7 and is consumed, so it does not reach the activity's
			// default handling.
			return -7;
		}
		// 0 means no mapping; onKeyDown and onKeyUp then pass the key on.
		return 0;
	}
}
