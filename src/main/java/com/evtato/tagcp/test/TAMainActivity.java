/*
 * Test screen that exercises CpManager and TATracking from a set of buttons and shows the SDK
 * version, application ID and server mode read from manifest meta-data. onButtonClick handles
 * clicks by view ID, calling notice, exit-popup, promotion, log and tracking operations. The exit
 * popup, shown from the back key or its button, receives _clickListener, which finishes the
 * activity. When a promotion activity returns CpManager.PROMOTION_ACTIVITY_FINISH,
 * onActivityResult reports the reward to CpManager and prints its fields. Reading meta-data can
 * switch on the global FEATURES.SUPPORT_DEVLOPMODE flag.
 */
package com.evtato.tagcp.test;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybeza.projectg.R;
import com.evtato.tagcp.CpManager;
import com.evtato.tagcp.common.BUILDS;
import com.evtato.tagcp.common.DeviceAppInfo;
import com.evtato.tagcp.common.FEATURES;
import com.evtato.tagcp.common.InternalStorage;
import com.evtato.tagcp.common.LOG;
import com.evtato.tagcp.common.Util;
import com.evtato.tagcp.network.CpNetworkInterface;
import com.evtato.tracking.TATracking;

public class TAMainActivity extends Activity implements CpNetworkInterface {

	/**
	 * Shared output area for the log dump, the log-clear message and promotion reward results.
	 */
	private TextView _textView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.debug(">> onCreate");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		_textView = (TextView)this.findViewById(R.id.text_main_marketing);
		// TAGSDK 버전명 및 마지막 빌드 일자
		((TextView)this.findViewById(R.id.text_device_properties)).setText("TAGSDK version : " + BUILDS.VERSION + " (" + BUILDS.BUILD_DATE + ")");
		
