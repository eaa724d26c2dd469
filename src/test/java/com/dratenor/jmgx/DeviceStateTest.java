/*
 * Pushes simulated phone, battery and network states into the started game. It reads back the last
 * value each native setter received from the shadow's record. Signal levels are checked against
 * known asu values, the battery against a level and scale, and Wi-Fi against a connection's RSSI.
 */
package com.dratenor.jmgx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

import org.cocos2dx.cpp.ShadowGameJniHelper;
import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/** Battery, Wi-Fi and mobile signal pushed to the native game. */
public class DeviceStateTest extends GameTestBase {
	/**
	 * Wraps one GSM cell reading in a SignalStrength, the form the telephony shadow takes.
	 */
	private static SignalStrength gsm(CellSignalStrengthGsmBuilder builder) {
		return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.<CellSignalStrength>of(builder.build())).build();
	}

	@Test
	public void mobileSignalLevelReachesTheGameOnlyWithData() {
		RRWMJ game = start();
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
		shadowOf(phone).setSignalStrength(gsm(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-99))); // asu 7
		assertEquals(2, last("nativeSetSignal"));
		shadowOf(phone).setSignalStrength(gsm(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89))); // asu 12
		assertEquals(4, last("nativeSetSignal"));
		shadowOf(phone).setSignalStrength(gsm(CellSignalStrengthGsmBuilder.newBuilder())); // asu 99, unknown
		assertEquals(0, last("nativeSetSignal"));
		// A strong signal is set while data is still on, then data goes off. The next strong
		// reading must still give 0, so the level is sent only with a data connection.
		shadowOf(phone).setSignalStrength(gsm(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89)));
		shadowOf(phone).setDataState(TelephonyManager.DATA_DISCONNECTED);
		shadowOf(phone).setSignalStrength(gsm(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89)));
		assertEquals(0, last("nativeSetSignal"));
	}

	@Test
	public void batteryAndWifiBroadcastsReachTheGame() {
		RRWMJ game = start();
		// A level of 45 on a scale of 50 is sent as a percentage: 45 * 100 / 50 = 90.
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle();
		assertEquals(90, last("nativeSetBattery"));

		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
		// Clears the calls recorded so far, so the 0 below comes from this connectivity broadcast
		// with no mobile radio rather than from an earlier signal update.
		ShadowGameJniHelper.reset();
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(0, last("nativeSetSignal"));
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setRssi(-70);
		shadowOf(wifi).setConnectionInfo(info);
		game.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		idle();
		assertEquals(3, last("nativeSetWifi")); // -70 dBm: 3 of 0 to 3 bars
	}
}
