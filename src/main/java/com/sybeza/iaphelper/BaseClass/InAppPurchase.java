/*
 * A base class for in-app purchases that subclasses extend for a specific store. It keeps the host
 * activity and context, the developer payload of the current purchase, and a counter that records
 * how far consumption has got. onCreate stores the activity before it calls the overridable
 * initialize. buy only records the payload, which verifyDeveloperPayload later compares against
 * the payload a purchase reports. Errors go through complain, which logs, sends an analytics event
 * and then calls alert.
 */
package com.sybeza.iaphelper.BaseClass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sybeza.projectg.TOFUtils;

import sonar.systems.framework.SonarFrameworkFunctions;

public class InAppPurchase {
	protected String TAG = "InAppPurchase";
	
	protected final	String	DEFAULT_SIGNATURE	= "-1";
	
	protected Activity activity_ = null;
	protected Context context_ = null;
	
	protected TOFUtils.kIapType iapType_ = TOFUtils.kIapType.kIapType_None;
	protected String payload_ = null;
	
	/**
	 * Counter states: a positive value counts pending startup consumes, 0 means startup has begun,
	 * -1 means startup consumes are done, and -100 marks a consume requested in error.
	 */
	protected final int BILLING_ERROR_CONSUME_COUNT			= -100;
	protected final int COMPLETED_START_CONSUME_ASYNC_COUNT		= -1;
	protected final int CONSUMED_START							= 0;
	protected final int CONSUMED_PLAYING						= 1;
	protected int	startConsumeAsyncCount						= CONSUMED_START;
	
	public InAppPurchase() {
		
	}
	
	public void onCreate(Bundle savedInstanceState, Context activity) {
		// The cast needs the passed Context to be an Activity; any other Context throws
		// ClassCastException.
		activity_ = (Activity)activity;
		context_ = activity;
		// Runs after both fields are set, so overrides can use context_ and activity_.
		initialize();
	}
	
	public void onDestroy() {
	}

	// Called when it is time to start the purchase flow. just set payload.
	public void buy(final String payload, final String pid) {
		SetPayload(payload);
	}
	
	public void consume(int isPlaying) {
		// Any value other than CONSUMED_PLAYING, including CONSUMED_START, sets the error marker;
		// consume(0) leaves the counter at -100.
		if (isPlaying == CONSUMED_PLAYING)
			startConsumeAsyncCount = COMPLETED_START_CONSUME_ASYNC_COUNT;
		else
			startConsumeAsyncCount = BILLING_ERROR_CONSUME_COUNT;
	}
	
	public void enableDebug(boolean enable) {
		
	}
	
	protected void initialize() {
		
	}
	
	public boolean handleActivityResult(int reqquestCode, int resultCode, Intent data) {
		return false;
	}
	
	/** Verifies the developer payload of a purchase. */
    protected boolean verifyDeveloperPayload(String idGetpayload) {
    	String payload = GetPayload();
        // TextUtils.equals treats two nulls as equal, so a null stored payload matches a null
        // purchase payload.
        return TextUtils.equals(payload, idGetpayload);
    }
    
    protected void complain(String message) {
        Log.e(TAG, "**** TOF Error: " + message);
        // The event value is always 0; only the message varies.
        SonarFrameworkFunctions.SendGAEvent("InAppBilling", "GoogleStore", message, 0L);
        alert("Error: " + message);
    }

    protected void alert(String message) {
    	// The base alert only logs and shows no dialog.
    	Log.d(TAG, "Showing alert dialog: " + message);
    } 
    
    protected void SetPayload(String payload) {
    	payload_ = payload;
    }
    
    protected String GetPayload() {
    	return payload_;
    }
}
