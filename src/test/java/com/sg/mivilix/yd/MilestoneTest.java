/*
 * Tests that finishing the last rank of a street plays its closing talks and ends on the world map
 * with the next area unlocked and selected. It also tests that after rank 299 a closing screen
 * leads to the menu, and that the last rank can be played again. talksToTheWorld plays a rank
 * through to the world map and gathers the talk texts on the way; talks builds the expected list
 * from string ids in the same format. Each test starts its own game, and stop ends it afterwards.
 */
package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The street milestones, and the closing screen after the last rank. */
@RunWith(RobolectricTestRunner.class)
public class MilestoneTest {

	@After
	public void stop() {
		Game.stop();
	}

	/** Finishes the rank, then taps on until the world map, and gives the talks on the way. */
	private static String talksToTheWorld(int rank, int area) throws Exception {
		Game.startAt(rank, 20);
		Game.toWorld();
		Game.enterArea(area);
		assertEquals(rank, Engine.gameRank);
		Game.finishRank();
		Game.frames(20);
		List<String> talks = new ArrayList<String>();
		// The loop is capped at 80 taps so that a talk that never closes cannot hang the test, and
		// it ends early once the state leaves ST_PLAY.
		for (int i = 0; i < 80 && GCanvas.gameStatus == GCanvas.ST_PLAY; i++) {
			if (GCanvas.systemEvent == GCanvas.SYS_TALK) {
				String text = Game.text(GCanvas.talkInfo);
				// A talk stays on screen over several frames, so only a text that differs from the
				// last one recorded is added.
				if (talks.isEmpty() || !talks.get(talks.size() - 1).equals(text)) {
					talks.add(text);
				}
			}
			Game.tap(160, 120);
			Game.frames(1);
		}
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_WORLD && Engine.loadCompleted, 10000);
		assertEquals(rank + 1, Engine.biggestRank);
		// Both equal area + 1: after finishing area 1, area 2 is unlocked and selected.
		assertEquals(area + 1, GCanvas.tempLock);
		assertEquals(area + 1, GCanvas.index);
		// The result is returned as a List.toString so that it compares with talks() output, for
		// example "[a, b]".
		return talks.toString();
	}

	private static String talks(int... ids) {
		List<String> talks = new ArrayList<String>();
		for (int id : ids) {
			talks.add(Game.string(id));
		}
		return talks.toString();
	}

	@Test
	public void theSecondStreetEndsAtRank30() throws Exception {
		assertEquals(talks(R.string.street_2_end, R.string.street_2_end2), talksToTheWorld(29, 1));
		Game.readWorldTalk();
		Game.enterArea(2);
		assertEquals(30, Engine.gameRank);
	}

	@Test
	public void theThirdStreetEndsAtRank50WithFollowUps() throws Exception {
		assertEquals(talks(R.string.street_3_end, R.string.street_3_end2, R.string.street_3_end3,
				R.string.street_3_end4, R.string.street_3_end5, R.string.street_3_end6), talksToTheWorld(49, 2));
	}

	@Test
	public void afterTheLastRankTheClosingScreenThenTheMenu() throws Exception {
		Game.startAt(299, 20);
		Game.toWorld();
		Game.enterArea(9);
		assertEquals(299, Engine.gameRank);
		Game.finishRank();
		Game.frames(20);
		Game.tap(160, 240);
		// After rank 299 the first tap sets rankStatus to 4 instead of going to the world map, and
		// the second tap leads to the menu.
		assertEquals(4, Engine.rankStatus);
		Game.tap(160, 240);
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_OPEN && Engine.loadCompleted, 10000);
		// biggestRank stays at 299, not 300, because no rank follows the last one.
		assertEquals(299, Engine.biggestRank);
		// the last area opens at the last rank again
		Game.toWorld();
		Game.enterArea(9);
		assertEquals(299, Engine.gameRank);
		assertEquals(0, Engine.rankStatus);
	}
}
