/*
 * Stand-in for Google Play's In-app Billing v3 service on the device (its AIDL interface); that
 * service is not rebuilt. Stub.asInterface serves it in-process: for any binder (Robolectric
 * gives null) it returns the store, PlayStore.get().
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder obj) {
			// obj is ignored here, unlike the generated AIDL stub, which gives null for a null
			// binder.
			return PlayStore.get();
		}

		public IBinder asBinder() { return this; }
	}
}
