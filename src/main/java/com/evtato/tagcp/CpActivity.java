/*
 * Shows promotion and event overlays inside a transparent full-screen window and hands any earned
 * reward back to the caller through the activity result. onCreate loads cached products into the
 * CpPromotionManager singleton and drops installed products whose marketing was never tried. It
 * then starts processPromotion at the Join step. Each step either sends one network request, moves
 * straight to the next step, or finishes. Network replies come back through
 * _networkListenr.completeNetwork, which parses them, updates the shared lists and
 * CpPreferenceManager, and calls processPromotion with the next step. The usual order is Join,
 * Event, Promotion, HtmlDownload, EndingDownload, ShowUI, with Finish on errors.
 */
package com.evtato.tagcp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evtato.tagcp.common.CpPreferenceManager;
import com.evtato.tagcp.common.DeviceAppInfo;
import com.evtato.tagcp.common.FEATURES;
import com.evtato.tagcp.common.InternalStorage;
import com.evtato.tagcp.common.LOG;
import com.evtato.tagcp.data.CpPromotionManager;
import com.evtato.tagcp.data.CpPromotionProduct;
import com.evtato.tagcp.network.CpNetworkInterface;
import com.evtato.tagcp.network.CpNetworkManager;
import com.evtato.tagcp.resource.CpTextManager;
import com.evtato.tagcp.ui.CpDialogManager;
import com.evtato.tagcp.ui.CpPromotionLayout;
import com.evtato.tracking.TATracking;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller reads the outcome from the result code CpManager.PROMOTION_ACTIVITY_FINISH and the
 * reward extras; paths that finish without calling setResult leave the default result.
 */
public class CpActivity extends Activity {
	/**
	 * Becomes true only once ShowUI has added at least one overlay, so onResume does nothing until
	 * then.
	 */
	private boolean bHaveCreated			= false;
	private FrameLayout rootLayout			= null;
	/**
	 * Read from manifest meta-data, optionally extended with the server id, then passed to the
	 * network manager, the event request and every overlay.
	 */
	private String _contentId				= null;
	private String _userId					= null;
	/**
	 * The "" defaults are overwritten in onCreate by Bundle.getString, which returns null when the
	 * caller did not put that extra.
	 */
	private String _serverId				= "";
	private String _characterId				= "";
	private String _characterLv				= "";
	private String _vipLevel				= "";
	
