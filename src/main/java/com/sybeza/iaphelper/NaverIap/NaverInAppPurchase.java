/*
 * Runs in-app purchases through the store's NIAPHelper and hands each result to native code
 * through Natives. initialize() builds the helper and, once it is ready, consumes any purchases
 * left unconsumed, counting them in the inherited startConsumeAsyncCount. buy() starts a payment
 * and, if the developer payload matches, keeps the purchase in purchase_ and sends its JSON and
 * signature to Natives.VerifyBilling. consume() must follow a successful buy, because it consumes
 * purchase_. Each consume result goes to Natives.PaymentProducts with a flag chosen from the
 * counter.
 */
package com.sybeza.iaphelper.NaverIap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sybeza.iaphelper.BaseClass.InAppPurchase;
import com.sybeza.projectg.AppActivity;
import com.sybeza.projectg.Natives;
import com.sybeza.projectg.R;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.NIAPHelperException;
import com.naver.android.appstore.iap.Purchase;

import java.util.List;

public class NaverInAppPurchase extends InAppPurchase {

	/**
	 * Created in initialize() and released in onDestroy(); buy, consume and handleActivityResult
	 * all go through it.
	 */
	private NIAPHelper niapHelper_ = null;
	/**
	 * The last verified purchase from buy(); consume() hands exactly this object back to the
	 * helper.
	 */
	private Purchase   purchase_ = null;

	public NaverInAppPurchase() {
		this.TAG = "NaverInAppPurchase";
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Context activity) {
		super.onCreate(savedInstanceState, activity);
	}

	@Override
	public void onDestroy() {

		// Nulling the helper makes a second onDestroy do nothing, makes handleActivityResult
		// return false, and stops the pending initialize success callback from fetching purchases.
		if (niapHelper_ != null) {
			Log.d(TAG, "release helper");
			niapHelper_.terminate();
			niapHelper_ = null;
		}

	}

