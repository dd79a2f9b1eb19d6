/*
 * Checks the back key of the web page shown by Advertisement. Back first walks the page's history
 * and is taken. With no history left it is not taken, finishes the page and starts GMIDlet in the
 * same process. That start keeps the pay-point tables already read and comes back paused, while a
 * later start after a stop gets new tables.
 */
package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page, left by the back key, starts the game, which keeps its pay points. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@After
	public void stop() {
		// Stops the draw loop and waits for loading so that nothing of this test runs on into the
		// next.
		Game.stop();
	}

	@Test
	public void backWalksThePageHistoryThenStartsTheGameWhichKeepsItsPayPoints() {
		// One start and stop records the pay-point tables that a start reads, for comparison after
		// the page hands over.
		Game.start();
		String[] tables = Message.PPContext;
		Game.stop();
		Advertisement ad = Robolectric.buildActivity(Advertisement.class).setup().get();
		// The page's WebView is the first child of the content view.
		WebView page = (WebView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Advertisement.url, shadowOf(page).getLastLoadedUrl());
		// Two entries give the first back one page to go back to.
		shadowOf(page).pushEntryToHistory(Advertisement.url);
		shadowOf(page).pushEntryToHistory(Advertisement.url + "/more");
		// A key other than back leaves the page and the flag as they are.
		ad.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(ad.isFinishing());
		assertFalse(Advertisement.adExited);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(ad.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(ad.isFinishing());
		assertFalse(Advertisement.adExited);
		// With the history used up, back is not taken: the page finishes and its next started
		// activity is GMIDlet.
		assertFalse(ad.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(ad.isFinishing());
		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals(GMIDlet.class.getName(), next.getComponent().getClassName());
		// the game starts in the same process: its pay-point tables stay, and the next start reads them
		Game.open();
		assertSame(tables, Message.PPContext);
		assertFalse(Advertisement.adExited);
		// it comes back paused, and a tap goes on
		assertEquals(GCanvas.ST_PAUSE, GCanvas.gameStatus);
		Game.tap(160, 240);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		// Only the start that follows the page keeps the old tables; a start after a stop reads
		// new ones.
		Game.stop();
		Game.open();
		assertNotSame(tables, Message.PPContext);
	}
}
