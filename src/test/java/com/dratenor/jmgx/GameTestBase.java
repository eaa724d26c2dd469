package com.dratenor.jmgx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.time.Instant;

import org.cocos2dx.cpp.ShadowGameJniHelper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Mounts the SD card, sets the device's clock to now and starts the game as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected File card;
	protected ActivityController<RRWMJ> controller;

	@Before
	public void mountCard() {
		ShadowGameJniHelper.reset();
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		card = Environment.getExternalStorageDirectory();
	}

	protected RRWMJ start() {
		controller = Robolectric.buildActivity(RRWMJ.class).setup();
		return controller.get();
	}

	/** Runs the messages that the game's calls posted to the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Object last(String nativeMethod) {
		return ShadowGameJniHelper.last(nativeMethod).get(0);
	}
}
