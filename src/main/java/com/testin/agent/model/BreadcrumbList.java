package com.testin.agent.model;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

// The breadcrumbs of the pages visited, newest first.
public class BreadcrumbList extends ArrayList<Breadcrumb> {
	/**
	 * Keeps list order; an empty list gives an empty array.
	 */
	public JSONArray toJson() throws JSONException {
		JSONArray out = new JSONArray();
		for (Breadcrumb b : this) out.put(b.toJson());
		return out;
	}
}
