/*
 * Connects the shared purchase flow to Google Play billing through IabHelper. onCreate leads to
 * initialize, which starts async setup; on success it registers a purchases-updated receiver and
 * queries the inventory. inventoryListener_ consumes every owned purchase and counts pending
 * consumes in startConsumeAsyncCount, and consumeFinishedListener_ picks the flag it reports to
 * native code from that counter. buy launches the purchase flow, and the finish listener checks
 * the payload, keeps the purchase and passes it to native verification. A later consume(isPlaying)
 * call consumes that kept purchase on the UI thread. PriceChecker fills inappPrices with localized
 * prices for the SKUs in moreSkus.
 */
package com.sybeza.iaphelper.GoogleIap;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.sybeza.iaphelper.BaseClass.InAppPurchase;
import com.sybeza.projectg.AppActivity;
import com.sybeza.projectg.Natives;
import com.sybeza.projectg.R;
import com.sybeza.projectg.TOFUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class GoogleInAppPurchase extends InAppPurchase implements IabBroadcastReceiver.IabBroadcastListener {
    // IAB Helper (for in-app billing)
    private IabHelper iabHelper_ = null;
    
    // Provides purchase notification while this app is running
    private IabBroadcastReceiver iabBroadcastReceiver_ = null;
    
    /**
     * Holds the last purchase that passed payload verification; consume() works only on this
     * purchase.
     */
    private Purchase purchase_ = null;
    
    public GoogleInAppPurchase() {
    	iapType_ = TOFUtils.kIapType.kIapType_Google;
    }
    
    //prices inApp
    public HashMap<String, String>inappPrices = new HashMap<String, String>();
    /**
     * Extra SKUs whose details PriceChecker requests; SetMoreSkus appends to this list and keeps
     * duplicates.
     */
    public ArrayList<String> moreSkus = new ArrayList<String>();
    
    public HashMap<String, String> GetInappPrices() {
    	// Returns the live map rather than a copy, so callers see prices added later.
    	return inappPrices;
    }
    
    
    
    //In App Price 가지고 오기 (만원(₩10,000) 같은거)
    IabHelper.QueryInventoryFinishedListener priceCheckListener_ = new IabHelper.QueryInventoryFinishedListener() {
        // Stores prices only for the inventory's product SKUs; the moreSkus loop only logs them.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            Log.d("priceCheckListener","priceCheckListener Start");
            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper_ == null) return;
            // Is it a failure?
            if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
            Log.d(TAG, "Query inventory was successful.");
            
            
            try {
            	for (int i = 0; i < moreSkus.size(); i++) {
            		String sku = moreSkus.get(i);
            		Log.d("moreSkus", sku);
            		
            		SkuDetails sd = inventory.getSkuDetails(sku);
				    
				    if(sd != null){
				    	Log.d("SkuDetail",sd.getPrice());
				    }
            	}
            	
            // The synchronized block is needed because iterating a synchronizedList must hold the
            // list's lock.
            List<String> skus = Collections.synchronizedList(inventory.getAllProductSkus());
            synchronized (skus) {
			    for(String sku : skus){
			    	
			    	Log.d("getAllProductSkus",sku);
			    	SkuDetails sd = inventory.getSkuDetails(sku);
				    
				    if(sd != null){
				    	// A second price for the same SKU replaces the earlier one.
				    	inappPrices.put(sku, sd.getPrice());
				    	
				    	Log.d("SkuDetail",sd.getPrice());
				    }
			    }
            }
            
           
            
            } catch (Exception e) {
            	// The exception is swallowed, so inappPrices keeps any entries stored before it
            	// was thrown.
            	Log.d("sku", "exception inappPrices");
            	e.printStackTrace();
            }
            
            Log.d("sku", "finished inappPrices");
            return;
        }
    }; 
    
    /**
     * Runs after setup and after each purchases-updated broadcast, and consumes every purchase
     * still owned.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener_ = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper_ == null)
            	return;
            
            // Is it a failure?
            if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
            Log.d(TAG, "Query inventory was successful.");
            
            try {
            	// Consume every owned purchase, counting the pending consumes
            	List<String> skus = Collections.synchronizedList(inventory.getAllOwnedSkus());
            	synchronized (skus) {
    			    for(String sku : skus){
    			    	//N+1 consume!!!
    			    	Purchase p = inventory.getPurchase(sku);
    			    	if (p != null) {
    			    		// The counter is raised before consumeAsync so that the completion
    			    		// callback can count down. Example: from 0 with two owned SKUs it
    			    		// becomes 2.
    			    		startConsumeAsyncCount++;
    			    		iabHelper_.consumeAsync(p, consumeFinishedListener_);
    			    	}
    			    }
                }
            	// With nothing owned, the count stays 0 and startup is marked done (-1). If the
            	// counter was already -1, one owned SKU also brings it to 0, so that consume is
            	// reported as CONSUMED_PLAYING.
            	if (startConsumeAsyncCount == 0) {
            		startConsumeAsyncCount = COMPLETED_START_CONSUME_ASYNC_COUNT;
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            
            return;
        }
    };
    
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener() {   
    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    		if (iabHelper_ == null) {
    			complain("Error purchasing: iabHelper_ is null");
    			return;
    		}
    		
    		if (result.isFailure()) {
    			complain("Error purchasing: " + result);
    			return;
    		}
    		
    		// The payload recorded by buy must match the one Google returns, or the purchase is
    		// dropped before it reaches native code.
    		if (!verifyDeveloperPayload(purchase.getDeveloperPayload())) {
    			complain("Error purchasing. Authenticity verification failed.");
    			return;
    		}
    		
    		try {
    			// The rebuilt Purchase parses the original JSON and may throw JSONException, which
    			// is shown as a dialog; in that case native verification is not called.
    			purchase_ = new Purchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
    			Natives.VerifyBilling(
    					purchase.getOriginalJson(), 
    					purchase.getSignature(), 
    					purchase.getDeveloperPayload());
    			
    		} catch (JSONException e) {
    			((AppActivity) activity_).SendDialogMessage("Puerchase Exception", e.toString(), "", "", 0);
    		}
    	}
    };
    
    //Consume
    IabHelper.OnConsumeFinishedListener consumeFinishedListener_ = new IabHelper.OnConsumeFinishedListener() {
    	public void onConsumeFinished(Purchase purchase, IabResult result) {
    		// if we were disposed of in the meantime, quit. 
    		if (iabHelper_ == null) {
    			return;
    		}
    		
    		// On success, -100 shows an error dialog and returns before the countdown below, so
    		// the marker stays. -1 reports CONSUMED_PLAYING, and a pending startup count reports
    		// CONSUMED_START.
    		if (result.isSuccess()) {
    			// successfully consumed.
    			if (startConsumeAsyncCount == BILLING_ERROR_CONSUME_COUNT) {
    				((AppActivity) activity_).SendDialogMessage("\uad6c\ub9e4\uc624\ub958", "\uad6c\ub9e4\uc624\ub958\uc785\ub2c8\ub2e4.", "", "", 0);
    				return;
    			}
    			if (startConsumeAsyncCount == COMPLETED_START_CONSUME_ASYNC_COUNT) {
    				Natives.PaymentProducts(
        					purchase.getDeveloperPayload(), purchase.getOriginalJson(), 
        					CONSUMED_PLAYING);
    			} else {
	    			Natives.PaymentProducts(
	    					purchase.getDeveloperPayload(), purchase.getOriginalJson(), 
	    					CONSUMED_START);
    			}
    		} else {
    			// A failed consume still counts down below, so startup can finish even when some
    			// consumes fail.
    			complain("Error while consuming: " + result);
    		}
    		
    		//N+1 Consume!!!
    		if (startConsumeAsyncCount > 0)
    			startConsumeAsyncCount--;
    		// The last pending consume takes the counter from 1 to 0 and then to -1. Later
    		// consumes are then reported as CONSUMED_PLAYING.
    		if (startConsumeAsyncCount == 0)
    			startConsumeAsyncCount = COMPLETED_START_CONSUME_ASYNC_COUNT;
    	}
    };
    
    public void SetMoreSkus( ArrayList<String> _List)
    {
    	Log.d("SetMoreSkus","SetMoreSkus Start");
    	// Each call appends, so calling twice with the same list doubles the SKUs that are
    	// queried.
    	moreSkus.addAll(_List);
    	
    	for(int i=0;i<moreSkus.size();i++){
    		Log.d("SetMoreSkus",moreSkus.get(i));
    	}
    	
    	Log.d("SetMoreSkus","SetMoreSkus End");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState, Context activity) {
    	super.onCreate(savedInstanceState, activity);
    }

    @Override
    protected void initialize() {
    	// The key comes from a string resource, and IabHelper uses it to verify purchase
    	// signatures.
    	String base64EncodedPublicKey = context_.getResources().getString(R.string.googlebase64_encoded_publickey);
    	
    	// Create the helper, passing it our context and the public key to verify signature with
    	Log.d(TAG, "Creating IAB helper.");
    	iabHelper_ = new IabHelper(context_, base64EncodedPublicKey);
    	
    	// enable debug logging
    	iabHelper_.enableDebugLogging(true);
    	
    	// Start setup. This is asynchronous and the specified listener will be called once setup completes.
    	Log.d(TAG, "Starting setup.");
    	iabHelper_.startSetup(
    		new IabHelper.OnIabSetupFinishedListener() {
    			public void onIabSetupFinished(IabResult result) {
    				Log.d(TAG, "Setup finished.");
    				
    				if (!result.isSuccess()) {
    					// Oh noes, there was a problem.
    					complain("Problem setting up in-app billing: " + result);
    					return;
    				}
    				
    				// Have we been disposed of in the meantime? If so, quit.
    				if (iabHelper_ == null)
    					return;
    				
    				// Dynamically register for broadcast messages about updated purchases,
    				// after IabHelper is set up and before querying the inventory.
    				iabBroadcastReceiver_ = new IabBroadcastReceiver(GoogleInAppPurchase.this);
    				// The receiver is registered only after setup succeeds; onDestroy checks for
    				// null before it unregisters.
    				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
    				context_.registerReceiver(iabBroadcastReceiver_, broadcastFilter);
    				
    				// IAB is fully set up. Now, let's get an inventory of stuff we own
    				Log.d(TAG, "Setup successful. Querying inventory.");
    				// The first inventory query starts the startup consume pass that
    				// inventoryListener_ counts.
    				iabHelper_.queryInventoryAsync(inventoryListener_);
    			}
    		});
    }
    
    public void PriceChecker() throws IabException{
    	Log.d("PriceChecker","PriceChecker start # 1");
    	
    	for(int i=0;i<moreSkus.size();i++){
    		Log.d("PriceChecker",moreSkus.get(i));
    	}
    	
    	try {
    		Inventory iv;
    		// A synchronous query with details for moreSkus that runs on the caller's thread. Any
    		// exception it or the loop throws is caught and printed, so callers see only the
    		// prices stored before the failure.
    		iv = iabHelper_.queryInventory(true, moreSkus);
    		
    		
    		List<String> skus = Collections.synchronizedList(iv.getAllProductSkus());
            synchronized (skus) {
			    for(String sku : skus){
			    	
			    	Log.d("getAllProductSkus",sku);
			    	SkuDetails sd = iv.getSkuDetails(sku);
				    
				    if(sd != null){
				    	inappPrices.put(sku, sd.getPrice());
				    	Log.d("SkuDetail",sd.getPrice());
				    }
			    }
            }
            
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
    	Log.d("PriceChecker","PriceChecker end # 1");
    }

    @Override
    public void onDestroy() {
    	// very important:
    	if (iabHelper_ != null) {
    		// the receiver is only registered once setup succeeded
    		if (iabBroadcastReceiver_ != null)
    			context_.unregisterReceiver(iabBroadcastReceiver_);
    		
	    	// very important
    		iabHelper_.dispose();
    	}
    	
    	// Once this is null, listeners still pending from the helper return at their null checks.
    	iabHelper_ = null;
    }

    @Override
    public void buy(final String payload, final String pid) {
    	// The payload is stored first so that purchaseFinishedListener_ can compare against it.
    	super.buy(payload, pid);

    	iabHelper_.launchPurchaseFlow(
    		activity_, pid, 15130, purchaseFinishedListener_, payload);
    }
    
    @Override
    public void consume(int isPlaying) {
    	// consume needs a purchase that has been verified; without one it reports an error and
    	// changes no counter.
    	if (purchase_ == null) {
    		complain("purchase_ is null error !");
    		 return;
    	}
    	
    	// Sets the counter to -1 or -100 before the async consume, which decides which branch the
    	// completion takes.
    	super.consume(isPlaying);

    	(activity_).runOnUiThread( new Runnable() {
			public void run() {
				// Posted to the UI thread, so the call returns before the consume starts.
				iabHelper_.consumeAsync(purchase_, consumeFinishedListener_);
			}
		} );
    }
    
    @Override
    public void enableDebug(boolean enable) {
    	iabHelper_.enableDebugLogging(enable);
    }
    
    @Override
    public void receivedBroadcast() {
    	// Queries the inventory again, which consumes any newly owned purchases through
    	// inventoryListener_.
    	iabHelper_.queryInventoryAsync(inventoryListener_);
    }
    
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // After onDestroy the helper is null, so results are reported as unhandled.
        return  iabHelper_ == null
        		? false 
        		: iabHelper_.handleActivityResult(requestCode, resultCode, data);
    }
    
    
}
