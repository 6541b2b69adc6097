/*
 * Stand-in for Google Play billing's inventory: the details of the products asked for and the
 * purchases the user owns.
 */
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
	final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public List<String> getAllProductSkus() {
		return new ArrayList<String>(skuMap.keySet());
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchaseMap.keySet());
	}
}
