/*
 * Stand-in for the OneStore billing SDK (a billing service that can't be reached here). It answers
 * unpaid: a payment request ends in onError, cancelled by the user. Only a test's own call
 * (testPayNextPayment) makes the next payment paid; then it answers with the store's JSON, whose
 * receipt (signdata) is the Base64 of the transaction's own JSON, so the receipt-confirm server can
 * check it. Answers come on the main thread.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse data);
		void onError(String reqid, String errcode, String errmsg);
	}

	private static boolean payNextPayment = false;

	/** For tests only: the user pays for the next payment request. */
	public static synchronized void testPayNextPayment() {
		payNextPayment = true;
	}

	private static synchronized boolean takePayment() {
		boolean paid = payNextPayment;
		payNextPayment = false;
		return paid;
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String mode;

	private IapPlugin(String mode) {
		this.mode = mode;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(mode);
	}

	public void exit() {
	}

	public String sendPaymentRequest(final RequestCallback callback, PaymentParams params) {
		final String requestId = UUID.randomUUID().toString();
		if (!takePayment()) {
			mainHandler.post(new Runnable() {
				public void run() {
					callback.onError(requestId, "9100", "the user cancelled the payment (" + mode + ")");
				}
			});
			return requestId;
		}
		try {
			String txid = "TX" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
			JSONObject transaction = new JSONObject()
					.put("txid", txid)
					.put("appid", params.appId)
					.put("product_id", params.productId)
					.put("tid", params.tid)
					.put("bp_info", params.bpInfo);
			String receipt = Base64.encodeToString(transaction.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			JSONObject result = new JSONObject()
					.put("code", "0000")
					.put("message", "success")
					.put("txid", txid)
					.put("receipt", receipt)
					.put("count", 1)
					.put("product", new JSONArray().put(new JSONObject().put("id", params.productId)));
			final String content = new JSONObject()
					.put("api_version", "1.0")
					.put("identifier", requestId)
					.put("method", "purchase")
					.put("result", result)
					.toString();
			mainHandler.post(new Runnable() {
				public void run() {
					callback.onResponse(new IapResponse(content));
				}
			});
		} catch (JSONException e) {
			callback.onError(requestId, "9999", e.getMessage());
		}
		return requestId;
	}
}
