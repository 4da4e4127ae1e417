// Plain stand-in for Google Maps (play-services-maps), which cannot run under Robolectric without
// Google Play services: only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
