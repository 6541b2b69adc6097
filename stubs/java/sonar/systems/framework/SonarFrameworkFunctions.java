/*
 * Stand-in for the game framework's SonarFrameworkFunctions (outside code): SendGAEvent records the
 * analytics event it is sent as a log line and no more.
 */
package sonar.systems.framework;

import android.util.Log;

public class SonarFrameworkFunctions {

	public static void SendGAEvent(String category, String action, String label, long value) {
		Log.d("SonarFramework", "SendGAEvent " + category + " | " + action + " | " + label + " | " + value);
	}
}
