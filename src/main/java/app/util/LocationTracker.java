/*
 * Gets a device location from the GPS and network providers and passes it to a LocationListener
 * supplied by the caller. getLocation saves the context and listener, checks which providers are
 * enabled, registers gpsListener and networkListener for live updates, and starts a
 * LastLocationThread that reports the newer of the providers' last known fixes, or null. The
 * listener can therefore be called many times: once from the background thread and again for each
 * update. stopGpsLocUpdation relies on the context saved by getLocation.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * The Class LocationTracker.
 */
public class LocationTracker {
	
	/** The listener. */
	public LocationListener listener;
	
	/** The context. */
	public Context context;
	
	/** The location manager. */
	public LocationManager locationManager;
	
	/** The gps enabled. */
	public boolean gpsEnabled = false;
	
	/** The network enabled. */
	public boolean networkEnabled = false;
	
	/**
	 * Gets the location.
	 *
	 * @param context the context
	 * @param listener the listener
	 * @return false if neither the GPS nor the network provider is enabled
	 */
	public boolean getLocation(Context context, LocationListener listener) {
		this.context = context;
		this.listener = listener;
		// The manager is fetched on the first call and reused on later calls.
		if (locationManager == null)
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

		boolean result = true;
		// An exception here is swallowed, so the flag keeps its earlier value, which is false on
		// the first call.
		try {
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}
		// Returns false without registering any listener or starting the thread, so the listener
		// is never called.
		if (!gpsEnabled && !networkEnabled) {
			result = false;
		} else {
			if (gpsEnabled) {
				// Each provider is registered only if fine or coarse permission is granted.
				// Otherwise it is skipped, but the result still stays true. The arguments ask for
				// updates with no minimum time and at least 100 metres of movement.
				if (ContextCompat.checkSelfPermission(this.context,
						Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this.context,
								Manifest.permission.ACCESS_COARSE_LOCATION)  == PackageManager.PERMISSION_GRANTED)
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 100, gpsListener);
			}
			if (networkEnabled)
				if (ContextCompat.checkSelfPermission(this.context,
						Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this.context,
								Manifest.permission.ACCESS_COARSE_LOCATION)  == PackageManager.PERMISSION_GRANTED)
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 100,
							networkListener);
			// Started whether or not any listener was registered. Its callback to the listener
			// runs on this new thread, not on the caller's thread.
			new LastLocationThread().start();
		}
		return result;
	}

	/**
	 * Receives the locations found by the tracker.
	 */
	public interface LocationListener {
		
		/**
		 * Got location.
		 *
		 * @param location the location, or null if none is known
		 */
		public void gotLocation(Location location);
	}

	/**
	 * Listener for GPS provider updates.
	 */
	public android.location.LocationListener gpsListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each fix is forwarded as it arrives, with no filtering and no check against the
			// other provider.
			listener.gotLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Listener for network provider updates.
	 */
	public android.location.LocationListener networkListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			listener.gotLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Reports the most recent last known location of the enabled providers.
	 */
	public class LastLocationThread extends Thread {

		@Override
		public void run() {
			Location gpsLocation = null;
			if (gpsEnabled)
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(context,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					gpsLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location networkLocation = null;
			if (networkEnabled)
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(context,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					networkLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (gpsLocation != null && networkLocation != null) {
				// Compares fix times in milliseconds. For example, a GPS time of 1000 beats a
				// network time of 900, and on equal times the network fix is reported.
				if (gpsLocation.getTime() > networkLocation.getTime())
					listener.gotLocation(gpsLocation);
				else
					listener.gotLocation(networkLocation);
				return;
			}
			if (gpsLocation != null) {
				listener.gotLocation(gpsLocation);
				return;
			}
			if (networkLocation != null) {
				listener.gotLocation(networkLocation);
				return;
			}
			// Reached when no provider yielded a last known fix, so the listener is told null.
			listener.gotLocation(null);
		}
	}

	/**
	 * Stop gps loc updation.
	 */
	public void stopGpsLocUpdation() {
		if (locationManager != null) {
			// Both listeners are removed only while a location permission is still granted.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(context,
							Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
				locationManager.removeUpdates(gpsListener);
				locationManager.removeUpdates(networkListener);

			}
		}
	}
}
