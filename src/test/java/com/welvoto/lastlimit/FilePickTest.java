/*
 * Writes two files into a temporary directory: a valid 8×8 PNG and a 250001-byte file. Each is
 * picked through the in-game file browser. The large file, one byte over the limit, is refused.
 * The small one must arrive byte for byte as the hero's only photo.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Art;
import standin.Hero;
import standin.HeroHandlers;

/** J50: a picture from the device's files for the hero's photos: the file browser, the size limit, the upload */
@RunWith(PortTestRunner.class)
public class FilePickTest {
	@Test
	public void pickAPhotoFile() throws Exception {
		File dir = Files.createTempDirectory("photos").toFile();
		byte[] png = Art.png(8, 8, 0xff808080);
		Files.write(new File(dir, "me.png").toPath(), png);
		Files.write(new File(dir, "big.png").toPath(), new byte[250001]);
		Player p = Player.inGame("Фотограф");
		Hero h = Player.server().world.hero("Фотограф");
		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "ГЕРОЙ");
		Ui.select(p, "Фотографии");
		pick(p, dir, "big.png");
		assertTrue(Ui.shows(p, "Фотография больше 250000 байт"));
		pick(p, dir, "me.png");
		assertTrue(Ui.shows(p, "Фотография загружена!"));
		assertArrayEquals(png, HeroHandlers.photos(h).get(0).data);
		assertEquals(1, HeroHandlers.photos(h).size());
	}

	/**
	 * The browser is walked from the root. The leading slash is dropped and each directory is
	 * chosen with a trailing slash, so /tmp/photos1 selects "/", "tmp/", "photos1/"; this relies
	 * on '/' separators.
	 */
	static void pick(Player p, File dir, String file) {
		Ui.select(p, "Добавить фотографию");
		Ui.select(p, "/");
		for (String d : dir.getPath().substring(1).split("/"))
			Ui.select(p, d + "/");
		Ui.select(p, file);
	}
}