	/**
	 * Owns the loading dialog; it is hidden in ShowUI, in finishActivity and in onDestroy so no
	 * dialog outlives the window.
	 */
	private CpDialogManager mDialogMng		= new CpDialogManager();
	/**
	 * Each value is handled by one case in processPromotion; the declared order matches the usual
	 * path through the flow.
	 */
	public enum CpPromotionStatus {
		CpPromotionStatusJoin,
		CpPromotionStatusReward,
		CpPromotionStatusEvent,
		CpPromotionStatusPromotion,
		CpPromotionStatusHtmlDownlaod,
		CpPromotionStatusEndingDownlaod,
		CpPromotionStatusShowUI,
		CpPromotionStatusFinish
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.debug(">> onCreate");
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView below, or the platform throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/** full screen **/
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A transparent window background lets the calling screen show behind the overlays.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Holds one CpPromotionLayout per visible product; onBackPressed and the click handlers
		// cast children to that type, so no other view kind may be added here.
		rootLayout = new FrameLayout(CpActivity.this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		setContentView(rootLayout, layoutParams);
		
		// 전체화면..
		hideSystemBar();
		
		bHaveCreated = false;
		// The flag is static, so it is reset on every create; otherwise a value set by an earlier
		// launch would carry over.
		FEATURES.SUPPORT_DEVLOPMODE = false;
		
		try {
			// GET_META_DATA is needed, or ai.metaData stays null and no content id or develop mode
			// is read.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if(ai.metaData != null) {
				_contentId = ai.metaData.getString("com.evtato.tagcp.sdk.ApplicationId");
				LOG.debug("++ _contentId : " + _contentId);
				
				boolean isDevelopMode = ai.metaData.getBoolean("com.evtato.tagcp.sdk.DevelopMode");
				if(isDevelopMode) {
					FEATURES.SUPPORT_DEVLOPMODE = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e1) {
			// If the own package cannot be resolved, no request is made and the activity closes at
			// once.
			finishActivity();
			
			LOG.debug("-- return");
			return;
		}
		
		LOG.debug("++ FEATURES.SUPPORT_DEVLOPMODE : " + FEATURES.SUPPORT_DEVLOPMODE);
		
		Intent intent = getIntent();
		// The caller must start this activity with extras; each value is read as a String.
		_userId = intent.getExtras().getString("userKey");
		_serverId = intent.getExtras().getString("serverId");
		_characterId = intent.getExtras().getString("characterId");
		_characterLv = intent.getExtras().getString("characterLv");
		_vipLevel = intent.getExtras().getString("vipLevel");
		
		// For ids with this prefix the server id is appended, e.g. content id ABC with server 7
		// becomes ABC_7, and that value is used for every later request.
		if(_contentId.startsWith("PALADOGSAGA")) {
			_contentId = _contentId + "_" + _serverId;
			LOG.debug("++ _contentId : " + _contentId);
		}
		
		// 디바이스 정보 등록..
		String referrer = InternalStorage.getReferrer(this);
		String androidId = DeviceAppInfo.getAndroidId(this);
		TATracking.traceCharacter(_contentId, _userId, referrer, androidId, _serverId, _characterId, _characterLv, _vipLevel);
		
		// Both singleton lists are emptied before the cache is reloaded, so products left from an
		// earlier run are not added a second time.
		CpPromotionManager.getInstance().removeEventList();
		CpPromotionManager.getInstance().removePromotionList();
		
		// reward, marketting, install 리스트 가져오..
		String strJson = InternalStorage.getCacheFile(this);
		
		// With no cache file both lists stay empty, and every product must come from the server
		// replies.
		if(strJson != null) {
			
			try {
				// The cache is a JSON array of product objects; each gets the current server and
				// character id, whatever was stored.
				JSONArray jarr = new JSONArray(strJson);
				for( int i = 0; i < jarr.length(); i++) {
					
					JSONObject json = jarr.getJSONObject(i);
					CpPromotionProduct pd = new CpPromotionProduct();
					pd.setJson(json);
					pd.setServerId(_serverId);
					pd.setCharacterId(_characterId);
					
					if(FEATURES.SUPPORT_DEVLOPMODE) {
						pd.dumpLog();
					} else {
						pd.dumpEssentialLog();
					}
					
					// Type "P" or "p" goes to the promotion list; any other type, including an
					// empty one, goes to the event list.
					if(pd.getType().equals("P") || pd.getType().equals("p")) {
						CpPromotionManager.getInstance().addPromotionProduct(pd);
					} else {
						CpPromotionManager.getInstance().addEventProduct(pd);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// Records whether anything was pruned, so the product info is saved only once and only
		// when it changed.
		boolean isRemove = false;
		// The index advances only when a product is kept; after a removal the same index is read
		// again.
		for(int i = 0; i < CpPromotionManager.getInstance().getEventListSize(); ) {
			
			CpPromotionProduct product = CpPromotionManager.getInstance().objectAtEventIndex(i);
			if(product == null) {
				++i;
				continue;
			}
			
			// mkt_try 값 참고해서 지울 프로모션 설정..
			String marketting = product.getTryMarketting();
			boolean isInstall = DeviceAppInfo.isAppExist(this, product.getPackageName());
			
			// Products with mkt_try "true" are kept so the Join step can still join or reward
			// them; e.g. mkt_try "false" with the package installed is removed.
			if(!marketting.equals("true") && isInstall)	{
				// 최초 생성시 지운다...
				
				LOG.debug("++ remove prodcut : " + product.getPromotionId());
				if(FEATURES.SUPPORT_DEVLOPMODE) {
					product.dumpLog();
				}
				
				CpPromotionManager.getInstance().removePromotionProduct(this, product);
				isRemove = true;
			} else {
				++i;
			}
		}
		// Same pruning rule as above, applied to the promotion list.
		for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); ) {
			
			CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
			if(product == null) {
				++i;
				continue;
			}
			
			// mkt_try 값 참고해서 지울 프로모션 설정..
			String marketting = product.getTryMarketting();
			boolean isInstall = DeviceAppInfo.isAppExist(this, product.getPackageName());
			
			if(!marketting.equals("true") && isInstall)	{
				// 최초 생성시 지운다...
				
				LOG.debug("++ remove prodcut : " + product.getPromotionId());
				if(FEATURES.SUPPORT_DEVLOPMODE) {
					product.dumpLog();
				}
				
				CpPromotionManager.getInstance().removePromotionProduct(this, product);
				isRemove = true;
			} else {
				++i;
			}
		}
		if(isRemove) {
			CpPromotionManager.getInstance().savePromotionInfo(this);
		}
		
		// loading bar
		mDialogMng.showLoadingDlg(this, CpTextManager.getText(this, CpTextManager.TEXT_LOADING), null, new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	finishActivity();
	        }
	    } );
		
		// The network manager must know the content and user id before any of the requests made
		// from processPromotion.
		CpNetworkManager.getInstance().init(_contentId, _userId);
		
		// Starts the step chain; everything after this runs through processPromotion and the
		// listener callbacks.
		processPromotion(CpPromotionStatus.CpPromotionStatusJoin);
	}
	
	/**
	 * When the user comes back after the overlays were shown, e.g. from a store page, the first
	 * promotion with marketing tried, no reward item and its package now installed is joined.
	 */
	@Override
	protected void onResume() {
		LOG.debug(">> onResume");
		
		super.onResume();
		
		// The first resume after onCreate arrives before any reply, so the flag stops a second
		// join from starting alongside the one from onCreate.
		if(bHaveCreated == false) {
			return;
		}
		
		for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); ++i) {
			
			CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
			if(product == null) {
				continue;
			}
			
			String marketting = product.getTryMarketting();
			String rewardItem = product.getRewardItem();
			boolean isInstall = DeviceAppInfo.isAppExist(this, product.getPackageName());

			if(marketting.equals("true") && rewardItem.equals("") && isInstall) {
				
				String prid = product.getPromotionId();
				String serverId = product.getServerId();
				String characterId = product.getCharacterId();
				LOG.debug("++ reward id : " + prid);
				
				CpNetworkManager.getInstance().promotionJoin(_networkListenr, prid, serverId, characterId);
				
				LOG.debug("-- return");
				// Only one join is sent per resume; its reply continues the flow through the Join
				// branch of the listener.
				return;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		
		LOG.debug(">> onDestroy");
		super.onDestroy();
		
		// Hides the dialog if the activity is destroyed while still loading, so its window is not
		// left attached.
		mDialogMng.hideLoadingDlg();
	}

	@Override
	public void onBackPressed() {
		LOG.debug(">> onBackPressed");

		// The last child is the topmost overlay, and only it receives Back. super is never called,
		// so with no overlay Back does nothing.
		if(rootLayout.getChildCount() > 0) {
			CpPromotionLayout layout = (CpPromotionLayout)rootLayout.getChildAt(rootLayout.getChildCount() - 1);
			layout.onBackPressed();
		}
	}
	
	@Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // The bars are hidden again after a 100 ms delay and only when focus is gained, since
        // focus changes such as dialogs can bring them back.
        Handler mHandler = new Handler();
        
        mHandler.postDelayed(new Runnable() {
        	
            @Override
            public void run() {

                if (hasFocus) {
                	hideSystemBar();
                }
            }
        }, 100);
    }
	
