package com.zenbevio.game.util;

import java.util.HashMap;
import java.util.Map;

// What the store told us: the owned purchases and the details of the asked SKUs.
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/**
	 * Gives null for a SKU that is not owned or was not part of the query.
	 */
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

	/**
	 * Keyed by SKU, so a later purchase or listing for the same SKU replaces the earlier one.
	 */
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
}
