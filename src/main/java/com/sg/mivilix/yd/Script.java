/*
 * Loads scene scripts from binary data files into static tables and clears the temporary tables
 * after each load. loadScript and loadGlobalScript each open a data stream and call loadScriptDat,
 * which fills the tmp fields. Each caller copies those into its own rank or global fields before
 * freeTemp drops them, so the copy must come first. loadTxt reads a whole text asset for other
 * classes, such as the pay point table in Message.
 */
package com.sg.mivilix.yd;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/* 脚本类 */
public final class Script {

	static String[] exp;
	static int[] bInt;
	static short[][] array;
	static String[] gExp;
	static int[] gBInt;
	static short[][] gArray;
	static byte[] gEventIndex;

	// 临时变量
	static String[] tmpExp;
	static int[] tmpBInt;
	static short[][] tmpArray;

	
	static int initEventIndex = -1; // 初始场景的索引
	static byte[] eventIndex;  // 场景的索引，表示的fllsh中场景的逻辑索引
	static byte[] tmpIndex;
	static boolean isUserCtrl = true; // 等待用户的操作

	/**
	 * -1 means no rank event is running; runScript checks it before running the global script, and
	 * curGEvent does the same for global events.
	 */
	static int curEvent = -1; // 当前正在进行的自成的索引
	static int curGEvent = -1; // 当前正在进行的全局事件的索引
	static short[][] enemyInfo; // 本关数据(敌人)
	static short[] rankInfo; // 本关的关数信息
	static short[][] resData; // 本关数据(数据表)

	public Script() {
	}

	// 销毁脚本资源
	public static void free() {
		// Drops the temporary tables and the rank event index; the hints, integers and arrays
		// already loaded stay in memory.
		freeTemp();
		eventIndex = null;
	}

	public static void initScriptVar() {
	}

	/**
	 * The rank script runs only while no global event is active, and the global script only while
	 * no rank event is active.
	 */
	public static void runScript() {
		if (curGEvent == -1) {
			runRankScript();
		}
		if (curEvent == -1) {
			runGlobalScript();
		}
	}

	private static void runRankScript() {

		curEvent = -1; // 只停止当前事件
		for (int i = 0; eventIndex != null && i < eventIndex.length; i++) {
		}
	}

	private static void runGlobalScript() {
	}

	public static void loadRes() {
		int i = 0;
		if (i < resData.length) {
			int len = resData[i].length - 1;
			String[] temp = new String[len];
			for (int j = 0; j < len; j++) {
				temp[j] = String.valueOf(resData[i][j + 1]);
			}

		}
	}

	/* 加载场景数据 */
	public static void loadScript(int rank) throws Exception {
		isUserCtrl = true;
		eventIndex = null;
		initEventIndex = -1;

		// Data.searchFile returns -1 when the package holds no entry named after rank; then the
		// stream is only closed, the earlier resData, exp, bInt and array stay, and eventIndex is
		// already null.
		DataInputStream dis = Tools.openFile("/scene/sPackage.dat");

		int fileLen = Data.searchFile(dis, String.valueOf(rank));
		if (fileLen != -1) {
			// 加载场景对象资源
			byte resLen = dis.readByte();
			resData = new short[resLen][];
			for (int i = 0; i < resLen; i++) {
				byte tmpLen = dis.readByte();
				resData[i] = new short[tmpLen];
				for (int j = 0; j < tmpLen; j++) {
					resData[i][j] = dis.readShort();
				}
			}
			// 加载脚本
			loadScriptDat(dis, true, true, true);
			eventIndex = tmpIndex;
			exp = tmpExp;
			bInt = tmpBInt;
			array = tmpArray;
			dis.close();
			// Also clears rankInfo and enemyInfo, so those are not kept for the rank after
			// loading.
			freeTemp();
		} else {
			dis.close();
		}
	}
	/**
	 * Keeps the first occurrence of each string in the original order, comparing with equals;
	 * {"a","b","a"} gives {"a","b"}. Each check scans the kept list, so the cost grows with the
	 * square of the length.
	 */
	public static String[] filter(String[] str){
		Vector v=new Vector();
		for (int i = 0; i < str.length; i++) {
			if (v.contains(str[i])) {
				continue;
			}
			v.addElement(str[i]);
		}
		String[] temp=new String[v.size()];
		v.copyInto(temp);
		v=null;
		return temp;
	}

