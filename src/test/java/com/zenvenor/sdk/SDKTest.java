/*
 * Runs the app under Robolectric and plays the game's part: each test calls registered functions
 * by name, clicks buttons in the stub dialogs, and checks three outputs. These are the Handler's
 * Cocos2dx log lines, the stubs' log lines under their own tags, and the queries GameServer
 * received. AFSDK is one shared instance and SDK keeps static fields, so start resets them and
 * points Client_Url at a new server before the activity starts. Answers from the network come back
 * on other threads, so checks that depend on them go through await.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.zenvenor.library.AFSDK;
import com.zenvenor.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Plays the game's part against the app as Android starts it, with the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SDKTest {
	private final AFSDK sdk = AFSDK.getInstance();
	private GameServer server;
	private ActivityController<MainActivity> controller;

	@Before
	public void start() throws Exception {
		// These static fields could still hold what an earlier test left, so they are reset before
		// the activity is built.
		setStatic(SDK.class, "loginAllowed", true);
		setStatic(SDK.class, "mUid", null);
		SDK.isGetJurisdiction = false;
		// Port 0 lets the system pick a free port; the real port is read back from the bound
		// address.
		server = new GameServer(0);
		// Set before setup, so init's putIfAbsent keeps this URL over any URL in sdk.properties.
		sdk.setValue("Client_Url", "http://127.0.0.1:" + server.http.getAddress().getPort());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void stop() {
		server.http.stop(0);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 300 times, 50 ms apart, about 15 seconds in all. Idling the main looper each
		// time runs the runOnUiThread work and Handler messages that a network answer posts.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean logged(String tag, String message) {
		// Idling first runs pending main-thread work, so a message that was just sent is logged
		// before the logs are read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(message));
	}

	private static boolean gameGot(int code) {
		return logged("Cocos2dx", "game got " + code);
	}

	private boolean serverGot(String key, String value) {
		// Each pair is matched on its own, so two serverGot calls joined by && can be satisfied by
		// two different requests.
		return server.received.stream().anyMatch(query -> value.equals(query.get(key)));
	}

	private static AlertDialog answer(int button, String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		// performClick runs the stub's button listener, which answers the SDK's callback; callers
		// use the returned dialog to tell one dialog from the next.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static boolean loginDialogOpen() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.isShowing() && "Mi account id".equals(shadowOf(dialog).getMessage().toString());
	}

	private void login(String uid) throws InterruptedException {
		sdk.callFunction("Fun_Login");
		answer(AlertDialog.BUTTON_POSITIVE, uid);
		// These tests read 1002 as a successful login and 1003 as a failed one; the message comes
		// after the server's answer, so it is awaited.
		await(() -> gameGot(1002));
	}

	@Test
	public void startReportsTheDeviceOnlyWithThePermission() throws Exception {
		assertTrue(logged("MiCommplatform", "Init YOUR_APP_ID YOUR_APP_KEY vertical"));
		// Without READ_PHONE_STATE, startup skips quick and leaves isGetJurisdiction false.
		assertFalse(logged("LediDialogd", "quick"));
		assertFalse(SDK.isGetJurisdiction);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A second activity is built because the first one was created before the grant.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(logged("LediDialogd", "quick " + activity + " [, , YOUR_GAME_ID, YOUR_CHANNEL_ID, ]"));
		assertTrue(SDK.isGetJurisdiction);
		await(() -> serverGot("operation", "MACHINE_CODE") && serverGot("game_id", "YOUR_GAME_ID"));
	}

	@Test
	public void initAnswersInitDone() {
		sdk.callFunction("Fun_Init");
		assertTrue(gameGot(1000));
	}

	@Test
	public void loginChecksTheUidWithTheServer() throws Exception {
		login("42");
		// The number 42 typed into the stub dialog becomes the uid sent to /check_uid and is kept
		// as Game_Sdk_Uid.
		assertTrue(serverGot("path", "/check_uid") && serverGot("uid", "42"));
		assertEquals("42", sdk.getValue("Game_Sdk_Uid"));
		assertTrue(logged("Operateed", "dologin 42 "));
	}

	@Test
	public void cancelOrNoNumberAsksAgain() {
		sdk.callFunction("Fun_Login");
		AlertDialog first = answer(AlertDialog.BUTTON_NEGATIVE, null);
		AlertDialog second = answer(AlertDialog.BUTTON_POSITIVE, "");
		// first != second shows that Cancel (-12) opened a new dialog, second != latest shows that
		// the empty answer (-102) opened another, and loginDialogOpen shows that the newest is a
		// login dialog still showing.
		assertTrue(first != second && second != ShadowAlertDialog.getLatestAlertDialog() && loginDialogOpen());
	}

	@Test
	public void loginFailsWhenTheServerCannotBeReached() throws Exception {
		// With the server down the uid check fails, which gives 1003 and leaves no dialog open.
		server.http.stop(0);
		sdk.callFunction("Fun_Login");
		answer(AlertDialog.BUTTON_POSITIVE, "42");
		await(() -> gameGot(1003));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void sessionIsValidOnlyAfterLogin() throws Exception {
		sdk.callFunction("Fun_CheckSession");
		await(() -> gameGot(1007));
		login("42");
		sdk.callFunction("Fun_CheckSession");
		await(() -> gameGot(1006));
	}

	@Test
	public void switchAccountClearsTheUidAndAsksForLogin() {
		sdk.setValue("Game_Sdk_Uid", "42");
		sdk.callFunction("Fun_SwitchAccount");
		assertEquals("", sdk.getValue("Game_Sdk_Uid"));
		assertTrue(loginDialogOpen());
	}

	@Test
	public void cancelledQuitKeepsTheGameRunning() {
		sdk.callFunction("Fun_QuitDialog");
		answer(AlertDialog.BUTTON_NEGATIVE, null);
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void userCenterIsNotSupported() {
		sdk.callFunction("Fun_EnterUserCenter");
		assertEquals("暂不支持个人中心", ShadowToast.getTextOfLatestToast());
	}

	private void charge(String cpid, String type, int button) {
		sdk.setValue("Game_Charge_Cpid", cpid);
		sdk.setValue("Game_Charge_Money", "6");
		sdk.setValue("Game_Charge_Type", type);
		sdk.callFunction("Fun_Charge");
		// Button 0 means there is no dialog to answer; it is used when miUniPay is replaced and
		// answers at once.
		if (button != 0) {
			answer(button, null);
		}
	}

	@Test
	public void chargeReportsAFailedPaymentAndNoCancelled() {
		charge("order1", "1", AlertDialog.BUTTON_NEGATIVE);
		assertEquals("取消购买", ShadowToast.getTextOfLatestToast());
		assertFalse(logged("Operateed", "Payment"));

		charge("order1", "1", AlertDialog.BUTTON_POSITIVE);
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertTrue(gameGot(1004));
		// The list ends with Payment's last seven arguments. With money 6 and type 1 they are:
		// orderId order1, goodsName 元宝, coinNum 60, money 600.0, goodsId 60元宝, cpOrderId order1,
		// result fail.
		assertTrue(logged("Operateed", ", order1, 元宝, 60, 600.0, 60元宝, order1, fail]"));
	}

	@Test
	public void chargeReportsTheGiftPackAndNeedsANumber() {
		charge("order2", "2", AlertDialog.BUTTON_POSITIVE);
		// Type 2 gives goodsName 活动礼包 with coinNum 1, the same money 600.0, and goodsId 6活动礼包.
		assertTrue(logged("Operateed", ", order2, 活动礼包, 1, 600.0, 6活动礼包, order2, fail]"));

		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		sdk.setValue("Game_Charge_Money", "six");
		sdk.callFunction("Fun_Charge");
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void paidChargeReportsSuccess() throws Exception {
		MiCommplatform unpaid = MiCommplatform.getInstance();
		// The stub's protected constructor lets an anonymous subclass replace its static instance.
		// This subclass answers 0 at once, and the finally block restores the stub for later
		// tests.
		setStatic(MiCommplatform.class, "instance", new MiCommplatform() {
			@Override
			public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
				listener.finishPayProcess(0);
			}
		});
		try {
			charge("order3", "1", 0);
			assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
			assertTrue(logged("Operateed", ", order3, success]"));
		} finally {
			setStatic(MiCommplatform.class, "instance", unpaid);
		}
	}

	@Test
	public void roleLevelUpReportsTheRole() {
		sdk.setValue("Game_Server_Id", "s1");
		sdk.setValue("Game_Role_Name", "hero");
		sdk.setValue("Game_Role_Level", "9");
		sdk.callFunction("Fun_OnRoleLevelUp");
		assertTrue(logged("Operateed", "roleInfo1 [s1, " + sdk.getValue("Game_Server_Name") + ", hero, "));
	}

	@Test
	public void enterGameReportsTheRoleAndTheImei() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The shadow TelephonyManager returns this id from getDeviceId, and the earlier permission
		// grant lets the id be reported.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
		sdk.setValue("Game_Sdk_Uid", "42");
		sdk.callFunction("Fun_OnEnterGame");
		assertTrue(logged("Operateed", "roleInfo1"));
		await(() -> serverGot("imei", "860001") && serverGot("uid", "42"));
	}

	@Test
	public void destroyReachesTheMiSdk() {
		controller.destroy();
		assertTrue(logged("MiCommplatform", "onMainActivityDestory"));
	}
}
