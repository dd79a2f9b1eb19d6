/*
 * Hosts the game as a full-screen Activity: onCreate records the display size, publishes itself
 * through the static fields me and context, installs a GCanvas as the content view, looks up the
 * telephony, audio and vibrator services and initializes the GameInterface billing library. Key
 * presses become game actions: back moves between GCanvas states through Engine or opens the exit
 * prompt, and the volume keys step the music stream. A doBilling request travels as a Message
 * through handler to GameInterface.doBilling, and ipPayCallback forwards the result to
 * GCanvas.msg. Lifecycle callbacks set pauseGameFlag, call GCanvas.me.showNotify and reset
 * Message.sendpp.
 */
package com.sg.mivilix.yd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import dalvik.system.VMRuntime;

import java.io.FileNotFoundException;
import java.io.IOException;

public class GMIDlet extends Activity {

    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set in onCreate; the static exitGame, moreGame and doBilling dereference me, so they may
     * only be called after onCreate has run.
     */
    public static GMIDlet me;
    public static Context context;
    public static TelephonyManager mTelephonyManager;

    public static AudioManager audiomanage;
    public static Vibrator vibrator;

    static long delay;
    static long lastDelay;
    static Runtime r = Runtime.getRuntime();
    static short sleepTime = 30;
    static GMIDlet instance = new GMIDlet();
    static int gameIndex;
    public static boolean pauseGameFlag = false;
    /**
     * Vibration timings in milliseconds for Vibrator.vibrate: 0 ms wait, 300 ms on, 300 ms off,
     * then 0 ms on.
     */
    public static long[] pattern = {0, 2 * 150, 2 * 150, 0};
    public static byte PPData;

    public void download() {

    }

    public void download(int i) {

    }

    public GMIDlet() {

    }

    public void startApp() {

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        // Ends the whole process at once rather than finishing the Activity.
        System.exit(0);
    }

    public void run() {

    }

    long fps;
    long lastTime;
    long curTime;
    GCanvas displayable;
    Thread thread;

    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the heap target is in place before any view or GCanvas
        // data is allocated.
        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView below, as Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Display display = getWindow().getWindowManager().getDefaultDisplay();
        GMIDlet.screenWidth = display.getWidth();
        GMIDlet.screenHeight = display.getHeight();
        // context is assigned before the GCanvas is constructed because it is the constructor's
        // argument.
        GMIDlet.context = this;
        me = this;
        try {
            // If the GCanvas constructor throws an IOException, only the stack trace is printed
            // and the Activity has no content view; the service lookups and billing setup below
            // still run.
            setContentView(new GCanvas(context));
        } catch (IOException e) {
            e.printStackTrace();
        }

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        GameInterface.initializeApp(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled only on the first press, not on auto-repeat, and only while
        // GCanvas.systemEvent is SYS_NULL. Because onKeyDown always returns true, every key is consumed
        // and back never finishes the Activity by default.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (GCanvas.systemEvent == GCanvas.SYS_NULL)) {
            // Every branch acts only once Engine.loadCompleted is true, so back does nothing while
            // loading; the opening and sound-prompt screens open the exit prompt, play returns to
            // the world screen, and the world screen returns to the opening menu.
            switch (GCanvas.gameStatus) {
                case GCanvas.ST_ISSOUND:
                case GCanvas.ST_OPEN: {
                    if (Engine.loadCompleted) {
                        exitGame();
                    }
                    break;
                }
                case GCanvas.ST_PLAY: {
                    if (Engine.isTeach) {
                        // During the tutorial a notice is shown and the key is consumed without
                        // any state change.
                        GCanvas.setInfo(new String[]{" 教学中不能返回！"});
                        return true;
                    } else {
                        if (Engine.loadCompleted) {
                            Engine.tonextST(Engine.SM_GAMETOWORLD, GCanvas.ST_WORLD);
                        }
                    }
                    break;
                }
                case GCanvas.ST_WORLD: {
                    if (Engine.loadCompleted) {
                        Engine.tonextST(Engine.SM_WORLDTOMENU, GCanvas.ST_OPEN);
                    }

                }
                break;
                case GCanvas.ST_ABOUT:
                case GCanvas.ST_HELP: {

                    if (Engine.loadCompleted) {
                        GCanvas.setST(GCanvas.ST_OPEN, 0);
                    }

                    break;

                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume moves in steps of 2 on the game's own counter, clamped at 0: from 1 it goes
            // to -1 and is clamped to 0. CurVol is then read back from AudioManager, so it holds
            // the level the system actually applied.
            GCanvas.currentVol -= 2;
            if (GCanvas.currentVol <= 0) {
                GCanvas.currentVol = 0;
            }
            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND);
            GCanvas.CurVol = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // MaxVol is refreshed on each press and caps the counter: with a maximum of 15, 14 + 2
            // = 16 becomes 15.
            GCanvas.MaxVol = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            GCanvas.currentVol += 2;
            if (GCanvas.currentVol > GCanvas.MaxVol) {
                GCanvas.currentVol = GCanvas.MaxVol;
            }
            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND);
            GCanvas.CurVol = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        return true;
    }

