package com.welvoto.lastlimit;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (README): runs the app in its host, Robolectric, against the game server's stand-in,
 * as a player: the agreement, the settings (Canvas renderer), the cover, the connection, a new hero, a walk,
 * the main menu; saves what the screen shows at each step in target/screens/start-*.png.
 * Not a test: surefire runs it only when asked, with -Dtest=StartApp.
 */
@RunWith(PortTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		Player.server();
		Player p = Player.start();
		p.save("start-1-agreement");
		p.press("OK");
		p.press("Настройки");
		p.choose(Player.RENDER, Player.CANVAS);
		p.save("start-2-settings");
		p.press("OK");
		p.waitFor(() -> Base.Com.mainTh.getPFter1() instanceof Base.Cover, 20000);
		p.run(1000);
		p.save("start-3-cover");
		p.waitFor(() -> Ui.list().contains("Начать игру"), 120000);
		p.run(1000);
		p.save("start-4-first-menu");
		Ui.select(p, "Начать игру");
		Ui.selectAt(p, 0);
		Ui.enter(p, "Гость");
		Ui.enter(p, "secret1");
		Ui.enter(p, "guest@mail.example");
		p.toMap();
		p.run(2000);
		p.save("start-5-map");
		p.tap(230, 200);
		p.run(3000);
		p.save("start-6-walk");
		p.key(KeyEvent.KEYCODE_MENU);
		p.run(1500);
		p.save("start-7-menu");
		System.out.println("screens saved in target/screens");
	}
}
