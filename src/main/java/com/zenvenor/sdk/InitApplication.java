/*
 * Builds a MiAppInfo from the app id, key and orientation set in onCreate and passes it to
 * MiCommplatform.Init when the application process starts, so the platform is set up before any
 * activity uses it; both init callbacks are left empty.
 */
package com.zenvenor.sdk;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.List;

public class InitApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		String appid = "YOUR_APP_ID";
		String appkey = "YOUR_APP_KEY";
		String orientation = "portrait";//游戏正竖版，请修改portrait，游戏设置为横版，请修改：landscape
		MiAppInfo appInfo = new MiAppInfo();

        appInfo.setAppId(appid);    // 在此填写应用的App Id
        appInfo.setAppKey(appkey);// 在此填写应用App Key

        // Only the exact lowercase string "landscape" picks horizontal; any other value, including
        // "Landscape", falls back to vertical.
        if (orientation.equals("landscape")){
            appInfo.setOrientation(ScreenOrientation.horizontal);
        }else {
            appInfo.setOrientation(ScreenOrientation.vertical);//游戏默认正竖版
        }

        // 在Application的onCreate方法中初始化Sdk
        MiCommplatform.Init(getApplicationContext(), appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> permissions,int type) {
            }

            @Override
            public void onMiSplashEnd() {
            }
        });
	}

}
