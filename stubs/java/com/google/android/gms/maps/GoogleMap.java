// Plain stand-in for Google Maps (play-services-maps), which cannot run under Robolectric without
// Google Play services: only the members the app calls.
// The map keeps what it is given and has its view (MapFragment's) drawn again.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	final UiSettings uiSettings = new UiSettings();
	int mapType = 1;
	boolean trafficEnabled;
	CameraPosition cameraPosition;
	View view;

	public void clear() {
		markers.clear();
		redraw();
	}

	public void setMapType(int type) {
		mapType = type;
		redraw();
	}

	/**
	 * Takes a marker with no position, which the real addMarker rejects.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
		redraw();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
		redraw();
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
		redraw();
	}

	private void redraw() {
		if (view != null)
			view.invalidate();
	}
}
