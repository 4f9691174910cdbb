/*
 * Static readers, each returning a value for one report field: the process's logcat output,
 * foreground state, device id, app version, CPU, memory, battery, and free and total bytes of
 * external and internal storage. They share no state; getMemoryInfo uses AgentContext.appContext,
 * while the others take a context or need none. Several of them return "" when reading fails
 * instead of throwing, logging through ErrorLog or the local tag.
 */
package com.testin.agent.report;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import com.testin.agent.core.AgentContext;
import com.testin.agent.core.ErrorLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

// Reads the device's and the app's state for a report.
public class DeviceUtils {
	private static final String TAG = "DeviceUtils";

	// This process's log from logcat, or "" where it can't be read.
	public static String getAppLog(Context context) {
		java.lang.Process p = null;
		StringBuilder sb = new StringBuilder();
		try {
			// --pid limits logcat to this process, and -d dumps the buffer and exits, so the read
			// loop ends.
			p = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "--pid=" + Process.myPid() });
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			for (String line; (line = in.readLine()) != null;) sb.append(line).append('\n');
			in.close();
			// The whole output is read before waitFor, so the child never blocks on a full pipe; a
			// nonzero exit discards what was read.
			if (p.waitFor() != 0) return "";
		} catch (Exception e) {
			Log.w(TAG, "app log not readable: " + e);
			return "";
		} finally {
			// Runs on every path, including the early returns.
			if (p != null) p.destroy();
		}
		return sb.toString();
	}

	public static String getAppState(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo p : procs) {
				if (p.pid == Process.myPid()) {
					// Only foreground importance counts; visible or service importance reports
					// "background".
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? "foreground" : "background";
				}
			}
		}
		// Also the answer when the process list is null or doesn't contain this pid.
		return "background";
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			ErrorLog.log(e);
			return "";
		}
	}

	// The main ABI and the number of cores, e.g. "arm64-v8a/8".
	public static String getCpuInfo() {
		String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		return abi + "/" + Runtime.getRuntime().availableProcessors();
	}

	// Available and total memory in bytes, "avail/total".
	public static String getMemoryInfo() {
		if (AgentContext.appContext == null) return "";
		ActivityManager am = (ActivityManager) AgentContext.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem + "/" + mi.totalMem;
	}

	// Battery level in percent and whether it charges, e.g. "80%/charging".
	public static String getPowerInfo(Context context) {
		Intent b = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (b == null) return "";
		// scale defaults to 100, so a missing scale leaves the level as a percent; e.g. level 40
		// of scale 50 gives 40*100/50 = 80, and a missing level gives "-1%".
		int level = b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1), scale = b.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int status = b.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging.
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		// Integer division truncates: level 2 of scale 3 gives 66.
		return (scale > 0 ? level * 100 / scale : level) + "%/" + (charging ? "charging" : "discharging");
	}

	public static String getFreeStorage() {
		// The external storage root; the two app methods below read the data directory instead.
		return bytes(Environment.getExternalStorageDirectory(), true);
	}

	public static String getTotalStorage() {
		return bytes(Environment.getExternalStorageDirectory(), false);
	}

	public static String getAppFreeStorage() {
		return bytes(Environment.getDataDirectory(), true);
	}

	public static String getAppTotalStorage() {
		return bytes(Environment.getDataDirectory(), false);
	}

	// Free or total bytes of the file system holding dir, "" where it can't be read.
	private static String bytes(File dir, boolean free) {
		try {
			StatFs fs = new StatFs(dir.getPath());
			return String.valueOf(free ? fs.getAvailableBytes() : fs.getTotalBytes());
		} catch (Exception e) {
			ErrorLog.log(e);
			return "";
		}
	}
}
