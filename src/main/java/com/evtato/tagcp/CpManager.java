/*
 * Singleton entry point the host app calls to launch the promotion activity, show exit and notice
 * dialogs, and record a reward. showPromotion checks that all five user values are non-empty, then
 * starts CpActivity for a result under PROMOTION_ACTIVITY_FINISH and passes the values as extras.
 * The notice and reward paths share the promotion state held by CpPromotionManager. They refill it
 * from the JSON array cached by InternalStorage before reading it. completePromotionReward then
 * saves that state back after flagging the matching promotion.
 */
package com.evtato.tagcp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evtato.tagcp.common.BUILDS;
import com.evtato.tagcp.common.FEATURES;
import com.evtato.tagcp.common.InternalStorage;
import com.evtato.tagcp.common.LOG;
import com.evtato.tagcp.data.CpPromotionManager;
import com.evtato.tagcp.data.CpPromotionProduct;
import com.evtato.tagcp.ui.CpExitDialog;
import com.evtato.tagcp.ui.CpNoticeDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief	CpManager. tagCP의 실행을 담당하는 클래스 (싱글턴)
 */
public class CpManager {

	/**
	 * Request code given to startActivityForResult, so the host's onActivityResult can recognise
	 * the result of the promotion screen.
	 */
	public static final int PROMOTION_ACTIVITY_FINISH								= 7000;

	/**
	 * Intent extra keys for reward data; each key's string is the same as its constant name.
	 */
	public static final String PROMOTION_INTENT_REWARD_SERVER_ID					= "PROMOTION_INTENT_REWARD_SERVER_ID";
	public static final String PROMOTION_INTENT_REWARD_CHARACTER_ID					= "PROMOTION_INTENT_REWARD_CHARACTER_ID";
	public static final String PROMOTION_INTENT_REWARD_PROMOTION_ID					= "PROMOTION_INTENT_REWARD_PROMOTION_ID";
	public static final String PROMOTION_INTENT_REWARD_ITEM							= "PROMOTION_INTENT_REWARD_ITEM";

	
	/**
	 * Created lazily in getInstance; since the constructor is private, that call is the only way
	 * to obtain an instance.
	 */
	private static CpManager m_instance												= null;

	/**
	 * @brief getInstance. CpManager 클래스 객체를 얻어온다.
	 */
    public static CpManager getInstance() {
		if ( m_instance == null ) {
			m_instance = new CpManager();
		}
		return m_instance;
    }

    private CpManager(){}

	/**
	 * @brief showPromotion. promotion 컨텐츠를 화면에 표시한다. 사용자 정보를 파라미터로 전달한다.
	 * @param activity parent Activity
	 * @param userKey User Id
	 * @param serverId Server Id
	 * @param characterId Character Id
	 * @param characterLv Character Level
	 * @param vipLevel Vip Level
	 */
	public void showPromotion(Activity activity, String userKey, String serverId, String characterId, String characterLv, String vipLevel) {
		LOG.debug(">> showPromotion");

		LOG.debug("++ TACCP Library VERSION         : " + BUILDS.VERSION);
		LOG.debug("++ TACCP Library DATE            : " + BUILDS.BUILD_DATE);
		LOG.debug("++ userKey       [%s]", userKey);
		LOG.debug("++ serverId      [%s]", serverId);
		LOG.debug("++ characterId   [%s]", characterId);
		LOG.debug("++ characterLv   [%s]", characterLv);
		LOG.debug("++ vipLevel      [%s]", vipLevel);

		// The checks run in order, and the first null or empty value is logged and ends the call;
		// no activity starts and the caller gets no error.
		if(TextUtils.isEmpty(userKey)) {
			LOG.debug("++ User Key Error. null or blank");
			LOG.debug("-- return");
		}
		else if(TextUtils.isEmpty(serverId)) {
			LOG.debug("++ serverId Error. null or blank");
			LOG.debug("-- return");
		}
		else if(TextUtils.isEmpty(characterId)) {
			LOG.debug("++ characterId Error. null or blank");
			LOG.debug("-- return");
		}
		else if(TextUtils.isEmpty(characterLv)) {
			LOG.debug("++ characterLv Error. null or blank");
			LOG.debug("-- return");
		}
		else if(TextUtils.isEmpty(vipLevel)) {
			LOG.debug("++ vipLevel Error. null or blank");
			LOG.debug("-- return");
		}
		else {
			// Extras are keyed by the plain parameter names, so the receiving activity can read
			// them back only under these same keys.
			Intent intent = new Intent(activity, CpActivity.class);

			intent.putExtra("userKey", userKey);
			intent.putExtra("serverId", serverId);
			intent.putExtra("characterId", characterId);
			intent.putExtra("characterLv", characterLv);
			intent.putExtra("vipLevel", vipLevel);

			activity.startActivityForResult(intent, PROMOTION_ACTIVITY_FINISH);
		}
    }

