/*
 * Stores reports in an SQLite database with two tables of identical columns: the upload queue and
 * a cache table. insert and saveCacheReport both pass a ReportInfo to store, which copies its
 * sixteen fields into ContentValues by column name and inserts into the chosen table; count reads
 * the queue's row count. Each call opens the database and closes the helper again in a finally
 * block, so no connection stays open between calls.
 */
package com.testin.agent.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The queue of reports waiting for upload, and a cache table for reports kept apart from it.
public class ReportDatabase extends SQLiteOpenHelper {
	public static final String QUEUE = "report", CACHE = "cache_report";
	/**
	 * Shared by both tables; SQLite assigns the id, which ReportInfo doesn't carry, so store's
	 * keys must match the other sixteen names exactly.
	 */
	private static final String COLUMNS = "(id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, time TEXT,"
			+ " power_connect TEXT, protocol_version TEXT, device_info TEXT, machine_info TEXT,"
			+ " thread_stacks TEXT, app_log TEXT, network_info TEXT, app_state TEXT, content TEXT,"
			+ " log_info TEXT, cache_info TEXT, upload_state INTEGER, stack_map TEXT, upload_policy INTEGER)";

	public ReportDatabase(Context context) {
		super(context, "testin_agent.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + QUEUE + COLUMNS);
		db.execSQL("CREATE TABLE " + CACHE + COLUMNS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(ReportInfo r) {
		return store(QUEUE, r);
	}

	public long saveCacheReport(ReportInfo r) {
		return store(CACHE, r);
	}

	public int count() {
		try {
			return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), QUEUE);
		} finally {
			close();
		}
	}

	private long store(String table, ReportInfo r) {
		ContentValues v = new ContentValues();
		v.put("type", r.getType());
		v.put("time", r.getTime());
		v.put("power_connect", r.getPowerConnect());
		v.put("protocol_version", r.getProtocolVersion());
		v.put("device_info", r.getDeviceInfo());
		v.put("machine_info", r.getMachineInfo());
		v.put("thread_stacks", r.getThreadStacks());
		v.put("app_log", r.getAppLog());
		v.put("network_info", r.getNetworkInfo());
		v.put("app_state", r.getAppState());
		v.put("content", r.getContent());
		v.put("log_info", r.getLogInfo());
		v.put("cache_info", r.getCacheInfo());
		v.put("upload_state", r.getUploadState());
		v.put("stack_map", r.getStackMap());
		v.put("upload_policy", r.getUploadPolicy());
		try {
			// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
			return getWritableDatabase().insert(table, null, v);
		} finally {
			close();
		}
	}
}
