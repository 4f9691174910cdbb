/*
 * Turns an event into a stored report record and then into the JSON payloads sent upstream.
 * buildReport gathers several things into a ReportInfo: device, machine and network data, thread
 * stacks and the app log (both gated by free heap), and a breadcrumb cache. Content and logInfo
 * are kept URL-encoded. buildPayloadJson and buildPayloadJsonDecoded later parse those stored
 * strings back into JSON objects, so they depend on buildReport having filled the record. All
 * builders read shared AgentContext state (config, breadcrumbs, recorders). Every failure is
 * logged through ErrorLog and never thrown, so callers get partial output.
 */
package com.testin.agent.report;

import android.content.Context;

import com.testin.agent.core.AgentContext;
import com.testin.agent.core.ErrorLog;
import com.testin.agent.data.ReportDatabase;
import com.testin.agent.data.ReportInfo;
import com.testin.agent.model.Breadcrumb;
import com.testin.agent.model.DeviceInfo;
import com.testin.agent.model.NetworkInfo;
import com.testin.agent.model.Payload;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder {
	/**
	 * 创建一个新的reportInfo(build payload json)
	 * @param context
	 * @param reportType
	 * @param powerConnect
	 * @return reportInfo
	 */
	public static ReportInfo buildReport(Context context,int reportType, int powerConnect, String logInfo, String content, String stack_map){
		// Created outside the try, so on any exception the caller still gets a record with only
		// the fields set before the failing step.
		ReportInfo reportInfo = new ReportInfo();
		try{
			DeviceInfo deviceInfo = DeviceInfo.from(AgentContext.appContext);
			JSONObject mach = ReportBuilder.buildDeviceInfoJson(context);
			NetworkInfo nwt = new NetworkInfo();
			reportInfo.setType(String.valueOf(reportType));
			long tm = System.currentTimeMillis();
			// Stored in whole seconds, but the millisecond value tm is reused below as the cache
			// cut-off.
			reportInfo.setTime(String.valueOf(tm/1000));
			reportInfo.setPowerConnect(String.valueOf(powerConnect));
			reportInfo.setProtocolVersion("5.1.1");
			reportInfo.setDeviceInfo(deviceInfo.toJson());
			reportInfo.setMachineInfo(mach.toString());
			String log = "";
			Runtime rt = Runtime.getRuntime();
			// Heap still obtainable: the room left to grow plus what is free now. Example: max 64
			// MB, total 40 MB, free 8 MB gives 32 MB, above the 3,200,000-byte threshold. Below
			// it, type 10 stores an empty stack array "[]" and no log.
			long allocMem = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
			switch (reportType) {
			case 10:
				if(allocMem < 3200000){
					reportInfo.setThreadStacks(new JSONArray().toString());
				}else{
					reportInfo.setThreadStacks(getThreadStackTraces().toString());
					if (AgentContext.config.isAppLogPermission()) {
						log = DeviceUtils.getAppLog(context);
					}
				}
				break;
			case 11:
				// Type 11 never records thread stacks and reads the app log only under the same
				// memory threshold. Any other value of reportType gets neither.
				if(allocMem >= 3200000){					
					if (AgentContext.config.isAppLogPermission()) {
						log = DeviceUtils.getAppLog(context);
					}
				}
				break;
			default:
				break;
			}
			// Stays "" unless a branch above read the log with permission granted.
			reportInfo.setAppLog(log);
			 
			if(AgentContext.config.isDebug()){
				DebugPrinter.print(context, reportType, powerConnect, logInfo, content, deviceInfo, mach);
			}
			
			reportInfo.setNetworkInfo(nwt.toJson());
			reportInfo.setAppState(DeviceUtils.getAppState(context));
			// A null content or logInfo makes URLEncoder throw, and the fields after it stay
			// unset. buildPayloadJson reverses this encoding with URLDecoder.
			reportInfo.setContent(URLEncoder.encode(content, "utf-8"));
			reportInfo.setLogInfo(URLEncoder.encode(logInfo,"utf-8"));
			reportInfo.setCacheInfo(buildCacheJson(tm).toString());
			// 0 marks a freshly built, not yet uploaded record.
			reportInfo.setUploadState(0);
			reportInfo.setStackMap(stack_map);
			reportInfo.setUploadPolicy(AgentSettings.getUploadPolicy(context));
			
		} catch (Exception e) {
			ErrorLog.log(e);
		} 
		return reportInfo;
	}
	/**
	 * Returns "{}" when no config is loaded. On a failure it returns the keys added before it.
	 */
	public static String buildAppInfoJson(Context context) {
		JSONObject json = new JSONObject();
		if (AgentContext.config!=null) {
			try {
				json.put("und", DeviceUtils.getDeviceId(context));
				json.put("av", DeviceUtils.getAppVersion(context));
				json.put("on", "1");
				json.put("ov", android.os.Build.VERSION.RELEASE);
				json.put("pgn", context.getPackageName());
				json.put("mt", android.os.Build.BRAND+"/"+android.os.Build.MODEL);
				json.put("sv", "2.0.6");
				json.put("chid", AgentContext.config.getAppChannel());
				json.put("tm", String.valueOf(System.currentTimeMillis()/1000));
				JSONObject loc = new JSONObject();
				loc.put("lot",LocationHelper.getInstance(context).getLongitude());
				loc.put("lat",LocationHelper.getInstance(context).getLatitude());
				json.put("loc",loc);
			} catch (Exception e) {
				ErrorLog.log(e);
			}
		}
		return json.toString();
	}
	/**
	 * Each metric is wrapped as a one-element array under a short key. On a JSONException, the
	 * keys added so far are returned.
	 */
	public static JSONObject buildDeviceInfoJson(Context context){
		JSONObject mach = new JSONObject();
		try {
			LinkedList<String> cpu = new LinkedList<String>();
			cpu.add(DeviceUtils.getCpuInfo());
			mach.put("cpu", new JSONArray(cpu));
			LinkedList<String> mem = new LinkedList<String>();
			mem.add(DeviceUtils.getMemoryInfo());
			mach.put("mem", new JSONArray(mem));
			LinkedList<String> pow = new LinkedList<String>();
			pow.add(DeviceUtils.getPowerInfo(context));
			mach.put("pow", new JSONArray(pow));
			// spare space
			LinkedList<String> tsd = new LinkedList<String>();
			tsd.add(DeviceUtils.getFreeStorage());
			mach.put("tsd", new JSONArray(tsd));			
			// Application free spare space
			LinkedList<String> asd = new LinkedList<String>();
			asd.add(DeviceUtils.getAppFreeStorage());
			mach.put("asd",  new JSONArray(asd));
			// Storage capacity
			LinkedList<String> tssd = new LinkedList<String>();
			tssd.add(DeviceUtils.getTotalStorage());
			mach.put("tssd", new JSONArray(tssd));
			// Application capacity storage
			LinkedList<String> assd = new LinkedList<String>();
			assd.add(DeviceUtils.getAppTotalStorage());
			mach.put("assd", new JSONArray(assd));
		} catch (JSONException e) {
			ErrorLog.log(e);
		}
		return mach;
	}
	/**
	 * Parses the stored strings back into JSON, decodes content, and nests the per-report fields
	 * under "data" via Payload.toJson. If any parse fails before the outer puts, the result is
	 * "{}".
	 */
	public static String buildPayloadJson(ReportInfo reportInfo){
		JSONObject payload = new JSONObject();
		try {
			Payload managePayload = new Payload();
			managePayload.setAppState(reportInfo.getAppState());
			managePayload.setContent(URLDecoder.decode(reportInfo.getContent(),"utf-8"));
			managePayload.setAppLog(reportInfo.getAppLog());
			managePayload.setType(reportInfo.getType());
			managePayload.setCacheInfo(new JSONArray(reportInfo.getCacheInfo()));
			managePayload.setThreadStacks(new JSONArray(reportInfo.getThreadStacks()));
			managePayload.setTime(reportInfo.getTime());
			managePayload.setUploadState(reportInfo.getUploadState());
			managePayload.setUploadPolicy(reportInfo.getUploadPolicy());
			
			payload.put("pro", reportInfo.getProtocolVersion());
			payload.put("dei", new JSONObject(reportInfo.getDeviceInfo()));
			payload.put("mach",new JSONObject(reportInfo.getMachineInfo()));
			payload.put("nwt", new JSONObject(reportInfo.getNetworkInfo()));
			payload.put("data", managePayload.toJson());
		} catch (Exception e) {
			ErrorLog.log(e);
		}
		return payload.toString();
	}
	/**
	 * Unlike buildPayloadJson, it adds the decoded logInfo. It leaves out thread stacks and upload
	 * state, and serializes through toTextJson.
	 */
	public static String buildPayloadJsonDecoded(ReportInfo reportInfo){
		JSONObject payload = new JSONObject();
		try {
			Payload managePayload = new Payload();
			managePayload.setAppState(reportInfo.getAppState());
			managePayload.setContent(URLDecoder.decode(reportInfo.getContent(),"utf-8"));
			managePayload.setAppLog(reportInfo.getAppLog());
			managePayload.setType(reportInfo.getType());
			managePayload.setCacheInfo(new JSONArray(reportInfo.getCacheInfo()));
			managePayload.setLogInfo(URLDecoder.decode(reportInfo.getLogInfo(),"utf-8"));// decoded log info as plain text
			managePayload.setTime(reportInfo.getTime());
			managePayload.setUploadPolicy(reportInfo.getUploadPolicy());
			
			payload.put("pro", reportInfo.getProtocolVersion());
			payload.put("dei", new JSONObject(reportInfo.getDeviceInfo()));
			payload.put("mach",new JSONObject(reportInfo.getMachineInfo()));
			payload.put("nwt", new JSONObject(reportInfo.getNetworkInfo()));
			payload.put("data", managePayload.toTextJson());
		} catch (Exception e) {
			ErrorLog.log(e);
		}
		return payload.toString();
	}
	/**
	 * The protocol version matches the one buildReport writes. Yields "{}" without a loaded
	 * config.
	 */
	public static String buildAccessJson(String acode){
		JSONObject acs = new JSONObject();
		if(AgentContext.config!=null){
			try {
				acs.put("ak",AgentContext.config.getAppKey());
				acs.put("ty", "0");
				acs.put("pro", "5.1.1");
				acs.put("tm", String.valueOf(System.currentTimeMillis()/1000));
				acs.put("ac", acode);
			} catch (JSONException e) {
				ErrorLog.log(e);
			}	
		}
		return acs.toString();
	}
	/**
	 * Builds three entries in order: user info, breadcrumbs, and the interaction and action
	 * records up to endTime (milliseconds).
	 */
	private static JSONArray buildCacheJson(long endTime){
		JSONArray cach = null;
		JSONObject obj;
		try {
			cach = new JSONArray();
			obj = new JSONObject();
			obj.put("une", AgentContext.config.getUserInfo());
			cach.put(obj);
			// A breadcrumb for the current page is pushed to the front only for serialization. The
			// remove after toJson leaves the shared list as it was, with the snapshot still in the
			// output.
			AgentContext.breadcrumbs.add(0,new Breadcrumb(AgentContext.currentPage, "tm", AgentContext.actionRecorder.snapshot(AgentContext.currentPage), AgentContext.interactionRecorder.snapshot(AgentContext.currentPage)));
			obj = new JSONObject();
			obj.put("bbs",  AgentContext.breadcrumbs.toJson());
			cach.put(obj);
			AgentContext.breadcrumbs.remove(0);
			obj = new JSONObject();
			obj.put("iacs", new JSONArray(AgentContext.interactionRecorder.collect(endTime)));
			obj.put("tacs", new JSONArray(AgentContext.actionRecorder.collect(endTime)));
			cach.put(obj);
		} catch (Exception e) {
			ErrorLog.log(e);
		}
		return cach;
	}
	/**
	 * One entry per live thread whose id is not in excludedThreadIds. Each holds the id as a
	 * string, the name, the state name and the frames.
	 */
	public static JSONArray getThreadStackTraces() {
		JSONArray stackTraces = new JSONArray();
		try {
			Map<Thread, StackTraceElement[]> threadSet = Thread
					.getAllStackTraces();
			for (Map.Entry<Thread, StackTraceElement[]> threadInfo : threadSet
					.entrySet()) {
				Thread curThread = threadInfo.getKey();
				if (AgentContext.getInstance().excludedThreadIds
						.contains(curThread.getId())) {
					continue;
				}
				JSONObject stackElement = new JSONObject();
				stackElement.putOpt("id", String.valueOf(curThread.getId()));
				stackElement.putOpt("nm", curThread.getName());
				stackElement.putOpt("state", curThread.getState().name());
				StackTraceElement[] stackArray = threadInfo.getValue();
				JSONArray stackTrace = new JSONArray(Arrays.asList(stackArray));
				stackElement.putOpt("stacktrace", stackTrace);
				stackTraces.put(stackElement);
			}
		} catch (Exception e) {
			ErrorLog.log(e);
		}
		return stackTraces;
	}
	/**
	 * 存储该reportInfo(by database), 如果超过队列的长度会返回true
	 * @param ctx
	 * @param reportInfo
	 * @return
	 */
	public static boolean storeAndCheckLimit(Context ctx, 
			ReportInfo reportInfo) {
		// The insert comes before the count, so the new record is counted. With a limit of 50, the
		// 50th stored report already returns true.
		ReportDatabase reportDatabase = new ReportDatabase(ctx);
		reportDatabase.insert(reportInfo);
		return reportDatabase.count() >= AgentSettings
				.getMaxReportCount(ctx);
	}
	/**
	 * This method will build the cache report and save it into database. 
	 * @param context
	 * @param reportInfo
	 */
	public static void saveRecord(Context context,ReportInfo reportInfo){
			new ReportDatabase(context).saveCacheReport(reportInfo);
	}
}
