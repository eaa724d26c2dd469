package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for Android's launcher under Robolectric, the host: starts the game's launcher activity
 * with the SD card mounted, the clock set and Log sent to the console, runs the main looper and the clock thread
 * for 11 s, prints what the native game's stand-in received, then pauses and destroys the game.
 * Run it with: mvn test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device's clock starts at 1970 under Robolectric; a phone's shows the time of day.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> game = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(game, launch).setup();
		for (long end = System.currentTimeMillis() + 11000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("The native game received: " + ShadowGameJniHelper.received());
		controller.pause().stop().destroy();
	}
}
