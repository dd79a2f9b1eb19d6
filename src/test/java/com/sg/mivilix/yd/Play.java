package com.sg.mivilix.yd;

import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric and plays a list of actions, from -Dplay="..." or the file
 * -Dplay.file=..., separated by ';' or new lines:
 * tap X Y | drag X1 Y1 X2 Y2 | back | volup | voldown | wait FRAMES
 * After each action the screen is saved as target/play/NN.png and the game state is printed.
 * Run: mvn test -Dtest=Play -Dplay="wait 40; tap 160 240"
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		String file = System.getProperty("play.file");
		String script = file != null ? new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)
				: System.getProperty("play", "wait 40");
		File out = new File("target/play");
		out.mkdirs();
		Game.launch();
		try {
			int n = 0;
			for (String line : script.split("[;\n]")) {
				String[] a = line.trim().split("\\s+");
				switch (a[0]) {
				case "":
					continue;
				case "tap":
					Game.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
					break;
				case "drag":
					Game.drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
							Integer.parseInt(a[4]));
					break;
				case "back":
					Game.key(KeyEvent.KEYCODE_BACK);
					break;
				case "volup":
					Game.key(KeyEvent.KEYCODE_VOLUME_UP);
					break;
				case "voldown":
					Game.key(KeyEvent.KEYCODE_VOLUME_DOWN);
					break;
				case "wait":
					Game.frames(Integer.parseInt(a[1]));
					break;
				default:
					throw new IllegalArgumentException("unknown action: " + line);
				}
				String png = String.format("%s/%02d.png", out, ++n);
				Game.savePng(png);
				System.out.printf("PLAY %02d %-24s gameStatus=%d gameRank=%d biggestRank=%d -> %s%n", n, line.trim(),
						GCanvas.gameStatus, Engine.gameRank, Engine.biggestRank, png);
			}
		} finally {
			Game.stop();
		}
	}
}
