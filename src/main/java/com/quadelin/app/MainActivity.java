/*
 * Turns the Capacitor bridge's WebView into a full-screen shell for one web site. A short delay
 * after launch, it takes the bridge's WebView, wraps it in a pull-to-refresh layout, sets up its
 * settings, clients, downloads and a clipboard bridge, and then loads either a pending deep link
 * or the home URL. Local HTML pages (splash, offline page, and a loader overlay injected by
 * script) are shown around real page loads. Fields carry shared state: isOffline controls refresh,
 * retry and back navigation, lastUrl records where to resume, and pageUrl is written by the
 * WebView client and read on the JavaScript bridge thread. An in-app update check starts at
 * launch, and onActivityResult completes both the update flow and the file chooser.
 */
package com.quadelin.app;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getcapacitor.BridgeActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Extends BridgeActivity so that getBridge() supplies the WebView. All fields below are used on
 * the main thread, except pageUrl, which the clipboard bridge also reads.
 */
public class MainActivity extends BridgeActivity {

    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Set to true by showOffline. It is cleared by a finished http(s) page, by the offline branch
     * of pull-to-refresh, and by the offline page's retry. While it is true, onNewIntent,
     * onPageStarted and onBackPressed skip their normal web behaviour.
     */
    private boolean isOffline = false;
    private boolean isFirstLoad = true;
    /**
     * Starts as the home URL and is updated by loadUrl and by onPageFinished for http(s) pages
     * only. Retry therefore resumes the last real page rather than the local offline or splash
     * page.
     */
    private String lastUrl = TARGET_URL;
    /**
     * Null when no deep link is waiting. Only handleDeepLinkIntent sets it, and onCreate's delayed
     * setup or onNewIntent clears it once the link is loaded.
     */
    private String pendingDeepLink = null;
    private AppUpdateManager appUpdateManager;
    /**
     * Held from onShowFileChooser until onActivityResult answers request code 1001, then set back
     * to null so a later chooser result cannot reach an old callback.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Written on the UI thread in onPageStarted and read by ClipboardInterface on the JavaScript
     * bridge thread; volatile makes the latest page URL visible to that thread.
     */
    private volatile String pageUrl;
    private static final int UPDATE_REQUEST_CODE = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupEdgeToEdge();
        // FLAG_SECURE stops the window content from appearing in screenshots and screen
        // recordings.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE, android.view.WindowManager.LayoutParams.FLAG_SECURE);
        // The WebView may not exist yet, so a deep link in the launch intent is only stored here
        // and loaded by the delayed setup below.
        handleDeepLinkIntent(getIntent());
        checkForAppUpdate();
        
        // Setup is posted to the main looper 100 ms later. If the bridge still has no WebView at
        // that point, the method returns: no pull-to-refresh, clients or network callback are
        // installed, and no page is loaded.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            webView = getBridge().getWebView();
            if (webView == null) {
                return;
            }
            // Order matters. Pull-to-refresh must wrap the view before setupWebView installs the
            // clients. setupNetworkCallback creates connectivityManager, and until it runs
            // isNetworkAvailable always answers true.
            setupPullToRefresh();
            setupWebView();
            setupNetworkCallback();
            
            // Takes the pending link at most once, so onNewIntent will not load it a second time.
            String urlToLoad = pendingDeepLink != null ? pendingDeepLink : TARGET_URL;
            pendingDeepLink = null;
            
