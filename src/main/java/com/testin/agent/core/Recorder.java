package com.testin.agent.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// Timestamped entries of what the player did or touched, by page.
public class Recorder extends ArrayList<Recorder.Entry> {
	/**
	 * Entries are never removed or sorted here; the list keeps insertion order.
	 */
	public static class Entry {
		public final String page;
		public final long time; // milliseconds
		public final String text;

		public Entry(String page, long time, String text) {
			this.page = page;
			this.time = time;
			this.text = text;
		}

		public JSONObject toJson() throws JSONException {
			return new JSONObject().put("pg", page).put("tm", time).put("tx", text);
		}
	}

	// The entries recorded on the given page.
	public List<JSONObject> snapshot(String page) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Entry e : this) {
			// Null-safe match: a null page selects only entries recorded with a null page.
			if (page == null ? e.page == null : page.equals(e.page)) out.add(e.toJson());
		}
		return out;
	}

	// The entries recorded up to endTime (milliseconds), on any page.
	public List<JSONObject> collect(long endTime) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Entry e : this) {
			// Inclusive: an entry at exactly endTime is kept, later ones are left out.
			if (e.time <= endTime) out.add(e.toJson());
		}
		return out;
	}
}
