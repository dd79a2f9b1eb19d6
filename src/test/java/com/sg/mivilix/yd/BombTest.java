/*
 * Plays a street as a saved player past the tutorial. The button at (122, 434) toggles bomb mode,
 * and a tap on a car then bombs it and spends one bomb, but the police car (sprite 0) is refused
 * with an info box. With no bombs the button asks pay point 0, and unpaid it changes nothing. The
 * button at (204, 434) asks pay point 2, and paid it clears every car but the police car. Payment
 * is switched on through GameInterface.setPaid.
 */
package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.cmgame.billing.api.GameInterface;

/** Bombs, and clearing the board outside the tutorial, with their pay points. */
@RunWith(RobolectricTestRunner.class)
public class BombTest {

	@After
	public void stop() {
		Game.stop();
	}

	/**
	 * A tap on the button while bomb mode is on turns it off, so the button is only tapped when
	 * the mode is off. The car is tapped 10 pixels right of its left edge and 10 above its bottom
	 * edge. The waits let the blast and its effects end before the next step.
	 */
	private static void bomb(int k) {
		Sprite car = Engine.sprite[k];
		if (!Engine.isBomb) {
			Game.tap(122, 434);
		}
		assertTrue(Engine.isBomb);
		Game.tap(car.x + 10, car.y - 10);
		Game.waitFor(() -> !car.visible, 5000);
		Game.waitFor(() -> Effect.EffectV.isEmpty(), 5000);
	}

	@Test
	public void bombModeBlowsUpACarButNotThePoliceCarAndNoBombsAsksToBuy() throws Exception {
		// Rank 5 is past the tutorial, with the trial paid and two bombs.
		Game.startAt(5, 2);
		Game.toWorld();
		Game.enterArea(1);
		Sprite police = Engine.sprite[0];
		Game.tap(122, 434);
		assertTrue(Engine.isBomb);
		Game.tap(122, 434);
		assertFalse(Engine.isBomb);
		Game.tap(122, 434);
		// Refused: the info box shows, the car stays and bomb mode stays on.
		Game.tap(police.x + 10, police.y - 10);
		Game.assertInfo("  不能炸警车！");
		assertTrue(police.visible);
		assertTrue(Engine.isBomb);
		// the message took the release, so the police car is still held: a tap lets it go
		Game.tap(160, 300);
		assertEquals(-1, Engine.pressID);
		// The refused bomb was not spent.
		assertEquals(2, Engine.bombs);
		Game.frames(2);
		bomb(1);
		assertEquals(1, Engine.bombs);
		bomb(2);
		assertEquals(0, Engine.bombs);
		assertTrue(shadowOf(Sound.soundPool).wasResourcePlayed(R.raw.bomb));
		// no bombs: pay point 0, unpaid nothing changes (music turned off stays off), paid ten bombs
		Game.tap(47, 434);
		Game.tap(214, 211);
		Game.tap(100, 279);
		Game.tap(122, 434);
		// Pay point 0 was asked; unpaid, bomb mode stays off and the count stays 0.
		assertEquals(0, Message.index);
		assertFalse(Engine.isBomb);
		assertEquals(0, Engine.bombs);
		assertFalse(Game.music().isPlaying());
		// Once paid, the same tap gives ten bombs.
		GameInterface.setPaid(true);
		Game.tap(122, 434);
		assertEquals(10, Engine.bombs);
		assertTrue(police.visible);
	}

	@Test
	public void clearingTheBoardAsksPayPoint2() throws Exception {
		Game.startAt(5, 5);
		Game.toWorld();
		Game.enterArea(1);
		// Unpaid, the clear button only asks pay point 2: twenty frames later every sprite is
		// still visible.
		Game.tap(204, 434);
		assertEquals(2, Message.index);
		Game.frames(20);
		for (int i = 0; i < Engine.sprite.length; i++) {
			assertTrue(Engine.sprite[i].visible);
		}
		GameInterface.setPaid(true);
		Game.tap(204, 434);
		Game.waitFor(() -> Effect.EffectV.isEmpty(), 5000);
		assertTrue(Engine.sprite[0].visible);
		for (int i = 1; i < Engine.sprite.length; i++) {
			assertFalse(Engine.sprite[i].visible);
		}
		// Clearing the board spent none of the five bombs.
		assertEquals(5, Engine.bombs);
		// With no car left, the button shows an info box instead.
		Game.tap(204, 434);
		Game.assertInfo("场上汽车已经清理完毕！");
	}
}
