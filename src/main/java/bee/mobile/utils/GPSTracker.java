package bee.mobile.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to the GPS and network providers from its creation until it has a position, and answers
 * with the latest fix, so callers may poll it until a position arrives.
 */
public class GPSTracker implements LocationListener {

	private LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (locationManager.isProviderEnabled(provedor))
					locationManager.requestLocationUpdates(provedor, 1000, 0, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Without the location permission nothing is enabled.
			e.printStackTrace();
		}
		getLocation();
	}

	public boolean isHabilitado() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean canGetLocation() {
		return isHabilitado() && getLocation() != null;
	}

	/** The newest of the last fix received and the providers' last known locations; null if none. */
	public Location getLocation() {
		try {
			for (String provedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				Location l = locationManager.getLastKnownLocation(provedor);
				if (l != null && (location == null || l.getTime() > location.getTime()))
					location = l;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location != null)
			locationManager.removeUpdates(this);
		return location;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public float getAccuracy() {
		return location != null ? location.getAccuracy() : 0;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		locationManager.removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