	/**
	 * One listener serves all requests and branches on requestCode; its branches move the flow on
	 * by calling processPromotion, and any network failure ends the activity.
	 */
	CpNetworkInterface _networkListenr = new CpNetworkInterface()
	{
		@Override
		public void failNetwork() {
			
			LOG.debug(">> failNetwork");
			
			processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
		}
		
		@Override
		public void completeNetwork(CpNetworkStatus requestCode, String data) {
			
			LOG.debug(">> completeNetwork");
			
			if(FEATURES.SUPPORT_DEVLOPMODE) {
				LOG.debug("++ data : " + data);
			}

			if(CpNetworkStatus.CPNetworkStatusJoin == requestCode) {
				
				// A null reply from join ends the flow instead of being parsed.
				if(data == null) {
					processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
					
					LOG.debug("-- return");
					return;
				}
				
				// join api parsing
		        try {
					JSONObject jo = new JSONObject(data);
		            
		            String resultCode = jo.getString("resultCode");
		            String resultMsg = jo.getString("resultMsg");
		            String result = jo.getString("result");
		            
		            LOG.debug("++ resultCode : " + resultCode);
		            LOG.debug("++ resultMsg : " + resultMsg);
		            
		            // On "0000", result is a nested JSON string. Its prid selects the cached
		            // promotion, whose reward item is stored and saved, and the Reward step then
		            // delivers the first promotion with a non-empty reward item.
		            if(resultCode.equals("0000")) {
		            	JSONObject json = new JSONObject(result);
			            String uid = json.getString("uid");
			            String prid = json.getString("prid");
			            String reward_item = json.getString("reward_item");
			            String join_time = json.getString("join_time");
			            String item_limit_time = json.getString("item_limit_time");
			            
						LOG.debug("++ uid : " + uid);
						LOG.debug("++ prid : " + prid);
						LOG.debug("++ reward_item : " + reward_item);
						LOG.debug("++ join_time : " + join_time);
						LOG.debug("++ item_limit_time : " + item_limit_time);
						
						CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionId(prid);
		            	product.setRewardItem(reward_item);
						
		            	CpPromotionManager.getInstance().savePromotionInfo(CpActivity.this);
		            	
		            	processPromotion(CpPromotionStatus.CpPromotionStatusReward);
		            	
		            } else if(resultCode.equals("0001")) {
		            	
		            	// 프로모션 참여 실패 이미 리워드까지 모두 완료된 상태
		            	for( int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); i++) {
		            		// On "0001" each promotion that was tried, is installed and has no
		            		// reward item is removed and saved; TextUtils.isEmpty also treats a
		            		// null reward item as empty.
		            		CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
		            		if(product == null) {
		            			continue;
		            		}
		            		
							String marketting = product.getTryMarketting();
							String rewardItem = product.getRewardItem();
							boolean isInstall = DeviceAppInfo.isAppExist(CpActivity.this, product.getPackageName());
							
							LOG.debug("++ PromotionId   : " + product.getPromotionId());
							LOG.debug("++ marketting    : " + marketting);
							LOG.debug("++ rewardItem    : " + rewardItem);
							LOG.debug("++ isInstall     : " + isInstall);
							
		            		// The same fixed toast is shown once for each promotion removed here.
		            		if(marketting.equals("true") && TextUtils.isEmpty(rewardItem) && isInstall) {
		            			LOG.debug("++ product.getPromotionId() : " + product.getPromotionId());
		            			CpPromotionManager.getInstance().removePromotionProduct(CpActivity.this, product);
		            			CpPromotionManager.getInstance().savePromotionInfo(CpActivity.this);
		            			
		            			Toast.makeText(CpActivity.this, "\uc774\ubbf8 \uc694\uccad\ub41c \ud504\ub85c\ubaa8\uc158 \uc785\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
		            		}					
		            	}
		            	
		            	// promotion ui로
		            	processPromotion(CpPromotionStatus.CpPromotionStatusShowUI);
		            } else {
		            	// 프로모션 참여 등록 실패
		            	
		            	processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
		            }
				} catch (JSONException e) {
					 // A malformed reply or a missing field ends the flow the same way as a server
					 // failure.
					 e.printStackTrace();
					 
					 processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
				}
			}
			else if(CpNetworkStatus.CPNetworkStatusEvent == requestCode) {
				
				LOG.debug("++ CPNetworkStatusEvent");
				
				// A not-found reply drops the stored ending image data and the cached ending.jpg
				// in the files dir, then ends the flow.
				if(data.equals("HTTP_NOT_FOUND")) {
					CpPreferenceManager pm = new CpPreferenceManager(CpActivity.this);
					
					pm.setEndingImageUrl("");
					pm.setEndingLink("");
					pm.setEndingUpdateTime("");
					pm.setEndingUpdate("");
					
					File fileDir = getFilesDir();
					File endingFile = new File(fileDir.getAbsolutePath(), "ending.jpg");
					if(endingFile.exists()) {
						endingFile.delete();
					}
					
					processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
					
					LOG.debug("-- return");
					return;
				}
				
				try {
					JSONArray jarr = new JSONArray(data);
					
					// The lower-cased locale, e.g. ko_kr, is matched against each entry's
					// language.
					Locale locale = getResources().getConfiguration().locale;
					String strLocale = locale.toString();
					
					strLocale = strLocale.toLowerCase();
					LOG.debug("++ strLocale : " + strLocale);
					
					JSONObject jsonObj = null;
					// The first entry whose language appears in the locale wins and stops the
					// loop; an entry containing "en" is only kept as a fallback. E.g. ["en","ko"]
					// with ko_kr picks ko, while with fr_fr it picks en.
					for( int i = 0; i < jarr.length(); i++) {
						
						JSONObject curObj = jarr.getJSONObject(i);
						String language = curObj.getString("language");
						
						LOG.debug("++ language.toLowerCase()    : " + language.toLowerCase());
						
						if(strLocale.contains(language.toLowerCase())) {
							jsonObj = curObj;
							
							LOG.debug("-- break");
							
							break;
						}
						// 국가별 언어가 아닐때에 영문으로 처리됨 "en"
						if(language.toLowerCase().contains("en")) {
							jsonObj = curObj;
							
							LOG.debug("-- continue");
						}
					}
					
					// With neither a locale match nor an English entry, nothing is shown and the
					// flow ends.
					if(jsonObj == null) {
						// no jsonObj
						processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
						
						LOG.debug("-- return");
						return;
					}

					// getString returns a JSON null as the text "null", so the checks below treat
					// "null" as an absent event list or ending.
					String language = jsonObj.getString("language");
					String promotion_yn = jsonObj.getString("promotion_yn");
					String event = jsonObj.getString("event");
					String ending = jsonObj.getString("ending");
					
					LOG.debug("++ language      : " + language);
					LOG.debug("++ promotion_yn  : " + promotion_yn);
					LOG.debug("++ event         : " + event);
					LOG.debug("++ ending        : " + ending);
					
					// The events are rebuilt in server order here and replace the manager's event
					// list at setEventList below.
					ArrayList<CpPromotionProduct> eventList = new ArrayList<CpPromotionProduct>();
					// event
					if(event != null && !event.equals("null")) {
						JSONArray eventArr = new JSONArray(event);
						
						// 기존값 검색해서 리스트에서 없는 프로모션은 삭제..
						for(int i = 0; i < CpPromotionManager.getInstance().getEventListSize(); ) {
							
							// Cached events whose prid is absent from the reply are removed; the
							// index only advances for kept events.
							CpPromotionProduct product = CpPromotionManager.getInstance().objectAtEventIndex(i);
							if(product == null) {
								++i;
								continue;
							}
							
							String prid = product.getPromotionId();

							// Compares each cached prid against every prid in the reply.
							boolean bRemove = true;
							for( int j = 0; j < eventArr.length(); j++) {
								JSONObject obj = eventArr.getJSONObject(j);
								String jsonPrid = obj.getString("prid");
								if(prid.equals(jsonPrid)) {
									bRemove = false;
									break;
								}
							}
							
							// event 리스트에 제거..
							if(bRemove) {
								CpPromotionManager.getInstance().removeEvent(CpActivity.this, product);
							} else {
								++i;
							}
						}
						
						// 넘어온 리스트 오브젝트 검색..
						for( int i = 0; i < eventArr.length(); i++) {
							JSONObject eventObj = eventArr.getJSONObject(i);
							String prid = eventObj.getString("prid");
							String type = eventObj.getString("type");
							String mkt_url = eventObj.getString("mkt_url");
							String open_time = eventObj.getString("open_time");
							String close_time = eventObj.getString("close_time");
							String upd_time = eventObj.getString("upd_time");
							
							String other_url = "";
							if(eventObj.has("other_url")) {
								
								other_url = eventObj.getString("other_url");				
							}
							
							LOG.debug("++ prid          : " + prid);
							LOG.debug("++ type          : " + type);
							LOG.debug("++ mkt_url       : " + mkt_url);
							LOG.debug("++ open_time     : " + open_time);
							LOG.debug("++ close_time    : " + close_time);
							LOG.debug("++ upd_time      : " + upd_time);
							if(eventObj.has("other_url")) {
								LOG.debug("++ other_url\t\t: " + other_url);
							}
							
							// An existing product is reused so fields the reply lacks, such as the
							// today-not-show date, are kept. A new product, or one whose upd_time
							// changed, is marked for HTML download, e.g. cached "A" against reply
							// "B".
							CpPromotionProduct product = CpPromotionManager.getInstance().objectAtEventId(prid);
							if(product == null) {
								LOG.debug("++ product == null");
								
								// 넘어온 데이타 리스트에 추가..
								product = new CpPromotionProduct();
								CpPromotionManager.getInstance().addEventProduct(product);
								product.setDownloadHtml("false");
							} else {
								if(!upd_time.equals(product.getUpdateTime())) {
									
									LOG.debug("++ product.getUpdateTime()   : " + product.getUpdateTime());
									
									product.setDownloadHtml("false");
								}
							}
							
							product.setPromotionId(prid);
							product.setType(type);
							// Events carry no package, so the empty name is stored for them.
							product.setPackageName("");
							product.setMarkettingUrl(mkt_url);
							product.setOpenTime(open_time);
							product.setCloseTime(close_time);
							product.setUpdateTime(upd_time);
							product.setOtherUrl(other_url);
							product.setServerId(_serverId);
							product.setCharacterId(_characterId);
							eventList.add(product);
						}
					} else {
						
						// With no event list in the reply, every cached event is dropped.
						CpPromotionManager.getInstance().removeEventList();
					}
					
					// ending
					if(ending != null && !ending.equals("null")) {
						// The image, link and time are stored, and the update flag set to "true",
						// only when ending_upd_time differs from the saved value; the
						// EndingDownload step checks that flag.
						JSONObject endingObj = new JSONObject(ending);
						String ending_image = endingObj.getString("ending_image");
						String ending_link = endingObj.getString("ending_link");
						String ending_upd_time = endingObj.getString("ending_upd_time");
						
						LOG.debug("++ ending_image      : " + ending_image);
						LOG.debug("++ ending_link       : " + ending_link);
						LOG.debug("++ ending_upd_time   : " + ending_upd_time);
						
						CpPreferenceManager pm = new CpPreferenceManager(CpActivity.this);
						if(!ending_upd_time.equals(pm.getEndingUpdateTime())) {
							pm.setEndingImageUrl(ending_image);
							pm.setEndingLink(ending_link);
							pm.setEndingUpdateTime(ending_upd_time);
							pm.setEndingUpdate("true");
						}
					} else {
						
						// No ending in the reply clears it the same way as the not-found case
						// above.
						CpPreferenceManager pm = new CpPreferenceManager(CpActivity.this);
						
						pm.setEndingImageUrl("");
						pm.setEndingLink("");
						pm.setEndingUpdateTime("");
						pm.setEndingUpdate("");
						
						File fileDir = getFilesDir();
						File endingFile = new File(fileDir.getAbsolutePath(), "ending.jpg");
						if(endingFile.exists()) {
							endingFile.delete();
						}
					}
					
					// Replaces the manager's event list with the rebuilt one, so only events from
					// this reply remain.
					CpPromotionManager.getInstance().setEventList(eventList);
					
					// If promotion_yn is not Y, all promotions are dropped and the promotion
					// request is skipped; removal keeps the index, and only a null entry moves it.
					if(!promotion_yn.equalsIgnoreCase("Y")) {
						for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); ) {
							
							CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
							if(product != null) {
								CpPromotionManager.getInstance().removePromotionProduct(CpActivity.this, product);
							} else {
								++i;
							}
						}
						
						processPromotion(CpPromotionStatus.CpPromotionStatusHtmlDownlaod);
					} else {
						
						processPromotion(CpPromotionStatus.CpPromotionStatusPromotion);
					}
					
					// Runs after the next step has been started, and that step may already have
					// run through to ShowUI when nothing needs downloading.
					CpPromotionManager.getInstance().savePromotionInfo(CpActivity.this);
				} catch (JSONException e) {
					 e.printStackTrace();
					 processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
				}
			} 
			else if(CpNetworkStatus.CPNetworkStatusPromotion == requestCode) {
				
				LOG.debug("++ CPNetworkStatusPromotion");
				
				if(data == null) {
					processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
					
					LOG.debug("-- return");
					return;
				}
				
				try {
					// The promotion reply wraps a JSON array in result, read as a string and
					// parsed again below.
					JSONObject jsonObj = new JSONObject(data);
					String resultCode = jsonObj.getString("resultCode");
					String resultMsg = jsonObj.getString("resultMsg");
					String result = jsonObj.getString("result");
					
					LOG.debug("++ resultCode    : " + resultCode);
					LOG.debug("++ resultMsg     : " + resultMsg);
					
					// "0000" rebuilds the list, "0002" clears it, and any other code ends the
					// flow.
					if(resultCode.equals("0000")) {
						// json 어레이 파싱 & result get
						JSONArray jarr = new JSONArray(result);
						// 기존값 검색해서 리스트에서 없는 프로모션은 삭제..
						for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); ) {
							
							// Cached promotions missing from the reply are removed, and the index
							// only advances for kept ones.
							CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
							if(product == null) {
								++i;
								continue;
							}
							
							String prid = product.getPromotionId();

							boolean bRemove = true;
							for( int j = 0; j < jarr.length(); j++) {
								JSONObject obj = jarr.getJSONObject(j);
								String jsonPrid = obj.getString("prid");
								if(prid.equals(jsonPrid)) {
									bRemove = false;
									break;
								}
							}
							
							// promotion 리스트에 제거..
							if(bRemove) {
								CpPromotionManager.getInstance().removePromotionProduct(CpActivity.this, product);
							} else {
								++i;
							}
						}
						
						ArrayList<CpPromotionProduct> promotionList = new ArrayList<CpPromotionProduct>();
						
						for( int i = 0; i < jarr.length(); i++) {
							JSONObject item = jarr.getJSONObject(i);
							
							String prid = item.getString("prid");
							String type = item.getString("type");
							String pkg_name = item.getString("pkg_name");
							String mkt_url = item.getString("mkt_url");
							String open_time = item.getString("open_time");
							String close_time = item.getString("close_time");
							String update_time = item.getString("upd_time");
							
							// A promotion whose package is already installed is left out of the
							// rebuilt list, so setPromotionList below drops it.
							if(DeviceAppInfo.isAppExist(CpActivity.this, pkg_name)) {
								LOG.debug("-- isInstall continue");
								
								continue;
							}
							
							// Reused or new, with the same HTML download marking by upd_time as
							// for events.
							CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionId(prid);
							if(product == null) { 
								// 넘어온 데이타 리스트에 추가..
								product = new CpPromotionProduct();
								CpPromotionManager.getInstance().addPromotionProduct(product);
								product.setDownloadHtml("false");
							} else {
								
								if(!update_time.equals(product.getUpdateTime())) {
									product.setDownloadHtml("false");
								}
							}
							
							product.setPromotionId(prid);
							product.setType(type);
							product.setPackageName(pkg_name);
							product.setMarkettingUrl(mkt_url);
							product.setOpenTime(open_time);
							product.setCloseTime(close_time);
							product.setUpdateTime(update_time);
							product.setServerId(_serverId);
							product.setCharacterId(_characterId);
							promotionList.add(product);
						}
						
						// Replaces the manager's promotion list with the rebuilt one.
						CpPromotionManager.getInstance().setPromotionList(promotionList);
					} else if(resultCode.equals("0002")) {
						
						// With promotions cleared, the HTML step runs only if events remain;
						// otherwise nothing could be shown.
						CpPromotionManager.getInstance().removePromotionList();
						CpPromotionManager.getInstance().savePromotionInfo(CpActivity.this);
						
						if(CpPromotionManager.getInstance().getEventListSize() > 0) {
							processPromotion(CpPromotionStatus.CpPromotionStatusHtmlDownlaod);
						} else {
							processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
						}
						
						return;
					} else {
						processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
						return;
					}
					
