/*
 * Shows a store page in a WebView and routes each link the page opens. Store app links are
 * rewritten to web addresses, WhatsApp share links download the linked image and send it to that
 * app, Facebook links go to a view intent, and other web links stay in the WebView while the rest
 * go to whatever app handles them. onCreate picks the start address from the "url" or "spin"
 * extra, sets the session cookie from SessionManager for that address and loads it. The Handler
 * and MyWebViewClient both act on the same storeWebView field.
 */
package com.jalrelix.store.lite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.DownloadImageShare;
import com.jalrelix.store.lite.ReusableModel.SessionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GestureActivity extends ActionBarActivity {
    String url;
    String mStoreURL;
    WebView storeWebView;
    ProgressBar loadingProgressBar;
    /**
     * Base address whose query ends in "uid="; onCreate appends the "spin" extra's value to it.
     */
    String spin = "https://shop.example/s/spinwheel_gesture.php?uid=";

    File file;
    String dirPath;
    String fileName;

    SessionManager sessionManager;
    SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * Message code 1 steps the WebView back one page; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    webViewGoBack();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back leaves for MainActivity with CLEAR_TOP rather than walking the WebView's page
        // history.
        startActivity(new Intent(GestureActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_create);

        Intent ig = getIntent();
        // "url" wins when both extras are present; with "spin" the extra's value becomes the uid,
        // e.g. a value of 42 yields the base address ending in "uid=42".
        if (ig.hasExtra("url")) {
            mStoreURL = ig.getStringExtra("url");
        } else if (ig.hasExtra("spin")) {
            mStoreURL = ig.getStringExtra("spin");
            spin = spin + mStoreURL;
            mStoreURL = spin;
        }
        // The store's mobile host is swapped for its desktop host before anything is loaded.
        if (mStoreURL.contains("m.snapdeal.com")) {
            mStoreURL = mStoreURL.replace("m.snapdeal.com", "www.snapdeal.com");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        sessionManager = new SessionManager(getApplicationContext());
        storeWebView = (WebView) findViewById(R.id.store_webView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.storePB);

        loadingProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN);
        storeWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                loadingProgressBar.setProgress(newProgress);
                // The bar shows while loading and hides only once progress reaches exactly 100.
                if (newProgress == 100) {
                    loadingProgressBar.setVisibility(View.GONE);
                } else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }

            }
        });
        storeWebView.setWebViewClient(new MyWebViewClient());
        storeWebView.getSettings().setBuiltInZoomControls(false);
        storeWebView.getSettings().setSupportZoom(false);
        storeWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        storeWebView.getSettings().setAllowFileAccess(true);
        storeWebView.getSettings().setDomStorageEnabled(true);
        storeWebView.getSettings().setLoadsImagesAutomatically(true);
        storeWebView.getSettings().setJavaScriptEnabled(true);
        storeWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        storeWebView.loadUrl(mStoreURL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storeWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Session cookies from earlier visits are dropped, the stored session cookie is set for
        // the start address, and a sync runs before the next load so that load sends the cookie.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(mStoreURL, sessionManager.getKeyCookie());
        CookieSyncManager.getInstance().sync();
        storeWebView.loadUrl(mStoreURL);
    }


    private void webViewGoBack() {
        storeWebView.goBack();
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which
     * gives the false result.
     */
    private boolean isFacebookExist() {
        boolean app_installed = false;
        try {
            getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private boolean isWhatsappExist() {
        boolean app_installed = false;
        try {
            getApplicationContext().getPackageManager().getApplicationInfo("com.whatsapp", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Every path returns true, so the WebView never navigates on its own; each URL is either
         * loaded here with loadUrl or handed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("snapdeal") || url.contains("Snapdeal")) {
                // App-scheme links to the store's mobile host become https links to its desktop
                // host.
                if (url.contains("snapdeal://m.snapdeal.com")) {
                    url = url.replace("snapdeal://m.snapdeal.com", "https://www.snapdeal.com");
                }
                if (url.contains("market://details?id=com.snapdeal.main") && url.contains("deeplink_path")
                        && url.indexOf("aff_timestamp") >= url.indexOf("deeplink_path") + 14) {
                    String aux = url.substring(url.indexOf("deeplink_path") + 14, url.indexOf("aff_timestamp"));
                    try {
                        url = URLDecoder.decode(aux, "utf-8");
                        url = "https://" + url;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                // After this load, the possibly rewritten URL still goes through the checks below.
                storeWebView.loadUrl(url);

            }
            if (url != null && url.startsWith("whatsapp://")) {
                // What remains after the share prefix is a percent-encoded image address, which is
                // decoded before download.
                url = url.replace("whatsapp://send?text=", "");
                if (isWhatsappExist()) {
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                        DownloadImageShare dImage = new DownloadImageShare(url);
                        String imagePath = dImage.downloadBitmapImage();
                        file = new File(imagePath);
                        fileName = file.getName();
                        String sAux = "Let me recommend you this application\n\n";
                        sAux = sAux + "https://play.google.com/store/apps/details?id=com.jalrelix.store.lite ";
                        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setPackage("com.whatsapp");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, sAux);
                        share.setType("image/*");
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(share);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                } else {

                    Toast.makeText(GestureActivity.this, "Whatsapp not installed", Toast.LENGTH_LONG).show();
                }


            } else if (url != null && url.startsWith("https://www.facebook.com/")) {
                // Both branches open the link through an ACTION_VIEW intent; the first launches it
                // from the WebView's context.
                if (isFacebookExist()) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }

            } else if (URLUtil.isNetworkUrl(url)) {

                // http and https addresses, as judged by URLUtil.isNetworkUrl, stay inside the
                // WebView.
                storeWebView.loadUrl(url);

            } else {
                // phone, mail and app links open in their app
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // When no app accepts the link, it is loaded in the WebView instead.
                    storeWebView.loadUrl(url);
                }
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


        }

    }

}
