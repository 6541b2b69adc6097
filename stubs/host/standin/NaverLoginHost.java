/*
 * Example of the game framework's host (outside code), which loads the Naver login plug-in: it makes
 * the plug-in by its class name, hands it the activity, runs its lifecycle and calls sign-in, sign-out
 * and refresh as the game would, printing what the engine is told after each call.
 * Run: mvn test -Dtest=NaverLoginHost
 */
package standin;

import android.app.Activity;

import com.sybeza.projectg.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sonar.systems.frameworks.BaseClass.Framework;

@RunWith(RobolectricTestRunner.class)
public class NaverLoginHost {

	private int seen = 0;

	private void report(String call, Framework plugin) {
		Device.settle();
		System.out.println(call + " -> signed in: " + plugin.NaverisSignedIn());
		for (; seen < Engine.calls.size(); seen++) {
			System.out.println("  [engine] " + Engine.calls.get(seen));
		}
	}

	@Test
	public void run() throws Exception {
		Device.prepare();
		Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		seen = Engine.calls.size();

		Framework plugin = (Framework) Class.forName("sonar.systems.frameworks.NaverLogin.NaverLogin").getDeclaredConstructor().newInstance();
		plugin.SetActivity(activity);
		plugin.onCreate(null);
		plugin.onStart();
		plugin.onResume();
		report("onCreate", plugin);

		plugin.NaverSignIn();
		report("NaverSignIn (login screen)", plugin);
		plugin.NaverSignIn();
		report("NaverSignIn (signed in)", plugin);
		plugin.NaverOauthRefresh();
		report("NaverOauthRefresh", plugin);
		plugin.NaverSignOut();
		report("NaverSignOut", plugin);

		plugin.onPause();
		plugin.onStop();
		plugin.onDestroy();
	}
}
