package com.testin.agent.core;

import android.util.Log;

// Logs the agent's own failures.
public class ErrorLog {
	private static final String TAG = "TestinAgent";

	public static void log(Throwable e) {
		// Goes to logcat only; the error is not rethrown or passed on.
		Log.e(TAG, "report agent error", e);
	}
}
