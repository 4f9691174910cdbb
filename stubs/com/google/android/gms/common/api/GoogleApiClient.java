/*
 * Stand-in for Google Play services' GoogleApiClient (Play Games sign-in, a service that can't be
 * had here and is not rebuilt). connect() signs in the device's account: the client is connected
 * and onConnected is posted to the main looper. Calls are logged under the tag "PlayGames".
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public static final String TAG = "PlayGames";

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> mCallbacks;
	private final List<String> mApis;
	private boolean mConnected;
	private boolean mConnecting;

	private GoogleApiClient(Builder builder) {
		mCallbacks = builder.mCallbacks;
		mApis = builder.mApis;
	}

	public void connect() {
		if (mConnected || mConnecting)
			return;
		mConnecting = true;
		Log.i(TAG, "connect " + mApis);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mConnecting)
					return;
				mConnecting = false;
				mConnected = true;
				Log.i(TAG, "connected");
				for (ConnectionCallbacks callbacks : mCallbacks)
					callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
		Log.i(TAG, "disconnect");
	}

	public boolean isConnected() {
		return mConnected;
	}

	public static class Builder {
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<String> mApis = new ArrayList<String>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		/** The device's account always signs in, so no failure is reported to the listener. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * Takes a string, to match the stubs' API names. Play services takes an Api object here.
		 */
		public Builder addApi(String api) {
			mApis.add(api);
			return this;
		}

		public Builder addScope(String scope) {
			mApis.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
