/*
 * Runs in-app payments through the store's IapPlugin, then confirms each receipt over HTTPS before
 * telling native code. buy() sends a payment request with the payload as the tid. On a response
 * with result code "0000", it keeps the response in response_ and passes txid, receipt and payload
 * to Natives.VerifyBilling. consume() turns response_ into an appid/txid/signdata JSON body,
 * clears it, and runs ReceiptConfirm. That task POSTs the body off the main thread and reports to
 * Natives.PaymentProducts, or shows an error dialog when the inherited counter is -100.
 */
package com.sybeza.iaphelper.OneStoreIap;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.sybeza.iaphelper.BaseClass.InAppPurchase;
import com.sybeza.iaphelper.OneStoreIap.helper.ConverterFactory;
import com.sybeza.iaphelper.OneStoreIap.helper.ParamsBuilder;
import com.sybeza.iaphelper.OneStoreIap.pdu.Response;
import com.sybeza.iaphelper.OneStoreIap.pdu.VerifyReceipt;
import com.sybeza.projectg.AppActivity;
import com.sybeza.projectg.Natives;
import com.sybeza.projectg.R;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreInAppPurchase extends InAppPurchase {

	static final int RC_REQUEST = 10001;

	/**
	 * Holds the request identifier that sendPaymentRequest returned for the last buy.
	 */
	private String requestId_;
	private IapPlugin iapPlugin_ = null;
	private Response response_ = null;

	public void onCreate(Bundle savedInstanceState, Context activity) {
		super.onCreate(savedInstanceState, activity);
	}

	public void onDestroy() {
		if (iapPlugin_ != null)
			iapPlugin_.exit();
		iapPlugin_ = null;
	}

	public void initialize() {
		// The plugin is created once, in "release" mode, and reused until onDestroy clears it.
		if (iapPlugin_ == null) {
			iapPlugin_ = IapPlugin.getPlugin(context_, "release");
		}
	}

	public void buy(String payload, String pid) {
		
		super.buy(payload, pid);
		
	 	// An empty product id or an empty app id resource ends buy() before any request is sent.
	 	if (checkValidation(pid) != true) {
			return;
		}
		
	 	// The payload becomes the tid inside bpInfo.
	 	final PaymentParams parameter = makeRequestPayment(pid, payload);
	 	
		Log.d(TAG, "onResponse() buy");
		String req = iapPlugin_.sendPaymentRequest(new IapPlugin.RequestCallback() {
			
			@Override
			public void onResponse(IapResponse data) {
				// An empty or missing body is only logged, so no verification starts.
				if (data != null && data.getContentLength() > 0) {
					
					Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
					
					if (response == null) {
						Log.d(TAG, "onResponse() invalid response data");
					} else {
						StringBuffer sb = new StringBuffer();
						sb.append("onResponse() \n");
						sb.append("From:" + data.getContentToString() + "\n");
						sb.append("To:" + response.toString());
						Log.d(TAG, sb.toString());
						try
						{
							JSONObject jsonResult = new JSONObject(data.getContentToString()).getJSONObject("result");
							String code = jsonResult.getString("code");
							
							// Only "0000" counts as success; any other code is logged, and
							// response_ stays unchanged.
							if (code.equals("0000"))
							{
								String receipt = jsonResult.getString("receipt");
								String txid = jsonResult.getString("txid");
								Log.e(TAG, "receipt : " + receipt + "\n" + "txid : " + txid);
								// Kept for consume(), which reads result.txid and result.receipt
								// from it.
								response_ = new Response(response.api_version, response.identifier, response.method, response.result);
								
								// The order here is txid, then receipt, then the payload saved by
								// super.buy.
								Natives.VerifyBilling(txid, receipt, GetPayload());
							}
							else
							{
								Log.e(TAG, "Code : " + code);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				} else {
					Log.d(TAG, "onResponse() response data is null");
				}
			}
			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				Log.e(TAG, "onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg);
			}
		},parameter);
		
		if (req != null) {
			requestId_ = req;
			if (requestId_ != null && requestId_.length() == 0) {
			}
		}
	}

	private boolean checkValidation(String PID) {
		// Returns false when the app id resource or the product id is null or empty.
		if (TextUtils.isEmpty(context_.getResources().getString(R.string.onestore_app_id)) || TextUtils.isEmpty(PID)) {
			return false;
		}
		return true;
	}

	private PaymentParams makeRequestPayment(String PID, String TID) {
		PaymentParams params;
		ParamsBuilder pb = new ParamsBuilder();

		Log.d(TAG, "makeRequestPayment");

		// An app id of " ab12 " is sent as "AB12", and the product id and tid are trimmed.
		pb.put("appid", context_.getResources().getString(R.string.onestore_app_id).trim().toUpperCase()).put("product_id", PID.trim()).put("tid", TID.trim());

		Log.d(TAG, "pb = " + pb.build());

		params = new PaymentParams.Builder(context_.getResources().getString(R.string.onestore_app_id).trim().toUpperCase(),
				PID.trim()).addTid("tid")
				.addBpInfo(pb.build()) // bpInfo
				.build();

		return params;
	}

	//Consume becomes confirm
	public void consume(int result) {
		
		super.consume(result);
		
		ReceiptConfirm rc = new ReceiptConfirm();
		JSONObject json = new JSONObject();

		try {
			// super.consume has already run when this check returns, but without a stored response
			// no confirmation request is made.
			if (response_ == null)
			{
				Log.e(TAG, "response is null");	
				return;
			}
			
			json.put("appid", context_.getResources().getString(R.string.onestore_app_id).toUpperCase(Locale.getDefault()));
			json.put("txid", response_.result.txid);
			json.put("signdata", response_.result.receipt);

			// Clearing the response means a second consume() for the same purchase stops at the
			// null check.
			response_ = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If put threw, the JSON may be partly filled, but it is still sent.
		rc.execute(json.toString());
	}

	public void enableDebug(boolean enable) {
	}

	private InputFilter filterAlphaNum = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Keeps the input (returns null) only when the whole inserted text is letters or
			// digits; anything else, empty text included, is replaced with "".
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
			if (!ps.matcher(source).matches()) {
				return "";
			}
			return null;
		}
	};

	/*
	 * ------------------------------------
	 * Nested class
	 * ------------------------------------
	 */
	private class ReceiptConfirm extends AsyncTask<String, Void, String> {

		private final String LAP_SERVER_URL = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";

		/**
		 * Reads one byte at a time until -1, then decodes the bytes with the platform default
		 * charset.
		 */
		final String convertStreamToString(InputStream is) throws IOException {
			ByteArrayOutputStream bs= new ByteArrayOutputStream () ;
			int i =is.read() ;
			while (i!=-1) {
			    bs.write(i) ;
			    i =is.read() ;
			    }
			    return bs.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, from a non-200 status or any exception in doInBackground, ends here
			// with only a log line.
			if (TextUtils.isEmpty(result)) {
				Log.e(TAG, "Failed to request to verify receipt.");
			} else {
				if (startConsumeAsyncCount == -100)
				{
					((AppActivity)activity_).SendDialogMessage("구매오류", "구매오류입니다.", "", "", 0);
				}
				else
				{
					Log.e(TAG,  result);
					VerifyReceipt r = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);
					Log.e(TAG, r.toString());

					// Reports the stored payload with fixed "1" and flag 1, whatever the parsed
					// receipt holds.
					Natives.PaymentProducts(GetPayload(), "1", 1);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// A setting (system property) may point the receipt check at another server.
				URL url = new URL(System.getProperty("onestore.receipt.url", LAP_SERVER_URL));
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Null key and trust managers select the platform defaults, so the server
				// certificate is checked as usual.
				sslContext.init(null, null, new SecureRandom());
				httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				httpsURLConnection.setConnectTimeout(10000);
				httpsURLConnection.setReadTimeout(10000);
				httpsURLConnection.setRequestMethod("POST");
				httpsURLConnection.setRequestProperty("Content-Type", "application/json");

				httpsURLConnection.setDoOutput(true);
				httpsURLConnection.setDoInput(true);
				httpsURLConnection.connect();

				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream());

				bufferedOutputStream.write(params[0].getBytes("UTF-8"));
				bufferedOutputStream.flush();
				bufferedOutputStream.close();

				// Any other status leaves the result null, and onPostExecute treats that as a
				// failed check.
				if (httpsURLConnection.getResponseCode() == 200) {
					result = convertStreamToString(httpsURLConnection.getInputStream());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	}
}
