/*
 * Stand-in for the Naver App Store billing SDK (a billing service that can't be reached here). The
 * store's side lives in this process: the purchases the user owns and has not consumed. It answers
 * unpaid: a payment request ends cancelled. Only a test's own calls (test*) may make the next payment
 * paid or give the user owned purchases. Answers come on the main thread.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NIAPHelper {

	public interface OnInitializeFinishedListener {
		void onSuccess();
		void onFail(NIAPHelperErrorType errorType);
	}

	public interface GetPurchasesListener {
		void onSuccess(List<Purchase> purchases);
		void onFail(NIAPHelperErrorType errorType);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);
		void onCancel();
		void onFail(NIAPHelperErrorType errorType);
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);
		void onFail(NIAPHelperErrorType errorType);
	}

	// the store's side: unconsumed purchases by product code
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static boolean payNextPayment = false;

	/** For tests only: the user pays for the next payment request. */
	public static synchronized void testPayNextPayment() {
		payNextPayment = true;
	}

	/** For tests only: the user owns this product, not yet consumed, bought with this payload. */
	public static synchronized void testAddOwned(String productCode, String developerPayload) throws NIAPHelperException {
		owned.put(productCode, newPurchase(productCode, developerPayload));
	}

	private static Purchase newPurchase(String productCode, String developerPayload) throws NIAPHelperException {
		try {
			JSONObject json = new JSONObject()
					.put("paymentSeq", UUID.randomUUID().toString())
					.put("productCode", productCode)
					.put("purchaseTime", System.currentTimeMillis())
					.put("developerPayload", developerPayload);
			return Purchase.parseFromJson(json.toString(), "");
		} catch (JSONException e) {
			throw new NIAPHelperException(e.getMessage());
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public NIAPHelper(Context context, String base64PublicKey) {
	}

	public void initialize(final OnInitializeFinishedListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onSuccess();
			}
		});
	}

	public void getPurchasesAsync(final GetPurchasesListener listener) {
		final List<Purchase> purchases;
		synchronized (NIAPHelper.class) {
			purchases = new ArrayList<Purchase>(owned.values());
		}
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onSuccess(purchases);
			}
		});
	}

	public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode, final RequestPaymentListener listener) {
		Runnable answer;
		synchronized (NIAPHelper.class) {
			if (owned.containsKey(productCode)) {
				answer = new Runnable() {
					public void run() {
						listener.onFail(NIAPHelperErrorType.PRODUCT_ALREADY_OWNED);
					}
				};
			} else if (!payNextPayment) {
				answer = new Runnable() {
					public void run() {
						listener.onCancel();
					}
				};
			} else {
				payNextPayment = false;
				try {
					final Purchase paid = newPurchase(productCode, developerPayload);
					owned.put(productCode, paid);
					answer = new Runnable() {
						public void run() {
							listener.onSuccess(paid);
						}
					};
				} catch (NIAPHelperException e) {
					answer = new Runnable() {
						public void run() {
							listener.onFail(NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED);
						}
					};
				}
			}
		}
		mainHandler.post(answer);
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		final boolean consumed;
		synchronized (NIAPHelper.class) {
			consumed = owned.remove(purchase.getProductCode()) != null;
		}
		mainHandler.post(new Runnable() {
			public void run() {
				if (consumed) {
					listener.onSuccess(purchase);
				} else {
					listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
				}
			}
		});
	}

	/** Opens the app store's own page in the store, to install or update it. */
	public void updateOrInstallAppstore(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.appstore")));
	}

	/** The payment request answers without a screen of its own, so no activity result is left for it. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void terminate() {
	}
}
