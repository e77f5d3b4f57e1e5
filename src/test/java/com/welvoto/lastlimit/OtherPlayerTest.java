/*
 * Opens another hero's card from the neighbours list and from a tap on his sprite, and tries its
 * actions: inspect, attack (declined), invite and photos, which must start a view activity. His
 * about text is set first so that both routes to the card can be recognised by it. Clearing his
 * resident flag at the end leaves the neighbours list empty.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;
import standin.Hero;

/** J16: another player: the neighbours (5500000), his card (4630000) by the list and by a tap on the map, the card's actions; nobody near */
@RunWith(PortTestRunner.class)
public class OtherPlayerTest {
	@Test
	public void otherPlayer() {
		Player p = Player.inGame("Смотритель");
		Hero other = Player.server().world.hero("Странник");
		other.about = "Старожил долины";
		p.key(KeyEvent.KEYCODE_1);
		assertTrue(Ui.shows(p, "Соседи:"));
		Ui.select(p, "Странник");
		assertTrue(Ui.shows(p, "Старожил долины"));
		Ui.select(p, "Изучить");
		assertTrue(p.waitFor(() -> Ui.bottom() instanceof SyleNor.GUIActivityInventory, 10000));
		p.key(KeyEvent.KEYCODE_BACK);
		Ui.select(p, "Напасть");
		assertTrue(Ui.shows(p, "Напасть на этого игрока?"));
		// The attack prompt is refused, so the card stays open for the next action.
		Ui.yes(p, false);
		Ui.select(p, "Пригласить в отряд");
		assertTrue(Ui.shows(p, "Приглашение"));
		Ui.select(p, "Фотографии");
		Ui.select(p, "У реки");
		assertTrue(PhotosTest.started(p).getDataString().startsWith("http://game.example/photos/"));
		MainMenuTest.back(p);

		// The sprite is tapped 16 pixels above his map position, turned into screen pixels by
		// subtracting the camera origin.
		p.tap(other.x - Com.cameraWorld.getCx(), other.y - 16 - Com.cameraWorld.getCy());
		assertTrue(Ui.shows(p, "Старожил долины"));
		MainMenuTest.back(p);

		other.resident = false;
		p.key(KeyEvent.KEYCODE_1);
		assertTrue(Ui.shows(p, "Рядом никого нет!"));
	}
}
