/*
 * Opens links shared from other apps after making sure the user is logged in, then sends clicked
 * product links on to GestureActivity through a swap URL. If a session exists, either stored
 * credentials or a Facebook access token, onCreate sends a login request through DownloadService.
 * Its reply reaches onReceiveResult, and a "status" of "true" then calls actionShare. With no
 * session, LoginActivity is started for a result, and its "sharetext" reply also leads to
 * actionShare. actionShare pulls the link out of EXTRA_TEXT, loads it in the WebView with the
 * session cookie and follows its redirects on a background thread; MyWebViewClient rewrites every
 * clicked URL before sending it on.
 */
package com.jalrelix.store.lite.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.jalrelix.store.lite.GestureActivity;
import com.jalrelix.store.lite.LoginActivity;
import com.jalrelix.store.lite.R;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends ActionBarActivity implements DownloadResultReceiver.Receiver {

    private WebView shareView;
    private Intent intent;
    /**
     * uid comes from the "mSharedUID" preferences and is put into every swap URL built here;
     * action and type are copied from the launching intent and are used by actionShare.
     */
    private String uid, action, type;
    SharedPreferences mSharedUID;
    private SessionManager sessionManager;
    /**
     * Login parameters sent to DownloadService; the "action" key selects credential login or
     * Facebook login.
     */
    private HashMap<String, String> actiondata;
    DownloadResultReceiver receiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {

        // Request code 1 matches the LoginActivity launch in onCreate. actionShare reads
        // EXTRA_TEXT from the launching intent again, so the "sharetext" set here survives only
        // for a SEND or SEND_MULTIPLE share whose type matches none of actionShare's inner
        // branches.
        if (requestCode == 1 && data != null) {
            sharedText = data.getExtras().getString("sharetext");
            actionShare();
        }
    }

    String sharedText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Turns off all StrictMode checks for this thread, so disk or network work on the UI
        // thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // MODE_MULTI_PROCESS makes the preferences reread the file when another process has
        // changed it.
        mSharedUID = getSharedPreferences("mSharedUID", Context.MODE_MULTI_PROCESS);
        setContentView(R.layout.activity_share);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        uid = mSharedUID.getString("uid", "");
        sessionManager = new SessionManager(this);
        shareView = (WebView) findViewById(R.id.shareView);
        intent = getIntent();
        action = intent.getAction();
        type = intent.getType();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.e("Key", key);
                Log.e("Value", String.valueOf(value));
            }
        }

        if (sessionManager.isLoggedIn() || isLoggedIn()) {
            // Stored credentials take priority over a Facebook token when both exist. Clearing the
            // cookies first means the session cookie used later comes from this fresh login.
            if (sessionManager.isLoggedIn()) {
                sessionManager.setCookies(null);
                actiondata = new HashMap<String, String>();
                actiondata.put("action", "userlogin");
                actiondata.put("username", sessionManager.getKeyUserid());
                actiondata.put("password", sessionManager.getKeyPass());
                setAction(actiondata);
            } else if (isLoggedIn()) {
                sessionManager.setCookies(null);
                actiondata = new HashMap<String, String>();
                actiondata.put("action", "fblogin");
                // Only non-null Facebook fields are copied, because a null value would be sent
                // along with the request.
                for (String key : sessionManager.getFbData().keySet()) {
                    if (sessionManager.getFbData().get(key) != null) {
                        actiondata.put(key, sessionManager.getFbData().get(key));
                    }
                }
                setAction(actiondata);
            }

        } else {
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    Log.d("Share Text", String.valueOf(sharedText));
                    String[] item = sharedText == null ? new String[0] : sharedText.split("//");
                    sharedText = item.length > 1 ? item[1] : null;
                }
            }
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("share", sharedText);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The receiver wraps a Handler made on the calling (UI) thread, so DownloadService results
     * reach onReceiveResult on that thread; requestId is 101.
     */
    private void setAction(HashMap<String, String> actiondata) {
        this.actiondata = actiondata;
        receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);
        Intent i = new Intent(getApplicationContext(), DownloadService.class);
        i.putExtra("url", Config.ZAPSTORE_API);
        i.putExtra("action", actiondata);
        i.putExtra("receiver", receiver);
        i.putExtra("requestId", 101);
        startService(i);
    }

    public boolean isLoggedIn() {
        // Any non-null current access token counts as logged in.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    private void actionShare() {

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                Log.d("Share Text", String.valueOf(sharedText));
                String[] item;
                if (sharedText == null) {
                    item = new String[0];
                } else if (sharedText.contains("https://")) {
                    item = sharedText.split("https://");
                } else if (sharedText.contains("http://")) {
                    item = sharedText.split("http://");
                } else if (sharedText.contains("www.")) {
                    item = sharedText.split("www.");
                    item[1] = "www." + item[1];
                } else {
                    item = sharedText.split("//");
                }
                sharedText = item.length > 1 ? item[1] : null;
            } else if (type.startsWith("image/jpg") ||
                    type.startsWith("image/jpeg") ||
                    type.startsWith("image/*")) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                Log.d("Share Text", String.valueOf(sharedText));
                String[] item;
                if (sharedText == null) {
                    item = new String[0];
                } else if (sharedText.contains("https://")) {
                    item = sharedText.split("https://");
                } else if (sharedText.contains("http://")) {
                    item = sharedText.split("http://");
                } else {
                    item = sharedText.split("//");
                }
                sharedText = item.length > 1 ? item[1] : null;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

            }
        } else {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        // When no link was found, nothing is loaded and the activity stays blank.
        if (sharedText != null) {
            shareView.getSettings().setJavaScriptEnabled(true);
            shareView.getSettings().setLoadWithOverviewMode(true);
            shareView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            shareView.setScrollbarFadingEnabled(false);
            shareView.getSettings().setBuiltInZoomControls(true);
            shareView.getSettings().setPluginState(WebSettings.PluginState.ON);
            shareView.getSettings().setAllowFileAccess(false);
            shareView.getSettings().setSupportZoom(true);
            shareView.getSettings().setLoadsImagesAutomatically(true);
            // setMixedContentMode exists only from API 21; it stops HTTP subresources from loading
            // inside HTTPS pages.
            if (Build.VERSION.SDK_INT >= 21) {
                shareView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            CookieManager cookieManager = CookieManager.getInstance();
            // Gives pages on the Config.ZAPSTORE_SOCIAL host the session cookie that the login set
            // up.
            cookieManager.setCookie(Config.ZAPSTORE_SOCIAL, sessionManager.getKeyCookie());
            Log.e("share link", sharedText);
            shareView.loadUrl("http://" + sharedText);
            Log.e("Share URL", sharedText);
            // geturl hands back its argument at once; the redirect check runs on its own thread
            // and may start GestureActivity from there.
            String url = geturl("http://" + sharedText);
            Log.e("Originale url", url);
            Log.e("Originale url", url);
            // The client is installed after the first loadUrl, and it handles the navigations the
            // page starts from then on.
            shareView.setWebViewClient(new MyWebViewClient());
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 carries the login response; code 2 means the request failed. Other codes are
        // ignored.
        switch (resultCode) {
            case 1:
                displayDatas(resultData);
                break;
            case 2:

                resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(getApplicationContext(), "No internet connection try later", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * A reply that doesn't parse, or that has no "status", leaves status null. Only the exact
     * string "true" goes on to actionShare.
     */
    private void displayDatas(Bundle resultData) {
        String result = resultData.getString("result");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String status = null;
        if (jsonObject != null) {
            try {
                status = jsonObject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (status != null && status.equals("true")) {
            actionShare();
        }
    }

    private boolean isFacebookExist() {
        boolean app_installed;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed;
            // that is what turns into false.
            getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private boolean isWhatsappExist() {
        boolean app_installed;
        try {
            getApplicationContext().getPackageManager().getApplicationInfo("com.whatsapp", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Sends each link the user clicks on to an external app, back to the caller, or to
     * GestureActivity.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @SuppressLint("JavascriptInterface")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String newstr = "";
            Log.e("clicked url ", url);
            if (url.contains("intent://")) {
                // The +1 keeps "rowser_fallback_url=..." (the "b" is lost), which is why that text
                // is removed next. When the marker is absent, lastIndexOf gives -1, the start is
                // 0, and the whole URL is kept. Only newstr gets the cleaned value; the branches
                // below test url.
                url = url.substring(url.lastIndexOf("browser_fallback_url") + 1);
                newstr = url.replace("%2520on%2520Myntra;package=com.myntra.android;end", "")
                        .replace("rowser_fallback_url=","");
            }
            Log.e("clicked url ", url.replace("%2520on%2520Myntra;package=com.myntra.android;end", "")
                    .replace("rowser_fallback_url=", ""));
            if (url.contains("jabong.com")) {
                String requiredString = url.substring(url.indexOf("?")+1, url.contains("&") ? url.indexOf("&") : url.length());
                newstr = "http://www.jabong.com/" + requiredString;
            } else if (url.contains("yepme.com")) {
                // Mobile hosts ("m." or a "/m" path) are rewritten to the desktop host for these
                // shops.
                newstr = url.replace("m.yepme", "www.yepme");
            } else if (url.contains("ajio.com") || url.contains("1mg.com") || url.contains("clovia.com") ||
                    url.contains("craftsvilla.com") || url.contains("faballey.com") || url.contains("fabfurnish.com") ||
                    url.contains("lenskart.com") || url.contains("infibeam.com") || url.contains("nearbuy.com")
                    || url.contains("paytm.com")) {
                // These domains are passed on unchanged, query string included.
                newstr = url;
            } else if (url.contains("shopclues.com")) {
                newstr = url.replace("m.shopclues", "www.shopclues");
            } else if (url.contains("firstcry.com")) {
                newstr = url.replace("firstcry.com/m", "firstcry.com");
            } else if (url.contains("pepperfry.com")) {
                // Removes a share suffix that has been URL-encoded into the link.
                newstr = url.replace("%20via%20@Pepperfry", "");
            } else {

                if (url != null && url.length() > 0) {
                    // drop the query string; a link without one goes as it is (or as the fallback above left it)
                    int endIndex = url.lastIndexOf("?");
                    if (endIndex != -1) {
                        newstr = url.substring(0, endIndex);
                    } else if (newstr.length() == 0) {
                        newstr = url;
                    }
                }
            }

            url = newstr;
            if (url != null && url.startsWith("whatsapp://")) {
                if (isWhatsappExist()) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(url)));
                } else {
                    Toast.makeText(ShareActivity.this, "Whatsapp not installed", Toast.LENGTH_LONG).show();

                }
            } else if (url != null && url.startsWith("https://www.facebook.com/")) {
                // Both branches open the link with ACTION_VIEW; the install check only changes
                // which context starts it.
                if (isFacebookExist()) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(url)));
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(i);
                }
            } else if (url != null && url.contains("http://shopswap.example")) {
                // A link that already points at the swap host closes this activity.
                finish();
            } else {
                // Each "&" becomes "AMPERSAND" so the product URL's own parameters stay inside the
                // "url" value. Example: "p?a=1&b=2" becomes "p?a=1AMPERSANDb=2".
                url = url.replace("&", "AMPERSAND");
                String mUrl = "http://shopswap.example/v1.0/swapproduct.php?url=" + url + "&uid=" + uid + "&app=" + Config.app_identity;
                Log.e("mUrl", mUrl);
                Log.e("mUrl", mUrl);
                startActivity(new Intent(ShareActivity.this, GestureActivity.class).putExtra("url", mUrl).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool = true;
        switch (item.getItemId()) {
            // The toolbar's Up button closes the activity; every other item goes to the default
            // handling.
            case android.R.id.home:
                finish();
                break;
            default:
                bool = super.onOptionsItemSelected(item);
                break;
        }
        return bool;
    }

    /**
     * Returns shortURL unchanged without waiting. The connection that connectURL returns is not
     * kept.
     */
    public String geturl(final String shortURL) {
        System.out.println("Short URL: " + shortURL);
        Log.e("Short URL", shortURL);
        // The link is followed off the UI thread, which a slow or unreachable site would freeze.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectURL(shortURL);
            }
        }).start();
        return shortURL;
    }

    /**
     * Follows at most one redirect, and only for 301, 302 or 303. It reads Location and
     * Set-Cookie, then opens a second connection that carries that cookie and the same headers;
     * that connection is returned without being connected. Both connections have 5-second connect
     * and read timeouts.
     */
    URLConnection connectURL(String strURL) {
        HttpURLConnection conn = null;

        try {
            URL inputURL = new URL(strURL);
            conn = (HttpURLConnection) inputURL.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.addRequestProperty("User-Agent", "Mozilla");
            conn.addRequestProperty("Referer", "google.com");

            System.out.println("Request URL ... " + strURL);
            Log.e("Request URL ... ", strURL);

            boolean redirect = false;

            // normally, 3xx is redirect
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }

            System.out.println("Response Code ... " + status);
            Log.e("Response Code ... ", "Status Code " + status);

            if (redirect) {

                // get redirect url from "location" header field
                String newUrl = conn.getHeaderField("Location");

                // get the cookie if need, for login
                String cookies = conn.getHeaderField("Set-Cookie");

                // open the new connection again
                conn = (HttpURLConnection) new URL(newUrl).openConnection();
                conn.setRequestProperty("Cookie", cookies);
                conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                conn.addRequestProperty("User-Agent", "Mozilla");
                conn.addRequestProperty("Referer", "google.com");

                System.out.println("Redirect to URL : " + newUrl);
                Log.e("Redirect to URL : ", newUrl);
            }
            // Checks the original strURL, not the redirect target. A match starts GestureActivity
            // with a swap URL that has no "app" parameter and no "&" escaping.
            if (strURL.contains("amazon") || strURL.contains("abof.com") || strURL.contains("limeroad.com") || strURL.contains("stalkbuylove.com")) {
                String mUrl = "http://shopswap.example/v1.0/swapproduct.php?url=" + strURL + "&uid=" + uid;
                Log.e("mUrl", mUrl);
                Log.e("mUrl", mUrl);
                startActivity(new Intent(ShareActivity.this, GestureActivity.class).putExtra("url", mUrl).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }

        } catch (MalformedURLException e) {
            System.out.println("Please input a valid URL");
        } catch (IOException e) {
            System.out.println("Can not connect to the URL");
        }

        return conn;
    }
}
