/*
 * Shows a gallery settings screen in which one checkbox turns a gallery mode on or off and enables
 * the entry that opens GalleryImg. The activity opens its preference files, creates a
 * SessionManager, hosts MainSettingsFragment and starts MyService when the database process count
 * is "1". The fragment restores the checkbox from key "gallerycheck" in the "Gallery" file. Each
 * change is written both to that file and to a database flag through ReusableClass.sDba.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;

import com.facebook.FacebookSdk;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HomegalleryActivity extends Activity {
    private DevicePolicyManager mgr = null;
    private ComponentName cn = null;


    SharedPreferences mprefs;
    public static final String AppLoginKey = "AppLoginKey";
    BroadcastReceiver mReceiver;
    SharedPreferences mFloat;
    public static final String AppLoginPrefs = "AppLoginPrefs";
    SharedPreferences LogSharedPrefs;
    SessionManager sessionManager;




    String mCreateGesture = "MyCGPrefs";
    SharedPreferences myshare;
    String mCGkey = "CreateGestureKey";
    String mRPkey = "RecoverPinKey";
    String mLockScreen;
    private boolean mIsFloatingViewShow;
    String mLSkey = "LockScreenKey";
    /**
     * Constructing a File only builds the path under external storage and does not touch the disk.
     */
    private final File mStoreFile = new File(Environment.getExternalStorageDirectory() + "/zapgest");



    SharedPreferences shared;
    public static final String MyPREFERENCES = "MyPrefs";

    public static final int REQUEST_CODE = 0x41;

    SharedPreferences sharedPreferences;
    private static final int REQUEST_CODE_ENABLE = 11;
    private static final int ADMIN_INTENT = 1;
    private static DevicePolicyManager mDevicePolicyManager;
    private static ComponentName mComponentName;
    static boolean isAdmin;
    String Savedfile;
    SharedPreferences.Editor ed;
    public static final String FilePath = "filepathKey";

    boolean isRunning;
    /**
     * Hex 0x42 is 66.
     */
    public static final int REQUEST_CODE_WRITE_SETTINGS = 0x42;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editz;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opens MainActivity with no flags after super has finished this activity.
        Intent si = new Intent(HomegalleryActivity.this, MainActivity.class);
        startActivity(si);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        myshare = getSharedPreferences(mCreateGesture, Context.MODE_PRIVATE);


        mFloat = getSharedPreferences("Service", Context.MODE_PRIVATE);

        sharedPreferences = getSharedPreferences("AllProcessDone", Context.MODE_PRIVATE);
        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        LogSharedPrefs = getSharedPreferences(AppLoginPrefs, Context.MODE_PRIVATE);

        sessionManager=new SessionManager(getApplication());
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainSettingsFragment()).commit();

        // Runs on each creation; MyService starts only for a count of "1" in any letter case.
        if (ReusableClass.sDba.getprocesscount().equalsIgnoreCase("1")) {
            Intent ser = new Intent(this, MyService.class);
            startService(ser);
        }
    }

    public static class MainSettingsFragment extends PreferenceFragment {

        SharedPreferences mPrefs;
        String fav;
        SharedPreferences mGalleryPrefs;
        SharedPreferences sharedPreferences;
        SessionManager sessionManager;
        String uid;

        public void onStart() {
            super.onStart();
        }


        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FacebookSdk.sdkInitialize(getActivity());
            // Precondition: home_gallery must declare gallerymode as a CheckBoxPreference and
            // img_gall, since both are used without checks.
            addPreferencesFromResource(R.xml.home_gallery);
            mGalleryPrefs=getActivity().getSharedPreferences("Gallery",Context.MODE_PRIVATE);
            sessionManager=new SessionManager(getActivity());

            final CheckBoxPreference gallerymode=(CheckBoxPreference) findPreference("gallerymode");
            final Preference gallery = findPreference("img_gall");

            ArrayList<HashMap<String, String>> detuser = ReusableClass.sDba.getuserdetails();
            // Needs at least one user row, or get(0) throws.
            uid = detuser.get(0).get("uid");

            // The image entry is enabled only while the stored flag is true, so it cannot be
            // opened with gallery mode off.
            boolean gallerycheck = mGalleryPrefs.getBoolean("gallerycheck", false);
            if(gallerycheck){
                gallerymode.setChecked(true);
                gallery.setEnabled(true);
            }
            else{
                gallerymode.setChecked(false);
                gallery.setEnabled(false);

            }

            gallerymode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().equals("true")) {
                        // Enabling inserts a "1" row when the gallery count is zero and otherwise
                        // updates the existing value, so it works whether or not a row exists.
                        int cnt = ReusableClass.sDba.getcountgallery();
                        if (cnt == 0) {

                            ReusableClass.sDba.insertGalcheck("1");
                        } else {
                            ReusableClass.sDba.updategalcheck("1");

                        }
                        SharedPreferences.Editor e = mGalleryPrefs.edit();
                        e.putBoolean("gallerycheck", true);
                        e.commit();

                        gallery.setEnabled(true);
                    } else {

                        SharedPreferences.Editor e = mGalleryPrefs.edit();
                        e.putBoolean("gallerycheck", false);
                        e.commit();
                        // Disabling writes the preference first and then updates the database
                        // value to "0"; no row is inserted on this path.
                        ReusableClass.sDba.updategalcheck("0");
                        gallery.setEnabled(false);

                    }
                    return true;
                }
            });


            gallery.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // GalleryImg opens as a fresh task, so Back from it does not return to this
                    // screen.
                    Intent si = new Intent(getActivity(), GalleryImg.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(si);
                    // Returning true marks the click as handled.
                    return true;
                }
            });


        }


    }
}
