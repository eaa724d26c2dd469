package com.dratenor.jmgx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.dratenor.jmgx.wxapi.WXEntryActivity;
import com.obranix.zjh.GameJniHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat login, web page and picture shares, with WeChat played by the test. */
public class WeChatTest extends GameTestBase {
	/**
	 * The toast the game shows while no WeChat package is installed; in that case no request may
	 * be started.
	 */
	private static final String NOT_INSTALLED = "很抱歉，您没有安装微信";

	/**
	 * Installing again under the same package name replaces the entry, which is how a test lowers
	 * the API level midway.
	 */
	private void installWeChat(RRWMJ game, int apiLevel) {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		weChat.applicationInfo.metaData = new Bundle();
		weChat.applicationInfo.metaData.putInt("wx_api_level", apiLevel);
		shadowOf(game.getPackageManager()).installPackage(weChat);
	}

	/**
	 * Consumes the next started activity, so each request is read once; a test that sends twice
	 * must call this twice.
	 */
	private static Bundle sentToWeChat(RRWMJ game) {
		Intent request = shadowOf(game).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getPackage());
		return request.getExtras();
	}

	private static void assertPng(byte[] data, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(data, 4));
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
	}

	@Test
	public void loginHandsWeChatAnAuthRequest() {
		RRWMJ game = start();
		GameJniHelper.doLogin(1);
		idle();
		assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
		installWeChat(game, 0);
		GameJniHelper.doLogin(1);
		idle();
		Bundle auth = sentToWeChat(game);
		assertEquals(1, auth.getInt("wx_type"));
		assertEquals("snsapi_userinfo", auth.getString("wx_scope"));
	}

	private WXEntryActivity answer(int errCode) {
		Intent answer = new Intent().putExtra("wx_type", 1).putExtra("wx_err_code", errCode).putExtra("wx_code", "c0de");
		return Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
	}

	@Test
	public void weChatAnswersGiveTheLoginState() {
		start();
		// Error code 0 (ERR_OK) gives login state 1 and hands over the code as token; isFinishing
		// shows the activity closes after each answer.
		assertTrue(answer(0).isFinishing());
		assertEquals("c0de", last("nativeSetPToken"));
		assertEquals("000", last("nativeSetPUid"));
		assertEquals("000", last("nativeSetPName"));
		assertEquals(1, last("nativeSetPLogin"));
		// -2 (ERR_USER_CANCEL) gives 2 and -4 (ERR_AUTH_DENIED) gives 3; -1, the only other code
		// tried, gives 4.
		assertTrue(answer(-2).isFinishing());
		assertEquals(2, last("nativeSetPLogin"));
		assertTrue(answer(-4).isFinishing());
		assertEquals(3, last("nativeSetPLogin"));
		assertTrue(answer(-1).isFinishing());
		assertEquals(4, last("nativeSetPLogin"));
	}

	@Test
	public void webPageIsSharedToChatOrToTheTimelineWhereSupported() {
		RRWMJ game = start();
		GameJniHelper.weixinShare("http://localhost/room/8", 0, "来打牌", "房间 8");
		idle();
		assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
		// At level 0x21020001 both chat and timeline shares go through.
		installWeChat(game, 0x21020001);
		GameJniHelper.weixinShare("http://localhost/room/8", 0, "来打牌", "房间 8");
		idle();
		Bundle page = sentToWeChat(game);
		assertEquals("http://localhost/room/8", page.getString("wx_webpage_url"));
		assertEquals("来打牌", page.getString("wx_title"));
		assertEquals("房间 8", page.getString("wx_description"));
		// The thumbnail must be a 48 by 48 PNG.
		assertPng(page.getByteArray("wx_thumb"), 48, 48);
		// Scene 0 is WXSceneSession (a chat) and 1 is WXSceneTimeline.
		assertEquals(0, page.getInt("wx_scene"));
		GameJniHelper.weixinShare("http://localhost/room/8", 1, "来打牌", "房间 8");
		idle();
		assertEquals(1, sentToWeChat(game).getInt("wx_scene"));

		// One level lower, a timeline share is refused with an update-WeChat toast and no request
		// is started.
		installWeChat(game, 0x21020000);
		GameJniHelper.weixinShare("http://localhost/room/8", 1, "来打牌", "房间 8");
		idle();
		assertEquals("很抱歉，您安装的微信不支付本API，请更新到最新版本！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void pictureAtTheGivenPathIsSharedWithAThumbnail() throws Exception {
		RRWMJ game = start();
		installWeChat(game, 0);
		File shot = new File(card, "share.png");
		FileOutputStream out = new FileOutputStream(shot);
		// A 160 by 90 picture shows that the image is sent at full size while the thumbnail is
		// forced to 50 by 50.
		Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		GameJniHelper.weixinSharePicture(1, shot.getPath());
		idle();
		Bundle picture = sentToWeChat(game);
		assertPng(picture.getByteArray("wx_image"), 160, 90);
		assertPng(picture.getByteArray("wx_thumb"), 50, 50);
		assertEquals(1, picture.getInt("wx_scene"));
		// With the file gone, sharing starts nothing.
		shot.delete();
		GameJniHelper.weixinSharePicture(1, shot.getPath());
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		// With the card removed, the game answers with its no-SD-card toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		GameJniHelper.weixinSharePicture(1, shot.getPath());
		idle();
		assertEquals("没有安装SDCard", ShadowToast.getTextOfLatestToast());
	}
}
