/*
 * Keeps the ending popup's image URL, link, update time and pending-download flag as strings in
 * one SharedPreferences file, each under its own key. Every instance opened on any Context of the
 * app reads and writes the same named file, so a value set through one instance is seen by
 * another.
 */
package com.evtato.tagcp.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @brief	CpPreferenceManager. 엔딩 이미지 url, 링크, 갱신 시간과 갱신 여부를 SharedPreferences 에 저장한다.
 * Every getter gives "" when the value was never set.
 */
public class CpPreferenceManager {

	private static final String PREFERENCE_NAME				= "tagcp_preference";
	private static final String KEY_ENDING_IMAGE_URL		= "KEY_ENDING_IMAGE_URL";
	private static final String KEY_ENDING_LINK				= "KEY_ENDING_LINK";
	private static final String KEY_ENDING_UPDATE_TIME		= "KEY_ENDING_UPDATE_TIME";
	private static final String KEY_ENDING_UPDATE			= "KEY_ENDING_UPDATE";

	private SharedPreferences _pref = null;

	public CpPreferenceManager(Context context) {
		// MODE_PRIVATE limits the file to this app's own user ID.
		_pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		return _pref.getString(key, "");
	}

	private void setString(String key, String value) {
		// commit() writes to disk before returning, so a getter called right after, even on a new
		// instance, sees the value. Its boolean result is dropped, so a failed write goes
		// unnoticed.
		_pref.edit().putString(key, value).commit();
	}

	public String getEndingImageUrl() {
		return getString(KEY_ENDING_IMAGE_URL);
	}

	public void setEndingImageUrl(String url) {
		setString(KEY_ENDING_IMAGE_URL, url);
	}

	public String getEndingLink() {
		return getString(KEY_ENDING_LINK);
	}

	public void setEndingLink(String link) {
		setString(KEY_ENDING_LINK, link);
	}

	public String getEndingUpdateTime() {
		return getString(KEY_ENDING_UPDATE_TIME);
	}

	public void setEndingUpdateTime(String updateTime) {
		setString(KEY_ENDING_UPDATE_TIME, updateTime);
	}

	/**
	 * "true" while the ending image is still to be downloaded.
	 */
	public String getEndingUpdate() {
		return getString(KEY_ENDING_UPDATE);
	}

	public void setEndingUpdate(String update) {
		setString(KEY_ENDING_UPDATE, update);
	}
}
