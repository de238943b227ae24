package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Mi game center SDK's payment callback. */
public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
