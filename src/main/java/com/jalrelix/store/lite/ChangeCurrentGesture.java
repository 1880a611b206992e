/*
 * Lets the user replace the stored lock gesture in three drawn steps, named by the string in
 * creating. The first step arrives through the "creating" extra, and the steps run "Next" →
 * "Proceed" → "Submit". "Next" checks a drawing against the library read from the file whose path
 * CreateGesture stores under "Lock_gesture". "Proceed" takes a drawing that must not match and
 * puts it in memory as "phonelock". "Submit" asks for that gesture again before the library is
 * written back. GesturesProcessor keeps the last finished drawing in mGesture, and
 * onGesturePerformed reads it for each step.
 */
package com.jalrelix.store.lite;

import android.annotation.SuppressLint;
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
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("Registered")
public class ChangeCurrentGesture extends ActionBarActivity implements GestureOverlayView.OnGesturePerformedListener {


    /**
     * Minimum total stroke length, in view coordinates, of a drawing the overlay keeps; shorter
     * drawings are cleared in onGestureEnded.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;
    GestureOverlayView overlay;
    ImageView gestimg, delete;
    /**
     * creating holds the current step name; Savedfile holds the path of the gesture library file.
     */
    String creating,Savedfile;
    SharedPreferences shared;
    SharedPreferences.Editor ed;
    /**
     * Static, so the library object outlives this activity instance within the process; onCreate
     * and a failed confirmation replace it with one read from Savedfile.
     */
    private static GestureLibrary sStore;
    /**
     * Last drawing reported by GesturesProcessor.onGestureEnded; null while a new stroke is under
     * way or after a step has used it.
     */
    private Gesture mGesture;
    TextView title;
    /**
     * Preference file shared with CreateGesture, which writes the library path into it under
     * "Lock_gesture".
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String FilePath = "filepathKey";
    @Override
    public void onBackPressed() {

        // Back opens DrawGestureActivity instead of finishing; CLEAR_TOP removes the activities
        // above it when one is already in the task.
        startActivity(new Intent(ChangeCurrentGesture.this,DrawGestureActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture);
        overlay = (GestureOverlayView) findViewById(R.id.create_gest_overlay);


        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);


        title=(TextView)findViewById(R.id.createtitle);
        title.setText("Draw Your old Gesture");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // onGesturePerformed acts only when this step is "Next", "Proceed" or "Submit", compared
        // without case.
        Intent ing = getIntent();
        if (ing.hasExtra("creating")) {
            creating = ing.getStringExtra("creating");
        }

        // Path written by CreateGesture; the empty default applies when no gesture file has been
        // set up yet.
        Savedfile=shared.getString("Lock_gesture","");




        if (sStore == null){
            sStore = GestureLibraries.fromFile(Savedfile);
        }



        // GesturesProcessor fills mGesture as each stroke ends, and this activity's
        // onGesturePerformed then runs the current step on it; MULTIPLE lets one gesture span
        // several strokes.
        overlay.addOnGestureListener(new GesturesProcessor());
        overlay.addOnGesturePerformedListener(this);
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);

        sStore = GestureLibraries.fromFile(Savedfile);
        // load() returns false when the file is missing or cannot be read, here taken to mean no
        // lock gesture exists yet.
        if (!sStore.load()) {
            Log.v("file", "not available");
            AlertDialog alertDialog = new AlertDialog.Builder(ChangeCurrentGesture.this).create();
            alertDialog.setTitle("Alert");
            // Not cancelable, so the only way out is the button, which opens CreateGesture at its
            // "firsttime" step.
            alertDialog.setCancelable(false);
            alertDialog.setMessage("First,Please Create your lock screen gesture..!");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Go to Gesture creation", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    startActivity(new Intent(ChangeCurrentGesture.this, CreateGesture.class)
                            .putExtra("creating","firsttime"));
                }
            });

            alertDialog.show();
        }





    }

    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {

        if (creating.equalsIgnoreCase("Next")) {
            if (mGesture != null){
                // recognize returns predictions sorted from best score down, so get(0) is the
                // closest entry; a score above 2.0 lets the user go on to draw a new gesture.
                final ArrayList<Prediction> predictions = sStore.recognize(mGesture);
                if (predictions.size() > 0) {
                    Log.w("Prediscion", "Size :" + predictions.size());
                    Log.w("Prediscion", "Size :" + predictions.size());

                    Prediction prediction = predictions.get(0);
                    // We want at least some confidence in the result
                    if (prediction.score > 2.0) {
                        Log.w("Name", prediction.name);
                        Log.w("Score", String.valueOf(prediction.score));
                        title.setText("New gesture");
                        creating="Proceed";
                        // clear(true) fades the drawing out, and resetting mGesture keeps the old
                        // drawing from being used for the next step.
                        overlay.clear(true);
                        mGesture = null;
                    }else{
                        Toast.makeText(ChangeCurrentGesture.this, "Please draw your old gesture", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // An empty list means the library holds no gestures to compare with.
                    Toast.makeText(ChangeCurrentGesture.this, "Please create your lock screen gesture..", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(ChangeCurrentGesture.this, "Failed in reading gesture", Toast.LENGTH_SHORT).show();
            }
        } else if (creating.equalsIgnoreCase("Proceed")){

            // This step works the other way round: a drawing that still matches an entry is
            // rejected, and only a different one is accepted.
            if (mGesture != null ) {
                final ArrayList<Prediction> predictions = sStore.recognize(mGesture);
                if (predictions.size() > 0) {
                    Log.w("Prediscion", "Size :" + predictions.size());
                    Log.w("Prediscion", "Size :" + predictions.size());

                    Prediction prediction = predictions.get(0);
                    // We want at least some confidence in the result
                    if (prediction.score > 2.0) {
                        Log.w("Name", prediction.name);
                        Log.w("Score", String.valueOf(prediction.score));
                        Toast.makeText(this, "Please draw your new gesture.", Toast.LENGTH_SHORT).show();
                        overlay.clear(true);
                    } else {

                        // The "phonelock" entry CreateGesture writes is replaced.
                        sStore.removeEntry("phonelock");
                        Log.w("Store size", String.valueOf(sStore.getGestureEntries()));
                        // Only the in-memory library changes here, so the Submit step recognizes
                        // against the new gesture while the file still holds the old one.
                        sStore.addGesture("phonelock", mGesture);
                        // The library is saved to Savedfile once the new gesture is confirmed.
                        creating="Submit";
                        title.setText("Confirm Your Gesture");
                        overlay.clear(true);
                        Log.e("Gesture Saved in", new File(Savedfile).getAbsolutePath());
                    }
                    // Reset in both branches so the next step waits for a fresh drawing; with no
                    // predictions, neither the step nor mGesture changes.
                    mGesture = null;
                }
            }else {
                Log.w("Failed", "Savin gesture drawn");
            }

        } else if (creating.equalsIgnoreCase("Submit")){
            if (mGesture != null ) {
                // A drawing scoring above 2.0 against the in-memory library confirms the new
                // gesture, and only then is the library written to Savedfile.
                final ArrayList<Prediction> predictions = sStore.recognize(mGesture);
                if (predictions.size() > 0) {
                    Log.w("Prediscion", "Size :" + predictions.size());
                    Log.w("Prediscion", "Size :" + predictions.size());

                    Prediction prediction = predictions.get(0);
                    // We want at least some confidence in the result
                    if (prediction.score > 2.0) {
                        Log.w("Name", prediction.name);
                        Log.w("Score", String.valueOf(prediction.score));
                        sStore.save();
                        Toast.makeText(ChangeCurrentGesture.this, "Gesture Updated Successfully..!!", Toast.LENGTH_SHORT).show();
                        // Opens DrawGestureActivity with NEW_TASK and NO_ANIMATION; this activity
                        // is not finished here.
                        startActivity(new Intent(ChangeCurrentGesture.this, DrawGestureActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));

                    }else{

                        Toast.makeText(ChangeCurrentGesture.this, "Please draw the same gesture", Toast.LENGTH_SHORT).show();
                        // The unconfirmed gesture is dropped: the library is read again from the
                        // file, which still holds the old gesture, and a new gesture is asked for.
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

        // Keeps an unfinished drawing across recreation; the step in creating is not stored in the
        // bundle.
        if (mGesture != null) {
            outState.putParcelable("gesture", mGesture);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable gives null when no drawing was saved, and the overlay is then left as it
        // is.
        mGesture = savedInstanceState.getParcelable("gesture");
        if (mGesture != null) {
            GestureOverlayView overlay =
                    (GestureOverlayView) findViewById(R.id.create_gest_overlay);
            // Posted to the overlay's queue so setGesture runs after this restore call returns.
            overlay.post(new Runnable() {
                public void run() {
                    overlay.setGesture(mGesture);
                }
            });
        }
    }


    /**
     * Each stroke start clears mGesture and each end stores the overlay's current gesture, so the
     * steps read the latest finished drawing.
     */
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {

        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            mGesture = overlay.getGesture();
            // Drawings shorter than LENGTH_THRESHOLD are wiped from the overlay at once, without
            // fading; mGesture still refers to the gesture object.
            if (mGesture.getLength() < LENGTH_THRESHOLD) {
                overlay.clear(false);
            }

        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }

    /**
     * Pairs a gesture with a library entry name.
     */
    static class NamedGesture {
        String name;
        Gesture gesture;
    }
}
