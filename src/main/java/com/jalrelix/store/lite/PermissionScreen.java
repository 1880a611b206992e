/*
 * Walks the user through granting notification-listener and usage-access permission on a
 * settings-style screen, then routes onward. The activity starts StoreService, reads the first
 * user-details row and shows MainSettingsFragment as its whole content. Each preference click
 * opens a system settings page and, 500 ms later, marks its step done. The usage step also sets
 * the shared Config.onResume flag to "yes", so when the user returns, onResume sends them to
 * SendOtpFbuser or FaceswapActivity. On first launch the fragment also copies the raw "drawing"
 * resource into a hidden folder on external storage and records its path.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.timer.StoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PermissionScreen extends Activity {
    public static final int REQUEST_CODE = 65;
    String fav, mobile,uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, StoreService.class));
        // get(0) requires at least one row; mobile decides the onResume route, and fav and uid are
        // forwarded.
        ArrayList<HashMap<String, String>> userdetails = ReusableClass.sDba.getuserdetails();
        fav = userdetails.get(0).get("favourite_category");
        mobile = userdetails.get(0).get("MobileNo");
        uid = userdetails.get(0).get("uid");

        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new MainSettingsFragment()).commit();
    }


    @Override
    protected void onResume() {
        // The check runs before super.onResume() and passes only once the usage-access step has
        // set the flag. An empty mobile number goes to SendOtpFbuser, kept on the back stack; any
        // other opens FaceswapActivity with fav "null" and Enabled "No" in a cleared task.
        if (Config.onResume.equalsIgnoreCase("yes")) {
            if (mobile.equalsIgnoreCase("")) {
                startActivity(new Intent(PermissionScreen.this, SendOtpFbuser.class)
                        .putExtra("uid",uid)
                        .putExtra("fav", fav));
            } else {
                startActivity(new Intent(PermissionScreen.this,FaceswapActivity.class)
                        .putExtra("uid",uid)
                        .putExtra("fav", "null")
                        .putExtra("Enabled","No")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        }

        super.onResume();

    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with request code 333 goes to MainActivity, whatever the resultCode.
        if(requestCode==333)
        {
            startActivity(new Intent(PermissionScreen.this,MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
    }

    public static class MainSettingsFragment extends PreferenceFragment {
        String mMyPermissions = "MyPermissions";
        String mPerKey = "MyPermisisonsKey";
        String mCreateGesture = "MyCGPrefs";
        String mCGkey = "CreateGestureKey";

        Preference mPermissionAccess, mEnablenotification;

        SharedPreferences mPermissions;



        /**
         * Target folder for the copied raw file; the leading dot hides it from ordinary file
         * listings.
         */
        private final File mStoreFile = new
                File(Environment.getExternalStorageDirectory() + "/.zapgest");

        /**
         * MyPREFERENCES holds the "launch" marker and the saved file path under FilePath.
         */
        public static final String MyPREFERENCES = "MyPrefs";
        public static final String FirstSignupPrefs="FirstSignupPrefs";
        public static final String FirstSignupKey="FirstSignupKey";
        public static final String FilePath = "filepathKey";
        

        SessionManager sessionManager;
        String Savedfile;
        SharedPreferences sharedPreferences;
        SharedPreferences shared;
        SharedPreferences.Editor editor;
        

        @Override
        public void onStart() {
            super.onStart();
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.permission);
            mEnablenotification = findPreference("notifications");
            mPermissionAccess = findPreference("usage_settings");
            mPermissions = getActivity().getSharedPreferences(mMyPermissions, MODE_PRIVATE);
            sharedPreferences=getActivity().getSharedPreferences(FirstSignupPrefs,MODE_PRIVATE);
            shared = getActivity().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            copyraw();
            Intent ig=getActivity().getIntent();
            // When the intent carries cg "created", the notification step is shown as done and
            // enabled. The usage step is enabled here only from Android 6.0 (API 23) up; on older
            // versions it keeps its XML state.
            if(ig.hasExtra("cg"))
            {
                if(ig.getStringExtra("cg").equalsIgnoreCase("created"))
                {
                    mEnablenotification.setEnabled(true);
                    mEnablenotification.setIcon(R.drawable.checked);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mPermissionAccess.setEnabled(true);
                    }
                }
            }
            mEnablenotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the notification-access settings page. After 500 ms, with that page in
                    // front, the usage step is unlocked and this step gets its checked icon,
                    // whatever the user chose there.
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    Handler h=new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermissionAccess.setEnabled(true);
                            mEnablenotification.setIcon(R.drawable.checked);
                        }
                    },500);
                    return true;
                }
            });
            mPermissionAccess.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Calls insertProcess("1") before leaving for the usage-access settings page.
                    ReusableClass.sDba.insertProcess("1");
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity's onResume reads this flag; because it is set after the
                            // settings page opened, the redirect happens when the user comes back
                            // to this screen.
                            Config.onResume = "yes";
                            mPermissionAccess.setIcon(R.drawable.checked);
                        }
                    }, 500);
                    return true;
                }
            });
        }
        /**
         * Streams a raw resource to path in 1024-byte chunks until read returns -1 at the end of
         * data; the finally block closes both streams even if a write fails.
         */
        private void CopyRAWtoSDCard(int id, String path) throws IOException {
            InputStream in = getResources().openRawResource(id);
            FileOutputStream out = new FileOutputStream(path);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        }
        /**
         * Deletes depth first, removing children before their directory, because File.delete()
         * does not remove a directory that still holds entries.
         */
        public void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                if(fileOrDirectory != null) {
                    if (fileOrDirectory.listFiles().length > 0) {
                        for (File child : fileOrDirectory.listFiles()) {
                            deleteRecursive(child);
                        }
                    }
                }

            fileOrDirectory.delete();
        }

        /**
         * The body runs only when "launch" in MyPrefs is empty, i.e. the first time. It sets
         * Config.onResume to "no" so no redirect happens before the permission steps.
         */
        public void copyraw() {
            if(shared.getString("launch","").equals(""))
            {
                Config.onResume="no";
                if (mStoreFile.exists())
                {
                    deleteRecursive(mStoreFile);
                }
                // "launch" is written with commit() before any copying, so later launches skip
                // this block even if the copy below throws.
                editor=shared.edit();
                editor.putString("launch","2");
                editor.commit();
                int[] rawFiles = {
                        R.raw.drawing

                };

                // The array holds a single resource, so the loop copies R.raw.drawing once.
                for (int i = 0; i < rawFiles.length; i++) {
                    boolean success = false;
                    try {

                        if (!mStoreFile.exists()) {
                            // mkdirs() returns true only when it created the folder; since an
                            // existing folder was deleted above, this is the usual path.
                            success = mStoreFile.mkdirs();
                        }
                        if (success) {
                            // The resource entry name plus ".txt" names the copy, e.g.
                            // R.raw.drawing becomes ".zapgest/drawing.txt" under the external
                            // storage root.
                            String fileName = getResources().getResourceEntryName(rawFiles[i]) + ".txt";

                            CopyRAWtoSDCard(rawFiles[i], mStoreFile + File.separator + fileName);

                            Savedfile = mStoreFile + File.separator + fileName;
                            editor = shared.edit();
                            editor.putString(FilePath, Savedfile);
                            editor.commit();
                        } else {
                            // The folder already exists or was not created: reuse the path saved
                            // under filepathKey, which is "" if none was stored.
                            Savedfile = shared.getString(FilePath, "");
                            Log.w("Folder", "Created already");
                        }

                    } catch (IOException e) {
                        // An IOException is only printed; the launch marker is already set by this
                        // point.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
