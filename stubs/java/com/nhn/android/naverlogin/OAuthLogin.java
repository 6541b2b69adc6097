/*
 * Stand-in for the Naver login SDK (a sign-in service that can't be reached here). Tokens and their
 * expiry are kept per app in its preferences. The login screen is a stand-in too: the user signs in
 * and gets new tokens, unless a test's own call (testUserCancelsNextLogin) makes the user cancel. The
 * service keeps the refresh tokens it issued; a refresh with any other one fails.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OAuthLogin {

	private static final long TOKEN_LIFETIME_SECONDS = 3600;
	private static final OAuthLogin instance = new OAuthLogin();
	private static boolean userCancelsNextLogin = false;
	private static final Set<String> issuedRefreshTokens = Collections.synchronizedSet(new HashSet<String>());

	private String clientId = null;
	private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

	public static OAuthLogin getInstance() {
		return instance;
	}

	/** For tests only: the user cancels on the next login screen. */
	public static void testUserCancelsNextLogin() {
		userCancelsNextLogin = true;
	}

	/** For tests only: the service drops every refresh token it issued, as when they expire. */
	public static void testExpireRefreshTokens() {
		issuedRefreshTokens.clear();
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("naver_oauth_" + clientId, Context.MODE_PRIVATE);
	}

	/**
	 * This stub keeps only the client id and ignores clientSecret and clientName, unlike the Naver
	 * login SDK, which sends the client secret with its token requests.
	 */
	public void init(Context context, String clientId, String clientSecret, String clientName) {
		this.clientId = clientId;
	}

	public OAuthLoginState getState(Context context) {
		if (clientId == null) {
			return OAuthLoginState.NEED_INIT;
		}
		if (getRefreshToken(context) == null) {
			return OAuthLoginState.NEED_LOGIN;
		}
		if (getExpiresAt(context) <= System.currentTimeMillis() / 1000) {
			return OAuthLoginState.NEED_REFRESH_TOKEN;
		}
		return OAuthLoginState.OK;
	}

	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		if (userCancelsNextLogin) {
			userCancelsNextLogin = false;
			lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
			handler.sendEmptyMessage(0);
			return;
		}
		String refreshToken = UUID.randomUUID().toString();
		issuedRefreshTokens.add(refreshToken);
		prefs(activity).edit().putString("refresh_token", refreshToken).commit();
		issueAccessToken(activity);
		handler.sendEmptyMessage(1);
	}

	private String issueAccessToken(Context context) {
		String accessToken = UUID.randomUUID().toString();
		prefs(context).edit()
				.putString("access_token", accessToken)
				.putLong("expires_at", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS)
				.commit();
		lastErrorCode = OAuthErrorCode.NONE;
		return accessToken;
	}

	public String refreshAccessToken(Context context) {
		if (getRefreshToken(context) == null) {
			lastErrorCode = OAuthErrorCode.NO_REFRESH_TOKEN;
			return null;
		}
		if (!issuedRefreshTokens.contains(getRefreshToken(context))) {
			lastErrorCode = OAuthErrorCode.INVALID_REFRESH_TOKEN;
			return null;
		}
		return issueAccessToken(context);
	}

	public void logout(Context context) {
		prefs(context).edit().clear().commit();
	}

	public String getAccessToken(Context context) {
		return prefs(context).getString("access_token", null);
	}

	public String getRefreshToken(Context context) {
		return prefs(context).getString("refresh_token", null);
	}

	public long getExpiresAt(Context context) {
		return prefs(context).getLong("expires_at", 0);
	}

	public String getTokenType(Context context) {
		return getAccessToken(context) == null ? null : "bearer";
	}

	public OAuthErrorCode getLastErrorCode(Context context) {
		return lastErrorCode;
	}

	public String getLastErrorDesc(Context context) {
		return lastErrorCode == OAuthErrorCode.CLIENT_USER_CANCEL ? "the user cancelled the login" : "";
	}
}
