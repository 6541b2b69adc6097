/*
 * Chooses one store-specific purchase backend when the activity is created, using the store index
 * reported by the native side, and then forwards lifecycle events, purchases, consumption, debug
 * logging and activity results to it. onCreate must run first: only onDestroy and onActivityResult
 * allow for the backend being absent.
 */
package com.sybeza.iaphelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybeza.iaphelper.BaseClass.InAppPurchase;
import com.sybeza.iaphelper.GoogleIap.GoogleInAppPurchase;
import com.sybeza.iaphelper.NaverIap.NaverInAppPurchase;
import com.sybeza.iaphelper.OneStoreIap.OneStoreInAppPurchase;
import com.sybeza.projectg.Natives;
import com.sybeza.projectg.TOFUtils;

public class IapHelper {

	private String TAG							= "";
	private Context context_ 					= null;
	private Activity activity_ 					= null;
	/**
	 * Null until onCreate matches a store, and it stays null if the index maps to no handled
	 * constant.
	 */
	private InAppPurchase iap_ 					= null;
	

	public IapHelper(Context _context, Activity _activity){		
		context_ = _context;
		activity_ = _activity;
	}
	
	public InAppPurchase GetIap(){
		return iap_;
	}

	public void onCreate(Bundle savedInstanceState) {
		
		// The native side tells which store this build targets
		int index = Natives.GetStore();
		
		// The native index is the enum ordinal, so an index outside values() throws instead of
		// reaching default.
		switch(TOFUtils.kIapType.values()[index]) {
			
			case kIapType_Google:
				TAG = "Google IAP";
				iap_ = new GoogleInAppPurchase();
				iap_.onCreate(savedInstanceState, context_);
				break;
				
			case kIapType_OneStore:
				TAG = "OneStore IAP";
				iap_ = new OneStoreInAppPurchase();
				iap_.onCreate(savedInstanceState, context_);
				break;
				
			case kIapType_NaverStore:
				TAG = "NaverStore IAP";
				iap_ = new NaverInAppPurchase();
				iap_.onCreate(savedInstanceState, context_);
				break;

			default:
				break;
		}
	}
	
	public void onDestroy() {
		if (iap_ != null) {
			iap_.onDestroy();
		}
	}
	
	/**
	 * Like Buy and Consume, this dereferences iap_ directly, so it needs a store chosen in
	 * onCreate.
	 */
	public void EnableDebugLogging(boolean _value) {
		iap_.enableDebug(_value);
	}
	
	public void Buy(String payload, String pid) {
		iap_.buy(payload, pid);
	}
	
	public void Consume(int _result) {
		iap_.consume(_result);
	}

	/**
	 * Reports false when no store was chosen, meaning the result was not handled here.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (iap_ == null) {
			return false;
		}
		return iap_.handleActivityResult(requestCode, resultCode, data);
	}
}
