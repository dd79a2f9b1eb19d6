/*
 * Drives the main menu of a started game. A tap on the title opens it, and the buttons at x 270
 * lead to about, help, more games and exit. About and help return to the menu by their button at
 * (265, 435) or by the back key. To see that confirming exit ends the process, the test swaps in a
 * security manager that turns System.exit into an exception it can catch.
 */
package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu, about, help, more games and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@After
	public void stop() {
		Game.stop();
	}

	/**
	 * The tap on the title starts the menu's opening; eight frames let it finish.
	 */
	private static void openMenu() {
		Game.tap(160, 240);
		Game.frames(8);
	}

	@Test
	public void aTapOpensTheMenuAndTapsBesideTheButtonsShowTheUnlockedPortraits() throws Exception {
		Game.startAt(30, 5);
		assertEquals(0, Engine.menuStatus);
		openMenu();
		assertEquals(1, Engine.menuStatus);
		// After the eight frames the menu has stepped to 6.
		assertEquals(6, GCanvas.step_menu);
		// the start button is drawn on its tap area
		assertEquals(0xff2e9e4a, Game.screen().getPixel(118, 380));
		// biggest rank 30 unlocks three areas, so portraits 0, 1 and 2
		int[] shown = new int[4];
		// Each tap beside the buttons moves to the next unlocked portrait and wraps after the
		// last, so four taps show 0, 1, 2 and 0. The index is read before each tap.
		for (int i = 0; i < 4; i++) {
			shown[i] = GCanvas.unLockGirlIndex;
			Game.tap(40, 200);
			Game.frames(1);
		}
		assertEquals("[0, 1, 2, 0]", java.util.Arrays.toString(shown));
		// Taps beside the buttons leave the game on the menu.
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		Game.tap(160, 390);
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_WORLD, 10000);
	}

	@Test
	public void aboutShowsItsLinesAndGoesBackByButtonOrKey() {
		Game.start();
		openMenu();
		Game.tap(270, 160);
		assertEquals(GCanvas.ST_ABOUT, GCanvas.gameStatus);
		// A tap inside the page itself does not leave about.
		Game.tap(160, 300);
		assertEquals(GCanvas.ST_ABOUT, GCanvas.gameStatus);
		Game.tap(265, 435);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		Game.tap(270, 160);
		// Back on about returns to the menu like the button.
		Game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
	}

	@Test
	public void helpHasTwoPagesAndGoesBack() {
		Game.start();
		openMenu();
		Game.tap(270, 210);
		assertEquals(GCanvas.ST_HELP, GCanvas.gameStatus);
		assertEquals(0, GCanvas.startPages);
		// The next-page tap moves the range from startPages 0 to startPages 5 and endPages 9; the
		// tap at x 60 moves it back to 0 and 5.
		Game.tap(240, 367);
		assertEquals(5, GCanvas.startPages);
		assertEquals(9, GCanvas.endPages);
		Game.frames(2);
		Game.tap(60, 367);
		assertEquals(0, GCanvas.startPages);
		assertEquals(5, GCanvas.endPages);
		Game.tap(240, 367);
		// Back on the second page returns to the menu, and opening help again starts from page 0.
		Game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		Game.tap(270, 210);
		assertEquals(0, GCanvas.startPages);
		Game.tap(265, 435);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
	}

	@Test
	public void moreGamesSaysThatNoStoreIsHere() {
		Game.start();
		openMenu();
		Game.tap(270, 260);
		// The toast is the only answer, and the menu stays.
		assertEquals("这里没有游戏商店", ShadowToast.getTextOfLatestToast());
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
	}

	/**
	 * Carries the status passed to System.exit. It extends SecurityException because that is what
	 * checkExit may throw.
	 */
	static final class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	@Test
	public void exitAsksFirstCancelGoesOnConfirmEndsTheProcess() {
		Game.start();
		openMenu();
		Game.tap(270, 310);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Cancel closes the dialog and the game goes on at the menu.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertFalse(dialog.isShowing());
		Game.frames(2);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		// the back key on the menu asks the same
		Game.key(KeyEvent.KEYCODE_BACK);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The earlier manager is put back in finally, whether or not the exit happened.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so only exit is stopped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			// Confirming must reach System.exit and throw Exit; a normal return means the process
			// would go on.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Game.idle();
			fail("the process goes on");
		} catch (Exit e) {
			// The game exits with status 0.
			assertEquals(0, e.status);
		} finally {
			System.setSecurityManager(before);
		}
	}
}
