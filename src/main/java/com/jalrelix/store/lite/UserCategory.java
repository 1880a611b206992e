/*
 * Shows a server page in a WebView and, until a lock type is chosen, a dialog for choosing the
 * phone lock. With a "uid" extra it loads that user's category page and shows the update button;
 * otherwise it loads the page named by the "sitename" extra. The saved session cookie is set for
 * the page URL before the page is loaded again. The update button needs a recovery PIN saved in
 * "MyPinValue". When one is present, it starts ProductService and sends a "savepin" request
 * through DownloadService. A "true" status in the reply moves to MainActivity and clears the task.
 * The chooser's options write the lock type and open one of the setup dialogs.
 */
package com.jalrelix.store.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.Categories;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.JSONParser;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.timer.ProductService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the Receiver lets setAction pass this activity to DownloadResultReceiver and get
 * DownloadService's status codes in onReceiveResult.
 */
public class UserCategory extends AppCompatActivity implements DownloadResultReceiver.Receiver  {

    /**
     * Base of the page used when no "uid" extra is given; a "/" and the sitename are appended to
     * it.
     */
    private String siteUrl = "https://catalog.example/guest-store/site";
    String category,url,fav;
    String sUserID;
    String pin;
    /**
     * Preferences opened with MODE_MULTI_PROCESS are reread from the file when opened, so values
     * written by another process are picked up.
     */
    SharedPreferences chooserprefs,mPinLockPrefs,shared,sharedPreferences,mPatternLockPrefs,mLockMode,mylockprefs;
    /**
     * The key in the "mLockMode" file under which the chosen lock type ("gesture", "pattern" or
     * "PIN") is stored.
     */
    String mLockType="mLockType";
    GridView gridView;
    /**
     * This is the name of a preferences file, not a key; mPCkey is the key inside it that holds
     * the recovery PIN.
     */
    String mPinEntered="MyPinValue";
    String mPCkey="PinCreatedKey";
    SessionManager sessionManager;

    private WebView multiplier_webview;
    private ProgressBar loadingProgressBar;

