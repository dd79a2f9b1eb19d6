/*
 * Models a block on a tile board. init derives its variant, size, facing and movement flags from
 * sprite data and the Data tables. Each move call either drags the pressed block by the canvas
 * delta or auto-slides it 25 pixels per frame toward nextX or nextY. roleMove splits a
 * displacement into capped steps; each step checks collisions through Engine.me.hitSprite and
 * clamps the block to the board. A status set with setStatus only takes effect on the next move
 * call.
 */
package com.sg.mivilix.yd;

public class Sprite {
	short pressX = 0;
	short pressY = 0;

	short nextX = 0;
	short nextY = 0;
	byte curStatus;
	byte nextStatus;
	short ID = 0;
	short moveLeft = 0;
	short canMove = 0;
	int mx;
	int my = 0;
	int faceDir;
	int x;
	int y;
	int index = 0;
	byte[] moveXY;
	public boolean isLeft;
	public boolean isUp, attackFrame;
	boolean visible = true;
	public static final byte STATUS_STOP = 0, STATUS_MOVE = 1,
			STATUS_AUTOMOVE = 2;
	public static final byte DIR_UP = 0, DIR_RIGHT = 1, DIR_DOWN = 2,
			DIR_LEFT = 3;
	public static final byte M_CURINDEX = 0, M_TRANS = 1, M_FRAMETIMES = 2,
			M_ADJUSTX = 3, M_ADJUSTXDGX = 4, M_ADJUSTY = 5, M_ADJUSTYDGX = 6;
	static boolean isAuto = false;
	int dir;
	int alf;
	short mode;
	byte frameTimes = 0;
	byte rushX;
	byte rushY;
	byte trans;
	private int motionLen;
	int sx;
	int sy;
	byte curIndex;
	short w;
	short h;

	public void init(short[][] spriteData) {

		this.dir = DIR_DOWN;
		// Item types 1 to 4, 5 to 8, 9 to 12 and 13 to 16 are each replaced by a value drawn from
		// Tools.nextInt for that group. Any other type keeps its value as the mode.
		mode = (byte) spriteData[ID][Map.ITEM_TYPE];
		switch (mode) {
		case 1:
		case 2:
		case 3:
		case 4:
			mode = (short) Tools.nextInt(1, 5);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			mode = (short) Tools.nextInt(6, 9);
			break;
		case 9:
		case 10:
		case 11:
		case 12:
			mode = (short) Tools.nextInt(10, 14);
			break;
		case 13:
		case 14:
		case 15:
		case 16:
			mode = (short) Tools.nextInt(15, 18);
			break;
		}

		// Item coordinates in the sprite data are halved to get pixel positions.
		x = spriteData[ID][Map.ITEM_X] / 2;
		y = spriteData[ID][Map.ITEM_Y] / 2;
		moveLeft = Data.car_Direction[mode];
		System.out.println("moveLeft=========" + moveLeft);
		canMove = (short) Data.car_CanMove[mode];

		dir = Data.car_Toface[mode];
		w = Data.car_Width[mode];
		h = Data.car_hight[mode];
	}

	void setRushXY(int x, int y) {
		this.rushX = (byte) x;
		this.rushY = (byte) y;
	}

	/**
	 *
	 * @param status
	 *            ----状态
	 * @param mir
	 *            ---是否镜像
	 */

	private void setMotionVaules(byte status, boolean mir) {

		// All values are read for the current animation index. The adjust values are subtracted
		// from sx and sy on every call and are never reset.
		curIndex = Engine.getMotinVaule(mode, status,
				M_CURINDEX, index);
		// When mirrored, the low bit of the stored transform is flipped.
		trans = mir ? (byte) (Engine.getMotinVaule(mode, status,
				M_TRANS, index) ^ 1) : Engine.getMotinVaule(
				mode, status, M_TRANS, index);

		sx += Engine.getMotinVaule(mode, status, mir ? M_ADJUSTXDGX
				: M_ADJUSTX, index)
				* -1;
		sy += Engine.getMotinVaule(mode, status, M_ADJUSTY, index) * -1;

		// The frame duration is reloaded only once the previous count has run out, so each frame
		// lasts that many move calls.
		if (frameTimes <= 0) {

			frameTimes = Engine.getMotinVaule(mode, status,
					M_FRAMETIMES, index);

		}

		motionLen = Engine.getMotionLength(mode, status);

	}

