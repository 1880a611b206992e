/*
 * Shows a three-step setup list: open system settings, create a gesture, then set a recovery PIN.
 * Clicking each of the first two steps unlocks the next one. The activity starts StoreService,
 * reads the first user-details row and hosts MainSettingsFragment as its content. The PIN step is
 * started for a result with request code 333 from the activity, and onActivityResult routes by
 * mobile number and favourite category. As in PermissionScreen, the fragment copies the raw
 * "drawing" resource to a hidden external folder on first launch, and a cg extra from the calling
 * intent restores which steps are already done.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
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

public class PermissionScreenJB extends Activity {
    public static final int REQUEST_CODE = 65;
    String fav, mobile,uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, StoreService.class));

        // get(0) needs at least one row; mobile and fav drive the routing in onResume and
        // onActivityResult.
        ArrayList<HashMap<String, String>> userdetails = ReusableClass.sDba.getuserdetails();
        fav = userdetails.get(0).get("favourite_category");
        mobile = userdetails.get(0).get("MobileNo");
        uid = userdetails.get(0).get("uid");

        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new MainSettingsFragment()).commit();
    }


    @Override
    protected void onResume() {
        // The fragment resets Config.onResume to "no" when it is created, and nothing in this file
        // sets it to "yes"; when it is "yes", the routes match PermissionScreen's.
        if (Config.onResume.equalsIgnoreCase("yes")) {

            if (mobile.equalsIgnoreCase("")) {
                startActivity(new Intent(PermissionScreenJB.this, SendOtpFbuser.class)
                        .putExtra("uid",uid)
                        .putExtra("fav", fav));
            } else {
                startActivity(new Intent(PermissionScreenJB.this,FaceswapActivity.class)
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
        // Result from the PIN step, taken whatever the resultCode. No mobile number goes to
        // SendOtpFbuser without clearing the task; otherwise fav decides the target.
        if(requestCode==333)
        {
            if (mobile.equalsIgnoreCase("")) {
                startActivity(new Intent(PermissionScreenJB.this, SendOtpFbuser.class)
                        .putExtra("uid",uid)
                        .putExtra("fav", fav));
            } else {
                // fav is compared with the text "null", the same text this class and
                // PatternPhoneLock pass as the fav extra. Such users go to UserCategory and the
                // rest to MainActivity, both in a cleared task.
                if (fav.equalsIgnoreCase("null")) {
                    startActivity(new Intent(PermissionScreenJB.this, UserCategory.class)
                            .putExtra("uid",uid)
                            .putExtra("fav", "null")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                } else {
                    startActivity(new Intent(PermissionScreenJB.this, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            }
        }
    }

    public static class MainSettingsFragment extends PreferenceFragment {
        String mMyPermissions = "MyPermissions";
        String mPerKey = "MyPermisisonsKey";
        String mCreateGesture = "MyCGPrefs";
        String mCGkey = "CreateGestureKey";

        /**
         * The three setup steps, in the order they unlock: disable_lock, create_gesture,
         * recovery_password.
         */
        Preference mDisablelock, mCreategesture,mRecoverypassword;

        SharedPreferences mPermissions;



        /**
         * Hidden folder (leading dot) on external storage that receives the copied raw file.
         */
        private final File mStoreFile = new
                File(Environment.getExternalStorageDirectory() + "/.zapgest");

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
            addPreferencesFromResource(R.xml.permissionjb);
            mDisablelock = findPreference("disable_lock");
            mCreategesture = findPreference("create_gesture");
            mRecoverypassword = findPreference("recovery_password");
            mPermissions = getActivity().getSharedPreferences(mMyPermissions, MODE_PRIVATE);
            sharedPreferences=getActivity().getSharedPreferences(FirstSignupPrefs,MODE_PRIVATE);
            shared = getActivity().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            copyraw();
            // Reset on every fragment creation, unlike PermissionScreen, which resets it only on
            // first launch inside copyraw.
            Config.onResume="no";
            // The first step is always clickable; the later steps keep their XML state until the
            // previous step's click or the cg extra enables them.
            mDisablelock.setEnabled(true);
            Intent ig=getActivity().getIntent();
            if(ig.hasExtra("cg"))
            {
                // "created" shows the first two steps as done and enables the PIN step; "pin"
                // marks all three done. Any other value leaves the defaults.
                String doneStep=ig.getStringExtra("cg");
                if(doneStep.equalsIgnoreCase("created"))
                {
                    mDisablelock.setEnabled(true);
                    mDisablelock.setIcon(R.drawable.checked);
                        mCreategesture.setEnabled(true);
                    mCreategesture.setIcon(R.drawable.checked);
                    mRecoverypassword.setEnabled(true);

                }else if(doneStep.equalsIgnoreCase("pin"))
                {
                    mDisablelock.setEnabled(true);
                    mDisablelock.setIcon(R.drawable.checked);
                    mCreategesture.setEnabled(true);
                    mCreategesture.setIcon(R.drawable.checked);
                    mRecoverypassword.setEnabled(true);
                    mRecoverypassword.setIcon(R.drawable.checked);
                }
            }
            mDisablelock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //Open the system settings
                    Intent viewIntent = new Intent("android.settings.SETTINGS");
                    // NEW_TASK with CLEAR_TASK starts the settings page in a task that is emptied
                    // first.
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(viewIntent);
                    Handler h=new Handler();
                    // After 500 ms, with settings already in front, unlock the gesture step and
                    // check this one; nothing here checks what the user did in settings.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCreategesture.setEnabled(true);
                            mDisablelock.setIcon(R.drawable.checked);
                        }
                    },500);
                    return true;

                }
            });

            mCreategesture.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens CreateGesture in its first-drawing state ("creating" = "firsttime"),
                    // with NEW_TASK and CLEAR_TASK, so the task it lands in is emptied first.
                    Intent viewIntent = new Intent(getActivity(), CreateGesture.class).
                            putExtra("creating", "firsttime").
                            setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(viewIntent);
                    Handler h=new Handler();
                    // 500 ms later, unlock the recovery PIN step and mark the gesture step done.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecoverypassword.setEnabled(true);
                            mCreategesture.setIcon(R.drawable.checked);
                        }
                    },500);
                    return true;
                }
            });
            mRecoverypassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Calls insertProcess("1") before opening the PIN screen, as the usage step of
                    // PermissionScreen does.
                    ReusableClass.sDba.insertProcess("1");
                    // PinActivity receives pin "firsttime" and from "none"; only CLEAR_TOP and
                    // NO_ANIMATION are set on this intent.
                    Intent viewIntent = new Intent(getActivity(),PinActivity.class)
                            .putExtra("pin","firsttime")
                            .putExtra("from","none")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // 333 must match the code checked in the activity's onActivityResult. The
                    // activity starts it, in this task, so the result reaches it when the PIN
                    // screen finishes (a new task would cancel it at once).
                    getActivity().startActivityForResult(viewIntent,333);
                    Handler h=new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the PIN step done after 500 ms; any onward navigation waits
                            // for the result with code 333.
                            mRecoverypassword.setIcon(R.drawable.checked);
                        }
                    },500);
                    return true;
                }
            });

        }

        /**
         * Copies the resource in 1024-byte chunks until read returns -1, with both streams closed
         * in finally.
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
         * Children go first because File.delete() fails on a non-empty directory.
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
         * The body runs only while "launch" is empty; unlike PermissionScreen it leaves
         * Config.onResume alone, since onCreate resets it right after this call.
         */
        public void copyraw() {
            if(shared.getString("launch","").equals("")) {

                if (mStoreFile.exists()) {
                    deleteRecursive(mStoreFile);
                }
                editor = shared.edit();
                // The marker is committed before copying, so a failed copy is not retried on later
                // launches.
                editor.putString("launch", "2");
                editor.commit();
                int[] rawFiles = {
                        R.raw.drawing

                };

                for (int i = 0; i < rawFiles.length; i++) {
                    boolean success = false;
                    try {

                        if (!mStoreFile.exists()) {
                            // success stays false when the folder already exists or mkdirs()
                            // fails, which sends the loop to the else branch.
                            success = mStoreFile.mkdirs();
                        }
                        if (success) {
                            // E.g. R.raw.drawing becomes "<external
                            // storage>/.zapgest/drawing.txt", and that path is saved under
                            // filepathKey.
                            String fileName = getResources().getResourceEntryName(rawFiles[i]) + ".txt";

                            CopyRAWtoSDCard(rawFiles[i], mStoreFile + File.separator + fileName);

                            Savedfile = mStoreFile + File.separator + fileName;
                            editor = shared.edit();
                            editor.putString(FilePath, Savedfile);
                            editor.commit();
                        } else {
                            // Falls back to the path stored earlier, or "" if none was stored.
                            Savedfile = shared.getString(FilePath, "");
                            Log.w("Folder", "Created already");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
