/*
 * Gathers the static entry points that link native game code with the Android side. The
 * native-declared methods are implemented outside Java. Most plain static methods forward to the
 * AppActivity singleton, so each depends on AppActivity.GetInstance() returning the running
 * activity. Others call the analytics SDKs, Firebase, the AES helpers or the Google IAP helper,
 * and the check-time toggle writes the preference that TOFService reads before it posts
 * notifications.
 */
package com.sybeza.projectg;

import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.util.IabException;
import com.sybeza.iaphelper.GoogleIap.GoogleInAppPurchase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;
import com.metaps.analytics.Analytics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Natives{

	private static final String GATEKEEPERS_SPEAR = "YOUR_AES_KEY_HERE";
	/**
	 * Both AES helpers use this IV, and data only decrypts with the IV it was encrypted with;
	 * because the array is public and mutable, changing it affects encryption and decryption
	 * alike.
	 */
	public static byte[] ivBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	/**
	 * Native functions
	 * 
	 */
	public static native void CallQuit();
	
	public static native void CompletedLoginFunc(String sFBToken, int uidType);
	public static native void CanceledLoginFunc();
	public static native void PostNotiFunc(String _sPost);

	public static native void ReportFromIabError(String _sError);
	public static native void PaymentProducts(String _jsonProducts, String _gkey, int _cntProducts);
	public static native void VerifyBilling(String _sSignedData, String _sSignature, String _sPayLoad);
	public static native void CompletedLogoutFunc();
	public static native void SharedTwitter();
	public static native void SharedFacebook();
	
	public static native String screenshot();
	public static native void onInitLowSpec();
	public static native void onInitRecycleMemory();
	
	public static native void DoShowURL();
	
	public static native int GetStore();
	
	
	/**
	 * AES (CBC, PKCS5Padding) 암호화/복호화, 결과는 Base64
	 */
	
    public static String aes_encrypt(String message, String skey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {   
        // The key string's UTF-8 bytes are the raw AES key, so it must encode to 16, 24 or 32
        // bytes or init throws InvalidKeyException. The ciphertext is returned as Base64 with the
        // DEFAULT flag, which aes_decrypt mirrors.
        byte[] textBytes = message.getBytes("UTF-8");
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec newKey = new SecretKeySpec(skey.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        
        return Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT);
    }    
    
    public static String aes_decrypt(String message, String skey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Reverses aes_encrypt by Base64-decoding first, so the input must be that method's output
        // made with the same key and IV; a wrong key usually surfaces as BadPaddingException.
        byte[] textBytes = Base64.decode(message, Base64.DEFAULT);
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec newKey = new SecretKeySpec(skey.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        return new String(cipher.doFinal(textBytes), "UTF-8");
    }
        
    public static void screenshotWrite(String _filePath){
    	AppActivity.GetInstance().screenshotWrite(_filePath);
    }
    
    public static void eventTrack(String EventCode, String evt_subCode1, int evt_param1 ){
    	Log.d("Natives","eventTrack");
    	Analytics.trackEvent( EventCode ,evt_subCode1, evt_param1 );
   
    }
 
    public static void GC(){
    	Log.d("AES256_Encode","GC1!!!!");
    	// System.gc only requests a collection, so the log lines around it mark the request, not a
    	// finished collection.
    	System.gc();
    	Log.d("AES256_Encode","GC2!!!!");
    }
    
	public static void buy(String gkey,String productid)
	{
		AppActivity.GetInstance().CallBuy(gkey,productid);
	}
	
	public static void consume(int _checker){
		AppActivity.GetInstance().CompletedPurchase(_checker);
	}
	
	public static void PermissionOK()
	{
		AppActivity.GetInstance().checkPermissionState();
	}
	
	public static void quit() {
		AppActivity.GetInstance().Quit();
	}
	
	public static void ShowNetworkDialog(){
		AppActivity.GetInstance().ShowNetworkDialog();
	}
	
	public static void ShowVersionCheckDialog(){
		AppActivity.GetInstance().ShowVersionCheckDialog();
	}
	
	public static void ShowGoogleReadyDialog(){
		AppActivity.GetInstance().ShowGoogleReadyDialog();
	}
	
	public static void SendDialogMessage(String _title,String _msg,String _okMsg,String _cancleMsg,int _type){
		AppActivity.GetInstance().SendDialogMessage(_title,_msg,_okMsg,_cancleMsg,_type);
	}
	
	public static void ShowProgressDialog(int _show){
		AppActivity.GetInstance().ShowProgressDialog(_show);
	}
	
	public static String GetGoogldADID(String cText){
		
		return AppActivity.GetInstance().getGoogleAdId();
		
	}
	
	public static void DoHighSpecFrame(){
		AppActivity.GetInstance().DoHighSpecFrame();
	}
	
	public static String GetDeviceNumber(){
		return AppActivity.GetInstance().getDeviceNumber();
	}
		
	public static String GetOBBPath()
	{
		return AppActivity.GetInstance().GetOBBFileName();

	}
	
    public static String GetFirebaseToken()
    {
    	return FirebaseInstanceId.getInstance().getToken();
    }
	
	public static String GetOBBVersion()
	{
		return AppActivity.GetInstance().GetOBBVersion();
	}
	
	public static void ShowCDNDownLoadDialog(String _stringOKButtonMessage,String _stringCancelButtonMessage)
	{
		// Title, message and dialog type 1 are fixed; only the two button labels come from the
		// caller.
		AppActivity.GetInstance().SendDialogMessage("업데이트 파일을 다운로드 합니다.", "업데이트 파일은 처음 한번만 다운로드 합니다.\n와이파이 환경에서 다운로드 하길 권장합니다. (예상 용량: 290~300MB)", _stringOKButtonMessage, _stringCancelButtonMessage, 1);

	}
	
	public static void ShowTAGCrossPopup(String _token,String _nickname){
		
		AppActivity.GetInstance().ShowTAGCrossPopup(_token,_nickname);
		
	}
	
	public static void ShowCafe(){	
		AppActivity.GetInstance().ShowCafe();
	}
	
	public static void ToggleCafe(String _str){
		// Only the exact string "0" disables the cafe and any other value enables it; a null
		// argument throws NullPointerException.
		if(_str.equals("0"))
			AppActivity.GetInstance().ToggleCafe(false);
		else
			AppActivity.GetInstance().ToggleCafe(true);
	}
	
	public static void DoKakaoShare(String _sUrls){
		Log.d("Native"," server name : "+_sUrls);
		AppActivity.GetInstance().DoKakaoShare(_sUrls);

	}
	
	public static void PurchaseTracking(String _productId, int _price){
		Log.d("ProjectG Native", "productID = " + _productId);
		Log.d("ProjectG Native", "price = " + _price);

		// Reports to Adbrix with the product id in both of the first two model fields, the int
		// price widened to a Double, the literals 0.0 and 1, won currency and a "price" category.
		IgawAdbrix.purchase(AppActivity.GetInstance(), _productId, IgawCommerceProductModel.create(_productId, _productId, Double.valueOf(_price), Double.valueOf(0.0D), 1, IgawCommerce.Currency.KR_KRW, IgawCommerceProductCategoryModel.create("price"),null), IgawCommerce.IgawPaymentMethod.MobilePayment);
	}
	
	public static void EventTracking(String _eventName, String _eventValue){

		// Event names other than the three below are ignored without logging.
		if(_eventName.equals("adbrix_once_event")){
			
			IgawAdbrix.firstTimeExperience(_eventValue);
			
		}
		else if(_eventName.equals("adbrix_retention")){
			
			IgawAdbrix.retention(_eventValue);
			
		}
		else if(_eventName.equals("adbrix_buy_event")){
			
			IgawAdbrix.buy(_eventValue);
			
		}
	}
	
	/* 체크타임 
	 * 
	 */
	public static void SetCheckTimeAlarm(int _isUsedChecktimeAlarm){
		// Does nothing when the activity has no preference manager. Any nonzero argument stores
		// true under the key that TOFService checks, with a default of true, before each
		// check-time notification.
		PreferenceManagers prefMgr = AppActivity.GetInstance().prefManager_;
		if(prefMgr != null){
			prefMgr.SetBoolField( prefMgr.context_.getResources().getString(R.string.tof_used_checktime_alarm), _isUsedChecktimeAlarm != 0 );
		}
	}
	

	public static void GoogleLogin(){
		AppActivity.GetInstance().GoogleLogin();
	}
	
	public static String GetDeviceLanguage(){
		
		return AppActivity.GetInstance().GetDeviceLanguage();
		
	}
	
	/**
	 * append for iap init
	 */

	public static String GetGoogleInappPrices() throws IabException{		
		//Google AndroidIap
		((GoogleInAppPurchase) AppActivity.GetInstance().GetIapHelper().GetIap()).PriceChecker();
				
		// Both casts assume the IAP helper holds a GoogleInAppPurchase, otherwise a
		// ClassCastException is thrown; PriceChecker runs before this map is read.
		HashMap<String, String> map = ((GoogleInAppPurchase) AppActivity.GetInstance().GetIapHelper().GetIap()).GetInappPrices();
				
		
		StringBuilder priceTag = new StringBuilder();
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			
			String key = iterator.next();
			String value = map.get(key);
			
			// Each entry becomes key|value#, so {a=1000, b=2000} builds a|1000#b|2000# in HashMap
			// iteration order, which is unspecified; the log prints the growing string on each
			// pass.
			priceTag.append(key+"|"+value+"#");
			Log.d("googleInit string", priceTag.toString());
			
		}
		
		
		String temp =  priceTag.toString();
			int len = temp.length();
			// An empty map returns the empty string; otherwise the trailing # is cut off, giving
			// a|1000#b|2000.
			if (len == 0)
				return temp;
			return temp.substring(0,len-1);
		
		
	}
	
	public static void SetInappKeyString(String _keyList){
		
		Log.d("SetInappKeyString",_keyList);
		// StringTokenizer skips empty fields, so a##b# yields just [a, b], and an empty string
		// yields an empty list that is still passed to SetMoreSkus.
		StringTokenizer tokens = new StringTokenizer(_keyList,"#");
		
		ArrayList<String> inAppList = new ArrayList<String>();
		int i = 0;
		while(tokens.hasMoreTokens()){
			inAppList.add(tokens.nextToken());
			Log.d("SetInappKeyString Value",inAppList.get(i));
			i++;
		}
		((GoogleInAppPurchase) AppActivity.GetInstance().GetIapHelper().GetIap()).SetMoreSkus(inAppList);
		
		Log.d("SetInappKeyString"," # end #");
	
	}
	
	public static void LogPrint(String _outPut){ 
		
		Log.d("LogPrint",_outPut);
		
	}
	
}
