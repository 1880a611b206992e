/*
 * Records a multi-stroke gesture and, when the user saves, adds it to the gesture library file
 * whose path is stored in MyPrefs. GesturesProcessor keeps the latest finished gesture in mGesture
 * and resets it to null whenever a new stroke begins. The save handler reads that field, so it
 * sees either a completed gesture or null. On save the library is loaded, the gesture is appended
 * under packname and written back, a flag is set in "mGestureDrawn", and the activity closes.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Records an app-shortcut gesture: the gesture drawn is saved under the package name from the
 * "packname" extra in the shortcut library whose path is MyPrefs/filepathKey. The lock screens
 * open the package named by the best prediction from that library.
 */
public class CustomGestureActivity extends Activity {
    /**
     * Minimum total length, as Gesture.getLength reports it over all strokes, below which the
     * drawing is wiped from the overlay.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String FilePath = "filepathKey";
    SharedPreferences shared;
    GestureOverlayView overlay;
    String packname;
    private Gesture mGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gesture);

        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Read once, so every save from this activity goes under the same entry name; addGesture
        // adds a sample to an existing entry, so saving twice for one package leaves two samples
        // under that name.
        packname = getIntent().getStringExtra("packname");

        overlay = (GestureOverlayView) findViewById(R.id.custom_gesture_overlay);
        overlay.addOnGestureListener(new GesturesProcessor());
        // With the multiple stroke type, strokes drawn close together in time join one Gesture, so
        // a shortcut can be drawn with more than one stroke.
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);

        findViewById(R.id.btn_save_gesture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGesture != null) {
                    // load() must come before addGesture: save() rewrites the whole file, so
                    // skipping the load would drop every shortcut already stored.
                    GestureLibrary store = GestureLibraries.fromFile(shared.getString(FilePath, ""));
                    store.load();
                    store.addGesture(packname, mGesture);
                    store.save();
                    // HomeSettingsActivity's chat-head switch starts the chat head once a shortcut is saved
                    getSharedPreferences("mGestureDrawn", Context.MODE_PRIVATE).edit().putBoolean("Gesture", true).commit();
                    Toast.makeText(CustomGestureActivity.this, "Shortcut saved", Toast.LENGTH_SHORT).show();
                    // Closes only after a successful save; the else branch keeps the screen open
                    // so the user can draw.
                    finish();
                } else {
                    Toast.makeText(CustomGestureActivity.this, "Please draw a gesture", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        /**
         * Clearing here makes a save press during drawing show the "Please draw" prompt instead of
         * storing a half-drawn gesture.
         */
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            // strokes shorter than the threshold are discarded
            mGesture = overlay.getGesture();
            if (mGesture.getLength() < LENGTH_THRESHOLD) {
                overlay.clear(false);
            }
        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }
}
