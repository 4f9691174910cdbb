/*
 * Reads the upload policy and the maximum report count from the app's private shared preferences,
 * falling back to 1 and 50 when a key was never written. Nothing here writes them.
 */
package com.testin.agent.report;

import android.content.Context;
import android.content.SharedPreferences;

// The agent's upload settings, from the app's shared preferences.
public class AgentSettings {
	public static final String PREFS = "testin_agent", KEY_UPLOAD_POLICY = "upload_policy", KEY_MAX_REPORTS = "max_report_count";
	public static final int DEFAULT_UPLOAD_POLICY = 1, DEFAULT_MAX_REPORTS = 50;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getUploadPolicy(Context context) {
		return prefs(context).getInt(KEY_UPLOAD_POLICY, DEFAULT_UPLOAD_POLICY);
	}

	public static int getMaxReportCount(Context context) {
		return prefs(context).getInt(KEY_MAX_REPORTS, DEFAULT_MAX_REPORTS);
	}
}
