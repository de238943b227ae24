package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the Mi game center SDK's app settings. */
public class MiAppInfo {
	private String appId;
	private String appKey;
	private ScreenOrientation orientation;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}

	@Override
	public String toString() {
		return appId + " " + appKey + " " + orientation;
	}
}
