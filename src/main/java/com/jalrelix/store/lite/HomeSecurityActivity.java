/*
 * Shows the home-security settings screen for a gesture lock. The activity opens several named
 * preference files, starts MyService when the database's process count reads "1", and places a
 * preference fragment built from home_security as its whole content. The fragment copies the
 * default-preferences "checked" flag into the lock checkbox and the update-gesture entry. It
 * writes the user's changes back, then launches the gesture or PIN screen in a fresh task. The
 * "checked" key is state shared across both classes: the fragment writes it and declarecontrols
 * reads it back into isRunning.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts MainSettingsFragment and owns the process-count check that starts MyService.
 */
public class HomeSecurityActivity extends Activity {

    private static DevicePolicyManager mDevicePolicyManager;
    private static ComponentName mComponentName;
    static boolean isAdmin;
    private DevicePolicyManager mgr = null;
    private boolean mIsFloatingViewShow;

    public static final int REQUEST_CODE = 65;
    private static final int ADMIN_INTENT = 1;
    private ComponentName cn = null;
    BroadcastReceiver mReceiver;
    SharedPreferences shared, mFloat, mprefs, myshare, LogSharedPrefs;
    SharedPreferences.Editor ed, editor, editz;
    boolean isRunning;
    SharedPreferences sharedPreferences;
    SessionManager sessionManager;
    String Savedfile;
    String mLockScreen;
    /**
     * Name of the preference file opened as myshare; the three keys below are named for entries in
     * the gesture, recovery-PIN and lock-screen settings.
     */
    String mCreateGesture = "MyCGPrefs";
    String mCGkey = "CreateGestureKey";
    String mRPkey = "RecoverPinKey";
    String mLSkey = "LockScreenKey";
    /**
     * Built once per instance by appending "/zapgest" to the external storage directory path.
     */
    private final File mStoreFile = new File(Environment.getExternalStorageDirectory() + "/zapgest");
    public static final String FilePath = "filepathKey";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String AppLoginPrefs = "AppLoginPrefs";
    public static final String AppLoginKey = "AppLoginKey";
    private static final int REQUEST_CODE_ENABLE = 11;
    public static final int REQUEST_CODE_WRITE_SETTINGS = 66;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.w("Focus debug", "Focus changed !");

