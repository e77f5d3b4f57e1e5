package com.welvoto.lastlimit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the app under Robolectric as a player would: starts LastLimitActivity, presses the native forms'
 * buttons, taps and keys on the game canvas. Robolectric's main looper runs only when a test idles it and
 * never draws views, so while waiting this thread is the UI thread: it idles the looper and draws the
 * shown view into a bitmap, the frame the game waits for.
 */
public class Player {
	public final ActivityController<LastLimitActivity> controller;
	public final LastLimitActivity activity;
	private Bitmap frame;

	private Player() {
		// setup() takes the activity through create, start and resume; the step after runs what
		// they posted.
		controller = Robolectric.buildActivity(LastLimitActivity.class).setup();
		activity = controller.get();
		step();
	}

	/**
	 * One server for the whole JVM, shared by every test; heroes added by one test stay for the
	 * next.
	 */
	private static standin.GameServer server;

	/** the stand-in game server, started once per JVM where win.server.example points */
	public static synchronized standin.GameServer server() {
		if (server == null)
			try {
				server = standin.GameServer.start();
			} catch (java.io.IOException e) {
				// Wrapped unchecked so callers need no throws clause.
				throw new RuntimeException(e);
			}
		return server;
	}

	public static Player start() {
		return new Player();
	}

	public static final String RENDER = "Рендер (выберите canvas, если чат квадратами):", CANVAS = "Canvas(надежнее, но медленнее)";

	/** from the start to the cover: the agreement, the settings with the Canvas renderer (the one that draws here), OK */
	public static Player toCover() {
		Player p = start();
		p.press("OK");
		p.press("Настройки");
		p.choose(RENDER, CANVAS);
		p.press("OK");
		if (!p.waitFor(() -> Base.Com.mainTh.getPFter1() instanceof Base.Cover, 20000))
			throw new AssertionError("no cover");
		return p;
	}

	/** from the start, against the stand-in: the cover, the connection and the game data, up to the first menu */
	public static Player toFirstMenu() {
		// The server is started before the app, so it is listening when the game connects.
		server();
		Player p = toCover();
		if (!p.waitFor(() -> Ui.list().contains("Начать игру"), 120000))
			throw new AssertionError("no first menu: " + Ui.screen());
		return p;
	}

	/** registers a new hero with this name (password "secret1") and waits for the map */
	public static Player inGame(String name) {
		Player p = toFirstMenu();
		Ui.select(p, "Начать игру");
		Ui.selectAt(p, 0);
		Ui.enter(p, name);
		Ui.enter(p, "secret1");
		Ui.enter(p, name.toLowerCase() + "@mail.example");
		p.toMap();
		return p;
	}

	/** logs in as a hero of the stand-in's world and waits for the map */
	public static Player login(String name, String password) {
		Player p = toFirstMenu();
		Ui.select(p, "Продолжить игру");
		// The game either asks for the name at once or first lists known heroes; "Другой герой"
		// leads to the name entry. The wait's result is not checked here, since either screen is
		// handled.
		p.waitFor(() -> Ui.bottom() instanceof SyleNor.GUIActivityKeyboard || Ui.list().contains("Другой герой"), 20000);
		if (!(Ui.bottom() instanceof SyleNor.GUIActivityKeyboard))
			Ui.select(p, "Другой герой");
		Ui.enter(p, name);
		Ui.enter(p, password);
		p.toMap();
		return p;
	}

	/** waits until the game's map is on screen and no menu is open */
	public void toMap() {
		// Both the first and the top screen must be the game, so no menu is open over the map.
		if (!waitFor(() -> Base.Com.mainTh.getPFter1() instanceof Base.Game && Base.Com.mainTh.getTopPFter() instanceof Base.Game, 120000))
			throw new AssertionError("no map: " + Ui.screen());
	}

	public View shown() {
		ViewGroup main = activity.findViewById(R.id.mainLayout);
		// Only the first child of the main layout counts as shown; null while the layout is empty.
		return main.getChildCount() == 0 ? null : main.getChildAt(0);
	}

