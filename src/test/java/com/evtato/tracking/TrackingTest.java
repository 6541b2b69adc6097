/*
 * Tests the install-referrer broadcast and TATracking's trace calls against the shared tracking
 * server. Each test prepares the device, takes the Robolectric application and clears the server's
 * received list, so index 0 in await means the test's own first request. sendReferrer broadcasts
 * the INSTALL_REFERRER action to this package and settles. The first referrer must be stored,
 * traced to /install.tag and forwarded to the receiver named in the receiver's meta-data. Later
 * referrers must be ignored. Trace methods are also called directly, and each JSON body is checked
 * field by field.
 */
package com.evtato.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.evtato.tagcp.common.InternalStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.StubServer;
import standin.TrackingServer;

/**
 * The install referrer is stored once and traced; TATracking's traces reach the tracking server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	private Application app;
	/**
	 * Shared tracking server whose received list is cleared before every test.
	 */
	private TrackingServer server;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		app = RuntimeEnvironment.getApplication();
		server = StubServer.tracking;
		server.received.clear();
	}

	/**
	 * A null referrer puts the value under the key other, so the broadcast carries no referrer
	 * extra at all.
	 */
	private void sendReferrer(String referrer) {
		// setPackage limits delivery to this application's own receivers.
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		intent.putExtra(referrer == null ? "other" : "referrer", referrer);
		app.sendBroadcast(intent);
		Device.settle();
	}

	/**
	 * Keeps the last intent delivered to it in a static field. Tests set the field to null before
	 * sending, so a null afterwards shows that nothing was forwarded.
	 */
	public static class ForwardReceiver extends BroadcastReceiver {
		static Intent received = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			received = intent;
		}
	}

	@Test
	public void theFirstReferrerIsStoredTracedAndForwarded() throws Exception {
		// Rewrites the installed InstallReferrerReceiver's meta-data so that one entry names
		// ForwardReceiver and another names a class that is not a receiver. The test then checks
		// that the referrer still reaches ForwardReceiver while the second entry is present.
		for (ActivityInfo receiver : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).receivers) {
			if (receiver.name.equals("com.evtato.tagcp.InstallReferrerReceiver")) {
				receiver.metaData = new Bundle();
				receiver.metaData.putString("forward.test", ForwardReceiver.class.getName());
				receiver.metaData.putString("other", "not.a.Receiver");
			}
		}
		ForwardReceiver.received = null;

		sendReferrer("utm_source=first");
		// The stored referrer is the first one, and the install trace carries it together with the
		// device's ANDROID_ID as both adid and userkey.
		assertEquals("utm_source=first", InternalStorage.getReferrer(app));
		JSONObject install = new JSONObject(server.await("/install.tag", 0));
		assertEquals("PROJECTG", install.getString("contentsid"));
		assertEquals("utm_source=first", install.getString("referrer"));
		assertEquals(Device.ANDROID_ID, install.getString("adid"));
		assertEquals(Device.ANDROID_ID, install.getString("userkey"));
		assertEquals("utm_source=first", ForwardReceiver.received.getStringExtra("referrer"));

		ForwardReceiver.received = null;
		// A second referrer changes nothing. The stored value stays the first one, nothing is
		// forwarded, and no second install request arrives at index 1.
		sendReferrer("utm_source=second");
		assertEquals("utm_source=first", InternalStorage.getReferrer(app));
		assertNull(ForwardReceiver.received);
		assertNull(server.await("/install.tag", 1));
	}

	@Test
	public void aBroadcastWithoutReferrerIsIgnored() throws Exception {
		// Without a referrer extra, the stored referrer reads back as empty and no install trace
		// is sent.
		sendReferrer(null);
		assertEquals("", InternalStorage.getReferrer(app));
		assertNull(server.await("/install.tag", 0));
	}

	@Test
	public void tracesReachTheServerWithTheirFields() throws Exception {
		// An empty referrer argument leaves the referrer field out of the body. ad-1 appears as
		// both adid and userkey, and os and model describe the device.
		TATracking.traceInstall("CID", "", "ad-1", "key-1");
		JSONObject install = new JSONObject(server.await("/install.tag", 0));
		assertEquals("ad-1", install.getString("adid"));
		assertEquals("ad-1", install.getString("userkey"));
		assertEquals("android", install.getString("os"));
		assertEquals(Build.MODEL, install.getString("model"));
		assertFalse(install.has("referrer"));

		// Here the adid argument is empty, and key-2 appears as both adid and userkey.
		TATracking.traceLogin("CID", "user-1", "ref", "", "key-2");
		JSONObject login = new JSONObject(server.await("/login.tag", 0));
		assertEquals("user-1", login.getString("userid"));
		assertEquals("key-2", login.getString("adid"));
		assertEquals("key-2", login.getString("userkey"));

		// Empty arguments leave their fields out, so the body has no userkey or charlv, and it has
		// no os either.
		TATracking.traceCharacter("CID", "user-1", "", "", "s1", "c1", "", "3");
		JSONObject character = new JSONObject(server.await("/character.tag", 0));
		assertEquals("s1", character.getString("serverid"));
		assertEquals("3", character.getString("viplv"));
		assertFalse(character.has("userkey") || character.has("charlv") || character.has("os"));

		// The purchase body keeps the product id, price and currency code, leaves out viplv
		// because its argument is empty, and adds a positive time.
		TATracking.tracePurchase("CID", "user-1", "s1", "c1", "5", "", "gem_100", "Gems", "1100", "KRW");
		JSONObject purchase = new JSONObject(server.await("/purchase.tag", 0));
		assertEquals("gem_100", purchase.getString("productid"));
		assertEquals("1100", purchase.getString("productprice"));
		assertEquals("KRW", purchase.getString("productpricecurrencycode"));
		assertFalse(purchase.has("viplv"));
		assertTrue(purchase.getLong("time") > 0);
	}
}
