/*
 * Runs the four-digit PIN screen for the app lock, keeping the PIN under one key in its own
 * preferences file. The launching intent's "pin" extra picks the starting mode, which is held in
 * isCreatingNew. The text listener from bindEvents moves between modes on each complete entry:
 * firsttime then reenterpass sets a PIN, secondtime then firstpin then reenterpin changes one, and
 * clear checks the PIN and wipes it. Each successful path ends by starting MainActivity in a
 * cleared task, while a wrong entry only flags the view as in error.
 */
package com.jalrelix.store.lite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.pin.PassCodeView;

import java.util.ArrayList;
import java.util.HashMap;

public class PinAppLockActivity extends ActionBarActivity {
    private PassCodeView passCodeView;
    /**
     * Name of the preferences file, not a PIN value; mPCkey is the key inside it that holds the
     * PIN.
     */
    String mPinEntered = "MyPinAppLockValue";
    SharedPreferences shared;
    String mPCkey = "PinAppLockKey";
    SharedPreferences.Editor ed;
    /**
     * Current step of the flow, compared case-insensitively in the listener; a value no branch
     * names, such as the default "old", makes every entry do nothing.
     */
    String isCreatingNew;
    TextView promptView;
    ProgressDialog progressDialog;


    DownloadResultReceiver receiver;
    public static final int REQUEST_CODE = 65;
    HashMap<String, String> action;
    String fav, mobile, uid, option;
    // A new PIN, held until it is entered again.
    String newpin;

    @Override
    public void onBackPressed() {
        // super is not called, so back never just finishes this screen; it starts MainActivity
        // with CLEAR_TOP, which drops the activities above an existing MainActivity in the task.
        startActivity(new Intent(PinAppLockActivity.this, MainActivity.class).setFlags
                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_lock_layout);

        passCodeView = (PassCodeView) findViewById(R.id.pass_code_view);
        shared = getSharedPreferences(mPinEntered, Context.MODE_MULTI_PROCESS);
        promptView = (TextView) findViewById(R.id.promptview);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Font-Bold.ttf");

        passCodeView.setTypeFace(typeFace);
        passCodeView.setKeyTextColor(R.color.white);
        promptView.setTypeface(typeFace);
        // The listener is bound before isCreatingNew is set further down; this works because it
        // only runs on key input, after onCreate returns.
        bindEvents();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        progressDialog = new ProgressDialog(this);
        // Expects at least one user row; get(0) on an empty list would throw and stop the screen
        // from opening.
        ArrayList<HashMap<String, String>> userdetails = ReusableClass.sDba.getuserdetails();
        fav = userdetails.get(0).get("favourite_category");
        mobile = userdetails.get(0).get("MobileNo");
        uid = userdetails.get(0).get("uid");

        Intent ing = getIntent();
        if (ing.hasExtra("pin")) {
            isCreatingNew = ing.getStringExtra("pin");
        } else {
            isCreatingNew = "old";
        }
        if (isCreatingNew.equalsIgnoreCase("secondtime")) {
            promptView.setText("Enter your current password");
        }
        passCodeView.setKeyTextColor(getResources().getColor(R.color.color_white));

    }

    private void bindEvents() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {


                // Every branch needs exactly four characters, so partial input falls through all
                // of them; the mode string then picks the branch.
                if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("firsttime")) {

                    // The PIN is stored before it is confirmed, and the reenterpass step compares
                    // the next entry against this stored value; commit writes to disk before
                    // returning.
                    SharedPreferences.Editor ef = shared.edit();
                    ef.putString(mPCkey, text);
                    ef.commit();
                    isCreatingNew = "reenterpass";
                    // Emptying the view lets the second entry start from nothing.
                    passCodeView.setPassCode("");
                    promptView.setText("Re-enter your new password");

                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("reenterpass")) {

                    // A missing key reads as "", which never equals a four-character entry.
                    if (text.equalsIgnoreCase(shared.getString(mPCkey, ""))) {

                        Toast.makeText(PinAppLockActivity.this, "PIN added successfully..!!", Toast.LENGTH_SHORT).show();
                        // NEW_TASK with CLEAR_TASK empties the task so back cannot return to the
                        // PIN screen; NO_HISTORY drops MainActivity from the stack once the user
                        // leaves it.
                        Intent intent = new Intent(PinAppLockActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        // The mode stays reenterpass, so the next four-character entry is checked
                        // against the same stored PIN.
                        passCodeView.setError(true);
                    }
                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("secondtime")) {

                    // The current PIN must match before a new one is taken. For example, with
                    // "1234" stored, typing "1234" moves to firstpin, while typing "1243" stays in
                    // secondtime with an error.
                    if (text.equalsIgnoreCase(shared.getString(mPCkey, ""))) {

                        passCodeView.setPassCode("");
                        promptView.setText("Enter your new password");
                        isCreatingNew = "firstpin";
                    } else {
                        passCodeView.setError(true);
                    }
                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("firstpin")) {

                    // The old PIN stays saved until the new one is confirmed.
                    newpin = text;
                    isCreatingNew = "reenterpin";
                    passCodeView.setPassCode("");
                    promptView.setText("Re-enter your new password");

                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("reenterpin")) {

                    // newpin is set only in firstpin, which always comes right before this mode,
                    // so it is filled in here.
                    if (text.equalsIgnoreCase(newpin)) {
                        SharedPreferences.Editor ef = shared.edit();
                        ef.putString(mPCkey, text);
                        ef.commit();

                        Toast.makeText(PinAppLockActivity.this, "PIN updated successfully..!!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PinAppLockActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        passCodeView.setError(true);
                    }
                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("clear")) {

                    // The current PIN is checked before anything is removed.
                    if (text.equalsIgnoreCase(shared.getString(mPCkey, ""))) {

                        SharedPreferences.Editor edn = shared.edit();
                        // clear removes every key in this preferences file, not only the PIN key;
                        // apply writes the change to disk in the background.
                        edn.clear();
                        edn.apply();
                        Intent intent = new Intent(PinAppLockActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        passCodeView.setError(true);
                    }
                }
            }
        });

    }

}
