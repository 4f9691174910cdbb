/*
 * Drives the game's billing through the PlayStore object that every test shares; start clears it
 * and lists gem_1 and gem_2. Each test launches and logs in, requests prices, opens purchase
 * screens through BuyProduct and answers them with the store's result. It reads what the game sent
 * back to Unity from the last NativeEvents log line. Consumption is checked through PayOkCall, the
 * store's owned items and the AppsFlyer log.
 */
package com.zenbevio.game;

import static com.zenbevio.game.GameStart.idle;
import static com.zenbevio.game.GameStart.logs;
import static com.zenbevio.game.GameActivityTest.last;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.vending.billing.PlayStore;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Store prices, purchases and their consumption through Google Play billing, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * gem_9 is never added to the store, so the price reply lists only the other two.
	 */
	static final String SKUS = "[\"gem_1\",\"gem_2\",\"gem_9\"]";
	PlayStore store = PlayStore.get();
	UnityPlayerGameActivity game;

	@Before
	public void start() throws Exception {
		store.clear();
		store.addProduct("gem_1", "$0.99", "USD");
		store.addProduct("gem_2", "NT$30", "TWD");
	}

	/**
	 * User id 8 from this login shows up later as customer=1_8 in tracked events.
	 */
	void launchAndLogin() throws Exception {
		game = GameStart.launch().get();
		game.Event("Login", "{\"userId\":\"8\",\"email\":\"d@e.f\"}");
	}

	/**
	 * Returns null when BuyProduct started no screen, as when the store details are not yet
	 * loaded.
	 */
	ShadowActivity.IntentForResult buy(String sku, String payload) {
		game.Event("BuyProduct", "{\"id\":\"" + sku + "\",\"payload\":\"" + payload + "\"}");
		return shadowOf(game).getNextStartedActivityForResult();
	}

	void pay(ShadowActivity.IntentForResult screen) {
		assertEquals(PlayStore.ACTION_PURCHASE, screen.intent.getAction());
		shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, store.pay(screen.intent));
	}

	JSONObject lastSent() throws Exception {
		String sent = last(logs(UnityPlayer.TAG));
		assertTrue(sent, sent.startsWith("_Platform.NativeEvents("));
		// Drops the 23 characters of "_Platform.NativeEvents(" and the closing parenthesis,
		// leaving the JSON argument.
		return new JSONObject(sent.substring(23, sent.length() - 1));
	}

	@Test
	public void sendsStorePrices() throws Exception {
		launchAndLogin();
		game.Event("StorePrice", SKUS);
		// idle runs the work the game posted, so both the direct and the UI-thread entry points
		// get to answer; only the last reply is checked.
		idle();
		game.EventUiThread("StorePrice", SKUS);
		idle();
		assertEquals("{\"key\":\"store\",\"data\":[{\"id\":\"gem_1\",\"price\":\"$0.99\"},{\"id\":\"gem_2\",\"price\":\"NT$30\"}],\"err\":\"\"}",
				lastSent().toString());
	}

	@Test
	public void buysAProduct() throws Exception {
		launchAndLogin();
		// Bought before the store's details are loaded: held, then bought after the next inventory query.
		assertNull(buy("gem_1", "p1"));
		game.Event("StorePrice", SKUS);
		idle();
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(10001, screen.requestCode);
		assertEquals("gem_1", screen.intent.getStringExtra("sku"));
		pay(screen);
		JSONObject verify = lastSent();
		assertEquals("verify", verify.getString("key"));
		JSONObject purchase = new JSONObject(verify.getJSONObject("data").getString("purchaseData"));
		assertEquals("p1", purchase.getString("developerPayload"));
		assertFalse(verify.getJSONObject("data").getString("signature").isEmpty());
		// Purchases are kept by developer payload, not by SKU.
		assertEquals("gem_1", game.mPurchases.get("p1").getSku());

		screen = buy("gem_2", "p2");
		// A cancelled screen reports purchase_failure with the payload and keeps no purchase.
		shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertEquals("{\"key\":\"purchase_failure\",\"data\":\"p2\",\"err\":\"\"}", lastSent().toString());
		assertFalse(game.mPurchases.containsKey("p2"));
	}

	@Test
	public void consumesAPaidPurchase() throws Exception {
		launchAndLogin();
		// A MyCard payment earlier in the session leaves Google Play's results to billing.
		game.MyCardPay(true, "auth");
		// Takes the MyCard screen off the queue so that the buy calls below get the purchase
		// screens.
		shadowOf(game).getNextStartedActivityForResult();
		game.Event("StorePrice", SKUS);
		idle();
		pay(buy("gem_1", "p1"));
		pay(buy("gem_2", "p2"));
		// Consuming p1 shows the success dialog and tracks the 1.05 given in prices; p2 has no
		// entry there, so its tracked amount is the store's NT$30 in TWD.
		game.EventUiThread("PayOkCall", "{\"result\":1,\"payload\":\"p1\",\"gems\":10,\"prices\":{\"gem_1\":\"1.05\"}}");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.getString(R.string.purchase_successfully_consumed), shadowOf(dialog).getMessage().toString());
		game.EventUiThread("PayOkCall", "{\"result\":1,\"payload\":\"p2\",\"gems\":10,\"prices\":{}}");
		idle();
		// Once both purchases are consumed, the store owns nothing for the app.
		assertTrue(store.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
		String tracked = String.join("\n", logs("AppsFlyer"));
		assertTrue(tracked.contains("trackEvent checkout {checkout=1.05} customer=1_8 currency=USD"));
		assertTrue(tracked.contains("trackEvent checkout {checkout=NT$30} customer=1_8 currency=TWD"));
	}

	@Test
	public void failedSetupLeavesTheGameRunning() throws Exception {
		// Billing setup then fails: the game shows the error dialog but keeps running and leaves
		// mHelper null.
		store.billingSupported = false;
		launchAndLogin();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Problem setting up in-app billing"));
		assertFalse(game.isFinishing());
		assertNull(game.mHelper);
	}
}