					// Saved before moving on to the HTML download step.
					CpPromotionManager.getInstance().savePromotionInfo(CpActivity.this);
					processPromotion(CpPromotionStatus.CpPromotionStatusHtmlDownlaod);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
				}
			}
			// 리워드
			else if(CpNetworkStatus.CPNetworkStatusReward == requestCode) {
				
				if(data == null) {
					processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
					
					LOG.debug("-- return");
					return;
				}
				
				// The reward reply must be a JSON object with resultCode and resultMsg.
				try {
					JSONObject jo = new JSONObject(data);
					String resultCode = jo.getString("resultCode");
					String resultMsg = jo.getString("resultMsg");
					
					LOG.debug("++ resultCode : " + resultCode);
					LOG.debug("++ resultMsg : " + resultMsg);
					
					// These four codes are all treated as an accepted reward; any other code ends
					// the flow.
					if(resultCode.equals("0000")||resultCode.equals("0001")||resultCode.equals("0002")||resultCode.equals("1000")) {
						
						for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); i++) {
							
							CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
							if(product == null) {
								continue;
							}
							
							String rewardDone = product.getTryReward();
							String marketting = product.getTryMarketting();
							
							// The first promotion with both marketing and reward tried is removed
							// and saved, and the flow continues with the Event step.
							if(marketting.equals("true") && rewardDone.equals("true")) {
								
								CpPromotionManager.getInstance().removePromotionProduct(CpActivity.this, product);
								CpPromotionManager.getInstance().savePromotionInfo(CpActivity.this);
								
								processPromotion(CpPromotionStatus.CpPromotionStatusEvent);
								
								LOG.debug("-- return");
								return;
							}
						}
					} else {
						processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					processPromotion(CpPromotionStatus.CpPromotionStatusFinish);
				}
			} 
			else if(CpNetworkStatus.CPNetworkStatusHtmlDownload == requestCode) {
				// The reply data is not read; finishing the HTML download moves on to the ending
				// image.
				processPromotion(CpPromotionStatus.CpPromotionStatusEndingDownlaod);
			}
			else if(CpNetworkStatus.CPNetworkStatusEndingDownload == requestCode) {

				// The ending download reply is not read either; the overlays are shown next.
				processPromotion(CpPromotionStatus.CpPromotionStatusShowUI);
			}
		}
	};
	
	/**
	 * Runs one step of the flow. Each case sends one request whose reply re-enters through
	 * _networkListenr, calls itself with the next step, or finishes the activity.
	 */
	private void processPromotion(CpPromotionStatus status) {
		
		LOG.debug(">> processPromotion [" + status + "]");
		
		switch(status) {
		
		// Only the first promotion that needs action decides the outcome; if none does, the flow
		// moves on to Event.
		case CpPromotionStatusJoin : {
			// 1. join 상태 조건.
			// reward_try = ture && install = ture
			for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); i++) {
				
				CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
				if(product == null) {
					continue;
				}
					
				String promotionId = product.getPromotionId();
				String rewardDone = product.getTryReward();
				String marketting = product.getTryMarketting();
				String rewardItem = product.getRewardItem();
				boolean isInstall = DeviceAppInfo.isAppExist(CpActivity.this, product.getPackageName());
				
				LOG.debug("++ promotionId  : " + promotionId);
				LOG.debug("++ rewardDone   : " + rewardDone);
				LOG.debug("++ marketting   : " + marketting);
				LOG.debug("++ rewardItem   : " + rewardItem);
				LOG.debug("++ isInstall    : " + isInstall);
				
				// Products with marketing not tried are skipped here; they only matter once shown
				// in the UI.
				if(marketting.equals("true")) {
					// 1-1. 리워드 조건
					if(rewardDone.equals("true")) {
						// reward 리스트를 호출한다.
						
						CpNetworkManager.getInstance().promotionReward(_networkListenr, promotionId);

						LOG.debug("-- return");
						return;
					} else if(!rewardDone.equals("true") && !rewardItem.equals("") ) {
						
						// join 가능시에 join리스트를 참여 완료 하도록 한다.
						if(Integer.parseInt(product.getRewardCount()) > 2) {
							
							// Marked as reward-tried before the request, so an accepted reply
							// removes it in the Reward branch of the listener.
							product.setTryReward("true");
							
							CpNetworkManager.getInstance().promotionReward(_networkListenr, promotionId);

							Toast.makeText(this, "\ub9ac\uc6cc\ub4dc \uc9c0\uae09 \ud69f\uc218\uac00 \ucd08\uacfc \ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
							
							LOG.debug("-- return");
							return;
						}
						
						// Re-delivery keeps going while the count is at most 2, e.g. count 2 is
						// raised to 3 and delivered again, and count 3 takes the branch above
						// instead.
						product.increseRewardCount();
						
						String serverId = product.getServerId();
						String characterId = product.getCharacterId();
						
						Toast.makeText(this, "\ub9ac\uc6cc\ub4dc \uc9c0\uae09\uc744 \uc7ac\uc694\uccad \ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
						
						// join 완료 된 상태이다. 프로모션 아이디와 아이템을 넘겨주고 액티비티 종료.
						Intent intent = new Intent();
						// The same four extras as the Reward step, so the caller reads both paths
						// the same way.
						intent.putExtra(CpManager.PROMOTION_INTENT_REWARD_PROMOTION_ID, promotionId);
						intent.putExtra(CpManager.PROMOTION_INTENT_REWARD_ITEM, rewardItem);
						intent.putExtra(CpManager.PROMOTION_INTENT_REWARD_SERVER_ID, serverId);
						intent.putExtra(CpManager.PROMOTION_INTENT_REWARD_CHARACTER_ID, characterId);
						
						// Result code PROMOTION_ACTIVITY_FINISH carries the promotion id, reward item,
						// server id and character id back to the caller. The same code and extras
						// are used by the Reward step.
						setResult(CpManager.PROMOTION_ACTIVITY_FINISH, intent);
						// finishActivity saves the product info, which keeps the raised count for
						// the next launch.
						finishActivity();
						
						LOG.debug("-- return");
						return;
					}
					// 1-2 조인 조건
					else if(rewardItem.equals("") && isInstall ) {
						// join 리스트를 호출한다.

						String serverId = product.getServerId();
						String characterId = product.getCharacterId();
						// Joining is only tried when no reward item exists yet and the package is
						// now installed.
						CpNetworkManager.getInstance().promotionJoin(_networkListenr, promotionId, serverId, characterId);
						
						LOG.debug("-- return");
						return;
					}
				}
			}
			
			// 모든 루프를 순회했지만 조건이 발생하지 않는 경우 event 다음 단계로 진행한다.
			processPromotion(CpPromotionStatus.CpPromotionStatusEvent);
		}break;
			
		// Delivers the first promotion with a non-empty reward item, which the join reply has just
		// stored.
		case CpPromotionStatusReward : {
			// reward promotion !!
			for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); i++) {
				
				CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
				
				String promotionId = product.getPromotionId();
				String rewardItem = product.getRewardItem();
				String serverId = product.getServerId();
				String characterId = product.getCharacterId();
				
				if(!rewardItem.equals("")) {
					
					LOG.debug("++ Reward Promotion");
					
					LOG.debug("++ promotionId     : " + promotionId);
					LOG.debug("++ rewardItem     : " + rewardItem);
					LOG.debug("++ serverId         : " + serverId);
					LOG.debug("++ characterId     : " + characterId);

					// For ids with this prefix, the product is removed and the activity ends
					// without setResult, so no reward extras reach the caller.
					if(_contentId.startsWith("BESTFIENDS")) {
				    	
		        		Toast.makeText(CpActivity.this, "\ub9ac\uc6cc\ub4dc \uc9c0\uae09\uc744 \uc694\uccad \ud558\uc600\uc2b5\ub2c8\ub2e4.(B)", Toast.LENGTH_SHORT).show();
				    	// The removal is saved by finishActivity on the next line.
				    	CpPromotionManager.getInstance().removePromotionProduct(CpActivity.this, product);
				    	finishActivity();
				    	
						LOG.debug("-- return");
						return;
		        	} else {
		        		Toast.makeText(CpActivity.this, "\ub9ac\uc6cc\ub4dc \uc9c0\uae09\uc744 \uc694\uccad \ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
		        	}
	        		
					Intent intent = new Intent();
					intent.putExtra(CpManager.PROMOTION_INTENT_REWARD_PROMOTION_ID, promotionId);
					intent.putExtra(CpManager.PROMOTION_INTENT_REWARD_ITEM, rewardItem);
					intent.putExtra(CpManager.PROMOTION_INTENT_REWARD_SERVER_ID, serverId);
					intent.putExtra(CpManager.PROMOTION_INTENT_REWARD_CHARACTER_ID, characterId);
					
					// On this path the product stays in the list with its reward item, so on a
					// later launch the Join step finds it and takes the counted re-delivery
					// branch.
					setResult(CpManager.PROMOTION_ACTIVITY_FINISH, intent);
					finishActivity();
					
					LOG.debug("-- return");
					return;
				}
			}
		}break;
			
		case CpPromotionStatusEvent : {
			
			// The reply is handled by the CPNetworkStatusEvent branch of the listener.
			CpNetworkManager.getInstance().protocolEvent(_networkListenr, this._contentId);
		}break;
			
		case CpPromotionStatusPromotion : {
		
			Locale locale = getResources().getConfiguration().locale;
			// The locale goes as locale.toString(), e.g. ko_KR, and is not lower-cased here,
			// unlike in the event matching.
			CpNetworkManager.getInstance().protocolPromotion(_networkListenr, _serverId, _characterId, _characterLv, _vipLevel, locale.toString());
		}break;
			
		case CpPromotionStatusHtmlDownlaod : {
			
			// A download is needed if any product in either list is marked "false"; downloadHtml
			// then gets both whole lists.
			boolean needsDownload = false;
			
			for(int i = 0; i < CpPromotionManager.getInstance().getEventListSize(); i++) {
				
				CpPromotionProduct product = CpPromotionManager.getInstance().objectAtEventIndex(i);
				if(product.getDownloadHtml().equals("false")) {
					needsDownload = true;
					
					break;
				}
			}
			
			for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); i++) {
				
				CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
				
				if(product.getDownloadHtml().equals("false")) {
					needsDownload = true;
					
					break;
				}
			}

			// With nothing to download, the request is skipped and the flow goes straight to the
			// ending step.
			if(needsDownload) {
				// Html Download & Loading bar
				CpNetworkManager.getInstance().downloadHtml(this, CpPromotionManager.getInstance().getEventList(), CpPromotionManager.getInstance().getPromotionList(), _networkListenr);
			} else {
				processPromotion(CpPromotionStatus.CpPromotionStatusEndingDownlaod);
			}
		}break;
			
		case CpPromotionStatusEndingDownlaod : {
			
			CpPreferenceManager pm = new CpPreferenceManager(this);
			// The flag is "true" only after an event reply brought a new ending_upd_time.
			if(pm.getEndingUpdate().equals("true")) {
				
				CpNetworkManager.getInstance().downloadEnding(this, _networkListenr);
			} else {
				processPromotion(CpPromotionStatus.CpPromotionStatusShowUI);
			}
		}break;
			
		case CpPromotionStatusShowUI : {
			
			// 등록 완료..
			mDialogMng.hideLoadingDlg();
			// A return from the store may show the UI again; its layers are rebuilt, not added twice.
			rootLayout.removeAllViews();
			
			// Each overlay is inserted at index 0, below the ones before it. E.g. events E1, E2
			// and promotion P1 give the children [P1, E2, E1], with E1 on top.
			for(int i = 0; i < CpPromotionManager.getInstance().getEventListSize(); i++) {
				
				CpPromotionProduct product = CpPromotionManager.getInstance().objectAtEventIndex(i);
				if(product == null) {
					continue;
				}
				
				long now = System.currentTimeMillis(); 
				Date date = new Date(now);
				// The day is formatted as yyyyMMdd in the device time zone, so a product hidden
				// late in the day shows again after midnight rather than after a full 24 hours.
				SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
				String strCurDate = CurDateFormat.format(date);
				
				// 24시간 액션!!! 처리..
				if(product.getTodayNotShow().equals(strCurDate)) {
					// A product the user hid today is skipped and gets no overlay.
					continue;
				}
				
				CpPromotionLayout layout = new CpPromotionLayout(CpActivity.this, product, _contentId, _userId, _serverId, _characterId, _characterLv, _vipLevel);
				rootLayout.addView(layout, 0);
				// Tapping an overlay closes only that overlay; the activity finishes once the last
				// one is gone.
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CpPromotionLayout layout = (CpPromotionLayout)v;
						
						// With the box checked, today's date is stored on the product and saved,
						// which hides it until the date changes.
						if(layout.isChecked()) {
							
							LOG.debug("++ isChecked");
							
							long now = System.currentTimeMillis(); 
							Date date = new Date(now);
							SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
							String strCurDate = CurDateFormat.format(date);
							LOG.debug("++ strCurDate : " + strCurDate);
							
							// 24시간동안 연동하지 않도록 한다.
							layout.getProduct().setTodayNotShow(strCurDate);
							CpPromotionManager.getInstance().savePromotionInfo(CpActivity.this);
						}
						
						// Removing the view is what lowers the child count checked just below.
						rootLayout.removeView(v);
						
						if(rootLayout.getChildCount() < 1) {
							
							LOG.debug("++ rootLayout.getChildCount() < 1");
							
							finishActivity();
						}
					}
				});
			}
			
			// Promotions are added after all events, so each lies beneath every event overlay.
			for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); i++) {
				
				CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);
				if(product == null) {
					continue;
				}
				
				long now = System.currentTimeMillis(); 
				Date date = new Date(now);
				SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
				String strCurDate = CurDateFormat.format(date);
				
				// 24시간 액션!!! 처리..
				if(product.getTodayNotShow().equals(strCurDate)) {
					continue;
				}
				
				CpPromotionLayout layout = new CpPromotionLayout(CpActivity.this, product, _contentId, _userId, _serverId, _characterId, _characterLv, _vipLevel);
				// Inserted at index 0, below every overlay added before it.
				rootLayout.addView(layout, 0);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						CpPromotionLayout layout = (CpPromotionLayout)v;
						
						if(layout.isChecked()) {
							
							LOG.debug("++ isChecked");
							
							long now = System.currentTimeMillis(); 
							Date date = new Date(now);
							SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
							String strCurDate = CurDateFormat.format(date);
							LOG.debug("++ strCurDate : " + strCurDate);
							
							// 24시간동안 연동하지 않도록 한다.
							layout.getProduct().setTodayNotShow(strCurDate);
							
							CpPromotionManager.getInstance().savePromotionInfo(CpActivity.this);
						}
						
						rootLayout.removeView(v);
						
						if(rootLayout.getChildCount() < 1) {
							
							LOG.debug("++ rootLayout.getChildCount() < 1");
							
							finishActivity();
						}
					}
				});
			}

			// If every product was hidden today or both lists are empty, nothing is shown and the
			// activity ends.
			if(rootLayout.getChildCount() < 1) {
				finishActivity();
				
				LOG.debug("-- return");
				return;
			}
			
			// From now on onResume may send a join when the user returns.
			bHaveCreated = true;
		}break;
			
		case CpPromotionStatusFinish : {
			
			// Reached on network failures, bad replies and server error codes.
			finishActivity();
		}break;
			
		default:
			break;
		}
	}
	
	/**
	 * The exit path used across this class; the dialog is hidden before finish is called.
	 */
	private void finishActivity() {
		
		LOG.debug(">> finishActivity");
		
		// Saved first so reward counts, tried flags and today-not-show dates survive the activity.
		CpPromotionManager.getInstance().savePromotionInfo(this);
		mDialogMng.hideLoadingDlg();
		
		finish();
	}
	
	/**
	 * Hides the status and navigation bars; it is called from onCreate and again after focus is
	 * regained.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void hideSystemBar() {
		// From KitKat, sticky immersive mode keeps the bars hidden, and a swipe only shows them
		// briefly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
																View.SYSTEM_UI_FLAG_FULLSCREEN | 
																View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
																View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
																View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
																View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else {
			// Before KitKat the navigation bar can only be hidden until the next touch, and the
			// status bar is only dimmed.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | 
																View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
}
