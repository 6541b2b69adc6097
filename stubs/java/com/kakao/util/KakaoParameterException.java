/*
 * Stand-in for the Kakao SDK's exception: a message part is missing or empty.
 */
package com.kakao.util;

public class KakaoParameterException extends Exception {

	public KakaoParameterException(String message) {
		super(message);
	}
}
