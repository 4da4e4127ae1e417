// Plain stand-in for Google Maps (play-services-maps), which cannot run under Robolectric without
// Google Play services: only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
	/**
	 * Works at any time here; the real factory throws until Maps is initialized.
	 */
	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
