/*
 * Stand-in for the Naver App Store billing SDK's purchase: the store's JSON for it, parsed, and its
 * signature.
 */
package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String originalJson;
	private final String signature;
	private final String productCode;
	private final String developerPayload;

	private Purchase(String originalJson, String signature, JSONObject json) {
		this.originalJson = originalJson;
		this.signature = signature;
		this.productCode = json.optString("productCode");
		this.developerPayload = json.optString("developerPayload");
	}

	public static Purchase parseFromJson(String json, String signature) throws NIAPHelperException {
		try {
			return new Purchase(json, signature, new JSONObject(json));
		} catch (JSONException e) {
			throw new NIAPHelperException(e.getMessage());
		}
	}

	public String getOriginalPurchaseAsJsonText() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return originalJson;
	}
}