	public static void loadGlobalScript() throws Exception {
		boolean hasProp = false;
		boolean hasDat = false;
		boolean hasEvent = false;
		DataInputStream dis = Tools
				.openFile("scene/global.dat");
		// A missing global file leaves every global field untouched.
		if (dis == null) {
			return;
		}

		// Three flag bytes, each exactly 1 to enable rank info, enemy info and the event stream.
		if (dis.readByte() == 1) {
			hasProp = true;
		}
		if (dis.readByte() == 1) {
			hasDat = true;
		}
		if (dis.readByte() == 1) {
			hasEvent = true;
		}
		loadScriptDat(dis, hasProp, hasDat, hasEvent);
		gExp = tmpExp;
		gBInt = tmpBInt;
		gArray = tmpArray;
		// Must run before freeTemp below, which sets rankInfo to null.
		if (hasProp) {
			Engine.initGame(rankInfo);
		}
		if (hasDat) {
			int len = enemyInfo.length;
			String[] names = new String[len];
			short[] sizes = new short[len];
		}

		dis.close();
		freeTemp();
	}

	private static void freeTemp() {
		rankInfo = null;
		enemyInfo = null;
		tmpIndex = null;
		tmpExp = null;
		tmpBInt = null;
		tmpArray = null;
	}

	/**
	 * Reads the three optional sections in order, then always the hints, integers and arrays,
	 * leaving the results in the tmp fields and in rankInfo and enemyInfo; every count and length
	 * is a signed short.
	 */
	private static void loadScriptDat(DataInputStream dis, boolean hasRankInfo,
			boolean hasEnemyInfo, boolean hasEvent) throws Exception {
		int i;
		int len;
		if (hasRankInfo) {
			len = dis.readShort();
			rankInfo = new short[len];
			for (i = 0; i < len; i++) {
				rankInfo[i] = dis.readShort();
			}
		}
		if (hasEnemyInfo) {
			// 加载敌人信息
			len = dis.readShort();
			enemyInfo = new short[len][];
			for (i = 0; i < enemyInfo.length; i++) {
				len = dis.readShort();
				enemyInfo[i] = new short[len];
				for (int j = 0; j < enemyInfo[i].length; j++) {
					enemyInfo[i][j] = dis.readShort();
				}
			}
		}
		// 加载命令流
		if (hasEvent) {
			// Each event holds a short tLen and a list of orders, each a short length plus that
			// many shorts; the orders are read to move the stream past them, and tmpIndex is set
			// only when v has elements.
			len = dis.readShort();
			Vector v = new Vector();
			for (i = 0; i < len; i++) {
				int tLen = dis.readShort();
				for (int j = 0; j < tLen; j++) {
				}
				int orderLen = dis.readShort();
				short[][] orders = new short[orderLen][];
				for (int j = 0; j < orderLen; j++) {
					int pLen = dis.readShort();
					orders[j] = new short[pLen];
					for (int k = 0; k < pLen; k++) {
						orders[j][k] = dis.readShort();
					}
				}
			}
			if (!v.isEmpty()) {
				tmpIndex = new byte[v.size()];
				for (i = 0; i < tmpIndex.length; i++) {
					tmpIndex[i] = Byte.parseByte(v.elementAt(i).toString());
				}
			}
		}
		// 加载提示
		len = dis.readShort();
		tmpExp = new String[len];
		for (i = 0; i < len; i++) {
			// Each hint is a short byte count followed by that many UTF-8 bytes.
			int bLen = dis.readShort();
			byte[] buff = new byte[bLen];
			dis.read(buff);
			tmpExp[i] = new String(buff,"UTF-8");
		}
		// 加载bint
		len = dis.readShort();
		tmpBInt = new int[len];
		for (i = 0; i < len; i++) {
			tmpBInt[i] = dis.readInt();
		}
		// 加入数组
		len = dis.readShort();
		tmpArray = new short[len][];
		for (i = 0; i < len; i++) {
			int aLen = dis.readShort();
			tmpArray[i] = new short[aLen];
			for (int j = 0; j < aLen; j++) {
				tmpArray[i][j] = dis.readShort();
			}
		}
	}

	/**
	 * 读Txt文本
	 * 
	 */
	static String loadTxt(String filename) throws IOException {
		String strReturn =null;
		InputStream is = GCanvas.res.getAssets().open(filename);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] buffer = new byte[2048];
		int len;
		try {		
			// Copies in chunks of up to 2048 bytes until read reports the end; decoding waits
			// until all bytes are in, so a multi-byte UTF-8 character split across chunks still
			// decodes correctly.
			while ((len = is.read(buffer)) > 0) {
				dos.write(buffer, 0, len);
			}
			strReturn = new String(baos.toByteArray(),"UTF-8");
			is.close();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strReturn;
	}
}
