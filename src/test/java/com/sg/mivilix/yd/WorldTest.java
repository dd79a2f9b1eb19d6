package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world map, and the back key in each state. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

	@After
	public void stop() {
		Game.stop();
	}

	@Test
	public void theAreasGirlTalksAndAreasOpenOnASecondTapWhenUnlocked() throws Exception {
		Game.startAt(30, 5);
		Game.tap(160, 240);
		Game.frames(8);
		Game.tap(160, 390);
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_WORLD && GCanvas.isTalkStart, 10000);
		assertEquals(Game.string(R.string.girl_1), Game.text(GCanvas.talkInfo));
		// the talk types out, a tap shows its page at once, more taps skip it
		Game.frames(6);
		assertTrue(GCanvas.endIndex > 0 && GCanvas.endIndex < 30);
		Game.tap(60, 60);
		assertEquals(Math.min(30, GCanvas.talkMax), GCanvas.endIndex);
		Game.readWorldTalk();
		assertTrue(GCanvas.isTalkOver);
		// a tap on area 3 shows its girl's talk
		Game.tap(195, 155);
		assertEquals(2, GCanvas.index);
		assertTrue(GCanvas.isTalkStart);
		assertEquals(Game.string(R.string.girl_3), Game.text(GCanvas.talkInfo));
		Game.readWorldTalk();
		// area 4 is locked at rank 30: no talk, and a second tap says so
		Game.tap(285, 155);
		assertFalse(GCanvas.isTalkStart);
		Game.tap(285, 155);
		Game.assertInfo("   尚未解锁！");
		assertEquals(GCanvas.ST_WORLD, GCanvas.gameStatus);
		// area 3 opens at its first rank
		Game.enterArea(2);
		assertEquals(30, Engine.gameRank);
	}

	@Test
	public void backKeyInEachState() throws Exception {
		// in the tutorial a rank can't be left, and back waits while a talk is open
		Game.start();
		Game.toWorld();
		Game.enterArea(0);
		assertEquals(GCanvas.SYS_TALK, GCanvas.systemEvent);
		Game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GCanvas.SYS_TALK, GCanvas.systemEvent);
		Game.readTalk();
		Game.key(KeyEvent.KEYCODE_BACK);
		Game.assertInfo(" 教学中不能返回！");
		assertEquals(GCanvas.ST_PLAY, GCanvas.gameStatus);
		Game.stop();
		// past it: from a rank to the world map, from the world map to the menu
		Game.startAt(5, 5);
		Game.toWorld();
		Game.enterArea(1);
		assertEquals(GCanvas.ST_PLAY, GCanvas.gameStatus);
		Game.key(KeyEvent.KEYCODE_BACK);
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_WORLD && Engine.loadCompleted, 10000);
		Game.readWorldTalk();
		Game.key(KeyEvent.KEYCODE_BACK);
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_OPEN && Engine.loadCompleted, 10000);
		assertEquals(0, Engine.menuStatus);
		// any key is taken, so back never closes the activity
		assertTrue(Game.key(KeyEvent.KEYCODE_MENU));
		assertFalse(Game.controller.get().isFinishing());
	}
}
