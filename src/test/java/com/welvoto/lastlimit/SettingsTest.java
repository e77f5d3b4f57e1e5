package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import com.welvoto.framework.FrameWork;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;

/** J2: the settings form, saved in the record store and read back, the renderer among them */
@RunWith(PortTestRunner.class)
public class SettingsTest {
	@Test
	public void settingsAreSavedAndReadBack() {
		Player p = Player.start();
		p.press("OK");
		p.press("Настройки");
		p.choose(Player.RENDER, Player.CANVAS);
		// An empty menu-line size must read back as 0, and "7x" as 7.
		p.type("Размер строк меню (0-9):", "");
		p.type("Размер нижней строки (0-9):", "7x");
		p.choose("Тач управление героем:", "Клавиши");
		p.press("OK");
		assertTrue(p.waitFor(() -> Com.mainTh.getPFter1() instanceof Base.Cover, 20000));

		// The globals are overwritten first, so only a real read of the record store can bring
		// back the saved values.
		Com.menuLineAddingHeight = 5;
		Com.softLineAddingHeight = 5;
		Com.touchControlType = 4;
		FrameWork.getInstance().setCurrentRenderType(FrameWork.RENDER_TYPE_OPENGL);
		Com.LoadMainData();
		assertEquals(0, Com.menuLineAddingHeight);
		assertEquals(7, Com.softLineAddingHeight);
		// "Клавиши" reads back as touch type 1, and the Canvas renderer as blitting.
		assertEquals(1, Com.touchControlType);
		assertEquals(FrameWork.RENDER_TYPE_BLITTING, FrameWork.getInstance().getCurrentRenderType());
	}
}
