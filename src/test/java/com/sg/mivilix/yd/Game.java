package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.cmgame.billing.api.GameInterface;

/**
 * The host's part of a start, as Android gives it: GMIDlet launched (created and resumed), the
 * GCanvas surface created so that its DrawThread paints, media info for MediaPlayer, the main
 * looper run after each action. Touches go to GCanvas.onTouchEvent, keys to GMIDlet.onKeyDown,
 * in the game's logical 320x480 space.
 *
 * Each start is a new process for the game: its static fields are set back to their values at
 * class loading, as a fresh process would have them.
 */
final class Game {

	private static final Class<?>[] GAME = { GMIDlet.class, GCanvas.class, Engine.class, Map.class, Sprite.class,
			Effect.class, Data.class, Message.class, Record.class, Script.class, Sound.class, Tools.class,
			Advertisement.class, GameInterface.class };
	private static LinkedHashMap<Field, Object> initial;

	static ActivityController<GMIDlet> controller;

	/** Launches GMIDlet and waits for the main menu. */
	static GMIDlet start() {
		launch();
		waitFor(() -> GCanvas.gameStatus == GCanvas.ST_OPEN && Engine.loadCompleted && !GCanvas.isSkip, 20000);
		return controller.get();
	}

	/** Launches GMIDlet in a new process and creates its surface; the game is then at its splash. */
	static GMIDlet launch() {
		resetStatics();
		return open();
	}

