/*
 * Tests start-up, from splash through loading to the menu, along with the data and texts that
 * loading reads. It also covers saving progress and reading it back, music and click effects, the
 * volume keys, and pausing the activity. Save tests call Game.stop and then Game.start within one
 * test, so values read after the restart can only come from the save file. Each test starts its
 * own game, and the @After method stops it.
 */
package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Start and load, save and restore, sound, pause. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stop() {
		Game.stop();
	}

	@Test
	public void startShowsTheSplashThenLoadingThenTheMenu() throws Exception {
		Game.launch();
		Game.frames(2);
		// Two frames after launch the state is still the splash, which is white at the corner.
		assertEquals(GCanvas.ST_SP, GCanvas.gameStatus);
		assertEquals(0xffffffff, Game.screen().getPixel(5, 5));
		// Every state seen is collected because ST_LOADNEXT may last only briefly. Polling every
		// millisecond up to a 20 second deadline catches it.
		Set<Byte> seen = new HashSet<Byte>();
		long end = System.currentTimeMillis() + 20000;
		while (GCanvas.gameStatus != GCanvas.ST_OPEN && System.currentTimeMillis() < end) {
			seen.add(GCanvas.gameStatus);
			Game.sleep(1);
		}
		assertTrue(seen.contains(GCanvas.ST_LOADNEXT));
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		// image groups, data packs, texts, pay points and the save file
		assertNotNull(Tools.getImage(2, 1));
		assertNotNull(Tools.getImage(7, 0));
		assertEquals(18, Data.car_Width.length);
		assertNotNull(Data.spriteMotionData[17][0]);
		assertNotNull(Data.effectClipData[0]);
		assertTrue(GCanvas.helpInfo.length >= 9);
		assertTrue(GCanvas.aboutInfo[0].contains("游戏名称"));
		assertEquals(3, Message.PPContext.length);
		assertEquals(1, Message.reBuy[0]);
		assertEquals(0, Message.reBuy[1]);
		assertEquals(5, Engine.bombs);
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), Engine.FILE_NAME).exists());
		// a pack or a script that is not there reads as nothing
		assertNull(Data.readArray("data/none.pak", "0"));
		assertNull(Data.readArray("data/none.dat"));
		// There is no assertion here; the test only requires that loading and running the global
		// script does not throw.
		Script.loadGlobalScript();
		Script.runScript();
	}

	@Test
	public void progressIsSavedAndReadBackAtTheNextStart() throws Exception {
		// The asserts below show that startAt sets both the best rank and the current rank to 12,
		// gives 7 bombs, and skips the tutorial.
		Game.startAt(12, 7);
		assertEquals(12, Engine.biggestRank);
		assertEquals(12, Engine.gameRank);
		assertEquals(7, Engine.bombs);
		assertFalse(Engine.isTeach);
		assertEquals(0, Message.PPData[1]);
		Game.toWorld();
		Game.enterArea(1);
		assertEquals(12, Engine.gameRank);
		Game.finishRank();
		int steps = Engine.LeastSteps[12];
		assertTrue(steps > 0);
		Game.stop();
		Game.start();
		// Finishing rank 12 raised the best rank to 13, and this is seen only through the save
		// file read at the restart.
		assertEquals(13, Engine.biggestRank);
		assertEquals(steps, Engine.LeastSteps[12]);
		assertEquals(0, Message.PPData[1]);
		// a written save reports success, and its toast shows
		assertTrue(Record.writeDB(Engine.FILE_NAME, 4));
		GMIDlet.me.showToast();
		// The toast is checked only after Game.idle, once the showToast call has had time to run.
		Game.idle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void musicEffectsAndVolumeKeys() throws Exception {
		Game.start();
		Game.toWorld();
		assertEquals(R.raw.main_menu, shadowOf(Game.music()).getSourceResId());
		assertTrue(Game.music().isPlaying());
		MediaPlayer menuMusic = Game.music();
		Game.enterArea(0);
		assertEquals(R.raw.in_game_music, shadowOf(Game.music()).getSourceResId());
		assertTrue(Game.music().isPlaying());
		// Entering an area ends the menu's MediaPlayer instead of keeping it, and the new player
		// runs the in-game track.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
		// the first click plays through a MediaPlayer while the pool loads, later ones from the pool
		Game.readTalk();
		Game.tap(47, 434);
		Game.tap(100, 279);
		assertTrue(shadowOf(Sound.soundPool).wasResourcePlayed(R.raw.click_button));
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		Game.key(KeyEvent.KEYCODE_VOLUME_UP);
		// One volume-up moves the game and the music stream together to 7, and five volume-downs
		// from there bring both to 0.
		assertEquals(7, GCanvas.currentVol);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		for (int i = 0; i < 5; i++) {
			Game.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals(0, GCanvas.currentVol);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pausingTheActivityShowsPauseAndATapGoesBack() throws Exception {
		Game.start();
		Game.controller.pause();
		Game.frames(2);
		assertEquals(GCanvas.ST_PAUSE, GCanvas.gameStatus);
		assertEquals(0xff000000, Game.screen().getPixel(5, 5));
		Game.controller.resume();
		Game.frames(2);
		// Resuming the activity leaves the game paused; only the tap that follows returns to the
		// previous state.
		assertEquals(GCanvas.ST_PAUSE, GCanvas.gameStatus);
		Game.tap(160, 240);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		Game.toWorld();
		Game.enterArea(0);
		Game.controller.pause();
		Game.controller.resume();
		Game.frames(2);
		assertEquals(GCanvas.ST_PAUSE, GCanvas.gameStatus);
		// Inside a rank, pause stops the music, and the tap that returns to ST_PLAY starts it
		// again.
		assertFalse(Game.music().isPlaying());
		Game.tap(160, 240);
		assertEquals(GCanvas.ST_PLAY, GCanvas.gameStatus);
		assertTrue(Game.music().isPlaying());
	}
}
