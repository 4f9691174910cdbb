/*
 * Drives the Play Games challenge screen through the stubbed client: before sign-in, after the
 * posted connect completes, on sign-out, and through failed connections with and without a
 * resolution. Each test starts from a cleared GPlusLogin singleton and a screen that is only
 * created, so it has not signed in; moving the lifecycle past create leads to the connect, and
 * idle() runs the posted onConnected that swaps the sign-in bar for the sign-out bar. Outcomes are
 * read from bar visibility, the latest alert dialog, started intents and the "PlayGames" log.
 */
package com.zenbevio.game.google;

import static com.zenbevio.game.GameStart.idle;
import static com.zenbevio.game.GameStart.logs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.zenbevio.game.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The challenge screen: Play Games sign-in, achievements, leaderboards and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {
	/**
	 * Rebuilt for every test by open(); tests that make a second screen reassign screen so shows()
	 * looks at the new one.
	 */
	ActivityController<ChallengeActivity> controller;
	ChallengeActivity screen;

	/** GPlusLogin is one per process; each test starts with none. */
	public static void resetPlayGames() throws Exception {
		// Clears the private static mInstance by reflection; without it a signed-in or
		// mid-resolution state left from an earlier test would carry into the next.
		Field instance = GPlusLogin.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	public void open() throws Exception {
		resetPlayGames();
		// Only create runs, so the screen is not started and not signed in; each test moves it
		// further itself.
		controller = Robolectric.buildActivity(ChallengeActivity.class).create();
		screen = controller.get();
	}

	boolean shows(int id) {
		// Throws NullPointerException if the id is not in the layout, so a renamed view fails the
		// test at once.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String dialog() {
		// Reads the most recent AlertDialog shown anywhere, so it must follow the action that
		// should show it, or an older dialog's text is read.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void signsInShowsScreensAndSignsOut() {
		assertTrue(shows(R.id.sign_in_bar));
		assertFalse(shows(R.id.sign_out_bar));
		screen.findViewById(R.id.show_achievements_button).performClick();
		// Before sign-in the achievements and leaderboards buttons show a not-available message
		// instead of opening Play Games screens.
		assertEquals(screen.getString(R.string.achievements_not_available), dialog());
		screen.findViewById(R.id.show_leaderboards_button).performClick();
		assertEquals(screen.getString(R.string.leaderboards_not_available), dialog());

		controller.start().resume().visible();
		// Runs the stub client's posted onConnected; only after it do the bars swap.
		idle();
		assertFalse(shows(R.id.sign_in_bar));
		assertTrue(shows(R.id.sign_out_bar));
		screen.findViewById(R.id.show_achievements_button).performClick();
		// These actions are the ones the stub Games returns, and it throws unless the client is
		// connected, so this confirms the button opened the real screen while signed in.
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(screen).getNextStartedActivity().getAction());
		screen.findViewById(R.id.show_leaderboards_button).performClick();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(screen).getNextStartedActivity().getAction());

		screen.findViewById(R.id.sign_out_button).performClick();
		assertTrue(logs("PlayGames").contains("signOut"));
		assertFalse(GPlusLogin.Instance(screen).isSignedIn());
		// Signing out also finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void signInButtonConnects() {
		// A new screen drops the old one's connecting client, which would call back against it.
		controller.start();
		screen = Robolectric.buildActivity(ChallengeActivity.class).create().get();
		// After idle the new screen still shows the sign-in bar, so nothing posted for the first
		// screen signed it in; only the click below connects.
		idle();
		assertTrue(shows(R.id.sign_in_bar));
		screen.findViewById(R.id.sign_in_button).performClick();
		idle();
		assertTrue(GPlusLogin.Instance(screen).isSignedIn());
		assertTrue(shows(R.id.sign_out_bar));
	}

	@Test
	public void resolvesAFailedConnection() {
		GPlusLogin login = GPlusLogin.Instance(screen);
		// Any activity PendingIntent serves as the resolution: the stub's hasResolution needs only
		// a nonzero code and a non-null intent.
		PendingIntent resolve = PendingIntent.getActivity(screen, 0, new Intent("resolve.sign.in"), PendingIntent.FLAG_IMMUTABLE);
		ConnectionResult failed = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolve);
		login.onConnectionFailed(failed);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("resolve.sign.in", started.intent.getAction());
		// A cancelled resolution ends in the generic sign-in error dialog.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(screen.getString(R.string.signin_other_error), dialog());

		// The automatic resolution is used up: the next failure waits for a sign-in click.
		login.onConnectionFailed(failed);
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		// The click allows resolution again, so the next failure starts it for result.
		screen.findViewById(R.id.sign_in_button).performClick();
		login.onConnectionFailed(failed);
		started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(9001, started.requestCode);
		// RESULT_OK leads to a connect; idle runs the posted onConnected before the check.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(login.isSignedIn());
	}

	@Test
	public void showsTheFallbackWithoutAResolution() {
		// With a null PendingIntent the stub's hasResolution is false, so no resolution can start
		// and the fallback dialog shows at once.
		GPlusLogin.Instance(screen).onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
		assertEquals(screen.getString(R.string.signin_other_error), dialog());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
	}
}