            // Only the home URL gets the splash page, which stays up 500 ms before the network
            // check and the real load. A deep link loads at once without a splash.
            if (urlToLoad.equals(TARGET_URL)) {
                showSplash();
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    if (isNetworkAvailable()) {
                        loadUrl(urlToLoad);
                    } else {
                        showOffline();
                    }
                }, 500);
            } else {
                if (isNetworkAvailable()) {
                    loadUrl(urlToLoad);
                } else {
                    showOffline();
                }
            }
        }, 100);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see the link that just
        // arrived, not the launch intent.
        setIntent(intent);
        handleDeepLinkIntent(intent);
        // The link loads immediately only if the WebView is set up and online. Otherwise it
        // remains in pendingDeepLink.
        if (pendingDeepLink != null && webView != null && !isOffline) {
            loadUrl(pendingDeepLink);
            pendingDeepLink = null;
        }
    }

    /**
     * Overwrites pendingDeepLink only when the intent's data maps to a URL. An intent with no
     * data, or an unrecognised link, leaves any earlier pending link in place.
     */
    private void handleDeepLinkIntent(Intent intent) {
        if (intent == null) return;
        Uri data = intent.getData();
        if (data != null) {
            String url = convertDeepLinkToWebUrl(data);
            if (url != null) pendingDeepLink = url;
        }
    }

    /**
     * Returns the web URL for a supported link, or null for anything else. Example: scheme link
     * "<scheme>://open/offers?id=7" has path "/offers" and query "id=7" and becomes the home URL
     * plus "/offers?id=7". The custom-scheme host ("open") is dropped.
     */
    private String convertDeepLinkToWebUrl(Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();
        
        // Custom scheme links are mapped onto the web site, keeping path and query
        if (scheme != null && scheme.equals(DEEP_LINK_SCHEME)) {
            String url = TARGET_URL;
            if (path != null && !path.isEmpty()) url += path;
            if (query != null && !query.isEmpty()) url += "?" + query;
            return url;
        }
        // Web links are accepted only for DEEP_LINK_HOST, compared without case, and returned
        // exactly as received, including their own path, query and fragment.
        if (("https".equals(scheme) || "http".equals(scheme))
                && host != null && host.equalsIgnoreCase(DEEP_LINK_HOST)) {
            return uri.toString();
        }
        return null;
    }

    /**
     * Reparents the WebView. It removes the WebView from its parent, puts a SwipeRefreshLayout at
     * the same child index with the WebView's old layout params, and makes the WebView fill that
     * wrapper, so sibling order and sizing are kept. If the WebView has no parent, nothing happens
     * and swipeRefreshLayout stays null, which is why other code checks it for null.
     */
    private void setupPullToRefresh() {
        if (webView == null) return;
        try {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent == null) return;
            int index = parent.indexOfChild(webView);
            parent.removeView(webView);
            swipeRefreshLayout = new SwipeRefreshLayout(this);
            swipeRefreshLayout.setLayoutParams(webView.getLayoutParams());
            // If the accent colour string fails to parse, a fixed fallback colour is used instead.
            try {
                int color = Color.parseColor(UI_ACCENT_COLOR);
                swipeRefreshLayout.setColorSchemeColors(color);
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
            } catch (Exception e) {
                swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#6366f1"));
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
            }
            swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            // Both values are in pixels: how far to pull before a refresh fires, and how far the
            // spinner can travel.
            swipeRefreshLayout.setDistanceToTriggerSync(120);
            swipeRefreshLayout.setSlingshotDistance(80);
            swipeRefreshLayout.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(swipeRefreshLayout, index);
            
            // When offline, a plain reload would only reload the local offline page. This branch
            // therefore loads lastUrl once the network is back and stops the spinner straight
            // away. When online, the spinner keeps running until onPageFinished or onReceivedError
            // stops it.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (webView == null) return;
                if (isOffline) {
                    if (isNetworkAvailable()) {
                        showLoadingOverlay();
                        Toast.makeText(this, "Connected! Loading...", Toast.LENGTH_SHORT).show();
                        isOffline = false;
                        loadUrl(lastUrl);
                    } else {
                        Toast.makeText(this, "Still No Internet", Toast.LENGTH_SHORT).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    webView.reload();
                }
            });
            
            // Pull-to-refresh is enabled only while the page is scrolled to the very top, so a
            // downward swipe mid-page scrolls the page instead of refreshing.
            webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(scrollY == 0);
            });
        } catch (Exception e) {
            // Failures are only printed. If one happens after removeView, the WebView may be left
            // detached from the layout.
            e.printStackTrace();
        }
    }

    private void setupEdgeToEdge() {
        android.view.Window window = getWindow();
        // Lets content draw behind transparent status and navigation bars. The insets listener
        // below then pads the content root so nothing sits under them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // ADJUST_RESIZE with a hidden initial keyboard. The bottom padding below is what keeps
        // inputs above the keyboard.
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | 
                                android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        }
        View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            androidx.core.graphics.Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The bottom padding is the larger of the navigation bar inset and the keyboard inset.
            // For example, a 48 px bar and a 300 px keyboard give 300, and with the keyboard
            // closed it drops back to 48.
            int bottomPadding = Math.max(systemBars.bottom, ime.bottom);
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, bottomPadding);
            // Returning CONSUMED stops child views from applying the same insets a second time on
            // top of this padding.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Records lastUrl before loading, so retry works even if this load fails and onPageFinished
     * never stores a URL. Nothing happens, and lastUrl stays unchanged, while there is no WebView.
     */
    private void loadUrl(String url) {
        if (webView != null) {
            lastUrl = url;
            webView.loadUrl(url);
        }
    }

    private static final String PROGRESS_BAR_TYPE = "linear";
    private static final String APP_NAME = "Paisa Plus";
    /**
     * Home page. Custom-scheme deep links append their path and query to it, and it is lastUrl's
     * first value.
     */
    private static final String TARGET_URL = "https://app.example";
    private static final String SPLASH_START = "#4f46e5";
    private static final String SPLASH_END = "#ec4899";
    private static final String UI_ACCENT_COLOR = "#4f46e5";
    private static final String SPLASH_LOADER_TYPE = "bars";
    private static final int SPLASH_DELAY = 0;
    private static final boolean ENABLE_SPLASH = true;
    private static final boolean ENABLE_PULL_REFRESH = true;
    private static final boolean ENABLE_DEEP_LINKING = true;
    private static final String DEEP_LINK_SCHEME = "paisaplus";
    /**
     * Besides matching web deep links, this host is the only one allowed to use the clipboard
     * bridge.
     */
    private static final String DEEP_LINK_HOST = "app.example";
    private static final boolean ENABLE_ADMOB = false;
    private static final String ADMOB_BANNER_ID = "";
    private static final String ADMOB_INTERSTITIAL_ID = "";
    private static final String ADMOB_REWARDED_ID = "";
    /**
     * Null selects the built-in offline page in showOffline.
     */
    private static final String CUSTOM_OFFLINE_HTML = null;

    private void setupWebView() {
        try {
            // The WebView background uses the accent colour, or black if that string fails to
            // parse.
            int bgColor = Color.parseColor(UI_ACCENT_COLOR);
            webView.setBackgroundColor(bgColor);
        } catch (Exception e) {
            webView.setBackgroundColor(Color.BLACK);
        }
        
        WebSettings settings = webView.getSettings();
        String originalUA = settings.getUserAgentString();
        // Removes the "; wv" marker from the default user agent string, so the site receives the
        // same user agent as the system browser.
        String modifiedUA = originalUA.replace("; wv", "");
        settings.setUserAgentString(modifiedUA);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // An https page cannot load http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        settings.setSaveFormData(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus(View.FOCUS_DOWN);
        // Exposes copy and paste to page scripts as window.AndroidClipboard. Every page can see
        // it, so ClipboardInterface checks the current page itself.
        webView.addJavascriptInterface(new ClipboardInterface(), "AndroidClipboard");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView in addition to first-party ones.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        
        // Downloads are given to DownloadManager and saved under the public Downloads folder with
        // a name guessed from the URL, Content-Disposition and MIME type. If building or
        // enqueueing the request throws, the URL is opened in another app instead, and a failure
        // there is silently ignored.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimeType);
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                request.setDescription("Downloading " + fileName);
                request.setTitle(fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(this, "Downloading: " + fileName, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(browser);
                } catch (Exception ex) {}
            }
        });
        
        // The page's file input opens the system chooser through startActivityForResult with code
        // 1001. If no activity can handle the chooser intent, the callback receives null
        // immediately and false is returned.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                filePathCallback = callback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 1001);
                    return true;
                } catch (Exception e) {
                    filePathCallback.onReceiveValue(null);
                    return false;
                }
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (!isNetworkAvailable()) {
                        hideLoadingOverlay();
                        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                        showOffline();
                        return true;
                    }
                    showLoadingOverlay();
                    return false;
                }
                // Non-web schemes are handed to other apps
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {}
                return true;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set as soon as a load starts, so the clipboard check follows the new page from
                // that point. Local pages (about:blank, file URLs) fail that check.
                pageUrl = url;
                boolean isHttpUrl = url != null && (url.startsWith("http://") || url.startsWith("https://"));
                // No overlay is shown for local pages or while offline, so the splash and offline
                // pages are never covered by the loader.
                if (!isOffline && isHttpUrl && isNetworkAvailable()) {
                    showLoadingOverlay();
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished page clears the overlay and the spinner. Only URLs starting with
                // "http" count as being online and update lastUrl. The splash (file URL) and
                // offline page (about:blank) therefore leave both isOffline and lastUrl unchanged.
                isFirstLoad = false;
                hideLoadingOverlay();
                if (url != null && url.startsWith("http")) {
                    isOffline = false;
                    lastUrl = url;
                }
                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                // Writes cookies to persistent storage after each page, so a session survives if
                // the process is killed.
                CookieManager.getInstance().flush();
            }
            
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other subresources are ignored. Only a
                // main-frame failure replaces the page with the offline screen.
                if (request.isForMainFrame()) {
                    hideLoadingOverlay();
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                    showOffline();
                }
            }
        });
    }

    /**
     * State is set before the null check, so isOffline becomes true even with no WebView.
     * Pull-to-refresh is then disabled until a retry succeeds.
     */
    private void showOffline() {
        isOffline = true;
        isFirstLoad = false;
        hideLoadingOverlay();
        if (webView == null) return;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
        // Registers an "App" object whose retry() the offline page's button calls. Objects added
        // this way become visible to scripts only from the next page load, which the
        // loadDataWithBaseURL call at the end of this method provides. retry() runs on the
        // JavaScript bridge thread, so its work is posted to the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void retry() {
                runOnUiThread(() -> {
                    if (isNetworkAvailable()) {
                        hideLoadingOverlay();
                        showLoadingOverlay();
                        Toast.makeText(MainActivity.this, "Connected! Loading...", Toast.LENGTH_SHORT).show();
                        isOffline = false;
                        if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(true);
                        // Resumes the last real page rather than the home page. For example, an
                        // error while on a deep link retries that link.
                        loadUrl(lastUrl);
                    } else {
                        Toast.makeText(MainActivity.this, "Still No Internet - Check your connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "App");
        String html;
        if (CUSTOM_OFFLINE_HTML != null && !CUSTOM_OFFLINE_HTML.isEmpty()) {
            html = CUSTOM_OFFLINE_HTML;
        } else {
            html = "<!DOCTYPE html><html><head>" +
                "<meta name='viewport' content='width=device-width,initial-scale=1,viewport-fit=cover'>" +
                "<style>" +
                "*{margin:0;padding:0;box-sizing:border-box}" +
                "html,body{height:100%}" +
                "body{display:flex;flex-direction:column;align-items:center;justify-content:center;font-family:-apple-system,sans-serif;background:linear-gradient(135deg,#f5f7fa,#e4e8ec);padding:24px;text-align:center}" +
                ".i{font-size:72px;margin-bottom:24px;animation:float 3s infinite}" +
                ".t{font-size:22px;color:#1a1a2e;font-weight:700;margin-bottom:10px}" +
                ".s{font-size:15px;color:#666;margin-bottom:32px}" +
                ".b{background:linear-gradient(135deg,#4f46e5,#ec4899);color:#fff;border:none;padding:16px 40px;border-radius:30px;font-size:16px;font-weight:600;box-shadow:0 8px 24px rgba(99,102,241,0.3);cursor:pointer}" +
                "@keyframes float{0%,100%{transform:translateY(0)}50%{transform:translateY(-10px)}}" +
                "</style></head><body>" +
                "<div class='i'>📡</div>" +
                "<div class='t'>No Internet Connection</div>" +
                "<div class='s'>Please check your connection and try again</div>" +
                "<button class='b' onclick='App.retry()'>Try Again</button>" +
                "</body></html>";
        }
        // The base URL is about:blank. Its URL does not start with "http", so onPageFinished
        // leaves isOffline set and lastUrl untouched.
        webView.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", null);
    }

    /**
     * Injects a full-screen gradient div with id app-loader into whatever document is current. The
     * id check means repeated calls add only one loader. The HTML and styles are spliced into
     * single-quoted JavaScript strings, so they must not contain single quotes.
     */
    private void showLoadingOverlay() {
        if (webView == null) return;
        String loaderHtml = getProgressBarHtml();
        String script = "if(!document.getElementById('app-loader')){var d=document.createElement('div');d.id='app-loader';d.style.cssText='position:fixed;top:0;left:0;right:0;bottom:0;background:linear-gradient(135deg,#4f46e5,#ec4899);display:flex;align-items:center;justify-content:center;z-index:999999;transition:opacity 0.3s';var st=document.createElement('style');st.textContent='" + getProgressBarStyles() + "';d.innerHTML='" + loaderHtml + "';d.appendChild(st);document.body.appendChild(d);}";
        webView.evaluateJavascript(script, null);
    }

    private String getProgressBarHtml() {
        // Attribute values are left unquoted to keep the markup free of quote characters inside
        // the single-quoted script string.
        return "<div class=pg-linear><div class=pg-bar></div></div>";
    }

    private String getProgressBarStyles() {
        // Keyframes and classes for several loader styles, of which the HTML above uses pg-linear
        // and pg-bar. Like the HTML, this text must contain no single quotes.
        return ".pg-circle{width:40px;height:40px;border:3px solid rgba(255,255,255,0.3);border-top-color:#fff;border-radius:50%;animation:pgSpin .8s linear infinite}" +
               ".pg-linear{width:200px;height:4px;background:rgba(255,255,255,0.3);border-radius:2px;overflow:hidden}" +
               ".pg-linear .pg-bar{width:40%;height:100%;background:#fff;animation:pgSlide 1s ease-in-out infinite}" +
               ".pg-dots{display:flex;gap:8px}" +
               ".pg-dots div{width:10px;height:10px;background:#fff;border-radius:50%;animation:pgBounce 1.4s infinite}" +
               ".pg-dots div:nth-child(2){animation-delay:.2s}.pg-dots div:nth-child(3){animation-delay:.4s}" +
               ".pg-pulse{width:40px;height:40px;background:rgba(255,255,255,0.9);border-radius:50%;animation:pgPulse 1.2s ease-in-out infinite}" +
               ".pg-wave{display:flex;gap:3px;height:32px;align-items:flex-end}" +
               ".pg-wave div{width:4px;background:#fff;animation:pgWave 1.2s ease-in-out infinite}" +
               ".pg-wave div:nth-child(1){height:60%}.pg-wave div:nth-child(2){height:80%;animation-delay:.1s}" +
               ".pg-wave div:nth-child(3){height:100%;animation-delay:.2s}.pg-wave div:nth-child(4){height:80%;animation-delay:.3s}" +
               ".pg-wave div:nth-child(5){height:60%;animation-delay:.4s}" +
               ".pg-gradient{width:200px;height:4px;background:rgba(255,255,255,0.3);border-radius:2px;overflow:hidden}" +
               ".pg-gradient .pg-bar{width:100%;height:100%;background:linear-gradient(90deg,transparent,#fff,transparent);animation:pgGrad 1.5s ease-in-out infinite}" +
               "@keyframes pgSpin{to{transform:rotate(360deg)}}" +
               "@keyframes pgSlide{0%{transform:translateX(-100%)}100%{transform:translateX(350%)}}" +
               "@keyframes pgBounce{0%,80%,100%{transform:translateY(0)}40%{transform:translateY(-12px)}}" +
               "@keyframes pgPulse{0%,100%{transform:scale(.8);opacity:.5}50%{transform:scale(1.2);opacity:1}}" +
               "@keyframes pgWave{0%,100%{transform:scaleY(1)}50%{transform:scaleY(.5)}}" +
               "@keyframes pgGrad{0%{transform:translateX(-100%)}100%{transform:translateX(100%)}}";
    }

    private void hideLoadingOverlay() {
        if (webView == null) return;
        // Fades the loader to opacity 0 and removes it 300 ms later, matching its 0.3 s opacity
        // transition. It does nothing when no loader is present.
        webView.evaluateJavascript("var l=document.getElementById('app-loader');if(l){l.style.opacity='0';setTimeout(function(){if(l.parentNode)l.parentNode.removeChild(l);},300);}", null);
    }

    /**
     * Loads a static placeholder page with a header, hero, cards, grid and bottom bar, all with a
     * shimmer animation. Dark-mode rules swap the greys when the system prefers a dark scheme.
     */
    private void showSkeletonLoading() {
        if (webView == null) return;
        String skeletonHtml = "<!DOCTYPE html><html><head>" +
            "<meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover'>" +
            "<style>" +
            "*{margin:0;padding:0;box-sizing:border-box}" +
            "html,body{height:100%;width:100%;overflow:hidden}" +
            "body{background:#f0f0f0;font-family:-apple-system,sans-serif}" +
            "@media(prefers-color-scheme:dark){body{background:#1a1a1a}.skel{background:#2a2a2a !important}.skel::after{background:linear-gradient(90deg,transparent,rgba(255,255,255,0.04),transparent) !important}}" +
            ".header{height:56px;padding:0 16px;display:flex;align-items:center;gap:12px}" +
            ".skel{background:#e0e0e0;border-radius:8px;position:relative;overflow:hidden}" +
            ".skel::after{content:'';position:absolute;top:0;left:0;right:0;bottom:0;background:linear-gradient(90deg,transparent,rgba(255,255,255,0.5),transparent);animation:shimmer 1.5s infinite}" +
            "@keyframes shimmer{0%{transform:translateX(-100%)}100%{transform:translateX(100%)}}" +
            ".circle{width:36px;height:36px;border-radius:50%}" +
            ".bar-sm{width:100px;height:14px}.bar-lg{width:160px;height:14px}" +
            ".content{padding:16px;display:flex;flex-direction:column;gap:16px}" +
            ".card{border-radius:12px;padding:16px;display:flex;flex-direction:column;gap:12px}" +
            ".card-row{display:flex;gap:12px;align-items:center}" +
            ".card-lines{display:flex;flex-direction:column;gap:8px}" +
            ".bar-full{width:100%;height:12px}.bar-md{width:70%;height:12px}.bar-half{width:50%;height:12px}" +
            ".hero{width:100%;height:180px;border-radius:12px}" +
            ".grid{display:grid;grid-template-columns:1fr 1fr;gap:12px}" +
            ".grid-item{height:120px;border-radius:12px}" +
            ".bottom-nav{position:fixed;bottom:0;left:0;right:0;height:56px;display:flex;justify-content:space-around;align-items:center;padding:0 8px;background:#f0f0f0;border-top:1px solid #e0e0e0}" +
            "@media(prefers-color-scheme:dark){.bottom-nav{background:#1a1a1a;border-top-color:#2a2a2a}}" +
            ".nav-item{display:flex;flex-direction:column;align-items:center;gap:4px}" +
            ".nav-icon{width:24px;height:24px;border-radius:6px}" +
            ".nav-label{width:32px;height:8px;border-radius:4px}" +
            "</style></head><body>" +
            "<div class='header'><div class='skel circle'></div><div class='skel bar-lg'></div></div>" +
            "<div class='content'>" +
            "<div class='skel hero'></div>" +
            "<div class='card'><div class='card-row'><div class='skel circle'></div><div class='card-lines'><div class='skel bar-lg'></div><div class='skel bar-sm'></div></div></div>" +
            "<div class='card-lines'><div class='skel bar-full'></div><div class='skel bar-md'></div><div class='skel bar-half'></div></div></div>" +
            "<div class='grid'><div class='skel grid-item'></div><div class='skel grid-item'></div><div class='skel grid-item'></div><div class='skel grid-item'></div></div>" +
            "<div class='card'><div class='card-lines'><div class='skel bar-full'></div><div class='skel bar-md'></div></div></div>" +
            "</div>" +
            "<div class='bottom-nav'><div class='nav-item'><div class='skel nav-icon'></div><div class='skel nav-label'></div></div><div class='nav-item'><div class='skel nav-icon'></div><div class='skel nav-label'></div></div><div class='nav-item'><div class='skel nav-icon'></div><div class='skel nav-label'></div></div><div class='nav-item'><div class='skel nav-icon'></div><div class='skel nav-label'></div></div></div>" +
            "</body></html>";
        webView.loadDataWithBaseURL(null, skeletonHtml, "text/html", "UTF-8", null);
    }

    private void showSplash() {
        if (webView == null) return;
        String loaderHtml = getSplashLoaderHtml();
        // Built from the splash gradient, the app name, a logo and the bars loader, whose styles
        // are appended inside the style block.
        String splashHtml = "<!DOCTYPE html><html><head>" +
            "<meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover'>" +
            "<style>" +
            "*{margin:0;padding:0}html,body{height:100%;width:100%}" +
            "body{display:flex;flex-direction:column;align-items:center;justify-content:center;font-family:-apple-system,sans-serif;background:linear-gradient(135deg,#4f46e5 0%,#ec4899 100%)}" +
            ".logo{width:100px;height:100px;border-radius:24px;margin-bottom:20px;box-shadow:0 12px 40px rgba(0,0,0,0.3);animation:pulse 2s ease-in-out infinite}" +
            ".name{color:#fff;font-size:24px;font-weight:700;margin-bottom:28px;opacity:0;animation:fadeIn 0.6s 0.3s forwards}" +
            "@keyframes pulse{0%,100%{transform:scale(1)}50%{transform:scale(1.05)}}" +
            "@keyframes fadeIn{to{opacity:1}}" +
            getSplashLoaderStyles() +
            "</style></head><body>" +
            "<img src='file:///android_asset/public/icon.png' class='logo' onerror=\"this.style.display='none'\">" +
            "<div class='name'>Paisa Plus</div>" +
            loaderHtml +
            "</body></html>";
        // A base URL inside android_asset lets the file-URL logo load. Because the page URL is not
        // http, onPageFinished keeps lastUrl at the home URL.
        webView.loadDataWithBaseURL("file:///android_asset/", splashHtml, "text/html", "UTF-8", null);
    }

    private String getSplashLoaderHtml() {
        // Four empty divs that the loader-bars rules animate into pulsing bars, each starting 0.1
        // s after the previous one.
        return "<div class='loader-bars'><div></div><div></div><div></div><div></div></div>";
    }

    private String getSplashLoaderStyles() {
        // Where a rule declares animation twice, the later declaration wins. For example,
        // loader-circle both spins and fades in, starting 0.5 s after load.
        return ".loader-dots{display:flex;gap:8px;opacity:0;animation:fadeIn 0.6s 0.5s forwards}" +
               ".dot{width:10px;height:10px;background:rgba(255,255,255,0.9);border-radius:50%;animation:bounce 1.4s infinite}" +
               ".dot:nth-child(2){animation-delay:0.2s}.dot:nth-child(3){animation-delay:0.4s}" +
               "@keyframes bounce{0%,80%,100%{transform:translateY(0)}40%{transform:translateY(-12px)}}" +
               ".loader-circle{width:40px;height:40px;border:3px solid rgba(255,255,255,0.3);border-top-color:#fff;border-radius:50%;animation:spin 0.8s linear infinite;opacity:0;animation:spin 0.8s linear infinite,fadeIn 0.3s 0.5s forwards}" +
               "@keyframes spin{to{transform:rotate(360deg)}}" +
               ".loader-pulse{width:40px;height:40px;background:rgba(255,255,255,0.9);border-radius:50%;animation:pulse-anim 1.2s ease-in-out infinite;opacity:0;animation:pulse-anim 1.2s ease-in-out infinite,fadeIn 0.3s 0.5s forwards}" +
               "@keyframes pulse-anim{0%,100%{transform:scale(0.8);opacity:0.5}50%{transform:scale(1.2);opacity:1}}" +
               ".loader-bars{display:flex;gap:4px;height:32px;align-items:center;opacity:0;animation:fadeIn 0.3s 0.5s forwards}" +
               ".loader-bars div{width:4px;height:100%;background:#fff;animation:bars-anim 1s ease-in-out infinite}" +
               ".loader-bars div:nth-child(1){animation-delay:0s}.loader-bars div:nth-child(2){animation-delay:0.1s}" +
               ".loader-bars div:nth-child(3){animation-delay:0.2s}.loader-bars div:nth-child(4){animation-delay:0.3s}" +
               "@keyframes bars-anim{0%,100%{transform:scaleY(0.4)}50%{transform:scaleY(1)}}" +
               ".loader-wave{display:flex;gap:3px;height:24px;align-items:flex-end;opacity:0;animation:fadeIn 0.3s 0.5s forwards}" +
               ".loader-wave div{width:4px;background:#fff;animation:wave-anim 1.2s ease-in-out infinite}" +
               ".loader-wave div:nth-child(1){height:60%;animation-delay:0s}.loader-wave div:nth-child(2){height:80%;animation-delay:0.1s}" +
               ".loader-wave div:nth-child(3){height:100%;animation-delay:0.2s}.loader-wave div:nth-child(4){height:80%;animation-delay:0.3s}" +
               ".loader-wave div:nth-child(5){height:60%;animation-delay:0.4s}" +
               "@keyframes wave-anim{0%,100%{transform:scaleY(1)}50%{transform:scaleY(0.5)}}";
    }

    /**
     * The callbacks only show toasts and never reload anything, so returning online still needs
     * Try Again or a pull. Any failure while registering is swallowed, which can leave
     * connectivityManager set with no callback registered.
     */
    private void setupNetworkCallback() {
        try {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Network callbacks arrive off the UI thread, so the toast and the isOffline
                    // read are posted to it.
                    runOnUiThread(() -> {
                        if (isOffline && webView != null) {
                            Toast.makeText(MainActivity.this, "Back online - Tap Try Again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                @Override
                public void onLost(Network network) {
                    runOnUiThread(() -> {
                        // Losing one network does not mean being offline. The check is repeated so
                        // there is no toast while another network with internet is still active.
                        if (!isNetworkAvailable()) {
                            Toast.makeText(MainActivity.this, "Connection lost", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback);
        } catch (Exception e) {}
        
        // On Android 13 and later, notification permission is requested here, which also covers
        // download-completion notifications. The permission result is not handled in this class.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            try {
                if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) 
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1001);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Reports true when connectivityManager has not been created yet or when the query throws.
     * Otherwise the active network must exist and declare the INTERNET capability; validation of
     * that connection is not checked.
     */
    private boolean isNetworkAvailable() {
        try {
            if (connectivityManager == null) return true;
            Network nw = connectivityManager.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities cap = connectivityManager.getNetworkCapabilities(nw);
            return cap != null && cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flushes cookies when the activity goes to the background, in addition to the flush after
        // each page.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onBackPressed() {
        // While offline, or with no WebView, Back always asks to exit rather than returning to
        // earlier pages.
        if (webView != null && !isOffline) {
            if (webView.canGoBack()) {
                // Skip back over local pages (splash, offline) to the nearest web page
                WebBackForwardList history = webView.copyBackForwardList();
                int currentIndex = history.getCurrentIndex();
                // Walks backwards to the nearest http(s) entry and jumps straight to it with a
                // negative offset. For example, with history [splash file page, A, B] and B
                // current at index 2, index 1 (A) matches and goBackOrForward(-1) is called. From
                // A at index 1, only the splash remains, so the exit dialog appears.
                for (int i = currentIndex - 1; i >= 0; i--) {
                    WebHistoryItem item = history.getItemAtIndex(i);
                    String url = item.getUrl();
                    if (url != null && url.startsWith("http")) {
                        webView.goBackOrForward(i - currentIndex);
                        return;
                    }
                }
            }
            showExitConfirmation();
        } else {
            showExitConfirmation();
        }
    }

    private void showExitConfirmation() {
        // Yes finishes the activity; No just closes the dialog.
        new android.app.AlertDialog.Builder(this)
            .setTitle("Exit App")
            .setMessage("Are you sure you want to exit?")
            .setPositiveButton("Yes", (dialog, which) -> finish())
            .setNegativeButton("No", null)
            .show();
    }

    /**
     * Its methods are called by page scripts on a WebView background thread, so UI work such as
     * the toast is posted to the UI thread.
     */
    private class ClipboardInterface {
        @JavascriptInterface
        public void copy(String text) {
            // Calls from any page other than the app's own https site are ignored without error.
            if (!onAppPage()) return;
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
            runOnUiThread(() -> {
                Toast.makeText(MainActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            });
        }

        @JavascriptInterface
        public String paste() {
            // Returns an empty string when the page is not allowed, when the clipboard is empty,
            // or when the first item has no text, such as a URI-only clip.
            if (!onAppPage()) return "";
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                return clipboard.getPrimaryClip().getItemAt(0).getText() != null 
                    ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() 
                    : "";
            }
            return "";
        }

        // Only the app's own site reaches the clipboard, not a site followed to inside the WebView
        private boolean onAppPage() {
            Uri page = pageUrl != null ? Uri.parse(pageUrl) : null;
            return page != null && "https".equals(page.getScheme()) && DEEP_LINK_HOST.equalsIgnoreCase(page.getHost());
        }
    }

    private void checkForAppUpdate() {
        // An update is started only when one is available and an immediate (blocking) update is
        // allowed. In every other case nothing happens. The flow's result comes back to
        // onActivityResult with UPDATE_REQUEST_CODE.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
                    } catch (Exception e) {
                        Log.e("AppUpdate", "Update failed: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed immediate update runs the check again, so the update prompt
        // returns for as long as an update is still available.
        if (requestCode == UPDATE_REQUEST_CODE && resultCode != RESULT_OK) {
            Log.e("AppUpdate", "Update failed: " + resultCode);
            checkForAppUpdate();
        }
        if (requestCode == 1001 && filePathCallback != null) {
            // Only data.getData() is read. The page receives a one-element array, or null on
            // cancel or with no data, and the callback is then cleared.
            Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(picked != null ? new Uri[]{picked} : null);
            filePathCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the connectivity callback before the activity is destroyed. If setup
            // failed or registration never happened, any exception is ignored.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {}
        super.onDestroy();
    }
}