	void setStatus(byte status) {
		nextStatus = status;
	}

	public void move() {
		// The status requested by setStatus is adopted here, once per frame.
		if (curStatus != nextStatus) {
			curStatus = nextStatus;
		}
		switch (curStatus) {
		case STATUS_STOP:
		case STATUS_MOVE:
			setMotionVaules((byte) 0, false);

			switch (dir) {
			case DIR_UP:
			case DIR_DOWN:
				setMotionVaules((byte) 0, false);

				// Only the block whose ID matches Engine.pressID follows the vertical drag delta.
				int moveY = GCanvas.my;
				if (curStatus != STATUS_STOP && Engine.pressID == ID) {
					roleMove(0, moveY);
				}

				// Counts down the frame time. When it expires, the index advances and wraps to 0
				// at motionLen; frameTimes is then at most 0, so the next call reloads it.
				if (--frameTimes <= 0) {

					if (++index >= motionLen) {
						index = 0;
						frameTimes = 0;
					}
				}
				break;
			case DIR_LEFT:
			case DIR_RIGHT:

				int moveX = GCanvas.mx;
				if (curStatus != STATUS_STOP && Engine.pressID == ID) {
					roleMove(moveX, 0);
				}

				if (--frameTimes <= 0) {
					if (++index >= motionLen) {
						index = 0;
						frameTimes = 0;
					}
				}
				break;
			}
			break;
		case STATUS_AUTOMOVE:
			switch (dir) {
			case DIR_UP:
			case DIR_DOWN:

				setMotionVaules((byte) 0, false);

				// Steps 25 per frame and snaps to the target on overshoot, then stops. For
				// example, y = 100 and nextY = 160 gives 125, 150, 175, which is clamped to 160.
				if (!isUp) {
					roleMove(0, 25);
					if (y >= nextY) {
						y = nextY;
						setStatus(STATUS_STOP);
					}
				} else {
					roleMove(0, -25);
					if (y <= nextY) {
						y = nextY;
						setStatus(STATUS_STOP);
					}
				}

				if (--frameTimes <= 0) {
					if (++index >= motionLen) {
						index = 0;
						frameTimes = 0;
					}
				}
				break;
			case DIR_LEFT:
			case DIR_RIGHT:
				setMotionVaules((byte) 0, false); // 待机动作

				if (!isLeft) {
					roleMove(25, 0);
					if (x >= nextX) {
						x = nextX;
						setStatus(STATUS_STOP);
					}
				} else {
					roleMove(-25, 0);
					if (x <= nextX) {
						x = nextX;
						setStatus(STATUS_STOP);

					}
				}

				if (--frameTimes <= 0) {

					if (++index >= motionLen) {
						index = 0;
						frameTimes = 0;
					}
				}
				break;
			}
			break;
		}
	}

	public void roleMove(int mx, int my) {
		int vx = 25;
		int vy = 25;
		int diffX = mx;
		int diffY = my;
		// Moves along X fully before Y, in chunks of at most 25. For example, mx = 60 gives steps
		// of 25, 25 and 10, each checked for collisions.
		while (Math.abs(diffX) > vx) {
			roleMoveX(diffX > 0 ? vx : -vx);
			if (diffX > 0) {
				diffX -= vx;
			} else {
				diffX += vx;
			}
		}
		if (diffX != 0) {
			roleMoveX(diffX);
		}

		while (Math.abs(diffY) > vy) {
			roleMoveY(diffY > 0 ? vy : -vy);
			if (diffY > 0) {
				diffY -= vy;
			} else {
				diffY += vy;
			}
		}

		if (diffY != 0) {
			roleMoveY(diffY);
		}
	}

