/*
 * Hosts the app-lock settings screen. onCreate opens several SharedPreferences files, puts
 * MainSettingsFragment in the content area and starts MyService when the database's process count
 * reads "1". The fragment enables "changeapplock" only when the app-lock preferences mark the lock
 * as created. The "applockfunc" entry always starts ForegroundToastService, then sends the user to
 * gesture creation or to the lock screen depending on that same mark.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class HomeApplockActivity extends Activity {
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences shared;
    public static final int REQUEST_CODE = 65;
    String Savedfile;
    SharedPreferences LogSharedPrefs;
    public static final String AppLoginPrefs = "AppLoginPrefs";
    public static final String FilePath = "filepathKey";
    String mCreateGesture = "MyCGPrefs";

    SharedPreferences myshare;
    SessionManager sessionManager;
    SharedPreferences mFloat;
    SharedPreferences.Editor editor;
    SharedPreferences mprefs;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor ed;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first; MainActivity is then started as a new
        // entry.
        startActivity(new Intent(HomeApplockActivity.this, MainActivity.class));


    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        myshare = getSharedPreferences(mCreateGesture, Context.MODE_PRIVATE);
        mFloat = getSharedPreferences("Service", Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("AllProcessDone", Context.MODE_PRIVATE);
        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        LogSharedPrefs = getSharedPreferences(AppLoginPrefs, Context.MODE_PRIVATE);
        sessionManager = new SessionManager(getApplication());

        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainSettingsFragment()).commit();
        // The count is compared as text, ignoring case; any other value, including "01", leaves
        // the service unstarted.
        if (ReusableClass.sDba.getprocesscount().equalsIgnoreCase("1")) {
            startService(new Intent(HomeApplockActivity.this, MyService.class));
        }

    }


    /**
     * Preference screen built from R.xml.home_applock; both click handlers read the "AppLockedKey"
     * entry of the MyCALGPrefs file to decide what to open.
     */
    public static class MainSettingsFragment extends PreferenceFragment {
        public static final String AppLoginKey = "AppLoginKey";
        public static final String AppLoginPrefs = "AppLoginPrefs";
        SharedPreferences mPrefs;
        SharedPreferences myshareapplock;
        String mCreateAppLockGesture = "MyCALGPrefs";
        String mCALGkey = "CreateAppLockGestureKey";
        String mRALPkey = "RecoverAppLockPinKey";
        String mALPkey = "AppLockedKey";
        SharedPreferences mAdvanceProtect;
        SharedPreferences.Editor editz;
        SharedPreferences sharedPreferences;
        String uid, fav;
        SessionManager sessionManager;
        private FingerprintManager fingerprintManager;

        @Override
        public void onStart() {
            super.onStart();

        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.home_applock);
            myshareapplock = getActivity().getSharedPreferences(mCreateAppLockGesture, Context.MODE_PRIVATE);

            Preference applockfunc = findPreference("applockfunc");
            Preference changeapplock = findPreference("changeapplock");


            //If AppLock is Created Enabling the Change AppLock Preference

            if (!myshareapplock.getString(mALPkey, "").equalsIgnoreCase("Created")) {
                changeapplock.setEnabled(false);
            } else {
                changeapplock.setEnabled(true);
            }

            // The user table must hold at least one row, because the first row's uid is read
            // without a check.
            ArrayList<HashMap<String, String>> detuser = ReusableClass.sDba.getuserdetails();
            uid = detuser.get(0).get("uid");


            //On Click on ChangeAppLock Pin and Gesture
            changeapplock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // NEW_TASK with CLEAR_TASK empties the task, so ChangeAppLock starts with no
                    // settings screen beneath it.
                    Intent si = new Intent(getActivity(), ChangeAppLock.class).putExtra("creating", "Next").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(si);


                    return true;
                }
            });


            //On Click func on EnableApp and Gesture
            applockfunc.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The mark is read at click time rather than in onCreate, so a lock created
                    // after the screen opened is seen here.
                    String isCreated = myshareapplock.getString(mALPkey, "");

                    // The service is started on every click, before either branch runs.
                    getActivity().startService(new Intent(getActivity(), ForegroundToastService.class));
                    if (!isCreated.equalsIgnoreCase("Created")) {

                        //Not created yet: start the gesture setup; AppLockGesture marks it created
                        //once the gesture is confirmed
                        startActivity(new Intent(getActivity(), AppLockGesture.class).putExtra("creating", "firsttime").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));

                    } else {
                        //AppLock already created
                        Log.w("PIN","CREATED");
                        Intent viewIntent = new Intent(getActivity(), AppLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(viewIntent);
                    }


                    // Returning true reports the click as handled.
                    return true;
                }
            });




        }


    }





}
