package com.fennevia;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the position once, when built: the last known fix of the GPS provider, else of the
 * network provider. Only enabled providers are asked.
 */
public class GPSTracker {

	private boolean	canGetLocation;
	private double	latitude;
	private double	longitude;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		canGetLocation = isGPSEnabled || isNetworkEnabled;

		Location location = null;
		if (isGPSEnabled) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null && isNetworkEnabled) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	/**
	 * True when the GPS or the network provider is enabled.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	/**
	 * 0.0 when no fix was known.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 0.0 when no fix was known.
	 */
	public double getLongitude() {
		return longitude;
	}

}
