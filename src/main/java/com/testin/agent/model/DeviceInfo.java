/*
 * from reads the brand, model, maker, OS release, SDK level, first supported ABI, default locale
 * and, when given a context, the screen size into a new instance; toJson turns these into a
 * compact JSON string. With a null context the resolution stays null.
 */
package com.testin.agent.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

// The device and its OS.
public class DeviceInfo {
	private String brand, model, manufacturer, osVersion, abi, resolution, language;
	private int sdk;

	public static DeviceInfo from(Context context) {
		DeviceInfo d = new DeviceInfo();
		d.brand = Build.BRAND;
		d.model = Build.MODEL;
		d.manufacturer = Build.MANUFACTURER;
		d.osVersion = Build.VERSION.RELEASE;
		d.sdk = Build.VERSION.SDK_INT;
		// An empty ABI list gives "" rather than an index error.
		d.abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		d.language = Locale.getDefault().toString();
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			d.resolution = dm.widthPixels + "*" + dm.heightPixels;
		}
		return d;
	}

	public String toJson() throws JSONException {
		return new JSONObject().put("br", brand).put("md", model).put("mf", manufacturer)
				.put("os", "android").put("ov", osVersion).put("sdk", sdk).put("abi", abi)
				.put("rs", resolution).put("lang", language).toString();
	}
}
