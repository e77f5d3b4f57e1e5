package com.welvoto.lastlimit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import Base.GameCommons;
import Engine.MystText;
import SyleNor.GUIHandler;
import SyleNor.GUIHandlerEvents;
import SyleNor.MenuManager;

/**
 * What the game shows on its canvas, read back from its own objects (menus, float texts, the top window),
 * and the events that a tap on a menu's widget posts to the menu's handler.
 */
public class Ui {
	static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		throw new IllegalArgumentException(name);
	}

	/** MystFont glyph positions back to text: ASCII, А..я, Ё, ё */
	static String text(MystText t) {
		if (t == null || get(t, "rowSymbols") == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int[] row : (int[][]) get(t, "rowSymbols")) {
			if (row == null)
				continue;
			for (int p : row)
				sb.append(p == -5 ? '\n' : p >= 0 && p < 95 ? (char) (' ' + p) : p >= 95 && p < 159 ? (char) ('А' + p - 95)
						: p == 159 ? 'Ё' : p == 160 ? 'ё' : '·');
			sb.append(' ');
		}
		return sb.toString().replaceAll("\\s+", " ").trim();
	}

	static GUIHandler gui() {
		return MenuManager.instance.guiHandler;
	}

	public static List<String> floatTexts() {
		List<String> out = new ArrayList<>();
		for (Object f : new ArrayList<>((Vector<?>) get(GameCommons.instance, "floatTexts")))
			out.add(text(((Base.FloatText) f).text));
		return out;
	}

	public static String topText() {
		Object top = get(gui(), "currentTopGUIActivity");
		return top == null ? "" : text((MystText) get(top, "textProcessed"));
	}

	public static Object bottom() {
		return get(gui(), "currentBottomGUIActivity");
	}

	/** the bottom window is shown and no other is on its way */
	static boolean settled() {
		return get(gui(), "willBottomGUIActivity") == null && (Integer) get(gui(), "botWindowState") == 2;
	}

	public static List<String> list() {
		Object b = bottom();
		return b instanceof SyleNor.GUIActivityTextList ? Arrays.asList((String[]) get(b, "texts")) : List.of();
	}

	/** everything the player reads now: top window, list, float texts */
	public static String screen() {
		return topText() + " | " + list() + " | " + floatTexts();
	}

	public static boolean shows(Player p, String text) {
		return p.waitFor(() -> screen().replaceAll("\\s+", " ").contains(text), 20000);
	}

	/** posts the event, then gives the game up to 2 s to answer it with another window */
	private static void post(Player p, int action, Object param) {
		Object before = bottom();
		gui().addActionEvent((GUIHandlerEvents) get(gui(), "currentEventListener"), action, param);
		p.waitFor(() -> bottom() != before, 2000);
	}

	/** picks the list item whose text contains this */
	public static void select(Player p, String item) {
		if (!p.waitFor(() -> settled() && list().stream().anyMatch(t -> t.contains(item)), 20000))
			throw new AssertionError("no item " + item + " in " + screen());
		List<String> texts = list();
		int[] ids = (int[]) get(bottom(), "ids");
		for (int i = 0; i < texts.size(); i++)
			if (texts.get(i).contains(item)) {
				post(p, GUIHandler.ACTION_EVENT_TEXT_LIST_SELECTED, ids[i]);
				return;
			}
	}

	/** picks the list item at this index */
	public static void selectAt(Player p, int index) {
		if (!p.waitFor(() -> settled() && list().size() > index, 20000))
			throw new AssertionError("no item " + index + " in " + screen());
		post(p, GUIHandler.ACTION_EVENT_TEXT_LIST_SELECTED, ((int[]) get(bottom(), "ids"))[index]);
	}

	static void waitFor(Player p, Class<?> window) {
		if (!p.waitFor(() -> settled() && window.isInstance(bottom()), 20000))
			throw new AssertionError("no " + window.getSimpleName() + ": " + screen());
	}

	public static void enter(Player p, String text) {
		waitFor(p, SyleNor.GUIActivityKeyboard.class);
		post(p, GUIHandler.ACTION_EVENT_TEXT_SELECTED, text);
	}

	public static void yes(Player p, boolean yes) {
		waitFor(p, SyleNor.GUIActivityYesNo.class);
		post(p, GUIHandler.ACTION_EVENT_YES_NO_SELECTED, new boolean[] { yes, false });
	}

	public static void ok(Player p) {
		waitFor(p, SyleNor.GUIActivityOK.class);
		post(p, GUIHandler.ACTION_EVENT_OK_SELECTED, null);
	}

	public static void number(Player p, int value) {
		waitFor(p, SyleNor.GUIActivityNumber.class);
		post(p, GUIHandler.ACTION_EVENT_NUMBER_SELECTED, value);
	}
}
