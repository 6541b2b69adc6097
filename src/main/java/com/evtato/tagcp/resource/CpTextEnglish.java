/*
 * Maps the integer text IDs declared in CpTextManager to fixed English strings; CpTextManager uses
 * it for every device locale whose name does not start with "ko".
 */
package com.evtato.tagcp.resource;

public class CpTextEnglish {

	private static final String TEXT_OK                      				= "OK";
	private static final String TEXT_CANCEL                  				= "Cancel";
	private static final String TEXT_TODAY_NOT_SHOW          				= "Do not show again for today";
	private static final String TEXT_EXIT_GAME               				= "Do you want to exit the game?";
	private static final String TEXT_LOADING								= "Loading...";

	/**
	 * English 텍스트 조회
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
