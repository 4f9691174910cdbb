/*
 * Exercises ReportBuilder under Robolectric against static AgentContext state, which setUp
 * rebuilds before each test: config, current page, one breadcrumb, and the action and interaction
 * recorders. The tests build reports of type 10 and 11 and check their encoded fields and the two
 * payload JSON forms. They also check storing against the max-reports preference, and the
 * app-info, access and device-info JSON builders.
 */
package com.testin.agent.report;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.AgentContext;
import com.testin.agent.core.Recorder;
import com.testin.agent.data.ReportDatabase;
import com.testin.agent.data.ReportInfo;
import com.testin.agent.model.Breadcrumb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReportBuilderTest {
	private Application app;
	private long now;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// AgentContext fields are static, so each test sets or clears them here; otherwise entries
		// from an earlier test would leak in.
		AgentContext.appContext = app;
		AgentContext.config = new AgentConfig("key1", "gp", "user7", true, true);
		AgentContext.currentPage = "menu";
		AgentContext.getInstance().excludedThreadIds.clear();
		AgentContext.breadcrumbs.clear();
		AgentContext.breadcrumbs.add(new Breadcrumb("shop", "tm", Collections.emptyList(), Collections.emptyList()));
		now = System.currentTimeMillis();
		AgentContext.actionRecorder.clear();
		// The two action entries fall on either side of the report time, five seconds before and a
		// minute after, and the interaction lands a second before; the cached breadcrumb JSON is
		// checked against these.
		AgentContext.actionRecorder.add(new Recorder.Entry("menu", now - 5000, "tap play"));
		AgentContext.actionRecorder.add(new Recorder.Entry("shop", now + 60000, "later"));
		AgentContext.interactionRecorder.clear();
		AgentContext.interactionRecorder.add(new Recorder.Entry("menu", now - 1000, "button"));
	}

	@Test
	public void buildReportFillsTypeTenWithStacks() throws Exception {
		long self = Thread.currentThread().getId();
		// Excluding the running thread lets the stacks check below assert that this thread's id is
		// absent from the dump.
		AgentContext.getInstance().excludedThreadIds.add(self);
		ReportInfo r = ReportBuilder.buildReport(app, 10, 1, "log a&b", "crash here", "map");
		assertEquals("10", r.getType());
		// Report time is in seconds, and the delta of 2 covers a test that crosses a second
		// boundary.
		assertEquals(now / 1000, Long.parseLong(r.getTime()), 2);
		assertEquals("1", r.getPowerConnect());
		assertEquals("5.1.1", r.getProtocolVersion());
		assertEquals("android", new JSONObject(r.getDeviceInfo()).getString("os"));
		assertTrue(new JSONObject(r.getMachineInfo()).has("cpu"));
		assertEquals("mobile", new JSONObject(r.getNetworkInfo()).getString("nt"));
		assertEquals("foreground", r.getAppState());
		JSONArray stacks = new JSONArray(r.getThreadStacks());
		assertTrue(stacks.length() > 0);
		assertFalse(r.getThreadStacks().contains("\"id\":\"" + self + "\""));
		// Content and log are form-URL-encoded: the space becomes + and & becomes %26.
		assertEquals("crash+here", r.getContent());
		assertEquals("log+a%26b", r.getLogInfo());
		assertNotNull(r.getAppLog());
		JSONArray cache = new JSONArray(r.getCacheInfo());
		assertEquals("user7", cache.getJSONObject(0).getString("une"));
		JSONArray bbs = cache.getJSONObject(1).getJSONArray("bbs");
		// Two breadcrumb entries come back, with the current "menu" page first carrying the
		// earlier "tap play" action.
		assertEquals(2, bbs.length());
		assertEquals("menu", bbs.getJSONObject(0).getString("pg"));
		assertEquals("tap play", bbs.getJSONObject(0).getJSONArray("tacs").getJSONObject(0).getString("tx"));
		// The shared breadcrumb list still holds its single entry after the build.
		assertEquals(1, AgentContext.breadcrumbs.size());
		assertEquals(1, cache.getJSONObject(2).getJSONArray("tacs").length());
		assertEquals("button", cache.getJSONObject(2).getJSONArray("iacs").getJSONObject(0).getString("tx"));
		assertEquals(0, r.getUploadState());
		assertEquals("map", r.getStackMap());
		assertEquals(1, r.getUploadPolicy());
	}

	@Test
	public void typeElevenGetsNoStacks() throws Exception {
		// Type 11 gets an empty stack array, and the power-connect argument 0 is written as "0".
		ReportInfo r = ReportBuilder.buildReport(app, 11, 0, "", "event", null);
		assertEquals(0, new JSONArray(r.getThreadStacks()).length());
		assertEquals("0", r.getPowerConnect());
	}

	@Test
	public void payloadsDecodeContent() throws Exception {
		ReportInfo r = ReportBuilder.buildReport(app, 10, 1, "log a&b", "crash here", "map");
		// buildPayloadJson decodes the content back to text and keeps the thread stacks and ust
		// but leaves out the log; the decoded form below carries the decoded log instead and drops
		// ths and ust.
		JSONObject p = new JSONObject(ReportBuilder.buildPayloadJson(r));
		assertEquals("5.1.1", p.getString("pro"));
		assertTrue(p.getJSONObject("mach").has("mem"));
		JSONObject data = p.getJSONObject("data");
		assertEquals("crash here", data.getString("ctt"));
		assertTrue(data.getJSONArray("ths").length() > 0);
		assertTrue(data.has("ust") && !data.has("lgi"));
		JSONObject text = new JSONObject(ReportBuilder.buildPayloadJsonDecoded(r)).getJSONObject("data");
		assertEquals("crash here", text.getString("ctt"));
		assertEquals("log a&b", text.getString("lgi"));
		assertFalse(text.has("ths") || text.has("ust"));
	}

	@Test
	public void storeSaysTrueAtMaxAndCacheStaysApart() {
		// With max reports set to 2, the first store returns false and the second, which brings
		// the table to 2 rows, returns true.
		app.getSharedPreferences(AgentSettings.PREFS, 0).edit().putInt(AgentSettings.KEY_MAX_REPORTS, 2).commit();
		ReportInfo r = ReportBuilder.buildReport(app, 11, 0, "", "event", null);
		assertFalse(ReportBuilder.storeAndCheckLimit(app, r));
		assertTrue(ReportBuilder.storeAndCheckLimit(app, r));
		// saveRecord writes one row to the CACHE table, and db.count() still reads 2 afterwards.
		ReportBuilder.saveRecord(app, r);
		ReportDatabase db = new ReportDatabase(app);
		assertEquals(2, db.count());
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), ReportDatabase.CACHE));
		db.close();
	}

	@Test
	public void appInfoAndAccessNeedConfig() throws Exception {
		// Without a config, both builders give an empty JSON object.
		AgentContext.config = null;
		assertEquals("{}", ReportBuilder.buildAppInfoJson(app));
		assertEquals("{}", ReportBuilder.buildAccessJson("x"));
		AgentContext.config = new AgentConfig("key1", "gp", "user7", false, false);
		// The Android id and the last known GPS fix feed und and the loc object, with longitude
		// under lot and latitude under lat.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(13.4);
		l.setLatitude(52.5);
		Shadows.shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		JSONObject info = new JSONObject(ReportBuilder.buildAppInfoJson(app));
		assertEquals("dev42", info.getString("und"));
		assertEquals("1.0", info.getString("av"));
		assertEquals("gp", info.getString("chid"));
		assertEquals(13.4, info.getJSONObject("loc").getDouble("lot"), 1e-9);
		assertEquals(52.5, info.getJSONObject("loc").getDouble("lat"), 1e-9);
		JSONObject acs = new JSONObject(ReportBuilder.buildAccessJson("c9"));
		assertEquals("key1", acs.getString("ak"));
		assertEquals("c9", acs.getString("ac"));
	}

	@Test
	public void deviceInfoWrapsEachMetric() throws Exception {
		// A sticky battery broadcast with level 40 on a scale of 200 reads as 40 * 100 / 200 =
		// 20%, joined with the charging status as "20%/charging".
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		JSONObject mach = ReportBuilder.buildDeviceInfoJson(app);
		// Each metric key holds a one-element array.
		for (String k : new String[] { "cpu", "mem", "pow", "tsd", "asd", "tssd", "assd" }) {
			assertEquals(k, 1, mach.getJSONArray(k).length());
		}
		assertEquals("20%/charging", mach.getJSONArray("pow").getString(0));
	}
}
