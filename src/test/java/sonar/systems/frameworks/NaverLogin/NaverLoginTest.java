/*
 * Tests create the Naver login plug-in directly, hand it a plain Robolectric activity and run
 * onCreate, as a host framework would. The Engine shadow of Natives records each engine call. The
 * access token is read back from the OAuthLogin singleton, so assertions can match the token the
 * engine was given.
 */
package sonar.systems.frameworks.NaverLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.OAuthLogin;
import com.sybeza.projectg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.Engine;

/**
 * The Naver login plug-in signs in, refreshes and signs out, and tells the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class NaverLoginTest {

	private Activity activity;
	private NaverLogin plugin;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = new NaverLogin();
		plugin.SetActivity(activity);
		plugin.onCreate(null);
	}

	/**
	 * It copies before clearing because Engine.calls is one shared list. Returning it directly and
	 * then clearing it would hand back an empty list. Each call therefore sees only the engine
	 * calls made since the previous one.
	 */
	private static List<String> engine() {
		Device.settle();
		List<String> calls = new ArrayList<String>(Engine.calls);
		Engine.calls.clear();
		return calls;
	}

	private String token() {
		return OAuthLogin.getInstance().getAccessToken(activity);
	}

	@Test
	public void signingInGivesTheEngineTheTokenThenTheStoredOne() {
		assertFalse(plugin.NaverisSignedIn());
		plugin.NaverSignIn();
		List<String> calls = engine();
		// The engine's int login type is turned into its kLoginType name, so exactly one call is
		// expected: "[CompletedLoginFunc <token> kLoginType_Naver]".
		assertEquals("[CompletedLoginFunc " + token() + " kLoginType_Naver]", calls.toString());
		assertTrue(plugin.NaverisSignedIn());

		String token = token();
		// Signing in while already signed in reports the same stored token again.
		plugin.NaverSignIn();
		assertEquals("[CompletedLoginFunc " + token + " kLoginType_Naver]", engine().toString());
	}

	/**
	 * This writes a zero expires_at into the SharedPreferences file named naver_oauth_ plus the
	 * client id. After that, the plug-in reports that it is not signed in.
	 */
	private void expire() {
		activity.getSharedPreferences("naver_oauth_" + activity.getString(R.string.naver_oauth_client_id), Context.MODE_PRIVATE)
				.edit().putLong("expires_at", 0).commit();
		assertFalse(plugin.NaverisSignedIn());
	}

	@Test
	public void anExpiredTokenIsRefreshedOrTheUserSignsInAgain() {
		plugin.NaverSignIn();
		String old = token();
		engine();
		expire();
		plugin.NaverSignIn();
		List<String> calls = engine();
		// A refresh must produce a token different from the expired one.
		assertNotEquals(old, token());
		assertEquals("[CompletedLoginFunc " + token() + " kLoginType_Naver]", calls.toString());

		// the service refuses the refresh: the login screen signs the user in again
		old = token();
		expire();
		// With the refresh refused, the sign-in falls back to the login screen and still ends with
		// a new token.
		OAuthLogin.testExpireRefreshTokens();
		plugin.NaverSignIn();
		calls = engine();
		assertNotEquals(old, token());
		assertTrue(plugin.NaverisSignedIn());
		assertEquals("[CompletedLoginFunc " + token() + " kLoginType_Naver]", calls.toString());
	}

	@Test
	public void aCancelledLoginTellsTheEngine() {
		OAuthLogin.testUserCancelsNextLogin();
		plugin.NaverSignIn();
		assertEquals("[CanceledLoginFunc]", engine().toString());
		// A cancelled login also shows a toast that starts with the error code.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("errorCode:user_cancel"));
		assertFalse(plugin.NaverisSignedIn());
	}

	@Test
	public void signingOutTellsTheEngine() {
		plugin.NaverSignIn();
		engine();
		plugin.NaverSignOut();
		assertEquals("[CompletedLogoutFunc]", engine().toString());
		assertFalse(plugin.NaverisSignedIn());
	}
}
