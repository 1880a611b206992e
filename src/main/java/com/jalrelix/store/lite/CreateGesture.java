/*
 * Sets up, confirms or removes the lock gesture kept in a GestureLibrary file under the app's
 * files directory, following the step in creating. onCreate makes sure the file exists, stores its
 * path under "Lock_gesture" in "MyPrefs" for other screens, and reads user details from the local
 * database for later navigation. In "firsttime" the drawing replaces the "phonelock" entry and is
 * saved at once. "secondtime" asks for it again and, on a match, picks the next screen from a flag
 * in "MyCGPrefs" and the "option" extra. In "clear" the stored gesture must be drawn before its
 * entry is removed and the file saved.
 */
package com.jalrelix.store.lite;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("Registered")
public class CreateGesture extends ActionBarActivity implements GestureOverlayView.OnGesturePerformedListener {


    /**
     * Drawings with a total stroke length below this are cleared from the overlay in
     * onGestureEnded.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;
    GestureOverlayView overlay;
    ImageView gestimg, delete;
    /**
     * creating holds the step name, Savedfile the library path, and optionsel the "option" extra
     * or "none"; uid is passed on to UserCategory.
     */
    String creating, Savedfile, mLockScreen, dg, mobile, optionsel, uid, fromI, fav;
    SharedPreferences shared, mPrefs, myshare;
    SharedPreferences.Editor ed, editor;
    /**
     * Static library object; onCreate replaces it unconditionally with an unloaded one for
     * Savedfile, and only the "clear" step calls load().
     */
    private static GestureLibrary sStore;
    private final File mStoreFile;
    /**
     * Last finished drawing, set by GesturesProcessor; the steps store and recognize this field,
     * while the "firsttime" preview is drawn from the gesture passed to onGesturePerformed.
     */
    private Gesture mGesture;
    private Gesture dGesture;
    TextView title, input;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String FilePath = "filepathKey";
    public static final String DrawnGest = "DrawnGestKey";
    private NamedGesture mCurrentRenameGesture;
    ArrayList<PInfo> myappstoupdate;
    private int mThumbnailSize;
    private int mThumbnailInset;
    private int mPathColor;
    /**
     * Preference file and keys for setup flags; only mRPkey is read and written in this class, and
     * it holds "Created" once a gesture has first been confirmed.
     */
    String mCreateGesture = "MyCGPrefs";
    String mCGkey = "CreateGestureKey", mRPkey = "RecoverPinKey", mLSkey = "LockScreenKey";


    int serverResponseCode = 0;
    ProgressDialog dialog = null;
    String upLoadServerUri = null;
    long totalSize = 0;
    private View mDownload;

    private String filePath = null;
    private ProgressBar progressBar;
    String uploadFileName;
    String uploadFilePath;
    private boolean mIsFloatingViewShow;

