/*
 * Tests AppActivity's startup and the static Natives methods, checking their effects on views,
 * dialogs, started intents, permissions, notifications and the Engine.calls record. setUp selects
 * the Google store and launches AppActivity with the package's launch intent, so every test starts
 * from a running game. tearDown restores the default time zone, which setHour replaces. dialog and
 * press wrap two common steps: reading the newest alert dialog and pressing a labeled key on the
 * game keyboard. The notification tests run TOFService for one start command and poll for a
 * notification in a given slot.
 */
package com.sybeza.projectg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtato.tagcp.CpActivity;
import com.evtato.tagcp.ui.CpExitDialog;
import com.sybeza.iaphelper.GoogleIap.GoogleInAppPurchase;
import com.telnodor.tagkakaolink.LinkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;

import standin.Device;
import standin.Engine;

/**
 * The game's start and the Java side that the engine calls through Natives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * JUnit creates a new instance for every test, so this captures the default zone before the
	 * test changes it. tearDown puts it back.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		System.setProperty("projectg.store", "Google");
		// The launch intent resolves to the activity that this package declares as its launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		game = (AppActivity) Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		Device.settle();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(timeZone);
	}

	/**
	 * Settles first so that a dialog posted asynchronously exists, then returns the newest
	 * AlertDialog, or null if none was shown.
	 */
	private static AlertDialog dialog() {
		Device.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Finds the first key on the current layout whose label equals label and sends its primary
	 * code to the listener for the current language, the Korean listener when korean_ is set. A
	 * key with a null label compares as the text null. The test fails when no key matches.
	 */
	private static void press(TOFKeyboardView keyboard, String label) {
		for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
			if (label.equals(String.valueOf(key.label))) {
				KeyboardView.OnKeyboardActionListener listener = keyboard.korean_ ? keyboard.keyListener_kor : keyboard.keyListener_eng;
				listener.onKey(key.codes[0], key.codes);
				return;
			}
		}
		fail("no key " + label);
	}

	@Test
	public void theLauncherStartsTheGameWithItsViewKeyboardStoreAndService() {
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_view).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.keyboard).getVisibility());
		assertTrue(game.GetIapHelper().GetIap() instanceof GoogleInAppPurchase);
		// The first engine call at startup reports the selected store.
		assertEquals("GetStore Google", Engine.calls.get(0));
		assertEquals(TOFService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
		assertNotNull(game.prefManager_);
	}

	@Test
	public void keyboardKeysTypeIntoTheGameView() {
		TOFKeyboardView keyboard = (TOFKeyboardView) game.findViewById(R.id.keyboard);
		press(keyboard, "h");
		press(keyboard, "i");
		// ← deletes the last character, so h, i, ←, o leaves ho.
		press(keyboard, "←");
		press(keyboard, "o");
		assertEquals("ho", ((EditText) game.findViewById(R.id.game_view)).getText().toString());
	}

	@Test
	@Config(qualifiers = "ko")
	public void aKoreanDeviceGetsTheKoreanKeysSendingTheSameCodes() {
		TOFKeyboardView keyboard = (TOFKeyboardView) game.findViewById(R.id.keyboard);
		assertTrue(keyboard.korean_);
		press(keyboard, "ㅗ");
		press(keyboard, "ㅑ");
		assertEquals("hi", ((EditText) game.findViewById(R.id.game_view)).getText().toString());
	}

	@Test
	public void theEnginesDialogsShowTheirTextsAndDefaultButtonWords() {
		// Empty button texts fall back to the default positive word, and the negative button is
		// hidden.
		Natives.SendDialogMessage("제목", "내용", "", "", 0);
		AlertDialog one = dialog();
		assertEquals("제목", shadowOf(one).getTitle());
		assertEquals("내용", shadowOf(one).getMessage());
		assertEquals("확인", one.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		// The CDN dialog keeps both buttons, and its empty negative text falls back to the default
		// word.
		Natives.ShowCDNDownLoadDialog("받기", "");
		AlertDialog two = dialog();
		assertEquals("받기", two.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("취소", two.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		Natives.ShowNetworkDialog();
		assertEquals(game.getString(R.string.network_message), shadowOf(dialog()).getMessage());

		Natives.ShowVersionCheckDialog();
		// Confirming the version dialog opens the game's own store page.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals("market://details?id=com.sybeza.projectg", shadowOf(game).getNextStartedActivity().getDataString());

		// 1 shows a progress dialog and 0 dismisses it.
		Natives.ShowProgressDialog(1);
		Device.settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		Natives.ShowProgressDialog(0);
		Device.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void quitAsksWithTheExitPopupAndItsOkTellsTheEngine() {
		// quit only shows the exit popup. CallQuit reaches the engine only when OK is pressed, and
		// that also finishes the activity.
		Natives.quit();
		Device.settle();
		CpExitDialog popup = (CpExitDialog) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertFalse(Engine.calls.contains("CallQuit"));
		// OK is reached by position: in the content's first child, the second child holds the
		// buttons, and OK is the first of them.
		android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		Button ok = (Button) buttons.getChildAt(0);
		assertEquals("OK", ok.getText());
		ok.performClick();
		assertTrue(Engine.calls.contains("CallQuit"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void theDeviceCallsAnswerFromTheDevice() throws Exception {
		// The OBB path is main.<OBB version>.<package>.obb inside the OBB directory, with version
		// 1.
		assertEquals(game.getObbDir().getPath() + "/main.1.com.sybeza.projectg.obb", Natives.GetOBBPath());
		assertEquals("1", Natives.GetOBBVersion());
		assertEquals("en", Natives.GetDeviceLanguage());
		String adId = Natives.GetGoogldADID("");
		// The advertising id has 36 characters, the length of a UUID's text form, and a second
		// call returns the same value.
		assertEquals(36, adId.length());
		assertEquals(adId, Natives.GetGoogldADID(""));

		// Once READ_PHONE_STATE is granted, the line number comes from the telephony manager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		assertEquals("01012345678", Natives.GetDeviceNumber());

		// PermissionOK asks for GET_ACCOUNTS but not for READ_PHONE_STATE, which is already
		// granted, and not for INTERNET.
		Natives.PermissionOK();
		String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
		assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.GET_ACCOUNTS));
		assertFalse(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
		assertFalse(java.util.Arrays.asList(asked).contains(Manifest.permission.INTERNET));

		// The screenshot path is passed to the media scanner.
		Natives.screenshotWrite("/sdcard/Pictures/shot.png");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/shot.png"));

		// DoHighSpecFrame sets the window's preferred refresh rate to the highest rate the display
		// supports.
		Natives.DoHighSpecFrame();
		Device.settle();
		float highest = 0;
		for (float rate : game.getWindowManager().getDefaultDisplay().getSupportedRefreshRates()) {
			highest = Math.max(highest, rate);
		}
		assertEquals(highest, game.getWindow().getAttributes().preferredRefreshRate, 0.001f);
	}

	@Test
	public void googleLoginUsesTheDevicesGoogleAccount() {
		// With no Google account, login shows the not-ready message and reports nothing to the
		// engine. After an account of type com.google is added, login reports that account's name
		// with kLoginType_Google.
		Natives.GoogleLogin();
		assertEquals(game.getString(R.string.google_ready_message), shadowOf(dialog()).getMessage());
		assertTrue(Engine.calls.toString(), !Engine.calls.toString().contains("CompletedLoginFunc"));

		shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
		Natives.GoogleLogin();
		assertTrue(Engine.calls.contains("CompletedLoginFunc player@example.com kLoginType_Google"));
	}

	@Test
	public void theEngineOpensPromotionKakaoShareAndTheCafe() {
		// The promotion activity receives the user key and the character id as extras.
		Natives.ShowTAGCrossPopup("user-key", "hero");
		Intent promotion = shadowOf(game).getNextStartedActivity();
		assertEquals(CpActivity.class.getName(), promotion.getComponent().getClassName());
		assertEquals("user-key", promotion.getStringExtra("userKey"));
		assertEquals("hero", promotion.getStringExtra("characterId"));

		// The share intent carries the device's ANDROID_ID as uid, the advertising id, and the
		// server id argument unchanged.
		Natives.DoKakaoShare("server 3");
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(LinkActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(Device.ANDROID_ID, share.getStringExtra("uid"));
		assertEquals(Natives.GetGoogldADID(""), share.getStringExtra("adid"));
		assertEquals("server 3", share.getStringExtra("serverid"));

		// ToggleCafe with 0 hides the cafe button and with 1 brings it back. Its click then opens
		// cafe_url.
		Natives.ToggleCafe("0");
		Device.settle();
		assertEquals(View.GONE, game.findViewById(R.id.cafe_button).getVisibility());
		Natives.ToggleCafe("1");
		Device.settle();
		game.findViewById(R.id.cafe_button).performClick();
		assertEquals(game.getString(R.string.cafe_url), shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void aesDecryptGivesBackWhatEncryptWasGivenWithTheSameKeyOnly() throws Exception {
		// Decrypting with the same 16-character key returns the original text. A different key
		// makes decryption throw BadPaddingException.
		String secret = Natives.aes_encrypt("환상소녀 save data", "0123456789abcdef");
		assertEquals("환상소녀 save data", Natives.aes_decrypt(secret, "0123456789abcdef"));
		try {
			Natives.aes_decrypt(secret, "fedcba9876543210");
			fail("a wrong key decrypted");
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void analyticsCallsReachTheirServices() {
		// Each tracking call writes to a Device log. The three adbrix kinds become
		// firstTimeExperience, retention and buy lines, and the unknown kind writes nothing.
		Natives.eventTrack("stage", "clear", 3);
		Natives.PurchaseTracking("gem_100", 1100);
		Natives.EventTracking("adbrix_once_event", "tutorial");
		Natives.EventTracking("adbrix_retention", "day2");
		Natives.EventTracking("adbrix_buy_event", "gem");
		Natives.EventTracking("unknown", "none");
		assertTrue(Device.log("Analytics").contains("trackEvent stage clear 3"));
		// The purchase line shows the product id twice, price 1100.0 in KR_KRW, no discount and
		// quantity 1.
		assertEquals("purchase gem_100 {gem_100, gem_100, 1100.0 KR_KRW, discount 0.0, x1, price} MobilePayment\n"
				+ "firstTimeExperience tutorial\nretention day2\nbuy gem\n", Device.log("IgawAdbrix"));
		assertNotNull(Natives.GetFirebaseToken());
	}

	/**
	 * Sets the default zone to a fixed offset that makes the current local hour equal hour. At
	 * 03:00 UTC, hour 12 gives ((12-3)%24+24)%24 = 9, so UTC+9. At 20:00 UTC it gives 16, which is
	 * over 12 and becomes -8, so offsets stay within -11 to +12.
	 */
	private static void setHour(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((hour - utcHour) % 24 + 24) % 24;
		TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "check-time"));
	}

	/**
	 * Creates TOFService and sends it one start command. Then it checks the notification manager
	 * for a notification with id slot up to 50 times, sleeping 10 ms and settling between checks.
	 * The service is destroyed before whatever was found, possibly null, is returned.
	 */
	private static Notification checkTimeNotification(int slot) throws Exception {
		ServiceController<TOFService> service = Robolectric.buildService(TOFService.class).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int wait = 0; wait < 50 && shadowOf(notifications).getNotification(slot) == null; wait++) {
			Thread.sleep(10);
			Device.settle();
		}
		service.destroy();
		return shadowOf(notifications).getNotification(slot);
	}

	@Test
	public void atACheckTimeTheServicePostsItsNotificationOncePerDay() throws Exception {
		setHour(12);
		Notification notification = checkTimeNotification(1);
		// At hour 12 the notification in slot 1 carries CheckTimeSubstances[1] and opens
		// AppActivity.
		assertEquals(TOFUtils.CheckTimeSubstances[1], shadowOf(notification).getContentText());
		assertEquals(R.mipmap.icon_small, notification.getSmallIcon().getResId());
		assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After the notifications are cleared, a second run in the same hour posts nothing,
		// because this check time was already sent today.
		assertNull(checkTimeNotification(1));
	}

	@Test
	public void theCheckTimeAlarmSwitchedOffPostsNothing() throws Exception {
		setHour(8);
		// With the alarm switched off, the check time at hour 8 posts nothing in slot 0.
		Natives.SetCheckTimeAlarm(0);
		assertNull(checkTimeNotification(0));
	}

	@Test
	public void aNewDayResetsTheSentCheckTimes() {
		PreferenceManagers prefs = new PreferenceManagers(game);
		TOFServiceThread thread = new TOFServiceThread(null, prefs);
		// Marks the third check time as sent, both in the thread's array and in preferences.
		thread.isSends[2] = true;
		prefs.SetBoolField(game.getString(R.string.tof_checktime_third), true);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		// Tomorrow counts as a new day, which clears the sent flag in both places. A second call
		// with the same date returns false because that day is no longer new.
		assertTrue(thread.CheckDate(tomorrow));
		assertFalse(thread.isSends[2]);
		assertFalse(prefs.GetBoolField(game.getString(R.string.tof_checktime_third), true));
		assertFalse(thread.CheckDate(tomorrow));
	}
}
