/*
 * Stand-in for the IGAWorks adbrix SDK (an ad and analytics service): records each event it is sent as
 * a log line and no more.
 */
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

public class IgawAdbrix {

	private static final String TAG = "IgawAdbrix";

	public static void purchase(Context context, String orderId, IgawCommerceProductModel product, IgawCommerce.IgawPaymentMethod paymentMethod) {
		Log.d(TAG, "purchase " + orderId + " " + product + " " + paymentMethod);
	}

	public static void firstTimeExperience(String name) {
		Log.d(TAG, "firstTimeExperience " + name);
	}

	public static void retention(String name) {
		Log.d(TAG, "retention " + name);
	}

	public static void buy(String name) {
		Log.d(TAG, "buy " + name);
	}
}
