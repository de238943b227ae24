package com.xiaomi.gamecenter.sdk;

import java.util.List;

/** Stand-in for the Mi game center SDK's init callback. */
public interface OnInitProcessListener {
	void finishInitProcess(List<String> permissions, int type);

	void onMiSplashEnd();
}
