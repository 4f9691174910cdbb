/*
 * Stand-in for Google Play's billing service on the device (behind IInAppBillingService); it is not
 * rebuilt. It answers in-process, unpaid: the catalog is what its caller adds (as the Play Console
 * would), nothing is owned, and its purchase screen takes no payment: only a test's pay(buyIntent)
 * records a purchase and gives the screen's RESULT_OK data.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {
	static final String TAG = "PlayStore";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	static PlayStore sInstance;

	public boolean billingSupported = true; // false makes setup fail
	final Map<String, JSONObject> mCatalog = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> mOwned = new LinkedHashMap<String, String>(); // sku -> purchase JSON
	int mRequests = 0;

	public static synchronized PlayStore get() {
		if (sInstance == null) sInstance = new PlayStore();
		return sInstance;
	}

	public void addProduct(String sku, String price, String currencyCode) {
		mCatalog.put(sku, json("productId", sku, "type", "inapp", "price", price, "price_currency_code", currencyCode, "title", sku));
	}

	public void clear() {
		mCatalog.clear();
		mOwned.clear();
		billingSupported = true;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
		// Any type but "inapp" gets 3 here, subscriptions included. Play answers 0 for "subs"
		// where it supports them.
		return billingSupported && apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		Log.i(TAG, "getSkuDetails " + packageName + " " + type + " " + skus);
		ArrayList<String> details = new ArrayList<String>();
		if (skus != null) for (String sku : skus) if (mCatalog.containsKey(sku)) details.add(mCatalog.get(sku).toString());
		Bundle b = response(0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Log.i(TAG, "getBuyIntent " + packageName + " " + sku + " " + type + " payload=" + developerPayload);
		if (!mCatalog.containsKey(sku)) return response(4); // ITEM_UNAVAILABLE
		if (mOwned.containsKey(sku)) return response(7); // ITEM_ALREADY_OWNED
		// hidden API, in android-all: the device's store has its own context; in-process that is the app's
		Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("payload", developerPayload)
				.putExtra("packageName", packageName);
		Bundle b = response(0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), ++mRequests, screen, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Log.i(TAG, "getPurchases " + packageName + " " + type + " " + continuationToken);
		// continuationToken is ignored and none is returned, so every owned item comes in one
		// page, where Play may split them.
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
		for (Map.Entry<String, String> e : mOwned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue());
			sigs.add(sign(e.getValue()));
		}
		Bundle b = response(0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		Log.i(TAG, "consumePurchase " + packageName + " " + purchaseToken);
		for (Map.Entry<String, String> e : mOwned.entrySet()) {
			if (e.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				mOwned.remove(e.getKey());
				return 0;
			}
		}
		return 8; // ITEM_NOT_OWNED
	}

	// What the purchase screen returns with RESULT_OK once a test pays for buyIntent.
	public Intent pay(Intent buyIntent) {
		String sku = buyIntent.getStringExtra("sku");
		Log.i(TAG, "pay " + sku + " payload=" + buyIntent.getStringExtra("payload"));
		String data = json("orderId", "GPA.0000-" + (++mRequests), "packageName", buyIntent.getStringExtra("packageName"),
				"productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
				"developerPayload", buyIntent.getStringExtra("payload"), "purchaseToken", UUID.randomUUID().toString()).toString();
		mOwned.put(sku, data);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	// A stand-in value, not a signature: no key is made; base64 of the data's SHA-256 digest.
	static String sign(String data) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject json(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return new JSONObject(m);
	}

	static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}
}
