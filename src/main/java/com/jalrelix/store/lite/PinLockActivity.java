/*
 * Runs the same PIN screen as the app lock version, but on the "MyPinLockValue" file and key
 * "PinLockKey", with one more routing choice. The "pin" extra chooses the start mode, and "categ"
 * chooses where a newly set PIN leads: "usercat" opens UserCategory with the user's uid, and
 * anything else opens MainActivity in a cleared task. The text listener from bindEvents steps
 * through firsttime and reenterpass to set a PIN, secondtime, firstpin and reenterpin to change
 * one, and clear to check and wipe it. A mismatch flags the view in error.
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

public class PinLockActivity extends ActionBarActivity {
    private PassCodeView passCodeView;
    /**
     * Preferences file name; the PIN sits in it under mPCkey.
     */
    String mPinEntered = "MyPinLockValue";
    SharedPreferences shared;
    String mPCkey = "PinLockKey";
    SharedPreferences.Editor ed;
    /**
     * Mode of the flow and the "categ" routing extra; category stays null when the intent has no
     * "pin" extra.
     */
    String isCreatingNew, category;
    TextView promptView;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;

    DownloadResultReceiver receiver;
    public static final int REQUEST_CODE = 65;
    HashMap<String, String> action;
    String fav, mobile, uid, option;
    // A new PIN, held until it is entered again.
    String newpin;

    @Override
    public void onBackPressed() {


        // Back skips super and goes to MainActivity with CLEAR_TOP, removing activities above an
        // existing MainActivity in the task.
        startActivity(new Intent(PinLockActivity.this, MainActivity.class).setFlags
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
        sharedPreferences = getSharedPreferences("AllProcessDone", Context.MODE_PRIVATE);
        promptView = (TextView) findViewById(R.id.promptview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Font-Bold.ttf");
        passCodeView.setTypeFace(typeFace);
        passCodeView.setKeyTextColor(R.color.white);

        promptView.setTypeface(typeFace);

        // Bound before isCreatingNew is read from the intent; the listener only fires on input
        // after onCreate, so the mode is set by then.
        bindEvents();
        progressDialog = new ProgressDialog(this);
        // Needs at least one user row; the uid taken here is what the usercat route passes on.
        ArrayList<HashMap<String, String>> userdetails = ReusableClass.sDba.getuserdetails();
        fav = userdetails.get(0).get("favourite_category");
        mobile = userdetails.get(0).get("MobileNo");
        uid = userdetails.get(0).get("uid");

        Intent ing = getIntent();
        if (ing.hasExtra("pin")) {
            isCreatingNew = ing.getStringExtra("pin");
            // getStringExtra returns null when "categ" is absent, and the reenterpass branch calls
            // category.equalsIgnoreCase, so a caller that starts in firsttime must send "categ".
            category = ing.getStringExtra("categ");
        } else {
            // "old" matches no branch in the listener, so entries are ignored in this mode.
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


                // Each branch needs exactly four characters; shorter text matches none of them.
                if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("firsttime")) {

                    SharedPreferences.Editor ef = shared.edit();
                    ef.putString(mPCkey, text);
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the stored PIN is already readable at the re-entry check.
                    ef.apply();
                    isCreatingNew = "reenterpass";
                    passCodeView.setPassCode("");
                    promptView.setText("Re-enter your new password");

                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("reenterpass")) {

                    // Compares with the stored value; a missing key reads as "" and never matches.
                    if (text.equalsIgnoreCase(shared.getString(mPCkey, ""))) {

                        Toast.makeText(PinLockActivity.this, "PIN added successfully..!!", Toast.LENGTH_SHORT).show();

                        if (category.equalsIgnoreCase("usercat")) {
                            // Passes the literal string "null" as fav, not a null reference; with
                            // no task-clearing flags, this screen stays beneath UserCategory.
                            Intent intent = new Intent(PinLockActivity.this, UserCategory.class).putExtra("uid", uid).putExtra("fav", "null");
                            startActivity(intent);

                        } else {
                            Intent intent = new Intent(PinLockActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }


                    } else {
                        // The mode stays reenterpass, so the next entry is checked against the
                        // stored PIN again.
                        passCodeView.setError(true);
                    }
                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("secondtime")) {

                    // For example, with "5678" stored, typing "5678" moves to firstpin, while
                    // typing "5679" stays in secondtime with an error.
                    if (text.equalsIgnoreCase(shared.getString(mPCkey, ""))) {

                        passCodeView.setPassCode("");
                        promptView.setText("Enter your new password");
                        isCreatingNew = "firstpin";
                    } else {
                        passCodeView.setError(true);
                    }
                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("firstpin")) {

                    // The previous PIN stays saved until the new one is confirmed.
                    newpin = text;
                    isCreatingNew = "reenterpin";
                    passCodeView.setPassCode("");
                    promptView.setText("Re-enter your new password");

                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("reenterpin")) {

                    // newpin is set by firstpin, which always comes right before this mode.
                    if (text.equalsIgnoreCase(newpin)) {
                        SharedPreferences.Editor ef = shared.edit();
                        ef.putString(mPCkey, text);
                        ef.apply();

                        Toast.makeText(PinLockActivity.this, "PIN updated successfully..!!", Toast.LENGTH_SHORT).show();
                        // The cleared task keeps back from returning here, and NO_HISTORY keeps
                        // MainActivity off the back stack once it is left.
                        Intent intent = new Intent(PinLockActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        passCodeView.setError(true);
                    }
                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("clear")) {

                    if (text.equalsIgnoreCase(shared.getString(mPCkey, ""))) {

                        SharedPreferences.Editor edn = shared.edit();
                        // Removes all keys in this preferences file, not just mPCkey.
                        edn.clear();
                        edn.apply();
                        Intent intent = new Intent(PinLockActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        passCodeView.setError(true);
                    }
                }
            }
        });

    }

}
