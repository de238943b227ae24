package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Mi game center SDK, a sign-in and billing service that can't be had here.
 * Dialogs take the player's part; billing can't be had, so Pay never pays.
 */
public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	private static MiCommplatform instance = new MiCommplatform();

	protected MiCommplatform() {
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
		Log.d(TAG, "Init " + appInfo);
		listener.finishInitProcess(new ArrayList<String>(), 0);
	}

	public void onMainActivityCreate(Activity activity) {
		Log.d(TAG, "onMainActivityCreate " + activity);
	}

	public void onMainActivityDestory(Activity activity) {
		Log.d(TAG, "onMainActivityDestory " + activity);
	}

	/** The player types a numeric account id: 0 and a new session, -102 for no number, -12 on Cancel. */
	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		Log.d(TAG, "miLogin");
		final EditText uid = new EditText(activity);
		uid.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog(activity, "Mi account id", uid, "Login", () -> {
			long id;
			try {
				id = Long.parseLong(uid.getText().toString());
			} catch (NumberFormatException e) {
				listener.finishLoginProcess(-102, null);
				return;
			}
			// Any text that parses as a long signs in here, with a random session id; the Mi SDK
			// instead signs the player in through its own account screens and issues the session
			// itself.
			listener.finishLoginProcess(0, new MiAccountInfo(id, UUID.randomUUID().toString()));
		}, "Cancel", () -> listener.finishLoginProcess(-12, null));
	}

	/** Pay answers -18003 (failed), Cancel -18004. */
	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		Log.d(TAG, "miUniPay " + buyInfo);
		dialog(activity, "Order " + buyInfo, null, "Pay", () -> listener.finishPayProcess(-18003),
				"Cancel", () -> listener.finishPayProcess(-18004));
	}

	/** Exit answers 10001, Cancel 10000. */
	public void miAppExit(Activity activity, final OnExitListner listener) {
		Log.d(TAG, "miAppExit");
		dialog(activity, "Exit the game?", null, "Exit", () -> listener.onExit(10001), "Cancel", () -> listener.onExit(10000));
	}

	private static void dialog(Activity activity, String message, View view, String yes, Runnable onYes, String no, Runnable onNo) {
		new AlertDialog.Builder(activity).setMessage(message).setView(view).setCancelable(false)
				.setPositiveButton(yes, (d, which) -> onYes.run())
				.setNegativeButton(no, (d, which) -> onNo.run()).show();
	}
}