	/** one turn of the UI thread: posted work, then a frame of the game canvas */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		View v = shown();
		// Only the game canvas is drawn, and only once laid out, since a bitmap cannot have zero
		// size; it is rebuilt only when the view's size changes.
		if (v != null && v.getClass().getSimpleName().equals("CanvasView") && v.getWidth() > 0) {
			if (frame == null || frame.getWidth() != v.getWidth() || frame.getHeight() != v.getHeight())
				frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new android.graphics.Canvas(frame));
		}
	}

	public boolean waitFor(BooleanSupplier condition, long ms) {
		// Wall-clock deadline; the condition is checked after each turn, so it sees that turn's
		// effects. Returns false on timeout; callers must assert it.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			if (condition.getAsBoolean())
				return true;
			SystemClock.sleep(5);
		}
		return false;
	}

	/**
	 * Spends the whole time turning the UI thread, so timers and posted work keep running.
	 */
	public void run(long ms) {
		waitFor(() -> false, ms);
	}

	/** texts of the buttons and text views the shown native form holds */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(shown(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static Button find(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), label);
				if (b != null)
					return b;
			}
		return null;
	}

	/** presses the form's command button with this label, once it is there */
	public void press(String label) {
		// Found twice, since the lambda only reports whether it exists; the step after the click
		// runs the work the handler posted.
		if (!waitFor(() -> find(shown(), label) != null, 10000))
			throw new AssertionError("no button " + label + " in " + texts());
		find(shown(), label).performClick();
		step();
	}

	/** the item of the shown form whose label is this text (a TextField, ChoiceGroup or StringItem) */
	private View item(String label) {
		View[] found = new View[1];
		waitFor(() -> (found[0] = item(shown(), label)) != null, 10000);
		if (found[0] == null)
			throw new AssertionError("no item " + label + " in " + texts());
		return found[0];
	}

	private static View item(View v, String label) {
		if (!(v instanceof ViewGroup))
			return null;
		ViewGroup g = (ViewGroup) v;
		// An item is a group whose first child is a label, matched exactly, followed by its
		// widget; Button extends TextView, so buttons are excluded here.
		if (g.getChildCount() > 1 && g.getChildAt(0) instanceof TextView && !(g.getChildAt(0) instanceof Button)
				&& label.equals(((TextView) g.getChildAt(0)).getText().toString()))
			return g;
		for (int i = 0; i < g.getChildCount(); i++) {
			View r = item(g.getChildAt(i), label);
			if (r != null)
				return r;
		}
		return null;
	}

	/** picks an option of the form's choice group with this label */
	public void choose(String label, String option) {
		// Child 1 of the item holds the options; an option that no child matches is silently not
		// clicked.
		ViewGroup group = (ViewGroup) ((ViewGroup) item(label)).getChildAt(1);
		for (int i = 0; i < group.getChildCount(); i++)
			if (((TextView) group.getChildAt(i)).getText().toString().equals(option))
				group.getChildAt(i).performClick();
		step();
	}

	/** types into the form's text field with this label */
	public void type(String label, String text) {
		((TextView) ((ViewGroup) item(label)).getChildAt(1)).setText(text);
		step();
	}

	public boolean formShows(String text) {
		return waitFor(() -> texts().stream().anyMatch(t -> t.contains(text)), 10000);
	}

	/** a tap on the game canvas, in game pixels */
	public void tap(int x, int y) {
		View v = shown();
		float s = activity.getScreenScale();
		long t = SystemClock.uptimeMillis();
		// Game pixels times the screen scale give view pixels: x 100 at scale 2 is 200. Down and
		// up are 60 ms apart with the loop run between, so the game sees a press, not one instant.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * s, y * s, 0));
		run(60);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x * s, y * s, 0));
		run(60);
	}

	/** a tap on the map at these map pixels, or on the screen's edge toward them */
	public void tapMap(int x, int y) {
		Engine.Camera c = Base.Com.cameraWorld;
		// Clamped to 2..width-3 and 2..height-3: with a width of 240, a target 300 pixels right of
		// the camera taps at 237.
		tap(Math.max(2, Math.min(c.getCw() - 3, x - c.getCx())), Math.max(2, Math.min(c.getCh() - 3, y - c.getCy())));
	}

	/** a key on the game canvas (Android key code) */
	public void key(int keyCode) {
		View v = shown();
		// Down and up with the loop run between, as for a tap.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(60);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(60);
	}

	/** saves what the screen shows as target/screens/<name>.png: the last frame of the game canvas, or the native form */
	public File save(String name) throws Exception {
		step();
		View v = shown();
		// The canvas gives its last frame drawn by step; a native form is drawn afresh into a
		// bitmap of its own size.
		Bitmap b = frame;
		if (!v.getClass().getSimpleName().equals("CanvasView")) {
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new android.graphics.Canvas(b));
		}
		File f = new File("target/screens/" + name + ".png");
		// Creates target/screens when it is not there yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	public Bitmap frame() {
		return frame;
	}
}
