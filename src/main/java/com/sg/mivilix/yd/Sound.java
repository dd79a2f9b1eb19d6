/*
 * Plays background music through one MediaPlayer and short effects through a SoundPool. curMusic
 * records the raw resource id of the current track, with -1 for none, and the pause, resume and
 * stop methods do nothing while it is -1. Effects are named in filesname and loaded on first use,
 * and isPlayBG and isPlayEffect switch each kind off.
 */
package com.sg.mivilix.yd;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

/* 音乐类 */
public final class Sound {

	public static Context context;
	public static SoundPool soundPool;
	public static HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Per effect index, the SoundPool sound id; 0 marks an effect not loaded yet.
	 */
	public static int[] loadId;
	private final int Max = 3;
	public static byte MUSIC_MENU = 0;// 背景音乐：基地
	public static byte MUSIC_RANK1 = 1;// 背景音乐：战斗中1
	public static byte MUSIC_RANK2 = 2;// 背景音乐：战斗中2
	public static byte MUSIC_RANK3 = 3;// 背景音乐：战斗中3
	public static byte MUSIC_WIN = 4;// 背景音乐：胜利弹框
	public static byte MUSIC_FAIL = 5;// 背景音乐：失败弹框

	private static int curMusic = -1;// 当前背景音乐
	private static boolean curLoop = true;// 当前背景音乐是否循环
	static int volume = 25;
	public static String filesname[] = {//SoundPool音效对应读取
			"bomb",//太空投弹
			"car_engine",//汽车引擎启动
			"click_button"};
	private static MediaPlayer sndPlayers;// 背景音播放

	static boolean isPlayBG;// 是否播放背景音乐
	static boolean isPlayEffect;// 是否播放音效

	public Sound(Context c) {
		Sound.context =c;
		loadId = new int[3];
		// At most five streams at once, played on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		
	}

	/**
	 * soundName indexes filesname and loadId, so it must be 0 to 2; the raw resource id is found
	 * by that name through reflection on R.raw.
	 */
	public void playMusicFromSoundPool(int soundName)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		if (isPlayEffect) {
			if (loadId[soundName] == 0) {
					soundPoolMap.put(1, soundPool.load(context, R.raw.class.getDeclaredField(filesname[soundName]).getInt(filesname[soundName]), 1));
					// SoundPool loads in the background, so the first request plays through a
					// one-shot MediaPlayer that releases itself when done, and later requests play
					// from the pool.
					loadId[soundName] = soundPool.load(context, R.raw.class.getDeclaredField(filesname[soundName]).getInt(filesname[soundName]), 1);
					MediaPlayer media = MediaPlayer.create(context, R.raw.class.getDeclaredField(filesname[soundName]).getInt(filesname[soundName]));
					media.setLooping(false);
					media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					media.setVolume(GCanvas.currentVol, GCanvas.currentVol);
					media.start();
			} else {
					soundPool.play(loadId[soundName], GCanvas.currentVol, GCanvas.currentVol, 1, 0, 1);//第6个参数为速率，速率最低0.5最高为2，1代表正常速度
			}
		}
	}

	private static void initMusic(int name, boolean isLoop) {
		sndPlayers = MediaPlayer.create(context, name);
		if (sndPlayers != null)
			sndPlayers.setLooping(isLoop);
	}

	public static void setVolume(int voice) {
		sndPlayers.setVolume(voice, voice);
	}

	/**
	 * soundName is a raw resource id; asking for the track already current does nothing, so
	 * repeated calls do not restart it, while stopCurMusic resets curMusic and lets the same track
	 * start again.
	 */
	public static void playmusic(int soundName, boolean isLoop) {
		if (soundName == -1)
			return;
		if (soundName != curMusic) {
			if (curMusic != -1) {
				stopMusic();
			}
			curMusic = soundName;
			curLoop = isLoop;
			initMusic(soundName, isLoop);
			// With background music off the new player is created but never started.
			if (!isPlayBG)
				pauseCurMusic();
			if (sndPlayers.isPlaying()) {
				sndPlayers.seekTo(0);
			}
			if (isPlayBG)
				sndPlayers.start();
		}
	}

	private static void stopMusic() {
		try {
			sndPlayers.stop();
			sndPlayers.release();
		} catch (Exception e) {
		}
	}

	public static void stopCurMusic() {
		if (curMusic == -1) {
			return;
		}
		try {
			sndPlayers.stop();
			sndPlayers.release();
			curMusic = -1;
		} catch (Exception e) {
		}
	}

	public static void pauseCurMusic() {
		if (curMusic == -1) {
			return;
		}
		try {
			sndPlayers.pause();
		} catch (Exception e) {
		}
	}

	public static void playCurMusic() {
		// Resumes the player after a pause, such as the one around a purchase, and first applies
		// the stored volume.
		if (curMusic == -1 || !isPlayBG) {
			return;
		}
		try {
			setVolume(volume);
			sndPlayers.start();
		} catch (Exception e) {
		}
	}
}
