/*
 * Manages the hero's own photos from the screen opened by key 9, then opens another hero's photo.
 * A 4×4 PNG written to a temporary directory is uploaded through the file chooser, then viewed,
 * renamed and deleted. Each step is checked against the list the server returns for the hero.
 * started takes the next activity the app launched, which must be a view intent, so its data can
 * be compared with the photo's url.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Art;
import standin.Hero;
import standin.HeroHandlers;

/** J28: photos: one's own (add from a file, look, rename, delete: 4643000, 4640000, 4641000, 4642000) and another player's */
@RunWith(PortTestRunner.class)
public class PhotosTest {
	/** the activity the app started to show a URL */
	static Intent started(Player p) {
		// A one-element array lets the lambda keep the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] view = new Intent[1];
		assertTrue(p.waitFor(() -> (view[0] = shadowOf(p.activity).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		return view[0];
	}

	@Test
	public void photos() throws Exception {
		File dir = Files.createTempDirectory("hero-photos").toFile();
		byte[] png = Art.png(4, 4, 0xff3050a0);
		Files.write(new File(dir, "sea.png").toPath(), png);
		Player p = Player.inGame("Фотограф");
		// The list is read once and expected to change after each upload, rename and delete, so
		// the asserts rely on it following the server's state.
		List<HeroHandlers.Photo> mine = HeroHandlers.photos(Player.server().world.hero("Фотограф"));
		p.key(KeyEvent.KEYCODE_9);
		Ui.select(p, "Фотографии");
		Ui.select(p, "Добавить фотографию");
		// Here the chooser's root entry is a double slash; the canonical path, with its leading
		// slash dropped by substring(1), is then walked one segment at a time.
		Ui.select(p, "//");
		for (String d : dir.getCanonicalPath().substring(1).split("/"))
			Ui.select(p, d + "/");
		Ui.select(p, "sea.png");
		assertTrue(Ui.shows(p, "Фотография загружена!"));
		assertEquals(1, mine.size());
		// The uploaded bytes must arrive unchanged.
		assertArrayEquals(png, mine.get(0).data);

		assertTrue(Ui.shows(p, "Добавить фотографию"));
		Ui.select(p, "sea.png");
		Ui.select(p, "Посмотреть");
		assertEquals(mine.get(0).url(), started(p).getDataString());
		Ui.select(p, "Переименовать");
		Ui.enter(p, "Море");
		assertTrue(p.waitFor(() -> "Море".equals(mine.get(0).name), 10000));
		Ui.select(p, "Море");
		Ui.select(p, "Удалить");
		assertTrue(Ui.shows(p, "Удалить фотографию Море?"));
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> mine.isEmpty(), 10000));
		assertTrue(Ui.shows(p, "Добавить фотографию"));
		MainMenuTest.back(p);

		Hero other = Player.server().world.hero("Странник");
		p.key(KeyEvent.KEYCODE_1);
		Ui.select(p, "Странник");
		Ui.select(p, "Фотографии");
		Ui.select(p, "У реки");
		assertEquals(HeroHandlers.photos(other).get(0).url(), started(p).getDataString());
		// The file goes first because File.delete only removes an empty directory.
		new File(dir, "sea.png").delete();
		dir.delete();
	}
}
