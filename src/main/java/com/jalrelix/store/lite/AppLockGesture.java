/*
 * Lets the user draw and confirm a new app lock gesture, or check the stored gesture and then
 * remove it, depending on the "creating" extra of the launching intent. onCreate sets up the
 * gesture file under the app's internal files directory, moving it once from external storage if
 * needed. It records the file's path in the "MyCALGPrefs" preferences under "App_Lock_gesture",
 * where ChangeAppLock reads it, and binds the static GestureLibrary sStore to that file.
 * GesturesProcessor keeps each finished drawing in mGesture, and onGesturePerformed acts on it
 * according to the mode string creating: "firsttime" then "secondtime" during creation, or
 * "clear". A confirmed gesture marks "AppLockedKey" as "Created" and returns to
 * HomeApplockActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AppLockGesture extends ActionBarActivity implements GestureOverlayView.OnGesturePerformedListener {

    public static final String FilePath = "filepathKey";

    /**
     * Most recent drawing: set to null when a stroke starts and to the overlay's gesture when it
     * ends. Every mode of onGesturePerformed works on this field, and it is kept across recreation
     * through the saved instance state.
     */
    private Gesture mGesture;
    private Gesture dGesture;

    GestureOverlayView overlay ;
    /**
     * Size, inset and colour of the preview bitmap drawn for the first gesture. All three are read
     * from resources in onCreate.
     */
    private int mThumbnailSize;
    private int mThumbnailInset;
    private int mPathColor;

    String mLockScreen;

    static class NamedGesture {
        String name;
        Gesture gesture;
    }
    private NamedGesture mCurrentRenameGesture;

    /**
     * Drawings whose total path length is below 120 are wiped from the overlay as soon as the
     * stroke ends.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;

    /**
     * Static, so one library object is shared by all instances of this activity. onCreate rebinds
     * it to the gesture file on every creation.
     */
    private static GestureLibrary sStore;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences shared;
    /**
     * Preferences file also opened by ChangeAppLock. It holds the gesture file path and the lock
     * state under mALPkey.
     */
    String mCreateAppLockGesture = "MyCALGPrefs";
    String mCALGkey= "CreateAppLockGestureKey";
    String mRALPkey = "RecoverAppLockPinKey";
    String mALPkey= "AppLockedKey";
    SharedPreferences myshare;
    String Savedfile;
    ImageView gestimg;
    TextView title;
    /**
     * Mode string, compared case-insensitively: "firsttime", "secondtime" or "clear". It starts
     * from the intent extra and is changed by onGesturePerformed and the delete button.
     */
    String creating;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor ed;
    String fromI;
    private final File mStoreFile = new File(Environment.getExternalStorageDirectory()+"/zapgest");
    SharedPreferences mPrefs;
    ImageView delete;

    @Override
    public void onBackPressed() {
        // Back always leads to HomeApplockActivity; CLEAR_TOP removes this screen when that
        // activity is already lower in the stack.
        startActivity(new Intent(this,HomeApplockActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                        |Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_gesture);

        overlay = (GestureOverlayView) findViewById(R.id.create_app_lock_gesture);
        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        myshare = getSharedPreferences(mCreateAppLockGesture, Context.MODE_PRIVATE);
        title = (TextView)findViewById(R.id.createapptitle);
        gestimg =(ImageView)findViewById(R.id.gestureapplockimage);
        delete = (ImageView)findViewById(R.id.deletegesture);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        if (actionBar != null) {
            setSupportActionBar(actionBar);
        }

        Intent ing = getIntent();
        // The mode comes only from the "creating" extra. "clear" verifies the current gesture; any
        // other value goes through the creation branch below.
        if(ing.hasExtra("creating")){
            creating = ing.getStringExtra("creating");
        }
        if(creating.equalsIgnoreCase("clear")){
            title.setText("Draw Current Gesture");
        }else{
            // In creation mode the default preferences get "checked" set to true before anything
            // is drawn. commit writes it synchronously.
            SharedPreferences.Editor e =mPrefs.edit();
            e.putBoolean("checked", true);
            e.commit();
            title.setText("Create new gesture");
        }

        mThumbnailSize = (int) getResources().getDimension(R.dimen.gesture_thumbnail_size);
        mThumbnailInset = (int) getResources().getDimension(R.dimen.gesture_thumbnail_inset);
        mPathColor = getResources().getColor(R.color.colorPrimaryDark);

        try {
            // The gesture file lives in a hidden folder under the internal files directory; mkdirs
            // creates the folder on first use.
            String createfolder = getFilesDir().getAbsolutePath() + "/.zapgest/";
            File folder = new File(createfolder);
            if (!folder.exists()) folder.mkdirs();
            File f = new File(createfolder + "app_lock_gesture.txt");
            File legacy = new File((Environment.getExternalStorageDirectory().getAbsolutePath()) + "/.zapgest/app_lock_gesture.txt");
            // One-time move: the file is copied over only when the internal file is still missing
            // and a regular file exists at the old external path. The external copy is deleted
            // after the copy. Once the internal file exists, this step is skipped.
            if (!f.exists() && legacy.isFile()) {
                copyFile(legacy, f);
                legacy.delete();
            }
            // An empty file is created so the path exists before any gesture has been saved.
            if (!f.exists())
                f.createNewFile();

            // Publishing the absolute path under "App_Lock_gesture" lets ChangeAppLock open this
            // same file.
            Savedfile = f.getAbsolutePath();
            ed = myshare.edit();
            ed.putString("App_Lock_gesture", Savedfile);
            ed.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sStore == null) {
            sStore = GestureLibraries.fromFile(Savedfile);
        }
        // GesturesProcessor fills mGesture when a stroke ends, and this activity handles the
        // completed drawing. The multiple stroke type lets one gesture be built from several
        // strokes.
        overlay.addOnGestureListener(new GesturesProcessor());
        overlay.addOnGesturePerformedListener(this);
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);

        // Rebinding here makes sStore point at this launch's file, whatever the static held
        // before. Nothing is loaded at this point, so in creation mode the library starts empty in
        // memory.
        sStore = GestureLibraries.fromFile(Savedfile);
        // Throws away the shown preview and restarts creation. The next drawing is handled as
        // "firsttime" and replaces the "lock_screen" entry; the file is only rewritten at that
        // point.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creating="firsttime";
                title.setText("Create app lock gesture");
                gestimg.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies src into dst in 4096-byte chunks until read reports the end of the stream. Each
     * stream is closed in its own finally block, so the input is closed even if opening the output
     * throws.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private boolean mIsFloatingViewShow;

    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        // First drawing: shows its thumbnail, stores it as the "lock_screen" entry and saves the
        // library before asking for confirmation.
        if(creating.equalsIgnoreCase("firsttime")) {
            if (gesture != null) {
                gestimg.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                title.setText("Redraw new gesture");

                Bitmap bitmap = gesture.toBitmap(mThumbnailSize, mThumbnailSize, mThumbnailInset, mPathColor);
                NamedGesture namedGesture = new NamedGesture();
                namedGesture.gesture = gesture;
                namedGesture.name = "lock_screen";
                gestimg.setImageBitmap(bitmap);

                // Removing the entry first keeps a single "lock_screen" entry when creation is
                // restarted. save writes the whole in-memory library to Savedfile.
                sStore.removeEntry("lock_screen");
                sStore.addGesture("lock_screen", mGesture);
                sStore.save();

                Log.e("Gesture Saved in", new File(Savedfile).getAbsolutePath());
                // From here on, the next drawing is checked against the entry just stored.
                creating = "secondtime";
            } else {
                Toast.makeText(this, "Failed in saving gesture drawn", Toast.LENGTH_SHORT).show();
            }
        }else if(creating.equalsIgnoreCase("secondtime")){
            // recognize returns predictions sorted by score with the highest first, so index 0 is
            // the best match. For example, a score of 3.4 confirms the gesture, while 1.7 shows
            // "Please draw the same gesture".
            ArrayList< Prediction > predictions = sStore.recognize(mGesture);
            if (predictions.size() > 0)
            {
                Log.w("Prediscion", "Size :" + predictions.size());
                Log.w("Prediscion", "Size :" + predictions.size());
                Prediction prediction = predictions.get(0);
                if (prediction.score > 2.0)
                {
                    Log.w("Name", prediction.name);
                    Log.w("Score", String.valueOf(prediction.score));
                    // The app lock counts as created once its gesture is confirmed (HomeApplockActivity).
                    ed = myshare.edit();
                    ed.putString(mALPkey, "Created");
                    ed.commit();
                    Toast.makeText(this,"Gesture Saved Successfully..!!",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AppLockGesture.this,HomeApplockActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    |Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    |Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                else{
                    Toast.makeText(this,"Please draw the same gesture",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(creating.equalsIgnoreCase("clear")){
            // In clear mode the saved gesture is read from the file. If loading fails, it is only
            // logged and the library stays empty; recognize then returns no predictions and the
            // drawing is ignored without a message.
            if (!sStore.load())
            {
                Log.v("file", "not available");
                Log.w("Failed","To load");
            }
            if(mGesture!=null)
            {
                ArrayList< Prediction > predictions = sStore.recognize(mGesture);
                if (predictions.size() > 0)
                {
                    Log.w("Prediscion", "Size :" + predictions.size());
                    Log.w("Prediscion", "Size :" + predictions.size());
                    Prediction prediction = predictions.get(0);
                    if (prediction.score > 2.0)
                    {
                        // A match above 2.0 shows the user knows the current gesture. The entry is
                        // removed and the file is rewritten without it, which turns the lock off.
                        sStore.removeEntry("lock_screen");
                        sStore.save();

                        Toast.makeText(this,"Applock disabled Successfully..!!",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(AppLockGesture.this,HomeApplockActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                                        |Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        |Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    else{
                        Toast.makeText(this,"Please draw the same gesture",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else{
                Toast.makeText(this, "Failed in updating gesture drawn", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the captured drawing is saved here; the mode string is not, so after recreation
        // onCreate reads it again from the intent.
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
                    findViewById(R.id.create_app_lock_gesture);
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

    /**
     * Explains the recovery password. On Ok, AppLockActivity is opened as the root of a fresh task
     * (NEW_TASK with CLEAR_TASK); Cancel only dismisses the dialog.
     */
    public void show_alert_to_create_recover_pin()
    {
        //creating alertdialog
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Recovery password");
        // Setting Dialog Message
        alertDialog.setMessage("You can give the recovery password which you gave previously for unlocking apps,if you forgot your gesture.");
        // Setting Ok Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent viewIntent = new Intent(AppLockGesture.this, AppLockActivity.class)
                        .setFlags(Intent
                                .FLAG_ACTIVITY_NO_ANIMATION| Intent
                                .FLAG_ACTIVITY_CLEAR_TASK| Intent
                                .FLAG_ACTIVITY_NEW_TASK);
                startActivity(viewIntent);
            }
        });
        // Setting Cancel Button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //show alert box
        alertDialog.show();
    }
}
