/*
 * Turns a spoken phrase into an app launch. onCreate reads the "details" extra; if it contains
 * "open", it strips "open " to get an app name and runs listallapps, otherwise it shows a hint
 * toast. listallapps shows a blocking progress dialog, then scans installed packages on a
 * background thread through getPackages. getPackages records the index of the last label that
 * contains the name in matchedAppIndex, and openApp then launches that package. A TextToSpeech
 * engine is created in onCreate and stopped and shut down in onPause.
 */
package com.jalrelix.store.lite.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResponseActivity extends Activity implements TextToSpeech.OnInitListener {
    ProgressDialog pd;
    TextToSpeech tts;
    private Drawable icon;
    /**
     * Set on the UI thread in onCreate before the task starts, then read by getPackages on the
     * background thread.
     */
    private String AppName = "";
    PackageManager packageManager;
    private String pname = "";
    private String versionName = "";
    /**
     * 10100 marks "no app matched yet"; getPackages overwrites it on a match and doInBackground
     * tests for it.
     */
    private int matchedAppIndex = 10100;

    /**
     * Holds one package's label, package name, version and icon as read by getInstalledApps.
     */
    class PInfo {
        private Drawable icon;
        private String appname = "";
        private String pname = "";
        private String versionName = "";
        private int versionCode = 10100;

        private void prettyPrint() {
            Log.v(appname, "\t" + pname + "\t" + versionName + "\t" + versionCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than ERROR is taken as ready, and the language is set to US
                // English.
                if (status != TextToSpeech.ERROR)
                    tts.setLanguage(Locale.US);
            }
        });
        Intent i = getIntent();
        if (i != null) {
            // a restart of BestService with no phrase heard sends details as null
            if (i.getStringExtra("details") != null) {
                String in = i.getStringExtra("details");
                Log.e("App", in);
                Log.e("App", in);
                Log.e("App", in);
                // Example: "open camera" gives AppName "camera". A phrase such as "reopen"
                // contains "open" but has no "open ", so the whole phrase becomes the name.
                if (in.contains("open")) {
                    AppName = in.replace("open ", "");
                    Log.e("AppName", AppName);
                    new listallapps().execute();
                } else {
                    String toSpeak = "Please say voice command like Open Amazon,Open Flipkart etc.,";
                    Toast.makeText(ResponseActivity.this, toSpeak, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * On SUCCESS with US English available, shows the hint as a toast and speaks it, flushing any
     * queued speech; otherwise it only logs.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                String toSpeak = "Please say voice command like Open Amazon,Open Flipkart etc.,";
                Toast.makeText(ResponseActivity.this, toSpeak, Toast.LENGTH_SHORT).show();
                tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    /**
     * Returns false when the package has no launch intent, for example a package without a
     * launcher activity; the activity is started from the application context.
     */
    public boolean openApp(Context context, String packageName) {

        PackageManager manager = getApplicationContext().getPackageManager();

        Intent i = manager.getLaunchIntentForPackage(packageName);

        if (i == null) {

            return false;

        }

        i.addCategory(Intent.CATEGORY_LAUNCHER);

        getApplicationContext().startActivity(i);

        return true;

    }

    /**
     * onPreExecute runs on the UI thread and shows a non-cancelable dialog, doInBackground scans
     * and launches, and onPostExecute dismisses the dialog once the scan is done.
     */
    class listallapps extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            ArrayList<PInfo> apps = getPackages(AppName);
            if (apps.size() != 0) {
                // An empty AppName is rejected on purpose, because contains("") is true for every
                // label and would match whatever package came last.
                if (AppName.equalsIgnoreCase("") || matchedAppIndex == 10100) {
                    Log.e("No", "Nooooooooo");
                } else {
                    Log.e("Yes", "Yes");
                    // matchedAppIndex indexes the same list that getPackages just scanned, so it
                    // is always within range here.
                    String pack = apps.get(matchedAppIndex).pname;
                    Log.e("Pack name", pack);
                    Log.e("Pack name", pack);
                    Log.e("Pack name", pack);
                    openApp(getApplicationContext(), pack);
                }

            } else {
                Log.e("No", "Nooooooooo");
            }
            return "bu";
        }


        @Override
        protected void onPostExecute(String result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ResponseActivity.this);
            pd.setTitle("Loading..");
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

    }

    /**
     * Every package is checked and a later match replaces an earlier one. Example: labels ["Maps",
     * "Maps Go"] with app "maps" leave matchedAppIndex at 1.
     */
    private ArrayList<PInfo> getPackages(String app) {
        ArrayList<PInfo> apps = getInstalledApps(false); /* false = no system packages */
        final int max = apps.size();
        for (int i = 0; i < max; i++) {
            apps.get(i).prettyPrint();
            if (apps.get(i).appname.toLowerCase().contains(app.toLowerCase())) {
                Log.e("App name", AppName);
                Log.e("App name", AppName);
                matchedAppIndex = i;
            }
        }
        return apps;
    }

    private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // A null versionName is taken as a system package, and it is skipped unless
            // getSysPackages is true.
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            PInfo newInfo = new PInfo();
            // Loading the label and icon queries the package manager for each package, which is
            // why the scan runs inside the AsyncTask.
            newInfo.appname = p.applicationInfo.loadLabel(getPackageManager()).toString();
            newInfo.pname = p.packageName;
            newInfo.versionName = p.versionName;
            newInfo.versionCode = p.versionCode;
            newInfo.icon = p.applicationInfo.loadIcon(getPackageManager());
            res.add(newInfo);
        }
        return res;
    }

    @Override
    public void onPause() {
        // Stopping before shutdown cuts off any speech in progress before the engine is released.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onPause();
    }
}
