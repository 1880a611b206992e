/*
 * Splash screen that prepares startup state and then routes the user. It creates the shared
 * database adapter if needed. On first run it records the device manufacturer, model and
 * ANDROID_ID and starts InstallAppService. After 300 ms it opens PhoneLoginActivity or
 * WelcomeActivity, depending on whether a login value is stored.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.facebook.AccessToken;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.timer.InstallAppService;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import java.util.HashMap;

public class SplashActivity extends Activity {

    private HashMap<String, String> action;
    String model,manufacturer;
    SharedPreferences sharedpreferences,mInstallprefs;
    SharedPreferences.Editor ed;
    public static final String AppLoginPrefs = "AppLoginPrefs";
    public static final String AppLoginKey = "AppLoginKey";
    DownloadResultReceiver receiver;
    SessionManager sessionManager;
    SharedPreferences selfieprefs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // MODE_MULTI_PROCESS makes these preferences readable across the app's processes.
        sharedpreferences = getSharedPreferences(SplashActivity.AppLoginPrefs, Context.MODE_MULTI_PROCESS);
        selfieprefs=getSharedPreferences("photo", Context.MODE_MULTI_PROCESS);
        mInstallprefs=getSharedPreferences("appinstalls", Context.MODE_MULTI_PROCESS);

        // Besides logging, getDeviceName fills the manufacturer and model fields that
        // insertphonemodel uses below, so it must run first.
        Log.e("Device Name", getDeviceName());
        Log.e("Device Name", getDeviceName());

        // android_id stays null if the lookup throws.
        String android_id= null;
        try {
            android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String isLoggedin=sharedpreferences.getString(AppLoginKey, "");
        final String isInstalled=mInstallprefs.getString("app", "");
        // sDba is a static shared adapter created once per process. MyService is started only when
        // the adapter already existed.
        if (ReusableClass.sDba == null) {
            ReusableClass.sDba = new dbadapter(SplashActivity.this);
        } else {
            Log.w("DB CREATED", "ALREADY");
            Intent serviceintent = new Intent(SplashActivity.this, MyService.class);
            startService(serviceintent);
        }

        // First launch: store the device model and start the install service
        if(isInstalled.equalsIgnoreCase("")) {

            // Clears the stored model rows before inserting the current device's values.
            ReusableClass.sDba.deletemodel();
            ReusableClass.sDba.insertphonemodel(manufacturer, model, android_id);

            ed = mInstallprefs.edit();
            ed.putString("app", "installed");
            ed.apply();

            Intent intent = new Intent(SplashActivity.this, InstallAppService.class);
            startService(intent);

        }

        // The delayed task runs on this thread's looper. Both branches finish the splash so back
        // does not return to it. An empty AppLoginKey means not logged in.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        if(isLoggedin.equalsIgnoreCase("")) {
                            Intent i = new Intent(SplashActivity.this, PhoneLoginActivity.class);
                            startActivity(i);
                            /** Finish splash activity so user cant go back to it. */
                            SplashActivity.this.finish();
                        }else
                        {
                            startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));

                            finish();
                        }
                    }
                },300);
    }

    /**
     * True when the Facebook SDK holds a current access token.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * For manufacturer "acme" and model "X1", the model does not start with the manufacturer, so
     * the result is "Acme X1". For model "acme X1", the result is "Acme X1" from the model alone.
     */
    public String getDeviceName() {
        manufacturer = Build.MANUFACTURER;
        Log.e("Manu", manufacturer);
        model = Build.MODEL;
        Log.e("Model", model);
        if (model.startsWith(manufacturer)) {

            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;

        }
    }
    /**
     * Returns "" for null or empty input, and returns the input unchanged when its first character
     * is already uppercase.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
