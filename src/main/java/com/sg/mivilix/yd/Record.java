/*
 * Saves and restores game state in app-private files opened through GMIDlet.context. writeDB and
 * readDB move a fixed sequence of Engine and Sound fields, so both must keep the same order, and
 * LeastSteps must have the same length on both sides. writeSmsDB and readSmsDB store the bytes of
 * Message.PPData as one raw block. A directory in the files folder serves as a marker that a save
 * has been created.
 */
package com.sg.mivilix.yd;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/* 存档类 */
public final class Record {
	static int saveX;
	static int saveY;
	static short saveDir;

	/**
	 * Number of save slots; saveTime, saveTeam, saveLevel and saveRankName each hold one entry per
	 * slot.
	 */
	static byte RECORDMAX = 2;
	static byte[][] saveTime = new byte[RECORDMAX][4];
	static short[][] saveTeam = new short[RECORDMAX][];
	static byte[][] saveLevel = new byte[RECORDMAX][];
	static String[] saveRankName = new String[RECORDMAX];

	static String rmsName="sg_mlvj_android";

	public Record() {
	}

	
	/**
	 * Stores month (1 to 12, since Calendar months start at 0), day, hour in 24-hour form and
	 * minute; slot must be below RECORDMAX.
	 */
	static void setRecordInfo(int slot) {
		Calendar ca = Calendar.getInstance();
		saveTime[slot][0] = (byte) (ca.get(Calendar.MONTH) + 1);
		saveTime[slot][1] = (byte) ca.get(Calendar.DAY_OF_MONTH);
		saveTime[slot][2] = (byte) ca.get(Calendar.HOUR_OF_DAY);
		saveTime[slot][3] = (byte) ca.get(Calendar.MINUTE);
	}

	/*
	 * 读取短信送的道具信息
	 * */
	static void readSmsDB(String dbName) {
		FileInputStream in;
		try {
			in = GMIDlet.context.openFileInput(dbName);
			DataInputStream dis = new DataInputStream(in);
			// Reads at most PPData.length bytes into the existing array, so PPData must already be
			// allocated; on any exception the array keeps its current values.
			dis.read(Message.PPData);
			dis.close();
		} catch (Exception e) {
		}
	}
	/*
	 * 存储短信送的道具信息
	 * */
	public static void writeSmsDB(String dbName) throws FileNotFoundException {
		// Failing to open the file is thrown to the caller; errors while writing are ignored, and
		// the file is closed either way.
		FileOutputStream out = GMIDlet.context.openFileOutput(dbName, Context.MODE_PRIVATE);
		DataOutputStream dos = new DataOutputStream(out);
		try {
			dos.write(Message.PPData);
		} catch (Exception e) {
		}		
		try {
			dos.close();
			out.close();
		} catch (Exception e) {
		}
	}
	/*
	 * 存储信息*/
	static boolean writeDB(String dbName, int mode) {
		boolean result = false;
		// Mode 4 writes the record, mode 8 reports success without writing, and any other mode
		// returns false.
		switch (mode) {
		case 8:
			result = true;
			break;
		case 4:
			FileOutputStream out = null;
			try {
				out = GMIDlet.context.openFileOutput(dbName, Context.MODE_PRIVATE);
				DataOutputStream dos = new DataOutputStream(out);
				// The order here must match readDB field for field, since the file carries no
				// names or lengths.
				dos.writeInt(Engine.bombs);
				dos.writeBoolean(Engine.isEndless);
				dos.writeInt(Engine.biggestRank);
				for (int i=0;i<Engine.LeastSteps.length;i++){
					dos.writeInt(Engine.LeastSteps[i]);
				}
				dos.writeBoolean(Engine.isTeach);
				dos.writeBoolean(Sound.isPlayBG);
				dos.writeBoolean(Sound.isPlayEffect);
				out.close();
				dos.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e2) {
				}
				break;
			}
			break;
		}
		return result;
	}

	/**
	 * Writes a count byte, then for each row its length byte and its shorts; a null array or null
	 * row is written as length 0.
	 */
	private static void writeArray(DataOutputStream dos, short[][] array)
			throws IOException {
		if (array == null) {
			dos.writeByte(0);
		} else {
			dos.writeByte(array.length);
			for (int i = 0; i < array.length; i++) {
				if (array[i] == null) {
					dos.writeByte(0);
				} else {
					dos.writeByte(array[i].length);
					for (int j = 0; j < array[i].length; j++) {
						dos.writeShort(array[i][j]);
					}
				}
			}
		}
	}

	/**
	 * Reverses writeArray, but a length of 0 comes back as null, so empty rows do not survive a
	 * round trip; lengths must stay below 128 because readByte is signed.
	 */
	private static short[][] readArray(DataInputStream dis) throws IOException {
		short[][] array = null;
		int len = dis.readByte();
		if (len != 0) {
			array = new short[len][];
			int tmp;
			for (int i = 0; i < array.length; i++) {
				tmp = dis.readByte();
				if (tmp != 0) {
					array[i] = new short[tmp];
					for (int j = 0; j < array[i].length; j++) {
						array[i][j] = dis.readShort();
					}
				}
			}
		}
		return array;
	}

	/**
	 * mode is not consulted; on any exception it returns false, and the Engine and Sound fields
	 * read before the failure keep their new values while the rest keep the old ones.
	 */
	static boolean readDB(String dbName, int mode) {
		FileInputStream in = null;
		try {
			in = GMIDlet.context.openFileInput(dbName);
			DataInputStream dis = new DataInputStream(in);
			Engine.bombs=dis.readInt();
			Engine.isEndless = dis.readBoolean();
			Engine.biggestRank = dis.readInt();
			for (int i=0;i<Engine.LeastSteps.length;i++){
				Engine.LeastSteps[i] = dis.readInt();
			}
			Engine.isTeach = dis.readBoolean();
			Sound.isPlayBG = dis.readBoolean();
			Sound.isPlayEffect = dis.readBoolean();
			in.close();
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e2) {
			}
			return false;
		}
		return true;
	}
	
	public static boolean fileIsExists(){
		File file=new File(GMIDlet.context.getFilesDir(), "sg_test_android");
		return file.exists();
	}
	/**
	 * Makes the marker directory and writes the current fields as a fresh save only when the
	 * marker is absent, so an existing save is not overwritten here.
	 */
	public static void createFile(){
		File file=new File(GMIDlet.context.getFilesDir(), "sg_test_android");
		if(!file.exists()){
			file.mkdir();
			writeDB(Engine.FILE_NAME,4);
		}
		
	}
	/**
	 * Removes only the marker directory, so fileIsExists returns false afterwards; the file
	 * written by writeDB stays in place.
	 */
	public static void deleteFile(){//删除文件存档
		File file = new File(GMIDlet.context.getFilesDir(), "sg_test_android");
		if(file.exists()){
			file.delete();
		}
	}
}
