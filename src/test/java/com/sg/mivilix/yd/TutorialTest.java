package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.cmgame.billing.api.GameInterface;

/**
 * The tutorial of ranks 0 to 3, with the bomb and clear-board lessons, then the end of the
 * trial after the fourth rank, where pay point 1 decides.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@After
	public void stop() {
		Game.stop();
	}

	/** The panel at the end of a rank, a tap, and the talk that follows. */
	private static void next(int talk) {
		Game.waitFor(() -> Engine.rankStatus == 3, 10000);
		Game.frames(20);
		Game.tap(160, 240);
		Game.frames(8);
		if (talk != 0) {
			Game.waitFor(() -> GCanvas.systemEvent == GCanvas.SYS_TALK, 5000);
			assertEquals(Game.string(talk), Game.text(GCanvas.talkInfo));
			Game.readTalk();
			if (GCanvas.gameStatus == GCanvas.ST_PLAY && Engine.rankStatus == 3) {
				Game.tap(160, 240);
			}
		}
	}

	private static void teach(int talk) {
		Game.waitFor(() -> Engine.rankStatus == 0 && GCanvas.systemEvent == GCanvas.SYS_TALK, 10000);
		assertEquals(Game.string(talk), Game.text(GCanvas.talkInfo));
		Game.readTalk();
	}

	@Test
	public void theTutorialThenTheTrialEndsUnpaid() {
		Game.start();
		Game.toWorld();
		Game.enterArea(0);
		// rank 0: drive the police car out; what is not open yet says so
		teach(R.string.teach_1);
		assertTrue(Engine.isTeach && Engine.teachMotionFlag);
		Game.tap(120, 434);
		Game.assertInfo("  此功能尚未开启！");
		Game.tap(204, 434);
		Game.assertInfo("  此功能尚未开启！");
		Game.tap(275, 434);
		Game.assertInfo("  此功能尚未开启！");
		Game.tap(47, 434);
		Game.tap(219, 279);
		Game.assertInfo("  此功能尚未开启！");
		Game.tap(100, 279);
		Game.drag(60, 203, 300, 203);
		next(0);
		assertFalse(Engine.teachMotionFlag);
		// rank 1: move the car in the way; no way back in the tutorial
		teach(R.string.teach_2);
		Game.tap(60, 34);
		Game.assertInfo(" 教学中不能返回！");
		assertTrue(Engine.teachMotionFlag2);
		Game.drag(235, 178, 235, 298);
		assertFalse(Engine.teachMotionFlag2);
		Game.drag(60, 203, 300, 203);
		next(0);
		// rank 2: bomb the truck that can't move, then the end of the lessons' talk
		teach(R.string.teach_3);
		Game.tap(120, 434);
		assertTrue(Engine.isBomb);
		Game.tap(235, 150);
		Game.waitFor(() -> GCanvas.systemEvent == GCanvas.SYS_TALK, 5000);
		assertEquals(Game.string(R.string.teach_4), Game.text(GCanvas.talkInfo));
		assertFalse(Engine.sprite[1].visible);
		assertEquals(4, Engine.bombs);
		Game.readTalk();
		Game.drag(60, 203, 300, 203);
		next(R.string.teachEnd);
		// rank 3: clear the board at once, no pay point in the tutorial
		teach(R.string.teach_5);
		assertEquals(3, Engine.gameRank);
		Game.tap(204, 434);
		Game.waitFor(() -> !Engine.sprite[Engine.sprite.length - 1].visible, 5000);
		for (int i = 1; i < Engine.sprite.length; i++) {
			assertFalse(Engine.sprite[i].visible);
		}
		assertEquals(4, Engine.bombs);
		Game.frames(20);
		Game.tap(204, 434);
		Game.assertInfo("场上汽车已经清理完毕！");
		Game.drag(Engine.sprite[0].x + 50, 203, 300, 203);
		// the first street ends, its talk, and pay point 1: unpaid, back to rank 0 and the menu
		next(R.string.street_1_end);
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_OPEN && Engine.loadCompleted, 10000);
		assertEquals(0, Engine.gameRank);
		assertEquals(0, Engine.biggestRank);
		assertEquals(5, Engine.bombs);
		assertTrue(Engine.isTeach);
		assertEquals(1, Message.PPData[1]);
		Game.stop();
		Game.start();
		assertEquals(0, Engine.biggestRank);
	}

	@Test
	public void paidTheGameGoesOnToTheSecondStreet() throws Exception {
		Game.startAt(3, 5);
		Game.toWorld();
		Game.enterArea(0);
		teach(R.string.teach_5);
		GameInterface.setPaid(true);
		Game.tap(204, 434);
		Game.frames(30);
		Game.drag(Engine.sprite[0].x + 50, 203, 300, 203);
		next(R.string.street_1_end);
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_WORLD && Engine.loadCompleted, 10000);
		assertEquals(4, Engine.biggestRank);
		assertEquals(1, GCanvas.tempLock);
		assertEquals(0, Message.PPData[1]);
		Game.readWorldTalk();
		Game.enterArea(1);
		assertEquals(4, Engine.gameRank);
		Game.frames(4);
		assertEquals(Game.string(R.string.street_2_start), Game.text(GCanvas.talkInfo));
		Game.readTalk();
		Game.tap(60, 34);
		Game.assertInfo("   暂不能返回！");
		// the pay-point file
		Game.stop();
		Game.start();
		assertEquals(0, Message.PPData[1]);
		assertEquals(4, Engine.biggestRank);
	}
}
