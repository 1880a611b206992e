/*
 * Hosts a settings screen whose preference toggles each persist a flag into a dedicated
 * SharedPreferences file and start or stop background services to match. The activity opens its
 * preference files, puts MainSettingsFragment in the content view and starts MyService when the
 * database reports a process count of "1". The fragment loads home_settings and restores each
 * switch's checked state and summary from the stored flags, re-syncing HeadServiceIntex with the
 * saved chathead flag. It then installs listeners that write new values with commit and start
 * services or activities. The timeout dialog gathers a radio choice in listener fields and applies
 * it only on Ok, while the lock-type dialogs store an "Option" string and route to
 * DrawGestureActivity or MainActivity.
 */
package com.jalrelix.store.lite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.notification.HeadServiceIntex;
import com.jalrelix.store.lite.timer.ProductService;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeSettingsActivity extends Activity {

    SharedPreferences mprefs;
    /**
     * Name of the preference file opened into myshare in onCreate.
     */
    String mCreateGesture = "MyCGPrefs";
    SharedPreferences myshare;
    SharedPreferences mFloat;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    SharedPreferences shared;
    public static final String MyPREFERENCES = "MyPrefs";


    public static final String AppLoginPrefs = "AppLoginPrefs";
    SharedPreferences LogSharedPrefs;

    /**
     * Hex 0x41 is 65.
     */
    public static final int REQUEST_CODE = 0x41;

    String Savedfile;
    SharedPreferences.Editor ed;
    public static final String FilePath = "filepathKey";

    /**
     * super.onBackPressed finishes this activity first; MainActivity is then started with
     * NEW_TASK|CLEAR_TOP, so an existing MainActivity in its task is brought forward with
     * everything above it cleared, and no transition animation plays.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent si = new Intent(HomeSettingsActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(si);

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each handle is opened once per creation and kept in a field; files with the same name
        // give the same shared data to every component in the process.
        mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        myshare = getSharedPreferences(mCreateGesture, Context.MODE_PRIVATE);
        mFloat = getSharedPreferences("Service", Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("AllProcessDone", Context.MODE_PRIVATE);
        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        LogSharedPrefs = getSharedPreferences(AppLoginPrefs, Context.MODE_PRIVATE);
        // replace swaps out whatever fragment sits in android.R.id.content, including one the
        // framework restored from savedInstanceState, so only one settings fragment is shown at a
        // time.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainSettingsFragment()).commit();

        // Runs on every creation of this activity: MyService is started only when getprocesscount
        // returns "1" in any letter case, and any other value leaves it untouched.
        if (ReusableClass.sDba.getprocesscount().equalsIgnoreCase("1")) {
            Intent ser = new Intent(this, MyService.class);
            startService(ser);
        }
    }

    /**
     * Each setting is kept in two places: the framework stores the widget's own value under its
     * key, and the listeners below mirror it into a separate named file that other components
     * read.
     */
    public static class MainSettingsFragment extends PreferenceFragment {

        SharedPreferences mPrefs;
        /**
         * Holds key "mAdvanceProtect", mirroring the advance_switch toggle.
         */
        SharedPreferences mAdvanceProtect;
        /**
         * Holds key "mChathead"; its value decides whether HeadServiceIntex is started or stopped
         * when this screen opens.
         */
        SharedPreferences mChathead;
        /**
         * Holds key "Gesture", read to decide whether a shortcut gesture still has to be created
         * before the chathead service starts.
         */
        SharedPreferences mGestureDrawn;
        SharedPreferences callprefs;
        SharedPreferences checkshare;
        /**
         * Holds key "Option" with the values "Gestures" or "Swipe", compared ignoring case.
         */
        SharedPreferences mOptionType;
        String fav;

        //Fingerprint
        private FingerprintManager fingerprintManager;
        SharedPreferences mFingerPrint;
        SessionManager sessionManager;
        private boolean mIsFloatingViewShow;

        //User
        String uid;


        public void onStart() {
            super.onStart();
        }

        /**
         * The annotation only informs lint; the body still checks SDK_INT before using
         * FingerprintManager, so it also runs below API 23.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FacebookSdk.sdkInitialize(getActivity());
            addPreferencesFromResource(R.xml.home_settings);
            // Default preferences hold the "timeout" entry, which is the chosen radio button's
            // view id, not milliseconds.
            mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            mAdvanceProtect = getActivity().getSharedPreferences("mAdvanceProtect", Context.MODE_PRIVATE);
            // MODE_MULTI_PROCESS asks the platform to reload the file if another process changed
            // it since it was loaded.
            mOptionType = getActivity().getSharedPreferences("mOptionType", Context.MODE_MULTI_PROCESS);
            mChathead = getActivity().getSharedPreferences("mChathead", Context.MODE_MULTI_PROCESS);
            mGestureDrawn = getActivity().getSharedPreferences("mGestureDrawn", Context.MODE_PRIVATE);
            callprefs = getActivity().getSharedPreferences("callcheckprefs", Context.MODE_PRIVATE);
            checkshare = getActivity().getSharedPreferences("GestureVisible", Context.MODE_MULTI_PROCESS);
            mFingerPrint = getActivity().getSharedPreferences("fingerprint", Context.MODE_MULTI_PROCESS);
            sessionManager = new SessionManager(getActivity());
            // Precondition: every key looked up here must be declared in home_settings with the
            // cast type, because each result is dereferenced below.
            final SwitchPreference advance = (SwitchPreference) getPreferenceManager().findPreference("advance_switch");
            final SwitchPreference chathead = (SwitchPreference) getPreferenceManager().findPreference("chathead");
            final CheckBoxPreference callcheckprefs = (CheckBoxPreference) findPreference("callcheckprefs");
            final CheckBoxPreference invisiblegesture = (CheckBoxPreference) getPreferenceManager().findPreference("invisiblegesture");
            final Preference timeout = getPreferenceManager().findPreference("timeout");
            final Preference checkfingerprint = getPreferenceManager().findPreference("checkfingerprint");
            final Preference refresh_prods = getPreferenceManager().findPreference("refresh_prods");
            final Preference howitworks = findPreference("howitworks");
            final Preference Change_option = findPreference("Change_option");

            // Requires at least one user row; get(0) on an empty list throws
            // IndexOutOfBoundsException before any listener is installed.
            ArrayList<HashMap<String, String>> detuser = ReusableClass.sDba.getuserdetails();
            uid = detuser.get(0).get("uid");

            //For fingerprint options
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);


                // A missing USE_FINGERPRINT grant only shows a hint; the hardware check below runs
                // either way.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Enable Fingerprint option if your device supports", Toast.LENGTH_SHORT).show();

                }
                // The fingerprint entry stays enabled only on API 23+ with sensor hardware
                // present. Everywhere else it is greyed out.
                // A device without the fingerprint feature may have no such service at all.
                if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                    Log.w("Not supported", "Your device is not supported for Fingerprint authentication..!!");
                    checkfingerprint.setEnabled(false);
                } else {
                    checkfingerprint.setEnabled(true);
                }
            } else {

                checkfingerprint.setEnabled(false);
            }

            // Both flags default to false when the key is absent, so a first run shows advance and
            // chathead unchecked.
            boolean adv = mAdvanceProtect.getBoolean("mAdvanceProtect", false);
            boolean chat = mChathead.getBoolean("mChathead", false);
            mFingerPrint.getBoolean("finger", false);
            // The summary and checked state are chosen from the stored flag, so the screen shows
            // the saved value rather than whatever the widget itself persisted.
            if (adv == false) {
                SharedPreferences.Editor e = mAdvanceProtect.edit();
                e.putBoolean("mAdvanceProtect", false);
                e.commit();
                advance.setChecked(false);
                advance.setSummary("Strongly recommend you enable advanced protection to avoid uninstalling by mistake. ");
            } else {


                advance.setChecked(true);
                advance.setSummary("Advanced Protection Succeed.");
            }
            // Opening the screen re-syncs the chathead service with the stored flag: false stops
            // HeadServiceIntex, which is harmless if it is not running, and true starts it.
            if (chat == false) {
                SharedPreferences.Editor e = mChathead.edit();
                e.putBoolean("mChathead", false);
                e.commit();

                chathead.setChecked(false);
                getActivity().stopService(new Intent(getActivity(), HeadServiceIntex.class));
                chathead.setSummary("Enable this to open your apps with gestures ");
            } else {
                chathead.setChecked(true);
                getActivity().startService(new Intent(getActivity(), HeadServiceIntex.class));
                chathead.setSummary("Easy shortcuts enabled.");
            }
            // For a CheckBoxPreference newValue is a Boolean, so toString gives "true" or "false";
            // returning true lets the checkbox also save its own value.
            invisiblegesture.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().equals("true")) {

                        SharedPreferences.Editor e = checkshare.edit();
                        e.putBoolean("invisible", true);
                        e.commit();


                    } else {

                        SharedPreferences.Editor e = checkshare.edit();
                        e.putBoolean("invisible", false);
                        e.commit();

                    }
                    return true;
                }
            });
            // Enabling stores true and starts MyService; disabling only records false and restores
            // the warning summary, and no service is stopped in this listener.
            advance.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().equals("true")) {

                        SharedPreferences.Editor e = mAdvanceProtect.edit();
                        e.putBoolean("mAdvanceProtect", true);
                        e.commit();
                        advance.setSummary("Advanced Protection Succeed.");
                        Intent ser = new Intent(getActivity(), MyService.class);
                        getActivity().startService(ser);

                    } else {

                        SharedPreferences.Editor e = mAdvanceProtect.edit();
                        e.putBoolean("mAdvanceProtect", false);
                        e.commit();
                        advance.setSummary("Strongly recommend you enable advanced protection to avoid uninstalling by mistake. ");

                    }
                    return true;
                }
            });
            // Example: with "Gesture" false, enabling stores mChathead true and shows the dialog
            // without starting the service; if the user picks Cancel, the summary still reads
            // enabled, and the next onCreate starts HeadServiceIntex because the flag is true.
            chathead.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().equals("true")) {

                        SharedPreferences.Editor e = mChathead.edit();
                        e.putBoolean("mChathead", true);
                        e.commit();

                        // No shortcut gesture drawn yet, so the user is offered the app list in
                        // gesture mode instead of starting the service.
                        boolean gest = mGestureDrawn.getBoolean("Gesture", false);
                        if (gest == false) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle("Create app shortcut to open apps easily");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {


                                            Intent si = new Intent(getActivity(), ApkListActivity.class).putExtra("locktype", "gesture");
                                            // CLEAR_TASK with NEW_TASK discards the current task,
                                            // including this settings screen.
                                            si.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(si);
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();


                        } else {
                            getActivity().startService(new Intent(getActivity(), HeadServiceIntex.class));
                        }

                        chathead.setSummary("Easy shortcuts enabled.");

                    } else {
                        SharedPreferences.Editor e = mChathead.edit();
                        e.putBoolean("mChathead", false);
                        e.commit();
                        getActivity().stopService(new Intent(getActivity(), HeadServiceIntex.class));
                        chathead.setSummary("Enable this to open your apps with gestures ");
                    }
                    return true;
                }
            });
            // Mirrors the checkbox into key "callcheck" of the "callcheckprefs" file.
            callcheckprefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().equals("true")) {

                        SharedPreferences.Editor e = callprefs.edit();
                        e.putBoolean("callcheck", true);
                        e.commit();

                    } else {

                        SharedPreferences.Editor e = callprefs.edit();
                        e.putBoolean("callcheck", false);
                        e.commit();

                    }
                    return true;
                }
            });
            // These fields belong to the one listener object and persist across dialogs; chkid
            // starts at 0, meaning no choice has been made since the screen was created.
            timeout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                int time;
                String id;
                int chkid;

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle("Select Screen Timeout");
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.radio_layout, null);
                    dialogBuilder.setView(dialogView);

                    // Pre-checking happens before the change listener is attached, so it does not
                    // fire; opening the dialog and pressing Ok untouched on the first visit leaves
                    // chkid at 0 and saves nothing.
                    int savedId = mPrefs.getInt("timeout", 0);
                    RadioGroup mygrp = (RadioGroup) dialogView.findViewById(R.id.myRadioGroup);
                    if (savedId != 0) {
                        mygrp.check(savedId);
                    }


                    // Maps each radio id to milliseconds, for example mins2 gives 2 × 60 × 1000 =
                    // 120000; an unknown id keeps the previous values.
                    mygrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            if (i == R.id.secs15) {
                                time = 15000;


                                chkid = R.id.secs15;
                                id = "secs15";
                            } else if (i == R.id.secs30) {
                                time = 30000;
                                chkid = R.id.secs30;
                                id = "secs30";
                            } else if (i == R.id.mins10) {
                                time = 600000;
                                chkid = R.id.mins10;
                                id = "mins10";

                            } else if (i == R.id.mins1) {
                                time = 60000;

                                chkid = R.id.mins1;
                                id = "mins1";


                            } else if (i == R.id.mins2) {
                                time = 120000;
                                chkid = R.id.mins2;
                                id = "mins2";

                            } else if (i == R.id.mins5) {
                                time = 300000;
                                chkid = R.id.mins5;
                                id = "mins5";

                            }
                        }
                    });


                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Nothing selected yet: keep the current timeout
                            if (chkid != 0) {
                                // Writing Settings.System needs the WRITE_SETTINGS grant (API 23+).
                                // Without it the platform would throw SecurityException, so the
                                // user is sent to grant it and nothing is saved.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
                                    startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName())));
                                    return;
                                }
                                // The radio id is stored so the dialog can pre-check it next time,
                                // and then the millisecond value is written to the system
                                // screen-off timeout.
                                SharedPreferences.Editor ed = mPrefs.edit();
                                ed.putInt("timeout", chkid);
                                ed.commit();

                                Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
                            }


                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                    // Returning false reports the click as unhandled, so the preference may still
                    // run any default action from its XML.
                    return false;
                }
            });

            // Only records the choice in "finger"; enabling it also shows a toast pointing the
            // user to settings.
            checkfingerprint.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().equals("true")) {

                        SharedPreferences.Editor e = mFingerPrint.edit();
                        e.putBoolean("finger", true);
                        e.commit();
                        Toast.makeText(getActivity(), "Please enable Fingerprint option in settings..", Toast.LENGTH_SHORT).show();
                    } else {

                        SharedPreferences.Editor e = mFingerPrint.edit();
                        e.putBoolean("finger", false);
                        e.commit();


                    }
                    return true;
                }
            });

            refresh_prods.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Toast.makeText(getActivity(), "Your products will be updated in background..!!", Toast.LENGTH_SHORT).show();
                    Intent pt = new Intent(getActivity(), ProductService.class);
                    // ProductService is started on every click; returning true marks the click as
                    // handled.
                    getActivity().startService(pt);

                    return true;
                }
            });
            howitworks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The first-launch flag is set before WelcomeActivity starts, so that screen
                    // sees it as a first run.
                    sessionManager.setFirstTimeLaunch(true);
                    Intent si = new Intent(getActivity(), WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(si);


                    return false;
                }
            });
            Change_option.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    show_alert_to_choose_lock_type();

                    return false;
                }
            });
        }

        /**
         * Not cancelable, so the user must pick one of the two buttons or leave via navigation.
         */
        public void show_alert_to_choose_lock_type() {


            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Select your screen lock option.");
            alertDialog.setMessage("Which type of lock you are willing to opt?");
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Gestures",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Stored as "Gestures" but compared ignoring case, so a user who
                            // already chose gestures gets the change-or-cancel dialog.
                            if (mOptionType.getString("Option", "").equalsIgnoreCase("gestures")) {
                                show_alert_to_change_gesture();
                            } else {
                                SharedPreferences.Editor e = mOptionType.edit();
                                e.putString("Option", "Gestures");
                                // apply updates the in-memory map at once and writes to disk
                                // later, so DrawGestureActivity in this process reads the new
                                // option.
                                e.apply();


                                dialog.dismiss();

                                Intent in = new Intent(getActivity(), DrawGestureActivity.class).putExtra("option", "gesture").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);


                                startActivity(in);


                            }
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Simple swipe up", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor e = mOptionType.edit();
                    // Choosing swipe stores "Swipe" and restarts MainActivity in a cleared task.
                    e.putString("Option", "Swipe");
                    e.apply();

                    dialog.dismiss();

                    Intent re = new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(re);

                }
            });
            alertDialog.show();
        }


        /**
         * Ok rewrites the same "Gestures" value and opens DrawGestureActivity to redraw; Cancel
         * leaves the option unchanged.
         */
        public void show_alert_to_change_gesture() {


            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Your Previous lock type is \"Gestures\" only.");
            alertDialog.setMessage("You can change/cancel the gesture option");
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor e = mOptionType.edit();
                            e.putString("Option", "Gestures");
                            e.apply();


                            dialog.dismiss();

                            Intent in = new Intent(getActivity(), DrawGestureActivity.class).putExtra("option", "gesture").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(in);


                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }


    }

}
