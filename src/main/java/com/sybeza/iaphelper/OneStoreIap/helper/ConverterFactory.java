/*
 * Turns a purchase command into JSON and parses the store's reply and the receipt-check reply into
 * Response and VerifyReceipt. One stateless JsonConverter instance is shared by every caller of
 * getConverter.
 */
package com.sybeza.iaphelper.OneStoreIap.helper;

import com.sybeza.iaphelper.OneStoreIap.pdu.CommandRequest;
import com.sybeza.iaphelper.OneStoreIap.pdu.Response;
import com.sybeza.iaphelper.OneStoreIap.pdu.VerifyReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands out the one Converter, which reads and writes the store's JSON with org.json. A text that is not
 * the expected JSON gives null.
 */
public class ConverterFactory {

	private static final Converter converter = new JsonConverter();

	public static Converter getConverter() {
		return converter;
	}

	private static class JsonConverter implements Converter {

		@Override
		public String toJson(CommandRequest cmd) {
			try {
				JSONObject param = new JSONObject();
				param.put("appid", cmd.param.appid);
				param.put("action", cmd.param.action);
				param.put("product_id", new JSONArray(cmd.param.product_id));
				// For example, method m with appid a, action b and product_id [p1] gives an object
				// with "method":"m" and "param" holding appid, action and the array ["p1"].
				return new JSONObject().put("method", cmd.method).put("param", param).toString();
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public Response fromJson(String jsonStr) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				// "result" and its "code" are required: getJSONObject and getString throw when
				// they are missing, so the whole parse returns null. Every other field uses
				// optString and becomes "" when absent.
				JSONObject result = json.getJSONObject("result");
				return new Response(json.optString("api_version"), json.optString("identifier"), json.optString("method"),
						new Response.Result(result.getString("code"), result.optString("message"), result.optString("txid"), result.optString("receipt")));
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public VerifyReceipt fromJson2VerifyReceipt(String jsonStr) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				// status is required. A missing or non-numeric status makes the parse return null,
				// while a missing detail or message becomes "".
				return new VerifyReceipt(json.getInt("status"), json.optString("detail"), json.optString("message"));
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