	@Override
	public void buy(String payload, String pid) {

		super.buy(payload, pid);

		Log.d(TAG, "pid : " + pid);

		// The payment screen returns through the activity, so its result reaches the helper only
		// if the activity calls handleActivityResult.
		niapHelper_.requestPayment(activity_, pid, payload, 15131, new NIAPHelper.RequestPaymentListener() {

			@Override
			public void onSuccess(Purchase purchase) {

				Log.d(TAG, "구매 결과 정보: " + purchase);
				try {
					//purchase의 DeveloperPayload 값과 주문 할 때 사용한 DeveloperPayload 값을 비교하여 위/변조되지 않았는지 검증할 수 있습니다.
					//만약 값이 다르다면 위/변조 된 구매 건으로, 서버로 전달되지 않아야 합니다.
					boolean isVerified = verifyDeveloperPayload(purchase.getDeveloperPayload());

					//위/변조가 되지 않았을 경우
					if (isVerified) {
						// Rebuilt from the original JSON text and signature, so consume() works on
						// the store's own data.
						purchase_ = Purchase.parseFromJson(purchase.getOriginalPurchaseAsJsonText(), purchase.getSignature());
					} else {
						// A payload mismatch stops here: nothing is stored and native code never
						// hears of the purchase.
						return;
					}
				} catch (NIAPHelperException e) {
					e.printStackTrace();
				}

				// If parseFromJson threw, the exception is only printed and this still runs, while
				// purchase_ keeps whatever it held before.
				Natives.VerifyBilling(purchase.getOriginalPurchaseAsJsonText(), purchase.getSignature(), purchase.getDeveloperPayload());
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "결제가 취소되었습니다.");
			}

			@Override
			public void onFail(NIAPHelperErrorType niapHelperErrorType) {
				// Four error types get their own message, and every other type falls to the
				// generic one; each is shown as an alert.
				if (niapHelperErrorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {

					complain("Purchase signature verification has been failed", niapHelperErrorType);

				} else if (niapHelperErrorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {

					complain("There is some problem on NAVER APPSTORE.", niapHelperErrorType);

				} else if (niapHelperErrorType == NIAPHelperErrorType.NETWORK_ERROR) {

					complain("There is some network problem on purchasing. Please retry.", niapHelperErrorType);

				} else if (niapHelperErrorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {

					complain("You already owned same product.", niapHelperErrorType);

				} else {

					complain("requestPayment fail", niapHelperErrorType);
				}
			}
		});
	}

	private void complain(String message, NIAPHelperErrorType errorType) {

		// For example, "You already owned same product." becomes that text, then " error has
		// occurred", a newline, then "code : ", the error code, ", details : " and the details.
		final String errorMessage = message + " error has occurred \ncode : " + errorType.getErrorCode() + ", details : " + errorType.getErrorDetails();

		Log.e(TAG, errorMessage);
		alert(errorMessage);
	}

	@Override
	public void consume(int result) {

		// Returns before super.consume, so without a verified purchase the base class never sees
		// this call.
		if (purchase_ == null) {
			Log.e(TAG, "나오면 안되는 오류");
			return;
		}

		super.consume(result);

		// The helper's consumeAsync is started from the UI thread.
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				niapHelper_.consumeAsync(purchase_, consumeListener_);
			}
		});
	}

	@Override
	protected void initialize() {

		// The store's public key comes from string resources, and the helper checks purchase
		// signatures against it.
		String base64_public_key = context_.getResources().getString(R.string.naverbase64_encoded_publickey);

		niapHelper_ = new NIAPHelper(context_, base64_public_key);

		//In-App 결제 모듈 사용을 위한 초기화 작업입니다.
		niapHelper_.initialize(new NIAPHelper.OnInitializeFinishedListener() {
			@Override
			public void onSuccess() {
				if (niapHelper_ != null) {
					Log.d(TAG, "initialize가 완료되었습니다.");
					// Once the helper is ready, leftover purchases are fetched so they can be
					// consumed.
					niapHelper_.getPurchasesAsync(purchasesListener_);
				}
			}

			@Override
			public void onFail(NIAPHelperErrorType niapHelperErrorType) {
				Log.e(TAG, "initialize가 실패하였습니다.");
				// The only failure handled is a missing or outdated store app, which starts the
				// store's install or update flow.
				if (niapHelperErrorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
					niapHelper_.updateOrInstallAppstore(activity_);
				}
			}
		});

	}

	@Override
	public void enableDebug(boolean enable) {
	}

	private NIAPHelper.ConsumeListener consumeListener_ = new NIAPHelper.ConsumeListener() {

		@Override
		public void onSuccess(Purchase purchase) {

			Log.d(TAG, "consume success result : " + purchase);

			// -100 shows an error dialog instead of reporting. Example: two leftover purchases
			// from a count of 0 raise it to 2. Each consume then reports flag 0, and the count
			// drops 2→1→0, where it becomes -1. From then on a consume from buy() reports flag 1
			// and leaves the count at -1.
			if (startConsumeAsyncCount == -100)
			{
				((AppActivity)activity_).SendDialogMessage("구매오류", "구매오류입니다.", "", "", 0);
			}
			else
			{
				if (startConsumeAsyncCount == -1) {
					Natives.PaymentProducts(purchase.getDeveloperPayload(), purchase.getOriginalPurchaseAsJsonText(), 1);
				} else {
					Natives.PaymentProducts(purchase.getDeveloperPayload(), purchase.getOriginalPurchaseAsJsonText(), 0);
				}

				if (startConsumeAsyncCount > 0)
					startConsumeAsyncCount--;

				if (startConsumeAsyncCount == 0) {
					startConsumeAsyncCount = -1;
				}
			}

		}

		@Override
		public void onFail(NIAPHelperErrorType niapHelperErrorType) {
			Log.e(TAG, "Error : " + niapHelperErrorType.getErrorDetails());
		}
	};

	// 소모되지 않은 거래영수증을 가져와 소모시키는 리스너입니다.
	private NIAPHelper.GetPurchasesListener purchasesListener_ = new NIAPHelper.GetPurchasesListener() {

		@Override
		public void onSuccess(List<Purchase> purchases) {

			// Each leftover purchase raises the counter before its consume starts, so the consume
			// callbacks count down the outstanding ones.
			for (Purchase purchase : purchases) {
				startConsumeAsyncCount++;
				niapHelper_.consumeAsync(purchase, consumeListener_);
			}

			//구매한 물건이 하나도 없을 때
			if (purchases.size() == 0) {
				// With nothing to consume, -1 is set at once, so the next real purchase reports
				// flag 1.
				startConsumeAsyncCount = -1;
			}

		}

		@Override
		public void onFail(NIAPHelperErrorType niapHelperErrorType) {
			Log.d(TAG, niapHelperErrorType.getErrorDetails());

			// If fetching fails before any consume started, the counter still moves to -1 so later
			// purchases report flag 1.
			if (startConsumeAsyncCount == 0) {
				startConsumeAsyncCount = -1;
			}
		}
	};

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "handleActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Before initialize() or after onDestroy() there is no helper, so the result is reported
		// as not handled.
		return niapHelper_ == null ? false : niapHelper_.handleActivityResult(requestCode, resultCode, data);
	}

}
