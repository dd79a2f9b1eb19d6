/*
 * Runs the game's top-level flow. It covers background loading between the menu, world map and
 * play screens, setting up and finishing each rank, drawing the in-game bar and overlays, and
 * touch handling for every screen. A screen change goes through tonextST, which stores the target
 * state and the load type. sourceManager then runs the matching SM_ step on a Timer thread; that
 * step swaps image groups and calls GCanvas.setST with the stored nextState, and loadCompleted is
 * set when it finishes. Play state lives in static fields shared by all methods, such as gameRank,
 * biggestRank, rankStatus, the sprite array and the button flags.
 */
package com.sg.mivilix.yd;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class Engine {
	public static Engine me;
	public static Map map = null;
	public final static String FILE_NAME = "sg_mlvj_android";
	public final static String SMS_FILE_NAME = "sms_" + FILE_NAME;
	static final byte F_MAP = 0;
	static final byte F_SPRITE = 1;
	static final byte F_BOMB = 2;
	static final byte F_EFF = 3;
	static final byte F_FG = 4;
	static final byte SM_INITMENU = 0;
	static final byte SM_MENUTOWORLD = 1;
	static final byte SM_ENTERMENU = 2;
	static final byte SM_WORLDTOGAME = 3;
	static final byte SM_GAMETOWORLD = 4;
	static final byte SM_WORLDTOMENU = 5;
	// number of ranks in each street area; the running sum gives an area's first rank
	final int[] streeArea = new int[] { 0, 4, 26, 20, 30, 30, 30, 30, 40, 40,
			50 };

	/**
	 * Target screen state stored by tonextST and applied by each SM_ step through
	 * GCanvas.setST(nextState, 1), so tonextST must run before the load it belongs to.
	 */
	private static byte nextState;
	/**
	 * Written by the timer thread in sourceManager and read by the touch handlers on another
	 * thread, hence volatile. Menu start and world taps are ignored while it is false.
	 */
	static volatile boolean loadCompleted;
	static Timer timer = null;
	static int money;
	static boolean[] layer = new boolean[10];
	GCanvas canvas;

	/**
	 * Registers this instance as the static me used by the loader task, and builds the map at the
	 * canvas screen size. GCanvas.me must already exist, or canvas stays null.
	 */
	public Engine() {
		me = this;
		canvas = GCanvas.me;
		map = new Map(GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT);
	}

	/**
	 * Clears loadCompleted, then schedules a single run of the chosen load step after
	 * GMIDlet.sleepTime milliseconds on a Timer thread. Each case catches its own exceptions, so
	 * loadCompleted becomes true even when loading fails. The static timer field is cleared right
	 * after scheduling, while the scheduled task still runs on the Timer's own thread.
	 */
	public static void sourceManager(final byte type) {
		loadCompleted = false;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				switch (type) {
				case SM_INITMENU:
					try {
						SM_initMainMenu();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case SM_MENUTOWORLD:
					try {
						SM_MenuToWorld();
						// Picks the greeting text for the unlocked area index; indexes 0 to 9 map
						// to girl_1 to girl_10, and any other value falls back to girl_1.
						int id = 0;
						switch (GCanvas.unLockGirlIndex) {
						case 0:
							id = R.string.girl_1;
							break;
						case 1:
							id = R.string.girl_2;
							break;
						case 2:
							id = R.string.girl_3;
							break;
						case 3:
							id = R.string.girl_4;
							break;
						case 4:
							id = R.string.girl_5;
							break;
						case 5:
							id = R.string.girl_6;
							break;
						case 6:
							id = R.string.girl_7;
							break;
						case 7:
							id = R.string.girl_8;
							break;
						case 8:
							id = R.string.girl_9;
							break;
						case 9:
							id = R.string.girl_10;
							break;
						default:
							id = R.string.girl_1;
							break;
						}
						me.canvas.initWorldTalk(GMIDlet.me.getResources().getString(id));
						Sound.playmusic(R.raw.main_menu, true);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					break;
				case SM_ENTERMENU:
					try {
						Sound.pauseCurMusic();
						SM_enterMenu();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case SM_WORLDTOGAME:
					try {
						Sound.pauseCurMusic();
						// initRank has to run before the images are swapped, because it builds the
						// map and sprites for gameRank that the play screen draws.
						initRank();
						SM_initWorldToGame();
						Sound.playmusic(R.raw.in_game_music, true);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					break;
				case SM_GAMETOWORLD:
					try {
						Sound.pauseCurMusic();
						SM_gameToWorld();
						// After the area unlock, the world selection index is set to tempLock, and
						// the talk shown is the one for that same index.
						me.canvas.unLockStreetArea();
						GCanvas.index = GCanvas.tempLock;
						int id = 0;
						switch (GCanvas.tempLock) {
						case 0:
							id = R.string.girl_1;
							break;
						case 1:
							id = R.string.girl_2;
							break;
						case 2:
							id = R.string.girl_3;
							break;
						case 3:
							id = R.string.girl_4;
							break;
						case 4:
							id = R.string.girl_5;
							break;
						case 5:
							id = R.string.girl_6;
							break;
						case 6:
							id = R.string.girl_7;
							break;
						case 7:
							id = R.string.girl_8;
							break;
						case 8:
							id = R.string.girl_9;
							break;
						case 9:
							id = R.string.girl_10;
							break;
						default:
							id = R.string.girl_1;
							break;
						}
						me.canvas.initWorldTalk(GMIDlet.me.getResources().getString(id));
						Sound.playmusic(R.raw.main_menu, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SM_WORLDTOMENU:
					try {
						Sound.pauseCurMusic();
						SM_WorldToMenu();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				loadCompleted = true;
			}
		}, GMIDlet.sleepTime);

		timer = null;
	}

	/**
	 * Switches the canvas to its loading state and records which SM_ step to run and which state
	 * to enter afterwards. It does not start the load itself.
	 */
	public static void tonextST(final byte nextSM, final byte nextST) {
		GCanvas.setST(GCanvas.ST_LOADNEXT, 0);
		GCanvas.SM_TYPE = nextSM;
		nextState = nextST;
	}

	/**
	 * Play uses image groups 1, 3 and 4, and the world map uses 2, 5 and 7. Each transition frees
	 * one set and loads the other. Resetting tempWorld to -1 makes the first world tap select an
	 * area instead of entering it.
	 */
	public static void SM_gameToWorld() throws IOException {
		Tools.removeImageGroup(1);
		Tools.removeImageGroup(3);
		Tools.removeImageGroup(4);
		Tools.loadImages(5);
		Tools.loadImages(7);
		Tools.loadImages(2);
		GCanvas.setST(nextState, 1);
		tempWorld = -1;
	}
	
	public static void SM_MenuToWorld() throws IOException {
		GCanvas.index = GCanvas.unLockGirlIndex; 
		GCanvas.setST(nextState, 1);
		tempWorld = -1;
	}
	public static void SM_WorldToMenu() throws IOException {
		GCanvas.setST(nextState, 1);
		menuStatus = 0;
		GCanvas.step_menu = 0;
	}

	/**
	 * Loads only groups 2 and 7 for the menu; group 5 is not reloaded here.
	 */
	public static void SM_enterMenu() throws IOException {
		Tools.removeImageGroup(1);
		Tools.removeImageGroup(3);
		Tools.removeImageGroup(4);
		Tools.loadImages(2);
		Tools.loadImages(7);
		GCanvas.setST(nextState, 1);
		menuStatus = 0;
		GCanvas.step_menu = 0;
	}

	public static void SM_initWorldToGame() throws IOException {
		Tools.removeImageGroup(7);
		Tools.removeImageGroup(5);
		Tools.removeImageGroup(2);
		Tools.loadImages(1);
		Tools.loadImages(3);
		Tools.loadImages(4);
		GCanvas.setST(nextState, 1);
	}

	/**
	 * Startup order matters. Images and tables are loaded first, then initGame allocates
	 * LeastSteps, and only after that do the saved records get read, so they have arrays to fill.
	 * bombs is set to 5 before the records are read. Play then resumes at biggestRank, the highest
	 * rank reached.
	 */
	public static void SM_initMainMenu() throws IOException {
		Tools.loadImages(2);
		Tools.loadImages(7);
		Tools.loadImages(5);
		Data.loadDecorationsData();
		Data.loadDB();
		Data.loadEffData();
		Tools.loadImages(6);
		 initGame();
		bombs = 5;
		Record.createFile();
		Record.readSmsDB(SMS_FILE_NAME);
		Record.readDB(FILE_NAME, 4);
		Engine.gameRank = biggestRank;
		GCanvas.init();
	}

	/**
	 * Rebuilds the current rank from scratch. It initialises the map for gameRank, reloads sprite
	 * data, recreates every sprite and re-reads the saved record. It then resets the step count,
	 * play status and talk and tutorial flags. Back, forward, restart and next-rank all reuse it.
	 */
	static void initRank() {
		map.init(gameRank);
		try {
			Data.loadSpriteData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		initSprite(gameRank);
		Record.readDB(FILE_NAME, 4);
		totallySteps = 0;
		rankStatus = 0;
		GCanvas.index = 0;
		talkFlag = true;
		GCanvas.isTalkOver = false;
		fastPassFlag = false;
		isWinEnd = false;
	}

	 static void initGame(short[] dat) {
		gameFinish = false;
		Script.initScriptVar();
		try {
			Data.loadSpriteData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LeastSteps = new int[GCanvas.RANKS];
	}

	 /**
	  * Clears the finished flag, loads sprite data and allocates LeastSteps with one slot per rank
	  * (GCanvas.RANKS); any earlier per-rank minimum values in memory are dropped.
	  */
	 static void initGame() {
			gameFinish = false;
				try {
					Data.loadSpriteData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			LeastSteps = new int[GCanvas.RANKS];
		}

	/**
	 * Returns the index of the first visible sprite, other than id, whose box overlaps the given
	 * box, or -1. With one sprite or none, it returns -1 at once.
	 */
	public int hitSprite(int id, int x, int y, int w, int h) {
		if (sprite.length > 1) {
			for (int i = 0; i < sprite.length; i++) {
				if (i != id && Tools.hit(x, y, w, h, sprite[i].x, sprite[i].y, sprite[i].w, sprite[i].h)
						&& sprite[i].visible) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	static void free() {

	}

	/**
	 * Replaces every slot of the current sprite array with a new Sprite whose ID is its index and
	 * which is set up from Map.decData. It then sizes place to one {x, y, w, h} row per sprite for
	 * buttonPress.
	 */
	public static void initSprite(int rank) {
		for (int i = 0; i < sprite.length; i++) {
			sprite[i] = new Sprite();
			sprite[i].ID = (short) i;
			sprite[i].init(Map.decData);
		}
		place = new int[sprite.length][4];
	}

	
	/**
	 * Lowest step count per rank, indexed by rank from 0; filled by rankEnd and shown on the end
	 * panel.
	 */
	static int[] LeastSteps;
	public static int totallySteps = 0;
	/**
	 * rankStatus: 0 playing, 1 pause panel, 2 shop panel, 3 rank-cleared panel, 4 final closing
	 * screen; drawGame, clickButton and the release handler all branch on it.
	 */
	public static byte rankStatus = 0, menuStatus = 0;
	static int gameRank = 0, biggestRank = 0;
	static byte sceneIndex = 0;
	public static boolean gameFinish = false;
	static short[][] spriteData = new short[15][8];
	// touch areas { left, top, right, bottom }: 0-5 in game, 6-10 shop, 11-14 pause
	final int[][] midMenuArray = { { 28, 10, 90, 58 }, { 232, 10, 293, 58 },
			{ 20, 407, 75, 462 },
			{ 90, 407, 150, 462 },
			{ 175, 407, 230, 462 },
			{ 250, 407, 300, 462 },
			{ 240, 732, 400, 788 },
			{ 121, 175, 280, 435 },
			{ 347, 275, 519, 435 },
			{ 111, 502, 299, 676 },
			{ 325, 493, 535, 674 },
			{ 59, 264, 141, 294 },
			{ 178, 264, 260, 294 },
			{ 76, 188, 122, 234 },
			{ 191, 188, 237, 234 }
	};
	static byte screenFlashTime = 0;
	static int screenFlashColor = 0xff000000;

	/**
	 * One entry per car on the board. Index 0 is the player-side sprite that ends the rank; touch
	 * refuses to bomb it and bomb clearing skips it.
	 */
	static Sprite sprite[];
	static int place[][];

	/**
	 * Draws one play frame. The map and the top and bottom bar come first, except on the closing
	 * screen. Then come the layers for the current rankStatus. During tutorial ranks 0 to 3,
	 * animated hint images are placed from GCanvas.gameTime after the tutorial talk closes.
	 */
	public void drawGame(Canvas g, Paint paint) {
		map.panit(g, paint);
		if (rankStatus != 4) {
			drawMidMenu(Data.L_INTERFACE);
		}
		if (rankStatus == 0) {
			Effect.drawEffect();
			drawSprite();
			if (isTeach && talkFlag) {
				talkFlag = false;
				drawTeach();
			}
			if (isTeach && GCanvas.isTalkOver && gameRank == 0 && teachMotionFlag) {
				// The hint slides 21 pixels per step in a 10-step cycle, moving one step every 4
				// frames; for example, gameTime 44 gives 44/4 % 10 = 1, so it sits 21 pixels right
				// of the base.
				Tools.addImage(6, 0, sprite[0].x + 50 + 25 + GCanvas.gameTime / 4%10*21,
						sprite[0].y - 5, (byte) 4, (byte) 0, Data.L_INTERFACE);
			}
			if (isTeach && GCanvas.isTalkOver && gameRank == 1 && teachMotionFlag2) {
				Tools.addImage(6, 3, 10*21, GCanvas.gameTime / 4%10*21 + 12*19, (byte) 4, (byte) 0, Data.L_INTERFACE);
			}
			if (isTeach && GCanvas.isTalkOver && gameRank == 2 && teachMotionFlag3) {
				// A 19-step cycle where each step lasts 4 frames. Steps 0 to 3 point at the bomb
				// button and steps 4 to 14 move the hint toward the board. For example, step 9
				// draws image 1 at 122 + (int)(5*10.8) = 176 and 437 - (int)(5*24.8) = 313. Steps
				// 15 to 18 mark the target.
				int teachTime = GCanvas.gameTime / 4%19;
				if (teachTime == 0 || teachTime == 2) {
					Tools.addImage(4, 11, Map.setOffX + 122 , Map.setOffY + 454-18, (byte) 4, (byte) 0, Data.L_INTERFACE);
					Tools.addNum(bombs, 4, 18, 120, 439, 10, 0, (byte) 4, Data.L_INTERFACE);
					Tools.addImage(6, 1, 122, 437, (byte) 4, (byte) 0, Data.L_INTERFACE);
				}
				if (teachTime < 4) {
					Tools.addImage(6, 3, teachTime%2*5 + 100, 472 - teachTime%2*5, (byte) 4, (byte) 0, Data.L_INTERFACE);
				}
				if (teachTime == 16 || teachTime == 18) {
					Tools.addImage(6, 1, 10*23, 189, (byte) 4, (byte) 0, Data.L_INTERFACE);
				}
				if (teachTime > 14) {
					Tools.addImage(6, 3, 5*(40+teachTime%2), 232 - teachTime%2*5, (byte) 4, (byte) 0, Data.L_INTERFACE);
				}
				
				if (teachTime >= 4 && teachTime <= 14) {
					Tools.addImage(6, 1, 122+(int)((teachTime-4)*10.8), 437-(int)((teachTime-4)*24.8), (byte) 4, (byte) 0, Data.L_INTERFACE);
				}
				if (teachTime >= 4 && teachTime < 15) {
					Tools.addImage(6, 3, 5*(20+(teachTime-4)*2), 472 - (teachTime-4)*24, (byte) 4, (byte) 0, Data.L_INTERFACE);
				}
				
			}
			if (isTeach && GCanvas.isTalkOver && gameRank == 3 && teachMotionFlag4) {
				if(GCanvas.gameTime / 8%2 == 0){
				Tools.addImage(4, 6, Map.setOffX  + 204 , Map.setOffY +  455-18, (byte) 4, (byte) 0, Data.L_INTERFACE);
				}
				Tools.addImage(6, 3, GCanvas.gameTime / 8%2*15 + 228, 402 - GCanvas.gameTime / 8%2*15, (byte) 4, (byte) 3,
						Data.L_INTERFACE);
			}
			// At the start of the first rank of the second area (4), shows that area's opening
			// talk once; talkFlag blocks repeats until it is set again.
			if (biggestRank == 4 && talkFlag && gameRank == 4) {
				GCanvas.initTalk(1, 0, 0, "", GMIDlet.me.getResources().getString(R.string.street_2_start), true, false);
				talkFlag = false;
			}

		}
		if (rankStatus == 1) {
			drawPause(Data.L_INTERFACE);
		}
		if (rankStatus == 2) {
			drawShop(Data.L_INTERFACE);
		}
		if (rankStatus == 3) {
			drawEnd(Data.L_INTERFACE);
			if (GCanvas.systemEvent == GCanvas.SYS_CHOOSE) {
				drawChangeStreetArea();
			}
		}
		if (rankStatus == 4) {
			drawColorScreenBG(0xff063937, 0);
			Tools.addString("恭喜你通关啦！！！", Map.setOffX + GCanvas.SCREEN_WIDTH / 2,
					Map.setOffY + GCanvas.SCREEN_HEIGHT / 2, (byte) 4, 0xffffffff,
					Data.L_INFO, 18);
		}
	}
	
	/**
	 * Milestone talks on the cleared panel. Clearing rank 3 in the tutorial shows the tutorial end
	 * and turns isTeach off. Reaching 4, 30 or 50 for the first time picks that area's ending
	 * talk. Because rankEnd has already incremented gameRank, these values are the next rank
	 * numbers.
	 */
	public void drawChangeStreetArea() {
		if (gameRank == 3 && isTeach && talkFlag) {
			GCanvas.initTalk(0, 0, 0, "", GMIDlet.me.getResources().getString(R.string.teachEnd), false, false);
			talkFlag = false;
			isTeach = false;
		}
		if (biggestRank == 4 && talkFlag && gameRank == 4
				|| biggestRank == 30 && talkFlag && gameRank == 30
				|| biggestRank == 50 && talkFlag && gameRank == 50) {
			int id = R.string.street_1_end;
			int talkId = 0;
			switch (biggestRank) {
			case 4:
				id = R.string.street_1_end;
				talkId = 0;
				break;
			case 30:
				id = R.string.street_2_end;
				talkId = 1;
				break;
			case 50:
				id = R.string.street_3_end;
				talkId = 2;
				break;
			default:
				break;
			}
			talkFlag = false;
			GCanvas.talkCounts = 0;
			GCanvas.initTalk(talkId, 0, 0, "",
					GMIDlet.me.getResources().getString(id), false, false);
		}
	}
	/**
	 * Tutorial and talk state. isTeach locks several buttons. talkFlag allows one talk per rank.
	 * The teachMotionFlag fields stop each tutorial hint once the player has done the hinted
	 * action.
	 */
	static boolean fastPassFlag = false;
	static boolean isTeach = true;
	static boolean talkFlag = true;
	static boolean teachMotionFlag = true;
	static boolean teachMotionFlag2 = true;
	static boolean teachMotionFlag3 = true;
	static boolean teachMotionFlag4 = true;
	/**
	 * Opens the tutorial talk for ranks 0 to 3; rank 3 uses the teach_5 text. Any other rank shows
	 * nothing.
	 */
	public void drawTeach() {
		if (gameRank == 0 ) {
			GCanvas.initTalk(0, 0, 0, "", GMIDlet.me.getResources().getString(R.string.teach_1), false, false);
		}
		if (gameRank == 1 ) {
			GCanvas.initTalk(0, 0, 0, "", GMIDlet.me.getResources().getString(R.string.teach_2), false, false);
		}
		if (gameRank == 2 ) {
			GCanvas.initTalk(0, 0, 0, "", GMIDlet.me.getResources().getString(R.string.teach_3), false, false);
		}
		if (gameRank == 3) {
			GCanvas.initTalk(0, 0, 0, "", GMIDlet.me.getResources().getString(R.string.teach_5), false, false);
		}
	}
	/**
	 * Draws the rank number, shown 1-based. On the cleared panel gameRank has already moved on, so
	 * it is shown without +1. The back arrow appears only above rank 0, and the forward arrow only
	 * below biggestRank. Arrows 0 and 1 use frame 20 while held and 19 otherwise. The bomb count
	 * is hidden in endless mode and uses a different digit set while bomb mode is armed.
	 */
	public void drawMidMenu(short lev) {
		Tools.addImage(4, 21, Map.setOffX + Map.screenWidth/2, Map.setOffY +  5 + 4,
				(byte) 3, (byte) 0, lev);
		Tools.addNum(rankStatus == 3 ? gameRank : gameRank + 1, 4, 22, Map.setOffX + Map.screenWidth/2, Map.setOffY +  33 + 4, 10, 0,
				(byte) 3, lev);

		if (gameRank > 0) {
			Tools.addImage(4,
					(pressFlag && buttonID == 0) ? 20 : 19, Map.setOffX +  40, Map.setOffY +  15 + 4,
					(byte) 0, (byte) 0,
					lev);
		}
		if (gameRank < biggestRank) {
			Tools.addImage(4,
					(pressFlag && buttonID == 1) ? 20 : 19, Map.setOffX +  244, Map.setOffY +  15 + 4,
					(byte) 0, (byte) 1,
					lev);
		}
		Tools.addImage(4, 38, Map.setOffX +  204, Map.setOffY +  437,
				(byte) 4, (byte) 0, lev);
		if (buttonFlag && buttonID == 2) {
			Tools.addImage(4, 8, Map.setOffX +  50, Map.setOffY +  455-18,
					(byte) 4, (byte) 0, lev);
		}
		if (buttonFlag && buttonID == 4) {
			Tools.addImage(4, 6, Map.setOffX +  204, Map.setOffY + 455 - 18, (byte) 4,
					(byte) 0, lev);
		}
		if (buttonFlag && buttonID == 5) {
			Tools.addImage(4, 5, Map.setOffX +  275, Map.setOffY +  455-18,
					(byte) 4, (byte) 0, lev);
		}
		if (isEndless != true) {
			if (isBomb) {
				Tools.addImage(4, 11, Map.setOffX + 122, Map.setOffY + 454 - 18, (byte) 4, (byte) 0, lev);
				Tools.addNum(bombs, 4, 18,
						120, 439, 10, 0, (byte) 4, lev);
			} else {
				Tools.addNum(bombs, 4, 17, 120, 439, 10, 0, (byte) 4,
						lev);
			}
		}
	}

	/**
	 * Pause panel over a translucent mask; image 29 is drawn over each sound switch that is turned
	 * off, music on the right and effects on the left.
	 */
	public void drawPause(short lev) {
		Tools.addMask(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0x88000000, lev);
		Tools.addImage(4, 14, Map.setOffX +  160, Map.setOffY +  240, (byte) 4, (byte) 0,
				lev);
		if (buttonFlag && buttonID == 12) {
			Tools.addImage(4, 23, Map.setOffX +  220, Map.setOffY +  280,
					(byte) 4, (byte) 0, lev);
		}
		if (Sound.isPlayBG != true) {
			Tools.addImage(4, 29, Map.setOffX +  216, Map.setOffY +  212,
					(byte) 4, (byte) 0, lev);
		}
		if (Sound.isPlayEffect != true) {
			Tools.addImage(4, 29, Map.setOffX +  100, Map.setOffY +  212,
					(byte) 4, (byte) 0, lev);
		}
	}

	/**
	 * Animates the cleared panel using GCanvas.index as a frame counter. It counts up to 16, then
	 * goes to -1, then starts again from 0. Frames below 10 build the panel: index 2 to 7 show
	 * images 25 to 27 in turn, and 8 to 9 add the finished images. From 10 on, the panel bobs 2
	 * pixels every 2 frames. LeastSteps[gameRank - 1] is read because rankEnd has already moved
	 * gameRank to the next rank.
	 */
	public void drawEnd(short lev) {
		if (GCanvas.index < 16) {
			GCanvas.index++;
		} else {
			GCanvas.index = -1;
		}
		Tools.addMask(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0x88000000, lev);

		if (GCanvas.index < 10) {

			Tools.addImage(4, 24, Map.setOffX +  160, Map.setOffY +  240-12,
					(byte) 4, (byte) 0, lev);
			if (GCanvas.index >= 8) {
				Tools.addImage(4, 27, Map.setOffX +  160, Map.setOffY +  240-12,
						(byte) 4, (byte) 0, lev);
				Tools.addImage(4, 10, Map.setOffX +  160 + 75, Map.setOffY +  240 - 60,
						(byte) 4, (byte) 0, lev);
			} else if (GCanvas.index >= 2) {
				Tools.addImage(4, GCanvas.index / 2 + 24, Map.setOffX +  160, Map.setOffY +  240-12,
						(byte) 4, (byte) 0, lev);
			}
			Tools.addString("使用步数：" + totallySteps + "步", GCanvas.SCREEN_WIDTH / 2, 580 / 2, (byte) 1, 0xffffffff, lev, 18);
			Tools.addString("最少步数：" + (LeastSteps[gameRank - 1]) + "步", GCanvas.SCREEN_WIDTH / 2, 640 / 2, (byte) 1, 0xffffffff, lev, 18);

		} else {
			Tools.addImage(4, 24, Map.setOffX +  160, Map.setOffY +  240-12 - (GCanvas.index / 2 % 2) * 2, (byte) 4, (byte) 0, lev);
			Tools.addImage(4, 27, Map.setOffX +  160, Map.setOffY +  240-12 - (GCanvas.index / 2 % 2) * 2, (byte) 4, (byte) 0, lev);
			Tools.addImage(4, 28, Map.setOffX +  160, Map.setOffY +  240-12 - (GCanvas.index / 2 % 2) * 2, (byte) 4, (byte) 0, lev);
			Tools.addString("使用步数：" + totallySteps + "步", GCanvas.SCREEN_WIDTH / 2, 580 / 2 - (GCanvas.index / 2 % 2) * 2, (byte) 1, 0xffffffff, lev, 18);
			Tools.addString( "最少步数：" + (LeastSteps[gameRank - 1]) + "步", GCanvas.SCREEN_WIDTH / 2, 640 / 2 - (GCanvas.index / 2 % 2) * 2, (byte) 1, 0xffffffff, lev, 18);
		}
	}

	/**
	 * Shop panel; the button uses image 3 while button 6 is held and image 2 otherwise.
	 */
	public void drawShop(short lev) {
		Tools.addMask(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0x88000000, lev);
		Tools.addImage(4, 1, Map.setOffX + 160, Map.setOffY + 240, (byte) 4,
				(byte) 0, lev);
		if (buttonFlag && buttonID == 6) {
			Tools.addImage(4, 3, Map.setOffX + 160, Map.setOffY + 240 + 280,
					(byte) 4, (byte) 0, lev);
		} else {
			Tools.addImage(4, 2, Map.setOffX + 160, Map.setOffY + 240 + 280,
					(byte) 4, (byte) 0, lev);
		}
	}

	public void drawSprite() {
		for (int i = 0; i < sprite.length; i++) {
			sprite[i].paint(Data.L_ROLE);
		}
	}

	/**
	 * A rank ends when sprite 0 reaches x 310. It trims one step when more than 2 were counted. It
	 * then stores the step count as the minimum on the highest rank, or keeps the smaller value on
	 * a replayed rank. Finally it moves gameRank up to 300 at most, raises biggestRank, saves, and
	 * shows the cleared panel. Example: gameRank 5, biggestRank 5, 8 steps gives LeastSteps[5] =
	 * 7, and both ranks become 6.
	 */
	public boolean rankEnd() {
		boolean b = false;
		if( sprite[0].x >= 310 ){
			teachMotionFlag = false;
			if (totallySteps > 2) {
				totallySteps--;
			}
			if (gameRank < biggestRank) {
				if (totallySteps < LeastSteps[gameRank]) {
					LeastSteps[gameRank] = totallySteps;
				}
			} else if (gameRank == biggestRank) {
				LeastSteps[gameRank] = totallySteps;
			}
			if (gameRank < 300) {
				gameRank++;
			}
			if (biggestRank == 3 && isTeach) {
				isTeach = false;
			}
			if (gameRank > biggestRank) {
				biggestRank = gameRank;
			}
			Record.writeDB(FILE_NAME, 4);
			rankStatus = 3;
			talkFlag = true;
			b = true;
		}
		return b;
	}

	/**
	 * Runs one play tick only while playing. If rankEnd fires, nothing moves that frame, and an
	 * armed bomb freezes all sprites until it is used or cancelled.
	 */
	public void runGame() {
		if (rankStatus == 0 && !rankEnd()) {
			rankChange();
			if (!isBomb) {
				runSprite();
			}
		}
	}

	static boolean isWinEnd = false;
	/**
	 * Once sprite 0 passes x 210, the win sound plays once per rank (isWinEnd is reset by
	 * initRank). Sprite 0 then moves 10 pixels per tick and the loop breaks at index 0, so no
	 * other sprite moves from then on. Otherwise each visible sprite moves in index order.
	 */
	public void runSprite() {
		for (int i = 0; i < sprite.length; i++) {
			if (i == 0 && sprite[0].x>=210) {
				try {
					if (!isWinEnd) {
						GCanvas.sound.playMusicFromSoundPool(1);
						isWinEnd = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				sprite[0].roleMove(10, 0);
				break;
			}
			if (sprite[i].visible) {
				sprite[i].move();
			}
		}
	}

	/**
	 * Touch state shared across press, drag and release. buttonID is the bar button under the
	 * finger or -1. pressID is the sprite being moved, and buttonPress takes no new sprite while
	 * it is not -1. pressTime counts bomb-button presses, and upOrDown marks which rank arrow is
	 * held.
	 */
	static int buttonID = -1;
	static int pressID = -1;
	static int pressTime = 0;
	static boolean pressFlag = false;
	static boolean upOrDown = false;
	static boolean isBomb = false;
	public static int bombs = 0;
	static int tempBombs = 0;
	public static boolean isEndless = false;

	/**
	 * Finds which button of the current panel was hit, using midMenuArray rows 0 to 5 in play, 11
	 * to 14 on pause and 6 to 10 in the shop. Each missed row sets buttonID to -1, and the first
	 * hit stores its row and stops. For any other status the loop runs zero times and buttonID
	 * keeps its old value. Hitting any button other than the bomb (3) disarms bomb mode.
	 */
	public void clickButton(int x, int y) {
		int index = 0, lastIndex = 0;
		switch (rankStatus) {
		case 0:
			index = 0;
			lastIndex = 6;
			break;
		case 1:
			index = 11;
			lastIndex = 15;
			break;
		case 2:
			index = 6;
			lastIndex = 11;
			break;
		default:
			break;
		}
		for (int i = index; i < lastIndex; i++) {
			if (!comparePosition(x, y, midMenuArray[i])) {
				buttonID = -1;
			} else {
				try {
					GCanvas.sound.playMusicFromSoundPool(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				buttonID = i;
				isOutArea = false;
				if (i != 3) {
					isBomb = false;
				}
				break;
			}
		}

	}

	/**
	 * Set when a drag leaves the pressed button, so the next release only clears it and skips the
	 * button's action.
	 */
	static boolean isOutArea = false;

	/**
	 * Cancels the held button as soon as the finger leaves its rectangle, clearing the pressed
	 * look and arrow state.
	 */
	public void midMenuDragged(int x, int y) {
		if (buttonID != -1) {
			if (!comparePosition(x, y, midMenuArray[buttonID])) {
				buttonFlag = false;
				isOutArea = true;
				pressTime = 0;
				pressFlag = false;
				upOrDown = false;
			}
		}
	}

	/**
	 * True while a button is drawn pressed; set on press and cleared on release or drag-out.
	 */
	static boolean buttonFlag = false;

	/**
	 * Press handling for each screen. On the sound prompt, the lower-left corner turns sound on
	 * and the lower-right turns it off, and the record is saved even when neither is hit. On the
	 * title screen, any tap first moves menuStatus to 1. After that, the start button only shows
	 * as pressed, because starting happens on release, and a tap outside every button raises
	 * unLockGirlIndex. In play, clickButton picks the button and each case sets press state for
	 * the release handler.
	 */
	public void midMenuPressed(int x, int y) {
		int[] temp;
		switch (GCanvas.gameStatus) {
		case GCanvas.ST_ISSOUND:
			temp = new int[] { 0, 430, 50, 480 };
			if (comparePosition(x, y, temp)) {
				Sound.isPlayBG = true;
				Sound.isPlayEffect = true;
				 tonextST(SM_ENTERMENU, GCanvas.ST_OPEN);
			}
			temp = new int[] { 320 - 40, 430, 320, 480 };
			if (comparePosition(x, y, temp)) {
				Sound.isPlayBG = false;
				Sound.isPlayEffect = false;
				tonextST(SM_ENTERMENU, GCanvas.ST_OPEN);
			}
			Record.writeDB(FILE_NAME, 4);
			break;
		case GCanvas.ST_OPEN:
			if (menuStatus == 0) {
				temp = new int[] { 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT };
				if (comparePosition(x, y, temp) ) {
					menuStatus++;
					GCanvas.unLockGirlIndex = 0;
				}
			} else {
				temp = new int[] { 114, 370, 206, 410 };
				if (comparePosition(x, y, temp)) {
					try {
						GCanvas.sound.playMusicFromSoundPool(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					buttonFlag = true;
					break;
				}
				temp = new int[] { 220, 140, 320, 180 };
				if (comparePosition(x, y, temp)) {
					try {
						GCanvas.sound.playMusicFromSoundPool(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					GCanvas.setST(GCanvas.ST_ABOUT, 0);
					break;
				}
				temp = new int[] { 220, 190, 320, 230 };
				if (comparePosition(x, y, temp)) {
					try {
						GCanvas.sound.playMusicFromSoundPool(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					GCanvas.startPages = 0;
					GCanvas.endPages = 5;
					GCanvas.setST(GCanvas.ST_HELP, 0);
					break;
				}
				temp = new int[] { 220, 240, 320, 280 };
				if (comparePosition(x, y, temp)) {
					try {
						GCanvas.sound.playMusicFromSoundPool(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					GMIDlet.moreGame();
					break;
				}
				temp = new int[] { 220, 290, 320, 330 };
				if (comparePosition(x, y, temp)) {
					try {
						GCanvas.sound.playMusicFromSoundPool(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					GMIDlet.exitGame();
					break;
				}
				GCanvas.unLockGirlIndex ++ ;
			}
			break;
		case GCanvas.ST_PLAY:
			clickButton(x, y);
			if (rankStatus == 0) {
				switch (buttonID) {
				case 0:
					pressTime = 0;
					pressFlag = true;
					upOrDown = true;
					break;
				case 1:
					pressTime = 0;
					pressFlag = true;
					upOrDown = false;
					break;
				case 2:
					buttonFlag = true;
					break;
				case 3:
					// Bomb button. It is locked during the tutorial before rank 2. A second press
					// while armed disarms, since pressTime goes past 1. Otherwise it arms when
					// endless mode is on or bombs remain; when out of bombs, it sends message
					// state 0.
					if (isTeach && biggestRank < 2) {
						GCanvas.setInfo(new String[] { "  此功能尚未开启！" });
					} else if (++pressTime > 1 && isBomb) {
						buttonFlag = false;
						isBomb = false;
					} else {
						buttonFlag = true;
						if (isEndless) {
							isBomb = true;
						} else if (bombs > 0) {
							isBomb = true;
						} else {
							isBomb = false;
							GCanvas.msg.toSendState(0);
						}
					}
					break;
				case 4:
					buttonFlag = true;
					break;
				case 5:
					buttonFlag = true;
					break;
				default:
					break;
				}
				temp = new int[] { 0, 382, 320, 382 + 40 };
				comparePosition(x, y, temp);
			}
			if (rankStatus == 1) {
				buttonFlag = true;
			}
			if (rankStatus == 2) {
				switch (buttonID) {
				case 6:
					buttonFlag = true;
					break;
				default:
					break;
				}
			}
			// On the closing screen any tap inside the screen, edges excluded, returns to the
			// menu.
			if (rankStatus == 4) {
				temp = new int[] { 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT };
				if (comparePosition(x, y, temp)) {
					tonextST(SM_ENTERMENU, GCanvas.ST_OPEN);
				}
			}
			break;
		case GCanvas.ST_ABOUT:
			temp = new int[] { 220, 400, 310, 470 };
			if (comparePosition(x, y, temp)) {
				try {
					GCanvas.sound.playMusicFromSoundPool(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				GCanvas.setST(GCanvas.ST_OPEN, 0);
			}
			break;
		case GCanvas.ST_HELP:
			temp = new int[] { 220, 400, 310, 470 };
			if (comparePosition(x, y, temp)) {
				try {
					GCanvas.sound.playMusicFromSoundPool(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				GCanvas.setST(GCanvas.ST_OPEN, 0);
			}
			// The two help tabs choose page ranges 0 to 5 and 5 to 9.
			temp = new int[] { 20, 340, 100, 395 };
			if (comparePosition(x, y, temp)) {
				GCanvas.startPages = 0;
				GCanvas.endPages = 5;
			}
			temp = new int[] { 200, 340, 280, 395 };
			if (comparePosition(x, y, temp)) {
				GCanvas.startPages = 5;
				GCanvas.endPages = 9;
			}
			break;
		case GCanvas.ST_PAUSE:
			Log.i("info", "pressPause");
			GCanvas.pauseCtrl();
			break;
		default:
			break;
		}
	}

	/**
	 * Most actions fire here, on release, for the button recorded at press time. A release after a
	 * drag-out does nothing. The title start button works only once GCanvas.index is past 6 and
	 * loading has finished. buttonID is set back to -1 at the end, except when a back-arrow
	 * message returns early.
	 */
	public void midMenuReleased(int x, int y) {
		if (isOutArea) {
			isOutArea = false;
		} else {
			buttonFlag = false;
			isOutArea = false;
			int[] temp = null;
			switch (GCanvas.gameStatus) {
			case GCanvas.ST_OPEN:
				if (menuStatus == 1 && GCanvas.index > 6) {
					temp = new int[] { 114, 370, 206, 410 };
					if (comparePosition(x, y, temp) && loadCompleted) {
						tonextST(SM_MENUTOWORLD, GCanvas.ST_WORLD);
					}
				}
				break;
			case GCanvas.ST_PLAY:
				if (rankStatus == 0) {
					switch (buttonID) {
					case 0:
						pressTime = 0;
						pressFlag = false;
						upOrDown = false;
						// Going back a rank is blocked during the tutorial and until biggestRank
						// reaches 5; forward is allowed only up to biggestRank and below 299.
						if (gameRank > 0) {
							if (isTeach) {
								GCanvas.setInfo(new String[] { " 教学中不能返回！" });
								return;
							} else if (biggestRank < 5) {
								GCanvas.setInfo(new String[] { "   暂不能返回！" });
								return;
							} else {
								gameRank--;
								initRank();
							}
						}
						break;
					case 1:
						pressTime = 0;
						pressFlag = false;
						upOrDown = false;
						if (gameRank < biggestRank && gameRank < 299) {
							gameRank++;
							initRank();
						}
						break;
					case 2:
						rankStatus = 1;
						break;
					case 3:
						if (pressTime > 1) {
							pressTime = 0;
						}
						break;
					case 4:
						// Clear-all-cars button. Outside the tutorial it sends message state 2
						// when any car other than sprite 0 is visible. During the tutorial it is
						// locked before biggestRank 3. After that, every visible car gets a blast
						// effect and sound directly, with no message.
						if (!isTeach) {
							boolean isAttackPlayer = false;
							for (short i = 0; i < sprite.length; i++) {
								if (i > 0 && sprite[i].visible) {
									isAttackPlayer = true;
									break;
								}
							}
							if (isAttackPlayer) {
								GCanvas.msg.toSendState(2);
							} else {
								GCanvas.setInfo(new String[] { "场上汽车已经清理完毕！" });
							}
						} else if (biggestRank < 3) {
							GCanvas.setInfo(new String[] { "  此功能尚未开启！" });
						} else {
							boolean isAttackPlayer = false;
							for (short i = 0; i < sprite.length; i++) {
								if (i > 0 && sprite[i].visible) {
									isAttackPlayer = true;
									break;
								}
							}
							if (isAttackPlayer) {
								fastPassFlag = true;
								teachMotionFlag4 = false;
								for (short i = 0; i < sprite.length; i++) {
									if (i > 0 && sprite[i].visible) {
										Effect.addEffect(sprite[i].x + sprite[i].w / 2, sprite[i].y - sprite[i].h / 2, 0, 0, Data.L_INTERFACE, sprite[i].w, sprite[i].h, i);
										try {
											GCanvas.sound.playMusicFromSoundPool(0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								GCanvas.setInfo(new String[] { "场上汽车已经清理完毕！" });
							}
						}
						break;
					case 5:

						if (!isTeach) {
							initRank();
						} else {
							GCanvas.setInfo(new String[] { "  此功能尚未开启！" });
						}
						break;
					default:
						break;
					}
				} else if (rankStatus == 1) {
					switch (buttonID) {
					case 11:
						rankStatus = 0;
						break;
					case 12:
						if (!isTeach) {
							rankStatus = 0;
							tonextST(SM_ENTERMENU, GCanvas.ST_OPEN);
						} else {
							GCanvas.setInfo(new String[] { "  此功能尚未开启！" });
						}
						break;
					case 13:
						Sound.isPlayEffect = !Sound.isPlayEffect;
						break;
					case 14:
						Sound.isPlayBG = !Sound.isPlayBG;
						if (Sound.isPlayBG) {
							Sound.playmusic(R.raw.main_menu, true);
							Sound.playmusic(R.raw.in_game_music, true);
						} else {
							Sound.pauseCurMusic();
						}
						break;
					default:
						break;
					}
					// Saves after every pause-panel release, so the sound switches persist.
					Record.writeDB(FILE_NAME, 4);
				} else if (rankStatus == 2) {
				} else if (rankStatus == 3) {
					if ((biggestRank == 4 && talkFlag && gameRank == 4)
							|| (biggestRank == 30 && talkFlag && gameRank == 30) 
							|| (biggestRank == 50 && talkFlag && gameRank == 50)
							|| (gameRank == 3 && isTeach && talkFlag) ){
						// A pending milestone talk sets systemEvent to SYS_CHOOSE. The tap below then
						// advances only when systemEvent is SYS_NULL.
						GCanvas.systemEvent = GCanvas.SYS_CHOOSE;
					}
					// Taps advance only when no system event is pending. Finishing rank 300 shows
					// the closing screen. Reaching an area's first rank (30, 50, 80, 110, 140,
					// 170, 210 or 250) returns to the world map. Ranks below 4 start at once. From
					// rank 4 on, the SMS record is re-read and the rank starts only if PPData[1]
					// is 0.
					temp = new int[] { 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT };
					if (comparePosition(x, y, temp)
							&& GCanvas.systemEvent == GCanvas.SYS_NULL) {
						if (biggestRank == 300 && gameRank == 300) {
							// Finishing rank 300 shows the closing screen (status 4) and saves
							// biggestRank as 299; play goes on from rank 299, the last board.
							rankStatus = 4;
							biggestRank = gameRank = 299;
							Record.writeDB(FILE_NAME, 4);
						} else if ((biggestRank == 30 && gameRank == 30)
								|| (biggestRank == 50 && gameRank == 50)
								|| (biggestRank == 80 && gameRank == 80)
								|| (biggestRank == 110 && gameRank == 110)
								|| (biggestRank == 140 && gameRank == 140)
								|| (biggestRank == 170 && gameRank == 170)
								|| (biggestRank == 210 && gameRank == 210)
								|| (biggestRank == 250 && gameRank == 250)) {
							tonextST(SM_GAMETOWORLD, GCanvas.ST_WORLD);
						} else {
							if (biggestRank == 4 && gameRank == 4) {
								if (Message.PPData[1] == 1) {
									GCanvas.msg
											.toSendState(1);
								}
							}
							if (gameRank < 4) {
								initRank();
							} else {
								Record.readSmsDB(SMS_FILE_NAME);
								if (Message.PPData[1] == 0) {
									initRank();
								}
							}
						}
					}

				}
				break;
			// While a world talk is open, each tap in turn fills the current page, jumps to the
			// next part or closes the talk. Otherwise the first tap on an area selects it and
			// plays its greeting if unlocked. A second tap on the same area enters play if
			// biggestRank has reached the area's first rank.
			case GCanvas.ST_WORLD:
				if (loadCompleted) {
					if (GCanvas.isTalkStart) {
						temp = new int[] { 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT };
						if (comparePosition(x, y, temp)) {
							if (GCanvas.endIndex <= Math.min(GCanvas.startIndex
									+ GCanvas.COL_MAX2 * GCanvas.ROW_MAX2, GCanvas.talkMax) && GCanvas.talkIndex < 60) {
								GCanvas.talkIndex = 60;
								GCanvas.endIndex = Math.min(GCanvas.startIndex
										+ GCanvas.COL_MAX2 * GCanvas.ROW_MAX2, GCanvas.talkMax);
								worldTalkClickFlag = true;
							} else if (GCanvas.talkIndex < 80 && GCanvas.endIndex < GCanvas.talkMax ) {
								if (worldTalkClickFlag) {
									GCanvas.talkIndex =100;
									worldTalkClickFlag = false;
								}
							}else{
								GCanvas.isTalkOver = true;
								GCanvas.isTalkStart = false;
							}
							
						}
						break;
					}
					tempWorld = GCanvas.index;
					for (int i = 0; i < worldArray.length; i++) {
						if (comparePosition(x, y, worldArray[i])) {
							try {
								GCanvas.sound.playMusicFromSoundPool(2);
							} catch (Exception e) {
								e.printStackTrace();
							}
							GCanvas.index = i;
							if (tempWorld == GCanvas.index) {
								// The && binds tighter than ||. So gameRank is reset to the area
								// start if it is below the start, or if it is at or past the next
								// area's start and that start is within biggestRank. Example: area
								// 1 covers 4 to 29 and biggestRank is 45; gameRank 40 becomes 4,
								// while gameRank 12 is kept.
								if (biggestRank >= getStreeAreaFirstRank(i)) {
									if (gameRank < getStreeAreaFirstRank(i) || gameRank >= getStreeAreaFirstRank(i + 1)
											&& getStreeAreaFirstRank(i + 1) <= biggestRank) {
										gameRank = getStreeAreaFirstRank(i);
									}
									tonextST(SM_WORLDTOGAME, GCanvas.ST_PLAY);
								} else {
									GCanvas.setInfo(new String[] { "   尚未解锁！" });
								}
							} else {
								int id = 0;
								switch (i) {
								case 0:
									id = R.string.girl_1;
									break;
								case 1:
									id = R.string.girl_2;
									break;
								case 2:
									id = R.string.girl_3;
									break;
								case 3:
									id = R.string.girl_4;
									break;
								case 4:
									id = R.string.girl_5;
									break;
								case 5:
									id = R.string.girl_6;
									break;
								case 6:
									id = R.string.girl_7;
									break;
								case 7:
									id = R.string.girl_8;
									break;
								case 8:
									id = R.string.girl_9;
									break;
								case 9:
									id = R.string.girl_10;
									break;
								default:
									id = R.string.girl_1;
									break;
								}
								if (GCanvas.systemEvent == GCanvas.SYS_NULL && biggestRank >= getStreeAreaFirstRank(i)) {
									me.canvas.initWorldTalk(GMIDlet.me.getResources().getString(id));
								}
							}
							break;
						}
					}
				}
				break;
			default:
				break;
			}
			buttonID = -1;
		}
	}

	public void rankChange() {
	}

	/**
	 * Starts moving the touched sprite. It copies each visible sprite's box into place and zeroes
	 * hidden ones so they cannot be hit, then asks touch for the index. A hit counts one step,
	 * stores pressID and sets the sprite moving.
	 */
	public void buttonPress (int pX, int pY){
		short t = -1;
		if( pressID == -1 && rankStatus == 0 ){
			switch( GCanvas.gameStatus ){
			case GCanvas.ST_PLAY:
				for (int i = 0; i < sprite.length; i++) {
					if (sprite[i].visible) {
						place[i][0] = sprite[i].x;
						place[i][1] = sprite[i].y;
						place[i][2] = sprite[i].w;
						place[i][3] = sprite[i].h;
					} else {
						place[i][0] = 0;
						place[i][1] = 0;
						place[i][2] = 0;
						place[i][3] = 0;
					}
				}
				t = touch(pX, pY, place);
				if (t != -1) {
					totallySteps++;
					pressID = t;
					sprite[pressID].setStatus (Sprite.STATUS_MOVE);
					
				}
				break;
			}
		}
	}
	
	/**
	 * Scans boxes in index order. In bomb mode the bomb box treats y as the bottom edge. A bomb on
	 * index 0 shows a refusal message, but index 0 can still be returned by the normal hit test
	 * below. A bomb on a visible car disarms, adds the blast effect and returns its index.
	 * Otherwise the first box that Tools.hit reports for a 2x2 area at the touch point is
	 * returned, or -1.
	 */
	public static short touch(int px, int py, int[][] place) {
		for (short k = 0; k < place.length; k++) {
			int x = place[k][0];
			int y = place[k][1];
			int w = place[k][2];
			int h = place[k][3];
			if (isBomb && k == 0 
					&& comparePosition(px, py, new int[]{x, y - h, x + w, y})) {
				GCanvas.setInfo(new String[] { "  不能炸警车！" });
			}else if (isBomb && k > 0 && sprite[k].visible
					 && comparePosition(px, py, new int[]{x, y - h, x + w, y})) {
				isBomb = false;
				Effect.addEffect(x + w / 2, y - h / 2, 0, 0, Data.L_EFECT, w, h, k);
				try {
					GCanvas.sound.playMusicFromSoundPool(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return k;
			}
			if (Tools.hit(px, py, 2, 2, x, y, w, h)) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * Tests a point against {left, top, right, bottom} with strict comparisons, so edges do not
	 * count. For example, x 0 misses {0, 0, 320, 480}.
	 */
	public static boolean comparePosition(int x, int y, int[] temp) {
		if (x > temp[0] && y > temp[1] && x < temp[2] && y < temp[3]) {

			return true;
		}
		return false;
	}
	static boolean worldTalkClickFlag = false;
	/**
	 * World area selected before the current tap, used to tell a first tap from a second; -1 after
	 * each transition, so the first tap always only selects.
	 */
	static int tempWorld = -1;
	/**
	 * Ten tap areas in two columns (x 150 to 240 and 241 to 320), about 90 pixels tall each; row
	 * index i is the area number passed to getStreeAreaFirstRank.
	 */
	final int[][] worldArray = new int[][]{{150, 20, 240, 110},
			{241, 20, 320, 110},
			{150, 111, 240, 200},
			{241, 111, 320, 200},
			{150, 201, 240, 290},
			{241, 201, 320, 290},
			{150, 291, 240, 380},
			{241, 291, 320, 380},
			{150, 381, 240, 480},
			{241, 381, 320, 480}};
	/**
	 * Sums streeArea[0..index]. For example, index 1 gives 0+4 = 4, index 2 gives 30, and index 10
	 * gives 300. worldArray has 10 areas, so i + 1 stays at most 10, which is within the 11
	 * entries.
	 */
	private int getStreeAreaFirstRank(int index) {
		int temp = 0;
		for (int m = 0; m < index + 1; m++) {
			temp += streeArea[m];
		}
		return temp;
	}

	/**
	 * Reads a short count, then for each car a byte, two ints and two shorts, which is 13 bytes
	 * per car. On any read error it prints the exception and leaves the arrays partly filled.
	 */
	static void initCarData(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Data.car_Direction = new byte[len];
			Data.car_CanMove = new int[len];
			Data.car_Toface = new int[len];
			Data.car_Width = new short[len];
			Data.car_hight = new short[len];
			for (int i = 0; i < len; i++) {
				Data.car_Direction[i] = dis.readByte();
				Data.car_CanMove[i] = dis.readInt();
				Data.car_Toface[i] = dis.readInt();
				Data.car_Width[i] = dis.readShort();
				Data.car_hight[i] = dis.readShort();
			}
		} catch (Exception e) {
			System.out.println("car data error!=====================================" + e);
		}
	}

	/**
	 * Draws a filled ellipse of size rx by ry centred on (x, y).
	 */
	static void drawShandow(int x, int y, int rx, int ry, int color, int lev) {
		Tools.addARC(x-rx/2, y-ry/2, rx , ry , 0, 360, true, (byte) 0, color, lev);
	}
	
	static void drawColorScreenBG(int color, int lev) {
		// Extends 20 pixels above and below the screen so the fill still covers it while the view
		// is shaken.
		Tools.addRect(Map.setOffX, Map.setOffY - 20, Map.screenWidth, Map.screenHeight + 40, true, (byte) 0, color, lev);
	}

	/**
	 * Counts screenFlashTime down once per frame and fills the screen only on odd counts. For
	 * example, setScreenFlash(2, c) gives 4, then frames with 3 and 1 flash, and frames with 2 and
	 * 0 do not.
	 */
	static void drawScreenFlash() {
		if (screenFlashTime != 0) {
			if (screenFlashTime > 0) {
				screenFlashTime--;
			}
			if (screenFlashTime % 2 != 0) {
				Tools.addRect(Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight, true, (byte) 0, screenFlashColor, Data.L_MASK);
			}
		}
	}
	/**
	 * color picks one of six fixed colors from index 0 to 5, and time is doubled so each flash
	 * takes two frames.
	 */
	static void setScreenFlash(int time, int color) {
		screenFlashTime = (byte) (time * 2);
		screenFlashColor = (new int[] { 0xffffffff, 0xffff0000,
				0xff0000ff, 0xffffff00, 0xff00ff00, 0xff000000 })[color];
	}

	static int shakeTime = 0;

	/**
	 * While shakeTime is not zero, it adds plus or minus shakeWave to the vertical offset on
	 * alternating frames, according to GMIDlet.gameIndex parity. The result is clamped between
	 * -shakeWave and the map height minus the screen height plus shakeWave. A negative shakeTime
	 * keeps shaking without counting down.
	 */
	static void screenShake() {
			if (shakeTime != 0) {
				if (shakeTime > 0) {
					shakeTime--;
				}
				Map.setOffY += getShakeY();
				Map.setOffY = (short) Math.max(Map.setOffY, -shakeWave);
				Map.setOffY = (short) Math.min(Map.setOffY, Map.mapSize_hight
						* Map.tileHight - Map.screenHeight + shakeWave);
			}
	}

	static int shakeWave = 2;

	public static int getShakeY() {
		return ((GMIDlet.gameIndex % 2 == 0) ? shakeWave : -shakeWave);
	}
	/**
	 * Returns a motion value from the frame data for state st. If that state has no data, it uses
	 * state 0 instead. If the motion has no data at all, it returns 0.
	 */
	public static byte getMotinVaule(short motionIndex, byte st, byte dataMode, int frame){
		byte vaule = 0;
		if( Data.spriteMotionData[motionIndex] != null ){
			if (Data.spriteMotionData[motionIndex][st] != null) {
				vaule = (byte)Tools.getMotionValue(Data.spriteMotionData[motionIndex][st][frame], dataMode);
			}else{
				System.out.println("获得角色 Motion值");
				vaule = getMotinVaule(motionIndex, (byte)0, dataMode, frame);
			}
		}
		return vaule;
	}
	/**
	 * Frame count for the state, with the same fallback to state 0; 0 when the motion has no data.
	 */
	public static int getMotionLength (short motionIndex, byte st){
		return Data.spriteMotionData[motionIndex] == null ? 0 : 
		( Data.spriteMotionData[motionIndex][st] != null) ? Data.spriteMotionData[motionIndex][st].length 
				: Data.spriteMotionData[motionIndex][0].length;
	}
	/**
	 * Starts at 100 and multiplies by 1.9 in integer steps once per level above 1. For example,
	 * level 3 gives 100 to 190 to 361. Level 1 returns 100.
	 */
	public static int getExpMax(int lev) {
		int i = 100;
		for (int j = lev; j - 1 != 0; j--) {
			i = i * 19 / 10;
		}
		if (lev == 1) {
			i = 100;
		}
		return i;
	}
}
