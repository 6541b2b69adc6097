/*
 * Stand-in for Google Play billing's product details: a SKU and its price as the store shows it.
 */
package com.android.vending.billing.util;

public class SkuDetails {

	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
