package com.qt.ld;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/** Stand-in for the Ledi operations platform's quick start, whose server can't be had: logs the call. */
public class LediDialogd {
	public static void quick(Activity activity, String... args) {
		Log.d("LediDialogd", "quick " + activity + " " + Arrays.toString(args));
	}
}
