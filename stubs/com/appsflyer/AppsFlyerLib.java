/*
 * Stand-in for the AppsFlyer tracking SDK, an ad-tracking service that can't be had here and is
 * not rebuilt. It keeps the dev key, currency and customer id that it is given and logs each call
 * and tracked event with them under the tag "AppsFlyer"; nothing is sent anywhere.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	public static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib sInstance = new AppsFlyerLib();
	private String mDevKey;
	private String mCurrencyCode;
	private String mCustomerUserId;

	public static AppsFlyerLib getInstance() {
		return sInstance;
	}

	public void startTracking(Application application, String devKey) {
		mDevKey = devKey;
		Log.i(TAG, "startTracking " + application.getPackageName() + " key=" + devKey);
	}

	public void setCurrencyCode(String currencyCode) {
		mCurrencyCode = currencyCode;
		Log.i(TAG, "currency=" + currencyCode);
	}

	public void setUseHTTPFalback(boolean useHttpFallback) {
		Log.i(TAG, "useHTTPFallback=" + useHttpFallback);
	}

	public void setCustomerUserId(String customerUserId) {
		mCustomerUserId = customerUserId;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues + " customer=" + mCustomerUserId
				+ " currency=" + mCurrencyCode + " key=" + mDevKey);
	}

	public void trackAppLaunch(Context context) {
		Log.i(TAG, "trackAppLaunch key=" + mDevKey);
	}
}
