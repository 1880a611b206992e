/*
 * Lets the user set, change or remove an app-lock pattern, with the mode taken from the launching
 * intent's creating extra. A drawn pattern's string form is stored as a key in the SelectedPackage
 * preferences with the value "AppLockPattern", and later checks look up a drawn pattern by that
 * key. creating acts as a state: firsttime records a draw and moves to secondtime, and secondtime
 * saves only when the redraw matches. clear wipes the file once the current pattern is confirmed,
 * and Next does the same wipe and then drops back to firsttime so that a new pattern can be set.
 */
package com.jalrelix.store.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.amnix.materiallockview.MaterialLockView;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatternAppLock extends ActionBarActivity {

    /**
     * creating holds the current step of the flow; firstpattern keeps the first draw until the
     * second draw is compared with it.
     */
    String uid,mobile,fav,creating,action,firstpattern;
    SharedPreferences mPhoneLockPrefs,mPrefs;
    SharedPreferences.Editor mEditor;
    TextView txttitle;

    private MaterialLockView materialLockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_phone_lock);

        txttitle=(TextView)findViewById(R.id.txtlocktitle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
        }

        materialLockView = (MaterialLockView) findViewById(R.id.mPattern);
        mPhoneLockPrefs=getSharedPreferences("SelectedPackage",Context.MODE_MULTI_PROCESS);
        mPrefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());



        // At least one user row must exist, since row 0 supplies the uid that is later passed to
        // UserCategory.
        ArrayList<HashMap<String,String>> userdetails=ReusableClass.sDba.getuserdetails();

        fav = userdetails.get(0).get("favourite_category");
        mobile=userdetails.get(0).get("MobileNo");
        uid=userdetails.get(0).get("uid");


        //get intent values
        Intent ing = getIntent();

        // creating and action are only assigned when this extra is present, yet creating is
        // dereferenced just below, so callers must supply it; action is needed only when a new
        // pattern is saved.
        if (ing.hasExtra("creating")) {
            creating = ing.getStringExtra("creating");
            action = ing.getStringExtra("action");
        }

//Creating pattern
        if (creating.equalsIgnoreCase("clear")||creating.equalsIgnoreCase("Next"))
        {
            // Modes that begin by verifying the existing pattern ask for the current one;
            // firsttime and any other value ask for a new one.
            txttitle.setText("Draw Current Pattern");
        }
        else
        {
            txttitle.setText("Draw new pattern");
        }
        //Draw pattern
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern,String SimplePattern) {
                if(creating.equalsIgnoreCase("firsttime"))
                {
                    firstpattern=SimplePattern;

                    Handler mHandler = new Handler();
                    // The step becomes secondtime only when this runs 500 ms later, so a draw
                    // finished within that half second is recorded again as the first pattern.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            materialLockView.clearPattern();
                            creating = "secondtime";
                            txttitle.setText("Redraw your pattern");
                        }
                    }, 500L);

                }
               else if(creating.equalsIgnoreCase("secondtime"))
                {
                    if(SimplePattern.equalsIgnoreCase(firstpattern))
                    {
                        mEditor = mPhoneLockPrefs.edit();
                        // The pattern string is the key, so saving a different pattern in a later
                        // run without clearing leaves both keys marked "AppLockPattern", and
                        // either would pass the clear and Next lookups.
                        mEditor.putString(SimplePattern, "AppLockPattern");
                        mEditor.apply();

                        Toast.makeText(PatternAppLock.this,"Pattern drawn successfully!!",Toast.LENGTH_SHORT).show();
                       // With action "usercat", the saved pattern leads to UserCategory with the
                       // uid and the literal string "null" as fav; any other action opens
                       // MainActivity.
                       if(action.equalsIgnoreCase("usercat"))
                       {
                           startActivity(new Intent(PatternAppLock.this, UserCategory.class).putExtra("uid",uid).putExtra("fav","null").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                       }
                       else {
                           startActivity(new Intent(PatternAppLock.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                       }
                    }
                    else {
                        // On a mismatch the step stays secondtime and firstpattern is kept, so the
                        // next draw is compared again against the first one.
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Toast.makeText(PatternAppLock.this,"Please draw same pattern",Toast.LENGTH_SHORT).show();
                        // Set a wrong state view to pattern view
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLockView.clearPattern();
                            }
                        }, 500L);
                    }
                }
               else if(creating.equalsIgnoreCase("clear"))
                {
                    // Only a pattern saved earlier finds "AppLockPattern"; an unknown pattern gets
                    // the "" default and is rejected.
                    if(mPhoneLockPrefs.getString(SimplePattern,"").equalsIgnoreCase("AppLockPattern"))
                    {
                        mEditor = mPhoneLockPrefs.edit();
                        // clear removes every entry in SelectedPackage, not only the matched
                        // pattern's key.
                        mEditor.clear();
                        mEditor.apply();

                        Toast.makeText(PatternAppLock.this,"Pattern disabled successfully!!",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(PatternAppLock.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    }
                    else {
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Toast.makeText(PatternAppLock.this,"Please draw same pattern to disable pattern lock",Toast.LENGTH_SHORT).show();
                        // Set a wrong state view to pattern view
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLockView.clearPattern();
                            }
                        }, 500L);
                    }
                }
                else if(creating.equalsIgnoreCase("Next"))
                {
                    if(mPhoneLockPrefs.getString(SimplePattern,"").equalsIgnoreCase("AppLockPattern"))
                    {
                        mEditor = mPhoneLockPrefs.edit();
                        mEditor.clear();
                        mEditor.apply();
                        txttitle.setText("Draw new pattern");
                        // After the wipe, the flow restarts at firsttime; the title changes at
                        // once, while the drawn cells are cleared 500 ms later.
                        creating="firsttime";
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLockView.clearPattern();
                            }
                        }, 500L);
                    }
                    else {
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Toast.makeText(PatternAppLock.this,"Please draw your current pattern",Toast.LENGTH_SHORT).show();
                        // Set a wrong state view to pattern view
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                materialLockView.clearPattern();
                            }
                        }, 500L);
                    }
                }
                // Hands the event to the listener's base implementation after the mode-specific
                // handling.
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
    }
}
