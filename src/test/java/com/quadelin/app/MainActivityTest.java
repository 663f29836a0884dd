/*
 * Drives MainActivity under Robolectric through each of its jobs: launch and splash, deep links,
 * in-page browsing, the offline page, pull to refresh, downloads, file upload, the clipboard
 * bridge, back handling, the connection watch and in-app updates. Each test sets the network and
 * starts the activity through Host. It then keeps the controller, the activity and its WebView in
 * fields. The helpers act as the WebView or the user would, calling the WebViewClient, the
 * JavaScript interfaces, the download listener and the chrome client directly. Each test checks
 * what the ShadowWebView, shadow managers and toasts recorded.
 */
package com.quadelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base URL of the offline page. Tests also pass it as the URL of finished pages and history
     * entries to mean that local page.
     */
    private static final String OFFLINE_BASE = "about:blank";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    /**
     * prepare has to come first because the activity reads the network during setup. Host.launch
     * then drains the 100 ms and 500 ms delays.
     */
    private void launch(boolean online, Intent intent) {
        Host.prepare(online);
        use(Host.launch(intent));
    }

    /**
     * Every test passes through here, so the three fields always belong to the same started
     * activity. The WebView is reached through the activity's getBridge.
     */
    private void use(ActivityController<MainActivity> started) {
        controller = started;
        activity = controller.get();
        webView = activity.getBridge().getWebView();
    }

    /**
     * Default launch: online, from a plain ACTION_MAIN intent, so the splash and then the site
     * root are loaded.
     */
    private void launch() {
        launch(true, new Intent(Intent.ACTION_MAIN));
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    private WebViewClient client() {
        return web().getWebViewClient();
    }

    private boolean offlinePageShows() {
        return Host.showsOfflinePage(webView);
    }

    /**
     * Builds a GET with a user gesture and no headers. mainFrame decides whether the activity
     * treats an error as losing the page; a subresource error leaves the page alone, as a test
     * below shows.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Calls a method of a JavaScript interface as the page's script does. */
    private Object callJs(String name, String method, Object... args) throws Exception {
        Object target = web().getJavascriptInterface(name);
        // Takes the first public method with that name, inherited ones included, so overloads are
        // not told apart. An exception thrown inside comes back wrapped in
        // InvocationTargetException.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new AssertionError(name + "." + method + " not found");
    }

    /** The pull of a user on the SwipeRefreshLayout that wraps the WebView. */
    private void pullToRefresh() throws Exception {
        // SwipeRefreshLayout offers no public way to fire its listener, so the private field is
        // read. This only works while the WebView's parent is that layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(webView.getParent())).onRefresh();
    }

    private void goOffline() {
        // A main-frame failure with a null error, which the activity answers with the offline
        // page.
        client().onReceivedError(webView, request("https://app.example/page", true), null);
    }

    private ConnectivityManager.NetworkCallback networkCallback() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Takes the first callback registered with ConnectivityManager; next() throws
        // NoSuchElementException if the activity registered none.
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    // Job 1: launch
    @Test
    public void launchShowsSplashThenTheSite() throws Exception {
        Host.prepare(true);
        // start instead of launch, so the state before either delay can be checked.
        use(Host.start(new Intent(Intent.ACTION_MAIN)));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        // Set before the 100 ms step so the activity's rewrite shows: "(Linux; Android 15; wv)"
        // becomes "(Linux; Android 15)" in the assert below.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 15; wv) Chrome/130");

        Host.idle(100);
        assertTrue(webView.getParent() instanceof SwipeRefreshLayout);
        WebSettings settings = webView.getSettings();
        assertEquals("Mozilla/5.0 (Linux; Android 15) Chrome/130", settings.getUserAgentString());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertNotNull(web().getJavascriptInterface("AndroidClipboard"));
        assertNotNull(networkCallback());
        // The splash comes as data with the asset folder as base, so its icon path resolves to the
        // bundled file. The open call below proves that file exists and throws IOException if it
        // does not.
        ShadowWebView.LoadDataWithBaseURL splash = web().getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", splash.baseUrl);
        assertTrue(splash.data.contains("Paisa Plus") && splash.data.contains("loader-bars"));
        assertTrue(splash.data.contains("file:///android_asset/public/icon.png"));
        activity.getAssets().open("public/icon.png").close();

        // the WebView reports each load from here on, so the site's load is seen by its end
        web().performSuccessfulPageLoadClientCallbacks();
        // The remaining 500 ms then loads the site root and runs the script that removes the
        // loader overlay.
        Host.idle(500);
        assertEquals("https://app.example", web().getLastLoadedUrl());
        assertTrue(web().getLastEvaluatedJavascript().contains("getElementById('app-loader')"));
    }

    @Test
    public void launchWithoutNetworkShowsOfflinePage() {
        // With no INTERNET capability at launch, the offline page replaces the splash.
        launch(false, new Intent(Intent.ACTION_MAIN));
        assertTrue(offlinePageShows());
    }

    // Job 2: deep links
    @Test
    public void customSchemeLinkOpensItsPageWithoutSplash() {
        // The custom scheme's path and query are moved onto the site: /offers?x=1 goes to the
        // site's /offers?x=1. No splash is shown, so nothing is handed over as data.
        launch(true, Host.link("paisaplus://open/offers?x=1"));
        assertEquals("https://app.example/offers?x=1", web().getLastLoadedUrl());
        assertNull(web().getLastLoadDataWithBaseURL());
    }

    @Test
    public void siteLinkOpensAsItIs() {
        launch(true, Host.link("https://app.example/deals/7?ref=mail"));
        assertEquals("https://app.example/deals/7?ref=mail", web().getLastLoadedUrl());
    }

    @Test
    public void linkOfAnotherHostIsIgnored() {
        // A link whose host is not the site's falls back to a normal launch: splash first, then
        // the site root.
        launch(true, Host.link("https://other.example/deals/7"));
        assertEquals("file:///android_asset/", web().getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("https://app.example", web().getLastLoadedUrl());
    }

    @Test
    public void linkToTheRunningActivityOpensThere() {
        launch();
        // newIntent goes to the running activity, and the page loads without any idle.
        controller.newIntent(Host.link("paisaplus://open/cart"));
        assertEquals("https://app.example/cart", web().getLastLoadedUrl());
    }

    @Test
    public void manifestRoutesBothKindsOfLinkToMainActivity() {
        Host.prepare(true);
        for (String link : new String[] {"paisaplus://open/cart", "https://app.example/cart"}) {
            // Resolves each link through the manifest's intent filters; the first match must be
            // MainActivity.
            assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(Host.link(link), 0).get(0).activityInfo.name);
        }
    }

    // Job 3: browsing
    @Test
    public void webLinksStayBehindTheOverlayAndOtherSchemesGoToOtherApps() {
        launch();
        // false leaves the site link to the WebView itself, and the activity first injects the
        // loader overlay div.
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://app.example/p2", true)));
        assertTrue(web().getLastEvaluatedJavascript().contains("createElement('div');d.id='app-loader'"));

        // A non-web scheme returns true and is handed to another app as an ACTION_VIEW intent
        // carrying the same URI.
        assertTrue(client().shouldOverrideUrlLoading(webView, request("tel:+911234567890", true)));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+911234567890", call.getDataString());
    }

    @Test
    public void linkTappedWithoutNetworkShowsOfflinePage() {
        launch();
        Host.setOnline(false);
        // Once the network is gone, even a site link is stopped and the offline page shown.
        assertTrue(client().shouldOverrideUrlLoading(webView, request("https://app.example/p2", true)));
        assertTrue(offlinePageShows());
    }

    @Test
    public void finishedPageHidesOverlayAndBecomesTheLastUrl() throws Exception {
        launch();
        // onPageFinished both runs the overlay-removal script and records the URL. The retry on
        // the offline page then reloads that URL, not the root.
        client().onPageFinished(webView, "https://app.example/p2");
        assertTrue(web().getLastEvaluatedJavascript().contains("removeChild(l)"));
        goOffline();
        callJs("App", "retry");
        assertEquals("https://app.example/p2", web().getLastLoadedUrl());
    }

    // Job 4: offline page
    @Test
    public void loadErrorShowsOfflinePageWhoseTryAgainReloadsOnceOnline() throws Exception {
        launch();
        // A failed subresource (mainFrame false) does not replace the page.
        client().onReceivedError(webView, request("https://app.example/logo.png", false), null);
        assertFalse(offlinePageShows());

        goOffline();
        assertTrue(offlinePageShows());
        // The offline page's button calls the App interface's retry, which callJs invokes below.
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("onclick='App.retry()'>Try Again"));

        Host.setOnline(false);
        callJs("App", "retry");
        // retry checks the network first; offline it only toasts and loads nothing.
        assertEquals("Still No Internet - Check your connection", ShadowToast.getTextOfLatestToast());

        Host.setOnline(true);
        callJs("App", "retry");
        assertEquals("Connected! Loading...", ShadowToast.getTextOfLatestToast());
        // No web page has finished in this test, so retry falls back to the site root.
        assertEquals("https://app.example", web().getLastLoadedUrl());
    }

    // Job 5: pull to refresh
    @Test
    public void pullToRefreshReloadsOnlineAndRetriesOffline() throws Exception {
        launch();
        pullToRefresh();
        // Online, a pull reloads the current page once through WebView.reload.
        assertEquals(1, web().getReloadInvocations());

        goOffline();
        Host.setOnline(false);
        pullToRefresh();
        // While the offline page shows, a pull acts as a retry. Offline, that gives a shorter
        // toast than the page's own retry.
        assertEquals("Still No Internet", ShadowToast.getTextOfLatestToast());

        Host.setOnline(true);
        // The offline page finishing its own load does not end the offline state, so the next pull
        // still goes through the retry path.
        client().onPageFinished(webView, OFFLINE_BASE);
        pullToRefresh();
        assertEquals("Connected! Loading...", ShadowToast.getTextOfLatestToast());
        assertEquals("https://app.example", web().getLastLoadedUrl());
        // The retry loads the last URL with loadUrl, so the reload count stays at 1 from the first
        // pull.
        assertEquals(1, web().getReloadInvocations());
    }

    @Test
    public void pullToRefreshIsEnabledOnlyAtTheTop() {
        launch();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) webView.getParent();
        // Any scroll away from y = 0 (here 300) turns the pull gesture off, and returning to 0
        // turns it back on.
        webView.scrollTo(0, 300);
        assertFalse(swipe.isEnabled());
        webView.scrollTo(0, 0);
        assertTrue(swipe.isEnabled());
    }

    // Job 6: downloads
    @Test
    public void downloadIsQueuedToDownloads() {
        launch();
        String url = "https://app.example/files/statement.pdf";
        // Computed with the same URLUtil call so the expected title matches the activity's,
        // whatever name it guesses.
        String name = URLUtil.guessFileName(url, "attachment; filename=statement.pdf", "application/pdf");
        web().getDownloadListener().onDownloadStart(url, "UA", "attachment; filename=statement.pdf", "application/pdf", 2048);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request reaches DownloadManager, with the URL, the guessed title, and a
        // notification that stays after completion.
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request queued = shadowOf(dm).getRequest(0);
        assertEquals(url, shadowOf(queued).getUri().toString());
        assertEquals(name, shadowOf(queued).getTitle());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(queued).getNotificationVisibility());
        assertEquals("Downloading: " + name, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadThatCannotBeQueuedOpensInBrowser() {
        launch();
        // A blob: URL cannot be queued with DownloadManager, so the activity hands it to another
        // app instead.
        web().getDownloadListener().onDownloadStart("blob:https://app.example/5f1c", "UA", "", "application/pdf", 2048);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("blob:https://app.example/5f1c", browser.getDataString());

        // where no app opens blob: links, the app runs on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web().getDownloadListener().onDownloadStart("blob:https://app.example/5f1d", "UA", "", "application/pdf", 2048);
    }

    // Job 7: file upload
    private void chooseFile(Uri[][] handedBack) {
        // Only createIntent matters here: its GET_CONTENT intent is what the activity is expected
        // to start for a result.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // handedBack is a one-slot holder so the lambda can write the page's answer where the test
        // can read it.
        ValueCallback<Uri[]> callback = value -> handedBack[0] = value;
        // true tells the WebView that the activity took the request and will call the callback
        // later.
        assertTrue(web().getWebChromeClient().onShowFileChooser(webView, callback, params));
    }

    @Test
    public void pickedFileIsHandedToThePage() {
        launch();
        // Preset to a non-null array, so a later null proves the callback ran.
        Uri[][] handedBack = {{Uri.EMPTY}};
        chooseFile(handedBack);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/file/42");
        // The picked URI comes back as the result's data, and the page receives it as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, handedBack[0].length);
        assertEquals(file, handedBack[0][0]);
    }

    @Test
    public void cancelledChooserHandsNull() {
        launch();
        Uri[][] handedBack = {{Uri.EMPTY}};
        chooseFile(handedBack);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancelled chooser still calls back, with null, so the page is not left waiting.
        assertNull(handedBack[0]);
    }

    // Job 8: clipboard
    @Test
    public void clipboardCopiesAndPastes() throws Exception {
        launch();
        // The clipboard bridge only works while the started page is on the site's host; before any
        // copy, paste returns an empty string.
        client().onPageStarted(webView, "https://app.example/", null);
        assertEquals("", callJs("AndroidClipboard", "paste"));
        callJs("AndroidClipboard", "copy", "REF-2026-07");
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals("REF-2026-07", callJs("AndroidClipboard", "paste"));

        // a link followed to another site keeps it in the WebView, but not near the clipboard
        client().onPageStarted(webView, "https://other.example/", null);
        // On another host paste returns an empty string and copy is dropped. Back on the site, the
        // earlier text is still there.
        assertEquals("", callJs("AndroidClipboard", "paste"));
        callJs("AndroidClipboard", "copy", "other");
        client().onPageStarted(webView, "https://app.example/p2", null);
        assertEquals("REF-2026-07", callJs("AndroidClipboard", "paste"));
    }

    // Job 9: back
    @Test
    public void backSkipsLocalPagesToTheNearestWebPage() {
        launch();
        for (String url : new String[] {"https://app.example/a", "https://app.example/b", OFFLINE_BASE, "https://app.example/c"}) {
            // History ends at c with a, b and the offline page behind it. Back from c lands on the
            // local page, so a second step reaches b: two goBack calls and no dialog.
            web().pushEntryToHistory(url);
        }
        activity.onBackPressed();
        assertEquals(2, web().getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backWithNoWebPageBehindAsksToExit() {
        launch();
        // Only the local offline page lies behind the site root, so back asks to exit instead of
        // going back.
        web().pushEntryToHistory(OFFLINE_BASE);
        web().pushEntryToHistory("https://app.example");
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit App", shadowOf(dialog).getTitle());
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button's click run before finishing is checked.
        Host.idle(1);
        assertTrue(activity.isFinishing());
    }

    // Job 10: connection watch
    @Test
    public void connectionWatchToastsAsksPermissionAndUnregisters() {
        launch();
        // The notification permission is requested during launch.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(android.Manifest.permission.POST_NOTIFICATIONS));
        // onLost is checked against the current network. While still online, no toast is shown.
        networkCallback().onLost(null);
        assertNull(ShadowToast.getTextOfLatestToast());
        Host.setOnline(false);
        networkCallback().onLost(null);
        assertEquals("Connection lost", ShadowToast.getTextOfLatestToast());

        // Destroying the activity must unregister its network callback, leaving none on the
        // ConnectivityManager.
        controller.pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    // Issue 4: the offline state outlives the offline page's own load
    @Test
    public void offlineStateLastsUntilAWebPageFinishes() {
        launch();
        web().pushEntryToHistory("https://app.example/a");
        web().pushEntryToHistory("https://app.example/b");
        goOffline();
        // The offline page's own start and finish do not clear the offline state.
        client().onPageStarted(webView, OFFLINE_BASE, null);
        client().onPageFinished(webView, OFFLINE_BASE);

        // Back online while still offline-flagged, the activity only prompts the user to tap Try
        // Again.
        networkCallback().onAvailable(null);
        assertEquals("Back online - Tap Try Again", ShadowToast.getTextOfLatestToast());
        // While offline-flagged, back asks to exit rather than returning to b.
        activity.onBackPressed();
        assertEquals("Exit App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, web().getGoBackInvocations());

        // Only a web page finishing ends the offline state, after which back goes back as usual.
        client().onPageFinished(webView, "https://app.example/b");
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
    }

    // Job 11: in-app update
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        /**
         * Static so the static create can return it. Each test using this shadow must set it
         * before launch, or the activity gets whatever an earlier test left here.
         */
        static FakeAppUpdateManager fake;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            // Replaces the real factory, so the activity's update checks go to the fake with no
            // store involved.
            return fake;
        }
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class)
    public void availableUpdateStartsImmediateFlowAndAgainWhenNotOk() {
        FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        ShadowAppUpdateManagerFactory.fake = fake;
        // Offers an update with available version code 2, so launch starts the immediate flow.
        fake.setUpdateAvailable(2);
        launch();
        assertTrue(fake.isImmediateFlowVisible());

        fake.userRejectsUpdate();
        assertFalse(fake.isImmediateFlowVisible());
        // A cancelled result for request 1002 makes the activity start the flow again. idle runs
        // what that queues on the main looper.
        shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_CANCELED, null);
        Host.idle(10);
        assertTrue(fake.isImmediateFlowVisible());
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class)
    public void noUpdateStartsNothing() {
        FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        ShadowAppUpdateManagerFactory.fake = fake;
        // No update set on the fake, so launch starts no flow.
        launch();
        assertFalse(fake.isImmediateFlowVisible());
    }
}