		// If the package lookup fails the exception is swallowed and the ID and server labels keep
		// whatever the layout gave them.
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	        if (null != ai.metaData) {
	            // Bundle.getString returns null for a missing key, so the label then reads
	            // "Application ID : null".
	            String customId = ai.metaData.getString("com.evtato.tagcp.sdk.ApplicationId");
	            
	            TextView txtView = (TextView)this.findViewById(R.id.text_log);
	            txtView.setText("Application ID : " + customId);
	            
	            // getBoolean returns false for a missing key, which shows "Real Server..." and
	            // leaves the global flag untouched.
	            boolean isDevelopMode = ai.metaData.getBoolean("com.evtato.tagcp.sdk.DevelopMode");
	            if(isDevelopMode){
	            	FEATURES.SUPPORT_DEVLOPMODE = true;
	            	((TextView)this.findViewById(R.id.text_main_marketing_test)).setText("Staging Server...");
	            } else {
	            	((TextView)this.findViewById(R.id.text_main_marketing_test)).setText("Real Server...");
	            }
	        }
	       
	    } catch (PackageManager.NameNotFoundException e) {
    	}
	}
	
	/**
	 * 버튼 클릭시 사용되는 리스너
	 */
	private View.OnClickListener _clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LOG.debug(">> onClick");
			// Finishing here is what actually closes the activity, since onBackPressed only opens
			// the exit popup.
			finish();
		}
	};
	
	/**
	 * super is not called, so the back key never closes the activity directly; closing depends on
	 * the popup invoking _clickListener.
	 */
	public void onBackPressed() {
		CpManager.getInstance().showExitPopup(this, _clickListener);
    }
	
	/**
	 * Required by CpNetworkInterface; network results are ignored on this screen.
	 */
	@Override
	public void completeNetwork(CpNetworkStatus requestCode, String data) {
	}

	@Override
	public void failNetwork() {
	}

	public void onButtonClick(View v) throws Throwable {

		// IDs without a case are ignored; several cases below only log.
		switch (v.getId()) {
  			case R.id.button_main_marketing_notice_dialog: {
  				LOG.debug("++ button_main_marketing_notice_dialog");
  				CpManager.getInstance().showNoticeDialog(this);
  			}
  			break;
  			case R.id.button_main_marketing_show_exit_popup: {
  				LOG.debug("++ button_main_marketing_show_exit_popup");
  				CpManager.getInstance().showExitPopup(this, _clickListener);
  			}
  			break;
  			case R.id.button_main_marketing_show_marketing: {
  				LOG.debug("++ button_main_marketing_show_marketing");
  				// Fixed sample values passed as strings; VIP level "0" and level "01" keep their
  				// text form.
  				String userKey = "productiontest12315";
  				String serverId = "server_01";
  				String characterId = "whatsyourname5";
  				String characterLevel = "01";
  				String vipLevel = "0";
  				
  				CpManager.getInstance().showPromotion(this, userKey, serverId, characterId, characterLevel, vipLevel);
  			}
  			break;
  			case R.id.button_main_marketing_test: {
  				LOG.debug("++ button_main_marketing_test");
  			}
  			break;
  			case R.id.button_main_marketing_list: {
  				LOG.debug("++ button_main_marketing_list");
  				// Replaces the text area with the stored log; the promotion button case below
  				// clears that log instead.
  				String logData = Util.getLog(this);
  				_textView.setText(logData);
  			}
  			break;
  			case R.id.button_main_marketing_promotion: {
  				LOG.debug("++ button_main_marketing_promotion");
  				
  				Util.clearLog(this);
  				_textView.setText("Log Clear...");
  			}
  			break;
  			case R.id.button_main_marketing_join_save: {
  				LOG.debug("++ button_main_marketing_join_save");
  			}
  			break;
  			case R.id.button_main_marketing_join_check: {
  				LOG.debug("++ button_main_marketing_join_check");
  			}
  			break;
		
	 		case R.id.button_tracking_tracking_install: {
	 			LOG.debug("++ button_tracking_tracking_install");
	 			// Stays null when the manifest has no meta-data bundle, and traceInstall is still
	 			// called with null.
	 			String contentsId = null;
	 			String referrer = "TEST_APP_CODE";
	 			
				// The device's Android ID serves as the user key for tracking.
				String userKey = DeviceAppInfo.getAndroidId(this);	// UserKey 설정
	 			
	 			try {
	 				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
					if (null != ai.metaData) {
						contentsId = ai.metaData.getString("com.evtato.tagcp.sdk.ApplicationId");
						boolean developModeOn = ai.metaData.getBoolean("com.evtato.tagcp.sdk.DevelopMode");
						LOG.debug("++ contentsId : " + contentsId);
						LOG.debug("++ developMode : " + developModeOn);
						if(developModeOn) FEATURES.SUPPORT_DEVLOPMODE = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					LOG.debug("-- return");
					// This break leaves the switch, so traceInstall is skipped when the package
					// lookup fails.
					break;
				}
	 			
	 			// The third argument is passed as null.
	 			TATracking.traceInstall(contentsId, referrer, null, userKey);
  			}
  			break;
  	 		case R.id.button_tracking_tracking_login: {
	 			LOG.debug("++ button_tracking_tracking_login");
  			}
  			break;
  	 		case R.id.button_tracking_tracking_character: {
	 			LOG.debug("++ button_tracking_tracking_character");
	 			// Same meta-data lookup as the install case, with a fixed user ID and fixed
	 			// server, character and level values.
	 			String contentsId = null;
	 			String userId = "TESTUSERKEY01";
	 			
	 			try {
	 				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
					if (null != ai.metaData) {
						contentsId = ai.metaData.getString("com.evtato.tagcp.sdk.ApplicationId");
						boolean developModeOn = ai.metaData.getBoolean("com.evtato.tagcp.sdk.DevelopMode");
						LOG.debug("++ contentsId : " + contentsId);
						LOG.debug("++ developMode : " + developModeOn);
						if(developModeOn) FEATURES.SUPPORT_DEVLOPMODE = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					LOG.debug("-- return");
					break;
				}
	 			
	 			// The stored referrer is sent and may be whatever InternalStorage returns when none
	 			// was saved.
	 			String referrer = InternalStorage.getReferrer(this);
				String userKey = DeviceAppInfo.getAndroidId(this);	// UserKey 설정
				String serverId = "server_01";
				String characterId = "character_01";
				String characterLevel = "34";
				String vipLevel = "2";
	 			
	 			// Sends the stored referrer and the device Android ID along with the fixed sample
	 			// character data.
	 			TATracking.traceCharacter(contentsId, userId, referrer, userKey, serverId, characterId, characterLevel, vipLevel);
  			}
  			break;
  	 		case R.id.button_tracking_tracking_purchase: {
	 			LOG.debug("++ button_tracking_tracking_purchase");
  			}
  			break;
		}
	}
	
	/**
	 * 다른 Activity에서 종료이벤트 발생시 호출된다.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.debug(">> onActivityResult");
		LOG.debug("++ requestCode : " + requestCode);
		LOG.debug("++ resultCode : " + resultCode);
		// Any other result code is only logged.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Promotion Activity에서 종료 신호가 올경우
		if(CpManager.PROMOTION_ACTIVITY_FINISH == resultCode){
			LOG.debug("++ PROMOTION_ACTIVITY_FINISH");
			
			// A finish signal without an Intent is ignored, so no reward is reported.
			if(data != null){
				String promotionId = data.getStringExtra(CpManager.PROMOTION_INTENT_REWARD_PROMOTION_ID);
				String resultItem = data.getStringExtra(CpManager.PROMOTION_INTENT_REWARD_ITEM);
				String serverId = data.getStringExtra(CpManager.PROMOTION_INTENT_REWARD_SERVER_ID);
				String characterId = data.getStringExtra(CpManager.PROMOTION_INTENT_REWARD_CHARACTER_ID);
				
				LOG.debug("++ promotionId : " + promotionId);
				LOG.debug("++ rewardItem : " + resultItem);
				
				// The reward is reported before display, using the promotion ID as read, which is
				// null if that extra was absent.
				CpManager.getInstance().completePromotionReward(this, promotionId);
				
				// Each extra goes on its own line, for example "promotionId = P1" then "rewardItem
				// = ..."; missing extras print as null.
				String resultText = "promotionId = " + promotionId + "\n" +
									"rewardItem = " + resultItem + "\n" +
									"serverId = " + serverId + "\n" +
									"characterId = " + characterId;
				
				_textView.setText(resultText);
			}
		}
	}
}
