/*
 * Holds one page's name, its type and the action and interaction lists, and toJson turns them into
 * one JSON object. The constructor keeps the lists themselves, so changes made to them later show
 * up in later serialisations.
 */
package com.testin.agent.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

// One page's trail: what the player did (actions) and touched (interactions) there.
public class Breadcrumb {
	private final String page;
	private final String type;
	private final List<JSONObject> actions;
	private final List<JSONObject> interactions;

	public Breadcrumb(String page, String type, List<JSONObject> actions, List<JSONObject> interactions) {
		this.page = page;
		this.type = type;
		this.actions = actions;
		this.interactions = interactions;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("pg", page).put("ty", type)
				.put("tacs", new JSONArray(actions)).put("iacs", new JSONArray(interactions));
	}
}
