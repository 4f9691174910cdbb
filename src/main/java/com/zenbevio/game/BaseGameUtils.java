package com.zenbevio.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dialogs, device and time helpers, and the Play Games sign-in failure helpers shared by the game's
 * screens.
 */
public class BaseGameUtils {
	public static final String TAG = "BaseGameUtils";

	/** Shows a message with an OK button. */
	public static void showAlert(Activity activity, String message) {
		makeSimpleDialog(activity, message).show();
	}

	/** Returns a dialog with the text and an OK button; the caller shows it. */
	public static Dialog makeSimpleDialog(Activity activity, String text) {
		// The OK button has no listener, so it only dismisses.
		return new AlertDialog.Builder(activity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	public static Dialog makeSimpleDialog(Activity activity, String title, String text) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	/** True for a large or extra large screen. */
	public static boolean isTablet(Context context) {
		// Masks out the size bits; LARGE and XLARGE compare above SMALL and NORMAL.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The local time the given number of seconds from now, as "yyyy-MM-dd HH:mm:ss". */
	public static String datetime(int seconds) {
		// A new formatter each call, as SimpleDateFormat isn't thread-safe. The long multiply
		// keeps large offsets from int overflow: 90 gives 90,000 ms ahead, negative values a past
		// time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	/**
	 * Starts the result's resolution and returns true. When it can't start, the client connects
	 * again; without a resolution the fallback message is shown. Both return false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				Log.w(TAG, "resolution could not start, connecting again", e);
				// Here the client connects again instead of the fallback message being shown.
				client.connect();
				return false;
			}
		}
		showAlert(activity, fallbackErrorMessage);
		return false;
	}

	/** Shows the error that an activity result brought back. */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp,
			int errorDescription) {
		Log.d(TAG, "activity result error: request " + requestCode + ", result " + actResp);
		// errorDescription is a string resource id.
		showAlert(activity, activity.getString(errorDescription));
	}
}
