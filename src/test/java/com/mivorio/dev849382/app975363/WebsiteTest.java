/*
 * Robolectric tests that reach the website screen as a user would, by clicking the dashboard's
 * first item and starting the intent that click records, then drive its WebView through the
 * shadow's client, chrome client and download listener. Setup in open runs before each test and
 * refills the four shared fields, so tests don't see each other's WebView. Each test reads shadow
 * state, such as the started-activity queue, the latest toast or the latest dialog, right after
 * the call that produces it.
 */
package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
	private Website_1582029398_e3ae5d3145 screen;
	private WebView web;
	private ShadowWebView shadowWeb;
	/**
	 * Holds the screen's page URL from resources; tests strip its asset prefix to open the same
	 * file from assets.
	 */
	private String page;

	/** Clicks the dashboard's first item and starts the screen it asks for. */
	@Before
	public void open() throws Exception {
		Activity dashboard = DashboardTest.launch();
		RecyclerView recycler = (RecyclerView) dashboard.findViewById(R.id.recycler);
		recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		screen = Robolectric.buildActivity(Website_1582029398_e3ae5d3145.class, intent).setup().get();
		// Runs any work the screen posted during setup before the WebView is looked up and read.
		shadowOf(Looper.getMainLooper()).idle();
		web = (WebView) screen.findViewById(R.id.webView1);
		shadowWeb = shadowOf(web);
		page = screen.getString(R.string.Website_1582029398_e3ae5d3145_webview_content);
	}

	@Test
	public void opensItsPageWithItsTitleInTheToolbar() throws Exception {
		assertEquals(page, shadowWeb.getLastLoadedUrl());
		// Opening and closing the asset proves the URL names a file that exists; open throws
		// otherwise.
		screen.getAssets().open(page.replace("file:///android_asset/", "")).close();
		Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
		assertEquals(screen.getString(R.string.Website_1582029398_e3ae5d3145_activity_title), toolbar.getTitle().toString());
	}

	@Test
	public void handsEachLinkOnByItsSchemeAndSaysSoWhenNoAppTakesIt() throws Exception {
		String html;
		try (InputStream in = screen.getAssets().open(page.replace("file:///android_asset/", ""))) {
			// The start-of-input delimiter makes Scanner return the whole stream as one token.
			html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		WebViewClient client = shadowWeb.getWebViewClient();
		assertTrue(html.contains("href=\"https://www.example.com/\""));
		// False means the WebView keeps https links itself, so no activity may be started.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Each row holds the link, the intent action the screen must send for it, and the toast it
		// must show when no app takes it.
		Object[][] links = {
				{"mailto:info@example.com", Intent.ACTION_VIEW, R.string.no_email_clients_configured},
				{"tel:+15550100", Intent.ACTION_DIAL, R.string.dialer_not_available},
				{"geo:0,0?q=Example+Street", Intent.ACTION_VIEW, R.string.no_app_found_to_open_map_location},
				{"market://details?id=com.example.guide", Intent.ACTION_VIEW, R.string.no_app_found_to_open_market_link}};
		for (Object[] link : links) {
			assertTrue(html.contains("href=\"" + link[0] + "\""));
			// With activity checking off, startActivity succeeds without a matching app, so the
			// sent intent can be inspected.
			shadowOf(screen.getApplication()).checkActivities(false);
			assertTrue(client.shouldOverrideUrlLoading(web, (String) link[0]));
			Intent sent = shadowOf(screen).getNextStartedActivity();
			assertEquals(link[1], sent.getAction());
			assertEquals(link[0], sent.getDataString());

			// With checking on and no app registered, the launch fails; the screen must still
			// consume the link and show the row's toast.
			shadowOf(screen.getApplication()).checkActivities(true);
			assertTrue(client.shouldOverrideUrlLoading(web, (String) link[0]));
			assertEquals(screen.getString((Integer) link[2]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void refreshReloadsTheCurrentPageAlsoAfterALoadError() {
		WebViewClient client = shadowWeb.getWebViewClient();
		MenuItem refresh = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
		// Starting a load must expand the refresh item's action view; the successful callbacks
		// then finish that load.
		client.onPageStarted(web, page, null);
		assertTrue(refresh.isActionViewExpanded());
		shadowWeb.performSuccessfulPageLoadClientCallbacks();

		// A host lookup failure must swap in about:blank, clear history, collapse the refresh view
		// and show a dialog once the looper idles.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", shadowWeb.getLastLoadedUrl());
		assertFalse(refresh.isActionViewExpanded());
		assertTrue(shadowWeb.wasClearHistoryCalled());
		Dialog offline = ShadowDialog.getLatestDialog();
		assertTrue(offline.isShowing());
		offline.dismiss();

		// Refresh must load the original page, not the about:blank that is now the last loaded
		// URL.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		assertEquals(page, shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void backGoesBackThroughThePagesThenLeaves() {
		// With two history entries, the first back press must go back once; the second finds
		// nothing to go back to and finishes.
		shadowWeb.pushEntryToHistory(page);
		shadowWeb.pushEntryToHistory(page.replace("index", "about"));
		pressBack();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertFalse(screen.isFinishing());
		pressBack();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backLeavesAfterThePageRendererHasGone() {
		shadowWeb.pushEntryToHistory(page);
		shadowWeb.pushEntryToHistory(page.replace("index", "about"));
		// Returning true keeps the app alive; afterwards back must finish at once even with two
		// history entries.
		assertTrue(shadowWeb.getWebViewClient().onRenderProcessGone(web, null));
		pressBack();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Sends both key actions so the activity sees a complete back press.
	 */
	private void pressBack() {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void handsADownloadToAnAppForItsTypeOrElseToTheBrowser() {
		String file = "https://www.example.com/files/guide.zip";
		// The intent must carry both the URL and the MIME type the download reported.
		shadowWeb.getDownloadListener().onDownloadStart(file, "", "attachment", "application/zip", 100);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(file, sent.getDataString());
		assertEquals("application/zip", sent.getType());

		// No app takes zip files, only a browser takes the link.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme("https");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, filter);
		// Now the typed intent finds no app, so the screen must fall back to a plain view of the
		// URL, which the browser filter matches and which has no type.
		shadowOf(screen.getApplication()).checkActivities(true);
		shadowWeb.getDownloadListener().onDownloadStart(file, "", "attachment", "application/zip", 100);
		sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(file, sent.getDataString());
		assertNull(sent.getType());
	}

	@Test
	public void refusesALocationRequestWithoutAskingWhileGeolocationIsOff() {
		List<Object> answer = new ArrayList<>();
		// Records origin, allow and retain in order, so one assertion checks all three.
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> answer.addAll(Arrays.asList(origin, allow, retain));
		shadowWeb.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com", callback);
		assertEquals(Arrays.asList("https://www.example.com", false, false), answer);
		// The request must be refused without asking for a runtime permission or showing a dialog.
		assertNull(shadowOf(screen).getLastRequestedPermission());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