    public CreateGesture() {

        // Assigned here because the field is final; it names a "zapgest" entry at the external
        // storage root.
        mStoreFile = new File(Environment.getExternalStorageDirectory() + "/zapgest");

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    public void onBackPressed() {


        // Back opens DrawGestureActivity instead of finishing; CLEAR_TOP removes any activities
        // above an existing instance in the task.
        startActivity(new Intent(CreateGesture.this, DrawGestureActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture);


        overlay = (GestureOverlayView) findViewById(R.id.create_gest_overlay);

        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        myshare = getSharedPreferences(mCreateGesture, Context.MODE_PRIVATE);

        title = (TextView) findViewById(R.id.createtitle);
        gestimg = (ImageView) findViewById(R.id.gestureimage);
        delete = (ImageView) findViewById(R.id.deletegest);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Expects at least one row of user details; row 0 supplies fav, mobile and uid.
        ArrayList<HashMap<String, String>> userdetails = ReusableClass.sDba.getuserdetails();
        fav = (userdetails.get(0).get("favourite_category"));


        mobile = userdetails.get(0).get("MobileNo");
        uid = userdetails.get(0).get("uid");

        Intent ing = getIntent();
        if (ing.hasExtra("creating")) {
            creating = ing.getStringExtra("creating");
        }
        // The "option" extra chooses the screen shown after the first confirmation; "none" is used
        // when it is absent.
        if (ing.hasExtra("option")) {
            optionsel = ing.getStringExtra("option");
        } else {
            optionsel = "none";
        }

        // In "clear" the title asks for the current gesture; any other step sets "checked" in the
        // default preferences, using a synchronous commit.
        if (creating.equalsIgnoreCase("clear")) {

            title.setText("Draw Current Gesture");

        } else {

            SharedPreferences.Editor e = mPrefs.edit();
            e.putBoolean("checked", true);
            e.commit();

            title.setText("Create new gesture");


        }


        // Size, inset and colour of the preview bitmap drawn in the "firsttime" step.
        mThumbnailSize = (int) getResources().getDimension(R.dimen.gesture_thumbnail_size);
        mThumbnailInset = (int) getResources().getDimension(R.dimen.gesture_thumbnail_inset);
        mPathColor = getResources().getColor(R.color.colorPrimaryDark);


        // The library file lives in filesDir/.zapgest/ and is created empty if missing; its
        // absolute path is stored under "Lock_gesture", which ChangeCurrentGesture reads. If an
        // exception is thrown, Savedfile stays unset and the preference is not written.
        try {
            String filepath = getFilesDir().getAbsolutePath() + "/.zapgest/";
            File dir = new File(filepath);

            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(filepath + "user_lock_gesture.txt");
            if (!f.exists()) {
                f.createNewFile();
            }
            Savedfile = f.getAbsolutePath();
            ed = shared.edit();
            ed.putString("Lock_gesture", Savedfile);
            ed.apply();
            Log.e("CG Saved File", Savedfile);

        } catch (Exception e) {

            e.printStackTrace();
        }


        if (sStore == null)
            sStore = GestureLibraries.fromFile(Savedfile);

        // GesturesProcessor sets mGesture as strokes end, and onGesturePerformed then acts on the
        // current step; MULTIPLE lets a gesture span several strokes.
        overlay.addOnGestureListener(new GesturesProcessor());
        overlay.addOnGesturePerformedListener(this);

        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);

        // Not loaded here, so the library is empty in memory and a save in the first step writes a
        // file holding just the new "phonelock" entry.
        sStore = GestureLibraries.fromFile(Savedfile);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the step and hides the preview. The next first draw replaces the saved
                // "phonelock" entry.
                creating = "firsttime";
                title.setText("Create new gesture");
                gestimg.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            }
        });


    }


    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {


        // Shows a preview of the drawing and the delete button, stores the drawing as "phonelock"
        // and moves on to "secondtime".
        if (creating.equalsIgnoreCase("firsttime")) {

            Log.e("Saved file", Savedfile);
            if (gesture != null) {

                gestimg.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                title.setText("Redraw new gesture");

                // Square bitmap of mThumbnailSize with mThumbnailInset padding, drawn in
                // mPathColor.
                final Bitmap bitmap = gesture.toBitmap(mThumbnailSize, mThumbnailSize, mThumbnailInset, mPathColor);

                final NamedGesture namedGesture = new NamedGesture();
                namedGesture.gesture = gesture;
                namedGesture.name = "phonelock";

                gestimg.setImageBitmap(bitmap);

            } else {
                Toast.makeText(this, "Failed in saving gesture drawn", Toast.LENGTH_SHORT).show();
            }

            if (gesture != null) {

                // Each first draw, including one after delete, replaces the "phonelock" entry
                // before the whole library is saved.
                sStore.removeEntry("phonelock");
                sStore.addGesture("phonelock", mGesture);
                sStore.save();

                Log.e("Gesture Saved in", new File(Savedfile).getAbsolutePath());

                // Reached only when a gesture was passed in; otherwise the step stays "firsttime".
                creating = "secondtime";


            }
        } else if (creating.equalsIgnoreCase("secondtime")) {


            // The drawing must match the saved library with a top score above 2.0; recognize
            // returns predictions best first, so get(0) is the closest entry.
            final ArrayList<Prediction> predictions = sStore.recognize(mGesture);
            if (predictions.size() > 0) {
                Log.w("Prediscion", "Size :" + predictions.size());
                Log.w("Prediscion", "Size :" + predictions.size());

                Prediction prediction = predictions.get(0);
                // We want at least some confidence in the result
                if (prediction.score > 2.0) {
                    Log.w("Name", prediction.name);
                    Log.w("Score", String.valueOf(prediction.score));


                    Toast.makeText(CreateGesture.this, "Gesture Saved Successfully..!!", Toast.LENGTH_SHORT).show();
                    // The "RecoverPinKey" flag decides where to go. Empty means this is the first
                    // confirmation: it is set to "Created", and the "option" extra picks
                    // UserCategory for "none" or MainActivity for "gesture". "Created" leads to
                    // DrawGestureActivity, and any other value starts nothing.
                    String value = myshare.getString(mRPkey, "");
                    if (!value.equalsIgnoreCase("Created")) {
                        if (value.equalsIgnoreCase("")) {

                            editor = myshare.edit();
                            editor.putString(mRPkey, "Created");
                            editor.commit();

                            if (optionsel.equalsIgnoreCase("none")) {
                                Intent ing = new Intent(CreateGesture.this, UserCategory.class)
                                        .putExtra("uid", uid).putExtra("fav", "null");
                                startActivity(ing);
                            } else if (optionsel.equalsIgnoreCase("gesture")) {
                                Intent ios = new Intent(CreateGesture.this, MainActivity.class)
                                        .putExtra("show_not", "pin").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(ios);
                            }
                        }
                    } else {
                        Log.w("PIN", "CREATED");
                        startActivity(new Intent(CreateGesture.this, DrawGestureActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    }


                } else {
                    // The step stays "secondtime", so the user can try again or use delete to
                    // start over.
                    Toast.makeText(CreateGesture.this, "Please draw the same gesture", Toast.LENGTH_SHORT).show();


                }
            }

        } else if (creating.equalsIgnoreCase("clear")) {
            // Only this step reads the file; a failed load is only logged.
            if (!sStore.load()) {
                Log.v("file", "not available");
                Log.w("Failed", "To load");
            }

            if (mGesture != null) {

                final ArrayList<Prediction> predictions = sStore.recognize(mGesture);
                // With no entries in the library the list is empty and the drawing is ignored.
                if (predictions.size() > 0) {
                    Log.w("Prediscion", "Size :" + predictions.size());
                    Log.w("Prediscion", "Size :" + predictions.size());

                    Prediction prediction = predictions.get(0);
                    // We want at least some confidence in the result
                    if (prediction.score > 2.0) {
                        // A matching drawing removes "phonelock" and writes the library back, so
                        // the file no longer holds the lock gesture when DrawGestureActivity
                        // opens.
                        sStore.removeEntry("phonelock");
                        sStore.save();
                        startActivity(new Intent(CreateGesture.this, DrawGestureActivity.class));


                    } else {

                        Toast.makeText(CreateGesture.this, "Please draw the same gesture", Toast.LENGTH_SHORT).show();


                    }
                }

            } else {
                Toast.makeText(CreateGesture.this, "Failed in updating gesture drawn", Toast.LENGTH_SHORT).show();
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
        mGesture = savedInstanceState.getParcelable("gesture");
        if (mGesture != null) {
            final GestureOverlayView overlay =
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
     * Each stroke start clears mGesture and each end stores the overlay's gesture, so the steps
     * read the latest finished drawing.
     */
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {

        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            mGesture = overlay.getGesture();
            // Short drawings are wiped at once, without fading; mGesture still refers to the
            // gesture object.
            if (mGesture.getLength() < LENGTH_THRESHOLD) {
                overlay.clear(false);
            }

        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }

    /**
     * Pairs a gesture with a library entry name; the "firsttime" step fills one named "phonelock".
     */
    static class NamedGesture {
        String name;
        Gesture gesture;
    }
}
