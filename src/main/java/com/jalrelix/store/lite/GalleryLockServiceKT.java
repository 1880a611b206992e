/*
 * Runs in the background to lay a full-screen lock overlay over the device when the screen turns
 * on, using a picture from the app's gallery table as its background. A receiver registered in
 * onCreate handles screen on, screen off, user present and home-key events: screen on calls
 * showDialog to inflate and attach the overlay, or posts a notification asking for images when
 * none are set, and screen off removes it. On the overlay the user can swipe up to dismiss it,
 * draw a gesture that is matched against a saved gesture library to launch an app, or enter a
 * four-digit code handled by bindEvents. Server requests go out through setAction to
 * DownloadService and return through onReceiveResult into displayDatas, which branches on mOption.
 * The fields mOption, isClicked and link are shared state that tie a server reply to the action
 * run after the next recognised gesture.
 */
package com.jalrelix.store.lite;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amnix.materiallockview.MaterialLockView;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.LockScreen.ShopService;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.JSONParser;
import com.jalrelix.store.lite.ReusableModel.People;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.pin.PassCodeView;
import com.jalrelix.store.lite.timer.ProductService;
import com.jalrelix.store.lite.timer.TimeService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class GalleryLockServiceKT extends Service implements GestureOverlayView.OnGesturePerformedListener, DownloadResultReceiver.Receiver {

    /**
     * Also set as the tag of the inflated overlay view in showDialog.
     */
    private static final String TAG = GalleryLockServiceKT.class.getSimpleName();
    private Context context;
    /**
     * Holds the last request map passed to setAction; it is replaced on every request rather than
     * merged.
     */
    private HashMap<String, String> actionz;
    myPhoneStateListener psListener;
    /**
     * Random background index picked on screen off, in the range 0 to count minus 1; when the
     * gallery count is 0 it keeps its previous value.
     */
    int pi = 0;
    /**
     * Reset to 0 when the countdown in startTimer finishes.
     */
    int errcnt = 0;
    CountDownTimer cdt = null;
    String res;
    /**
     * serviceContext is set in onStartCommand and used to start and stop companion services and to
     * inflate rows in PeopleAdapter, so those paths need onStartCommand to have run first.
     */
    Context cxt, serviceContext;
    /**
     * Created anew by each setAction call and handed to DownloadService so results come back to
     * onReceiveResult.
     */
    DownloadResultReceiver receiver;
    /**
     * Paths of the two gesture library files, read from the MyPrefs preferences each time
     * showDialog runs.
     */
    private String Savedfile, Savedappfile;
    String isFingerSuccess;
    JSONParser jp;

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The overlay receiver is registered once per service instance; screen on and screen off
        // broadcasts are delivered only to receivers registered at runtime, so registration has to
        // happen in code here.
        super.onCreate();
        registerOverlayReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All preference handles are fetched again on every start command, so the receivers and
        // gesture handlers below read the current files. MODE_MULTI_PROCESS asks the platform to
        // reload a file when it is fetched again, on versions that honour that flag.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mFloat = getSharedPreferences("Service", Context.MODE_PRIVATE);
        mGalleryPrefs = getSharedPreferences("Gallery", MODE_MULTI_PROCESS);
        mPatternAvailable = getSharedPreferences("mPatternLock", MODE_MULTI_PROCESS);
        // The file name here is the value of mPinEntered; bindEvents reads the recovery PIN from
        // it under mPCkey.
        sharedprefs = getSharedPreferences(mPinEntered, Context.MODE_PRIVATE);
        mPatternLockPrefs = getSharedPreferences("Package", MODE_MULTI_PROCESS);
        // Both mPatternLockPrefs and mPhoneLockPrefs point at the same Package file; bindEvents
        // uses it to map a four-digit code to a package name.
        mPhoneLockPrefs = getSharedPreferences("Package", MODE_MULTI_PROCESS);
        // File named by the value of mPinLockEntered; bindEvents reads the lock PIN from it under
        // mPCLockkey.
        sharedPreferences = getSharedPreferences(mPinLockEntered, MODE_MULTI_PROCESS);
        serviceContext = this;
        // When ActivityManager does not list this class as running, the service starts itself and
        // the toast service with the extra service=visible.
        if (!isServiceRunning(getApplicationContext(), GalleryLockServiceKT.class)) {
            startService(new Intent(getApplicationContext(), GalleryLockServiceKT.class));
            startService(new Intent(getApplicationContext(), ForegroundToastService.class).putExtra("service", "visible"));
        }
        // The servicestarted flag in the Service preferences decides whether the toast service is
        // started again on every start command.
        boolean serviceStarted = mFloat.getBoolean("servicestarted", false);
        if (serviceStarted) {
            startService(new Intent(serviceContext, ForegroundToastService.class).putExtra("service", "visible"));
        }

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand receives a null intent.
        return START_STICKY;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void showDialog(String aTitle) {
        FacebookSdk.sdkInitialize(getApplicationContext());

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        getSharedPreferences("mylockprefs", MODE_MULTI_PROCESS);
        getSharedPreferences("mLockMode", MODE_MULTI_PROCESS);
        // isBuyorShare is reset so onGesturePerformed handles gestures, and isCreatingNew is
        // cleared so a four-digit entry first tries the package and lock PIN paths rather than the
        // recovery PIN.
        isBuyorShare = false;
        isCreatingNew = "";
        mView = View.inflate(getApplicationContext(), R.layout.gallery_lock_screen, null);
        mView.setTag(TAG);
        passCodeView = (PassCodeView) mView.findViewById(R.id.pass_code_view);
        shared = getSharedPreferences(MyPREFERENCES, MODE_MULTI_PROCESS);
        bindEvents();
        mGalDate = (TextView) mView.findViewById(R.id.mGalDate);
        mGalclock = (TextView) mView.findViewById(R.id.mGalClock);
        mGalImg = (ImageView) mView.findViewById(R.id.mImgGallery);
        pin = (ImageView) mView.findViewById(R.id.password);
        lockshared = getSharedPreferences("AppLocked", Context.MODE_PRIVATE);
        txterror = (TextView) mView.findViewById(R.id.txterror);
        overlayview = (GestureOverlayView) mView.findViewById(R.id.lock_overlay);
        // The gallery table read below supplies the background image paths.
        dbadapter myDBHelper = new dbadapter(getApplicationContext());
        txterror.setVisibility(View.VISIBLE);
        txterror.setText("Swipe UP from bottom of the screen");
        Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Font-Bold.ttf");
        passCodeView.setTypeFace(typeFace);
        passpin = (LinearLayout) mView.findViewById(R.id.passpinlay);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.classified));
        btnapplock = (Button) mView.findViewById(R.id.app_lock);
        btnappshortcut = (Button) mView.findViewById(R.id.app_shortcuts);
        imgstore = (ImageView) mView.findViewById(R.id.imgstore);
        btnstores = (Button) mView.findViewById(R.id.btnstores);
        btnbuy = (Button) mView.findViewById(R.id.btnbuy);
        promptView = (TextView) mView.findViewById(R.id.promptview);
        mTextViewPercentage = (TextView) mView.findViewById(R.id.tv_percentage);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.pb);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered and the percentage shows without waiting for a change.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBroadcastReceiver, iFilter);
        // Records where a touch starts and ends on the whole overlay to detect a swipe up.
        mView.setOnTouchListener(new View.OnTouchListener() {
                                     @Override
                                     public boolean onTouch(View v, MotionEvent touchevent) {
                                         switch (touchevent.getAction()) {
                                             // when user first touches the screen we get x and y coordinate
                                             case MotionEvent.ACTION_DOWN: {
                                                 x1 = touchevent.getX();
                                                 y1 = touchevent.getY();
                                                 break;
                                             }
                                             case MotionEvent.ACTION_UP: {
                                                 x2 = touchevent.getX();
                                                 y2 = touchevent.getY();

                                                 // swipe up hides the lock screen
                                                 if (y1 > y2) {
                                                     txterror.setVisibility(View.GONE);
                                                     mView.setVisibility(View.GONE);
                                                     // Clearing the stored coordinates keeps the next
                                                     // release from comparing against this swipe's start
                                                     // point.
                                                     y1 = y2 = 0;
                                                     // Stopping first ends any running instance, so the
                                                     // start that follows creates ProductService anew.
                                                     stopService(new Intent(GalleryLockServiceKT.this, ProductService.class));
                                                     startService(new Intent(GalleryLockServiceKT.this, ProductService.class));
                                                 }
                                                 break;
                                             }
                                         }
                                         // Returning false leaves the event unconsumed, so the
                                         // view's own touch handling still runs.
                                         return false;
                                     }
                                 }
        );

        // With exactly one gallery row that image is used; otherwise a random row is picked, and a
        // path whose file is missing falls back to the spicon drawable.
        ArrayList<HashMap<String, String>> bg = myDBHelper.getgallery();
        if (bg.size() == 1) {
            String img = bg.get(0).get("image");
            File imgFile = new File(img);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                mGalImg.setImageBitmap(myBitmap);
            } else {
                mGalImg.setImageDrawable(getResources().getDrawable(R.drawable.spicon));
            }
        } else {
            Random rand = new Random();
            // nextInt is exclusive of its bound, so with 3 rows ti is 0, 1 or 2.
            int ti = rand.nextInt(bg.size());
            String img = bg.get(ti).get("image");
            File imgFile = new File(img);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                mGalImg.setImageBitmap(myBitmap);
            } else {
                mGalImg.setImageDrawable(getResources().getDrawable(R.drawable.spicon));
            }
        }
        // Lock_gesture and the FilePath key name the two gesture library files; only the FilePath
        // one is used for app recognition in onGesturePerformed.
        Savedfile = shared.getString("Lock_gesture", "");
        Savedappfile = shared.getString(FilePath, "");
        // GesturesProcessor stores the finished stroke in mGesture, and the performed listener,
        // this service, reads it back, so both listeners must be attached.
        overlayview.addOnGestureListener(new GesturesProcessor());
        overlayview.addOnGesturePerformedListener(this);
        // Multiple-stroke mode lets several strokes together form one gesture before recognition.
        overlayview.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        // The libraries are static, so they outlive a single service instance within the process.
        if (sStore == null) {
            sStore = GestureLibraries.fromFile(Savedfile);
        }
        if (sappStore == null) {
            sappStore = GestureLibraries.fromFile(Savedappfile);
        }
        Typeface.createFromAsset(getAssets(), "fonts/molight.otf");
        Typeface.createFromAsset(getAssets(), "fonts/monexlight.otf");
        // Opens the shop overlay by starting ShopService with the extra service=phonelock;
        // ShopService is stopped again on screen off.
        btnstores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txterror.setVisibility(View.GONE);
                startService(new Intent(getApplicationContext(), ShopService.class).putExtra("service", "phonelock"));
            }
        });
        // Marks isClicked as store in every case; it shares the recommendation text straight away
        // only when the com.whatsapp package is installed and not marked 1 in the AppLocked
        // preferences, otherwise the store branch of onGesturePerformed handles it after the next
        // recognised gesture.
        imgstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWhatsappExist()) {
                    isClicked = "store";
                    if (!lockshared.getString("com.whatsapp", "").equalsIgnoreCase("1")) {
                        txterror.setVisibility(View.VISIBLE);
                        String sAux = "Let me recommend you this application\n\n";
                        sAux = sAux + "https://play.google.com/store/apps/details?id=com.jalrelix.store.lite ";
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                        sendIntent.setType("text/plain");
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    }
                } else {
                    isClicked = "store";
                }
            }
        });
        // Launches the app lock screen; FLAG_ACTIVITY_NEW_TASK is needed because the start comes
        // from a service, not an activity.
        btnapplock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txterror.setVisibility(View.VISIBLE);
                Intent sendIntent = new Intent(getApplicationContext(), AppLockActivity.class);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sendIntent);
            }
        });
        // Launches the app list with locktype=gesture, in a new task for the same reason as above.
        btnappshortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txterror.setVisibility(View.VISIBLE);
                Intent sendIntent = new Intent(getApplicationContext(), ApkListActivity.class).putExtra("locktype", "gesture");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sendIntent);
            }
        });
        // Toggles between gesture mode and PIN mode: isPinVisible true means the gesture overlay
        // is showing, so a tap hides it with the clock, date and shop buttons and reveals the PIN
        // pad; a second tap reverses every change.
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPinVisible) {
                    pin.setImageResource(R.drawable.scribble);
                    overlayview.setVisibility(View.GONE);
                    passpin.setVisibility(View.VISIBLE);
                    isPinVisible = false;
                    txterror.setVisibility(View.GONE);
                    mGalclock.setVisibility(View.GONE);
                    mGalDate.setVisibility(View.GONE);
                    btnbuy.setVisibility(View.GONE);
                    btnstores.setVisibility(View.GONE);
                } else {
                    btnbuy.setVisibility(View.VISIBLE);
                    btnstores.setVisibility(View.VISIBLE);
                    mGalclock.setVisibility(View.VISIBLE);
                    mGalDate.setVisibility(View.VISIBLE);
                    pin.setImageResource(R.drawable.passwbox);
                    overlayview.setVisibility(View.VISIBLE);
                    passpin.setVisibility(View.GONE);
                    isPinVisible = true;
                }
            }
        });
        // The libraries are rebuilt from the current saved paths on every show, so a path changed
        // in preferences takes effect the next time the screen turns on.
        sStore = GestureLibraries.fromFile(Savedfile);
        sappStore = GestureLibraries.fromFile(Savedappfile);
        if (!sStore.load()) {
            mView.setVisibility(View.INVISIBLE);
        }
        if (!sappStore.load()) {
            mView.setVisibility(View.INVISIBLE);
        }
        // A TYPE_SYSTEM_ERROR window spans the screen above other windows; FLAG_SHOW_WHEN_LOCKED
        // shows it over the keyguard, FLAG_TURN_SCREEN_ON wakes the display, and
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window on to windows behind it.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // Lays the content out under the status bar and hides the bar while the overlay is shown.
        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        mView.setVisibility(View.VISIBLE);
        // hideDialog on screen off detaches the previous overlay, so each screen-on attaches the
        // newly inflated view.
        mWindowManager.addView(mView, mLayoutParams);
    }

    /**
     * Removes the overlay only when it is attached; WindowManager.removeView throws
     * IllegalArgumentException for a view that is not attached, so the parent check keeps repeated
     * calls harmless.
     */
    private void hideDialog(String close) {
        if (mView != null && mWindowManager != null && mView.getParent() != null) {
            mWindowManager.removeView(mView);
            mView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterOverlayReceiver also removes the overlay window before the receiver goes away.
        unregisterOverlayReceiver();
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // the battery receiver is registered only once the lock screen has shown
        }
        super.onDestroy();
    }

    /**
     * Reacts to the screen and system-dialog broadcasts registered in registerOverlayReceiver.
     * Every broadcast first queries the process count and starts TimeService, whatever the action.
     */
    private BroadcastReceiver overlayReceiver = new BroadcastReceiver() {

        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            cxt = getApplicationContext();
            dbadapter mydb = new dbadapter(getApplicationContext());
            mydb.getprocesscount();
            startService(new Intent(getApplicationContext(), TimeService.class));

            // The overlay is shown only when gallerycheck is true in the Gallery preferences and
            // the gallery table has at least one row; otherwise an ongoing notification asks the
            // user to choose images.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                boolean mg = mGalleryPrefs.getBoolean("gallerycheck", false);
                int s1 = mydb.getgallery().size();
                Log.e("Size of gallery imsges", String.valueOf(s1));
                if (mg && s1 > 0) {
                    showDialog("yes,show the dialog");
                } else {
                    makeNotification(cxt);
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {

                // The keyguard has been dismissed, so the overlay is hidden but stays attached
                // until screen off.
                if (mView != null)
                    mView.setVisibility(View.INVISIBLE);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

                // On screen off the overlay is detached, the shop overlay stopped and a new random
                // index chosen; the count check avoids nextInt(0), which would throw.
                hideDialog("Close");
                stopService(new Intent(serviceContext, ShopService.class));
                int s1 = mydb.getcountgallery();
                Log.e("Count", String.valueOf(s1));
                mydb.close();
                if (s1 > 0) {
                    Random rand = new Random();
                    pi = rand.nextInt(s1);
                }
                Log.e("PI", String.valueOf(pi));
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The reason extra on ACTION_CLOSE_SYSTEM_DIALOGS is homekey when the home button
                // is pressed; the overlay and mHideLock are shown again only when isOnCall is also
                // true.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) && isOnCall) {
                    mView.setVisibility(View.VISIBLE);
                    mHideLock.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * The same filter must stay in step with the branches in overlayReceiver; an action added here
     * without a branch is only used to start TimeService.
     */
    private void registerOverlayReceiver() {
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_USER_PRESENT);
        theFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(this.overlayReceiver, theFilter);
    }

    private void unregisterOverlayReceiver() {
        hideDialog("Close"); // being destroyed so hide the view
        // Matches the single registration in onCreate.
        this.unregisterReceiver(this.overlayReceiver);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        try {
            mPatternAvailable.getBoolean("mPatternLock", false);
            // isBuyorShare is set to false in showDialog, so gestures are handled on every freshly
            // shown overlay.
            if (!isBuyorShare) {
                if (mGesture != null) {
                    sStore.recognize(mGesture);
                    // Predictions come back sorted best first, so index 0 holds the highest score.
                    final ArrayList<Prediction> apppred = sappStore.recognize(mGesture);
                    if (apppred.size() > 0) {
                        Prediction appPrediction = apppred.get(0);
                        // A prediction scoring 2.5 launches its app; one scoring 1.8 falls to the
                        // else branch below and switches the PIN pad into recovery mode.
                        if (appPrediction.score > 2.0) {
                            // openApp returns false when the name has no launch intent, in which
                            // case the overlay is still hidden just below but the toast service is
                            // not restarted.
                            if (openApp(cxt, appPrediction.name)) {
                                mView.setVisibility(View.INVISIBLE);
                                AppPackage = "";
                                startService(new Intent(serviceContext, ForegroundToastService.class).putExtra("service", "visible"));
                            }
                            // An empty isClicked becomes none, so none of the action branches
                            // below run.
                            if (isClicked.equalsIgnoreCase("")) {
                                isClicked = "none";
                            }
                            mView.setVisibility(View.INVISIBLE);

                            // Each branch runs the action remembered in isClicked, using link as
                            // the shared or opened URL.
                            if (isClicked.equalsIgnoreCase("whatsapp")) {
                                if (isWhatsappExist()) {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                                    sendIntent.setType("text/plain");
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sendIntent.setPackage("com.whatsapp");
                                    startActivity(sendIntent);
                                }
                            } else if (isClicked.equalsIgnoreCase("chrome")) {
                                // Tries an explicit share activity in the com.facebook.katana
                                // package; if starting it throws, the catch opens a web sharer
                                // page with the link in the default browser instead.
                                try {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
                                    intent.setAction(Intent.ACTION_SEND);
                                    //This sets the type of the content that you want to share - in this case, you can choose text.
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, link);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else if (isClicked.equalsIgnoreCase("store")) {
                                // Shares the recommendation text through the com.whatsapp package
                                // only when that package is installed.
                                if (isWhatsappExist()) {
                                    txterror.setVisibility(View.VISIBLE);
                                    String sAux = "Let me recommend you this application\n\n";
                                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.zapstore.android ";
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                                    sendIntent.setType("text/plain");
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sendIntent.setPackage("com.whatsapp");
                                    startActivity(sendIntent);
                                }
                            } else if (isClicked.equalsIgnoreCase("buybtn")) {
                                // buybtn is set by displayDatas when the transaction succeeded but
                                // the browser package is marked locked, so the shop page opens
                                // only after a recognised gesture.
                                Intent i = new Intent(GalleryLockServiceKT.this, ShopActivity.class);
                                i.putExtra("siteurl", link);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        } else {
                            // A low score shows the PIN button and sets isCreatingNew to false, so
                            // the next four digits are checked against the recovery PIN in
                            // bindEvents.
                            pin.setVisibility(View.VISIBLE);
                            isPinVisible = true;
                            isCreatingNew = "false";
                        }
                    } else {
                        txterror.setText("Invalid Gesture");
                    }
                } else {
                    txterror.setVisibility(View.GONE);
                    txterror.setText("Empty Gesture");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, so the method reports false without starting anything; otherwise it starts the
     * launch intent and reports true. The context argument is not used; the application context
     * is.
     */
    public boolean openApp(Context context, String packageName) {
        PackageManager manager = getApplicationContext().getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        } else {
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            getApplicationContext().startActivity(i);
            return true;
        }
    }

    /**
     * Tracks the current stroke for onGesturePerformed: each new stroke clears mGesture, and the
     * end of a stroke stores the overlay's gesture.
     */
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mGesture = null;
        }

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {

        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            mGesture = overlay.getGesture();
            // Strokes shorter than LENGTH_THRESHOLD are wiped from the overlay without a fade;
            // mGesture still holds the stroke afterwards.
            if (mGesture.getLength() < LENGTH_THRESHOLD) {
                overlay.clear(false);
            }
        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }


    /**
     * Minimum gesture length, in the units of Gesture.getLength, below which the drawn stroke is
     * cleared.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;
    GestureOverlayView overlayview;
    private Gesture mGesture, mappGesture;
    /**
     * Library built from the Lock_gesture path; onGesturePerformed runs recognize on it but does
     * not use the result.
     */
    private static GestureLibrary sStore;
    /**
     * Library built from the FilePath path; its entry names are used as package names to launch.
     */
    private static GestureLibrary sappStore;
    TextView promptView, txterror, errortext;
    WindowManager mWindowManager;
    /**
     * Preferences file that stores both gesture library paths.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String FilePath = "filepathKey";
    boolean patternLock;
    private SharedPreferences shared, checkshare;
    SharedPreferences lockshared, callcheck, sharedprefs, sharedPreferences, mNotification, mPhoneLockPrefs, mPatternLockPrefs;
    ShareDialog shareDialog;
    ShareButton fbShareButton;
    Button btnbuy, btnstores;
    ImageView mHideLock, btnshare;
    private BroadcastReceiver myNotifiReceiver;
    ImageView imgdotm, rightarw, leftarw, notify_icon, packimg, pin, tagimg, mStoreimg, imgstore, prodim;
    ImageView imgfb, imgwhatsapp;
    RelativeLayout gesturelayout, taglayout, myNotification, recyclerlayout, notificationreceiver, patternview;
    String giftPrice, cacheid;
    int mygift, notcnt;
    String sUserID, AppPackage;
    GifImageView mGif;
    CountDownTimer timer;
    String mrp, price, mob, phone, buyorshare, imageurl, link, storeurl, title;
    SessionManager sessionManager;
    TextView mGalDate, mGalclock, mGalmsg, txtmin, txthr, notitemp, mMobileCareer, txttitle, txttagerror, txtDate, origprice, prodprice;
    TextView textClock, notitxt, notititle, txttimedisplay;
    ImageView mGalImg, mGiftImg, mSettings;
    TextView txtGift, prodnm;
    private TextView cntdwntxt, mTextViewPercentage;
    private ProgressBar mProgressBar, mNetwrkprogress;
    private int mProgressStatus = 0;

    SharedPreferences mGalleryPrefs, mPatternAvailable;

    TelephonyManager telephonyManager;
    SharedPreferences mPrefs, mFloat;
    Runnable mRunnable;
    float x1, x2, y1, y2;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView recyclerView;
    private Context mContext;
    private ArrayList<String> mDataSet;
    List<People> mList;
    /**
     * isPinVisible true means the gesture overlay is showing and the PIN pad is hidden;
     * isBuyorShare false lets onGesturePerformed run.
     */
    boolean isVisible, isPinVisible, isBuyorShare;
    View mView;
    LinearLayout passpin;
    AutoCompleteTextView edttag;
    Button btnappshortcut, btnapplock, btntagsubmit, btncancel;
    private PassCodeView passCodeView;
    String mOption, mPattern;
    SharedPreferences.Editor mEditor, noteedit;
    Animation shake;
    Animation animationFadeOut = null;
    Animation animationFadein = null;
    /**
     * The value false routes the next four-digit code to the recovery PIN check; any other value
     * tries the package map and then the lock PIN.
     */
    String isCreatingNew = "";
    /**
     * These are preference file names and keys, used as strings as they stand.
     */
    String mPinEntered = "MyPinValue", mPCkey = "PinCreatedKey";
    String mPinLockEntered = "MyPinLockValue", mPCLockkey = "PinLockKey";
    String mLockType = "mLockType";
    CountDownTimer cTimer = null;
    /**
     * Only when true does the home-key branch of overlayReceiver show the overlay again.
     */
    boolean isOnCall = false;
    MaterialLockView materialLockView;
    RelativeLayout countdownlay;
    private boolean incomingCall = false;
    int rangal = 0;
    SharedPreferences.Editor ed;
    ComponentName mComponentName;
    DevicePolicyManager mDevicePolicyManager;

    /**
     * Shows the battery level as a whole percentage on the overlay from the level and scale
     * extras.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            // With level 57 and scale 100 the fraction is 0.57, shown as 57% and set as progress
            // 57; the float cast keeps integer division from giving 0.
            float percentage = level / (float) scale;

            mProgressStatus = (int) (100.0f * percentage);

            mTextViewPercentage.setText(mProgressStatus + "%");
            mProgressBar.setProgress(mProgressStatus);
        }
    };

    /**
     * Loads the shake animation again on each call and plays it on mGiftImg.
     */
    public void onShakeImage() {
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        mGiftImg.startAnimation(shake);
    }

    /**
     * Shows msg above the btntag view, then fades and hides it after 1500 ms. The Handler binds to
     * the calling thread's looper, so this must run on a thread that has one, such as the main
     * thread.
     */
    public void viewvisible(String msg) {

        txttagerror.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams storeparams = (RelativeLayout.LayoutParams) txttagerror.getLayoutParams();
        storeparams.addRule(RelativeLayout.ABOVE, R.id.btntag);
        txttagerror.setLayoutParams(storeparams);
        txttagerror.setText(msg);

        // hide the message again after a short delay
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                txttagerror.startAnimation(animationFadeOut);
                txttagerror.setVisibility(View.GONE);
            }

        }, 1500);
    }

    /**
     * Only STATUS_FINISHED is acted on; every other result code is ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case DownloadService.STATUS_FINISHED:
                displayDatas(resultData);
                break;
        }
    }

    /**
     * Parses a reply according to mOption, which must be set before the request goes out; since
     * mOption is one shared field, the most recent setting decides how a reply is read. Every
     * branch expects a JSON object with a status string of true. JSONException is caught and
     * printed, leaving the screen unchanged.
     */
    private void displayDatas(Bundle resultData) {

        try {
            if (mOption.equalsIgnoreCase("transaction")) {
                String result = resultData.getString("result");
                Log.e("result buy", result);
                Log.e("result buy", result);
                JSONObject status = new JSONObject(result);
                String str = status.getString("status");
                if (str.equals("true")) {
                    res = status.getString("result");
                    Log.e("RES", res);
                    Log.e("Link", link);
                    // res must be non-empty and not the text null before the shop page is
                    // considered.
                    if (res != null && !res.equalsIgnoreCase("") && !res.equalsIgnoreCase("null")) {
                        String lockedapp = lockshared.getString("com.android.chrome", "");
                        // When the browser package is not marked 1 in the AppLocked preferences
                        // the shop page opens at once; otherwise buybtn is remembered and
                        // onGesturePerformed opens it after the next recognised gesture.
                        if (!lockedapp.equalsIgnoreCase("1")) {
                            Intent i = new Intent(getApplicationContext(), ShopActivity.class);
                            i.putExtra("siteurl", link);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            cxt.startActivity(i);
                        } else {
                            isClicked = "buybtn";
                        }
                    }
                } else {
                    Log.w("RESPONSE", result.toString());
                }

            } else if (mOption.equalsIgnoreCase("gift")) {
                String result = resultData.getString("result");
                JSONObject status = new JSONObject(result);
                String str = status.getString("status");
                if (str.equals("true")) {
                    dbadapter myDBHelper = new dbadapter(getApplicationContext());
                    ArrayList<HashMap<String, String>> giftdet = myDBHelper.getuserdetails();

                    // The stored Total is parsed as a float and giftPrice as an int: a Total of
                    // 150.0 and giftPrice 50 store 200.0 through updateprice for sUserID.
                    float g1 = Float.parseFloat(giftdet.get(0).get("Total"));
                    int g2 = Integer.parseInt(giftPrice);
                    String upgift = String.valueOf(g1 + g2);
                    myDBHelper.updateprice(sUserID, upgift);
                    myDBHelper.close();
                    mGif.setImageResource(R.drawable.animation);
                    mGif.setVisibility(View.VISIBLE);
                    // The reward text appears 1800 ms after the animation starts.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            txtGift.setVisibility(View.VISIBLE);
                            txtGift.setText("You have won Rs." + giftPrice + " as reward.");
                        }
                    }, 1800);

                } else {
                    Log.e("error", "failed to get gift price");
                }

            } else if (mOption.equalsIgnoreCase("tagfriend")) {
                String result = resultData.getString("result");
                JSONObject status = new JSONObject(result);
                String str = status.getString("status");
                if (str.equals("true")) {
                    viewvisible("You have successfully tagged your friend..!");
                    // Removes backslashes from link, e.g. the escaped slashes a JSON string may
                    // carry, before the link goes into the SMS text.
                    link = link.replace("\\", "");
                    String msg = "Your friend " + mob + " has suggested this product for you " + link + "\n\n To download our app \nhttps://play.google.com/store/apps/details?id=com.zapstore.android";
                    // mOption switches to sendsms before setAction so the next reply is parsed by
                    // the sendsms branch.
                    mOption = "sendsms";
                    actionz = new HashMap<String, String>();
                    actionz.put("action", "sendsms");
                    actionz.put("message", msg);
                    actionz.put("phone", phone);
                    setAction(actionz);
                    // After 1500 ms, which matches the message time in viewvisible, the tag form
                    // is swapped back for the gesture layout and its input cleared.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            gesturelayout.startAnimation(animationFadein);
                            gesturelayout.setVisibility(View.VISIBLE);
                            taglayout.setVisibility(View.GONE);
                            taglayout.startAnimation(animationFadeOut);
                            edttag.setText("");
                        }
                    }, 1500);

                } else {
                    Log.e("error", "failed to get gift price");
                }
            } else if (mOption.equalsIgnoreCase("sendsms")) {
                String result = resultData.getString("result");
                JSONObject status = new JSONObject(result);
                String str = status.getString("status");
                if (str.equals("true")) {
                    Log.e("msg", "sent");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which
     * maps to false.
     */
    private boolean isWhatsappExist() {

        try {
            getApplicationContext().getPackageManager().getApplicationInfo("com.whatsapp", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Convenience starters for other components; stop ends the service, and onDestroy then
     * detaches the overlay and unregisters the receivers.
     */
    public static void start(Context context) {
        Log.w("lock Service aaaa", "Started bbbb");
        context.startService(new Intent(context, GalleryLockServiceKT.class));
    }

    public static void stop(Context context) {
        Log.e("lock Service stop", "Stopped..!!");
        context.stopService(new Intent(context, GalleryLockServiceKT.class));
    }

    /**
     * Scans the running services reported by ActivityManager and matches on fully qualified class
     * name; it returns false when no entry matches.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            Log.d("Running Service", String.format("Service:%s", runningServiceInfo.service.getClassName()));
            if (runningServiceInfo.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a four-digit entry on the PIN pad; shorter entries are ignored. In recovery mode,
     * isCreatingNew false, only the recovery PIN unlocks. Otherwise a code mapped in the Package
     * preferences launches that package and clears the pad, then the lock PIN is tried; a miss
     * marks an error and switches to recovery mode.
     */
    private void bindEvents() {

        // add listener to make your entry
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 4) {

                    // Looks up the typed code as a key: if the Package file maps 1234 to a package
                    // name, typing 1234 opens that app.
                    String pack = mPhoneLockPrefs.getString(text, "");
                    if (isCreatingNew.equalsIgnoreCase("false")) {
                        if (text.equalsIgnoreCase(sharedprefs.getString(mPCkey, ""))) {
                            Log.e("mPCkey text", "matched");
                            // A match only hides the overlay; it stays attached until the next
                            // screen off.
                            mView.setVisibility(View.INVISIBLE);

                        } else {
                            passCodeView.setError(true);
                        }
                    } else if (!pack.equalsIgnoreCase("")) {
                        openApp(getApplicationContext(), pack);
                        passCodeView.setPassCode("");
                    } else if (text.equalsIgnoreCase(sharedPreferences.getString(mPCLockkey, ""))) {
                        Log.e("mPCLockkey text", "matched");
                        mView.setVisibility(View.INVISIBLE);

                    } else {
                        // After a miss, later entries are checked only against the recovery PIN,
                        // and the prompt says so.
                        passCodeView.setError(true);
                        pin.setVisibility(View.VISIBLE);
                        isCreatingNew = "false";
                        promptView.setText("Enter your recovery password");
                    }
                }
            }
        });

    }

    /**
     * Posts a notification that opens MainActivity; the random id serves as both request code and
     * notification id, so each call adds a separate notification rather than replacing the last.
     */
    private void sendNotification() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationId = generateRandom();
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setCategory("promo")
                .setContentTitle("Gesture Detecor")
                .setContentText("Testing muliple notifications")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    /**
     * nextInt(8999) gives 0 to 8998, so the result lies from 1000 to 9998 inclusive.
     */
    public int generateRandom() {
        Random random = new Random();
        return random.nextInt(8999) + 1000;
    }

    /**
     * Runs when the app's task is removed from the recent list; the service starts itself again so
     * the screen receivers stay registered.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        Intent restartService = new Intent(this,
                GalleryLockServiceKT.class);
        startService(restartService);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Sends the action map to DownloadService with the API URL, this service's result receiver and
     * request id 101; the reply arrives in onReceiveResult. The HashMap travels as a Serializable
     * extra.
     */
    public void setAction(HashMap<String, String> action) {
        actionz = action;
        // DownloadResultReceiver is built with a Handler on the calling thread, and setReceiver
        // points its callback at this service.
        receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        intent.putExtra("url", Config.ZAPSTORE_API);
        intent.putExtra("action", action);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestId", 101);
        startService(intent);
    }

    /**
     * Posts the prompt to choose gallery images under the fixed id 1, so repeated screen-ons
     * replace one notification instead of stacking. Tapping opens HomegalleryActivity with
     * from=notification.
     */
    private void makeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, HomegalleryActivity.class).putExtra("from", "notification");
        // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and refreshes its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle("Select Images from Gallery")
                .setContentText("Click to select images from your gallery ")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setOngoing(true)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon));
        Notification n;
        // Notification.Builder.build exists from Jelly Bean; older versions need getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            n = builder.build();
        else
            n = builder.getNotification();
        // The ongoing and no-clear flags keep the user from swiping it away; setAutoCancel still
        // removes it when tapped.
        n.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1, n);
    }

    /**
     * Turns signal updates into a single value shown on mNetwrkprogress and logged.
     */
    class myPhoneStateListener extends PhoneStateListener {

        public int signalStrengthValue;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            if (signalStrength.isGsm()) {
                // A GSM reading other than 99 becomes value times 2 minus 113, e.g. 20 gives -73;
                // a reading of 99 is stored unchanged. Non-GSM readings take the CDMA dBm value
                // directly.
                if (signalStrength.getGsmSignalStrength() != 99)
                    signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
                else
                    signalStrengthValue = signalStrength.getGsmSignalStrength();
            } else {
                signalStrengthValue = signalStrength.getCdmaDbm();
            }
            Log.e("Signal Strength : ", String.valueOf(signalStrengthValue));
            Log.e("Signal Strength : ", String.valueOf(signalStrengthValue));
            Log.e("Signal Strength : ", String.valueOf(signalStrengthValue));
            mNetwrkprogress.setProgress(signalStrengthValue);
        }
    }

    /**
     * Supplies contact suggestions to an AutoCompleteTextView, filtering People by name or number
     * and showing one of the two in each row.
     */
    class PeopleAdapter extends ArrayAdapter<People> {

        Context context;
        int resource, textViewResourceId;
        List<People> items, tempItems, suggestions;
        String nameornum;

        public PeopleAdapter(Context context, int resource, int textViewResourceId, List<People> items) {
            super(context, resource, textViewResourceId, items);
            this.context = context;
            this.resource = resource;
            this.textViewResourceId = textViewResourceId;
            this.items = items;
            tempItems = new ArrayList<People>(items); // copy kept unfiltered for searching
            suggestions = new ArrayList<People>();
        }

        /**
         * Reuses convertView when given, otherwise inflates a row. The row shows the name or the
         * number depending on nameornum, which the filter sets from the typed text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) serviceContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.acitivity_notification, parent, false);
            }
            People people = items.get(position);
            if (people != null) {
                TextView lblName = (TextView) view.findViewById(R.id.lbl_name);
                if (lblName != null) {
                    if (nameornum.equalsIgnoreCase("name")) {
                        lblName.setText(people.getName());
                    } else if (nameornum.equalsIgnoreCase("number")) {
                        lblName.setText(people.getNumber());
                    }
                }
            }
            return view;
        }



        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        /**
         * Searches the unfiltered copy, because publishResults clears and refills the adapter's
         * own list.
         */
        Filter nameFilter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((People) resultValue).getName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                try {
                    if (constraint != null) {
                        suggestions.clear();
                        for (People people : tempItems) {
                            if (people.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                suggestions.add(people);
                            } else if (people.getNumber().contains(constraint.toString())) {
                                suggestions.add(people);
                            }
                        }

                        // The first typed character decides what rows show: 98 shows numbers, an
                        // shows names, and a leading symbol leaves the previous choice.
                        if (constraint.length() > 0) {
                            char c = constraint.charAt(0);
                            if (Character.isDigit(c)) {
                                nameornum = "number";
                            } else if (Character.isLetter(c)) {
                                nameornum = "name";
                            }
                        }
                        results.values = suggestions;
                        results.count = suggestions.size();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    results = new FilterResults();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    List<People> filterList = (ArrayList<People>) results.values;
                    if (results != null && results.count > 0) {
                        PeopleAdapter.this.clear();
                        if (filterList.size() > 0 || filterList != null) {
                            for (People people : filterList) {
                                PeopleAdapter.this.add(people);
                                PeopleAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

     /**
      * Names the action to run after the next recognised gesture: store, buybtn, whatsapp or
      * chrome, with none standing for no action.
      */
     String isClicked = "";


    /**
     * Counts down 30 seconds with a tick each second, keeping the PIN button hidden and showing
     * the time left. On finish it hides the countdown, re-enables pattern input, resets errcnt and
     * shows the PIN button in recovery mode.
     */
    void startTimer() {

        cTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                pin.setVisibility(View.GONE);
                // Whole seconds are shown: 12000 ms left reads 12 seconds, and the singular form
                // is used only at exactly 1.
                if ((millisUntilFinished / 1000) == 1) {
                    cntdwntxt.setText("Unlock after " + millisUntilFinished / 1000 + " second");
                } else {
                    cntdwntxt.setText("Unlock after " + millisUntilFinished / 1000 + " seconds");
                }
            }

            public void onFinish() {
                countdownlay.setVisibility(View.GONE);
                materialLockView.enableInput();
                errcnt = 0;
                pin.setVisibility(View.VISIBLE);
                isPinVisible = true;
                isCreatingNew = "false";

                // bringToFront raises the PIN button above its sibling views so it can be tapped.
                pin.bringToFront();
            }
        };
        cTimer.start();
    }

    //cancel timer
    void cancelTimer() {
        // cTimer is created only by startTimer, so the null check lets this be called before any
        // countdown has started.
        if (cTimer != null)
            cTimer.cancel();
    }
}
