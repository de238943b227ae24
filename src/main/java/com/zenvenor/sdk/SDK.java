/*
 * Bridges game-side calls to MiCommplatform login, payment and exit, and to a game-server session
 * check over HTTP, reporting outcomes back to AFSDK as numbered messages. globalInit pairs
 * game-side keys with method names here, and androidOnCreate must run first because it sets
 * mContext, which later calls cast to Activity. A successful platform login stores mUid and
 * mSession and posts ENTER_GAME to the main-looper handler, which shows a progress dialog and asks
 * the server's /check_uid. loginAllowed is the shared gate that keeps one login attempt active; it
 * reopens on cancel or failure, and one second after a server-confirmed success.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.HttpUtil;
import com.zenvenor.library.MobileInfo;
import com.ledi.util.Operateed;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qt.ld.LediDialogd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.apache.http.Header;
import org.json.JSONObject;

public class SDK {
	// 登陆login
	private static final int LOGIN = 1000;
	// 调用cp服务端执行登陆
	private static final int ENTER_GAME = 1001;
	// 延迟后可以重新登陆
	private static final int ISRELOGIN = 1002;
	/**
	 * Set in androidOnCreate from AFSDK; the methods below cast it to Activity, so it has to be an
	 * Activity before they run.
	 */
	private static Context mContext = null;
	/**
	 * SDK_Login proceeds only while this is true and clears it; the login callback, the server
	 * check or the delayed ISRELOGIN message sets it back.
	 */
	private static boolean loginAllowed = true;
	/**
	 * Created when ENTER_GAME is handled and dismissed by the server check's failure paths or by
	 * ISRELOGIN.
	 */
	private static ProgressDialog progress;
	/**
	 * Set true by sendMachineCode once AFSDK.getJurisdiction() returns true; nothing in this class
	 * resets it.
	 */
	public static boolean isGetJurisdiction = false;
	/**
	 * Taken from the MiAccountInfo on successful login and sent with mSession by doTryEnterGame
	 * and SDK_CheckSession; both stay null until then.
	 */
	private static String mUid;
	private static String mSession;

	/**
	 * Bound to the main looper, so the dialog is shown and login is restarted on the UI thread
	 * whichever thread posts the message.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOGIN:
					SDK_Login();
					break;

				case ENTER_GAME:
					progress = ProgressDialog.show(mContext, "", "请稍后...", true, true);
					doTryEnterGame();
					break;
				case ISRELOGIN:
					loginAllowed = true;
					// ISRELOGIN is only posted after a success in doTryEnterGame, by which time
					// ENTER_GAME has created progress.
					progress.dismiss();
					break;

			}
		}
	};


	public static void androidOnCreate() {
		Log.d("Cocos2dx", "!!! androidOnCreate");
		// Must come before the Activity casts below and before the thread that reads mContext.
		mContext = AFSDK.getInstance().getContext();

		// Channel info is fetched on a separate thread; nothing here waits for it to finish.
		new Thread(new Runnable() {
			public void run() {
				//获取渠道信息和账号
				Operateed.getChannelInfo(mContext);
			}
		}).start();

        MiCommplatform.getInstance().onMainActivityCreate((Activity)mContext);

    	sendMachineCode();
	}

	public static void globalInit() {
		Log.d("Cocos2dx", "!!! globalInit");

		// The second string of each pair is the exact name of a public static method in this
		// class, so renaming one of those methods means changing its string here too.
		AFSDK.getInstance().registerFunction("Fun_Init", "SDK_Init");
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
		AFSDK.getInstance().registerFunction("Fun_OnRoleLevelUp", "SDK_OnRoleLevelUp");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_EnterGame");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "SDK_OnDestroy");
	}

	public static void SDK_Init() {

		// Goes through AFSDK's own messaging, not this class's handler.
		AFSDK.getInstance().sendEmptyMessage(1000);
	}

    public static void sendMachineCode(){
    	// When jurisdiction is not granted nothing happens: no dialog, no machine code, and
    	// isGetJurisdiction keeps its value.
    	if(AFSDK.getJurisdiction()){
    		String gameid = AFSDK.getInstance().getValue("Game_ID");
			String qid = AFSDK.getInstance().getValue("Channel_ID");
			LediDialogd.quick((Activity) mContext, "", "", gameid, qid, "");

			isGetJurisdiction = true;

			MobileInfo.sendMachineCode();
    	}
    }


	public static void SDK_Login() {
		// 调用渠道登陆接口
		if (loginAllowed) {
			// Cleared before miLogin, so a second call while the platform login is open does
			// nothing.
			loginAllowed = false;
			MiCommplatform.getInstance().miLogin((Activity)mContext,new OnLoginProcessListener() {
			    @Override
			    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
			        switch (code) {
			            case 0: // 登录成功
			                // The numeric uid is turned into a string here because it is stored
			                // and sent to the server as text.
			                mUid = String.valueOf(accountInfo.getUid());
			                mSession = accountInfo.getSessionId();
			                handler.sendEmptyMessage(ENTER_GAME);

			                break;
			            // 取消登录，重新登录
			            case -12:
			                loginAllowed = true;
			                System.err.println("!!!MI_XIAOMI_GAMECENTER_ERROR_CANCEL");
			                handler.sendEmptyMessage(LOGIN);
			                break;
			            case -102: //登录失败去重新登录
			                loginAllowed = true;
			                System.err.println("!!!MI_XIAOMI_GAMECENTER_ERROR_LOGIN_FAIL");
			                handler.sendEmptyMessage(LOGIN);
			                break;
			            // loginAllowed stays false here; the attempt already running will report its own
			            // result.
			            case -18006:
			                System.out.println("!!!登录操作正在进行中");
			                break;
			            // Any other code also reopens the gate and retries through the handler.
			            default:
			                loginAllowed = true;
			                handler.sendEmptyMessage(LOGIN);
			                System.err.println("!!!登录失败");
			                break;
			        }

			    }
			});
		}
	}

	private static void doTryEnterGame() {
		// Client_Url is the base with /check_uid appended; SDK_CheckSession instead uses the bare
		// URL with an operation field.
		String url = AFSDK.getInstance().getValue("Client_Url") + "/check_uid";
		RequestParams params = new RequestParams();
		params.put("uid", mUid);
		params.put("session", mSession);

		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// isOK stays false on any status other than 1 or on a JSON error such as a missing
				// status key; both reach the failure branch below.
				boolean isOK = false;
				try {
					int status = response.getInt("status");
					if (status == 1) { // 登陆成功
						Log.d("Cocos2dx", "!!! mUid = " + mUid);
						isOK = true;

						// Stores the uid where sendRoleInfo and SDK_ChargeCoin read it back as
						// Game_Sdk_Uid.
						AFSDK.getInstance().setValue("Game_Sdk_Uid", mUid);
						Operateed.dologin(mUid, "");
						AFSDK.getInstance().sendEmptyMessage(1002);
						// loginAllowed stays false for this one second, so a repeat login request right
						// after entering the game is ignored.
						handler.sendEmptyMessageDelayed(ISRELOGIN, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A rejected check reopens the gate at once, closes the dialog and reports 1003 to
				// AFSDK.
				if (!isOK) {
					loginAllowed = true;
					progress.dismiss();
					AFSDK.getInstance().sendEmptyMessage(1003);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A network or HTTP failure ends the same way as a rejected check.
				loginAllowed = true;
				progress.dismiss();
				AFSDK.getInstance().sendEmptyMessage(1003);
			}
		});
	}

	/**
	 * Unlike doTryEnterGame, this leaves loginAllowed alone. mUid and mSession are null until a login has
	 * succeeded.
	 */
	public static void SDK_CheckSession() {
		String url = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_UID");
		params.put("uid", mUid);
		params.put("session", mSession);

		// No dialog and no gate here; status 1 reports 1006, while any other status, a JSON error
		// or a request failure reports 1007.
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("Cocos2dx", "!!! onSuccess response = " + response);
				boolean isOK = false;
				try {
					int status = response.getInt("status");
					if (status == 1) { // session有效
						isOK = true;
						AFSDK.getInstance().sendEmptyMessage(1006);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!isOK) {
					AFSDK.getInstance().sendEmptyMessage(1007);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				AFSDK.getInstance().sendEmptyMessage(1007);
			}
		});
	}

	public static void SDK_SwitchAccount() {
		// The stored uid is cleared even when SDK_Login then does nothing because loginAllowed is still
		// false.
		AFSDK.getInstance().setValue("Game_Sdk_Uid", "");
		SDK_Login();
	}

	public static void SDK_OnDestroy(){
		// Uses the same cast mContext that onMainActivityCreate received in androidOnCreate.
		MiCommplatform.getInstance().onMainActivityDestory((Activity)mContext);
	}
	
	public static void SDK_QuitDialog() {
		// Only exit code 10001 finishes the activity and ends the process; any other code leaves
		// the game running.
		MiCommplatform.getInstance().miAppExit((Activity)mContext, new OnExitListner() {
		    public void onExit(int code) {
		        // 确认退出
		        if (code == 10001) {
		            ((Activity)mContext).finish();
		            System.exit(0);
		        }
		    }
		});
	}

	/**
	 * Reports whatever role values AFSDK holds at the time of the call, so they need to be set
	 * before entering the game or levelling up; gid and uid appear only in the log line.
	 */
	private static void sendRoleInfo(){

		String gid = AFSDK.getInstance().getValue("Game_ID");
		String uid = AFSDK.getInstance().getValue("Game_Sdk_Uid");
		String roleId = AFSDK.getInstance().getValue("Game_Role_Identityid");
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level");
		String sid = AFSDK.getInstance().getValue("Game_Server_Id");
		String sName = AFSDK.getInstance().getValue("Game_Server_Name");
		String vip = AFSDK.getInstance().getValue("Game_Role_Vip_Level");
		String yuanbao = AFSDK.getInstance().getValue("Game_Role_Money_NUM");

		String partyName= AFSDK.getInstance().getValue("Game_Role_Guild_Name");
		String createTime= AFSDK.getInstance().getValue("Game_Role_Create_Date");

		// roleLevel and partyName each fill two argument slots, and the remaining slots get "0" or
		// empty strings.
		Operateed.roleInfo1(sid, sName, roleName, roleId, roleLevel, vip, yuanbao, roleLevel, partyName, createTime, "0", "", "", "", partyName, "", "", "");

		System.out.println("!!!游戏id="+gid+",uid="+uid+",角色id="+roleId+",角色名称="+roleName+",角色等级"+roleLevel+",区服id="+sid+",区服名称="+sName
							+",VIP等级="+vip+",yuanbao="+yuanbao);
	}

	private static void sendPayInfo(String result ) {
		String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		// parseInt throws NumberFormatException on a non-integer amount, which stops this method
		// before 1004 is sent.
		int charge_money = Integer.parseInt(AFSDK.getInstance().getValue("Game_Charge_Money"));

		// Sent for success and failure alike, before the report is built.
		AFSDK.getInstance().sendEmptyMessage(1004);

		String roleId = AFSDK.getInstance().getValue("Game_Role_Identityid");
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level");
		String sid = AFSDK.getInstance().getValue("Game_Server_Id");
		String sName = AFSDK.getInstance().getValue("Game_Server_Name");
		String vip = AFSDK.getInstance().getValue("Game_Role_Vip_Level");
		String yuanbao = AFSDK.getInstance().getValue("Game_Role_Money_NUM");

		String partyName= AFSDK.getInstance().getValue("Game_Role_Guild_Name");

		String goodsName = AFSDK.getInstance().getValue("Game_Money_Name");
		String rate_str = AFSDK.getInstance().getValue("Rate");
		// Example: Rate "10" and amount 6 give 60 coins and goodsId "60Gold" when the name is
		// "Gold". The cast truncates: Rate "0.15" gives about 0.9, so coinNum is 0.
		int coinNum = (int) (Float.parseFloat(rate_str) * charge_money);
		String goodsId = coinNum + goodsName;// 物品id
		String payType = AFSDK.getInstance().getValue("Game_Charge_Type");
		// Charge type "2" overrides the goods: a fixed name, coinNum 1, and goodsId built from the
		// money, e.g. amount 6 gives "6" followed by that name.
		if(payType.equals("2")){
			goodsName = "活动礼包";
			coinNum = 1;
			goodsId = charge_money + goodsName;// 物品id
		}

		// The money is multiplied by 100 here, e.g. 6 becomes 600; cpid fills two argument slots.
		Operateed.Payment(sid, sName, roleName, roleId, roleLevel, vip, yuanbao,partyName,cpid,goodsName,coinNum,charge_money * 100,goodsId, cpid, result);
	}

	public static void SDK_EnterGame(){
		// Role info is sent first, then the IMEI through AFSDK.
		sendRoleInfo();

		//发送IMEI
		AFSDK.getInstance().sendImei();
	}

	public static void SDK_OnRoleLevelUp(){
		sendRoleInfo();
	}

	public static void SDK_EnterUserCenter() {
        AFSDK.getInstance().ToastMessage("暂不支持个人中心");
	}

	public static void SDK_ChargeCoin() {
        String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
        String zoneId = AFSDK.getInstance().getValue("Game_Server_Id");
        Log.e("Cocos2dx", "!!!orderID:"+cpid);
        String charge_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
        // A non-integer Game_Charge_Money throws here, before any payment screen opens.
        int charge_money =Integer.parseInt(charge_money_str);

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(cpid);//订单号
        miBuyInfo.setCpUserInfo(zoneId);
        // The raw amount goes to the platform, unlike sendPayInfo, which reports it times 100.
        miBuyInfo.setAmount(charge_money);//设置米币数

        Bundle mBundle = new Bundle();
        mBundle.putString("balance",AFSDK.getInstance().getValue("Game_Role_Money"));
        mBundle.putString("vip",AFSDK.getInstance().getValue("Game_Role_Vip_Level"));
        mBundle.putString("lv",AFSDK.getInstance().getValue("Game_Role_Level"));
        mBundle.putString("partyName",AFSDK.getInstance().getValue("Game_Role_Guild_Name"));
        mBundle.putString("roleName",AFSDK.getInstance().getValue("Game_Role_Name"));
        // The roleId entry is filled from Game_Sdk_Uid.
        mBundle.putString("roleId",AFSDK.getInstance().getValue("Game_Sdk_Uid"));
        mBundle.putString("serverName",AFSDK.getInstance().getValue("Game_Server_Name"));

        miBuyInfo.setExtraInfo(mBundle); //设置额外信息

        MiCommplatform.getInstance().miUniPay((Activity)mContext, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // Cancel only shows a toast; success reports "success", while code -18003 and
                // every other code report "fail" through sendPayInfo.
                switch(code){
                    case 0: // 支付成功
                    	AFSDK.getInstance().ToastMessage("购买成功");	
                    	sendPayInfo("success");
                        break;
                    case -18004: // 取消支付
                    	AFSDK.getInstance().ToastMessage("取消购买");
                        break;
                    case -18003: // 支付失败
                    	AFSDK.getInstance().ToastMessage("购买失败");
                        sendPayInfo("fail");     	
                        break;
                    default: 
                    	AFSDK.getInstance().ToastMessage("购买失败");
                        sendPayInfo("fail");
                        break;
                }
            }
        });
	}

}
