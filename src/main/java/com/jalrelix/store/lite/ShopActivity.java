/*
 * Shows the web page passed in the "siteurl" extra inside a WebView with a progress bar. The
 * chrome client drives the bar. MyWebViewClient keeps http and https links inside the WebView and
 * hands other schemes to other apps. A back key press steps back through the WebView history via a
 * handler message. Session cookies are cleared on creation.
 */
package com.jalrelix.store.lite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ShopActivity extends ActionBarActivity {

    String mUrl;
    WebView StoreWV;
    ProgressBar progressBar;

    /**
     * Runs webViewGoBack on the main thread for message 1; other message codes are ignored.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        final Intent intent = getIntent();
        // Without the extra, mUrl stays null.
        if (intent.hasExtra("siteurl")) {
            mUrl = intent.getStringExtra("siteurl");
        }
        StoreWV = (WebView) findViewById(R.id.shop_webView);
        progressBar = (ProgressBar)findViewById(R.id.loader);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN);

        StoreWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress){

                // The progress bar is hidden once loading reaches 100%

                    super.onProgressChanged(view, progress);
                    progressBar.setProgress(progress);

                // The bar is hidden only at exactly 100, so any later page load shows it again.
                if(progress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
        });
        StoreWV.setWebViewClient(new MyWebViewClient());
        StoreWV.getSettings().setBuiltInZoomControls(false);
        StoreWV.getSettings().setSupportZoom(false);
        StoreWV.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        StoreWV.getSettings().setAllowFileAccess(true);
        StoreWV.getSettings().setDomStorageEnabled(true);
        StoreWV.getSettings().setLoadsImagesAutomatically(true);

        StoreWV.getSettings().setJavaScriptEnabled(true);

        StoreWV.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        StoreWV.loadUrl(mUrl);


        // Mixed content is blocked only on Lollipop and later, since the setting is not called
        // below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StoreWV.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes only session cookies; persistent cookies stay. The sync flushes the change
        // through the legacy sync manager.
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        StoreWV.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed only while the WebView has history. Returning false
                // otherwise lets the activity handle back normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && StoreWV.canGoBack()) {
                    handler.sendEmptyMessage(1);
                    return true;
                }
                return false;
            }
        });
        StoreWV.loadUrl(mUrl);
    }

    private void webViewGoBack() {
        StoreWV.goBack();
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // phone, mail and app links open in their app
            if (URLUtil.isNetworkUrl(url)) {
                StoreWV.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    StoreWV.loadUrl(url);
                }
            }
            // Returning true means the WebView never navigates on its own; every load goes through
            // the branches above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
