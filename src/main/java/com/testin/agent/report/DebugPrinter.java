/*
 * print writes the report type, power state, package name, content, log info, device JSON and
 * machine JSON to the debug log, one line each. A device serialisation that fails is logged in
 * place of its JSON, so the rest still prints.
 */
package com.testin.agent.report;

import android.content.Context;
import android.util.Log;

import com.testin.agent.model.DeviceInfo;

import org.json.JSONObject;

// Logs a report's pieces while the agent runs in debug mode.
public class DebugPrinter {
	private static final String TAG = "TestinAgentDebug";

	public static void print(Context context, int reportType, int powerConnect, String logInfo, String content, DeviceInfo deviceInfo, JSONObject mach) {
		Log.d(TAG, "report type " + reportType + ", power " + powerConnect + ", app " + context.getPackageName());
		Log.d(TAG, "content: " + content);
		Log.d(TAG, "log info: " + logInfo);
		try {
			Log.d(TAG, "device: " + deviceInfo.toJson());
		} catch (Exception e) {
			Log.d(TAG, "device: " + e);
		}
		Log.d(TAG, "mach: " + mach);
	}
}
