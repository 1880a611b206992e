/*
 * Changes the app lock gesture in three steps driven by the mode string creating. "Next" checks
 * the drawing against the stored gesture, "Proceed" takes a new gesture that must not match the
 * old one, and "Submit" confirms it. onCreate reads the gesture file path that AppLockGesture
 * stored in the "MyCALGPrefs" preferences and loads that file into the static GestureLibrary
 * sStore. If the load fails, a blocking dialog sends the user to create a gesture first.
 * GesturesProcessor keeps each finished drawing in mGesture for onGesturePerformed; the new
 * gesture stays in memory until it is confirmed and saved.
 */
package com.jalrelix.store.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ChangeAppLock extends ActionBarActivity implements GestureOverlayView.OnGesturePerformedListener {

    static class NamedGesture {
        String name;
        Gesture gesture;
    }
    /**
     * Drawings whose total path length is below 120 are wiped from the overlay when the stroke
     * ends.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;
    /**
     * Static and separate from AppLockGesture's library. It is rebound and reloaded in each
     * onCreate, and between "Proceed" and "Submit" it holds the new gesture that has not been
     * saved yet.
     */
    private static GestureLibrary sStore;

    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences shared;

    String mCreateAppLockGesture = "MyCALGPrefs";
    SharedPreferences myshare;
    String Savedfile;
    ImageView gestimg;
    TextView title;
    /**
     * Mode string, compared case-insensitively: "Next", "Proceed" or "Submit". Its starting value
     * comes from the intent's "creating" extra.
     */
    String creating;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor ed;
    String mLockScreen;
    /**
     * Opens the same preferences file as myshare and is used for the lock state under mALPkey.
     */
    SharedPreferences myshareapplock;
    String mALPkey= "AppLockedKey";
    GestureOverlayView overlay;
    private Gesture mGesture;
    ImageView delete;
    SharedPreferences mPrefs;

    @Override
    public void onBackPressed() {
        // Back always returns to HomeApplockActivity, reusing it when it is already in the stack.
        startActivity(new Intent(this,HomeApplockActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_NO_ANIMATION|
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_app_lock);

        overlay = (GestureOverlayView) findViewById(R.id.change_app_lock_gesture);
        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        myshare = getSharedPreferences(mCreateAppLockGesture, Context.MODE_PRIVATE);
        myshareapplock = getSharedPreferences(mCreateAppLockGesture,Context.MODE_PRIVATE);
        title = (TextView)findViewById(R.id.changetitle);
        title.setText("Draw Your old Gesture");
        gestimg =(ImageView)findViewById(R.id.gestureapplockchangeimage);
        delete = (ImageView)findViewById(R.id.deletegesturechange);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        if (actionBar != null) {
            setSupportActionBar(actionBar);
        }

        Intent ing = getIntent();
        if(ing.hasExtra("creating")){
            creating = ing.getStringExtra("creating");
        }

        // Path written by AppLockGesture.onCreate; an empty string is the fallback when no path
        // has been stored.
        Savedfile = myshare.getString("App_Lock_gesture","");

        if (sStore == null) {
            sStore = GestureLibraries.fromFile(Savedfile);
        }
        overlay.addOnGestureListener(new GesturesProcessor());
        overlay.addOnGesturePerformedListener(this);
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);

        // Rebinding and loading here makes sStore reflect the file's contents each time the
        // activity is created.
        sStore = GestureLibraries.fromFile(Savedfile);
        // load returns false when the file cannot be read as a gesture library; the screen is then
        // blocked by a dialog that cannot be cancelled.
        if (!sStore.load() ) {
            Log.v("file", "not available");

            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            // Setting Dialog Title
            alertDialog.setTitle("Alert");
            alertDialog.setCancelable(false);
            // Setting Dialog Message
            alertDialog.setMessage("First,Please Create your App lock screen gesture..!");

            // The button starts creation only when the lock state is not "Created". An empty state
            // is set to "Created" first; any other value is left as it is. When the state already
            // reads "Created", the click only closes the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Go to Gesture creation", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String isCreated = myshareapplock.getString(mALPkey,"");
                    if(!isCreated.equalsIgnoreCase("Created")) {
                        if(isCreated.equalsIgnoreCase(""))
                        {
                            SharedPreferences.Editor editor = myshareapplock.edit();
                            editor.putString(mALPkey,"Created");
                            editor.commit();
                        }
                        // Opens AppLockGesture in creation mode as the root of a new task,
                        // clearing the current one.
                        Intent intent = new Intent(ChangeAppLock.this, AppLockGesture.class).putExtra("creating","firsttime")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        |Intent.FLAG_ACTIVITY_NO_ANIMATION
                                        |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
       // Step one: the drawing must score above 2.0 against the stored library. For example, 2.6
       // moves on to "Proceed", while 1.4 asks for the old gesture again. An empty prediction list
       // means the library holds no gesture.
       if(creating.equalsIgnoreCase("Next")){
           if (mGesture != null) {
            ArrayList<Prediction> predictions = sStore.recognize(mGesture);
            if (predictions.size() > 0) {
                Log.w("Prediscion", "Size :" + predictions.size());
                Log.w("Prediscion", "Size :" + predictions.size());
                Prediction prediction = predictions.get(0);
                if (prediction.score > 2.0) {
                    Log.w("Name", prediction.name);
                    Log.w("Score", String.valueOf(prediction.score));
                    title.setText("New gesture");
                    creating="Proceed";
                    // The accepted drawing fades out and mGesture is cleared, so the next step
                    // needs a new drawing.
                    overlay.clear(true);
                    mGesture = null;

                } else {
                    Toast.makeText(this, "Please draw your old gesture", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please create your lock screen gesture..", Toast.LENGTH_SHORT).show();
            }
            } else {
            Toast.makeText(this, "Failed in reading gesture", Toast.LENGTH_SHORT).show();
        }
       }else if(creating.equalsIgnoreCase("Proceed")){
            // Step two: the drawing is compared with the old gesture still in the library. A score
            // above 2.0 means it is too close to the old one and is refused. For example, 3.0 is
            // refused, while 1.2 is taken as the new gesture.
            if (mGesture != null) {
            ArrayList<Prediction> predictions = sStore.recognize(mGesture);
            if (predictions.size() > 0) {
                Log.w("Prediscion", "Size :" + predictions.size());
                Log.w("Prediscion", "Size :" + predictions.size());
                Prediction prediction = predictions.get(0);
                if (prediction.score > 2.0) {
                    Log.w("Name", prediction.name);
                    Log.w("Score", String.valueOf(prediction.score));
                    Toast.makeText(this, "Please draw your new gesture.", Toast.LENGTH_SHORT).show();
                    overlay.clear(true);

                } else {
                    // The old entry is removed before the new gesture is added, so "lock_screen"
                    // holds only the new gesture when it is saved to the file once confirmed.
                    sStore.removeEntry("lock_screen");
                    Log.w("Store size", String.valueOf(sStore.getGestureEntries()));

                    sStore.addGesture("lock_screen", mGesture);
                    creating="Submit";
                    title.setText("Confirm Your Gesture");
                    overlay.clear(true);

                    Log.e("Gesture Saved in", new File(Savedfile).getAbsolutePath());
                }
                // Cleared whenever predictions came back, whether the drawing was accepted or
                // refused.
                mGesture = null;
            }
        }else {
                // Reached when no drawing has been captured since the last stroke started; it is
                // only logged.
                Log.w("Failed","Savin gesture drawn");
            }
        }else if(creating.equalsIgnoreCase("Submit")){
        // Step three: the library now holds the new drawing as its "lock_screen" entry. If there
        // is no drawing or no prediction, nothing happens.
        if (mGesture != null) {
            ArrayList<Prediction> predictions = sStore.recognize(mGesture);
            if (predictions.size() > 0) {
                Log.w("Prediscion", "Size :" + predictions.size());
                Log.w("Prediscion", "Size :" + predictions.size());
                Prediction prediction = predictions.get(0);
                // Confirmation succeeds only when the drawing matches the newly drawn gesture
                // above 2.0.
                if (prediction.score > 2.0) {
                    Log.w("Name", prediction.name);
                    Log.w("Score", String.valueOf(prediction.score));
                    // Writing the in-memory library over Savedfile here is the only point where
                    // the change becomes persistent.
                    sStore.save();
                    Toast.makeText(this, "Gesture Updated Successfully..!!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ChangeAppLock.this, HomeApplockActivity.class));
                } else {
                    // On a mismatch the unconfirmed gesture is dropped: the library is read again
                    // from the file, which still holds the old gesture, and a new one is asked for.
                    Toast.makeText(this, "Please draw the same gesture", Toast.LENGTH_SHORT).show();
                    sStore = GestureLibraries.fromFile(Savedfile);
                    sStore.load();
                    creating="Proceed";
                    title.setText("New Gesture");
                    overlay.clear(true);
                    // Dropped so the drawing cannot count toward the new-gesture step (the overlay
                    // reports it once more after clear).
                    mGesture = null;
                }
            }
        }
    }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the captured drawing is saved; after recreation the mode string is read again from
        // the intent.
        if (mGesture != null) {
            outState.putParcelable("gesture", mGesture);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mGesture = savedInstanceState.getParcelable("gesture");
        if (mGesture != null) {
            final GestureOverlayView overlay = (GestureOverlayView)
                    findViewById(R.id.change_app_lock_gesture);
            // Posted so the restored gesture is set on the overlay in a later UI pass rather than
            // during the restore call.
            overlay.post(new Runnable() {
                public void run() {
                    overlay.setGesture(mGesture);
                }
            });
        }
    }

    /**
     * While a stroke is being drawn mGesture is null; when the stroke ends it holds the overlay's
     * accumulated gesture.
     */
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            mGesture = overlay.getGesture();

            // clear(false) removes a short drawing at once, without fading. mGesture still keeps
            // it.
            if (mGesture.getLength() < LENGTH_THRESHOLD) {
                overlay.clear(false);
            }
        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }


}
