package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the Mi game center SDK's screen orientation. */
public enum ScreenOrientation {
	vertical, horizontal
}
