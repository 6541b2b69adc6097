/*
 * Stand-in for the game framework's plug-in base class (outside code): the methods a plug-in such as
 * NaverLogin overrides, each doing nothing until a plug-in overrides it.
 */
package sonar.systems.frameworks.BaseClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Framework {

	public void SetActivity(Activity value) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public boolean NaverisSignedIn() {
		return false;
	}

	public void NaverSignIn() {
	}

	public void NaverSignOut() {
	}

	public void NaverOauthRefresh() {
	}
}
