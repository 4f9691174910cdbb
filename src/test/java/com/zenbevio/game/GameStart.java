/*
 * Launches the app's main activity under Robolectric the way the launcher would, then checks what
 * the start and later lifecycle, focus, configuration and input calls do to the window, the player
 * view, the wake lock, the telephony listener and the logged calls. launch resolves the activity
 * class from the package's launch intent, drives it to visible and drains the main looper. idle
 * and logs are also imported by ChallengeActivityTest, which likewise reads tagged log lines as
 * the record of what the stubs received.
 */
package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The start: Robolectric stands in for Android and starts the app as the launcher does
 * (`mvn -q test -Dtest=GameStart` prints the app's log). Its helpers serve the other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	/** The launcher's start: the app's launch intent, through create, start, resume and visible. */
	@SuppressWarnings("unchecked")
	public static ActivityController<UnityPlayerGameActivity> launch() throws Exception {
		// Echoes each captured log line to standard output so a run prints the app's log;
		// ShadowLog still keeps the lines that logs() reads.
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent's component rather than a fixed name, so the test
		// follows whichever activity the manifest makes the launcher; the cast itself is
		// unchecked.
		Class<UnityPlayerGameActivity> main = (Class<UnityPlayerGameActivity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<UnityPlayerGameActivity> controller = Robolectric.buildActivity(main, intent).create().start().resume().visible();
		// Runs what the start posted to the main looper, so callers see settled state.
		idle();
		return controller;
	}

	public static void idle() {
		// Robolectric's main looper runs posted tasks only when told; this runs every task that is
		// due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the game received through UnityPlayer.UnitySendMessage, and the other logs of a tag. */
	public static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			out.add(item.msg);
		return out;
	}

	@Test
	public void startsTheGame() throws Exception {
		ActivityController<UnityPlayerGameActivity> controller = launch();
		UnityPlayerGameActivity activity = controller.get();
		// The flag bit is nonzero only if FLAG_FULLSCREEN was set on the launched window.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The content frame's first child must be the activity's own player view, not some other
		// view.
		assertSame(activity.mUnityPlayer, content);
		assertTrue(content.hasFocus());
		assertSame(activity, UnityPlayer.currentActivity);
		// The stub AppsFlyerLib logs startTracking with the application's package name and the key
		// it was given, so this checks both reached it at start.
		assertTrue(logs("AppsFlyer").contains("startTracking com.zenbevio.game key=PLACEHOLDER_APPSFLYER_DEV_KEY"));
		assertTrue(logs("AppsFlyer").contains("currency=USD"));
		assertTrue(logs(UnityPlayerGameActivity.TAG).contains("Setup finished."));

		TelephonyManager tel = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The wake lock is held while resumed and released on pause, and telephony listening drops
		// to LISTEN_NONE on pause and returns to signal strengths on resume.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tel).getEventFlags());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, shadowOf(tel).getEventFlags());

		View decor = activity.getWindow().getDecorView();
		// Clearing every system UI flag first shows that the focus callback sets HIDE_NAVIGATION
		// itself, rather than it lingering from start.
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// ORIENTATION_LANDSCAPE is 2, which is why the player log below must contain
		// "configurationChanged 2".
		controller.configurationChange(landscape);
		// The key must be reported as handled.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Destroy must end in the player's quit, which the loop below checks along with the
		// earlier pause, resume and focus calls.
		controller.pause().stop().destroy();
		List<String> player = logs(UnityPlayer.TAG);
		for (String call : new String[] { "pause", "resume", "windowFocusChanged true", "configurationChanged 2", "quit" })
			assertTrue(call, player.contains(call));
		// Counting instead of contains catches an event forwarded twice: exactly one key and one
		// touch must reach injectEvent.
		int keys = 0, touches = 0;
		for (String call : player) {
			keys += call.startsWith("injectEvent KeyEvent") ? 1 : 0;
			touches += call.startsWith("injectEvent MotionEvent") ? 1 : 0;
		}
		assertEquals(1, keys);
		assertEquals(1, touches);
	}
}
