package com.telnodor.tagkakaolink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.Device;

/**
 * createKakaoLink starts LinkActivity, which sends the link server's messages for the content through
 * KakaoTalk, or offers the store when KakaoTalk is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class KakaoLinkTest {

	private Activity host;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private LinkActivity share(String uid) {
		TAGManager.getInstance().createKakaoLink(host, uid, "ad-1", "7");
		// Settling after setup is needed because the messages arrive on background work; without
		// it, the started intents and the dialog would not exist yet when the caller checks.
		LinkActivity link = Robolectric.buildActivity(LinkActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		Device.settle();
		return link;
	}

	@Test
	public void eachMessageOfTheContentIsSentThroughKakaoTalk() throws Exception {
		Device.install("com.kakao.talk");
		LinkActivity link = share("u-1");

		Set<String> links = new HashSet<String>();
		// The loop drains every intent the LinkActivity started and stops when
		// getNextStartedActivity gives null. Each message travels as a JSON array in the "message"
		// query parameter of the intent's data URI. Part 0 is a text part and part 2 carries the
		// link url.
		for (Intent sent = shadowOf(link).getNextStartedActivity(); sent != null; sent = shadowOf(link).getNextStartedActivity()) {
			assertEquals("com.kakao.talk", sent.getPackage());
			JSONArray message = new JSONArray(Uri.parse(sent.getDataString()).getQueryParameter("message"));
			assertEquals("text", message.getJSONObject(0).getString("type"));
			links.add(message.getJSONObject(2).getString("url"));
		}
		// Comparing as sets ignores the order of sending. Both links carry the uid, ad id and
		// server id passed to createKakaoLink: u-1, ad-1 and 7.
		assertEquals(new HashSet<String>(Arrays.asList("https://link.example/projectg/invite?userid=u-1&adid=ad-1&serverid=7",
				"https://link.example/projectg/reward?userid=u-1&adid=ad-1&serverid=7")), links);
		assertTrue(link.isFinishing());
	}

	@Test
	public void withoutKakaoTalkADialogOffersTheStore() {
		LinkActivity link = share("u-2");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message begins with a Korean notice that KakaoTalk is not installed.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("카카오톡이 설치되어 있지 않습니다."));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		// The positive button opens KakaoTalk's store page through a market: URI, and the activity
		// finishes.
		assertEquals("market://details?id=com.kakao.talk", shadowOf(link).getNextStartedActivity().getDataString());
		assertTrue(link.isFinishing());

		// A second share with the same uid shows the dialog again. Its negative button starts
		// nothing but still finishes the activity.
		LinkActivity again = share("u-2");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.settle();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aContentWithoutMessagesSendsNothing() {
		Device.install("com.kakao.talk");
		Device.contentId("NOMESSAGES");
		LinkActivity link = share("u-3");
		assertNull(shadowOf(link).getNextStartedActivity());
		// When nothing is sent, the activity stays open.
		assertFalse(link.isFinishing());
	}

	@Test
	public void anEmptyUserIdStartsNothing() {
		// With an empty user id, the host starts no activity at all, so no LinkActivity is built.
		TAGManager.getInstance().createKakaoLink(host, "", "ad-1", "7");
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
