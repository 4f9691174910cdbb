/*
 * Wraps one purchase the store reported. The constructor keeps the raw purchase JSON and the
 * signature as given. It then reads the product id, developer payload and token out of the JSON
 * once, so the getters only return stored fields.
 */
package com.zenbevio.game.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase as the store reports it: its purchase JSON and the store's signature of it.
public class Purchase {
	String mItemType, mSku, mDeveloperPayload, mToken, mOriginalJson, mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// Takes "token" if present and otherwise "purchaseToken"; with neither key, optString
		// yields an empty string.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
	public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
