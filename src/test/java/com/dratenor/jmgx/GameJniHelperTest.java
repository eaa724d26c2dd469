/*
 * Each test starts the activity and calls one GameJniHelper entry point that the native game would
 * use. It then checks the platform effect through Robolectric's shadows: toasts, vibration, logs,
 * dialogs, SMS, intents, files, manifest settings and notifications. idle() runs whatever the call
 * posted to the main looper before the assertions.
 */
package com.dratenor.jmgx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.internal.telephony.ISms;
import com.obranix.zjh.GameJniHelper;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The game's calls on GameJniHelper that the activity answers at once. */
public class GameJniHelperTest extends GameTestBase {
	/**
	 * Reaches the named static method by reflection with typed arguments, then runs the looper.
	 */
	private static void callPrivate(String method, ClassParameter<?>... args) {
		ReflectionHelpers.callStaticMethod(GameJniHelper.class, method, args);
		idle();
	}

	@Test
	public void toastIsLongForZeroAndShortOtherwise() {
		start();
		// A length argument of 0 gives a long toast, and 1 gives a short one.
		callPrivate("showToast", ClassParameter.from(String.class, "long one"), ClassParameter.from(int.class, 0));
		assertEquals("long one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		callPrivate("showToast", ClassParameter.from(String.class, "short one"), ClassParameter.from(int.class, 1));
		assertEquals("short one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void vibrateRunsTwoSecondsOrThePattern() {
		RRWMJ game = start();
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		GameJniHelper.setVibrate();
		idle();
		// setVibrate with no arguments gives one 2000 ms buzz.
		assertEquals(2000, shadowOf(vibrator).getMilliseconds());
		long[] pattern = { 0, 100, 200 };
		GameJniHelper.Vibrate(game, pattern, true);
		assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
		// With repeat true the pattern loops from index 1, so after the first pass it restarts at
		// the 100 ms entry.
		assertEquals(1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void payRequestReachesDoPay() {
		start();
		GameJniHelper.doPay(2, "u7", "Li", 600, "ex", "sk");
		idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RRWMJ");
		// The log line joins the fields with no separators, e.g. type 2 and uid u7 run together as
		// type: 2uid: u7. The last argument, sk, is not logged.
		assertEquals("type: 2uid: u7name: Limoney: 600 exData: ex", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void webPageWindowShowsTheUrl() {
		start();
		callPrivate("showWebViewWindow", ClassParameter.from(String.class, "http://localhost/rules.html"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The WebView is read back as the first child of the dialog's content frame.
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/rules.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void smsIsSplitOverSeventyCharactersAndItsResultToasted() throws Exception {
		RRWMJ game = start();
		// The phone's SMS service, which splitting the text asks for the subscription.
		ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder() : ReflectionHelpers.defaultValueForType(method.getReturnType().getName()));
		ShadowServiceManager.addBinderService("isms", ISms.class, service);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		GameJniHelper.sendSMS("10086", "short text");
		assertEquals("short text", sms.getLastSentTextMessageParams().getText());
		// A hundred copies of a Chinese character need a 16-bit encoding, whose single message
		// holds 70 characters. The text is therefore sent in parts, and the last part is the tail
		// of the text.
		String text = "长".repeat(100);
		GameJniHelper.sendSMS("10086", text);
		ShadowSmsManager.TextSmsParams part = sms.getLastSentTextMessageParams();
		assertEquals("10086", part.getDestinationAddress());
		assertTrue(part.getText().length() < 70 && text.endsWith(part.getText()));
		// Firing the last part's sent intent with RESULT_OK toasts success, and with a generic
		// failure code it toasts failure.
		part.getSentIntent().send(game, Activity.RESULT_OK, null);
		idle();
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
		part.getSentIntent().send(game, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		idle();
		assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openUrlStartsTheBrowserAndFinishes() {
		RRWMJ game = start();
		GameJniHelper.openURL("http://localhost/download");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/download", browser.getDataString());
		// Opening the browser also finishes the activity.
		assertTrue(game.isFinishing());
	}

	@Test
	public void filesOnTheCard() {
		start();
		GameJniHelper.putStringToFile("save.txt", "进度 42");
		assertEquals("进度 42", GameJniHelper.getStringFromFile("save.txt"));
		// A file that doesn't exist reads as an empty string.
		assertEquals("", GameJniHelper.getStringFromFile("none.txt"));
		assertEquals(card + "/com.dratenor.jmgx", GameJniHelper.getGamePath());
		// Once the card is unmounted, the game path is empty, the card path is null and reads
		// return empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", GameJniHelper.getGamePath());
		assertNull(GameJniHelper.getSDCardPath());
		assertEquals("", GameJniHelper.getStringFromFile("save.txt"));
	}

	@Test
	public void settingsComeFromTheManifest() {
		start();
		assertEquals(1, GameJniHelper.getLoginSetting());
		assertEquals(2, GameJniHelper.getGameServer());
		assertEquals("weixin", GameJniHelper.getLoginString());
		// The channel id comes back as the text 1000 even though an all-digit meta-data value is
		// stored as a number.
		assertEquals("1000", GameJniHelper.getChannelId());
		assertEquals("1000", GameJniHelper.getMMChannel());
		assertEquals("1.0", GameJniHelper.getVerName());
		assertEquals(1, GameJniHelper.getVerCode());
		assertEquals(2, GameJniHelper.getAppMetaInt("GAME_SERVER"));
		assertEquals("weixin", GameJniHelper.getAppMetaStr("LOGIN_STRING"));
	}

	@Test
	public void notificationShowsAndIsRemoved() {
		RRWMJ game = start();
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		GameJniHelper.pushNotification("牌局开始了");
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("牌局开始了", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("RRWMJ", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The tap target is checked through the pending intent's saved intent, which names the
		// game's activity.
		assertEquals(RRWMJ.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		GameJniHelper.removeNotification();
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}
}
