package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a rank, with its rules, and the buttons of a rank. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

	@After
	public void stop() {
		Game.stop();
	}

	private static void settle() {
		Game.frames(4);
	}

	@Test
	public void everyRankLoadsABoardWithThePoliceCarOnTheExitRow() {
		Game.start();
		Engine.biggestRank = 299;
		for (int rank = 0; rank < 300; rank++) {
			Engine.map.init(rank);
			Engine.initSprite(rank);
			Sprite[] cars = Engine.sprite;
			assertEquals(0, cars[0].mode);
			assertEquals(228, cars[0].y);
			assertTrue(cars.length > 1);
			for (int i = 0; i < cars.length; i++) {
				Sprite car = cars[i];
				assertTrue(car.x >= 10 && car.x + car.w <= 310 && car.y - car.h >= 78 && car.y <= 378);
				assertEquals(0, (car.x - 10) % 50 + (car.y - 78) % 50 + car.w % 50 + car.h % 50);
				for (int j = 0; j < i; j++) {
					assertFalse("rank " + rank, Tools.hit(car.x, car.y, car.w, car.h, cars[j].x, cars[j].y, cars[j].w,
							cars[j].h));
				}
			}
		}
	}

	@Test
	public void carsMoveAlongTheirAxisBlockedByCarsAndTheBoardAndSnapToTheGrid() throws Exception {
		Game.startAt(5, 5);
		Game.toWorld();
		Game.enterArea(0);
		Game.tap(260, 34);
		Game.waitFor(() -> Engine.gameRank == 1, 5000);
		settle();
		// rank 1: the police car on the exit row, a car standing across it in column 4, a car on
		// row 0 and a truck in column 5
		Sprite police = Engine.sprite[0], across = Engine.sprite[1], top = Engine.sprite[2];
		assertEquals(228, police.y);
		assertEquals(210, across.x);
		assertEquals(228, across.y);
		// drawn where they stand: the car on its cells, the board on an empty cell
		assertNotEquals(0xff5d646b, Game.screen().getPixel(235, 178));
		assertEquals(0xff5d646b, Game.screen().getPixel(35, 253));
		int steps = Engine.totallySteps;
		Game.drag(235, 178, 135, 178);
		assertEquals(210, across.x);
		assertEquals(228, across.y);
		assertEquals(steps + 1, Engine.totallySteps);
		Game.tap(35, 253);
		assertEquals(steps + 1, Engine.totallySteps);
		// blocked by the car in column 4
		Game.drag(60, 203, 300, 203);
		settle();
		assertEquals(110, police.x);
		// a drag moves a car from its second sample on; released past half a cell it goes on to
		// the next line, short of it back
		Game.drag(235, 178, 235, 218);
		settle();
		assertEquals(278, across.y);
		assertEquals(Game.screen().getPixel(235, 253), Game.screen().getPixel(235, 188));
		assertEquals(0xff5d646b, Game.screen().getPixel(235, 153));
		Game.drag(235, 228, 235, 258);
		settle();
		assertEquals(278, across.y);
		// the board's edges
		Game.drag(235, 228, 235, 428);
		settle();
		assertEquals(378, across.y);
		Game.drag(235, 328, 235, 28);
		settle();
		assertEquals(178, across.y);
		// a car in the way stops a car; one that only touches it from the side lets it pass
		Game.drag(60, 103, 360, 103);
		settle();
		assertEquals(110, top.x);
		assertEquals(0, Engine.rankStatus);
		Game.drag(160, 203, 300, 203);
		Game.waitFor(() -> Engine.rankStatus == 3, 5000);
	}

	@Test
	public void theRankEndsWhenThePoliceCarLeavesAndKeepsTheLeastSteps() throws Exception {
		Game.startAt(5, 30);
		Game.toWorld();
		Game.enterArea(1);
		assertEquals(5, Engine.gameRank);
		for (int i = 0; i < 4; i++) {
			Game.tap(Engine.sprite[0].x + 20, 210);
		}
		Game.finishRank();
		assertFalse(Engine.sprite[0].x < 310);
		int first = Engine.LeastSteps[5];
		assertEquals(Engine.totallySteps, first);
		assertEquals(6, Engine.gameRank);
		assertEquals(6, Engine.biggestRank);
		// the panel, and a tap goes on to the next rank
		Game.frames(20);
		Game.tap(160, 240);
		Game.waitFor(() -> Engine.rankStatus == 0, 5000);
		assertEquals(6, Engine.gameRank);
		// replays keep the least steps
		Game.tap(60, 34);
		Game.waitFor(() -> Engine.gameRank == 5 && Engine.rankStatus == 0, 5000);
		Game.finishRank();
		int second = Engine.LeastSteps[5];
		assertTrue(second < first);
		assertTrue(shadowOf(Sound.soundPool).wasResourcePlayed(R.raw.car_engine));
		Game.tap(160, 240);
		Game.tap(60, 34);
		Game.waitFor(() -> Engine.gameRank == 5 && Engine.rankStatus == 0, 5000);
		for (int i = 0; i < 6; i++) {
			Game.tap(Engine.sprite[0].x + 20, 210);
		}
		Game.finishRank();
		assertEquals(second, Engine.LeastSteps[5]);
		// saved
		Game.stop();
		Game.start();
		assertEquals(second, Engine.LeastSteps[5]);
		assertEquals(6, Engine.biggestRank);
	}

	@Test
	public void previousNextRestartAndThePausePanel() throws Exception {
		Game.startAt(6, 5);
		Game.toWorld();
		Game.enterArea(1);
		assertEquals(6, Engine.gameRank);
		Game.tap(260, 34);
		assertEquals(6, Engine.gameRank);
		Game.tap(60, 34);
		assertEquals(5, Engine.gameRank);
		Game.tap(260, 34);
		assertEquals(6, Engine.gameRank);
		settle();
		// restart brings a bombed car back
		Sprite car = Engine.sprite[1];
		Game.tap(122, 434);
		Game.tap(car.x + 10, car.y - 10);
		Game.waitFor(() -> !car.visible, 5000);
		Game.tap(275, 434);
		settle();
		assertTrue(Engine.sprite[1].visible);
		assertEquals(0, Engine.totallySteps);
		// pause: resume, effects and music off, saved so that the next rank start reads them back
		Game.tap(47, 434);
		assertEquals(1, Engine.rankStatus);
		Game.tap(100, 279);
		assertEquals(0, Engine.rankStatus);
		Game.tap(47, 434);
		Game.tap(99, 211);
		assertFalse(Sound.isPlayEffect);
		Game.tap(214, 211);
		assertFalse(Sound.isPlayBG);
		assertFalse(Game.music().isPlaying());
		int clicks = shadowOf(Sound.soundPool).getResourcePlaybacks(R.raw.click_button).size();
		Game.tap(100, 279);
		assertEquals(clicks, shadowOf(Sound.soundPool).getResourcePlaybacks(R.raw.click_button).size());
		Game.tap(275, 434);
		assertFalse(Sound.isPlayEffect);
		assertFalse(Sound.isPlayBG);
		Game.tap(47, 434);
		Game.tap(219, 279);
		Game.waitFor(() -> GCanvas.gameStatus == GCanvas.ST_OPEN && Engine.loadCompleted, 10000);
		// with music off, the world map's track stays quiet
		Game.toWorld();
		assertFalse(Game.music().isPlaying());
	}
}
