/*
 * Exercises in-app purchases through the Natives entry points for each store selected by the
 * projectg.store system property. start builds AppActivity for one store, and Engine.calls holds
 * text lines such as VerifyBilling or PaymentProducts followed by a payload, which calls filters
 * by prefix. A paid purchase runs in this order: Natives.buy, one VerifyBilling line,
 * Natives.consume(1), then a PaymentProducts line. Each store's test hook makes only the next
 * payment succeed. Without it, the purchase is cancelled or ends in an error, and nothing reaches
 * VerifyBilling.
 */
package com.sybeza.iaphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.android.vending.billing.util.IabHelper;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.sybeza.projectg.AppActivity;
import com.sybeza.projectg.Natives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.Device;
import standin.Engine;

/**
 * The game buys through Natives.buy, the engine verifies and calls Natives.consume, and the store's
 * consume ends in PaymentProducts; each store answers unpaid unless the test pays.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/**
	 * The property is set before the build so it is already in place when the activity is created.
	 * Settling then lets the store's setup run.
	 */
	private static void start(String store) {
		System.setProperty("projectg.store", store);
		Robolectric.buildActivity(AppActivity.class).setup();
		Device.settle();
	}

	/**
	 * Returns the Engine.calls lines that start with prefix, in their original order. It walks a
	 * copy of the list.
	 */
	private static List<String> calls(String prefix) {
		List<String> calls = new ArrayList<String>();
		for (String call : new ArrayList<String>(Engine.calls)) {
			if (call.startsWith(prefix)) {
				calls.add(call);
			}
		}
		return calls;
	}

	/** Buys paid, lets the engine verify and consume, and gives the engine's calls from VerifyBilling on. */
	private static List<String> buyPaid(String payload, String pid) {
		Natives.buy(payload, pid);
		Device.settle();
		// Exactly one VerifyBilling line for this payload must exist before consume is called with
		// 1.
		assertEquals(1, calls("VerifyBilling " + payload).size());
		Natives.consume(1);
		Device.settle();
		// Only the PaymentProducts lines for this payload are returned.
		return calls("PaymentProducts " + payload);
	}

	@Test
	public void googlePaidPurchaseEndsInPaymentProducts() {
		start("Google");
		IabHelper.testPayNextPurchase();
		List<String> payments = buyPaid("g-paid", "gem_google_1");
		assertEquals(1, payments.size());
		assertTrue(payments.get(0).contains("\"productId\":\"gem_google_1\""));
		// The last field is 1 for a purchase made during play and 0 for a purchase already owned
		// at start, as the owned-purchase test below shows.
		assertTrue(payments.get(0).endsWith(" 1"));
	}

	@Test
	public void googleUnpaidPurchaseIsCancelled() {
		start("Google");
		Natives.buy("g-unpaid", "gem_google_2");
		Device.settle();
		assertTrue(calls("VerifyBilling").isEmpty());
		// Without the pay hook, the Google path logs a user cancellation.
		assertTrue(Device.log("InAppPurchase").contains("Error purchasing: IabResult: User canceled."));
	}

	@Test
	public void naverPaidPurchaseEndsInPaymentProducts() {
		start("NaverStore");
		NIAPHelper.testPayNextPayment();
		List<String> payments = buyPaid("n-paid", "naver_gem_1");
		assertEquals(1, payments.size());
		assertTrue(payments.get(0).contains("\"productCode\":\"naver_gem_1\""));
		assertTrue(payments.get(0).endsWith(" 1"));
	}

	@Test
	public void naverUnpaidPurchaseIsCancelled() {
		start("NaverStore");
		Natives.buy("n-unpaid", "naver_gem_2");
		Device.settle();
		assertTrue(calls("VerifyBilling").isEmpty());
		assertTrue(Device.log("NaverInAppPurchase").contains("결제가 취소되었습니다."));
	}

	@Test
	public void oneStorePaidPurchaseIsConfirmedByTheReceiptServer() {
		start("OneStore");
		IapPlugin.testPayNextPayment();
		List<String> payments = buyPaid("o-paid", "onestore_gem_1");
		// The OneStore line ends with two fields, both 1, after the payload.
		assertEquals(Arrays.asList("PaymentProducts o-paid 1 1"), payments);
		assertTrue(Device.log("InAppPurchase").contains("VerifyReceipt{status=0, detail=0000"));
	}

	@Test
	public void oneStoreUnpaidPurchaseEndsInError() {
		start("OneStore");
		Natives.buy("o-unpaid", "onestore_gem_2");
		Device.settle();
		assertTrue(calls("VerifyBilling").isEmpty());
		assertTrue(Device.log("InAppPurchase").contains("code:9100"));
	}

	@Test
	public void oneStoreBuyNeedsAProductId() {
		start("OneStore");
		Natives.buy("o-empty", "");
		Device.settle();
		// With an empty product id, no buy response line is logged.
		assertFalse(Device.log("InAppPurchase").contains("onResponse() buy"));
	}

	@Test
	public void aPurchaseWhosePayloadIsNotTheLastOneAskedForIsRejected() {
		start("Google");
		IabHelper.testPayNextPurchase();
		Natives.buy("first", "gem_google_3");
		// The second buy is requested before the first purchase completes. The paid purchase then
		// fails authenticity verification, and nothing reaches VerifyBilling.
		Natives.buy("second", "gem_google_4");
		Device.settle();
		assertTrue(calls("VerifyBilling").isEmpty());
		assertTrue(Device.log("InAppPurchase").contains("Authenticity verification failed"));
	}

	@Test
	public void purchasesOwnedAtStartAreConsumedAsStartThenPlayIsCountedAsPlay() throws Exception {
		// Owned purchases are registered before start, so startup finds them and consumes them
		// with last field 0.
		IabHelper.testAddOwned("gem_owned_1", "owned-1");
		IabHelper.testAddOwned("gem_owned_2", "owned-2");
		start("Google");
		assertTrue(calls("PaymentProducts owned-1").get(0).endsWith(" 0"));
		assertTrue(calls("PaymentProducts owned-2").get(0).endsWith(" 0"));

		IabHelper.testPayNextPurchase();
		assertTrue(buyPaid("after-start", "gem_google_5").get(0).endsWith(" 1"));
	}

	@Test
	public void consumeBeforeAnyPurchaseOnlyComplains() {
		start("Google");
		// A consume with no purchase in progress only logs the null-purchase error.
		Natives.consume(1);
		Device.settle();
		assertTrue(calls("PaymentProducts").isEmpty());
		assertTrue(Device.log("InAppPurchase").contains("purchase_ is null error !"));
	}

	@Test
	public void aConsumeFlaggedAsBillingErrorShowsTheErrorDialog() {
		start("Google");
		IabHelper.testPayNextPurchase();
		Natives.buy("g-error", "gem_google_6");
		Device.settle();
		// consume(0) marks a billing error. No PaymentProducts line follows, and the purchase
		// error dialog is shown instead.
		Natives.consume(0);
		Device.settle();
		assertTrue(calls("PaymentProducts g-error").isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("구매오류", org.robolectric.Shadows.shadowOf(dialog).getTitle());
		assertEquals("구매오류입니다.", org.robolectric.Shadows.shadowOf(dialog).getMessage());
	}

	@Test
	public void googlePricesAreListedForTheSkusTheStoreSells() throws Exception {
		start("Google");
		// SKUs are passed joined by #. The result lists key|price pairs joined by # for the sold
		// SKUs only, compared as sets so their order is not checked.
		Natives.SetInappKeyString("gem_100#gem_500#gem_not_sold");
		assertEquals(new HashSet<String>(Arrays.asList("gem_100|₩1,100", "gem_500|₩5,500")),
				new HashSet<String>(Arrays.asList(Natives.GetGoogleInappPrices().split("#"))));

		// A fresh start given only an unsold SKU returns an empty string.
		start("Google");
		Natives.SetInappKeyString("gem_not_sold");
		assertEquals("", Natives.GetGoogleInappPrices());
	}
}
