/*
 * Holds one shared AFSDK: a string map filled by setValue and by the sdk.properties asset, a table
 * from a game-side name to a no-argument public static method of com.zenvenor.sdk.SDK, and the
 * activity and Handler that init stores. init must run before any method that uses those two. That
 * is every method except the value and function maps: callFunction, ToastMessage,
 * sendEmptyMessage, getJurisdiction and sendImei all read them.
 */
package com.zenvenor.library;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The bridge between the game and com.zenvenor.sdk.SDK: the values both share, the functions the
 * game calls by name, and the messages the SDK sends back to the game's Handler.
 */
public class AFSDK {
	private static final AFSDK instance = new AFSDK();
	private final Properties values = new Properties();
	private final Map<String, String> functions = new HashMap<>();
	private Activity activity;
	private Handler handler;

	public static AFSDK getInstance() {
		return instance;
	}

	/** Keeps the game's activity and Handler and loads the settings file under the values already set. */
	public void init(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		try (InputStream in = activity.getAssets().open("sdk.properties")) {
			Properties settings = new Properties();
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			// putIfAbsent means a value set before init wins over the file's, such as a Client_Url
			// the caller already chose; the file only adds keys that are not yet present.
			settings.forEach(values::putIfAbsent);
		} catch (Exception e) {
			// A missing or unreadable file only prints a stack trace; activity and handler are
			// already stored, so everything else still works with the values set by hand.
			e.printStackTrace();
		}
	}

	public Activity getContext() {
		return activity;
	}

	/** A key never set reads as "". */
	public String getValue(String key) {
		return values.getProperty(key, "");
	}

	public void setValue(String key, String value) {
		values.setProperty(key, value);
	}

	public void registerFunction(String name, String method) {
		functions.put(name, method);
	}

	/** Runs the public static method of SDK registered under name on the UI thread. */
	public void callFunction(final String name) {
		activity.runOnUiThread(() -> {
			try {
				// An unregistered name gives getMethod a null name, which throws; that exception,
				// like any failure inside the invoked method, is caught here, so a bad name only
				// prints a stack trace.
				Class.forName("com.zenvenor.sdk.SDK").getMethod(functions.get(name)).invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public static boolean getJurisdiction() {
		// Static, but it reads the activity stored by init, so it needs init to have run first.
		return instance.activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	public void sendImei() {
		if (getJurisdiction()) {
			HttpUtil.get(getValue("Client_Url"), new RequestParams("operation", "IMEI", "imei", MobileInfo.getDeviceId(),
					"uid", getValue("Game_Sdk_Uid")), new JsonHttpResponseHandler());
		}
	}

	public void ToastMessage(final String text) {
		activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
	}
}
