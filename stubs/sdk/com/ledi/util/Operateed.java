package com.ledi.util;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/** Stand-in for the Ledi operations platform's reporting SDK, whose server can't be had: logs each report. */
public class Operateed {
	private static final String TAG = "Operateed";

	public static void getChannelInfo(Context context) {
		Log.d(TAG, "getChannelInfo " + context);
	}

	public static void dologin(String uid, String extra) {
		Log.d(TAG, "dologin " + uid + " " + extra);
	}

	/** Server, role, guild and creation values, as SDK.sendRoleInfo passes them. */
	public static void roleInfo1(String... info) {
		Log.d(TAG, "roleInfo1 " + Arrays.toString(info));
	}

	public static void Payment(String sid, String sName, String roleName, String roleId, String roleLevel, String vip,
			String yuanbao, String partyName, String orderId, String goodsName, int coinNum, double money,
			String goodsId, String cpOrderId, String result) {
		Log.d(TAG, "Payment " + Arrays.asList(sid, sName, roleName, roleId, roleLevel, vip, yuanbao, partyName, orderId,
				goodsName, coinNum, money, goodsId, cpOrderId, result));
	}
}