    /**
     * Created while the activity is being built on the main thread, so messages run there. Message
     * 1 steps the WebView back, and any other value is ignored.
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
        // Permits network use on the calling thread, which here is the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_user_category);
        multiplier_webview = (WebView) findViewById(R.id.multiplier_webView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        btnupdate=(Button)findViewById(R.id.btnupdate);

        shared=getSharedPreferences(mPinEntered,Context.MODE_MULTI_PROCESS);
        sharedPreferences = getSharedPreferences("security", Context.MODE_MULTI_PROCESS);
        mPatternLockPrefs = getSharedPreferences("mPatternLock", Context.MODE_MULTI_PROCESS);
        mPinLockPrefs = getSharedPreferences("mPinLock", Context.MODE_MULTI_PROCESS);
        chooserprefs = getSharedPreferences("chooser", MODE_PRIVATE);
        mLockMode = getSharedPreferences("mLockMode", Context.MODE_MULTI_PROCESS);
        mylockprefs=getSharedPreferences("mylockprefs",Context.MODE_MULTI_PROCESS);

        // The chooser appears until an option writes "opened"="already". Picking the type already
        // stored in mLockMode only shows a toast, and since the dialog cannot be cancelled, the
        // user stays in it.
        if (!(chooserprefs.getString("opened", "").equalsIgnoreCase("already"))) {
            show_chooser();
        }




        loadingProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN);

        Bundle extras = getIntent().getExtras();
        // Example: uid "42" gives CATEGORY_URL_SELECTION + "42", the server's category/42 page;
        // without uid, sitename "shoes" gives the site base + "/shoes".
        if (extras != null) {
            if (extras.containsKey("uid")) {
                // The button is shown only in this mode, because setuserpin sends sUserID, which
                // only this branch sets.
                btnupdate.setVisibility(View.VISIBLE);
                sUserID = extras.getString("uid");
                fav=extras.getString("fav");
                url= Config.CATEGORY_URL_SELECTION +sUserID;
            } else {
                String site = extras.getString("sitename");
                url= new StringBuilder().append(siteUrl).append("/").append(site).toString();
                btnupdate.setVisibility(View.GONE);

            }
        }

        progressDialog = new ProgressDialog(this);
        sessionManager=new SessionManager(this);
        Log.e("URL",url);
        multiplier_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                loadingProgressBar.setProgress(newProgress);
                // The bar is hidden only at 100 and reappears as soon as a new load reports
                // progress.
                if (newProgress == 100) {
                    loadingProgressBar.setVisibility(View.GONE);
                } else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Navigation inside the page is handled by MyWebViewClient, so links stay in this WebView.
        multiplier_webview.setWebViewClient(new MyWebViewClient());
        multiplier_webview.getSettings().setBuiltInZoomControls(false);
        multiplier_webview.getSettings().setSupportZoom(false);
        multiplier_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        multiplier_webview.getSettings().setAllowFileAccess( true );
        multiplier_webview.getSettings().setDomStorageEnabled(true);
        multiplier_webview.getSettings().setLoadsImagesAutomatically(true);
        multiplier_webview.getSettings().setJavaScriptEnabled(true);
        multiplier_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        multiplier_webview.loadUrl(url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // MIXED_CONTENT_NEVER_ALLOW blocks http subresources on an https page.
            multiplier_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }

        multiplier_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // createInstance has to run before CookieSyncManager.getInstance() below, which throws
        // IllegalStateException if no instance exists.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies (those with no expiry) are removed first, then the saved "name=value" is
        // set for exactly this url.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url,sessionManager.getKeyCookie());
        CookieSyncManager.getInstance().sync();
        WebSettings ws = multiplier_webview.getSettings();
        ws.setJavaScriptEnabled(true);

        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or missing recovery PIN opens the prompt to create one, and nothing is
                // sent.
                if(shared.getString(mPCkey,"").equalsIgnoreCase(""))
                {
                    show_error_alert();
                }
                else
                {
                    startService(new Intent(UserCategory.this, ProductService.class));
                    // The pin field must be set before setuserpin, because setuserpin reads the
                    // field instead of taking a parameter.
                    pin=shared.getString(mPCkey,"");
                    setuserpin(sUserID);
                }
            }
        });


        multiplier_webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back key navigates the web view history while it can go back
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (multiplier_webview.canGoBack() == true) {

                        // Going back is done through the handler's message 1 instead of calling
                        // webViewGoBack directly.
                        handler.sendEmptyMessage(1);
                    } else {
                        // Returning false leaves the back key to the activity once there is no
                        // page history left.
                        return false;
                    }
                    return true;
                }
                return false;
            }

        });


        // This second load happens after the cookie has been set for url, so this request carries
        // it.
        multiplier_webview.loadUrl(url);
    }

    private void webViewGoBack() {
        multiplier_webview.goBack();
    }


    /**
     * Example: uid "42" with pin "1234" is posted as action=savepin, uid=42, pin=1234, in the
     * map's iteration order.
     */
    public void setuserpin(String uid)
    {
        action = new HashMap<String, String>();
        action.put("action", "savepin");
        action.put("uid", uid);
        action.put("pin", pin);
        setAction(action);
    }

