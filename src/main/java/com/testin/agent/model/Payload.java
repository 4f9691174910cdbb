package com.testin.agent.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The "data" part of an upload: the report's own fields.
public class Payload {
	/**
	 * A field left null drops out of the JSON, since JSONObject.put with null removes the key.
	 */
	private String appState, content, appLog, type, time, logInfo;
	private JSONArray cacheInfo, threadStacks;
	private int uploadState, uploadPolicy;

	public void setAppState(String appState) { this.appState = appState; }
	public void setContent(String content) { this.content = content; }
	public void setAppLog(String appLog) { this.appLog = appLog; }
	public void setType(String type) { this.type = type; }
	public void setTime(String time) { this.time = time; }
	public void setLogInfo(String logInfo) { this.logInfo = logInfo; }
	public void setCacheInfo(JSONArray cacheInfo) { this.cacheInfo = cacheInfo; }
	public void setThreadStacks(JSONArray threadStacks) { this.threadStacks = threadStacks; }
	public void setUploadState(int uploadState) { this.uploadState = uploadState; }
	public void setUploadPolicy(int uploadPolicy) { this.uploadPolicy = uploadPolicy; }

	/**
	 * Keys shared by both variants; "upl" is always present, being an int.
	 */
	private JSONObject common() throws JSONException {
		return new JSONObject().put("ty", type).put("tm", time).put("ast", appState).put("ctt", content)
				.put("alog", appLog).put("cach", cacheInfo).put("upl", uploadPolicy);
	}

	// With thread stacks and upload state, without log info.
	public JSONObject toJson() throws JSONException {
		return common().put("ths", threadStacks).put("ust", uploadState);
	}

	// The text variant: with log info, without thread stacks and upload state.
	public JSONObject toTextJson() throws JSONException {
		return common().put("lgi", logInfo);
	}
}
