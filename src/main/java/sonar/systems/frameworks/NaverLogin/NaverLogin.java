/*
 * Connects the Naver OAuth SDK to native login callbacks. SetActivity must come first, because
 * onCreate uses that activity to build the result handler and to initialize the SDK with the
 * client id, secret and name from string resources. Every other method then uses the static SDK
 * instance. NaverSignIn chooses by login state between a background token refresh, the SDK login
 * screen with the shared handler, and an immediate report of the stored token. Success ends in
 * Natives.CompletedLoginFunc with the Naver login type, a user cancel in CanceledLoginFunc, and
 * sign-out in CompletedLogoutFunc.
 */
package sonar.systems.frameworks.NaverLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sybeza.projectg.Natives;
import com.sybeza.projectg.R;
import com.sybeza.projectg.TOFUtils;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import sonar.systems.frameworks.BaseClass.Framework;

public class NaverLogin extends Framework {
	// SDK 인스턴스를 초기화.
	private static OAuthLogin oAuthLoginInstance_ = null;
	// oAuthLoginHandler 를 startOAuthLoginActivity() 메서드 호출시
	//함께 파라미터로 넘기면 인증 결과를 받을 수 있다.
	private static OAuthLoginHandler oAuthLoginHandler_ = null;
	
	/**
	 * Set by SetActivity and passed to every SDK call as the context; it is null until then.
	 */
	private Activity activity_ = null;
	
	@Override
	public void SetActivity(Activity value) {
		activity_ = value;
	}
	
	/**
	 * Must run before NaverSignIn, NaverSignOut, NaverisSignedIn or NaverOauthRefresh, because
	 * they all dereference the static SDK instance created here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// OAuthLoginHandler 생성
		// startOAuthLoginActivity() 호출시 인자로 넘겨서, OAuthLoginActivity 에서 인증이 성공했는지 여부를
		// 콜백 받기 위해 
		oAuthLoginHandler_ = new OAuthLoginHandler() {
			@Override
			public void run(boolean success) {
				if (success) {
					String accessToken = oAuthLoginInstance_.getAccessToken(activity_);
					oAuthLoginInstance_.getRefreshToken(activity_);
					oAuthLoginInstance_.getExpiresAt(activity_);
					oAuthLoginInstance_.getTokenType(activity_);
					
					// The login type is sent as the enum constant's ordinal, so the native side
					// depends on the order of the kLoginType constants.
					Natives.CompletedLoginFunc(accessToken, TOFUtils.kLoginType.kLoginType_Naver.ordinal());
				} else {
					String errorCode = oAuthLoginInstance_
							.getLastErrorCode(activity_).getCode();
					String errorDesc = oAuthLoginInstance_.getLastErrorDesc(activity_);
					Toast.makeText(activity_, "errorCode:" + errorCode
							+ ", errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
					
					// Only a user cancel is reported to native code; any other error ends with the
					// toast alone.
					if(TextUtils.equals(errorCode, OAuthErrorCode.CLIENT_USER_CANCEL.getCode())) {
						Natives.CanceledLoginFunc();
					}
				}
			}
		};

		// OAuthLogin 을 싱글톤 오브젝트로 초기화
		oAuthLoginInstance_ = OAuthLogin.getInstance();
		oAuthLoginInstance_.init(activity_,
				activity_.getResources().getString(R.string.naver_oauth_client_id),
				activity_.getResources().getString(R.string.naver_oauth_client_secret),
				activity_.getResources().getString(R.string.naver_oauth_client_name));
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
	}

	@Override
	public void onResume() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onDestroy() {
	}
	
	@Override
	public boolean NaverisSignedIn() {
		// Only the OK state counts as signed in, so states that need a refresh or a login return
		// false.
		return oAuthLoginInstance_.getState(activity_) == OAuthLoginState.OK;
	}
	
	@Override
	public void NaverSignIn() {
		OAuthLoginState loginState = oAuthLoginInstance_.getState(activity_);
		if(loginState == OAuthLoginState.NEED_REFRESH_TOKEN){
			NaverOauthRefresh();
		} else if(loginState == OAuthLoginState.NEED_LOGIN){
			oAuthLoginInstance_.startOauthLoginActivity(activity_, oAuthLoginHandler_);
		}else{
			String accessToken = oAuthLoginInstance_.getAccessToken(activity_);
			Natives.CompletedLoginFunc(accessToken, TOFUtils.kLoginType.kLoginType_Naver.ordinal());
		}
	}
	
	@Override
	public void NaverSignOut() {
		// The SDK logout runs before native code is told that the logout completed.
		oAuthLoginInstance_.logout(activity_);
		Natives.CompletedLogoutFunc();
	}
	
	@Override
	public void NaverOauthRefresh() {
		new RefreshTokenTask().execute();
		
	}
	
	private class RefreshTokenTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// refreshAccessToken runs here, off the UI thread, and its result only decides the
			// branch in onPostExecute.
			return oAuthLoginInstance_.refreshAccessToken(activity_);
		}
		
		@Override
		protected void onPostExecute(String res) {
			// A failed refresh (no new token) sends the user to the login screen instead.
			if(TextUtils.isEmpty(res)) {
				oAuthLoginInstance_.startOauthLoginActivity(activity_, oAuthLoginHandler_);
				return;
			}
			// On success the token is read back from the SDK rather than taken from res.
			String accessToken = oAuthLoginInstance_.getAccessToken(activity_);
			Natives.CompletedLoginFunc(accessToken, TOFUtils.kLoginType.kLoginType_Naver.ordinal());
		}
	}
}
