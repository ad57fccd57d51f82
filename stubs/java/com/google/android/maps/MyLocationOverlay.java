/*
 * Stand-in for the Maps v1 MyLocationOverlay (no registry serves that library): while enabled, it
 * draws the device's last known position through drawMyLocation.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {

	private final Context context;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean enableMyLocation() {
		// Always true and listens to no provider; Maps v1 registers for location updates and
		// returns false when none can be enabled.
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!enabled || shadow)
			return;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : manager.getProviders(true)) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (fix == null || l.getTime() > fix.getTime()))
				fix = l;
		}
		if (fix != null)
			drawMyLocation(canvas, mapView, fix,
					new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6)), fix.getTime());
	}
}