	/** Launches GMIDlet in the running process, as an intent of the game's own does. */
	static GMIDlet open() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GMIDlet.class).setup();
		for (SurfaceHolder.Callback callback : holder().getCallbacks()) {
			callback.surfaceCreated(holder());
		}
		idle();
		return controller.get();
	}

	/**
	 * A player who has reached rank with bombs bombs, saved by the game's own Record and the
	 * game started again: below rank 4 still in the tutorial, from rank 4 on with the trial paid
	 * (unpaid, the fourth rank sends a player back to rank 0).
	 */
	static GMIDlet startAt(int rank, int bombs) throws Exception {
		start();
		Engine.biggestRank = rank;
		Engine.bombs = bombs;
		Engine.isTeach = rank < 4;
		Record.writeDB(Engine.FILE_NAME, 4);
		Message.PPData[1] = (byte) (rank < 4 ? 1 : 0);
		Record.writeSmsDB(Engine.SMS_FILE_NAME);
		stop();
		return start();
	}

	/** The background music's player. */
	static MediaPlayer music() throws Exception {
		Field f = Sound.class.getDeclaredField("sndPlayers");
		f.setAccessible(true);
		return (MediaPlayer) f.get(null);
	}

	/** The text of a talk or info box, colour codes left out. */
	static String text(char[][] chars) {
		return new String(chars[0]);
	}

	/** A text of the game's strings, colour codes left out. */
	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id).replaceAll("#.", "");
	}

	/** The info box shows text; once it has slid in, a tap sends it away. */
	static void assertInfo(String text) {
		assertEquals(GCanvas.SYS_INFO, GCanvas.systemEvent);
		assertEquals(text, text(GCanvas.infoStr[0]));
		waitFor(() -> GCanvas.infoTime == 3, 5000);
		tap(160, 40);
		waitFor(() -> GCanvas.systemEvent == GCanvas.SYS_NULL, 5000);
	}

	/** From the menu to the world map, its talk read. */
	static void toWorld() {
		tap(160, 240);
		frames(8);
		tap(160, 390);
		waitFor(() -> GCanvas.gameStatus == GCanvas.ST_WORLD && Engine.loadCompleted && !GCanvas.isSkip, 10000);
		readWorldTalk();
	}

	static void readWorldTalk() {
		frames(2);
		for (int i = 0; i < 20 && GCanvas.isTalkStart; i++) {
			tap(60, 60);
		}
	}

	/** Enters a street area of the world map: a tap selects it (its girl talks), a second enters. */
	static void enterArea(int area) {
		tap(195 + area % 2 * 90, 65 + area / 2 * 90);
		if (GCanvas.gameStatus == GCanvas.ST_WORLD) {
			readWorldTalk();
			tap(195 + area % 2 * 90, 65 + area / 2 * 90);
		}
		waitFor(() -> GCanvas.gameStatus == GCanvas.ST_PLAY && Engine.loadCompleted && !GCanvas.isSkip, 10000);
		frames(2);
	}

	/** Taps on a talk until it ends, or another talk begins. */
	static void readTalk() {
		frames(6);
		char[] talk = GCanvas.talkInfo[0];
		for (int i = 0; i < 40 && GCanvas.systemEvent == GCanvas.SYS_TALK && GCanvas.talkInfo[0] == talk; i++) {
			tap(160, 120);
			frames(1);
		}
	}

	/** Bombs each car on the exit row ahead of the police car, then drives it out. */
	static void finishRank() {
		Sprite police = Engine.sprite[0];
		for (Sprite car : Engine.sprite) {
			if (car != police && car.visible && car.y > 178 && car.y - car.h < 228 && car.x > police.x) {
				tap(122, 434);
				tap(car.x + car.w / 2, car.y - car.h / 2);
				waitFor(() -> !car.visible, 5000);
				frames(8);
			}
		}
		drag(police.x + 50, 203, 300, 203);
		waitFor(() -> Engine.rankStatus == 3, 10000);
	}

	/** Stops the draw loop and waits for loading in progress, so that nothing runs on. */
	static void stop() {
		if (GCanvas.me != null) {
			for (SurfaceHolder.Callback callback : holder().getCallbacks()) {
				callback.surfaceDestroyed(holder());
			}
			frames(2);
		}
		long end = System.currentTimeMillis() + 10000;
		while (!Engine.loadCompleted && System.currentTimeMillis() < end) {
			sleep(10);
		}
	}

	static ShadowBitmapSurfaceView.BitmapHolder holder() {
		return ((ShadowBitmapSurfaceView) Shadow.extract(GCanvas.me)).getFakeSurfaceHolder();
	}

	// ---------------------------------------------------------------- actions

	static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * GCanvas.scaleWidthPercent,
				y * GCanvas.scaleHeightPercent, 0);
		GCanvas.me.onTouchEvent(event);
		event.recycle();
		idle();
	}

	/** A finger down and up again two frames later. */
	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** A finger down, moved 10 pixels a frame, and up. */
	static void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 10);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	static boolean key(int keyCode) {
		boolean taken = controller.get().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
		return taken;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for n frames of the draw thread. */
	static void frames(int n) {
		int end = GMIDlet.gameIndex + n;
		long limit = System.currentTimeMillis() + 5000 + n * 200L;
		while (GMIDlet.gameIndex < end && System.currentTimeMillis() < limit) {
			sleep(5);
		}
		idle();
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out: gameStatus " + GCanvas.gameStatus + ", rankStatus " + Engine.rankStatus
					+ ", systemEvent " + GCanvas.systemEvent + ", gameRank " + Engine.gameRank,
					System.currentTimeMillis() < end);
			sleep(10);
			idle();
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The last frame posted to the screen. */
	static Bitmap screen() {
		Bitmap screen = holder().screen;
		synchronized (screen) {
			return screen.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	static void savePng(String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	// ---------------------------------------------------------------- a fresh process

	private static void resetStatics() {
		try {
			if (initial == null) {
				initial = new LinkedHashMap<Field, Object>();
				for (Class<?> c : GAME) {
					for (Field f : c.getDeclaredFields()) {
						if (Modifier.isStatic(f.getModifiers())) {
							f.setAccessible(true);
							initial.put(f, copy(f.get(null)));
						}
					}
				}
			}
			for (java.util.Map.Entry<Field, Object> e : initial.entrySet()) {
				Field f = e.getKey();
				Object now = f.get(null);
				if (!Modifier.isFinal(f.getModifiers())) {
					f.set(null, copy(e.getValue()));
				} else if (now instanceof Collection) {
					((Collection<?>) now).clear();
				} else if (now instanceof java.util.Map) {
					((java.util.Map<?, ?>) now).clear();
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Object copy(Object value) {
		if (value != null && value.getClass().isArray()) {
			int n = Array.getLength(value);
			Object copy = Array.newInstance(value.getClass().getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(copy, i, copy(Array.get(value, i)));
			}
			return copy;
		}
		if (value instanceof Vector) {
			return new Vector<Object>((Vector<?>) value);
		}
		return value;
	}
}
