/*
 * Stand-in for Google Play's in-app billing helper (a billing service that can't be reached here). The
 * store's side lives in this process: what the user owns, and the product catalogue with prices, read
 * from google_products.json in the stand-ins' data folder (setting stub.data). It answers unpaid: a
 * purchase flow ends cancelled by the user. Only a test's own calls (test*) may make the next purchase
 * paid or give the user owned purchases. Answers come on the main thread, as the real helper's do.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_NOT_SET_UP = -1006;
	public static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// the store's side
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static boolean payNextPurchase = false;

	/** For tests only: the user pays for the next purchase. */
	public static synchronized void testPayNextPurchase() {
		payNextPurchase = true;
	}

	/** For tests only: the user already owns this product, bought with this developer payload. */
	public static synchronized void testAddOwned(String sku, String developerPayload) throws JSONException {
		owned.put(sku, newPurchase("com.sybeza.projectg", sku, developerPayload));
	}

	private static Purchase newPurchase(String packageName, String sku, String developerPayload) throws JSONException {
		JSONObject json = new JSONObject()
				.put("orderId", "GPA." + UUID.randomUUID())
				.put("packageName", packageName)
				.put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 0)
				.put("developerPayload", developerPayload)
				.put("purchaseToken", UUID.randomUUID().toString());
		return new Purchase(ITEM_TYPE_INAPP, json.toString(), "");
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;
	private boolean debugLog = false;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	private void logDebug(String message) {
		if (debugLog) {
			Log.d("IabHelper", message);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		setupDone = true;
		logDebug("Billing service connected.");
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void dispose() {
		setupDone = false;
		logDebug("Disposing.");
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		if (!setupDone) {
			throw new IabException(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."));
		}
		Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			inventory.purchaseMap.putAll(owned);
		}
		if (querySkuDetails && moreSkus != null) {
			JSONObject catalogue = readCatalogue();
			for (String sku : moreSkus) {
				if (catalogue.has(sku)) {
					inventory.skuMap.put(sku, new SkuDetails(sku, catalogue.optString(sku)));
				}
			}
		}
		logDebug("Inventory: " + inventory.getAllOwnedSkus() + " owned, " + inventory.getAllProductSkus() + " priced");
		return inventory;
	}

	/** The store's products: each SKU and its price as the store shows it. */
	private static JSONObject readCatalogue() throws IabException {
		File file = new File(System.getProperty("stub.data", "stubs/data"), "google_products.json");
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Store catalogue unreadable: " + e));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), queryInventory(false, null));
				} catch (IabException e) {
					listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, e.getMessage()), null);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (owned.containsKey(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
			} else if (!payNextPurchase) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				payNextPurchase = false;
				try {
					purchase = newPurchase(context.getPackageName(), sku, extraData);
					owned.put(sku, purchase);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.getMessage());
				}
			}
		}
		logDebug("Purchase of " + sku + ": " + result);
		final IabResult finalResult = result;
		final Purchase finalPurchase = purchase;
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(finalResult, finalPurchase);
			}
		});
	}

	/** The purchase flow answers without a screen of its own, so no activity result is left for it. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result;
		synchronized (IabHelper.class) {
			result = owned.remove(purchase.getSku()) != null
					? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
					: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		}
		logDebug(result.toString());
		final IabResult finalResult = result;
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, finalResult);
			}
		});
	}
}
