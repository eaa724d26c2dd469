package org.cocos2dx.cpp;

import android.os.Environment;

import com.obranix.zjh.GameJniHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game library libcocos2dcpp (not rebuilt here): the JNI side of
 * GameJniHelper's native methods, as a Robolectric shadow. It keeps what each method last
 * received and prints one line per call; nativeGetSDPath answers the external storage path.
 * Robolectric does not reset it: tests call reset().
 */
@Implements(GameJniHelper.class)
public class ShadowGameJniHelper {
	private static final Map<String, List<Object>> received = new TreeMap<>();

	/** The arguments of the last call of the method, or null when it was not called. */
	public static synchronized List<Object> last(String method) {
		return received.get(method);
	}

	public static synchronized Map<String, List<Object>> received() {
		return new TreeMap<>(received);
	}

	public static synchronized void reset() {
		received.clear();
	}

	private static synchronized void call(String method, Object... args) {
		received.put(method, Arrays.asList(args));
		String list = Arrays.toString(args);
		System.out.println(method + "(" + list.substring(1, list.length() - 1) + ")");
	}

	@Implementation
	protected static void nativeExchangeLogin(String login) {
		call("nativeExchangeLogin", login);
	}

	@Implementation
	protected static void nativeSetPLogin(int login) {
		call("nativeSetPLogin", login);
	}

	@Implementation
	protected static void nativeSetPToken(String token) {
		call("nativeSetPToken", token);
	}

	@Implementation
	protected static void nativeSetPName(String name) {
		call("nativeSetPName", name);
	}

	@Implementation
	protected static String nativeGetSDPath() {
		call("nativeGetSDPath");
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Implementation
	protected static void nativeSetAvatar(int uid) {
		call("nativeSetAvatar", uid);
	}

	@Implementation
	protected static void nativeSetLocation(double lati, double longi, double alti) {
		call("nativeSetLocation", lati, longi, alti);
	}

	@Implementation
	protected static void nativeSetLocationStatus(int status) {
		call("nativeSetLocationStatus", status);
	}

	@Implementation
	protected static void nativeSetPUid(String uid) {
		call("nativeSetPUid", uid);
	}

	@Implementation
	protected static void nativeSetTime(int hour, int minute) {
		call("nativeSetTime", hour, minute);
	}

	@Implementation
	protected static void nativeSetBattery(int level) {
		call("nativeSetBattery", level);
	}

	@Implementation
	protected static void nativeSetWifi(int level) {
		call("nativeSetWifi", level);
	}

	@Implementation
	protected static void nativeSetSignal(int level) {
		call("nativeSetSignal", level);
	}

	@Implementation
	protected static void nativeSetMp3Path(String mp3) {
		call("nativeSetMp3Path", mp3);
	}
}
