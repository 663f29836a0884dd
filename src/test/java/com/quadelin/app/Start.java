/*
 * Launches the app once under Robolectric and prints what its WebView ended up showing. The intent
 * is a launcher start unless the link system property holds a URI, which then comes in as a deep
 * link. Host sets an online network first and lets the launch delays pass.
 */
package com.quadelin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints what the WebView shows.
 * Run: mvn -q test -Dtest=Start [-Dlink=paisaplus://open/offers?x=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Host.prepare(true);
        String link = System.getProperty("link");
        Intent intent = link == null || link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : Host.link(link);
        WebView webView = Host.launch(intent).get().getBridge().getWebView();
        if (Host.showsOfflinePage(webView)) {
            System.out.println("The WebView shows the offline page");
        } else {
            System.out.println("The WebView shows " + shadowOf(webView).getLastLoadedUrl());
        }
    }
}