	/**
	 * @brief showExitPopup. 종료 팝업을 화면에 표시한다.
	 * @param activity Context
	 * @param oclExit 종료 Button Click Listener
	 */
    public void showExitPopup(Activity activity, View.OnClickListener oclExit) {
		LOG.debug(">> showExitPopup");

		CpExitDialog dialog = new CpExitDialog(activity, oclExit);
		// An outside tap leaves the popup open.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }

	/**
	 * @brief showNoticeDialog. 공지사항을 화면에 표시한다.
	 * @param activity activity
	 */
    public void showNoticeDialog(Activity activity) {
		LOG.debug(">> showNoticeDialog");

		// The cache is reloaded only while no events are held; if one or more events are held, the
		// current state is kept and the file is not read.
		if(CpPromotionManager.getInstance().getEventList().size() < 1) {
			String strJson = InternalStorage.getCacheFile(activity);

			if ( strJson != null ) {
				try {
					// If the array itself fails to parse, the lists are left untouched; if a
					// failure happens inside the loop, the items added before it stay in the
					// lists.
					JSONArray jarr = new JSONArray(strJson);
					// The cache holds the promotions too; they replace the ones held.
					CpPromotionManager.getInstance().removePromotionList();

					for ( int i = 0; i < jarr.length(); i++ ) {
						JSONObject json = jarr.getJSONObject(i);

						CpPromotionProduct pd = new CpPromotionProduct();
						pd.setJson(json);

						// Type "P" or "p" goes to the promotion list, and any other type goes to
						// the event list.
						if(pd.getType().equals("P") || pd.getType().equals("p")) {
							CpPromotionManager.getInstance().addPromotionProduct(pd);
						}
						else {
							CpPromotionManager.getInstance().addEventProduct(pd);
						}
					}
				}
				catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		}

		String noticeID = CpPromotionManager.getInstance().getNoticeID();

		if(TextUtils.isEmpty(noticeID)) {
			Toast.makeText(activity, "공지사항이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
		}
		else {
			File dir = activity.getFilesDir();
			File file = new File(dir.getAbsolutePath(), noticeID + ".html");

			if(!file.exists()) {
				Toast.makeText(activity, "공지사항이 존재하지 않습니다.(f)", Toast.LENGTH_SHORT).show();
			}
			else {
				CpNoticeDialog dialog = new CpNoticeDialog(activity);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
    }

	/**
	 * @brief completePromotionReward. 해당 프로모션의 리워드 지급 완료를 저장한다.
	 * @param activity activity
	 * @param promotionId Promotion Id
	 */
	public void completePromotionReward(Activity activity, String promotionId) {
		LOG.debug(">> completePromotionReward");
		LOG.debug("++ promotionId : " + promotionId);

		// An empty ID returns before the lists are cleared, so the held state is kept.
		if(TextUtils.isEmpty(promotionId)) {
			LOG.debug("++ Error promotionId == null or blank");
			LOG.debug("-- return");

			return;
		}

		// Both lists are cleared and every cached item is added to the promotion list, so the
		// search below covers all of them; with no cache file, nothing can match.
		CpPromotionManager.getInstance().removeEventList();
		CpPromotionManager.getInstance().removePromotionList();

		String strJson = InternalStorage.getCacheFile(activity);
		
		if ( strJson != null ) {
			try {
				JSONArray jarr = new JSONArray(strJson);
				
				for ( int i = 0; i < jarr.length(); i++ ) {
					JSONObject json = jarr.getJSONObject(i);
					
					CpPromotionProduct pd = new CpPromotionProduct();
					pd.setJson(json);

					// Development mode, which InstallReferrerReceiver can switch on from manifest
					// metadata, logs the full item; otherwise only the essential fields are
					// logged.
					if(FEATURES.SUPPORT_DEVLOPMODE)
						pd.dumpLog();
					else
						pd.dumpEssentialLog();

					CpPromotionManager.getInstance().addPromotionProduct(pd);
				}
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}
		}

		// The loop does not stop at a match: each product whose ID equals promotionId is flagged,
		// the whole state is saved, and a toast is posted.
		for(int i = 0; i < CpPromotionManager.getInstance().promotionListSize(); i++) {
			final CpPromotionProduct product = CpPromotionManager.getInstance().objectAtPromotionIndex(i);

			if(product.getPromotionId().equals(promotionId)) {
				product.setTryReward("true");
				CpPromotionManager.getInstance().savePromotionInfo(activity);

				// Posting to the main looper lets the toast appear even when this method runs off
				// the UI thread; a delay of 0 only queues it.
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "리워드 지급을 완료 하였습니다.", Toast.LENGTH_SHORT).show();
					}
				}, 0);
			}
		}
	}
}
