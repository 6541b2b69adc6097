/*
 * Stand-in for the Naver App Store billing SDK's exception: a purchase's JSON could not be read.
 */
package com.naver.android.appstore.iap;

public class NIAPHelperException extends Exception {

	public NIAPHelperException(String message) {
		super(message);
	}
}