	public boolean roleMoveX(int mx) {
		boolean pass = true;

		if (mx != 0) {
			// A blocked step snaps x to a tile boundary measured from OFFX. Moving right floors
			// the position to the tile; moving left lands one tile further on.
			if (!canRun(x + mx, y)) {
				if (mx > 0) {
					x = (x + mx - GCanvas.OFFX) / Map.tileWidth * Map.tileWidth
							+ GCanvas.OFFX;
				} else {
					x = (x + mx - GCanvas.OFFX) / Map.tileWidth * Map.tileWidth
							+ GCanvas.OFFX + Map.tileWidth;
				}
				pass = false;
			} else {
				x += mx;
				pass = true;
			}
		}

		// Keeps x between OFFX and 310 - w. Mode 0 is only held back at 310 when y is not 228, so
		// at y = 228 it can pass the right edge.
		if (x <= GCanvas.OFFX) {
			x = GCanvas.OFFX;
			pass = false;
		} else if ((x >= 310 - w) && mode != 0) {
			x = 310 - w;
			pass = false;
		} else if (mode == 0 && (x >= 310) && y != 228) {
			x = 310 - w;
			pass = false;
		}
		return pass;
	}

	public boolean roleMoveY(int my) {
		boolean pass = true;

		if (my != 0) {

			if (!canRun(x, y + my)) {
				if (my > 0) {
					y = (y + my - GCanvas.OFFY) / Map.tileHight * Map.tileHight
							+ GCanvas.OFFY;
				} else {
					y = (y + my - GCanvas.OFFY) / Map.tileHight * Map.tileHight
							+ GCanvas.OFFY + Map.tileHight;
				}
				pass = false;
			} else {
				y += my;
				pass = true;
				// A vertical move made while rank 1 is active and the pressed block's mode is 6 to
				// 9 clears teachMotionFlag2.
				if (Engine.pressID != -1
						&& Engine.biggestRank == 1
						&& Engine.sprite[Engine.pressID].mode > 5
						&& Engine.sprite[Engine.pressID].mode < 10) {
					Engine.teachMotionFlag2 = false;
				}
			}
		}
		// y acts as the bottom edge, so the top (y - h) is kept below OFFY and the bottom at most
		// 378.
		if (y - h <= GCanvas.OFFY) {
			y = (h + GCanvas.OFFY);

			pass = false;
		} else if (y >= 378) {
			y = 378;

			pass = false;
		}

		return pass;
	}

	public boolean canRun(int x, int y) {
		// A position is free only when hitSprite reports no sprite, returning -1.
		return Engine.me.hitSprite(ID, x, y, w, h) == -1;

	}

	void paint(int depth) {

		if (visible) {
			// Picks the draw call by data. No clip data means a single image. Clips without frame
			// data means a chosen clip. Otherwise a framed animation is drawn. A nonzero alf
			// selects the alpha variant.
			if (Data.spriteClipData[mode] == null) {// 仅仅只有一针
				if (alf == 0) {

					Tools.addImage(3, mode, sx, sy,
							(byte) 2, (byte) 0, depth);

				} else
					Tools.addAlfImage(3, mode, sx, sy,
							(byte) 2, (byte) 0, depth, alf);

			} else if (Data.spriteFrameData[mode] == null) {// 有好几针，但是没有动画
				if (alf == 0) {

					Tools.addImage(3, mode, x, y,
							Data.spriteClipData[mode][curIndex], (byte) 2,
							trans == 0 ? (byte) 0 : (byte) 1, depth);

				} else
					Tools.addAlfImage(3, mode, sx, sy,
							Data.spriteClipData[mode][curIndex], (byte) 2,
							trans == 0 ? (byte) 0 : (byte) 1, depth, alf);

			} else {// 有好几针，而且有播放的规律
				if (alf == 0) {
					Tools.addFrame(3, mode,
							Data.spriteFrameData[mode],
							Data.spriteClipData[mode], sx, sy, curIndex,
							trans == 0 ? false : true, (byte) 2, depth);

				} else
					Tools.addAlfFrame(3, mode,
							Data.spriteFrameData[mode],
							Data.spriteClipData[mode], sx, sy, curIndex,
							trans == 0 ? false : true, (byte) 2, depth, alf);
			}
			drawShandow();
		}

	}

	void drawShandow() {

	}
}
