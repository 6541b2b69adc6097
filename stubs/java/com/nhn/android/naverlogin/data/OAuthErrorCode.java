/*
 * Stand-in for the Naver login SDK's error codes.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
	NONE("none"),
	CLIENT_USER_CANCEL("user_cancel"),
	NO_REFRESH_TOKEN("no_refresh_token"),
	INVALID_REFRESH_TOKEN("invalid_refresh_token");

	private final String code;

	OAuthErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
