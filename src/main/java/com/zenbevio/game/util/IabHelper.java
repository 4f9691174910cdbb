/*
 * Wraps the store's in-app billing service: startSetup binds it and reports whether version 3
 * in-app billing is supported, after which purchases, inventory queries and consumption call
 * through mService. A purchase takes two steps: launchPurchaseFlow opens the buy screen and
 * remembers the request code and listener, and the caller's activity must pass its result to
 * handleActivityResult, which parses it and fires that listener once. Setup must have connected
 * before any other call; dispose unbinds and clears the service and the pending listener. Outcomes
 * are reported as an IabResult, with negative codes for failures found here.
 */
package com.zenbevio.game.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

// In-app Billing v3 helper: binds Google Play's billing service and wraps its calls.
// No signature check is made here: the game sends the signature to its server.
public class IabHelper {
	static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes are this helper's own failures, kept apart from the service's non-negative
	 * response codes.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	Context mContext;
	String mSignatureBase64; // kept, unused: see above
	boolean mDebugLog = false, mBound = false, mDisposed = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Tied to the main looper, so the async query and consume run, and call back, on the main
	 * thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts at -1; handleActivityResult only claims results whose request code equals it.
	 */
	int mRequestCode = -1;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// onServiceConnected runs later; the listener hears nothing until then unless the bind
		// fails outright.
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) { mService = null; }
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A helper disposed before the connection arrived ignores it and never calls the
				// listener.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult r;
				try {
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Response 0 means supported; any other service code passes through as the
					// result's response.
					r = new IabResult(response, response == 0 ? "Setup successful." : "Billing v3 not supported.");
				} catch (RemoteException e) {
					r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException in setup.");
				}
				logDebug("Setup: " + r);
				listener.onIabSetupFinished(r);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		mBound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		// bindService returned false, so no connection callback will come and the listener is told
		// here instead.
		if (!mBound) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	public void dispose() {
		mDisposed = true;
		// Unbinds only when bound, so dispose can run twice or after a failed setup.
		if (mBound) mContext.unbindService(mServiceConn);
		mBound = false;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult r;
		try {
			Bundle b = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(b.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				r = new IabResult(response, "Unable to buy item");
			} else {
				PendingIntent pendingIntent = b.getParcelable("BUY_INTENT");
				// Stored only once the store gave a buy intent, so a failed start leaves any
				// earlier pending purchase state as it was.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The outcome arrives later in the activity's onActivityResult, which must forward
				// it to handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (Exception e) {
			// A RemoteException maps to the remote code; any other failure, such as a failed
			// intent send, maps to the send-intent code.
			r = new IabResult(e instanceof RemoteException ? IABHELPER_REMOTE_EXCEPTION : IABHELPER_SEND_INTENT_FAILED, "Purchase flow failed: " + e);
		}
		logDebug("Purchase flow: " + r);
		listener.onIabPurchaseFinished(r, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes return false so the caller can handle them.
		if (requestCode != mRequestCode) return false;
		IabResult r;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			r = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else if (data == null) {
			r = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			Bundle extras = data.getExtras();
			int response = getResponseCode(extras == null ? null : extras.get(RESPONSE_CODE));
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// A non-OK activity result wins over the bundle's code; with RESULT_OK, a non-zero
			// response is reported as that response.
			if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
				r = new IabResult(resultCode != Activity.RESULT_OK ? IABHELPER_UNKNOWN_PURCHASE_RESPONSE : response, "Problem purchasing item.");
			} else if (purchaseData == null || signature == null) {
				r = new IabResult(IABHELPER_UNKNOWN_ERROR, "No purchase data or signature.");
			} else {
				try {
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
					r = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					r = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase result: " + r);
		// The listener is cleared before it is called, so a repeated result can't fire it twice
		// and the listener may start a new purchase.
		OnIabPurchaseFinishedListener l = mPurchaseListener;
		mPurchaseListener = null;
		if (l != null) l.onIabPurchaseFinished(r, purchase);
		return true;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		if (mService == null) throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Not connected.");
		String pkg = mContext.getPackageName();
		Inventory inv = new Inventory();
		try {
			String token = null;
			// Owned items come in pages; each reply's continuation token fetches the next, until
			// the token is null or empty.
			do {
				Bundle b = mService.getPurchases(3, pkg, ITEM_TYPE_INAPP, token);
				int response = getResponseCode(b.get(RESPONSE_CODE));
				if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error querying owned items.");
				ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				if (data == null || sigs == null) throw new IabException(IABHELPER_BAD_RESPONSE, "getPurchases() gave no lists.");
				for (int i = 0; i < data.size(); i++) inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), sigs.get(i)));
				token = b.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(token));
			if (querySkuDetails) {
				// Details are asked for every owned sku plus the extra skus, without duplicates;
				// an empty list skips the call.
				ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
				if (moreSkus != null) for (String s : moreSkus) if (!skus.contains(s)) skus.add(s);
				if (!skus.isEmpty()) {
					Bundle q = new Bundle();
					q.putStringArrayList("ITEM_ID_LIST", skus);
					Bundle b = mService.getSkuDetails(3, pkg, ITEM_TYPE_INAPP, q);
					ArrayList<String> details = b.getStringArrayList("DETAILS_LIST");
					if (details == null) throw new IabException(IABHELPER_BAD_RESPONSE, "getSkuDetails() gave no list.");
					for (String json : details) inv.addSkuDetails(new SkuDetails(json));
				}
			}
		} catch (RemoteException e) {
			// Checked exceptions from the service or from JSON parsing become an IabException with
			// this helper's own codes.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "RemoteException while querying inventory.");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Bad JSON while querying inventory.");
		}
		return inv;
	}

	// The store is answered in-process, so the query runs in a Runnable posted to the main looper.
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				IabResult r = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
				Inventory inv = null;
				try {
					inv = queryInventory(true, null);
				} catch (IabException e) {
					// On failure the listener gets a null inventory together with the exception's
					// result.
					r = e.getResult();
				}
				logDebug("Query inventory: " + r);
				listener.onQueryInventoryFinished(r, inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				IabResult r;
				try {
					// The purchase's token names what to consume, and the service's response code
					// becomes the result unchanged.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					r = new IabResult(response, "Consuming sku " + purchase.getSku());
				} catch (Exception e) {
					// Any failure, not only a RemoteException, is reported with the
					// remote-exception code.
					r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming sku " + purchase.getSku() + ": " + e);
				}
				logDebug("Consume: " + r);
				listener.onConsumeFinished(purchase, r);
			}
		});
	}

	// an int or a long; absent means OK
	static int getResponseCode(Object o) {
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		// Any Number is narrowed to int, so both an Integer and a Long work.
		if (o instanceof Number) return ((Number) o).intValue();
		return IABHELPER_BAD_RESPONSE;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
