/*
 * Captures the connection at construction from the shared AgentContext.appContext: transport kind,
 * subtype name, connected flag and mobile operator name. Without an app context, or with no active
 * network, the defaults stay ("none", empty strings, not connected). A failure while reading is
 * logged and keeps whatever was already filled in. toJson serialises the four values.
 */
package com.testin.agent.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.testin.agent.core.AgentContext;
import com.testin.agent.core.ErrorLog;

import org.json.JSONException;
import org.json.JSONObject;

// The app's network connection at the time it is made.
public class NetworkInfo {
	private String type = "none", subtype = "", operator = "";
	private boolean connected;

	public NetworkInfo() {
		Context ctx = AgentContext.appContext;
		if (ctx == null) return;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				int t = ni.getType();
				// Any type other than Wi-Fi or mobile, such as Ethernet, is reported as "other".
				type = t == ConnectivityManager.TYPE_WIFI ? "wifi" : t == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
				if (ni.getSubtypeName() != null) subtype = ni.getSubtypeName();
				connected = ni.isConnected();
			}
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && tm.getNetworkOperatorName() != null) operator = tm.getNetworkOperatorName();
		} catch (Exception e) {
			ErrorLog.log(e);
		}
	}

	public String toJson() throws JSONException {
		return new JSONObject().put("nt", type).put("st", subtype).put("cn", connected).put("op", operator).toString();
	}
}
