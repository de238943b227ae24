/*
 * Reads the device id from the TelephonyManager of the activity that AFSDK.init stored, so init
 * must have run. sendMachineCode sends that id to Client_Url as operation MACHINE_CODE, with
 * Game_ID and Channel_ID, and makes no use of the answer.
 */
package com.zenvenor.library;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/** The device's id and its report to the game's server; callers check READ_PHONE_STATE first. */
public class MobileInfo {
	static String getDeviceId() {
		Context context = AFSDK.getInstance().getContext();
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static void sendMachineCode() {
		AFSDK sdk = AFSDK.getInstance();
		HttpUtil.get(sdk.getValue("Client_Url"), new RequestParams("operation", "MACHINE_CODE", "machine_code", getDeviceId(),
				"game_id", sdk.getValue("Game_ID"), "channel_id", sdk.getValue("Channel_ID")), new JsonHttpResponseHandler());
	}
}
