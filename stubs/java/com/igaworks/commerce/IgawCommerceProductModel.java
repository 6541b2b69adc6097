/*
 * Stand-in for the IGAWorks commerce SDK's product (an ad and analytics service): holds what it is
 * given, for the log line of the event it goes with.
 */
package com.igaworks.commerce;

import java.util.Map;

public class IgawCommerceProductModel {

	private final String description;

	private IgawCommerceProductModel(String description) {
		this.description = description;
	}

	public static IgawCommerceProductModel create(String productId, String productName, Double price, Double discount, int quantity,
			IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category, Map<String, String> attributes) {
		return new IgawCommerceProductModel("{" + productId + ", " + productName + ", " + price + " " + currency + ", discount " + discount
				+ ", x" + quantity + ", " + category + "}");
	}

	@Override
	public String toString() {
		return description;
	}
}
