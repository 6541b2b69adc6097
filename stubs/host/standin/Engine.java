/*
 * Stand-in for the game engine, the C++ side behind Natives' native methods: a Robolectric shadow of
 * Natives. GetStore answers from the setting projectg.store (Google, OneStore or NaverStore; Google
 * when unset). Every call the engine gets is recorded in calls and logged. Natives that it does not
 * shadow return 0 or null.
 */
package standin;

import android.util.Log;

import com.sybeza.projectg.Natives;
import com.sybeza.projectg.TOFUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(Natives.class)
public class Engine {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String call) {
		calls.add(call);
		Log.d("Engine", call);
	}

	@Implementation
	protected static int GetStore() {
		String store = System.getProperty("projectg.store", "Google");
		record("GetStore " + store);
		return TOFUtils.kIapType.valueOf("kIapType_" + store).ordinal();
	}

	@Implementation
	protected static void VerifyBilling(String signedData, String signature, String payload) {
		record("VerifyBilling " + payload + " " + signedData);
	}

	@Implementation
	protected static void PaymentProducts(String jsonProducts, String gkey, int cntProducts) {
		record("PaymentProducts " + jsonProducts + " " + gkey + " " + cntProducts);
	}

	@Implementation
	protected static void CompletedLoginFunc(String token, int uidType) {
		record("CompletedLoginFunc " + token + " " + TOFUtils.kLoginType.values()[uidType]);
	}

	@Implementation
	protected static void CanceledLoginFunc() {
		record("CanceledLoginFunc");
	}

	@Implementation
	protected static void CompletedLogoutFunc() {
		record("CompletedLogoutFunc");
	}

	@Implementation
	protected static void CallQuit() {
		record("CallQuit");
	}
}
