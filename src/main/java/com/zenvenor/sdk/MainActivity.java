/*
 * Stores this activity and the game Handler in AFSDK before SDK.globalInit and SDK.androidOnCreate
 * run, since AFSDK's calls, toasts and messages read what init stored. On destroy it calls the
 * function registered as Fun_Android_On_Destroy before super.onDestroy. The Handler runs on the
 * main looper and only logs each message's what under Cocos2dx.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvenor.library.AFSDK;

/** The game's activity, reduced to what sets the SDK going; its Handler stands in for the game engine. */
public class MainActivity extends Activity {
	private final Handler game = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.d("Cocos2dx", "game got " + msg.what);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AFSDK.getInstance().init(this, game);
		SDK.globalInit();
		SDK.androidOnCreate();
	}

	@Override
	protected void onDestroy() {
		AFSDK.getInstance().callFunction("Fun_Android_On_Destroy");
		super.onDestroy();
	}
}
