/*
 * Parses one store product listing in the constructor, keeping the raw JSON for toString and
 * copying out the product id, price text and currency code.
 */
package com.zenbevio.game.util;

import org.json.JSONException;
import org.json.JSONObject;

// A product's listing as the store returns it (getSkuDetails).
public class SkuDetails {
	String mSku, mPrice, mPriceCode, mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		// Malformed JSON throws here, while missing keys only leave empty strings.
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mPriceCode = o.optString("price_currency_code");
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
	public String getPriceCode() { return mPriceCode; }
	public String toString() { return "SkuDetails:" + mJson; }
}
