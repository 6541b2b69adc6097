/*
 * Drives the SDK's test activity under Robolectric by clicking its buttons, then checks the
 * dialogs, toasts, started intents, text views and tracking requests that result. Each test starts
 * from Device.prepare and a newly built, resumed TAMainActivity. tap clicks a view and then calls
 * Device.settle, so posted work can run before the assertions. Dialog contents are found by
 * walking the dialog's decor view tree with views and find. Promotion fixtures are built with
 * cache and persisted with saveCache before the screen acts on them.
 */
package com.evtato.tagcp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.tagcp.CpManager;
import com.evtato.tagcp.common.CpPreferenceManager;
import com.evtato.tagcp.common.InternalStorage;
import com.evtato.tagcp.data.CpPromotionManager;
import com.evtato.tagcp.data.CpPromotionProduct;
import com.evtato.tagcp.ui.CpExitDialog;
import com.evtato.tagcp.ui.CpNoticeDialog;
import com.sybeza.projectg.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.StubServer;

/**
 * The SDK's test screen and what its buttons reach: exit popup, notice dialog, reward completion, log
 * and tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkScreenTest {

	/**
	 * Activity under test, rebuilt by setUp before every test.
	 */
	private TAMainActivity screen;

	@Before
	public void setUp() throws Exception {
		// Runs before the activity is built, because setup() carries the activity through create,
		// start and resume in one call.
		Device.prepare();
		screen = Robolectric.buildActivity(TAMainActivity.class).setup().get();
	}

	/**
	 * Clicks the view with the given id, then settles so that dialogs, toasts or requests posted
	 * by the click get a chance to run before the caller asserts.
	 */
	private void tap(int id) {
		screen.findViewById(id).performClick();
		Device.settle();
	}

	/**
	 * Adds view and then all of its descendants to views, depth first with each parent before its
	 * children, and returns the same list. A view that is not a ViewGroup adds only itself.
	 */
	private static List<View> views(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), views);
			}
		}
		return views;
	}

	/**
	 * Returns the first view, in the order views gives, that is an instance of type and, when text
	 * is not null, whose text equals text exactly. Returns null when nothing matches. A non-null
	 * text only works with TextView types such as Button, because the match casts to TextView.
	 */
	private static View find(Dialog dialog, Class<?> type, String text) {
		for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
			if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Builds a product with the given id and type and adds it to the singleton manager's in-memory
	 * lists. Type "P" goes to the promotion list and every other type to the event list. The open
	 * time comes before the update time and the close time comes far after it. Package name and
	 * marketing URL are empty.
	 */
	private static void cache(String prid, String type) {
		CpPromotionProduct product = new CpPromotionProduct();
		product.setPromotionId(prid);
		product.setType(type);
		product.setPackageName("");
		product.setMarkettingUrl("");
		product.setOpenTime("2026-01-01");
		product.setCloseTime("2099-12-31");
		product.setUpdateTime("2026-12-01");
		if (type.equals("P")) {
			CpPromotionManager.getInstance().addPromotionProduct(product);
		} else {
			CpPromotionManager.getInstance().addEventProduct(product);
		}
	}

	/**
	 * Saves the manager's current lists first and then empties both in-memory lists, so afterwards
	 * the products exist only in the saved copy.
	 */
	private void saveCache() {
		CpPromotionManager.getInstance().savePromotionInfo(screen);
		CpPromotionManager.getInstance().removeEventList();
		CpPromotionManager.getInstance().removePromotionList();
	}

	@Test
	public void theTestScreenStartsWithTheSdkVersionAndApplicationId() {
		// All three text views are filled during setup, so no tap is needed before reading them.
		assertEquals("TAGSDK version : 2.7.0 (2016-09-02 01:00:00)", ((TextView) screen.findViewById(R.id.text_device_properties)).getText().toString());
		assertEquals("Application ID : PROJECTG", ((TextView) screen.findViewById(R.id.text_log)).getText().toString());
		assertEquals("Real Server...", ((TextView) screen.findViewById(R.id.text_main_marketing_test)).getText().toString());
	}

	@Test
	public void backAsksWithTheExitPopupWhoseOkClosesTheScreen() {
		// Back opens a CpExitDialog. Cancel must dismiss it without finishing the activity.
		screen.onBackPressed();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof CpExitDialog);
		assertTrue(find(popup, TextView.class, "Do you want to exit the game?") != null);
		find(popup, Button.class, "Cancel").performClick();
		assertFalse(popup.isShowing());
		assertFalse(screen.isFinishing());

		// The exit button opens the same popup, and OK finishes the activity.
		tap(R.id.button_main_marketing_show_exit_popup);
		find(ShadowDialog.getLatestDialog(), Button.class, "OK").performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theExitPopupShowsTheEndingImageWhichOpensTheEndingLink() throws Exception {
		// An ending image in the files directory and an ending link in preferences make the popup
		// show an ImageView. Clicking that image starts an ACTION_VIEW intent whose data is the
		// stored link.
		Files.copy(new File(System.getProperty("stub.data"), "pages/ending.jpg").toPath(), new File(screen.getFilesDir(), "ending.jpg").toPath());
		new CpPreferenceManager(screen).setEndingLink("market://details?id=com.example.partnergame");
		tap(R.id.button_main_marketing_show_exit_popup);
		// A null text matches the first ImageView in the popup's tree.
		find(ShadowDialog.getLatestDialog(), ImageView.class, null).performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.example.partnergame", opened.getDataString());
	}

	@Test
	public void theNoticeButtonShowsTheSavedNoticePageUntilX() throws Exception {
		// The notice is cached as event type N and saved. Its page is written as <promotion
		// id>.html in the files directory.
		cache("E100", "N");
		saveCache();
		Files.write(new File(screen.getFilesDir(), "E100.html").toPath(), "<html>notice</html>".getBytes());

		tap(R.id.button_main_marketing_notice_dialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof CpNoticeDialog);
		WebView page = (WebView) find(notice, WebView.class, null);
		assertEquals("file://" + new File(screen.getFilesDir(), "E100.html").getPath(), shadowOf(page).getLastLoadedUrl());
		find(notice, Button.class, "X").performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void withoutANoticeOrItsPageTheNoticeButtonOnlyToasts() {
		// With no event in memory and the cache file deleted, the button only shows the plain
		// no-notice toast.
		CpPromotionManager.getInstance().removeEventList();
		InternalStorage.deleteCacheFile(screen);
		tap(R.id.button_main_marketing_notice_dialog);
		assertEquals("공지사항이 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());

		// The event now exists but E100.html was never written, so the toast carries the (f)
		// suffix instead.
		cache("E100", "N");
		tap(R.id.button_main_marketing_notice_dialog);
		assertEquals("공지사항이 존재하지 않습니다.(f)", ShadowToast.getTextOfLatestToast());
		// The manager is reached through getInstance, so its lists carry over into later tests
		// unless they are cleared here.
		CpPromotionManager.getInstance().removeEventList();
	}

	@Test
	public void aRewardResultIsCompletedAndShown() throws Exception {
		cache("P300", "P");
		saveCache();
		Intent reward = new Intent()
				.putExtra(CpManager.PROMOTION_INTENT_REWARD_PROMOTION_ID, "P300")
				.putExtra(CpManager.PROMOTION_INTENT_REWARD_ITEM, "gem_100")
				.putExtra(CpManager.PROMOTION_INTENT_REWARD_SERVER_ID, "server_01")
				.putExtra(CpManager.PROMOTION_INTENT_REWARD_CHARACTER_ID, "hero");
		// The marketing button starts an activity. receiveResult then returns that started intent
		// with PROMOTION_ACTIVITY_FINISH and the reward extras, as if that activity had finished.
		tap(R.id.button_main_marketing_show_marketing);
		shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivity(), CpManager.PROMOTION_ACTIVITY_FINISH, reward);
		Device.settle();

		// Each reward field is printed as name = value on its own line, in the order promotion id,
		// item, server id, character id.
		assertEquals("promotionId = P300\nrewardItem = gem_100\nserverId = server_01\ncharacterId = hero",
				((TextView) screen.findViewById(R.id.text_main_marketing)).getText().toString());
		// Completing the reward sets the first saved product's try-reward entry to the string true
		// in the cache file.
		assertEquals("true", new org.json.JSONArray(InternalStorage.getCacheFile(screen)).getJSONObject(0).getString(CpPromotionProduct.KEY_TRY_REWARD));
		assertEquals("리워드 지급을 완료 하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyPromotionIdCompletesNothing() throws Exception {
		cache("P300", "P");
		saveCache();
		// An empty promotion id leaves the saved flag at false and shows no toast at all.
		CpManager.getInstance().completePromotionReward(screen, "");
		Device.settle();
		assertEquals("false", new org.json.JSONArray(InternalStorage.getCacheFile(screen)).getJSONObject(0).getString(CpPromotionProduct.KEY_TRY_REWARD));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void logListShowsTheAppsLogAndLogClearEmptiesIt() throws Exception {
		tap(R.id.button_main_marketing_list);
		TextView text = (TextView) screen.findViewById(R.id.text_main_marketing);
		// The log that is shown already contains the D/TAGCP line for this click of the list
		// button.
		assertTrue(text.getText().toString().contains("D/TAGCP: ++ button_main_marketing_list"));

		tap(R.id.button_main_marketing_promotion);
		// The promotion button clears the log and replaces the text with Log Clear...
		assertEquals("Log Clear...", text.getText().toString());
		File log = new File(System.getenv("LOGCAT_FILE"));
		// The clear may not have reached LOGCAT_FILE yet, so the file is polled every 10 ms, at
		// most 200 times (about 2 s), until the earlier list line is gone. On timeout the loop
		// just ends and the assertions below decide the outcome.
		for (int wait = 0; wait < 200 && new String(Files.readAllBytes(log.toPath())).contains("button_main_marketing_list"); wait++) {
			Thread.sleep(10);
		}
		tap(R.id.button_main_marketing_list);
		assertTrue(text.getText().toString().contains("D/TAGCP: ++ button_main_marketing_list"));
		// After the clear, only the new list click appears and the earlier promotion click does
		// not.
		assertFalse(text.getText().toString().contains("D/TAGCP: ++ button_main_marketing_promotion"));
	}

	@Test
	public void theTrackingButtonsSendTheirTraces() throws Exception {
		// Empties the shared server's record so that index 0 in await refers to this test's first
		// request.
		StubServer.tracking.received.clear();
		tap(R.id.button_tracking_tracking_install);
		// await(path, 0) gives the body of the first request received on that path, parsed here as
		// JSON.
		JSONObject install = new JSONObject(StubServer.tracking.await("/install.tag", 0));
		assertEquals("PROJECTG", install.getString("contentsid"));
		assertEquals("TEST_APP_CODE", install.getString("referrer"));
		assertEquals(Device.ANDROID_ID, install.getString("userkey"));

		tap(R.id.button_tracking_tracking_character);
		JSONObject character = new JSONObject(StubServer.tracking.await("/character.tag", 0));
		// The character button sends a fixed user id and character level.
		assertEquals("TESTUSERKEY01", character.getString("userid"));
		assertEquals("34", character.getString("charlv"));
	}
}
