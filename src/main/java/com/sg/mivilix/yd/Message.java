/*
 * Keeps the table of pay points read from the payPoint.txt asset and carries a purchase from
 * request to result. toSendState pauses music and passes the chosen point to GMIDlet.doBilling,
 * remembering it in the static index. sendSuccess or sendfaile then act on that same index, reopen
 * the point if it may be bought again and save state through Record.
 */
package com.sg.mivilix.yd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class Message {

	public static final byte PP_CONTEXT = 0;
	public static final byte PP_REBUY = 1;
	public static final byte PP_NAME = 2;
	public static final byte PP_INFO = 3;

	static String[] PPContext;
	static byte[] reBuy;
	static String[] PPName;
	static String[] PPInfo;
	static byte[] PPData; //0为已经购买，不能再购买；
	static int index;
	static boolean sendpp = false;

	static Message me;

	/**
	 * The table is loaded only while Advertisement.adExited is false, and the flag is cleared
	 * afterwards in both cases, so the next construction loads again.
	 */
	public Message() throws IOException {
		me = this;
		if(!Advertisement.adExited) {
			initPPData();
		}
			Advertisement.adExited = false;
	}

	public void toSendState(int id) {
		// sendpp blocks any further request once it is set.
		if (!sendpp) {
			Sound.pauseCurMusic();
			sendpp = true;
			send(id);
		}
	}

	public static void send(final int id) {
		index = id;
		// The second argument is true only when the point's rebuy field is exactly 1.
		GMIDlet.doBilling(PPContext[index],reBuy[index]==1);
	}

	private void initPPData() throws IOException {
		String tmpstr = Script.loadTxt("payPoint.txt");
		// The first line is skipped, so each later line becomes one pay point; a line such as
		// "X#1#N#I" gives context X, rebuy 1, name N and info I.
		String payPointInfo[] = splitString(tmpstr, "\n");
		PPData = new byte[payPointInfo.length-1];
		PPContext = new String[payPointInfo.length-1];
		reBuy = new byte[payPointInfo.length-1];

		PPName = new String[payPointInfo.length-1];
		PPInfo = new String[payPointInfo.length-1];

		for (int i = 0; i < payPointInfo.length-1; i++) {
			String tmpsmsInfo[] = splitString(payPointInfo[i+1], "#");
			PPContext[i] = tmpsmsInfo[PP_CONTEXT];
			reBuy[i] = Byte.parseByte(tmpsmsInfo[PP_REBUY]);
			PPName[i] = tmpsmsInfo[PP_NAME];
			PPInfo[i] = tmpsmsInfo[PP_INFO];
			PPData[i] = 1;
			
		}

	}

	private void reSetPP() {
		if (reBuy[index] != 0) {
			PPData[index] = 1;
		}
	}

	static boolean canSendAgian(int id) {		
		return PPData[id]>0;
	}

	void sendSuccess() throws FileNotFoundException {
		switch (index) {
		case 0:
			Engine.bombs += 10;
			break;
		case 1:
			PPData[index] = 0;	
			Engine.tonextST(Engine.SM_GAMETOWORLD, GCanvas.ST_WORLD);
			break;
		case 2:
			Engine.fastPassFlag = true;
			for (short i = 0; i < Engine.sprite.length; i++) {
				// Sprite 0 is passed over; each other visible sprite gets an effect at its
				// horizontal centre, half a height above its y, and a sound is played per sprite.
				if (i>0 && Engine.sprite[i].visible) {
					Effect.addEffect(Engine.sprite[i].x + Engine.sprite[i].w / 2,
							Engine.sprite[i].y - Engine.sprite[i].h / 2, 0, 0,
							Data.L_INTERFACE, Engine.sprite[i].w, Engine.sprite[i].h, i);
					try {
						GCanvas.sound.playMusicFromSoundPool(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}			
			break;
		}
		// Runs after every case: a point whose rebuy byte is nonzero is set back to 1, so point 1
		// stays at 0 only when its rebuy field is 0.
		reSetPP();
		Record.writeSmsDB(Engine.SMS_FILE_NAME);
		Record.writeDB(Engine.FILE_NAME, 4);
		Sound.playCurMusic();
	};

	/**
	 * Only a failed purchase of point 1 has its own effects: it returns to the opening menu and
	 * resets progress, bombs to 5 and the teaching flags; unlike sendSuccess it saves only the
	 * main record, not PPData.
	 */
	void sendfaile() throws FileNotFoundException {
		switch(index){
		case 1:
			Engine.tonextST(Engine.SM_ENTERMENU, GCanvas.ST_OPEN);
			Engine.biggestRank = 0;
			Engine.gameRank = 0;
			Engine.bombs = 5;
			Engine.isTeach = true;
			Engine.teachMotionFlag = true;
			Engine.teachMotionFlag2 = true;
			Engine.teachMotionFlag3 = true;
			Engine.teachMotionFlag4 = true;
			break;
		}
		reSetPP();
		Record.writeDB(Engine.FILE_NAME, 4);
		Sound.playCurMusic();
	};

	/**
	 * Splits on each occurrence of Format, drops a carriage return just before it, trims each
	 * piece and skips empty ones; for "a\r\nb\n\n" split on "\n" the pieces are "a", "b", "" and
	 * "", giving {"a","b"}.
	 */
	static String[] splitString(String Str, String Format) {
		String strTmp;
		Vector vt = new Vector();
		boolean Find;
		int w = 0, pos1 = 0;
		Find = false;
		while (!Find) {
			pos1 = Str.indexOf(Format, w);
			if (pos1 == -1) {
				pos1 = Str.length();
				Find = true;
			}
			int end = pos1;
			if (pos1 > 0 && Str.charAt(pos1 - 1) == '\r') {
				end = pos1 - 1;
			}
			strTmp = Str.substring(w, end).trim();
			if (!strTmp.equals("")) {
				vt.addElement(strTmp);
			}
			// The next piece starts one character after the separator's first character, so only a
			// one-character Format is fully skipped.
			w = pos1 + 1;
		}
		String[] str = new String[vt.size()];
		vt.copyInto(str);
		vt = null;
		return str;
	}

	final static String filename_pp = "td_ppdata";
}