        if (!hasFocus) {
            Log.w("Focus debug", "Lost focus !");

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first. MainActivity is then started so Back always lands
        // there rather than on whatever was below this screen.
        super.onBackPressed();
        startActivity(new Intent(HomeSecurityActivity.this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each getSharedPreferences call opens a private file by name, so two handles with the
        // same name share data; mprefs is the default file that holds "checked".
        mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        myshare = getSharedPreferences(mCreateGesture, Context.MODE_PRIVATE);
        mFloat = getSharedPreferences("Service", Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("AllProcessDone", Context.MODE_PRIVATE);
        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        LogSharedPrefs = getSharedPreferences(AppLoginPrefs, Context.MODE_PRIVATE);
        sessionManager = new SessionManager(getApplication());
        // Replacing android.R.id.content puts the fragment in the activity's root view, so no
        // layout is inflated here.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MainSettingsFragment())
                .commit();

        // The count is compared as a string, ignoring case. startService on a service that is
        // already running delivers another start request rather than creating a second instance,
        // so the repeat in declarecontrols does not start a second copy.
        if (ReusableClass.sDba.getprocesscount().equalsIgnoreCase("1")) {
            startService(new Intent(HomeSecurityActivity.this, MyService.class));
        }
        declarecontrols();
    }

    /**
     * Reads "checked" from the default preferences, with false when it is absent, into isRunning.
     * It then repeats the process-count check and service start from onCreate.
     */
    public void declarecontrols() {

        isRunning = mprefs.getBoolean("checked", false);
        Log.w("is Running", String.valueOf(isRunning));
        if (ReusableClass.sDba.getprocesscount().equalsIgnoreCase("1")) {
            startService(new Intent(HomeSecurityActivity.this, MyService.class));
        }
    }


    /**
     * Static nested fragment, so it holds no reference to the activity and reaches it only through
     * getActivity().
     */
    public static class MainSettingsFragment extends PreferenceFragment {

        SharedPreferences mChathead, mPrefs, mGestureDrawn, mAdvanceProtect, checkshare,
                myshareapplock, mFingerPrint, mGalleryPrefs, callprefs;
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editz;
        private FingerprintManager fingerprintManager;
        SessionManager sessionManager;
        String mCreateAppLockGesture = "MyCALGPrefs", uid;
        String mCALGkey = "CreateAppLockGestureKey";
        public static final String AppLoginPrefs = "AppLoginPrefs";
        public static final String AppLoginKey = "AppLoginKey";
        String mRALPkey = "RecoverAppLockPinKey";
        String mALPkey = "AppLockedKey", fav;

        @Override
        public void onStart() {
            super.onStart();
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FacebookSdk.sdkInitialize(getActivity());
            // The findPreference calls below rely on the keys "checkboxprefs", "invisiblegesture",
            // "updategesture" and "securitypin" being defined in this XML. A missing key yields
            // null, and the first use of it then throws.
            addPreferencesFromResource(R.xml.home_security);

            mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
            }

            checkshare = getActivity().getSharedPreferences("GestureVisible", Context.MODE_PRIVATE);
            mGalleryPrefs = getActivity().getSharedPreferences("Gallery", Context.MODE_PRIVATE);
            mGestureDrawn = getActivity().getSharedPreferences("mGestureDrawn", Context.MODE_PRIVATE);
            mFingerPrint = getActivity().getSharedPreferences("fingerprint", Context.MODE_PRIVATE);
            myshareapplock = getActivity().getSharedPreferences(mCreateAppLockGesture, Context.MODE_PRIVATE);
            mAdvanceProtect = getActivity().getSharedPreferences("mAdvanceProtect", Context.MODE_PRIVATE);
            mChathead = getActivity().getSharedPreferences("mChathead", Context.MODE_PRIVATE);
            sharedPreferences = getActivity().getSharedPreferences(AppLoginPrefs, Context.MODE_PRIVATE);
            callprefs = getActivity().getSharedPreferences("callcheckprefs", Context.MODE_PRIVATE);
            sessionManager = new SessionManager(getActivity());

            CheckBoxPreference checkboxprefs = (CheckBoxPreference) findPreference
                    ("checkboxprefs");
            CheckBoxPreference invisible = (CheckBoxPreference) findPreference
                    ("invisiblegesture");

            Preference updategesture = findPreference("updategesture");
            Preference securitypin = findPreference("securitypin");

            // Only the first row's "uid" is used; an empty result makes get(0) throw
            // IndexOutOfBoundsException.
            ArrayList<HashMap<String, String>> detuser = ReusableClass.sDba.getuserdetails();
            uid = detuser.get(0).get("uid");
            boolean lockEnabled = mPrefs.getBoolean("checked", false);

            // Brings the screen in line with the stored flag: when the lock is off, the
            // update-gesture entry is greyed out. Example: with "checked" absent, the default is
            // false, so the box is cleared and the entry is disabled.
            if (lockEnabled == true) {
                checkboxprefs.setChecked(true);
                updategesture.setEnabled(true);
            } else {
                checkboxprefs.setChecked(false);
                updategesture.setEnabled(false);
            }

            invisible.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // For a CheckBoxPreference, newValue is a Boolean, so toString() gives exactly
                    // "true" or "false".
                    if (newValue.toString().equals("true")) {


                        SharedPreferences.Editor e = checkshare.edit();
                        e.putBoolean("invisible", true);
                        // commit() writes to disk before returning, so "invisible" in
                        // GestureVisible is already stored when the preference updates.
                        e.commit();

                    } else {
                        SharedPreferences.Editor e = checkshare.edit();
                        e.putBoolean("invisible", false);
                        e.commit();
                    }

                    // Return true to update the state of the Preference
                    // with the new value.
                    return true;
                }
            });

            checkboxprefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Turning the box on stores checked=true and then opens CreateGesture with
                    // "creating"="firsttime". Turning it off stores false and opens CreateGesture
                    // with "clear". The flag is written before the launch, so the next screen
                    // reads the new state.
                    if (newValue.toString().equals("true")) {

                        SharedPreferences.Editor e = mPrefs.edit();
                        e.putBoolean("checked", true);
                        e.commit();
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so
                        // CreateGesture becomes its only activity and this settings screen does
                        // not remain under it; NO_ANIMATION skips the transition.
                        Intent si = new Intent(getActivity(), CreateGesture.class).putExtra("creating", "firsttime")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(si);

                    } else {
                        SharedPreferences.Editor e = mPrefs.edit();
                        e.putBoolean("checked", false);
                        e.commit();

                        Intent si = new Intent(getActivity(), CreateGesture.class).putExtra("creating", "clear")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(si);
                    }

                    // Return true to update the state of the Preference
                    // with the new value.
                    return true;
                }
            });

            updategesture.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens ChangeCurrentGesture with "creating"="Next", using the same
                    // task-clearing flags as the lock toggle. The entry is clickable only when the
                    // sync above enabled it.
                    Intent si = new Intent(getActivity(), ChangeCurrentGesture.class).putExtra("creating", "Next")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(si);

                    return true;
                }
            });

            securitypin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Opens PinActivity with "pin"="secondtime", again clearing the task.
                    // Returning true marks the click as handled.
                    Intent viewIntent = new Intent(getActivity(), PinActivity.class)
                            .putExtra("pin", "secondtime").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(viewIntent);
                    return true;
                }
            });
        }
    }
}
