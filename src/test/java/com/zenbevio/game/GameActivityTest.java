/*
 * Checks the activity methods that the game's scripts call by name, with each test starting from a
 * freshly launched activity. The tests cover device and network queries, AppsFlyer session
 * tracking, the SMS, web page and face-image screens, local notification alarms, MyCard payment
 * and Play Games calls. Screens the game starts are read from Robolectric's started-activity queue
 * and built with next. Replies to the game are checked as the last line logged under UnityPlayer's
 * tag.
 */
package com.zenbevio.game;

import static com.zenbevio.game.GameStart.idle;
import static com.zenbevio.game.GameStart.logs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.zenbevio.game.google.ChallengeActivity;
import com.zenbevio.game.google.ChallengeActivityTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tw.com.mycard.paymentsdk.MyCardSDK;

/** The calls that the game's scripts make on the activity by name. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	UnityPlayerGameActivity game;

	@Before
	public void start() throws Exception {
		game = GameStart.launch().get();
	}

	/** Builds the screen that the game started last, as Android would. */
	<T extends Activity> T next(Class<T> type) {
		// Takes the next started intent off the queue, so each call to next sees a new screen.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void deviceAndNetworkInfo() {
		assertEquals("en", game.getCurrentLanguage());
		assertEquals("US", game.getCountryCode());
		assertEquals("1.0", game.getAppVersion());
		assertEquals("", game.getPhoneNum());
		assertEquals(Build.MODEL, game.getDeviceModel());
		String[] token = game.getDeviceToken().split("\\|", -1);
		// Split with limit -1 keeps trailing empty fields, so the count is 22 even when the last
		// fields are empty.
		assertEquals(22, token.length);
		assertEquals("unknown", token[16]);
		assertEquals(Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT, game.getOSVersion());
		assertEquals(Build.BRAND + "-" + Build.DEVICE, game.getDeviceType());
		assertEquals(Build.BOOTLOADER, game.getDeviceVersion());
		assertNotNull(game.getIpAddress());
		// Acts as the assertion: fromString throws if GetUUID does not return a UUID string.
		UUID.fromString(game.GetUUID());
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", game.getAndroidId());

		// No IMEI: getDeviceID gives "" and getID falls back to the Wi-Fi MAC address or the Android id.
		assertEquals("", game.getDeviceID());
		String id = game.getID();
		// 17 characters of hex and colons is six hex pairs joined by five colons.
		assertTrue(id, id.equals("a1b2") || id.matches("[0-9A-F:]{17}"));
		// Wi-Fi that never comes on is waited for a while, not for ever.
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_ENABLING);
		// With Wi-Fi stuck enabling, the call still returns the same id as before.
		assertEquals(id, game.getID());
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35693");
		// Once the telephony device id is set, getID returns it in place of the other sources.
		assertEquals("35693", game.getID());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(-50);
		shadowOf(wifi).setConnectionInfo(info);
		// Wi-Fi counts as type 1, and an RSSI of -50 reads as strength 100.
		assertEquals(1, game.checkNetworkType(null));
		assertEquals(100, game.checkNetworkStrength());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Mobile counts as type 2, and its strength comes from the listener's last GSM reading;
		// here 20 reads back as 52.
		assertEquals(2, game.checkNetworkType(null));
		game.MyListener.onSignalStrengthsChanged(new SignalStrength() {
			public boolean isGsm() { return true; }
			public int getGsmSignalStrength() { return 20; }
		});
		assertEquals(52, game.checkNetworkStrength());
		shadowOf(cm).setActiveNetworkInfo(null);
		// No active network gives 0 for both type and strength.
		assertEquals(0, game.checkNetworkType(null));
		assertEquals(0, game.checkNetworkStrength());

		game.Vibrate(300);
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void tracksTheSession() {
		game.Event("Level", "{\"level\":3}");
		game.Event("Install", "");
		// Level and Install sent before any login track no event, and Install only records the app
		// launch.
		assertEquals("trackAppLaunch key=PLACEHOLDER_APPSFLYER_DEV_KEY", last(logs("AppsFlyer")));
		assertFalse(String.join("\n", logs("AppsFlyer")).contains("trackEvent"));
		game.Event("Registration", "{\"userId\":\"7\",\"email\":\"a@b.c\"}");
		game.Event("Login", "{\"userId\":\"8\",\"email\":\"d@e.f\"}");
		for (int level : new int[] { 3, 5, 7, 10 })
			game.Event("Level", "{\"level\":" + level + "}");
		game.Event("Tutorial", "{\"value\":1}");
		game.Online();
		game.Logout(0);
		String tracked = String.join("\n", logs("AppsFlyer"));
		assertTrue(tracked.contains("trackEvent registration {registration=20"));
		// Registration also tracks a login for user 7, and the later Login tracks user 8, each as
		// customer 1_ plus the user id.
		assertTrue(tracked.contains("trackEvent login {login=a@b.c} customer=1_7 currency=USD"));
		assertTrue(tracked.contains("trackEvent login {login=d@e.f} customer=1_8"));
		for (String event : new String[] { "level3 {level3=}", "level7", "level10", "tutorial", "online", "logout" })
			assertTrue(event, tracked.contains("trackEvent " + event));
		// Of the levels sent after login, 3, 7 and 10 are tracked and 5 is not.
		assertFalse(tracked.contains("level5"));
	}

	@Test
	public void sendsAShortMessage() {
		game.sendShortMessage("come play");
		ShortMessageActivity sms = next(ShortMessageActivity.class);
		// ShortMessageActivity opens the SMS composer for a result; an OK result reports callback
		// 1 and finishes the screen.
		ShadowActivity.IntentForResult composer = shadowOf(sms).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SENDTO, composer.intent.getAction());
		assertEquals("smsto:", composer.intent.getDataString());
		assertEquals("come play", composer.intent.getStringExtra("sms_body"));
		shadowOf(sms).receiveResult(composer.intent, Activity.RESULT_OK, null);
		assertTrue(sms.isFinishing());
		assertEquals("_Platform.OnSendShortMessageCallback(1)", last(logs(UnityPlayer.TAG)));

		game.sendShortMessage("again");
		sms = next(ShortMessageActivity.class);
		// A cancelled composer finishes the screen without a callback of 0.
		shadowOf(sms).receiveResult(shadowOf(sms).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(sms.isFinishing());
		assertFalse(logs(UnityPlayer.TAG).contains("_Platform.OnSendShortMessageCallback(0)"));
		game.sendShortMessage("tap");
		sms = next(ShortMessageActivity.class);
		// A touch release on the screen also closes it.
		sms.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(sms.isFinishing());

		// Makes starting an activity fail when nothing resolves the intent, as on a device with no
		// SMS app; the screen then finishes and reports 0.
		shadowOf(game.getApplication()).checkActivities(true);
		game.sendShortMessage("no SMS app");
		assertTrue(next(ShortMessageActivity.class).isFinishing());
		assertEquals("_Platform.OnSendShortMessageCallback(0)", last(logs(UnityPlayer.TAG)));
		// On a large screen, sendShortMessage starts no screen at all.
		RuntimeEnvironment.setQualifiers("+large");
		shadowOf(game).clearNextStartedActivities();
		game.sendShortMessage("tablet");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void opensAWebPage() {
		game.openWebView("https://example.com/news");
		WebViewActivity page = next(WebViewActivity.class);
		// The page loads the given URL, and Back finishes it.
		assertEquals("https://example.com/news", shadowOf(page.mWebView).getLastLoadedUrl());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void editsTheFaceImage() throws Exception {
		File picture = tmp.newFile("picked.png");
		// A 30 by 20 picture is picked, and the saved face image comes out 20 by 20, a square on
		// the shorter side.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		File out = new File(tmp.getRoot(), "face.png");
		game.editFaceImage(out.getPath());
		EditFaceImageActivity editor = next(EditFaceImageActivity.class);
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("_Platform.OnEditFaceImageCallback(1)", last(logs(UnityPlayer.TAG)));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out.getPath(), size);
		assertEquals(20, size.outWidth);
		assertEquals(20, size.outHeight);
		assertTrue(editor.isFinishing());

		game.editFaceImage(out.getPath());
		editor = next(EditFaceImageActivity.class);
		// A picked file that does not exist reports callback 0.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(tmp.getRoot(), "missing.png"))));
		assertEquals("_Platform.OnEditFaceImageCallback(0)", last(logs(UnityPlayer.TAG)));
		game.editFaceImage(out.getPath());
		editor = next(EditFaceImageActivity.class);
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(editor.isFinishing());
		// Cancelling the picker finishes the editor with no callback, so only the two earlier
		// results were logged.
		assertEquals(2, logs(UnityPlayer.TAG).stream().filter(m -> m.contains("OnEditFaceImageCallback")).count());
	}

	@Test
	public void schedulesLocalNotifications() throws Exception {
		AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Calendar target = Calendar.getInstance();
		target.add(Calendar.HOUR_OF_DAY, -1);
		LocalNotificator.NotificationMessage("Game", "A", "daily", target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), true);
		// A repeating notification uses an elapsed-realtime alarm with an interval of 86400000 ms,
		// which is 24 hours; the 61-second delta below covers the seconds lost when only hour and
		// minute are passed.
		ScheduledAlarm daily = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, daily.getType());
		assertEquals(86400000L, daily.getIntervalMs());
		// An hour:minute that has passed today first comes tomorrow, 23 hours from now.
		assertEquals(23 * 3600, (daily.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000.0, 61);
		LocalNotificator.ClearNotification();
		// ClearNotification cancels the scheduled alarm.
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

		long now = System.currentTimeMillis();
		// Without repeat, hour 1 and minute 30 act as an offset from now, giving a wall-clock
		// alarm 90 minutes ahead.
		LocalNotificator.NotificationMessage("Game", "B", "come back", 1, 30, false);
		ScheduledAlarm once = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
		assertEquals(90 * 60, (once.getTriggerAtMs() - now) / 1000.0, 2);
		// Firing the alarm and running the posted work posts one notification. The first argument
		// becomes the ticker, the second the title and the third the text, and tapping it opens
		// the game activity.
		once.operation.send();
		idle();
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("B", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("come back", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Game", n.tickerText);
		assertEquals(UnityPlayerGameActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		LocalNotificator.NotificationMessage("Game", "C", "", 2, 0, false);
		// Clearing removes posted notifications as well as pending alarms.
		LocalNotificator.ClearNotification();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void paysWithMyCard() throws Exception {
		game.MyCardPay(true, "auth-1");
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(9999, screen.requestCode);
		// The first argument sets sandbox mode, and the second is passed as authCode.
		assertTrue(screen.intent.getBooleanExtra("sandBoxMode", false));
		assertEquals("auth-1", screen.intent.getStringExtra("authCode"));
		shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, MyCardSDK.pay(screen.intent));
		assertEquals("_Platform.MyCardPayCall(1)", last(logs(UnityPlayer.TAG)));

		game.MyCardPay(false, "auth-2");
		screen = shadowOf(game).getNextStartedActivityForResult();
		// A reply with payResult "0" reports 0 even though returnCode is "1".
		shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK,
				new Intent().putExtra("PaySDK_Result", "{\"returnCode\":\"1\",\"payResult\":\"0\"}"));
		assertEquals("_Platform.MyCardPayCall(0)", last(logs(UnityPlayer.TAG)));
		game.MyCardPay(false, "auth-3");
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled screen still reports, so each of the three payments logged one callback.
		assertEquals(3, logs(UnityPlayer.TAG).stream().filter(m -> m.contains("MyCardPayCall")).count());
	}

	@Test
	public void reachesPlayGames() throws Exception {
		ChallengeActivityTest.resetPlayGames();
		// Before GameCenter signs in, nothing reaches Play Games; after it, the later calls are
		// checked.
		game.unlockAchievement(1, 3);
		game.unlockAchievement(1, 2);
		game.updateLeaderboards(500);
		game.updateLeaderboards(300);
		assertTrue(logs("PlayGames").isEmpty());
		game.GameCenter();
		next(ChallengeActivity.class);
		idle();
		game.unlockAchievement(2, 11);
		// subList(2, 5) skips the first two entries logged; of the scores 500 and 300 sent
		// earlier, only 500 appears here.
		assertEquals(List.of("unlock PLACEHOLDER_ACHIEVEMENT_2", "submitScore PLACEHOLDER_LEADERBOARD_STARDOM 500",
				"unlock PLACEHOLDER_ACHIEVEMENT_4"), logs("PlayGames").subList(2, 5));
	}

	/**
	 * Throws on an empty list rather than returning null.
	 */
	static String last(List<String> list) {
		return list.get(list.size() - 1);
	}
}