    public void mesg( String msg)
    {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    // Sends the given action to the API through DownloadService.
    public void setAction(HashMap<String, String> action) {
        this.action = action;
        // A new receiver is made on each call; its Handler is created on the calling main thread,
        // so onReceiveResult runs there.
        receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);

        intent.putExtra("url", Config.ZAPSTORE_API);
        intent.putExtra("action",action);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestId", 101);
        startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Codes 1 and 2 are DownloadService's STATUS_FINISHED and STATUS_ERROR; 0 (running) falls
        // through with no action.
        switch (resultCode) {
            case 1:
                displayDatas(resultData);
                break;
            case 2:
                progressDialog.dismiss();
                String error = resultData.getString(Intent.EXTRA_TEXT);
                // The same message is shown for every failure; the error text read above is not
                // displayed.
                Toast.makeText(getApplicationContext(), "No internet connection try later", Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void displayDatas(Bundle resultData) {
        try {
            String result = resultData.getString("result");
            // The reply must be a JSON object with both "status" and "result", or a JSONException
            // is thrown. getString also turns a boolean true into "true", so {"status":true} and
            // {"status":"true"} both count as success.
            JSONObject status = new JSONObject(result);
            String statusText = status.getString("status");
            status.getString("result");
            if (statusText.equals("true")) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // CLEAR_TASK with NEW_TASK empties the task, so back from MainActivity does not
                // return here.
                Intent intent = new Intent(UserCategory.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            } else {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),status.optString("result"), Toast.LENGTH_LONG).show();
                // A null value removes the saved cookie, so later page loads send none.
                sessionManager.setCookies(null);
            }
        } catch (JSONException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }


    /**
     * Builds the non-cancelable chooser with three options. Each option compares itself with the
     * lock type saved before the dialog opened, and otherwise marks the chooser as done, resets
     * mylockprefs and opens its setup dialog.
     */
    public void show_chooser() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserCategory.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_first, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        LinearLayout mGestureLay,mPinLay,mPatternLay;


        mGestureLay =(LinearLayout)dialogView.findViewById(R.id.gesturelay);
        mPatternLay=(LinearLayout)dialogView.findViewById(R.id.patternlay);
        mPinLay =(LinearLayout)dialogView.findViewById(R.id.pinlayout);

final AlertDialog   alertDialog = dialogBuilder.create();
        // Read once when the dialog is built; all three listeners compare against this snapshot.
        final String LockType = mLockMode.getString(mLockType,"");
        Log.e("Lockype",LockType);

        Log.e("Lockype",LockType);

        mGestureLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(LockType.equalsIgnoreCase("gesture"))
                {
                    Toast.makeText(UserCategory.this,"You have already selected gesture option only.",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SharedPreferences.Editor chooserEditor = chooserprefs.edit();
                    chooserEditor.putString("opened", "already");
                    chooserEditor.apply();
                    SharedPreferences.Editor lockEditor = mylockprefs.edit();
                    // Calling clear() and apply() before the put leaves "Phone Lock" as the only
                    // key in mylockprefs.
                    lockEditor.clear();
                    lockEditor.apply();
                    lockEditor.putString("Phone Lock", "gesture");
                    lockEditor.apply();
                    // The chooser is dismissed only after the setup dialog is shown, and "opened"
                    // is already saved, so Cancel in that dialog does not bring the chooser back.
                    show_alert_to_create_gesture();
                    alertDialog.dismiss();
                }

            }
        });

        mPatternLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(LockType.equalsIgnoreCase("pattern"))
                {
                    Toast.makeText(UserCategory.this,"You have already selected pattern option only.",Toast.LENGTH_SHORT).show();
                }
                else {
                    SharedPreferences.Editor chooserEditor = chooserprefs.edit();
                    chooserEditor.putString("opened", "already");
                    chooserEditor.apply();
                    SharedPreferences.Editor lockEditor = mylockprefs.edit();
                    lockEditor.clear();
                    lockEditor.apply();
                    lockEditor.putString("Phone Lock", "pattern");
                    lockEditor.apply();
                    show_alert_to_create_pattern();
                    alertDialog.dismiss();

                }

            }
        });

        mPinLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(LockType.equalsIgnoreCase("PIN"))
                {
                    Toast.makeText(UserCategory.this,"You have already selected PIN option only.",Toast.LENGTH_SHORT).show();
                }
                else {
                    SharedPreferences.Editor chooserEditor = chooserprefs.edit();
                    chooserEditor.putString("opened", "already");
                    chooserEditor.apply();
                    SharedPreferences.Editor lockEditor = mylockprefs.edit();
                    lockEditor.clear();
                    lockEditor.apply();
                    lockEditor.putString("Phone Lock", "PIN");
                    lockEditor.apply();
                    show_alert_to_create_pin_lock();
                    alertDialog.dismiss();

                }

            }
        });

        alertDialog.show();



    }




    /**
     * Ok stores "pattern" as the lock type, sets mPatternLock to true and opens PatternPhoneLock
     * for first-time creation, clearing the task; Cancel only closes the dialog.
     */
    public void show_alert_to_create_pattern() {


        AlertDialog alertDialog = new AlertDialog.Builder(UserCategory.this).create();

        alertDialog.setTitle("Create Pattern");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Please create your first pattern to enable pattern lock");


        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                SharedPreferences.Editor lockModeEditor=mLockMode.edit();
                lockModeEditor.putString(mLockType,"pattern");
                lockModeEditor.apply();
                SharedPreferences.Editor e = mPatternLockPrefs.edit();
                e.putBoolean("mPatternLock",true);
                e.apply();
                Intent si = new Intent(UserCategory.this,PatternPhoneLock.class).putExtra("creating","firsttime").putExtra("action","usercat").setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(si);
            }
        });





        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialog.show();




    }

    /**
     * Ok stores "gesture" as the lock type, marks "security"/"create" as "created" and opens
     * CreateGesture. Any dismissal, Ok or Cancel, then leads to the recovery password dialog
     * through the dismiss listener.
     */
    public void show_alert_to_create_gesture() {


        AlertDialog alertDialog = new AlertDialog.Builder(UserCategory.this).create();

        alertDialog.setTitle("Create gesture");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Please create your first gesture to enable gesture lock");


        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                SharedPreferences.Editor lockModeEditor=mLockMode.edit();
                lockModeEditor.putString(mLockType,"gesture");
                lockModeEditor.apply();
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("create", "created");
                edit.commit();

                Intent intent = new Intent(UserCategory.this, CreateGesture.class).putExtra("creating", "firsttime").setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);

            }
        });



        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                show_alert_to_create_pin();

            }
        });

        alertDialog.show();




    }

    /**
     * Asks for the recovery password after gesture setup. Ok opens PinActivity with pin=firsttime
     * and from=usercat.
     */
    public void show_alert_to_create_pin() {


        AlertDialog alertDialog = new AlertDialog.Builder(UserCategory.this).create();

        alertDialog.setTitle("Add recovery password");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Add a recovery password to regain access to your phone if you forget the gesture.");


        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(UserCategory.this, PinActivity.class).putExtra("pin", "firsttime").putExtra("from","usercat").setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);



            }
        });




        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialog.show();




    }

    /**
     * Ok stores "PIN" as the lock type, sets mPinLock to true and opens PinLockActivity, passing
     * the origin as "categ".
     */
    public void show_alert_to_create_pin_lock() {


        AlertDialog alertDialog = new AlertDialog.Builder(UserCategory.this).create();

        alertDialog.setTitle("Create PIN");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Add a PIN to lock your phone.");


        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor lockModeEditor=mLockMode.edit();
                lockModeEditor.putString(mLockType,"PIN");
                lockModeEditor.apply();
                SharedPreferences.Editor e = mPinLockPrefs.edit();
                e.putBoolean("mPinLock",true);
                e.apply();
                Intent intent = new Intent(UserCategory.this, PinLockActivity.class).putExtra("pin", "firsttime").putExtra("categ","usercat").setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);



            }
        });




        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialog.show();




    }

    /**
     * Shown by the update button when no recovery PIN is stored; Ok opens the same PinActivity
     * screen as show_alert_to_create_pin.
     */
    public void show_error_alert() {


        AlertDialog alertDialog = new AlertDialog.Builder(UserCategory.this).create();

        alertDialog.setTitle("Oops!");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("You forgot to add recovery password to regain access to your phone if you forget the lock");


        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(UserCategory.this, PinActivity.class).putExtra("pin", "firsttime").putExtra("from","usercat").setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);




            }
        });

        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialog.show();




    }


    /**
     * Loads every link in the same view and returns true, so no link is handed to another app.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }








    private List<Categories> mCategories = new ArrayList<>();

    /**
     * Replaced on each setAction call; only the most recent request's receiver is kept here.
     */
    DownloadResultReceiver receiver;
    private HashMap<String, String> action;
    JSONParser jp;
    /**
     * progressDialog is created in onCreate and dismissed on every result path in onReceiveResult
     * and displayDatas.
     */
    ProgressDialog prgdlg,progressDialog;
    Button Confirmsel,btnupdate,loadpprev;
}
