/*
 * Maps the integer text IDs declared in CpTextManager to fixed Korean strings; CpTextManager uses
 * it when the device locale name starts with "ko".
 */
package com.evtato.tagcp.resource;

public class CpTextKorea {

	private static final String TEXT_OK                      				= "확인";
	private static final String TEXT_CANCEL                  				= "취소";
	private static final String TEXT_TODAY_NOT_SHOW          				= "오늘하루 보지 않기";
	private static final String TEXT_EXIT_GAME               				= "게임을 종료하시겠습니까?";
	private static final String TEXT_LOADING               					= "이벤트 확인 중 입니다.";

	/**
	 * Korea 텍스트 조회
	 */
	public static String getString(int textID){
		
		String resText = null;
		
		switch(textID){
		
			case CpTextManager.TEXT_OK: 						resText = TEXT_OK; break;
			case CpTextManager.TEXT_CANCEL: 						resText = TEXT_CANCEL; break;
			case CpTextManager.TEXT_TODAY_NOT_SHOW: 				resText = TEXT_TODAY_NOT_SHOW; break;
			case CpTextManager.TEXT_EXIT_GAME: 					resText = TEXT_EXIT_GAME; break;
			case CpTextManager.TEXT_LOADING: 					resText = TEXT_LOADING; break;
			// Any ID outside 1 to 5 gives null, so callers get null rather than a fallback string.
			default: resText = null; break;
		}
		
		return resText;
	}
}
