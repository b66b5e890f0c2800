package bee.mobile.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One-shot position: the first fix from the GPS or network provider, or after 20 s the best last
 * known location (or null). The result is always delivered once, on the main thread.
 */
public class MyLocation {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private static final long TEMPO_LIMITE = 20000;

	private LocationManager lm;
	private LocationResult locationResult;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean entregue = false;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			entrega(location);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	private final Runnable tempoEsgotado = new Runnable() {
		public void run() {
			entrega(ultimaConhecida());
		}
	};

	/** Returns false (and delivers null) when no provider is enabled. */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean rede = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gps && !rede) {
			entrega(null);
			return false;
		}
		try {
			if (gps)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
			if (rede)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
			entrega(null);
			return false;
		}
		handler.postDelayed(tempoEsgotado, TEMPO_LIMITE);
		return true;
	}

	private Location ultimaConhecida() {
		Location melhor = null;
		try {
			for (String provedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				Location l = lm.getLastKnownLocation(provedor);
				if (l != null && (melhor == null || l.getTime() > melhor.getTime()))
					melhor = l;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return melhor;
	}

	private void entrega(final Location location) {
		handler.post(new Runnable() {
			public void run() {
				if (entregue)
					return;
				entregue = true;
				handler.removeCallbacks(tempoEsgotado);
				lm.removeUpdates(listener);
				locationResult.gotLocation(location);
			}
		});
	}
}