    /**
     * Builds and shows a two-button prompt: the positive button ends the process with System.exit,
     * the negative one only dismisses the dialog.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void showToast() {

        // Posted with runOnUiThread so callers on the game thread can show the toast, which needs
        // the UI thread.
        runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    static void vibrate() {
        // Repeat index -1 plays pattern once without looping.
        vibrator.vibrate(pattern, -1);
    }

    public static void cancel() {
        if (vibrator != null) {
            vibrator.cancel();
            pattern = null;
        }
    }

    protected void onPause() {
        super.onPause();
        // pauseGameFlag is set before showNotify so GCanvas sees the paused state; music keeps
        // playing while Message.sendpp is true.
        pauseGameFlag = true;
        GCanvas.me.showNotify();
        if (!Message.sendpp) {
            Sound.pauseCurMusic();
        }
    }

    protected void onResume() {
        // Mirror of onPause: the flag is cleared and Message.sendpp reset before showNotify and
        // super.onResume run.
        pauseGameFlag = false;
        GCanvas.me.showNotify();
        Message.sendpp = false;
        super.onResume();
    }

    protected void onStop() {
        GCanvas.me.showNotify();
        Message.sendpp = false;
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    // 计费相关

    public static void exitGame() {
        // Hands the exit prompt to GameInterface; confirming ends the process, and cancelling
        // leaves the game running unchanged.
        GameInterface.exit(me, new GameInterface.GameExitCallback() {

            public void onConfirmExit() {
                System.exit(0);
            }

            public void onCancelExit() {

            }
        });
    }

    public static void moreGame() {
        GameInterface.viewMoreGames(me);
    }

    public static void doBilling(String payIndex, boolean isSingle) {

        // Only packs the request into a Message with what 0, arg1 0 for isSingle true and 1
        // otherwise, and payIndex as obj; handler makes the billing call.
        me.handler.sendMessage(me.handler.obtainMessage(0, isSingle ? 0 : 1, 0, payIndex));
    }

    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                String payIndex = (String) msg.obj;

                boolean isDoubleConfirm = false;
                // arg1 0, meaning isSingle was true in doBilling, asks for a double confirmation.
                if (msg.arg1 == 0)
                    isDoubleConfirm = true;
                else
                    isDoubleConfirm = false;
                // No billing request is made for a payIndex whose activate flag GameInterface
                // already reports as set; otherwise the outcome arrives in ipPayCallback.
                if (!GameInterface.getActivateFlag(payIndex)) {
                    GameInterface.doBilling(GMIDlet.me, true, isDoubleConfirm, payIndex, null, ipPayCallback);
                }
            }
        }
    };

    GameInterface.IPayCallback ipPayCallback = new GameInterface.IPayCallback() {
        public void onResult(int resultCode, String billingIndex, Object arg2) {

            System.out.println(resultCode + "  , " + billingIndex + "  ,  " + arg2);
            // Codes 1, 2 and 3 clear Message.sendpp; 1 reports success to GCanvas.msg, while 2 and
            // 3 report failure. Other codes are only printed. A FileNotFoundException from the
            // report is printed and swallowed.
            switch (resultCode) {
                case 1:
                    Message.sendpp = false;
                    try {
                        GCanvas.msg.sendSuccess();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Message.sendpp = false;
                    try {
                        GCanvas.msg.sendfaile();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    Message.sendpp = false;
                    try {
                        GCanvas.msg.sendfaile();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public static boolean isMusicEnabled() {
        return GameInterface.isMusicEnabled();
    }
}
