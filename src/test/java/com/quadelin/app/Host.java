/*
 * Sets up the Android side that MainActivity needs under Robolectric. prepare registers a WebView
 * package and a network state. start or launch then builds the activity from an intent, and idle
 * advances the main looper's clock so posted delays fire. prepare must run before start, since the
 * activity checks the network while it sets up. setOnline can change the network later in a test,
 * and showsOfflinePage reads back what the WebView was last given as data.
 */
package com.quadelin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The host's part, as Android would play it: a WebView package, a network, and MainActivity started from an intent. */
final class Host {
    private Host() {}

    /** Sets the host's facts: an installed WebView, and a network with or without internet. */
    static void prepare(boolean online) {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.58";
        ShadowWebView.setCurrentWebViewPackage(webView);
        setOnline(online);
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object has no capabilities, so offline means the active network
        // lacks INTERNET while it stays registered.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Replaces the capabilities of whichever network is active, so a later call undoes an
        // earlier one.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
    }

    /** Starts MainActivity from the intent the way Android does. */
    static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts MainActivity and lets its 100 ms and 500 ms delays pass. */
    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = start(intent);
        // 600 ms covers both delays (100 + 500), so both have run when this returns.
        idle(600);
        return controller;
    }

    /** Whether the last page handed to the WebView is the app's offline page. */
    static boolean showsOfflinePage(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The splash also arrives through loadDataWithBaseURL, so the base URL and the offline
        // text together identify this page. A null page means nothing was handed over as data.
        return page != null && "about:blank".equals(page.baseUrl) && page.data.contains("No Internet Connection");
    }

    static void idle(long millis) {
        // Moves the looper clock on by millis and runs every task that falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
