/*
 * Stand-in for the game engine's player view (com.unity3d.player.UnityPlayer), which can't be had
 * here: the engine itself is not rebuilt. It is a plain FrameLayout that takes the lifecycle,
 * configuration, focus and input calls of its host activity and logs them, and UnitySendMessage
 * logs each message that the game would receive under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static final String TAG = "Unity";
	public static Activity currentActivity;

	public UnityPlayer(ContextWrapper context) {
		super(context);
		if (context instanceof Activity)
			currentActivity = (Activity) context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		Log.i(TAG, "player view created");
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged " + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		Log.i(TAG, "injectEvent " + event);
		return true;
	}
}
