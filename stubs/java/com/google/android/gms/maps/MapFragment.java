// Plain stand-in for Google Maps (play-services-maps), which cannot run under Robolectric without
// Google Play services: only the members the app calls.
// No tiles are drawn: the view is a background in the map type's colour with each marker's icon and
// title placed around the camera's target.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends Fragment {
	// by map type: none, normal, satellite, terrain, hybrid
	private static final int[] COLORS = { Color.LTGRAY, 0xFFEDE8DC, 0xFF2E4A2E, 0xFFCFDDBF, 0xFF3E5C3E };

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new PlainMapView(inflater.getContext(), map);
		return map.view;
	}

	/** Hands the map over on the main thread, as the map would arrive once loaded. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	private static class PlainMapView extends View {
		private final GoogleMap map;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PlainMapView(Context context, GoogleMap map) {
			super(context);
			this.map = map;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int type = map.mapType >= 0 && map.mapType < COLORS.length ? map.mapType : 1;
			canvas.drawColor(COLORS[type]);
			float density = getResources().getDisplayMetrics().density;
			paint.setColor(type == 2 || type == 4 ? Color.WHITE : Color.BLACK);
			paint.setTextSize(14 * density);
			paint.setTextAlign(Paint.Align.CENTER);
			// Tilt, bearing and traffic are not drawn, and markers are placed linearly in degrees,
			// not on the Mercator projection Google Maps uses.
			CameraPosition camera = map.cameraPosition;
			// pixels per degree: the world is 256 dp wide at zoom 0 and doubles with each zoom level
			double scale = camera == null ? 0 : 256 * density * Math.pow(2, camera.zoom) / 360;
			for (MarkerOptions marker : map.markers) {
				float x = getWidth() / 2f, y = getHeight() / 2f;
				if (camera != null && marker.getPosition() != null) {
					x += (float) ((marker.getPosition().longitude - camera.target.longitude) * scale);
					y -= (float) ((marker.getPosition().latitude - camera.target.latitude) * scale);
				}
				Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().bitmap;
				if (icon != null)
					canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
				else
					canvas.drawCircle(x, y, 6 * density, paint);
				if (marker.getTitle() != null)
					canvas.drawText(marker.getTitle(), x, y + paint.getTextSize() * 1.2f, paint);
			}
		}
	}
}
