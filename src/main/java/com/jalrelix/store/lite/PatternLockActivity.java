/*
 * Records a pattern for the package named in the packname extra by asking for it twice and saving
 * it only when both draws match. step starts at firsttime on every create. The first draw is kept
 * in firstpattern, and after a 500 ms pause the view is cleared and step becomes secondtime. A
 * matching second draw is stored in the Package preferences, keyed by the pattern string with the
 * package name as the value. ApkListActivity then opens with locktype=pattern in a new, cleared
 * task.
 */
package com.jalrelix.store.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.amnix.materiallockview.MaterialLockView;
import com.jalrelix.store.lite.apklist.ApkListActivity;

import java.util.List;

public class PatternLockActivity extends ActionBarActivity {

    SharedPreferences.Editor mEditor;
    SharedPreferences mPackagePreference,mPrefs;
    String mPack,firstpattern,step;
    TextView txttitle;

    private MaterialLockView materialLockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);

        //get package name from intent
        Intent i=getIntent();
        if(i.hasExtra("packname"))
        {
            // mPack is set only when the extra is present; it becomes the stored value for the
            // pattern.
            mPack=i.getStringExtra("packname");
        }

        txttitle=(TextView)findViewById(R.id.txttitle);
        materialLockView = (MaterialLockView) findViewById(R.id.pattern);
        // Multi-process file that maps each saved pattern string to the package it was drawn for.
        mPackagePreference=getSharedPreferences("Package",Context.MODE_MULTI_PROCESS);
        step="firsttime";

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
        }

        //Draw pattern
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern,String SimplePattern) {
                if(step.equalsIgnoreCase("firsttime"))
                {
                    firstpattern=SimplePattern;

                    Handler mHandler = new Handler();
                    // step changes only when this delayed runnable runs, so a draw completed
                    // within the 500 ms is treated as the first draw again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            materialLockView.clearPattern();
                            step = "secondtime";
                            txttitle.setText("Redraw your pattern");
                        }
                    }, 500L);
                }
                else if(step.equalsIgnoreCase("secondtime"))
                {
                    if(SimplePattern.equalsIgnoreCase(firstpattern))
                    {
                        mEditor = mPackagePreference.edit();
                        // Because the key is the pattern, saving the same pattern for another
                        // package replaces the earlier package name, while one package may sit
                        // under several different patterns.
                        mEditor.putString(SimplePattern, mPack);
                        mEditor.apply();
                        Toast.makeText(PatternLockActivity.this,"Pattern drawn successfully!!",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(PatternLockActivity.this, ApkListActivity.class).putExtra("locktype","pattern").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    }
                    else {
                        // On a mismatch, step stays secondtime and firstpattern is kept, so the
                        // user can redraw against the same first draw.
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Toast.makeText(PatternLockActivity.this,"Please draw same pattern",Toast.LENGTH_SHORT).show();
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
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
    }

}
