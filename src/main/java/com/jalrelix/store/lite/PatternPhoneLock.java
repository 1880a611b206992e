/*
 * Runs the pattern-lock screen as a small state machine driven by the "creating" extra.
 * "firsttime" records a pattern, "secondtime" confirms and saves it, "clear" checks the saved
 * pattern and wipes it, and "Next" checks it, wipes it and falls into "firsttime" so a new one can
 * be drawn. The pattern listener reads and changes the shared creating field, and the title text
 * follows each state. A saved pattern lives in the "Package" preferences with the drawn pattern
 * string as key and "PhonePattern" as value, so checking one is a single key lookup. After a
 * confirmed new pattern or a successful clear, the task is cleared and UserCategory or
 * MainActivity opens.
 */
package com.jalrelix.store.lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.amnix.materiallockview.MaterialLockView;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatternPhoneLock extends ActionBarActivity {

    private MaterialLockView materialLockView;
    SharedPreferences.Editor mEditor;
    SharedPreferences mPhoneLockPrefs;
    /**
     * creating holds the current state ("firsttime", "secondtime", "clear" or "Next"); action
     * picks where a confirmed new pattern leads, with "usercat" meaning UserCategory.
     */
    String creating, action;
    /**
     * firstpattern keeps the first drawing until the second drawing is compared with it.
     */
    String firstpattern, fav, mobile,uid;
    SharedPreferences mPrefs;
    TextView txttitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_phone_lock);
        txttitle = (TextView) findViewById(R.id.txtlocktitle);
        materialLockView = (MaterialLockView) findViewById(R.id.mPattern);
        // Holds the saved pattern entry; the clear and Next paths wipe every key in this file, so
        // any other key kept here would be lost too.
        mPhoneLockPrefs = getSharedPreferences("Package", MODE_MULTI_PROCESS);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The get(0) calls require at least one row of user details; uid from it is passed on to
        // UserCategory.
        ArrayList<HashMap<String, String>> userdetails = ReusableClass.sDba.getuserdetails();
        fav = userdetails.get(0).get("favourite_category");//user category
        mobile = userdetails.get(0).get("MobileNo");//user mobile
        uid = userdetails.get(0).get("uid");//user uid
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        Intent ing = getIntent();
        if (ing.hasExtra("creating")) {
            creating = ing.getStringExtra("creating");
            action = ing.getStringExtra("action");
        }
        // Both verify states first ask for the current pattern; any other state starts by asking
        // for a new one.
        if (creating.equalsIgnoreCase("clear") || creating.equalsIgnoreCase("Next")) {
            txttitle.setText("Draw Current Pattern");
        } else {
            txttitle.setText("Draw new pattern");
        }
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                // First drawing: remember it, then after 500 ms clear the grid and move to
                // "secondtime", so the drawn pattern stays visible briefly before the redraw
                // prompt.
                if (creating.equalsIgnoreCase("firsttime")) {
                    firstpattern = SimplePattern;
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            materialLockView.clearPattern();
                            creating = "secondtime";
                            txttitle.setText("Redraw your pattern");
                        }
                    }, 500);
                } else if (creating.equalsIgnoreCase("secondtime")) {
                    // The comparison ignores case; on a match the pattern string itself becomes
                    // the key, e.g. a drawing "1235" is stored as "1235" -> "PhonePattern".
                    if (SimplePattern.equalsIgnoreCase(firstpattern)) {
                        mEditor = mPhoneLockPrefs.edit();
                        mEditor.putString(SimplePattern, "PhonePattern");
                        mEditor.apply();
                        Toast.makeText(PatternPhoneLock.this, "Pattern drawn successfully!!", Toast.LENGTH_SHORT).show();
                        // "usercat" sends the user to UserCategory with fav "null"; any other
                        // action goes to MainActivity. Both clear the task so Back cannot return
                        // to this screen.
                        if(action.equalsIgnoreCase("usercat"))
                        {
                            startActivity(new Intent(PatternPhoneLock.this,UserCategory.class).putExtra("uid",uid).putExtra("fav","null").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                    .FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        }else{
                            startActivity(new Intent(PatternPhoneLock.this, MainActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent
                                            .FLAG_ACTIVITY_NO_ANIMATION));
                        }

                    } else {

                        // Mismatch: show the Wrong display mode, then clear after 500 ms while
                        // staying in "secondtime", so the retry is compared with the same first
                        // pattern.
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Toast.makeText(PatternPhoneLock.this, "Please draw same pattern", Toast.LENGTH_SHORT).show();
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLockView.clearPattern();
                            }
                        }, 500);
                    }
                } else if (creating.equalsIgnoreCase("clear")) {
                    // Looks the drawing up as a key: if "1235" was saved, drawing "1235" returns
                    // "PhonePattern", while "125" returns the default "" and fails.
                    if (mPhoneLockPrefs.getString(SimplePattern, "").equalsIgnoreCase("PhonePattern")) {
                        mEditor = mPhoneLockPrefs.edit();
                        // clear() removes every entry in "Package", not only the pattern key.
                        mEditor.clear();
                        mEditor.apply();
                        Toast.makeText(PatternPhoneLock.this, "Pattern disabled successfully!!", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(PatternPhoneLock.this, MainActivity.class).setFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION));

                    } else {

                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Toast.makeText(PatternPhoneLock.this, "Please draw same pattern to disable pattern" +
                                " lock", Toast.LENGTH_SHORT).show();
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLockView.clearPattern();
                            }
                        }, 500);
                    }
                }else if (creating.equalsIgnoreCase("Next")) {
                    // Same key lookup as "clear", but on success the state turns to "firsttime"
                    // instead of leaving, so the user draws and confirms a replacement on this
                    // screen.
                    if (mPhoneLockPrefs.getString(SimplePattern, "").equalsIgnoreCase("PhonePattern")) {
                        mEditor = mPhoneLockPrefs.edit();
                        mEditor.clear();
                        mEditor.apply();
                        txttitle.setText("Draw new pattern");
                        creating = "firsttime";
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLockView.clearPattern();
                            }
                        }, 500);

                    } else {

                        // Wrong current pattern: the state stays "Next", so the user can try again
                        // once the grid clears.
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Toast.makeText(PatternPhoneLock.this, "Please draw your current pattern", Toast.LENGTH_SHORT).show();
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLockView.clearPattern();
                            }
                        }, 500);
                    }
                }
                // Passes the detection to the listener's base implementation after the state
                // handling.
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
    }
}
