/*
 * Holds five settings fixed at construction: the app key, channel and user info strings plus the
 * debug and app-log flags. Every field is final and is only read back through getters, so an
 * instance never changes once built.
 */
package com.testin.agent.core;

// The agent's settings, as the app that starts the agent gives them.
public class AgentConfig {
	private final String appKey;
	private final String appChannel;
	private final String userInfo;
	private final boolean debug;
	private final boolean appLogPermission;

	public AgentConfig(String appKey, String appChannel, String userInfo, boolean debug, boolean appLogPermission) {
		this.appKey = appKey;
		this.appChannel = appChannel;
		this.userInfo = userInfo;
		this.debug = debug;
		this.appLogPermission = appLogPermission;
	}

	public String getAppKey() { return appKey; }
	public String getAppChannel() { return appChannel; }
	public String getUserInfo() { return userInfo; }
	public boolean isDebug() { return debug; }
	public boolean isAppLogPermission() { return appLogPermission; }
}
