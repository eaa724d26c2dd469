package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData's analytics agent (the analytics service is not rebuilt here): it
 * reports nothing and logs each call while LOG_ON is set.
 */
public class TCAgent {
	public static boolean LOG_ON = false;

	public static void init(Context context, String appId, String channelId) {
		log("init " + appId + " channel " + channelId);
	}

	public static void setReportUncaughtExceptions(boolean report) {
		log("setReportUncaughtExceptions " + report);
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	private static void log(String text) {
		if (LOG_ON) {
			Log.d("TCAgent", text);
		}
	}
}
