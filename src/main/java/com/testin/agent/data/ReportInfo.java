/*
 * A plain holder for one report: thirteen string fields plus the thread stacks string and two
 * ints, each with a getter and a setter and no checks. ReportDatabase.store reads every getter
 * into a column, so a new field is stored only once it also gets a column and a put there. Fields
 * never set stay null, except threadStacks, which starts as an empty JSON array, and the two ints,
 * which start at 0.
 */
package com.testin.agent.data;

// One crash or event report, its pieces kept as strings the way they are stored.
public class ReportInfo {
	private String type, time, powerConnect, protocolVersion, deviceInfo, machineInfo, appLog,
			networkInfo, appState, content, logInfo, cacheInfo, stackMap;
	// Reports that record no stacks (type 11) keep an empty array.
	private String threadStacks = "[]";
	/**
	 * Both are stored as INTEGER columns and are 0 unless a setter runs.
	 */
	private int uploadState, uploadPolicy;

	public String getType() { return type; }
	public void setType(String v) { type = v; }
	public String getTime() { return time; }
	public void setTime(String v) { time = v; }
	public String getPowerConnect() { return powerConnect; }
	public void setPowerConnect(String v) { powerConnect = v; }
	public String getProtocolVersion() { return protocolVersion; }
	public void setProtocolVersion(String v) { protocolVersion = v; }
	public String getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(String v) { deviceInfo = v; }
	public String getMachineInfo() { return machineInfo; }
	public void setMachineInfo(String v) { machineInfo = v; }
	public String getThreadStacks() { return threadStacks; }
	public void setThreadStacks(String v) { threadStacks = v; }
	public String getAppLog() { return appLog; }
	public void setAppLog(String v) { appLog = v; }
	public String getNetworkInfo() { return networkInfo; }
	public void setNetworkInfo(String v) { networkInfo = v; }
	public String getAppState() { return appState; }
	public void setAppState(String v) { appState = v; }
	public String getContent() { return content; }
	public void setContent(String v) { content = v; }
	public String getLogInfo() { return logInfo; }
	public void setLogInfo(String v) { logInfo = v; }
	public String getCacheInfo() { return cacheInfo; }
	public void setCacheInfo(String v) { cacheInfo = v; }
	public String getStackMap() { return stackMap; }
	public void setStackMap(String v) { stackMap = v; }
	public int getUploadState() { return uploadState; }
	public void setUploadState(int v) { uploadState = v; }
	public int getUploadPolicy() { return uploadPolicy; }
	public void setUploadPolicy(int v) { uploadPolicy = v; }
}
