/*
 * Declares the shared text IDs 1 to 5 and returns the string for an ID in Korean or English,
 * chosen from the locale of the given Context's resources.
 */
package com.evtato.tagcp.resource;

import android.content.Context;

import com.evtato.tagcp.common.LOG;

import java.util.Locale;

public class CpTextManager {

	/**
	 * These values are the case labels in CpTextEnglish and CpTextKorea, so each ID must stay
	 * unique and match there.
	 */
	public static final int TEXT_OK                      						= 1;
	public static final int TEXT_CANCEL                  						= 2;
	public static final int TEXT_TODAY_NOT_SHOW          						= 3;
	public static final int TEXT_EXIT_GAME                						= 4;
	public static final int TEXT_LOADING                						= 5;

	/**
	 * 디바이스 Locale 설정에 따른 TEXT 리턴
	 */
	public static String getText(Context context, int textID){
		
		Locale l = context.getResources().getConfiguration().locale;
		LOG.debug("++ locale : " + l.toString());
		
		String resText = null;
		
		// The match is on the locale's string form, so "ko" or "ko_KR" selects Korean while
		// "en_US" or "ja_JP" falls through to English.
		if(l.toString().startsWith("ko")){
			// 한국어일경우
			resText = CpTextKorea.getString(textID);
		} else {
			// 기본 영문
			resText = CpTextEnglish.getString(textID);
		}
		
		return resText;
	}
}
