/*
 * Starts the game, enables providers on the shadowed LocationManager and switches location on and
 * off through doSetLocationStatus. It checks which locations and statuses the game receives
 * through the shadow's record. One test follows GPS through a reading, an outage, a disable and a
 * re-enable, and the other covers the network path when GPS is off.
 */
package com.dratenor.jmgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.obranix.zjh.GameJniHelper;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.cpp.ShadowGameJniHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

/** The game turns location on and off and gets fixes and status changes. */
public class LocationTest extends GameTestBase {
	/**
	 * Builds locations whose latitude, longitude and altitude reach the game as a three-item list
	 * of doubles.
	 */
	private static Location fix(String provider, double latitude, double longitude, double altitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		return location;
	}

	/** The network provider is on: registering for a disabled one calls onProviderDisabled, which registers again. */
	private static ShadowLocationManager locations(RRWMJ game) {
		ShadowLocationManager locations = shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return locations;
	}

	@Test
	public void gpsFixesReachTheGameUntilLocationIsTurnedOff() {
		RRWMJ game = start();
		locations(game).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations(game).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.2, 121.5, 4));
		// Turning location on sends the last known GPS location at once, before any update
		// arrives.
		GameJniHelper.doSetLocationStatus(1);
		idle();
		assertEquals(Arrays.asList(31.2, 121.5, 4.0), ShadowGameJniHelper.last("nativeSetLocation"));
		locations(game).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.5, 120.25, 8));
		idle();
		assertEquals(Arrays.asList(30.5, 120.25, 8.0), ShadowGameJniHelper.last("nativeSetLocation"));

		// Called directly on the listener, and the status code reaches the game unchanged.
		game.locationListener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		assertEquals(LocationProvider.OUT_OF_SERVICE, last("nativeSetLocationStatus"));
		locations(game).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals(LocationProvider.TEMPORARILY_UNAVAILABLE, last("nativeSetLocationStatus"));
		// Disabling GPS reports it as temporarily unavailable and leaves one listener on the
		// network provider.
		assertEquals(1, locations(game).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		locations(game).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		idle();
		assertEquals(LocationProvider.AVAILABLE, last("nativeSetLocationStatus"));

		GameJniHelper.doSetLocationStatus(0);
		idle();
		// Turning location off removes every listener.
		assertTrue(locations(game).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withGpsOffNetworkUpdatesAreUsedAfterTwoSeconds() {
		RRWMJ game = start();
		locations(game).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GameJniHelper.doSetLocationStatus(1);
		idle();
		// gpsOrNetWork 1 marks the network path as chosen, but no network listener is registered
		// until two seconds of looper time pass.
		assertEquals(1, RRWMJ.gpsOrNetWork);
		assertTrue(locations(game).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		locations(game).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 22.5, 114.0, 0));
		idle();
		assertEquals(Arrays.asList(22.5, 114.0, 0.0), ShadowGameJniHelper.last("nativeSetLocation"));
	}
}
