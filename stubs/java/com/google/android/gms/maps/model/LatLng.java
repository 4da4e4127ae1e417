// Plain stand-in for Google Maps (play-services-maps), which cannot run under Robolectric without
// Google Play services: only the members the app calls.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Kept as given; the real LatLng clamps latitude to -90..90 and wraps longitude into
	 * -180..180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
