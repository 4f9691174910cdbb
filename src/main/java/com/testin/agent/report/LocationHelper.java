/*
 * Keeps one instance per application context and answers longitude and latitude from the newest
 * last known fix across all providers; it never requests fresh updates. Without a fix, or without
 * permission, each getter returns 0.
 */
package com.testin.agent.report;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

// The device's last known location, from any provider; 0 where there is none.
public class LocationHelper {
	private static final String TAG = "LocationHelper";
	private static LocationHelper sInstance;
	private final Context mContext;

	private LocationHelper(Context context) {
		mContext = context;
	}

	public static synchronized LocationHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the cached instance, so the instance always
		// matches the caller's app.
		if (sInstance == null || sInstance.mContext != app) sInstance = new LocationHelper(app);
		return sInstance;
	}

	public double getLongitude() {
		Location l = lastKnown();
		return l == null ? 0 : l.getLongitude();
	}

	public double getLatitude() {
		Location l = lastKnown();
		return l == null ? 0 : l.getLatitude();
	}

	// The newest last known location over all providers.
	private Location lastKnown() {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			for (String p : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(p);
				// On equal times the earlier provider's fix stays, since only a strictly newer
				// time replaces it.
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission: " + e);
		}
		return best;
	}
}
