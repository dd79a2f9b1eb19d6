package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Stand-in for the operator's billing SDK, which can't be had here. It holds only the members
 * that GMIDlet calls. No purchase is ever made: doBilling answers unpaid (result 2, failure) and
 * getActivateFlag is false, unless a test calls setPaid(true). exit asks the person, and
 * viewMoreGames says that no game store is here.
 */
public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static boolean paid = false;

	/** For tests only: makes doBilling answer paid (result 1). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要退出游戏吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}

	public static void viewMoreGames(Context context) {
		Toast.makeText(context, "这里没有游戏商店", Toast.LENGTH_LONG).show();
	}

	public static void doBilling(Context context, boolean useSms, boolean isDoubleConfirm, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(paid ? 1 : 2, billingIndex, null);
	}

	public static boolean getActivateFlag(String billingIndex) {
		return false;
	}

	public static boolean isMusicEnabled() {
		return true;
	}
}
