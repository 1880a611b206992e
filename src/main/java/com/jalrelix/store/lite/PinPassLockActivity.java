/*
 * Sets a four-digit PIN for one app package, named by the "packname" extra, and records it in the
 * "Package" preferences file with the PIN as key and the package as value. The flow always starts
 * in firsttime. There a PIN already mapped to a different package is refused; otherwise the PIN is
 * held in firstpin and must be typed the same way again in secondtime. On a match the entry is
 * saved and ApkListActivity opens in a cleared task with locktype "PIN".
 */
package com.jalrelix.store.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.pin.PassCodeView;

public class PinPassLockActivity extends ActionBarActivity {
    private PassCodeView passCodeView;
    String isCreatingNew;
    TextView promptView;
    /**
     * The first entry, held in memory only; nothing is stored until the second entry matches it.
     */
    String firstpin;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    SharedPreferences mPackagePreference;
    /**
     * Package from the "packname" extra; it stays null when the extra is missing.
     */
    String mPack;

    @Override
    public void onBackPressed() {


        // Back skips super and opens MainActivity with CLEAR_TOP instead of simply finishing.
        startActivity(new Intent(PinPassLockActivity.this, MainActivity.class).setFlags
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
        promptView = (TextView) findViewById(R.id.promptview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Font-Bold.ttf");
        passCodeView.setTypeFace(typeFace);
        passCodeView.setKeyTextColor(R.color.white);

        promptView.setTypeface(typeFace);

        // Bound before isCreatingNew and mPackagePreference are set below; this holds because the
        // listener only fires on input after onCreate.
        bindEvents();

        Intent i = getIntent();
        if (i.hasExtra("packname")) {
            mPack = i.getStringExtra("packname");
        }
        isCreatingNew = "firsttime";
        mPackagePreference = getSharedPreferences("Package",Context.MODE_MULTI_PROCESS);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.color_white));

    }

    private void bindEvents() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {

                // For example, if "Package" maps "1234" to package A, typing 1234 while setting a
                // PIN for A passes, but for B it is refused. If mPack is null, any stored PIN is
                // refused, since equals(null) is false.
                if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("firsttime")
                        && mPackagePreference.contains(text) && !mPackagePreference.getString(text, "").equals(mPack)) {

                    // A PIN opens one app (the lock screen looks the typed PIN up here), so a PIN
                    // that another app or a pattern already holds is refused.
                    passCodeView.setError(true);
                    Toast.makeText(PinPassLockActivity.this, "This PIN is already used, please type another PIN", Toast.LENGTH_SHORT).show();
                    passCodeView.setPassCode("");

                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("firsttime")) {

                    firstpin = text;
                    isCreatingNew = "secondtime";
                    passCodeView.setPassCode("");
                    promptView.setText("Re-enter your new password");

                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("secondtime")) {

                    if (text.equalsIgnoreCase(firstpin)) {
                        mEditor = mPackagePreference.edit();
                        // Keyed by PIN; a PIN another entry holds was refused at the first entry.
                        mEditor.putString(text,mPack);
                        // Only this PIN's key is written, so any earlier PIN that maps to the same
                        // package stays in the file.
                        mEditor.apply();
                        passCodeView.setPassCode("");
                        Toast.makeText(PinPassLockActivity.this,"PIN added successfully!!",Toast.LENGTH_SHORT).show();
                        // Clearing the task keeps back from returning to this screen.
                        startActivity(new Intent(PinPassLockActivity.this, ApkListActivity.class).putExtra("locktype","PIN").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        // The mode stays secondtime, so each retry is checked against the same
                        // firstpin; choosing a different first PIN means leaving the screen.
                        passCodeView.setError(true);
                        Toast.makeText(PinPassLockActivity.this, "Please type same PIN", Toast.LENGTH_SHORT).show();
                        passCodeView.setPassCode("");
                    }
                }
            }
        });

    }

}
