package com.sg.mivilix.yd;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stop() {
		Game.stop();
	}

	@Test
	public void startReachesTheMenu() throws Exception {
		Game.start();
		Game.frames(5);
		Game.savePng("target/menu.png");
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
	}
}
