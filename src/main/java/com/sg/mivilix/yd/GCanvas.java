/*
 * Turns the fixed 320x480 logical game screen into an Android SurfaceView, and routes touch input
 * to the game. Each paint call scales and clips the canvas, then advances the gameTime frame
 * counter. It turns drag samples into movement deltas for the pressed sprite and runs any pending
 * fade between states. It then draws the screen for gameStatus, overlays an info banner or
 * dialogue, and finally flushes everything queued through Tools. Nearly all state is static and
 * shared with Engine, Tools and Map. onTouchEvent maps raw touches back to logical coordinates and
 * hands them to the active overlay or to Engine; on release it snaps the dragged sprite to the
 * grid. Dialogue text becomes parallel character and colour-code arrays through changeString, and
 * is then shown a page at a time.
 */
package com.sg.mivilix.yd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * Touches reach onTouch first, which forwards them to a GestureDetector whose callbacks below all
 * do nothing or return false; when the detector reports an event unhandled, normal View dispatch
 * falls through to onTouchEvent, where the real input handling lives.
 */
public final class GCanvas extends SurfaceView implements SurfaceHolder.Callback ,  
View.OnTouchListener, GestureDetector.OnGestureListener{
	/**
	 * Logical screen size; paint scales the canvas so every drawing and touch coordinate in this
	 * class uses this 320x480 space.
	 */
	public static final int SCREEN_HEIGHT = 480, SCREEN_WIDTH = 320;
	/**
	 * Board origin in logical pixels; the grid snapping in onTouchEvent measures sprite positions
	 * relative to it.
	 */
	public static final int OFFX = 10, OFFY = 78;
	public static final int SQUARE_SIZE = 300;
	public static final int RANKS = 301;
	public static final int CELL_SIZE = 50;
	/**
	 * Characters per line when drawInfo shows a single-entry banner; longer text wraps at this
	 * width.
	 */
	public static final int INFO_MAX = 11;

	// 游戏状态
	protected static final byte ST_ISSOUND = 2;
	/**
	 * Values for gameStatus; paint switches on them, and any value without a case there draws only
	 * the screen flash, events and Tools queue.
	 */
	protected static final byte ST_SP = 0;
	protected static final byte ST_CP = 1;
	protected static final byte ST_LOADOPEN = 3;
	protected static final byte ST_LOADING = 4;
	protected static final byte ST_OPEN = 5;
	protected static final byte ST_PLAY = 6;
	protected static final byte ST_WORLD = 7;
	protected static final byte ST_LOADNEXT = 8;
	protected static final byte ST_ABOUT = 9;
	protected static final byte ST_HELP = 10;
	protected static final byte ST_MORE = 11;
	protected static final byte ST_PAUSE = 12;
	protected static final byte ST_MENU = 101;
	protected static final byte ST_MIDMENU = 111;
	protected static final byte ST_OVER = 118;
	protected static final byte ST_SAVE = 121;
	protected static final byte ST_SETUP = 114;	//设置状态

	/**
	 * State saved when the game is paused by showNotify/hideNotify and restored by pauseCtrl.
	 */
	static byte pauseSt;
	static byte gameStatus = 0;					//当前的游戏状态;
	/**
	 * nextStatus is the state that paint switches to once the fade run by drawChangeStatusEffect
	 * finishes.
	 */
	static byte lastStatus = 0, nextStatus = 0;	//上一个状态与下一个状态;
	/**
	 * Position in alfCol for the running fade, from 0 to 14; reset to 0 when a fade starts or
	 * ends.
	 */
	static byte alfIndex;						//alpha透明度索引;
	/**
	 * Transition mode passed to setST; mode 1 plays the fade from opaque to faint, other modes
	 * from faint to opaque.
	 */
	static byte withStatus;

	/**
	 * Index into addX that slides the info banner; it holds at 3 until a touch, and 10 marks a
	 * finished banner.
	 */
	public static byte infoTime;
	static int index = 0;
	/**
	 * True while a state change is waiting for its fade to finish.
	 */
	static boolean isSkip;
	/**
	 * The most recently constructed canvas, set first in the constructor.
	 */
	static GCanvas me;
	/**
	 * Frames drawn so far, incremented once per paint; the blinking texts and animations take it
	 * modulo small numbers.
	 */
	static int gameTime = 0;
	static Message msg;
	static boolean isFree = false;
	static int ScreenW = 0, ScreenH = 0;
	/**
	 * Fifteen black shades of rising alpha, from 0x11 to 0xff, stepped through one per frame
	 * during a fade.
	 */
	static int alfCol[] = new int[] {
		0x11000000, 0x22000000, 0x33000000, 0x44000000, 0x55000000, 0x66000000, 0x77000000, 0x88000000, 0x99000000,
		0xAA000000, 0xBB000000, 0xCC000000, 0xDD000000, 0xEE000000, 0xff000000
	};
	static Sound sound;
	public static Resources res;
	static byte step_menulight = 0;
	/**
	 * Step of the menu drop-in animation in drawOpen, an index into its 7-entry position tables.
	 */
	static byte step_menu = 0;
	static int drawMenuIndex = 0;
	/**
	 * Portrait chosen on the open menu, reset to 0 whenever it exceeds tempLock.
	 */
	static byte unLockGirlIndex = 0;
	/**
	 * Highest unlocked district index (0 to 9), recomputed from Engine.biggestRank by
	 * unLockStreetArea each time drawOpen runs; drawWorld reads it without recomputing.
	 */
	static int tempLock = 0;		//tempLock最终值作为极限值
	static byte tempKey = -1;
	Bitmap logo;

	/**
	 * Horizontal offsets of the info banner per infoTime: entries 0 to 3 slide it in from 160 to
	 * 4, and entries 4 to 7 slide it out to -320.
	 */
	int[] addX = {160, 80, 40, 4, -40, -80, -160, -320};

	// 文本类型定义
	static final byte STR_NULL = 0;
	static final byte STR_HELP = 1;
	static final byte STR_ABOUT = 2;
	static final byte STR_GAME = 3;
	static final byte STR_DIS = 4;
	static final byte STR_LOAD = 5;

	// 系统事件定义
	static final byte SYS_NULL = 0;
	static final byte SYS_INFO = 1;
	static final byte SYS_TALK = 2;
	static final byte SYS_TEXT = 3;
	// 可以做多选的风格
	static final byte SYS_CHOOSE = 4;
	static final byte SYS_LOADRES = 5;
	static final byte SYS_TEACH = 6;

	/**
	 * Dialogue page size: 11 columns by 2 rows gives 22 characters per page in drawTalk, and 10 by
	 * 3 gives 30 in drawWorldTalk.
	 */
	static byte COL_MAX = 11, ROW_MAX = 2, COL_MAX2 = 10, ROW_MAX2 = 3;
	/**
	 * Row 0 holds the characters to show and row 1 the colour code of each one, both filled by
	 * changeString(String, char[][]).
	 */
	static char talkInfo[][] = new char[2][];
	static boolean isNextTalk = false;
	static boolean isTheBI = false;
	static boolean isTheBattle = false;
	public static int strWidth = 11;
	static int talkMax = 0;
	static boolean isTalkStart = false;
	static boolean talkkeyPressed = false;
	static boolean isTalkOver = false;

	static int iconID;
	static int iconPos;
	static int faceID;
	static String speaker;
	public static int strHeight = 18;
	static short talkCounts = 0;

	/**
	 * The active overlay; while it is not SYS_NULL, a touch-down goes to systemEventCtrl instead
	 * of Engine.
	 */
	static byte systemEvent;
	/**
	 * Last touch position converted to logical 320x480 coordinates.
	 */
	public static int[] getXY = new int[2];
	/**
	 * The characters from startIndex up to endIndex of talkInfo are the ones on screen; the page
	 * advances by moving startIndex to endIndex.
	 */
	static int startIndex, endIndex;
	/**
	 * Slide-in counter for the dialogue box and portrait, capped at 5 by drawTalkBox; in
	 * drawWorldTalk it instead counts frames up to an automatic page turn.
	 */
	static int talkIndex;

	static String[] aboutInfo;
	static String[] helpInfo;
	static String[] loadInfo;

	// 游戏初始信息
	static char infoStr[][][];

	/**
	 * Resource request passed to Engine.sourceManager once loading finishes in ST_LOADNEXT.
	 */
	static byte SM_TYPE;

	Engine engine;
	private DrawThread drawThread;
	static int currentVol = 5;
	static int MaxVol = 0;
	static int CurVol = 0;

	// 处理触屏事件
	static int draggedX = 0, draggedY = 0, mx = 0, my = 0, lastdraggedX = 0, lastdraggedY = 0;
	static boolean ispress = false, isRealeased = false;
	int pressTime = 0, lastTime = 0, tempTime = 0;
	private SurfaceHolder surfaceHolder;
	private Paint paint;
	private GestureDetector detector;

	/**
	 * Where the current press started; paint compares the drag against it to set the pressed
	 * sprite's direction flags.
	 */
	static int pressX = 0, pressY = 0;
	/**
	 * Sets me and the shared resources before wiring the surface callbacks and touch listener,
	 * then derives the scale factors from the real screen size.
	 */
	public GCanvas(Context context) throws IOException{
		super(context);
		me = this;
		engine = new Engine();
		res = getResources();
		sound = new Sound(context);
		surfaceHolder=getHolder();
		surfaceHolder.addCallback(this);
		paint=new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		detector=new GestureDetector(this);
		setKeepScreenOn(true);
		setFocusable(true);
		setLongClickable(true);
		setOnTouchListener(this);//通过这一句添加，当前SurfaceView便可以响应触屏事件
		detector.setIsLongpressEnabled(true);
		// 按实际屏幕相对320x480的比例缩放
		scaleWidthPercent = GMIDlet.screenWidth / 1f / SCREEN_WIDTH;
		scaleHeightPercent = GMIDlet.screenHeight / 1f / SCREEN_HEIGHT;
		if(!isFree)
		{
			msg = new Message();
		}
	}
	
	static float scaleWidthPercent;
	static float scaleHeightPercent;
	
	/**
	 * The per-frame draw step; save and restore bracket the scale and clip so they do not leak
	 * into later canvas use.
	 */
	protected void paint(Canvas  g2) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException, FileNotFoundException{
		g2.save();
		// Scaling and bitmap filtering are applied only when the screen differs from 320x480.
		if(scaleWidthPercent != 1 || scaleHeightPercent != 1)
		{
			g2.scale(scaleWidthPercent , scaleHeightPercent);
			g2.setDrawFilter(new PaintFlagsDrawFilter (0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		}
		g2.clipRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		gameTime++;
		//处理触屏游戏逻辑
		if(lastdraggedX != 0 && lastdraggedY != 0 && Engine.pressID != -1) {
			if(Math.abs(draggedX - lastdraggedX) > 3	)
			{
				mx = draggedX - lastdraggedX;
			}
			else
				mx = 0;
			if(Math.abs(draggedY - lastdraggedY) > 3)
			{
				my = draggedY - lastdraggedY;
			}
			else
				my = 0;
			System.out.println("my = " + my);
			Engine.sprite[Engine.pressID].isLeft = draggedX - pressX > 0?false:true;
			Engine.sprite[Engine.pressID].isUp = draggedY - pressY > 0?false:true;
		}
		

		Engine.drawScreenFlash(); // 画屏幕特效
		// When the fade completes, the queued state takes over; in mode 1 gameStatus was already
		// set by setST, so only the flags reset.
		if (isSkip && drawChangeStatusEffect()) {
			gameStatus = nextStatus;
			isSkip = false;
			alfIndex = 0;
		}
		
		switch (gameStatus) {
		case ST_SP:
			drawSP(g2, paint);
			break;
		case ST_CP:
			drawCP(g2, paint);
			break;
		case ST_ISSOUND:
			drawSound();
			break;
		case ST_LOADOPEN:
			break;
		case ST_LOADING:
			break;
		case ST_OPEN:
			// The menu-style screens skip drawing while the app-level pause flag is set.
			if (!GMIDlet.pauseGameFlag) {
				drawOpen(0);
			}
			break;
		case ST_PLAY:
			// The frame is queued before the logic step runs, so the picture shows the state from
			// before this frame's update.
			engine.drawGame(g2, paint); // 画游戏
			engine.runGame(); // 游戏逻辑运算
			break;
		case ST_WORLD:
			if (GMIDlet.pauseGameFlag == false) {
				drawCleanScreen(g2, 0xff063937, paint);
				drawWorld((short) 0);
			}
			break;
		case ST_ABOUT:
			if (!GMIDlet.pauseGameFlag) {
				drawAbout(0, g2);
			}
			break;
		case ST_PAUSE:
			pauseDraw(g2, paint);
			break;
		case ST_HELP:
			if (!GMIDlet.pauseGameFlag) {
				drawHelp(0, g2);
			}
			break;
        // Shows the loading text, and calls Engine.sourceManager on every frame in which loading
        // has completed while the state is still ST_LOADNEXT.
        case ST_LOADNEXT:
        	drawCleanScreen(g2, 0xff063937, paint);
        	drawLoad(Map.setOffX, Map.setOffY);
			if (Engine.loadCompleted) {
				Engine.sourceManager(SM_TYPE);
			}
			break;
		}
		// While the finger is down the current sample becomes the previous one for the next
		// frame's delta; after release both are zeroed, which the check at the top reads as no
		// sample.
		if(isRealeased == false) {
			lastdraggedX = draggedX;
			lastdraggedY = draggedY;
		}
		else {
			lastdraggedX = 0;
			lastdraggedY = 0;
		}
		
		// Overlay events are not drawn over the pause screen.
		if (gameStatus != ST_PAUSE)
			systemEventDraw();//系统事件
		// Everything added through Tools during this frame becomes visible only here, so this call
		// must come after all drawing for the frame.
		Tools.drawAll(g2, paint); // 画影片
		g2.restore();
	}
	private void drawLoad(int x,int y) {
		Tools.addRect(Map.setOffX, Map.setOffY, SCREEN_WIDTH, SCREEN_HEIGHT, true, (byte) 0, 0xff063937,0);
		// Cycles 0,0,1,1,2,2 with gameTime, so the dots change every two frames; gameTime 7 gives
		// 7 % 6 = 1, then 1 / 2 = 0, so one dot.
		int loadTime = gameTime % 6  / 2;
		Tools.addString("加载中" + (loadTime == 0 ? "." :
			loadTime == 1 ? ".." : "..."), Map.setOffX + 160, Map.setOffY + 240, (byte) 1, 0xFFFFFFFF, 0, 18);
		index++;
	}

	/**
	 * Sets the state in one of three ways. Mode STR_NULL switches at once with no fade. STR_HELP
	 * switches at once and fades in from black. STR_ABOUT keeps the current screen while it
	 * darkens and switches at the end of the fade. Any other mode only records lastStatus and
	 * withStatus.
	 */
	public static void setST(byte st, int with) {
		index = 0;
		lastStatus = gameStatus;
		withStatus = (byte) with;
		switch (withStatus) {
		case STR_NULL:
			gameStatus = st;
			isSkip = false;
			break;
		case STR_HELP:
			gameStatus = st;
			nextStatus = st;
			alfIndex = 0;
			isSkip = true;
			break;
		case STR_ABOUT:
			nextStatus = st;
			alfIndex = 0;
			isSkip = true;
			break;
		}
	}
	/**
	 * Queues one fade frame and reports completion: in mode 1 the colour runs from alfCol[14] down
	 * to alfCol[0], otherwise upward. On the 15th call alfIndex reaches 15, resets to 0, and the
	 * method returns true.
	 */
	public static boolean drawChangeStatusEffect() {
		int color = alfCol[withStatus == 1 ? alfCol.length - 1 - alfIndex
				: alfIndex];
		Tools.addRect(Map.setOffX, Map.setOffY, Map.screenWidth,
				Map.screenHeight, true, (byte) 13, color, Data.L_MAX);
		alfIndex++;
		if (alfIndex >= alfCol.length) {
			alfIndex = 0;
			return true;
		}
		return false;
	}
	/**
	 * 闪屏
	 *
	 */
	private void drawSP(Canvas g, Paint p) {
		// On the first frame of the splash, starts loading the menu resources.
		if (index == 0) {
			Engine.sourceManager(Engine.SM_INITMENU);
		}
		drawCleanScreen(g, 0xffffffff, p);
		Tools.addString("努力加载中" + (gameTime % 3 == 0 ? "·"
				: (gameTime % 3 == 1) ? "··" : "···"), SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, (byte) 4, 0xff000000,
				0, 24);
		index++;
		// Shows the splash for at least 20 frames, then waits for Engine.loadCompleted; the music
		// setting decides only the sound flags, since both branches go on to the same state.
		if (index >= 20) {
			if (Engine.loadCompleted) {
				if (GMIDlet.isMusicEnabled()) {
					Sound.isPlayBG = true; //播放
					Sound.isPlayEffect = true;
					Engine.tonextST(ST_ISSOUND, ST_OPEN);
				} else {
					Sound.isPlayBG = false;
					Sound.isPlayEffect = false;
					Engine.tonextST(ST_ISSOUND, ST_OPEN);
				}
				Record.writeDB(Engine.FILE_NAME, 4);
			}

		}
	}

	/**
	 * drawCP
	 *
	 */
	private void drawCP(Canvas g, Paint p) {
		drawCleanScreen(g, 0xff000000, p);
		// Decodes the bitmap on each call and centres it; a 200-pixel-wide image lands at setOffX
		// + 60.
		Bitmap cp = BitmapFactory.decodeResource(res, R.drawable.cp);
		g.drawBitmap(cp, Map.setOffX + (SCREEN_WIDTH - cp.getWidth()) / 2,
				Map.setOffY + (SCREEN_HEIGHT - cp.getHeight()) / 2, null);
		index++;
		if (index >= 20) {
			if (Engine.loadCompleted) {
				// Mode 1 switches to the sound prompt at once and fades it in, after which the
				// bitmap is recycled.
				GCanvas.setST(ST_ISSOUND, 1);
				cp.recycle();
			}
		}

	}

	// 是否开启声音

	private void drawSound() {

		Engine.drawColorScreenBG(0xFF000000, 0);
		Tools.addImage(6, 5, 160, 454, (byte) 4, (byte) 0, 0);
	}
	// 开始菜单
	private void drawOpen(int lev) {
		drawMenuBG();
		if (step_menu > 0) {
			index++;
		}
		int sx = Map.setOffX + Map.screenWidth / 2;
		int sy = Map.setOffY + Map.screenHeight / 2;
		int[] array = { 270, 250, 230, 210, 190, 170, 150};
		int[] array2 = { 330, 320, 310, 300, 290, 280, 270};
		Tools.addImage(2, 0, sx, sy, (byte) 4, (byte) 0, lev);

		// Reset before recomputing, so the unlock level always reflects the current
		// Engine.biggestRank.
		tempLock = 0;
		unLockStreetArea();

		if(Engine.menuStatus == 0)
		{
			Tools.addImage(7, (gameTime / 70) % (tempLock + 1), sx, sy + 60, (byte) 4, (byte) 0, lev);
		}
		if(Engine.menuStatus == 1) {
			if(unLockGirlIndex > tempLock)
				unLockGirlIndex = 0;
			Tools.addImage(7, unLockGirlIndex, sx, sy + 60, (byte) 4, (byte) 0, lev);
		}
		// 盒子上面
		Tools.addImage(2, 3, sx, 0, (byte) 3, (byte) 0, lev);
		if(Engine.menuStatus == 1) {
			// The pressed-button image shows only after the drop-in animation has reached its last
			// step.
			if(Engine.buttonFlag && step_menu == array.length - 1) { 
				Tools.addImage(2, 2, sx, sy + array[step_menu], (byte) 4, (byte) 0, lev);
			}
			else {
				Tools.addImage(2, 1, sx, sy + array[step_menu], (byte) 4, (byte) 0, lev);
			}
			if (step_menu < array.length - 1) {
					step_menu++;
				Tools.addMask(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0x88000000, lev);
			} else if (gameTime % 5 != 0 && tempLock > 0){ 
				Tools.addColorString("点击屏幕切换美女", 160, 432, (byte) 4, 0xFFEAA854, 0xFF9C3502, 0, 18);
			} 
			// 4包公仔
			for (int i = 0; i < 4; i++) {
				Tools.addImage(2, 5 + i, array2[step_menu], i * 50 + 160,
						(byte) 4, (byte) 0, lev);
			}
		}
		if(gameTime % 5 != 0 && Engine.menuStatus == 0)
		Tools.addColorString("请点击屏幕继续", 160, 400, (byte) 4, 0xFFEAA854, 0xFF9C3502, 0, 18);

	}
	private void drawAbout(int lev ,  Canvas g2) {
		drawCleanScreen(g2, 0xFF063937, paint);	   
	    for(int i = 0 ; i < aboutInfo.length ;i++)
	    {
	    	// One line per 25 pixels, starting at y = 25.
	    	Tools.addString(aboutInfo[i] , 20 ,  25 + i * 25	, (byte) 0 , 0xFFFFFFFF,lev,18);
	    }
    	Tools.addImage(2, 4, 270, 440, (byte) 4, (byte) 0, lev);
	}
	
	/**
	 * Maps the best rank reached to an unlock level; biggestRank 45 gives 2, and any rank of 250
	 * or more gives 9.
	 */
	public void unLockStreetArea() {
		// 按最高关卡解锁街区
		if (Engine.biggestRank < 4)
			tempLock = 0;
		else if (Engine.biggestRank < 30)
			tempLock = 1;
		else if (Engine.biggestRank < 50)
			tempLock = 2;
		else if (Engine.biggestRank < 80)
			tempLock = 3;
		else if (Engine.biggestRank < 110)
			tempLock = 4;
		else if (Engine.biggestRank < 140)
			tempLock = 5;
		else if (Engine.biggestRank < 170)
			tempLock = 6;
		else if (Engine.biggestRank < 210)
			tempLock = 7;
		else if (Engine.biggestRank < 250)
			tempLock = 8;
		else if (Engine.biggestRank < 300)
			tempLock = 9;
		else
			tempLock = 9;
	}
	/**
	 * Draws a 5-by-2 grid of district tiles numbered n = i * 2 + j: unlocked tiles use frame 20 +
	 * n and locked ones 30 + n. For n = 5 (i = 2, j = 1) the tile sits at x 222, y 188. The
	 * highlighted slot, index, shows a portrait from group 7 if unlocked, otherwise group 5 frame
	 * index + 10, and a cursor animated through frames 41 to 46.
	 */
	private void drawWorld(short lev) {
		Tools.addImage(5, 40, Map.setOffX, Map.setOffY, (byte) 0, (byte) 0, lev);
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 2; j++) {
				if (i * 2 + j <= tempLock)
					Tools.addImage(5, i * 2 + j + 20, j * 96 + 126, i * 95 - 2, (byte) 0, (byte) 0, lev + 10);
				else
					Tools.addImage(5, i * 2 + j + 30, j * 96 + 126, i * 95 - 2, (byte) 0, (byte) 0,
							lev + 10);
			}
		}
		if(index <= tempLock) {
			if (index == 3 || index == 7 || index == 9)
				Tools.addImage(7, index, -80, 100, (byte) 0, (byte) 0, lev );
			else
				Tools.addImage(7, index, -30, 100, (byte) 0, (byte) 0, lev);
			// Dialogue shows only when no overlay event is active and the current talk has not
			// ended; talkInfo must already be filled by initWorldTalk.
			if (systemEvent == SYS_NULL && !isTalkOver)
				drawWorldTalk(50, 50, lev + 100);
		}
		else {
			if (index == 3 || index == 7 || index == 9)
				Tools.addImage(5, index + 10, -50, 100, (byte) 0, (byte) 0, lev);
			else
				Tools.addImage(5, index + 10, -30, 100, (byte) 0, (byte) 0, lev);
		}
		// The cursor frame advances every 4 frames over 6 frames, placed over tile index using the
		// same column and row spacing as the grid.
		Tools.addImage(5, gameTime / 4 % 6 + 41, (index % 2) * 96 + 118,
				(index / 2) * 95 - 4, (byte) 0, (byte) 0, lev + 10);

	}

	/**
	 * 画清除屏幕
	 *
	 */
	public void drawCleanScreen(Canvas g, int color, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		g.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, paint);
	}

	public void drawMenuBG() {
		Engine.drawColorScreenBG(0xFF000000, 0); // 画背景
	}
	
	/**
	 * Cuts a string into chunks of maxChar, rounding the count up: 25 characters with maxChar 11
	 * give 11, 11 and 3. An empty string gives an empty array.
	 */
	public static String[] changeString(String str, int maxChar) {
		byte strLines = (byte) ((str.length() + maxChar - 1) / maxChar);
		String strList[] = new String[strLines];
		for (int i = 0; i < strLines; i++)
			strList[i] = str.substring(i * maxChar, Math.min(i * maxChar
					+ maxChar, str.length()));
		return strList;
	}

	/**
	 * Returns false only when no overlay is active, telling onTouchEvent to pass the touch on. A
	 * touch while the banner holds at step 3 lets it slide out, a dialogue touch may turn the
	 * page, and other event kinds simply absorb the touch.
	 */
	private boolean systemEventCtrl() {
		switch (systemEvent) {
		case SYS_NULL:
			return false;
		case SYS_INFO:
			if (infoTime == 3)
				infoTime = 4;
			break;
		case SYS_TALK:
			talkCtrl(getXY[0], getXY[1]);
			break;

		}
		return true;
	}

	private void systemEventDraw() {
		switch (systemEvent) {
		case SYS_INFO:
			drawInfo(Map.setOffX, Map.setOffY, Data.L_INFO);
			break;
		case SYS_TALK:
			drawTalk(0, 0, Data.L_INTERFACE);
			break;
		default:
			break;
		}
	}

	/**
	 * Converts each line to the character/colour form and shows the banner, unless a SYS_TEACH
	 * event is active, in which case the text is prepared but systemEventDraw does not draw it.
	 */
	public static void setInfo(String str[]) {
		infoTime = 0;
		infoStr = new char[str.length][2][];
		for (int i = 0; i < str.length; i++) {
			changeString(str[i], infoStr[i]);
		}
		if (systemEvent != SYS_TEACH)
			systemEvent = SYS_INFO;
	}

	/**
	 * Steps infoTime 0 to 3 to slide in, holds at 3 until systemEventCtrl sets 4, then slides out
	 * over 4 to 7. When it reaches 8 (the length of addX), it becomes 10 and the event clears. The
	 * second banner half is mirrored 152 pixels to the right.
	 */
	public void drawInfo(int x, int y, int layer) {
		if(infoStr == null)return;
		int strNum = 1;
		if (infoStr.length == 1)
			strNum = (infoStr[0][0].length + INFO_MAX - 1) / INFO_MAX;
		int sx = x;
		int sy = y + 240;
		Tools.addImage(6, 4, addX[infoTime] + sx, sy + 30, (byte) 2, (byte) 0, layer);
		Tools.addImage(6, 4, addX[infoTime] + sx + 152, sy + 30, (byte) 2,
				(byte) 1, layer);
		sx += 80 + addX[infoTime];
		if (infoStr.length == 1)
			sy -= strHeight / 2 - 5;
		else
			sy -= strHeight / 2 + 2;
		for (int i = 0; i < infoStr.length; i++) {
			Tools.addChars2(infoStr[i], sx, sy + i * strHeight + 20, strHeight,
					strHeight, infoStr.length == 1 ? INFO_MAX : 99,
					(byte) 4, layer,18);
		}
		if (infoTime != 3 && infoTime != 10)
			infoTime++;
		if (infoTime == addX.length) {
			infoTime = 10;
			systemEvent = SYS_NULL;
		}
	}

	/**
	 * Resets the page window and counters so the next drawWorldTalk starts on the first page.
	 */
	public void initWorldTalk(String info) {
		talkInfo = new char[2][];
		changeString(info, talkInfo);
		talkkeyPressed = false;
		isTalkOver = false;
		isTalkStart = true;
		talkIndex = startIndex = endIndex = 0;
	}

	/**
	 * Reveals one character every other frame, up to a 30-character page, and turns the page on
	 * the 81st call after the last turn. A 45-character text shows 0 to 30, then 30 to 45; the
	 * next turn finds endIndex at 45 and ends the talk.
	 */
	public void drawWorldTalk(int x, int y, int lev) {
		Tools.addZoomImage(6, 2, 160, 480, 0.94, (byte) 4, (byte) 2,
				lev);
		talkMax = talkInfo[0].length;
		if (talkkeyPressed) {
			talkkeyPressed = false;
			startIndex = endIndex;
			if (endIndex >= talkMax) {
				isTalkOver = true;
				isTalkStart = false;
				return;
			}
		}
		// Centres a 10-column line: (320 - 10 * 18) / 2 = 70, drawn 40 pixels further left.
		int tx = x + (SCREEN_WIDTH - COL_MAX2 * strHeight) / 2;
		int ty = y + SCREEN_HEIGHT / 2;
		Tools.addChars(talkInfo, tx - 40, ty - 13,
				strHeight, 33, startIndex, endIndex, COL_MAX2, (byte) 1, lev);
		if (endIndex < Math.min(startIndex + COL_MAX2 * ROW_MAX2, talkMax)
				&& gameTime % 2 == 0)
			endIndex++;
		if (talkIndex++ >= 80) {
			talkIndex = 0;
			talkkeyPressed = true;
		}

	}

	/**
	 * Always resets the page window and converts the text. The portrait, speaker and SYS_TALK
	 * setup happen only when theBI is false and talkCounts is 0; otherwise the call replaces the
	 * text inside a running talk. talkkeyPressed makes the first drawTalk show a whole page at
	 * once.
	 */
	public static void initTalk(int icon, int pos, int face, String str,
			String talk, boolean theABattle, boolean theBI) {
		startIndex = endIndex = 0;
		changeString(talk, talkInfo);
		isTheBI = theBI;
		isTheBattle = theABattle;// 特殊系统事件标记
		if (!theBI && talkCounts == 0) {// 剧情或引导不加载头像

			talkIndex = 0;
			iconID = icon;
			iconPos = pos;
			faceID = face;
			speaker = str;
			if (!speaker.equals("null"))
				speaker = str;
			systemEvent = SYS_TALK;
			talkkeyPressed = true;
			isTalkOver = false;
			isNextTalk = false;
			try {
				Tools.loadImages(7, new String[] { String.valueOf(iconID) });
				// 提前下一个提高预读

				if ((Engine.biggestRank == 4 && Engine.gameRank == 4 && !isTheBattle)
						|| (Engine.biggestRank == 30 && Engine.gameRank == 30)
						|| (Engine.biggestRank == 50 && Engine.gameRank == 50)
						|| (Engine.biggestRank == 80 && Engine.gameRank == 80)
						|| (Engine.biggestRank == 110 && Engine.gameRank == 110)
						|| (Engine.biggestRank == 140 && Engine.gameRank == 140)
						|| (Engine.biggestRank == 170 && Engine.gameRank == 170)
						|| (Engine.biggestRank == 210 && Engine.gameRank == 210)
						|| (Engine.biggestRank == 250 && Engine.gameRank == 250)
						|| (Engine.biggestRank == 300 && Engine.gameRank == 300)
						) {
					Tools.loadImages(7,
							new String[] { String.valueOf(iconID + 1) });
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On a page turn, when the text is used up, a follow-up text may be chained in: once at rank
	 * 30, and five parts at rank 50, counted by talkCounts. Otherwise the talk ends, the event
	 * clears and image group 7 is released. A normal turn shows the whole next page at once: a
	 * 50-character text gives 0 to 22, 22 to 44, then 44 to 50.
	 */
	public static void drawTalk(int x, int y, int lev) {
		Tools.addMask(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0x88000000, lev);
		int max = talkInfo[0].length;
		if (talkkeyPressed) {
			talkkeyPressed = false;
			startIndex = endIndex;
			if (endIndex >= max) {

				if (Engine.biggestRank == 30 && Engine.gameRank == 30
						&& !isNextTalk) {
					isNextTalk = true;
					initTalk(0, 0, 0, "", GMIDlet.me.getResources().getString(
							R.string.street_2_end2), false, true);
					return;
				} else if (Engine.biggestRank == 50 && Engine.gameRank == 50
						&& !isNextTalk) {
					talkCounts++;
					int id = R.string.street_3_end2;
					boolean flag = false;
					switch (talkCounts) {
					case 1:
						id = R.string.street_3_end2;
						flag = true;
						break;
					case 2:
						id = R.string.street_3_end3;
						flag = false;
						break;
					case 3:
						id = R.string.street_3_end4;
						flag = true;
						break;
					case 4:
						id = R.string.street_3_end5;
						flag = false;
						break;
					case 5:
						id = R.string.street_3_end6;
						flag = true;
						isNextTalk = true;
						break;
					default:
						break;
					}
					// Parts with flag set keep the current portrait and use the left layout; the
					// others pass false, but because talkCounts is already above 0, initTalk still
					// skips the setup.
					initTalk(flag ? iconID : 0, 0, 0, "", GMIDlet.me.getResources().getString(
							id), false, flag);
					return;
				}

				systemEvent = SYS_NULL;

				isTalkOver = true;
				Tools.removeImageGroup(7);
				return;
			}
			if (endIndex < startIndex + COL_MAX * ROW_MAX)
				endIndex = Math.min(startIndex + COL_MAX * ROW_MAX, max);
			else
				startIndex = endIndex;
		}

		drawTalkBox(x, y + SCREEN_HEIGHT, lev);
		drawHeadIcon(x, y, lev);
		drawSpeaker(x, y + SCREEN_HEIGHT - 74, lev);

		int tx, ty;
		// Text starts at x 61 ((320 - 198) / 2) for the left layout, or x 88 ((375 - 198) / 2)
		// when the portrait is on the right.
		if (faceID != 0 || isTheBI) {
			// 左面

			tx = x + (SCREEN_WIDTH - COL_MAX * strHeight) / 2;
		} else {
			// 右面
			tx = x + (375 - COL_MAX * strHeight) / 2;
		}

		ty = y + 120;
		// Text appears only once the box has finished sliding in; the one-by-one reveal matters
		// only when a chained text arrives without a page turn.
		if (talkIndex >= 5) {
			Tools.addChars(talkInfo, tx, ty - 23 * 2, strHeight, 32,
					startIndex, endIndex, COL_MAX, (byte) 1, lev);
			if (endIndex < Math.min(startIndex + COL_MAX * ROW_MAX, max))
				endIndex++;
		}
	}

	/**
	 * A touch anywhere turns the page, but only after the slide-in has finished.
	 */
	void talkCtrl(int x, int y) {
		if (Engine.comparePosition(x, y, new int[] { 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT })
				&& talkIndex == 5) {
			talkkeyPressed = true;
		}
	}

	private static void drawSpeaker(int x, int y, int lev) {
	}

	/**
	 * The portrait slides with talkIndex 0 to 5: x runs from -46 to 104 on the right-hand layout
	 * and from 414 to 264 on the left. At unlock ranks, the preloaded next portrait appears
	 * mirrored at the left-hand position. drawTalk calls drawTalkBox first, so talkIndex is
	 * already updated.
	 */
	private static void drawHeadIcon(int x, int y, int lev) {
		if (faceID == 0) {
			// 右面
			Tools.addImage(7, iconID, talkIndex * 30 - 46, 296, (byte) 4, (byte) 0,
					lev);
		} else {
			// 左面
			Tools.addImage(7, iconID, 414 - talkIndex * 30, 296, (byte) 4, (byte) 0,
					lev);
		}
		if ((Engine.biggestRank == 4 && Engine.gameRank == 4 && !isTheBattle)
				|| (Engine.biggestRank == 30 && Engine.gameRank == 30)
				|| (Engine.biggestRank == 50 && Engine.gameRank == 50)
				|| (Engine.biggestRank == 80 && Engine.gameRank == 80)
				|| (Engine.biggestRank == 110 && Engine.gameRank == 110)
				|| (Engine.biggestRank == 140 && Engine.gameRank == 140)
				|| (Engine.biggestRank == 170 && Engine.gameRank == 170)
				|| (Engine.biggestRank == 210 && Engine.gameRank == 210)
				|| (Engine.biggestRank == 250 && Engine.gameRank == 250)
				|| (Engine.biggestRank == 300 && Engine.gameRank == 300)
				) {
			Tools.addImage(7, iconID + 1, 414 - talkIndex * 30, 296, (byte) 4, (byte) 1,
					lev);
		}
	}

	/**
	 * The box slides from x -120 to 180, or mirrored from 455 to 155, and raises talkIndex to its
	 * cap of 5, which gates text drawing and talkCtrl.
	 */
	static void drawTalkBox(int x, int y, int lev) {
		if (faceID == 0 && !isTheBI) {
			// 右面

			Tools.addImage(6, 2, talkIndex * 60 - 120, 110, (byte) 4, (byte) 0,
					lev);
		} else {
			// 左面

			Tools.addImage(6, 2, 455 - talkIndex * 60, 110, (byte) 4, (byte) 1, lev);
		}
		if (talkIndex < 5)
			talkIndex++;
	}

	/**
	 *
	 * 将源字符串转换为包含所需的换行处理以及干扰字符的字符数组，并输出到输出参数中
	 *
	 * @param str
	 *            源字符串
	 *
	 * @param outPut
	 *            经过处理的字符数组
	 */

	public synchronized static void changeString(String str, char[][] outPut) {
		int strLen = str.length(), tempLen = strLen;
		for (int i = 0; i < strLen; i++) {
			if (str.charAt(i) == '#') {
				tempLen -= 2;
			}
		}
		outPut[0] = new char[tempLen];
		outPut[1] = new char[tempLen];
		int i, c = 0;
		char col = 'D';
		for (i = 0; i < strLen; i++) {
			char chr = str.charAt(i);
			if (chr == '#') {
				col = str.charAt(++i);
			} else {
				outPut[0][c] = chr;
				outPut[1][c] = col;
				c++;
			}
		}

	}

	/**
	 * Pauses any state above 0, so the splash (0) never pauses. It does nothing when already
	 * paused or while Message.sendpp is set, so pauseSt keeps the state from before the first
	 * pause.
	 */
	public void showNotify() {
		if (gameStatus == ST_PAUSE || Message.sendpp) {
			return;
		}
		if (gameStatus > 0) {
			Sound.pauseCurMusic();
			pauseSt = gameStatus;
		
			gameStatus = ST_PAUSE;
		}
	}
	
	public void hideNotify() {
		if (gameStatus == ST_PAUSE || Message.sendpp) {
			return;
		}
		if (gameStatus > 0) {
			Sound.pauseCurMusic();
			pauseSt = gameStatus;
		
			gameStatus = ST_PAUSE;
		}
	}

	/**
	 * Draws straight onto the canvas, blinking red one frame in three, and puts the text alignment
	 * back to LEFT because this Paint is shared.
	 */
	void pauseDraw(Canvas g, Paint p) {
		p.setColor(0xff000000);
		g.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, p);
		p.setColor(gameTime % 3 == 0 ? 0xffff0000 : 0xffffffff);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(18);
		g.drawText("暂 停", 160, 240, p);
		g.drawText("点击屏幕返回", 160, 280, p);
		p.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Returns to the state saved at pause, and resumes music only if background music is enabled.
	 */
	static void pauseCtrl() {
		gameStatus = pauseSt;
		if (Sound.isPlayBG)
			Sound.playCurMusic();
	}

	/**
	 * The help lines shown run from startPages up to, but not including, endPages; moveDir times
	 * step is added to the scroll offset each frame.
	 */
	static int startPages = 0, endPages = 5;
	static boolean isLast = false;
	static byte moveDir = 0;
	static final byte step = 5;
	//数据初始化
	static void init() throws IOException {
		int code = 0;
		Vector<String> v = new Vector<String>();
		String[] str = Message.splitString(
				Script.loadTxt("gameInfo.txt"), "\n");
		for (int i = 0; i < str.length; i++) {
			if (code == 0) {
				if (str[i].indexOf("<help") != -1) {
					code = STR_HELP;
				} else if (str[i].indexOf("<about") != -1) {
					code = STR_ABOUT;
				} else if (str[i].indexOf("<game") != -1) {
					code = STR_GAME;
				} else if (str[i].indexOf("<dis") != -1) {
					code = STR_DIS;
				} else if (str[i].indexOf("<load") != -1) {
					code = STR_LOAD;
				}

			} else {
				if (str[i].indexOf("/>") != -1) {
					switch (code) {
					case STR_HELP:
						helpInfo = new String[v.size()];
						v.copyInto(helpInfo);
						break;

					case STR_ABOUT:
						aboutInfo = new String[v.size()];
						v.copyInto(aboutInfo);
						break;
					case STR_GAME:
						
						break;
					case STR_DIS:
						break;
					case STR_LOAD:
						loadInfo = new String[v.size()];
						v.copyInto(loadInfo);
						break;
					}
					code = 0;
					v.removeAllElements();
				} else {
					v.addElement(str[i]);
				}
			}
		}
	}

	private void drawHelp(int lev, Canvas g2) {
		int sX, sY;
		sX = sY = 20;
		// 8 pixels of extra spacing on an 18-pixel line height gives 26 pixels between rows.
		int width = 320, height = 350, space = 8;

		drawCleanScreen(g2, 0xFF063937, paint);	
		drawStrList(helpInfo, sX, sY, width, height, strHeight + space, lev);
		Tools.addImage(2, 4, 270, 440, (byte) 4, (byte) 0, lev);
		// The page arrows blink with GMIDlet.gameIndex; "<<" shows on the second page and ">>" on
		// the first.
		if(startPages == 5)
		Tools.addString("<<", 60, 380, (byte) 0, GMIDlet.gameIndex % 3 == 0?0xFFFFFFFF:0xFFFF0000, lev, 24);
		if(startPages == 0)
		Tools.addString(">>", 240, 380, (byte) 0, GMIDlet.gameIndex % 3 == 0?0xFFFFFFFF:0xFFFF0000, lev, 24);
	}

	static int strListOff;
	/**
	 * Fits (w - 4) / (strWidth + 9) characters per line, so 316 / 20 = 15 at width 320. Each
	 * string continues below the rows already used. endPages must not exceed the array length. The
	 * scroll offset is then clamped to between 0 and endY - h, with 0 winning when the text is
	 * shorter than the box.
	 */
	public static void drawStrList(String str[], int x, int y, int w, int h,
			int deltaY, int lev) {
		int cutNum = (w - 4) / (strWidth + 9);
		Tools.addClip(x, y, w, h, lev);
		int rows = 0;
		for (int i = startPages; i < endPages; i++) {
			rows += drawString(str[i], x, rows * deltaY + (y + 14), deltaY, -1, lev, cutNum, (byte) 0);
		}
		Tools.restoreClip(lev);
		int endY = rows * deltaY;
		strListOff += moveDir * step;
		isLast = strListOff >= endY - h;
		strListOff = Math.min(endY - h, strListOff);
		strListOff = Math.max(0, strListOff);
	}

	/**
	 * Always draws at least one line, even for an empty string. A 40-character string with cutNum
	 * 15 draws 3 lines at y, y + dy and y + 2dy and returns 3. cutNum must be positive, or start
	 * never advances.
	 */
	public static int drawString(String str, int x, int y, int dy, int col,
			int lev, int cutNum, byte anchor) {
		int start = 0, len = str.length(), cutCount = 0;
		int size = 18;
		do {
			int end = Math.min(start + cutNum, len);
			String strTemp = str.substring(start, end);
			Tools.addString(strTemp, x, y + cutCount * dy, anchor, col,
					lev, size);
			cutCount++;
			start = end;
		} while (start < len);
		return cutCount;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ScreenW = getWidth();
		ScreenH = getHeight();
		drawThread=new DrawThread(this, getHolder());
		drawThread.isViewOn=true;
		if(drawThread.isAlive()==false){
			drawThread.start();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}  

	/**
	 * Divides by the paint scale to get logical coordinates; on 480x800, a touch at (240, 400)
	 * becomes (160, 240). systemEventCtrl runs on every touch-down, and an active overlay absorbs
	 * the touch unless the game is paused.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getXY[0] =  (int) (event.getX() / scaleWidthPercent);
		getXY[1] =  (int) (event.getY() / scaleHeightPercent);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(systemEventCtrl() && gameStatus != ST_PAUSE ) {
				break;
			}
			try {
				pressX = getXY[0];
				pressY = getXY[1]; 
				engine.buttonPress(getXY[0], getXY[1]); 
				engine.midMenuPressed(getXY[0], getXY[1]);
				isRealeased = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags count only with no overlay and rankStatus 0. If no button was hit on the
			// press, each move retries the hit test, so sliding onto a button can still register.
			if(systemEvent == SYS_NULL && Engine.rankStatus == 0) {
				try {
					draggedX = getXY[0];
					draggedY = getXY[1]; 
					++pressTime;
					if(Engine.buttonID == -1) engine.buttonPress(getXY[0], getXY[1]);
					engine.midMenuDragged(getXY[0], getXY[1]);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(systemEvent == SYS_NULL) {
				try { 
					engine.midMenuReleased(getXY[0], getXY[1]); 
					// Snaps the released sprite to the nearer grid line on each axis; a sprite
					// already aligned gets no automatic move. With a tile width of 50 and x - OFFX
					// = 130 (remainder 30), both directions target 160. At exactly half a tile,
					// right or down rounds back and left or up rounds forward.
					if(Engine.pressID != -1 && Engine.rankStatus == 0) {
						//向右
						if(!Engine.sprite[Engine.pressID].isLeft && (Engine.sprite[Engine.pressID].x - OFFX) % Map.tileWidth != 0) {
							//越过半格时对齐到下一格
							if((Engine.sprite[Engine.pressID].x - OFFX) % Map.tileWidth > Map.tileWidth / 2)
								Engine.sprite[Engine.pressID].nextX = (short) ((Engine.sprite[Engine.pressID].x - OFFX) / Map.tileWidth * Map.tileWidth + Map.tileWidth + OFFX);
							else 
								Engine.sprite[Engine.pressID].nextX = (short) ((Engine.sprite[Engine.pressID].x - OFFX) / Map.tileWidth * Map.tileWidth + OFFX);
							Engine.sprite[Engine.pressID].setStatus(Sprite.STATUS_AUTOMOVE);
						}
						//向左
						if(Engine.sprite[Engine.pressID].isLeft && (Engine.sprite[Engine.pressID].x - OFFX) % Map.tileWidth != 0) {
							if(Map.tileWidth - (Engine.sprite[Engine.pressID].x - OFFX) % Map.tileWidth > Map.tileWidth / 2)
								Engine.sprite[Engine.pressID].nextX = (short) ((Engine.sprite[Engine.pressID].x - OFFX) / Map.tileWidth * Map.tileWidth +  OFFX);
							else
								Engine.sprite[Engine.pressID].nextX = (short) ((Engine.sprite[Engine.pressID].x - OFFX) / Map.tileWidth * Map.tileWidth + Map.tileWidth + OFFX);
							Engine.sprite[Engine.pressID].setStatus(Sprite.STATUS_AUTOMOVE);
						}
						//向下
						if(!Engine.sprite[Engine.pressID].isUp && (Engine.sprite[Engine.pressID].y - OFFY) % Map.tileHight != 0) {
							if((Engine.sprite[Engine.pressID].y - OFFY) % Map.tileHight > Map.tileHight / 2)
								Engine.sprite[Engine.pressID].nextY = (short) ((Engine.sprite[Engine.pressID].y - OFFY) / Map.tileHight * Map.tileHight + Map.tileHight + OFFY);
							else	
								Engine.sprite[Engine.pressID].nextY = (short) ((Engine.sprite[Engine.pressID].y - OFFY) / Map.tileHight * Map.tileHight + OFFY);
							Engine.sprite[Engine.pressID].setStatus(Sprite.STATUS_AUTOMOVE);
						}
						//向上
						if(Engine.sprite[Engine.pressID].isUp && (Engine.sprite[Engine.pressID].y - OFFY) % Map.tileHight != 0) {
							if(Map.tileHight - (Engine.sprite[Engine.pressID].y - OFFY) % Map.tileHight > Map.tileHight / 2)
								Engine.sprite[Engine.pressID].nextY = (short) ((Engine.sprite[Engine.pressID].y - OFFY) / Map.tileHight * Map.tileHight + OFFY);
							else
								Engine.sprite[Engine.pressID].nextY = (short) ((Engine.sprite[Engine.pressID].y - OFFY) / Map.tileHight * Map.tileHight + Map.tileHight + OFFY);
							Engine.sprite[Engine.pressID].setStatus(Sprite.STATUS_AUTOMOVE);
						}
						// Clearing pressID and all drag samples stops paint from applying further
						// deltas to this sprite.
						Engine.pressID = -1;
					}
					isRealeased = true;
					pressTime = 0;
					draggedX = 0;
					draggedY = 0;
					mx = 0;
					my = 0;
					lastdraggedX = 0;
					lastdraggedY = 0;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		return true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the flag that surfaceCreated set on the draw thread; the next surface creation
		// starts a fresh thread.
		drawThread.isViewOn=false;
	}

}
