/*
 * Stand-in for the Naver login SDK's login states.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
	NEED_INIT,
	NEED_LOGIN,
	NEED_REFRESH_TOKEN,
	OK,
}
