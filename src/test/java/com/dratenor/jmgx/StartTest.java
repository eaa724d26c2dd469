/*
 * Checks what starting the game activity RRWMJ sets up and what pausing and resuming undo. The
 * content view must be a Cocos2dxGLSurfaceView asking for an 8-bit stencil and a 16-bit depth
 * buffer. The WeChat app id must be registered, the channel must be "1000" and a wake lock must be
 * held. Pausing must release the lock and the Wi-Fi and SMS receivers, and resuming must take them
 * back.
 */
package com.dratenor.jmgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends GameTestBase {
	/**
	 * True when Robolectric's shadow of the application holds a registered receiver that matches
	 * an intent carrying only this action.
	 */
	private static boolean registered(String action) {
		return !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).isEmpty();
	}

	@Test
	public void startShowsTheStencilViewAndSetsUpTheGame() {
		RRWMJ game = start();
		ViewGroup content = game.findViewById(android.R.id.content);
		Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) content.getChildAt(0);
		// The config chooser is a private field of GLSurfaceView, so the test reads it and its
		// sizes by reflection.
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		assertEquals(8, (int) ReflectionHelpers.getField(chooser, "mStencilSize"));
		assertEquals(16, (int) ReflectionHelpers.getField(chooser, "mDepthSize"));
		assertTrue(ShadowLog.getLogsForTag("WXApi").get(0).msg.contains(RRWMJ.WX_APP_ID));
		assertEquals("1000", RRWMJ.channelId);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
	}

	@Test
	public void pauseReleasesAndResumeTakesAgain() {
		RRWMJ game = start();
		assertTrue(registered(WifiManager.RSSI_CHANGED_ACTION) && registered("SENT_SMS_ACTION"));
		controller.pause();
		assertFalse(game.wakeLock.isHeld());
		// After pause none of the three actions may keep a receiver, DELIVERED_SMS_ACTION
		// included, which the check before pause leaves out.
		assertFalse(registered(WifiManager.RSSI_CHANGED_ACTION) || registered("SENT_SMS_ACTION") || registered("DELIVERED_SMS_ACTION"));
		controller.resume();
		assertTrue(game.wakeLock.isHeld());
		assertTrue(registered(WifiManager.RSSI_CHANGED_ACTION) && registered("DELIVERED_SMS_ACTION"));
	}
}
