/*
 * Drives CpManager.showPromotion end to end under Robolectric. Each test starts from
 * Device.prepare and a fresh host activity, then builds the CpActivity the host was asked to
 * start. It then checks the layers, saved files, toasts, preferences and result intent that
 * activity leaves. The helpers read views by child position, so they depend on CpPromotionLayout's
 * order: the page container comes first, and second a bar whose last child is the close control.
 * cachedPromotion seeds CpPromotionManager's saved state before a show. The server at the
 * tagcp.server property is expected to answer with E100, E200 and P300 unless Device.contentId
 * picks another content.
 */
package com.evtato.tagcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.evtato.tagcp.common.CpPreferenceManager;
import com.evtato.tagcp.common.InternalStorage;
import com.evtato.tagcp.data.CpPromotionManager;
import com.evtato.tagcp.data.CpPromotionProduct;
import com.evtato.tagcp.network.CpNetworkInterface;
import com.evtato.tagcp.network.CpNetworkManager;
import com.evtato.tagcp.ui.CpPromotionLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import standin.StubServer;

/**
 * showPromotion runs CpActivity's chain against the promotion server stand-in and shows each product's
 * saved page as a layer.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	private static final String PARTNER = "com.example.partnergame";

	private Activity host;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		// setup() takes the host through create, start and resume, so it can start activities.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The host shows the promotion and Android starts the activity it asked for. */
	private ActivityController<CpActivity> show(String userKey) {
		CpManager.getInstance().showPromotion(host, userKey, "server_01", "hero", "10", "1");
		// Robolectric records started intents instead of launching them. Replaying this one into a
		// new CpActivity controller means the test runs against the exact intent the SDK built.
		Intent started = shadowOf(host).getNextStartedActivity();
		ActivityController<CpActivity> controller = Robolectric.buildActivity(CpActivity.class, started).setup();
		Device.settle();
		return controller;
	}

	/** The layers from the top one down. */
	private static List<CpPromotionLayout> layers(CpActivity activity) {
		// android.R.id.content holds the view given to setContentView; its first child is taken as
		// the FrameLayout of layers.
		FrameLayout root = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		List<CpPromotionLayout> layers = new ArrayList<CpPromotionLayout>();
		// Walked from the last child down because the child added last is drawn on top, so index 0
		// of the list is the topmost layer.
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			layers.add((CpPromotionLayout) root.getChildAt(i));
		}
		return layers;
	}

	private static String ids(List<CpPromotionLayout> layers) {
		StringBuilder ids = new StringBuilder();
		for (CpPromotionLayout layer : layers) {
			ids.append(layer.getProduct().getPromotionId()).append(' ');
		}
		// trim drops the trailing space, giving e.g. "E100 E200 P300".
		return ids.toString().trim();
	}

	private static WebView webView(CpPromotionLayout layer) {
		return (WebView) ((ViewGroup) layer.getChildAt(0)).getChildAt(0);
	}

	private static void close(CpPromotionLayout layer) {
		ViewGroup bar = (ViewGroup) layer.getChildAt(1);
		// The bar's last child is clicked as the close control.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
	}

	private static CpPromotionProduct cachedPromotion(String prid, String tried, String rewardItem, String rewardCount) throws Exception {
		CpPromotionProduct product = new CpPromotionProduct();
		product.setPromotionId(prid);
		product.setType("P");
		product.setPackageName(PARTNER);
		product.setMarkettingUrl(System.getProperty("tagcp.server") + "/pages/P300.html");
		product.setOpenTime("2026-01-01 00:00:00");
		product.setCloseTime("2099-12-31 23:59:59");
		product.setUpdateTime("2026-12-01 10:00:00");
		product.setTryMarketting(tried);
		product.setRewardItem(rewardItem);
		// The loop runs rewardCount - 1 times, so "1" leaves the count untouched and "2" calls
		// increseRewardCount once.
		for (int i = 1; i < Integer.parseInt(rewardCount); i++) {
			product.increseRewardCount();
		}
		// Both lists are emptied first, so the product is the only saved entry.
		CpPromotionManager.getInstance().removeEventList();
		CpPromotionManager.getInstance().removePromotionList();
		CpPromotionManager.getInstance().addPromotionProduct(product);
		CpPromotionManager.getInstance().savePromotionInfo(RuntimeEnvironment.getApplication());
		return product;
	}

	@Test
	public void showPromotionShowsEachSavedPageAsALayerThatXCloses() throws Exception {
		CpActivity activity = show("u-layers").get();

		List<CpPromotionLayout> layers = layers(activity);
		assertEquals("E100 E200 P300", ids(layers));
		File page = new File(activity.getFilesDir(), "E100.html");
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("공지사항"));
		// The top layer's page is loaded from the saved file, with cid and uid query parameters;
		// uid is the user key passed to show.
		assertTrue(shadowOf(webView(layers.get(0))).getLastLoadedUrl().startsWith("file://" + page.getPath() + "?cid=PROJECTG&uid=u-layers"));
		assertTrue(new File(activity.getFilesDir(), "ending.jpg").exists());

		// The list captured before closing still holds the removed layers, so layers.get(2) below
		// is still P300.
		close(layers.get(0));
		close(layers.get(1));
		assertEquals("P300", ids(layers(activity)));
		assertFalse(activity.isFinishing());
		// Closing the last remaining layer finishes CpActivity.
		close(layers.get(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTriedPromotionJoinsWhenItsAppIsInstalledAndTheRewardComesBack() {
		ActivityController<CpActivity> controller = show("u-join");
		CpPromotionLayout promotion = layers(controller.get()).get(2);
		WebView page = webView(promotion);
		// Calling the page's WebViewClient with the partner's store URL acts like a tap on its
		// install link. The activity is expected to start that URL and mark the product as tried.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=" + PARTNER);
		assertEquals("market://details?id=" + PARTNER, shadowOf(controller.get()).getNextStartedActivity().getDataString());
		assertEquals("true", promotion.getProduct().getTryMarketting());

		// back from the store without installing: nothing to join
		controller.pause().resume();
		Device.settle();
		assertFalse(controller.get().isFinishing());

		Device.install(PARTNER);
		controller.pause().resume();
		Device.settle();
		assertTrue(controller.get().isFinishing());
		// The result carries the reward fields, and its server and character IDs are the values
		// show passed.
		assertEquals(CpManager.PROMOTION_ACTIVITY_FINISH, shadowOf(controller.get()).getResultCode());
		Intent result = shadowOf(controller.get()).getResultIntent();
		assertEquals("P300", result.getStringExtra(CpManager.PROMOTION_INTENT_REWARD_PROMOTION_ID));
		assertEquals("gem_100", result.getStringExtra(CpManager.PROMOTION_INTENT_REWARD_ITEM));
		assertEquals("server_01", result.getStringExtra(CpManager.PROMOTION_INTENT_REWARD_SERVER_ID));
		assertEquals("hero", result.getStringExtra(CpManager.PROMOTION_INTENT_REWARD_CHARACTER_ID));
	}

	@Test
	public void aJoinTheServerAlreadyHasIsDroppedWithAToast() throws Exception {
		// The server already records this user as joined to P300, so the cached, tried promotion
		// must be dropped with the "already requested" toast.
		StubServer.promotion.joined.add("u-joined/P300");
		cachedPromotion("P300", "true", "", "1");
		Device.install(PARTNER);
		show("u-joined");
		assertEquals("이미 요청된 프로모션 입니다.", ShadowToast.getTextOfLatestToast());
		assertNull(CpPromotionManager.getInstance().objectAtPromotionId("P300"));
	}

	@Test
	public void aRewardIsHandedBackAgainUntilTheCountLimitThenGiven() throws Exception {
		// Reward count 2: the first show asks for the reward again, and the second hits the
		// count-exceeded toast, is rewarded on the server and drops P300.
		cachedPromotion("P300", "true", "gem_100", "2");
		Device.install(PARTNER);
		ActivityController<CpActivity> controller = show("u-again");
		assertEquals("리워드 지급을 재요청 하였습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(CpManager.PROMOTION_ACTIVITY_FINISH, shadowOf(controller.get()).getResultCode());

		show("u-again");
		assertEquals("리워드 지급 횟수가 초과 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.promotion.rewarded.contains("u-again/P300"));
		assertNull(CpPromotionManager.getInstance().objectAtPromotionId("P300"));
	}

	@Test
	public void promotionsSwitchedOffDropTheStoredOnes() throws Exception {
		// With EVENTSONLY, only E800 shows, and the cached P800 must be gone both from memory and
		// from the cache file.
		Device.contentId("EVENTSONLY");
		cachedPromotion("P800", "false", "", "1");
		CpActivity activity = show("u-off").get();
		assertEquals("E800", ids(layers(activity)));
		assertEquals(0, CpPromotionManager.getInstance().promotionListSize());
		assertFalse(InternalStorage.getCacheFile(activity).contains("P800"));
	}

	@Test
	public void noPromotionsForTheContentShowsTheEventsOnly() {
		Device.contentId("NOPROMOTION");
		assertEquals("E900", ids(layers(show("u-none").get())));
	}

	@Test
	public void aContentTheServerDoesNotHaveClearsTheEndingAndFinishes() throws Exception {
		// The ending preferences and an ending.jpg are seeded first so the test can see that an
		// unknown content clears them all.
		Device.contentId("NOCONTENT");
		CpPreferenceManager pm = new CpPreferenceManager(host);
		pm.setEndingImageUrl("http://127.0.0.1/ending.jpg");
		pm.setEndingLink("market://details?id=" + PARTNER);
		pm.setEndingUpdate("true");
		File ending = new File(host.getFilesDir(), "ending.jpg");
		// One byte is enough, because only the file's removal is checked.
		Files.write(ending.toPath(), new byte[] { 1 });

		assertTrue(show("u-404").get().isFinishing());
		assertEquals("", pm.getEndingImageUrl());
		assertEquals("", pm.getEndingLink());
		assertEquals("", pm.getEndingUpdate());
		assertFalse(ending.exists());
	}

	@Test
	public void aPageOrEndingThatCannotBeFetchedIsReportedOnTheMainThread() {
		// Each failNetwork call records its thread. Both downloads are expected to fail and report
		// on the main looper's thread, so the list holds it twice.
		final List<Thread> failures = new ArrayList<Thread>();
		CpNetworkInterface listener = new CpNetworkInterface() {
			@Override
			public void completeNetwork(CpNetworkStatus status, String data) {
			}

			@Override
			public void failNetwork() {
				failures.add(Thread.currentThread());
			}
		};
		CpPromotionProduct page = new CpPromotionProduct();
		page.setPromotionId("E700");
		page.setMarkettingUrl(System.getProperty("tagcp.server") + "/pages/E700.html");
		// Marked as not downloaded, so downloadHtml tries to fetch E700, which the test expects to
		// fail.
		page.setDownloadHtml("false");
		CpNetworkManager.getInstance().downloadHtml(host, new ArrayList<CpPromotionProduct>(Arrays.asList(page)), new ArrayList<CpPromotionProduct>(), listener);
		new CpPreferenceManager(host).setEndingImageUrl(System.getProperty("tagcp.server") + "/pages/ending.png");
		CpNetworkManager.getInstance().downloadEnding(host, listener);
		Device.settle();
		assertEquals(Arrays.asList(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), failures);
	}

	@Test
	public void aLayerHiddenForTodayIsNotShownAgainToday() {
		ActivityController<CpActivity> first = show("u-today");
		CpPromotionLayout notice = layers(first.get()).get(0);
		((CheckBox) ((ViewGroup) notice.getChildAt(1)).getChildAt(1)).setChecked(true);
		close(notice);

		assertEquals("E200 P300", ids(layers(show("u-today").get())));
	}

	@Test
	public void anEmptyUserKeyStartsNothing() {
		CpManager.getInstance().showPromotion(host, "", "server_01", "hero", "10", "1");
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void withoutTheServerTheActivityFinishesAtOnce() {
		String server = System.getProperty("tagcp.server");
		// Pointed at a local address where no promotion server answers. The finally block puts the
		// old value back for later tests.
		System.setProperty("tagcp.server", "http://127.0.0.1:9");
		try {
			assertTrue(show("u-gone").get().isFinishing());
		} finally {
			System.setProperty("tagcp.server", server);
		}
	}
}
