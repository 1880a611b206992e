/*
 * Runs a floating head that can be dragged around the screen. A tap on it picks a random stored
 * product and opens a full-screen overlay. The overlay shows the clock, the battery level, a
 * product card, a gesture pad and a PIN pad. A long press shows a remove target, and dropping the
 * head on it stops the service. onStartCommand must reach handleStart only once per instance,
 * because handleStart adds the head and remove windows. The product index pi is shared:
 * chathead_click sets it, showDialog reads it and the arrow buttons move it. Each user action goes
 * out through setAction to DownloadService, and the reply returns through onReceiveResult to
 * displayDatas, which picks its branch from mOption.
 */
package com.jalrelix.store.lite.notification;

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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.jalrelix.store.lite.AppLockActivity;
import com.jalrelix.store.lite.DownloadAndReadImage;
import com.jalrelix.store.lite.GalleryLockServiceKT;
import com.jalrelix.store.lite.GestureActivity;
import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.LockScreen.KitkatService;
import com.jalrelix.store.lite.LockScreen.ShopService;
import com.jalrelix.store.lite.MainActivity;
import com.jalrelix.store.lite.R;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.JSONParser;
import com.jalrelix.store.lite.ReusableModel.People;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.Utils;
import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.pin.PassCodeView;
import com.jalrelix.store.lite.timer.ProductService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * One instance serves two roles: it receives completed gestures from the overlay's
 * GestureOverlayView, and it receives the results that DownloadService posts back for the requests
 * made by setAction.
 */
public class HeadServiceIntex extends Service implements GestureOverlayView.OnGesturePerformedListener, DownloadResultReceiver.Receiver  {
    /**
     * A gesture whose total stroke length is below this value is cleared in
     * GesturesProcessor.onGestureEnded. For example, a short tap-like scribble of 80 px is wiped
     * instead of being kept for recognition.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;
    /**
     * Name of the preferences file that holds the saved file paths of the two gesture libraries.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Key in MyPREFERENCES under which the path of the app-launch gesture library is stored; the
     * lock gesture path uses the key "Lock_gesture".
     */
    public static final String FilePath = "filepathKey";
    /**
     * Display size in pixels. handleStart fills it and onConfigurationChanged refreshes it, and
     * every clamp, snap and remove-zone calculation reads it.
     */
    private Point szWindow = new Point();
    /**
     * Records which edge resetPosition snapped the head to most recently.
     */
    private boolean isLeft = true;
    /**
     * Owns the two small windows, the head and the remove target, while mWindowManager below owns
     * the full-screen overlay mView.
     */
    private WindowManager windowManager;
    /**
     * The full-screen overlay. showDialog inflates a new one on every call after detaching the old
     * one, and onDestroy removes it only if it is still attached.
     */
    View mView;
    WindowManager mWindowManager;
    GestureOverlayView overlayview;
    boolean isVisible;
    /**
     * The pin button reads this flag: when true, the next click shows the PIN pad and clears it;
     * when false, the next click brings back the gesture pad and sets it.
     */
    boolean isPinVisible;
    private TextView cntdwntxt;
    ShareDialog shareDialog;
    SharedPreferences lockshared;
    DownloadResultReceiver receiver;
    MaterialLockView materialLockView;
    Animation shake;
    ImageView pin;
    String storeurl;
    ImageView btnshare;
    LinearLayout passpin;
    TextView txttitle;
    private ImageView chatheadImg;
    Button btnstores;
    ImageView leftarw;
    ImageView rightarw;
    ShareButton fbShareButton;
    private TextView mTextViewPercentage;
    private String sMsg = "";
    TextView prodnm;
    TextView prodprice;
    TextView origprice;
    ImageView mStoreimg;
    private SharedPreferences shared;
    private ProgressBar mNetwrkprogress;
    String price;
    SharedPreferences mFloat;
    TextView mMobileCareer;
    ImageView prodim;
    ImageView tagimg;
    TelephonyManager telephonyManager;
    SharedPreferences callcheck;
    TextView txtGift;
    GifImageView mGif;
    RelativeLayout patternview;
    RelativeLayout patternlayout;
    private PassCodeView passCodeView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    TextView txtDate;
    RelativeLayout countdownlay;
    TextView notititle;
    TextView notitxt;
    TextView mGalclock;
    TextView mGalDate;
    TextView mGalmsg;
    TextView txttimedisplay;
    /**
     * Captured at ACTION_DOWN: the raw finger position and the head's window offset at that
     * moment. Later moves are computed as these offsets plus the finger's travel.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * x1/y1 hold the overlay touch-down point and x2/y2 the touch-up point; the swipe check in
     * showDialog compares only the y values.
     */
    float x1;
    float x2;
    float y1;
    float y2;
    ComponentName mComponentName;
    DevicePolicyManager mDevicePolicyManager;
    /**
     * Static so that ViewShow and ViewHide can reach it without an instance. It stays null until
     * handleStart inflates it.
     */
    private static RelativeLayout chatheadView;
    private ProgressBar mProgressBar;
    /**
     * The lock gesture library and the app-launch gesture library. They are static, but showDialog
     * rebuilds both from the saved paths each time it runs.
     */
    private static GestureLibrary sStore;
    private static GestureLibrary sappStore;
    String isClicked;
    ImageView mSettings;
    TextView txthr;
    SharedPreferences.Editor ed;
    ImageView mHideLock;
    private RelativeLayout removeView;
    private ImageView removeImg;
    String sUserID;
    TextView txtmin;
    String firstpattern;
    private Context context;
    private Context mContext;
    String mob;
    String res;
    String buyorshare;
    String count;
    String title;
    String mrp;
    String isCreatingNew = "";
    SharedPreferences.Editor mEditor;
    Context cxt;
    ImageView mGalImg;
    TextView promptView;
    String cacheid;
    String imageurl;
    String link;
    TextView errortext;
    String giftPrice;
    ImageView notify_icon;
    private Gesture mGesture;
    TextView txterror;
    TextView txttagerror;
    TextView textClock;
    List<People> mList;
    /**
     * The four strings below are preference file names and keys for the PIN checks in bindEvents:
     * mPinEntered/mPCkey hold the recovery PIN and mPinLockEntered/mPCLockkey hold the lock PIN.
     */
    String mPinEntered = "MyPinValue";
    String mPCkey = "PinCreatedKey";
    String mPinLockEntered = "MyPinLockValue";
    String mPCLockkey = "PinLockKey";
    SharedPreferences mPhoneLockPrefs;
    int rangal = 0;
    boolean isOnCall = false;
    AutoCompleteTextView edttag;
    RelativeLayout gestlayout;
    Button btncancel;
    Button btntagsubmit;
    ImageView likeprod;
    SharedPreferences sharedprefs;
    String phone;
    ImageView imgwhatsapp;
    ImageView imgfb;
    ImageView imgstore;
    ImageView imgdotm;
    private SharedPreferences checkshare;
    SharedPreferences mPrefs;
    Button btnapplock;
    Button btnappshortcut;
    private Gesture mappGesture;
    Button btnbuy;
    SharedPreferences mNotification;
    /**
     * Parameters of the most recent request passed to setAction.
     */
    private HashMap<String, String> actionz;
    String isFingerSuccess;
    private boolean incomingCall = false;
    JSONParser jp;
    String mPattern;
    boolean patternLock;
    RelativeLayout myNotification;
    private BroadcastReceiver myNotifiReceiver;
    private String Savedfile;
    private String Savedappfile;
    String mLockType = "mLockType";
    /**
     * Decides how displayDatas parses a server result. It must be set before setAction, and a
     * result is read under whatever value it holds when the result arrives.
     */
    String mOption;
    private ArrayList<String> mDataSet;
    Animation animationFadeOut = null;
    Animation animationFadein = null;
    RelativeLayout notificationreceiver;
    TextView notitemp;
    SharedPreferences sharedPreferences;
    /**
     * Index into the list returned by getproductsrandom. chathead_click picks it at random and the
     * left and right arrows step it within 0..size-1.
     */
    int pi = 0;
    int notcnt;
    RelativeLayout recyclerlayout;
    /**
     * Becomes "longclick" once a long press has shown the remove target; onDestroy then posts the
     * re-enable notification.
     */
    String chatheadClick = "none";
    SharedPreferences mFingerPrint;
    SharedPreferences mGestureDrawn;
    Runnable mRunnable;
    CountDownTimer timer;
    /**
     * Whole-number part of the current product's GiftPrice, or 0 when the string is "0", "0.0" or
     * "0.00".
     */
    int mygift;
    SharedPreferences.Editor noteedit;
    /**
     * Last battery percentage received. It is kept so that a newly inflated overlay can show it
     * before the next battery broadcast.
     */
    private int mProgressStatus = 0;
    ImageView packimg;
    /**
     * When it equals 5, showDialog shows the countdown layout and disables pattern input.
     */
    int errcnt = 0;
    RelativeLayout gesturelayout;
    RelativeLayout taglayout;
    CountDownTimer cdt = null;
    SharedPreferences mPatternAvailable;
    CountDownTimer cTimer = null;
    SharedPreferences mPatternLockPrefs;
    SharedPreferences mGalleryPrefs;
    Context serviceContext;
    boolean isBuyorShare;
    String AppPackage;
    SessionManager sessionManager;
    SharedPreferences mPackagePreference;

    // Updates the battery percentage views from battery broadcasts
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Uses the level and scale extras; for example, level 45 with scale 100 gives 0.45 and
        // then 45%. The target views exist only after showDialog, which is also the only place
        // this receiver is registered.
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            float percentage = (float) level / scale;
            mProgressStatus = (int) (percentage * 100);
            mTextViewPercentage.setText(mProgressStatus + "%");
            mProgressBar.setProgress(mProgressStatus);
        }
    };

    /**
     * Only logs. The windows are created later, from onStartCommand through handleStart.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(Utils.LogTag, "ChatHeadService.onCreate()");
    }

    /**
     * Adds two overlay windows: a hidden remove target and the floating head at offset (0,100). It
     * then installs the touch handler that drags, taps, long-presses and removes the head. It must
     * run once per service instance, since a second call would add duplicate windows.
     */
    private void handleStart() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        removeView = (RelativeLayout) inflater.inflate(R.layout.remove, null);
        // System-alert window that cannot take focus, so key input stays with the app underneath.
        // FLAG_LAYOUT_NO_LIMITS lets the window sit partly off-screen, which the bounce animation
        // needs.
        WindowManager.LayoutParams paramRemove = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With left/top gravity, params.x and params.y are offsets from the top-left corner of the
        // screen, which all the drag arithmetic assumes.
        paramRemove.gravity = Gravity.LEFT | Gravity.TOP;
        // Stays hidden until the long-press runnable makes it visible.
        removeView.setVisibility(View.GONE);
        removeImg = (ImageView) removeView.findViewById(R.id.remove_img);
        windowManager.addView(removeView, paramRemove);

        chatheadView = (RelativeLayout) inflater.inflate(R.layout.chathead, null);
        chatheadImg = (ImageView) chatheadView.findViewById(R.id.chathead_img);

        cxt = HeadServiceIntex.this;
        // getSize is used from API 13 on; older releases fall back to the separate width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        // The head first appears at the left edge, 100 px below the top.
        params.y = 100;
        windowManager.addView(chatheadView, params);

        chatheadView.setOnTouchListener(new View.OnTouchListener() {
            //Variable to save event time
            long time_start = 0, time_end = 0;

            //Variable to check long click event
            boolean isLongclick = false, inBounded = false;
            // Original remove-image size, recorded at touch-down so the enlarged size used inside
            // the remove zone can be undone.
            int remove_img_width = 0, remove_img_height = 0;

            Handler handler_longClick = new Handler();
            // Posted at ACTION_DOWN with a 600 ms delay. ACTION_UP removes it, so a release before
            // then never counts as a long click.
            Runnable runnable_longClick = new Runnable() {
                @Override
                public void run() {
                    Log.d(Utils.LogTag, "Into runnable_longClick");
                    //Confirm is Longclick
                    isLongclick = true;

                    //Show remove button
                    removeView.setVisibility(View.VISIBLE);

                    chathead_longclick();
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The head's own params object is changed in place and then passed back through
                // updateViewLayout.
                WindowManager.LayoutParams layoutParams =
                        (WindowManager.LayoutParams) chatheadView.getLayoutParams();

                // Raw coordinates are relative to the screen, matching the window offsets.
                // View-relative coordinates would shift as the head itself moves.
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();
                int x_cord_Destination, y_cord_Destination;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        time_start = System.currentTimeMillis();

                        handler_longClick.postDelayed(runnable_longClick, 600);

                        // Read before any enlargement, so these values are always the original
                        // size.
                        remove_img_width = removeImg.getLayoutParams().width;
                        remove_img_height = removeImg.getLayoutParams().height;

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;

                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;

                        break;
                    case MotionEvent.ACTION_UP:
                        // Every release clears the long-press state, hides the remove target,
                        // restores its size and cancels a pending long-press runnable.
                        isLongclick = false;
                        removeView.setVisibility(View.GONE);
                        removeImg.getLayoutParams().height = remove_img_height;
                        removeImg.getLayoutParams().width = remove_img_width;
                        handler_longClick.removeCallbacks(runnable_longClick);

                        // Released over the remove zone: the service stops itself. onDestroy then
                        // removes the windows and, because chathead_longclick set the flag, posts
                        // the notification.
                        if (inBounded) {
                            stopService(new Intent(HeadServiceIntex.this, HeadServiceIntex.class));
                            inBounded = false;
                            break;
                        }


                        // Tap test: under 5 px of travel on each axis and under 300 ms. For
                        // example, down at (100,500) and up at (103,498) after 200 ms calls
                        // chathead_click.
                        int x_diff = x_cord - x_init_cord;
                        int y_diff = y_cord - y_init_cord;

                        if (Math.abs(x_diff) < 5 && Math.abs(y_diff) < 5) {
                            time_end = System.currentTimeMillis();

                            //Check for Touch event
                            if ((time_end - time_start) < 300) {
                                chathead_click();
                            }
                        }

                        // The vertical drop position is clamped between 0 and the screen height
                        // minus the head and status-bar heights. For example, height 1920, head
                        // 150 and bar 75 give a maximum of 1695, so a drop at 1800 becomes 1695.
                        y_cord_Destination = y_init_margin + y_diff;

                        int barHeight = getStatusBarHeight();
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if (y_cord_Destination + (chatheadView.getHeight() + barHeight) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (chatheadView.getHeight() + barHeight);
                        }

                        layoutParams.y = y_cord_Destination;

                        inBounded = false;
                        // Snaps to whichever edge is nearer the release x, even after a tap.
                        resetPosition(x_cord);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Follows the finger: destination = starting offset + finger travel. For
                        // example, offset 0, down at x 40 and now at x 340 gives x 300.
                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        x_cord_Destination = x_init_margin + x_diff_move;
                        y_cord_Destination = y_init_margin + y_diff_move;

                        if (isLongclick) {
                            // The remove zone spans 1.5 remove-image widths on each side of the
                            // screen's centre, and runs from 1.5 image heights above the bottom
                            // edge downwards. For example, width 1080 with a 100 px image gives x
                            // 390..690.
                            int x_bound_left = szWindow.x / 2 - (int) (remove_img_width * 1.5);
                            int x_bound_right = szWindow.x / 2 + (int) (remove_img_width * 1.5);
                            int y_bound_top = szWindow.y - (int) (remove_img_height * 1.5);

                            if ((x_cord >= x_bound_left && x_cord <= x_bound_right) && y_cord >= y_bound_top) {
                                inBounded = true;

                                // Target position for the enlarged remove image, roughly centred
                                // at the bottom of the screen.
                                int x_cord_remove = (int) ((szWindow.x - (remove_img_height * 1.5)) / 2);
                                int y_cord_remove = (int) (szWindow.y - ((remove_img_width * 1.5) + getStatusBarHeight()));

                                // Enlarges only while the image still has its original height, so
                                // repeated moves inside the zone scale it once rather than growing
                                // it each time.
                                if (removeImg.getLayoutParams().height == remove_img_height) {
                                    removeImg.getLayoutParams().height = (int) (remove_img_height * 1.5);
                                    removeImg.getLayoutParams().width = (int) (remove_img_width * 1.5);

                                    WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) removeView.getLayoutParams();
                                    param_remove.x = x_cord_remove;
                                    param_remove.y = y_cord_remove;

                                    windowManager.updateViewLayout(removeView, param_remove);
                                }

                                // Centres the head over the remove target using half the
                                // difference between their sizes.
                                layoutParams.x = x_cord_remove + (Math.abs(removeView.getWidth() - chatheadView.getWidth())) / 2;
                                layoutParams.y = y_cord_remove + (Math.abs(removeView.getHeight() - chatheadView.getHeight())) / 2;

                                windowManager.updateViewLayout(chatheadView, layoutParams);
                                // Leaving the switch here skips the follow-the-finger update
                                // below, so the head stays stuck to the target while the finger is
                                // inside the zone.
                                break;
                            } else {
                                //If user move chathead out of remove view
                                inBounded = false;
                                removeImg.getLayoutParams().height = remove_img_height;
                                removeImg.getLayoutParams().width = remove_img_width;

                                WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) removeView.getLayoutParams();
                                int x_cord_remove = (szWindow.x - removeView.getWidth()) / 2;
                                int y_cord_remove = szWindow.y - (removeView.getHeight() + getStatusBarHeight());

                                param_remove.x = x_cord_remove;
                                param_remove.y = y_cord_remove;

                                windowManager.updateViewLayout(removeView, param_remove);
                            }
                        }

                        layoutParams.x = x_cord_Destination;
                        layoutParams.y = y_cord_Destination;

                        windowManager.updateViewLayout(chatheadView, layoutParams);
                        break;
                    default:
                        Log.d(Utils.LogTag, "chatheadView.setOnTouchListener  -> event.getAction() : default");
                        break;
                }
                // Consumes every event so that the head keeps receiving the rest of the gesture
                // after ACTION_DOWN.
                return true;
            }
        });
    }

    /**
     * Static helpers that toggle the head's visibility. They require handleStart to have run,
     * because chatheadView is null until then.
     */
    public static void ViewShow(Context cxt) {
        chatheadView.setVisibility(View.VISIBLE);
    }

    public static void ViewHide(Context cxt) {
        chatheadView.setVisibility(View.GONE);
    }

    /**
     * Re-reads the display size after rotation, then keeps the head on screen. In landscape it
     * pulls the head up if it overhangs the bottom and snaps it right if it is neither at the left
     * edge nor beyond the width. In portrait it snaps right if x exceeds the new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(Utils.LogTag, "ChatHeadService.onConfigurationChanged -> landscap");

            if (layoutParams.y + (chatheadView.getHeight() + getStatusBarHeight()) > szWindow.y) {
                layoutParams.y = szWindow.y - (chatheadView.getHeight() + getStatusBarHeight());
                windowManager.updateViewLayout(chatheadView, layoutParams);
            }

            if (layoutParams.x != 0 && layoutParams.x < szWindow.x) {
                // Passing the full width is always greater than half the width, so resetPosition
                // always takes the right-edge branch here.
                resetPosition(szWindow.x);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(Utils.LogTag, "ChatHeadService.onConfigurationChanged -> portrait");
            if (layoutParams.x > szWindow.x) {
                resetPosition(szWindow.x);
            }
        }
    }

    /**
     * Splits at half the width: with width 1080, x 540 snaps left and x 541 snaps right.
     */
    private void resetPosition(int x_cord_now) {
        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true;
            moveToLeft(x_cord_now);
        } else {
            isLeft = false;
            moveToRight(x_cord_now);
        }
    }

    /**
     * Animates the head to x = 0 over 500 ms with a tick every 5 ms, so step runs from about 0 to
     * 100. The amplitude is the width minus the release x; for example, width 1080 and release at
     * 300 start near -780, then swing around 0 with a decaying overshoot. onFinish sets exactly 0.
     */
    private void moveToLeft(final int x_cord_now) {
        final int x = szWindow.x - x_cord_now;

        new CountDownTimer(500, 5) {
            //get params of Chathead
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;

                mParams.x = 0 - (int) bounceValue(step, x);

                windowManager.updateViewLayout(chatheadView, mParams);
            }

            public void onFinish() {
                mParams.x = 0;

                windowManager.updateViewLayout(chatheadView, mParams);
            }
        }.start();
    }

    /**
     * Mirror of moveToLeft. The amplitude is the release x, so the head starts about that far past
     * the right edge and settles at width minus head width, which onFinish sets exactly.
     */
    private void moveToRight(final int x_cord_now) {
        new CountDownTimer(500, 5) {
            //get params of Chathead
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) chatheadView.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;

                mParams.x = szWindow.x + (int) bounceValue(step, x_cord_now) - chatheadView.getWidth();
                windowManager.updateViewLayout(chatheadView, mParams);
            }

            public void onFinish() {
                mParams.x = szWindow.x - chatheadView.getWidth();
                windowManager.updateViewLayout(chatheadView, mParams);
            }
        }.start();
    }

    /**
     * Damped cosine: scale·e^(−0.055·step)·cos(0.08·step). At step 10 it is about 0.40·scale, it
     * crosses zero near step 20, which gives the overshoot, and by step 100 it is under
     * 0.001·scale.
     */
    private double bounceValue(long step, long scale) {
        return scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step);
    }

    /**
     * A fixed 25 dp converted to pixels and rounded up, not a measured bar height. For example,
     * density 3.0 gives 75 and density 1.5 gives 38.
     */
    private int getStatusBarHeight() {
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the overlay only when the product table has rows. pi is a random index in [0, count),
     * and showDialog reads it from the list returned by getproductsrandom, so that list is
     * expected to hold at least that many rows.
     */
    private void chathead_click() {
        dbadapter mydb = new dbadapter(getApplicationContext());
        int s = mydb.getcountproducts();
        Log.e("Count", String.valueOf(s));
        mydb.close();
        if (s > 0) {
            Random rand = new Random();
            pi = rand.nextInt(s);
            Log.e("PI", String.valueOf(pi));
            showDialog(pi);
        }
    }

    /**
     * Sets the flag that makes onDestroy post the re-enable notification, and places the remove
     * target at the bottom centre. For example, width 1080 and a 200 px target give x 440.
     */
    private void chathead_longclick() {
        Log.d(Utils.LogTag, "Into ChatHeadService.chathead_longclick() ");
        chatheadClick = "longclick";
        WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) removeView.getLayoutParams();
        int x_cord_remove = (szWindow.x - removeView.getWidth()) / 2;
        int y_cord_remove = szWindow.y - (removeView.getHeight() + getStatusBarHeight());

        param_remove.x = x_cord_remove;
        param_remove.y = y_cord_remove;

        windowManager.updateViewLayout(removeView, param_remove);
    }

    /**
     * Only logs the message, and only when the head view exists.
     */
    private void showMsg(String sMsg) {
        if (chatheadView != null) {

            Log.d(Utils.LogTag, "ChatHeadService.showMsg -> sMsg=" + sMsg);
        }
    }

    /**
     * Every start command launches the helper services. Config.app_person decides which
     * gallery/lock helper starts, and ForegroundToastService always receives the "visible" extra.
     * Only the first command of an instance builds the windows.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(Utils.LogTag, "ChatHeadService.onStartCommand() -> startId=" + startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(Config.app_person.equalsIgnoreCase("Intex")) {
                startService(new Intent(this, GalleryLockServiceKT.class));
            }else{
                startService(new Intent(this, KitkatService.class));
            }
            startService(new Intent(this, ForegroundToastService.class).putExtra("service", "visible"));
        } else {
            if(Config.app_person.equalsIgnoreCase("Intex")) {
                startService(new Intent(this, GalleryLockServiceKT.class));
            }else{
                startService(new Intent(this, KitkatService.class));
            }
            startService(new Intent(this, ForegroundToastService.class).putExtra("service", "visible"));
        }
        startService(new Intent(this, ProductService.class));
        //Postpone 300ms on the first start
        if (intent != null) {
            Bundle bd = intent.getExtras();
            if (bd != null) {
                // sMsg becomes null when the bundle lacks the extra; the next check covers both
                // null and empty.
                sMsg = bd.getString(Utils.EXTRA_MSG);
            }

            if (sMsg != null && sMsg.length() > 0) {
                // On the first start, handleStart runs later in this same call, and showMsg only
                // acts when chatheadView is set.
                if (startId == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMsg(sMsg);
                        }
                    }, 300);
                } else {
                    showMsg(sMsg);
                }

            }
        }


        // startId restarts at 1 whenever the service is recreated, so the windows are added
        // exactly once per instance. Later commands return START_NOT_STICKY without touching the
        // windows.
        if (startId == 1) {

            handleStart();
            return super.onStartCommand(intent, flags, startId);
        } else {
            return START_NOT_STICKY;
        }
    }


    @Override
    public void onDestroy() {
        // Tears down every window this instance added; mView is removed only if it is still
        // attached to a window.
        super.onDestroy();
        if (chatheadView != null) {
            windowManager.removeView(chatheadView);
            Log.e("img chat view", "successfully removed");
        }
        // Only a removal after a long press posts the notification that lets the user start the
        // service again.
        if (chatheadClick.equalsIgnoreCase("longclick")) {
            makeNotification(getApplicationContext());
        }

        if (removeView != null) {
            windowManager.removeView(removeView);
            Log.e("img", "successfully removed");
        }
        if (mView != null && mView.getParent() != null) {
            mWindowManager.removeView(mView);
        }
    }

    /**
     * Posts an ongoing notification whose tap starts this service again through
     * PendingIntent.getService. Request code 1 with FLAG_UPDATE_CURRENT and notification id 1 mean
     * repeated calls replace the earlier notification instead of stacking new ones.
     */
    private void makeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, HeadServiceIntex.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle("Easy Shortcuts")
                .setContentText("Click to enable service")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_tap)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setOngoing(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_tap));

        Notification n;
        // build() exists from API 16 on; older releases use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = builder.build();
        } else {
            n = builder.getNotification();
        }
        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep it from being swiped away, while auto-cancel
        // removes it when tapped.
        n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(1, n);
    }

    /**
     * Start-only service: binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(Utils.LogTag, "ChatHeadService.onBind()");
        return null;

    }

    /**
     * Builds the lock overlay from scratch on every call. It drops the previous overlay, inflates
     * the layout, reads the lock preferences, loads the product at index pi, registers the
     * notification, battery and call listeners, wires every button, rebuilds the gesture libraries
     * and finally adds the view as a full-screen window.
     */
    private void showDialog(int position) {

        FacebookSdk.sdkInitialize(getApplicationContext());
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // MODE_MULTI_PROCESS makes these preferences re-read values written by the app's other
        // processes, such as the helper services.
        SharedPreferences mylockprefs = getSharedPreferences("mylockprefs", Context.MODE_MULTI_PROCESS);
        getSharedPreferences("mLockMode", Context.MODE_MULTI_PROCESS);
        mFingerPrint = getSharedPreferences("fingerprint", Context.MODE_MULTI_PROCESS);
        mPatternAvailable = getSharedPreferences("mPatternLock", MODE_MULTI_PROCESS);
        sharedprefs = getSharedPreferences(mPinEntered, Context.MODE_PRIVATE);
        mPhoneLockPrefs = getSharedPreferences("Package", MODE_MULTI_PROCESS);
        sharedPreferences = getSharedPreferences(mPinLockEntered, MODE_MULTI_PROCESS);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            mFingerPrint.getBoolean("finger", false);
        }
        // Resets per-overlay state. An empty isCreatingNew sends PIN entry down the package/lock
        // branch of bindEvents rather than the recovery branch.
        isBuyorShare = false;
        isCreatingNew = "";
        // Keeps at most one overlay attached; without this, each tap on the head would stack
        // another full-screen window.
        if (mView != null && mView.getParent() != null) {
            mWindowManager.removeView(mView);
        }
        mView = View.inflate(getApplicationContext(), R.layout.activity_phone_lock_new, null);
        final dbadapter mydb = new dbadapter(getApplicationContext());
        mView.findViewById(R.id.store).setVisibility(View.GONE);
        callcheck = getSharedPreferences("callcheckprefs", Context.MODE_PRIVATE);
        final boolean call = callcheck.getBoolean("callcheck", false);
        overlayview = (GestureOverlayView) mView.findViewById(R.id.lock_overlay);
        txterror = (TextView) mView.findViewById(R.id.txterror);
        txttagerror = (TextView) mView.findViewById(R.id.txterrortag);
        cntdwntxt = (TextView) mView.findViewById(R.id.cntdwntxt);
        passCodeView = (PassCodeView) mView.findViewById(R.id.pass_code_view);
        patternview = (RelativeLayout) mView.findViewById(R.id.patternview);
        countdownlay = (RelativeLayout) mView.findViewById(R.id.countdownlay);
        imgdotm = (ImageView) mView.findViewById(R.id.imgdotmatrix);


        txterror.setVisibility(View.VISIBLE);
        txterror.setText("Draw gestures to open apps");
        // Upward swipe detection: only the y values are compared. For example, down at y 900 and
        // up at y 400 hides the overlay. Returning false lets child views still receive the touch.
        mView.setOnTouchListener(new View.OnTouchListener() {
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

                        // swipe up hides the lock view
                        if (y1 > y2) {
                            txterror.setVisibility(View.GONE);
                            mView.setVisibility(View.GONE);
                            y2 = 0;
                            y1 = 0;
                        }
                        break;
                    }
                }
                return false;
            }
        });


        // After five errors the countdown layout is shown on top and pattern input is disabled.
        if (errcnt == 5) {
            Log.e("error", "5 times");
            countdownlay.setVisibility(View.VISIBLE);
            countdownlay.bringToFront();
            materialLockView.disableInput();
            patternview.setVisibility(View.VISIBLE);
        }
        final String type = mylockprefs.getString("Phone Lock", "");
        Log.e("Lock type", type);
        Log.e("Lock type", type);
        recyclerlayout = (RelativeLayout) mView.findViewById(R.id.recyclerlayout);
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/molight.otf");
        final Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/monexlight.otf");
        if (call) {
            Log.w("true callcheck", String.valueOf(call));
        } else {
            Log.w("false callcheck", String.valueOf(call));
        }
        materialLockView = (MaterialLockView) mView.findViewById(R.id.pattern);
        txttitle = (TextView) mView.findViewById(R.id.txttitle);
        pin = (ImageView) mView.findViewById(R.id.password);
        leftarw = (ImageView) mView.findViewById(R.id.leftarrow);
        rightarw = (ImageView) mView.findViewById(R.id.rightarrow);
        passpin = (LinearLayout) mView.findViewById(R.id.passpinlay);
        mHideLock = (ImageView) mView.findViewById(R.id.hidelock);
        btnstores = (Button) mView.findViewById(R.id.btnstores);
        shared = getSharedPreferences(MyPREFERENCES, Context.MODE_MULTI_PROCESS);
        mNotification = getSharedPreferences("Notification", Context.MODE_MULTI_PROCESS);
        mMobileCareer = (TextView) mView.findViewById(R.id.career);
        notitemp = (TextView) mView.findViewById(R.id.notitemp);
        myNotification = (RelativeLayout) mView.findViewById(R.id.notifylay);
        txtGift = (TextView) mView.findViewById(R.id.txtgift);
        mGif = (GifImageView) mView.findViewById(R.id.gifimage);
        mSettings = (ImageView) mView.findViewById(R.id.settings);
        imgfb = (ImageView) mView.findViewById(R.id.imgfb);
        imgstore = (ImageView) mView.findViewById(R.id.imgstore);
        likeprod = (ImageView) mView.findViewById(R.id.likemyprod);
        imgwhatsapp = (ImageView) mView.findViewById(R.id.imgwatsapp);
        lockshared = getSharedPreferences("AppLocked", Context.MODE_PRIVATE);
        btnshare = (ImageView) mView.findViewById(R.id.Saveme);
        btnapplock = (Button) mView.findViewById(R.id.app_lock);
        btnappshortcut = (Button) mView.findViewById(R.id.app_shortcuts);
        btnbuy = (Button) mView.findViewById(R.id.btnbuy);
        edttag = (AutoCompleteTextView) mView.findViewById(R.id.edttag);
        btntagsubmit = (Button) mView.findViewById(R.id.btntag);
        btncancel = (Button) mView.findViewById(R.id.btncancel);
        txthr = (TextView) mView.findViewById(R.id.txthour);
        txtmin = (TextView) mView.findViewById(R.id.txtminute);
        notcnt = mNotification.getInt("notifycnt", 0);
        gesturelayout = (RelativeLayout) mView.findViewById(R.id.gesturelayout);
        notificationreceiver = (RelativeLayout) mView.findViewById(R.id.notificationreceptor);
        packimg = (ImageView) mView.findViewById(R.id.packimg);
        notititle = (TextView) mView.findViewById(R.id.titlenotify);
        notitxt = (TextView) mView.findViewById(R.id.textnotify);
        // Registered once per instance, yet it writes through the notititle and notitxt fields.
        // Those fields are rebound on every showDialog call, so the text always lands in the
        // newest overlay.
        if (myNotifiReceiver == null) {
            myNotifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notititle.setText(intent.getStringExtra("title"));
                    notitxt.setText(intent.getStringExtra("text"));
                }
            };
            registerReceiver(myNotifiReceiver, new IntentFilter("notification-message"));
        }
        txttimedisplay = (TextView) mView.findViewById(R.id.txttimedisplay);
        taglayout = (RelativeLayout) mView.findViewById(R.id.taglayout);
        txtDate = (TextView) mView.findViewById(R.id.textdate);
        checkshare = getSharedPreferences("GestureVisible", Context.MODE_PRIVATE);
        // Paths of the lock and app-launch gesture libraries; both are empty when nothing was
        // saved.
        Savedfile = shared.getString("Lock_gesture", "");
        Savedappfile = shared.getString(FilePath, "");
        notify_icon = (ImageView) mView.findViewById(R.id.icon);
        mTextViewPercentage = (TextView) mView.findViewById(R.id.tv_percentage);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.pb);
        mGalImg = (ImageView) mView.findViewById(R.id.mImgGallery);
        promptView = (TextView) mView.findViewById(R.id.promptview);
        errortext = (TextView) mView.findViewById(R.id.errortext);
        mList = new ArrayList<People>();
        prodnm = (TextView) mView.findViewById(R.id.prodname);
        prodprice = (TextView) mView.findViewById(R.id.prodprice);
        prodim = (ImageView) mView.findViewById(R.id.prodimage);
        mGalDate = (TextView) mView.findViewById(R.id.mGalDate);
        mGalclock = (TextView) mView.findViewById(R.id.mGalClock);
        mGalmsg = (TextView) mView.findViewById(R.id.mtxtGesture);
        Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Font-Bold.ttf");
        passCodeView.setTypeFace(typeFace);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.classified));
        promptView.setTypeface(typeFace);
        // Must follow the passCodeView lookup above, since bindEvents installs its listener on
        // that view.
        bindEvents();
        mView.findViewById(R.id.settings).setVisibility(View.GONE);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.color_white));
        // "hh" and "mma" split the time; for example, 3:07 PM shows as "03" and "07PM". The text
        // is set once here and is not updated afterwards.
        Calendar calander = Calendar.getInstance();
        SimpleDateFormat hrformat = new SimpleDateFormat("hh");
        SimpleDateFormat minformat = new SimpleDateFormat("mma");
        String hr = hrformat.format(calander.getTime());
        String min = minformat.format(calander.getTime());
        txthr.setText(hr);
        txtmin.setText(min);
        final dbadapter myDBHelper = new dbadapter(getApplicationContext());
        // Each row is a map with keys such as price, id, title, mrp, link, image, store and
        // GiftPrice, and row pi supplies the product shown first.
        final ArrayList<HashMap<String, String>> data = myDBHelper.getproductsrandom();
        price = data.get(pi).get("price");
        cacheid = data.get(pi).get("id");
        title = data.get(pi).get("title");
        mrp = data.get(pi).get("mrp");
        link = data.get(pi).get("link");
        imageurl = data.get(pi).get("image");
        storeurl = data.get(pi).get("store");
        giftPrice = data.get(pi).get("GiftPrice");
        mTextViewPercentage.setText(mProgressStatus + "%");
        mProgressBar.setProgress(mProgressStatus);
        String likeState = mydb.getproductsbycache(cacheid);
        txterror.setText("Draw gestures to open apps");
        // An empty like state from the local table means the product is not liked, so the empty
        // heart is shown.
        if (likeState.equalsIgnoreCase("")) {
            likeprod.setImageDrawable(getResources().getDrawable(R.drawable.emptyheart));
        } else {
            likeprod.setImageDrawable(getResources().getDrawable(R.drawable.filledheart));
        }
        // Truncates any other value; for example, "12.75" gives 12. A non-numeric string throws
        // NumberFormatException here, and showDialog does not catch it.
        if (giftPrice.equalsIgnoreCase("0") || giftPrice.equalsIgnoreCase("0.0") || giftPrice.equalsIgnoreCase("0.00")) {
            mygift = 0;
        } else {
            mygift = (int) Float.parseFloat(giftPrice);
        }

        // The first product hides the left arrow, the last hides the right arrow, and any other
        // shows both. A single-row list counts as the first product.
        if (pi == 0) {
            leftarw.setVisibility(View.GONE);
        } else if (pi == data.size() - 1) {
            rightarw.setVisibility(View.GONE);
        } else {
            leftarw.setVisibility(View.VISIBLE);
            rightarw.setVisibility(View.VISIBLE);
        }
        myNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animatOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pullup);
                mView.startAnimation(animatOut);
                Log.e("Notification", "Click");
            }
        });
        // The product image is read synchronously from the image path before it is shown.
        DownloadAndReadImage dImage = new DownloadAndReadImage(imageurl);
        Bitmap bmp = dImage.readBitmapImage(imageurl);
        final ArrayList<HashMap<String, String>> userdet = myDBHelper.getuserdetails();
        // Takes the user id from the first row of the user details; the requests below send it.
        sUserID = userdet.get(0).get("uid");
        prodnm.setText(Html.fromHtml(title) + "...");
        txthr.setTypeface(typeFace);
        txtmin.setTypeface(tfb);
        btnbuy.setTypeface(tf);
        edttag.setTypeface(tf);
        btntagsubmit.setTypeface(tf);
        btncancel.setTypeface(tf);
        txterror.setTypeface(tf);
        txttagerror.setTypeface(tf);
        prodprice.setVisibility(View.VISIBLE);
        // Price rules: a price of "0.00" shows the mrp, otherwise the price is shown, and both
        // "0.00" hides the price. For example, price "0.00" and mrp "499" shows "Rs.499".
        if (price.equalsIgnoreCase("0.00")) {
            prodprice.setText("Rs." + mrp);
        } else {
            prodprice.setText("Rs." + price);
        }

        if (mrp.equalsIgnoreCase(price)) {
            prodprice.setText("Rs." + price);
        }
        if (mrp.equalsIgnoreCase("0.00") && price.equalsIgnoreCase("0.00")) {
            prodprice.setVisibility(View.INVISIBLE);

        }
        prodim.setImageBitmap(bmp);
        prodnm.setTypeface(tf);
        prodprice.setTypeface(tf);
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and fills the battery views without waiting for a change.
        registerReceiver(mBroadcastReceiver, iFilter);
        btnstores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(getApplicationContext(), ShopService.class).putExtra("service","phonelock"));
            }
        });

        // Builds the autocomplete source: the name comes from the "uid" column and the number from
        // the "contacts" column.
        ArrayList<HashMap<String, String>> contacts = mydb.getallcontact();
        for (int i = 0; i < contacts.size(); i++) {
            String name = contacts.get(i).get("uid");
            String number = contacts.get(i).get("contacts");
            mList.add(new People(name, number));

        }

        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        animationFadein = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);

        // The adapter wraps mList itself, so when its filter clears and refills the adapter, mList
        // is changed too. Suggestions start after two typed characters.
        final PeopleAdapter adapter = new PeopleAdapter(getApplicationContext(), R.layout.activity_phone_lock_new, R.id.lbl_name, mList);
        edttag.setAdapter(adapter);
        edttag.setThreshold(2);
        edttag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Normalises the chosen number; for example, "+91 (98) 765-43210" becomes
                // "9876543210". This runs after the autocomplete has put the contact's name into
                // the field, so the number replaces the name.
                String phoneno = mList.get(position).getNumber().trim().replace("+91", "").
                        replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
                edttag.setText(phoneno);
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After 1.5 s the tag panel is swapped back for the gesture panel and the field is
                // cleared.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gesturelayout.startAnimation(animationFadein);
                        gesturelayout.setVisibility(View.VISIBLE);
                        taglayout.setVisibility(View.GONE);
                        taglayout.startAnimation(animationFadeOut);
                        edttag.setText("");
                    }
                }, 1500);
            }
        });
        btntagsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips "+91", dashes and spaces, then compares the result with the user's own
                // stored MobileNo to refuse a self-tag.
                phone = edttag.getText().toString().replace("+91", "").replace("-", "");
                phone = phone.replace(" ", "");
                final dbadapter myDBHelper = new dbadapter(getApplicationContext());
                ArrayList<HashMap<String, String>> giftdet = myDBHelper.getuserdetails();
                mob = giftdet.get(0).get("MobileNo");
                if (phone.equalsIgnoreCase(mob)) {
                    viewvisible("You can't able to tag yourself.\nPlease enter your friend mobile number.");
                } else {
                    // mOption is set before sending so that displayDatas parses the reply as a tag
                    // result.
                    mOption = "tagfriend";
                    actionz = new HashMap<>();
                    actionz.put("action", "tagmanagerHandler");
                    actionz.put("cache_id", cacheid);
                    actionz.put("uid", sUserID);
                    actionz.put("phone", phone);
                    setAction(actionz);
                }
            }
        });
        btnbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txterror.setVisibility(View.VISIBLE);

                // Sends a "transaction" request for the product link. The transaction branch of
                // displayDatas decides whether to open it.
                isClicked = "buybtn";
                mOption = "transaction";
                actionz = new HashMap<>();
                actionz.put("action", "transaction");
                actionz.put("url", link);
                actionz.put("uid", sUserID);
                actionz.put("app_identity", Config.app_identity);
                setAction(actionz);
            }
        });


        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility of imgfb serves as the toggle state for all three share icons.
                if (imgfb.getVisibility() == View.GONE) {
                    imgwhatsapp.setVisibility(View.VISIBLE);
                    imgfb.setVisibility(View.VISIBLE);
                    imgstore.setVisibility(View.VISIBLE);
                } else {
                    imgwhatsapp.setVisibility(View.GONE);
                    imgfb.setVisibility(View.GONE);
                    imgstore.setVisibility(View.GONE);
                }
            }
        });
        imgstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares only when the package that isWhatsappExist checks is installed, and only
                // when the AppLocked preferences do not mark that package "1". The share intent is
                // restricted to that package.
                if (isWhatsappExist()) {
                    isClicked = "store";
                    String whatsapplock = lockshared.getString("com.whatsapp", "");
                    if (!whatsapplock.equalsIgnoreCase("1")) {
                        txterror.setVisibility(View.VISIBLE);
                        String sAux = "Let me recommend you this application\n\n";
                        sAux = sAux + "https://play.google.com/store/apps/details?id=com.jalrelix.store.lite";
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                        sendIntent.setType("text/plain");
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    }
                } else {
                    isClicked = "store";
                }
            }
        });
        imgwhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWhatsappExist()) {
                    isClicked = "whatsapp";

                    txterror.setVisibility(View.VISIBLE);
                    // Removes every backslash character from the product link before it is used.
                    link = link.replace("\\", "");
                    Log.e("Whatsapp link", link);
                    Log.e("Whatsapp link", imageurl);
                    Log.e("Whatsapp link", imageurl);
                    File file = new File(imageurl);

                    String sAux = "Let me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.jalrelix.store.lite ";
                    Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setPackage("com.whatsapp");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_TEXT, sAux);
                    share.setType("image/*");
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(share);
                } else {
                    // When the app is missing, its listing is opened in the app-store package
                    // instead.
                    String market_uri = "https://play.google.com/store/apps/details?id=com.whatsapp";

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(market_uri));
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                }


            }

        });
        // Weekday abbreviation, day without padding and month abbreviation, formatted in the
        // default locale.
        DateFormat df = new SimpleDateFormat("EEE, d MMM");
        String now = df.format(new Date());
        txtDate.setText(now);
        txtDate.setTypeface(tf);
        rightarw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the product list on every click and advances pi unless it is already at
                // the last row. For example, with 5 rows pi 3 becomes 4 and the right arrow hides.
                // A Resources.NotFoundException or NumberFormatException (from GiftPrice) is
                // caught, which can leave the product fields partly updated.
                try {
                    dbadapter myDBHelper = new dbadapter(getApplicationContext());
                    ArrayList<HashMap<String, String>> data = myDBHelper.getproductsrandom();
                    if (pi != data.size() - 1) {
                        pi++;
                    }
                    if (pi == data.size() - 1) {
                        rightarw.setVisibility(View.GONE);
                    } else {
                        leftarw.setVisibility(View.VISIBLE);
                        rightarw.setVisibility(View.VISIBLE);
                    }
                    // Gift views from a previous product are hidden when switching.
                    txtGift.setVisibility(View.GONE);
                    mGif.setVisibility(View.GONE);
                    cacheid = data.get(pi).get("id");
                    price = data.get(pi).get("price");
                    title = data.get(pi).get("title");
                    mrp = data.get(pi).get("mrp");
                    link = data.get(pi).get("link");
                    imageurl = data.get(pi).get("image");
                    storeurl = data.get(pi).get("store");
                    giftPrice = data.get(pi).get("GiftPrice");
                    // Uses the dbadapter captured from showDialog to read the like state of the
                    // new product.
                    String likeState = mydb.getproductsbycache(cacheid);
                    txterror.setText("Draw gestures to open apps");
                    if (likeState.equalsIgnoreCase("")) {
                        likeprod.setImageDrawable(getResources().getDrawable(R.drawable.emptyheart));
                    } else {
                        likeprod.setImageDrawable(getResources().getDrawable(R.drawable.filledheart));
                    }
                    if (giftPrice.equalsIgnoreCase("0") || giftPrice.equalsIgnoreCase("0.0") || giftPrice.equalsIgnoreCase("0.00")) {
                        mygift = 0;
                    } else {
                        mygift = (int) Float.parseFloat(giftPrice);
                    }
                    DownloadAndReadImage dImage = new DownloadAndReadImage(imageurl);
                    Bitmap bmp = dImage.readBitmapImage(imageurl);
                    // Re-fetches the name and price views from the current overlay before updating
                    // them.
                    prodnm = (TextView) mView.findViewById(R.id.prodname);
                    prodprice = (TextView) mView.findViewById(R.id.prodprice);
                    prodnm.setText(Html.fromHtml(title) + "...");
                    prodim.setImageBitmap(bmp);
                    prodprice.setVisibility(View.VISIBLE);
                    if (mrp.equalsIgnoreCase("0.00") && price.equalsIgnoreCase("0.00")) {
                        prodprice.setVisibility(View.INVISIBLE);
                    }
                    if (price.equalsIgnoreCase("0.00")) {
                        prodprice.setText("Rs." + mrp);
                    } else {
                        prodprice.setText("Rs." + price);
                    }
                    if (mrp.equalsIgnoreCase(price)) {
                        prodprice.setText("Rs." + price);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        leftarw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reload as the right arrow, moving pi down by one unless it is already 0.
                // Arrow visibility is decided from the index before it changes.
                try {
                    dbadapter myDBHelper = new dbadapter(getApplicationContext());
                    ArrayList<HashMap<String, String>> data = myDBHelper.getproductsrandom();
                    if (pi == 0) {
                        leftarw.setVisibility(View.GONE);
                    } else {
                        leftarw.setVisibility(View.VISIBLE);
                        rightarw.setVisibility(View.VISIBLE);
                    }
                    if (pi != 0) {
                        pi--;
                    }
                    price = data.get(pi).get("price");
                    txtGift.setVisibility(View.GONE);
                    mGif.setVisibility(View.GONE);
                    cacheid = data.get(pi).get("id");
                    title = data.get(pi).get("title");
                    mrp = data.get(pi).get("mrp");
                    link = data.get(pi).get("link");
                    imageurl = data.get(pi).get("image");
                    storeurl = data.get(pi).get("store");
                    giftPrice = data.get(pi).get("GiftPrice");
                    String likeState = mydb.getproductsbycache(cacheid);
                    txterror.setText("Draw gestures to open apps");
                    if (likeState.equalsIgnoreCase("")) {
                        likeprod.setImageDrawable(getResources().getDrawable(R.drawable.emptyheart));
                    } else {
                        likeprod.setImageDrawable(getResources().getDrawable(R.drawable.filledheart));
                    }
                    if (giftPrice.equalsIgnoreCase("0") || giftPrice.equalsIgnoreCase("0.0") || giftPrice.equalsIgnoreCase("0.00")) {
                        mygift = 0;
                    } else {
                        mygift = (int) Float.parseFloat(giftPrice);
                    }
                    DownloadAndReadImage dImage = new DownloadAndReadImage(imageurl);
                    Bitmap bmp = dImage.readBitmapImage(imageurl);
                    prodnm = (TextView) mView.findViewById(R.id.prodname);
                    prodprice = (TextView) mView.findViewById(R.id.prodprice);
                    prodnm.setText(Html.fromHtml(title) + "...");
                    prodim.setImageBitmap(bmp);
                    prodprice.setVisibility(View.VISIBLE);
                    if (mrp.equalsIgnoreCase("0.00") && price.equalsIgnoreCase("0.00")) {
                        prodprice.setVisibility(View.INVISIBLE);
                    }
                    if (price.equalsIgnoreCase("0.00")) {
                        prodprice.setText("Rs." + mrp);
                    } else {
                        prodprice.setText("Rs." + price);
                    }
                    if (mrp.equalsIgnoreCase(price)) {
                        prodprice.setText("Rs." + price);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        // Raised above overlapping siblings so that it receives taps.
        likeprod.bringToFront();
        likeprod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Like", "Click");
                // The local like state picks a like or unlike request. The heart icon changes only
                // after displayDatas sees a successful reply.
                String likeState = mydb.getproductsbycache(cacheid);

                if (likeState.equalsIgnoreCase("")) {
                    Log.e("Like", "Product");
                    mOption = "Prod_Like";
                    actionz = new HashMap<>();
                    actionz.put("action", "like");
                    actionz.put("uid", sUserID);
                    actionz.put("cache_id", cacheid);
                    setAction(actionz);

                } else {
                    Log.e("UnLike", "product");
                    mOption = "Prod_Unlike";
                    actionz = new HashMap<>();
                    actionz.put("action", "unlike");
                    actionz.put("uid", sUserID);
                    actionz.put("cache_id", cacheid);
                    setAction(actionz);
                }
            }
        });

        try {
            // Hides the overlay while a call is ringing or in progress and shows it again when the
            // line goes idle. A listener is added on every showDialog call, and any exception is
            // only logged so that the overlay setup continues.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            PhoneStateListener callStateListener = new PhoneStateListener() {
                public void onCallStateChanged(int state, String incomingNumber) {

                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // this block will exicute immediate after you cut the call or missed call, etc.
                        mHideLock.setVisibility(View.INVISIBLE);
                        incomingCall = false;
                        mView.setVisibility(View.VISIBLE);
                        isOnCall = false;
                    }
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        incomingCall = true;
                        mView.setVisibility(View.INVISIBLE);

                    }
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        incomingCall = false;
                        mView.setVisibility(View.INVISIBLE);
                        isOnCall = true;
                    }
                }
            };
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Full-screen system window that shows over the keyguard and turns the screen on. Unlike
        // the head windows it is focusable, which the tag field needs for keyboard input.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        // Lays out behind and hides the status bar, so the overlay covers the whole screen.
        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Tapping anywhere outside the focused tag field clears its focus and hides the keyboard.
        // Returning false keeps the normal touch handling.
        taglayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (edttag.isFocused()) {
                        Rect outRect = new Rect();
                        edttag.getGlobalVisibleRect(outRect);
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            edttag.clearFocus();
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }

        });
        edttag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps input at 10 characters, or 11 when it starts with "0", by deleting the last
                // character once the cap is exceeded. For example, an 11th digit typed after
                // "9876543210" is removed.
                int tl = 10;
                if (s.toString().startsWith("0")) {
                    tl = 11;
                }
                int length = edttag.getText().length();
                if (length > tl) {
                    edttag.getText().delete(length - 1, length);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching exactly the cap closes the keyboard, since the number is then complete.
                int tl = 10;
                if (s.toString().startsWith("0")) {
                    tl = 11;
                }
                if (s.length() == tl) {
                    edttag.clearFocus();
                    InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
                }
            }
        });

        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPatternAvailable.getBoolean("mPatternLock", false);
                // Switches between the PIN pad and the gesture pad, hiding or showing the clock,
                // arrows and product buttons along with it.
                if (isPinVisible) {
                    pin.setImageResource(R.drawable.scribble);
                    overlayview.setVisibility(View.GONE);
                    passpin.setVisibility(View.VISIBLE);
                    isPinVisible = false;
                    txterror.setVisibility(View.GONE);
                    btnstores.setVisibility(View.GONE);
                    mGalclock.setVisibility(View.GONE);
                    mGalDate.setVisibility(View.GONE);
                    rightarw.setVisibility(View.GONE);
                    leftarw.setVisibility(View.GONE);
                    btnbuy.setVisibility(View.GONE);
                    btnshare.setVisibility(View.GONE);
                    mSettings.setVisibility(View.GONE);

                } else {
                    leftarw.setVisibility(View.VISIBLE);
                    rightarw.setVisibility(View.VISIBLE);
                    txterror.setVisibility(View.VISIBLE);
                    txttitle.setVisibility(View.GONE);
                    btnbuy.setVisibility(View.VISIBLE);
                    btnstores.setVisibility(View.VISIBLE);
                    mGalclock.setVisibility(View.VISIBLE);
                    mGalDate.setVisibility(View.VISIBLE);
                    btnshare.setVisibility(View.VISIBLE);
                    pin.setImageResource(R.drawable.passwbox);
                    overlayview.setVisibility(View.VISIBLE);
                    passpin.setVisibility(View.GONE);
                    isPinVisible = true;
                }
            }
        });
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txterror.setVisibility(View.VISIBLE);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context rather than from an activity.
                Intent sendIntent = new Intent(getApplicationContext(), MainActivity.class);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sendIntent);
            }
        });
        btnapplock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txterror.setVisibility(View.VISIBLE);
                Intent sendIntent = new Intent(getApplicationContext(), AppLockActivity.class);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sendIntent);
            }
        });
        btnappshortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txterror.setVisibility(View.VISIBLE);
                Intent sendIntent = new Intent(getApplicationContext(), ApkListActivity.class).putExtra("locktype", "gesture");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sendIntent);
            }
        });
        if (sStore == null) {
            sStore = GestureLibraries.fromFile(Savedfile);
        }
        if (sappStore == null) {
            sappStore = GestureLibraries.fromFile(Savedappfile);
        }
        boolean hideGesture = checkshare.getBoolean("invisible", false);
        mHideLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mView.setVisibility(View.INVISIBLE);
            }
        });
        // When the "invisible" preference is set, strokes are still recognised but their trail is
        // not drawn.
        if (hideGesture) {
            overlayview.setGestureVisible(false);
        } else {
            overlayview.setGestureVisible(true);
        }
        // Two listeners cooperate: GesturesProcessor captures the finished gesture into mGesture,
        // and this class's onGesturePerformed recognises it. The multiple stroke type lets one
        // gesture span several strokes.
        overlayview.addOnGesturePerformedListener(HeadServiceIntex.this);
        overlayview.addOnGestureListener(new GesturesProcessor());
        overlayview.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);

        // Rebuilt from the current saved paths on every call, so a gesture file saved since the
        // last overlay is picked up.
        sStore = GestureLibraries.fromFile(Savedfile);
        sappStore = GestureLibraries.fromFile(Savedappfile);

        if (!sStore.load()) {
            mView.setVisibility(View.INVISIBLE);
        }
        if (!sappStore.load()) {
            mView.setVisibility(View.INVISIBLE);
        }

        // Added last, once all listeners are wired. The overlay then covers the screen until a
        // swipe, a PIN match, a gesture launch or a call hides it.
        mView.setVisibility(View.VISIBLE);
        mWindowManager.addView(mView, mLayoutParams);

    }

    /**
     * Recognises the gesture captured in mGesture against the app-launch library. The best
     * prediction is used as a package name when its score exceeds 2.0. A weaker match shows the
     * PIN button instead, and no prediction or no captured gesture shows "Invalid Gesture".
     */
    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        if (mGesture != null) {
            ArrayList<Prediction> apppred = sappStore.recognize(mGesture);
            if (apppred.size() > 0) {
                Prediction appPrediction = apppred.get(0);
                if (appPrediction.score > 2.0) {
                    AppPackage = appPrediction.name;
                    openApp(cxt, AppPackage);
                    mView.setVisibility(View.GONE);
                } else {
                    pin.setVisibility(View.VISIBLE);
                    isPinVisible = true;
                }


            } else {
                txterror.setText("Invalid Gesture");
            }
        } else {
            txterror.setText("Invalid Gesture");
        }
    }

    /**
     * Returns false when the package manager has no launch intent for the package, for example
     * when it is not installed or has no launcher activity. Otherwise it starts that activity and
     * returns true.
     */
    public boolean openApp(Context context, String packageName) {
        PackageManager manager = getApplicationContext().getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);

        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        getApplicationContext().startActivity(i);
        return true;
    }

    /**
     * Sends one API request through DownloadService. Each call creates a new result receiver whose
     * Handler is bound to the calling thread; the callers here are UI callbacks, so replies run on
     * the main thread. Every request uses request id 101, so replies are told apart only by
     * mOption.
     */
    public void setAction(HashMap<String, String> action) {
        actionz = action;
        receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        intent.putExtra("url", Config.ZAPSTORE_API);
        intent.putExtra("action", action);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestId", 101);
        startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only STATUS_FINISHED results are used; any other status code is ignored without
        // feedback.
        switch (resultCode) {
            case DownloadService.STATUS_FINISHED:
                displayDatas(resultData);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the reply according to mOption. Each branch expects a JSON object whose "status" is
     * the string "true" for success, and malformed JSON is caught and logged.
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
                    // A result that is empty or the literal "null" is treated as no link, and
                    // nothing opens.
                    if (res != null && !res.equalsIgnoreCase("") && !res.equalsIgnoreCase("null")) {
                        // If the browser package key is not marked "1" in the AppLocked
                        // preferences, the overlay hides and GestureActivity opens the product
                        // link in a new task.
                        String lockedapp = lockshared.getString("com.android.chrome", "");
                        if (!lockedapp.equalsIgnoreCase("1")) {
                            mView.setVisibility(View.GONE);
                            Intent i = new Intent(getApplicationContext(), GestureActivity.class);
                            i.putExtra("url", link);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
                    final dbadapter myDBHelper = new dbadapter(getApplicationContext());
                    ArrayList<HashMap<String, String>> giftdet = myDBHelper.getuserdetails();
                    // Adds the gift to the stored total and saves it as text; for example, 150.0
                    // plus 25.5 stores "175.5". The reward text appears 1.8 s after the animation
                    // starts.
                    float g1 = Float.parseFloat(giftdet.get(0).get("Total"));
                    float g2 = Float.parseFloat(giftPrice);
                    String upgift = String.valueOf(g1 + g2);
                    myDBHelper.updateprice(sUserID, upgift);
                    myDBHelper.close();
                    mGif.setImageResource(R.drawable.animation);
                    mGif.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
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
                // A successful tag chains a second request: mOption switches to "sendsms" before
                // setAction, so the next reply is read as an SMS result. The tag panel closes
                // after 1.5 s.
                if (str.equals("true")) {
                    viewvisible("You have successfully tagged your friend..!");
                    link = link.replace("\\", "");
                    String msg = "Your friend " + mob + " has suggested this product for you " + link + "\n\n To download our app \nhttps://play.google.com/store/apps/details?id=com.zapstore.android";
                    mOption = "sendsms";
                    actionz = new HashMap<>();
                    actionz.put("action", "sendsms");
                    actionz.put("message", msg);
                    actionz.put("phone", phone);
                    setAction(actionz);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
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
            } else if (mOption.equalsIgnoreCase("Prod_Like")) {
                Log.e("REsukt data", resultData.toString());
                String result = resultData.getString("result");
                JSONObject status = new JSONObject(result);
                String str = status.getString("status");
                // A successful like fills the heart, records the like locally and marks the
                // product "Liked", so later like-state reads return non-empty. The confirmation
                // text follows after 1 s.
                if (str.equals("true")) {
                    likeprod.setImageDrawable(getResources().getDrawable(R.drawable.filledheart));
                    dbadapter myDBHelper = new dbadapter(getApplicationContext());
                    myDBHelper.insertProdLike(sUserID, cacheid);
                    myDBHelper.updateliekunlike("Liked",cacheid);
                    myDBHelper.close();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txterror.setVisibility(View.VISIBLE);
                            txterror.setText("You have liked this product.");

                        }
                    }, 1000);

                } else if (str.equals("false")) {
                    // On failure, a "result" key in the reply selects the generic retry message;
                    // without that key, the data-update message is shown.
                    if (status.has("result")) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txterror.setVisibility(View.VISIBLE);
                                txterror.setText("A Problem occured.please try after sometime.");

                            }
                        }, 1000);
                    } else {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txterror.setVisibility(View.VISIBLE);
                                txterror.setText("Failed to update data.");

                            }
                        }, 1000);
                    }
                }
            } else if (mOption.equalsIgnoreCase("Prod_Unlike")) {
                Log.e("REsukt data", resultData.toString());
                String result = resultData.getString("result");
                JSONObject status = new JSONObject(result);
                String str = status.getString("status");
                // A successful unlike deletes the local like row and resets the like state to
                // empty, so the next click sends a like again.
                if (str.equals("true")) {
                    likeprod.setImageDrawable(getResources().getDrawable(R.drawable.emptyheart));
                    dbadapter myDBHelper = new dbadapter(getApplicationContext());
                    myDBHelper.deleteprodlike(cacheid);
                    myDBHelper.updateliekunlike("",cacheid);
                    myDBHelper.close();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txterror.setVisibility(View.VISIBLE);
                            txterror.setText("You have unliked this product.");
                        }
                    }, 1000);

                } else if (str.equals("false")) {
                    if (status.has("result")) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txterror.setVisibility(View.VISIBLE);
                                txterror.setText("A Problem occured.please try after sometime.");

                            }
                        }, 1000);
                    } else {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txterror.setVisibility(View.VISIBLE);
                                txterror.setText("Failed to update data.");

                            }
                        }, 1000);
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Pins the message above the tag submit button, shows it for 1.5 s, then fades and hides it.
     */
    public void viewvisible(String msg) {
        txttagerror.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams storeparams = (RelativeLayout.LayoutParams) txttagerror.getLayoutParams();
        storeparams.addRule(RelativeLayout.ABOVE, R.id.btntag);
        txttagerror.setLayoutParams(storeparams);
        txttagerror.setText(msg);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txttagerror.startAnimation(animationFadeOut);
                txttagerror.setVisibility(View.GONE);
            }
        }, 1500);

    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which
     * this method turns into false.
     */
    private boolean isWhatsappExist() {
        boolean packExist = false;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            pm.getApplicationInfo("com.whatsapp", 0);
            packExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            packExist = false;
        }
        return packExist;
    }

    /**
     * Acts once exactly four digits are entered. In recovery mode (isCreatingNew "false") the code
     * must match the recovery PIN. Otherwise a code stored as a key in the "Package" preferences
     * opens that app; for example, an entry "1234" mapped to a package launches it. Failing that,
     * the code is checked against the lock PIN, and a mismatch switches to recovery mode.
     */
    private void bindEvents() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 4) {
                    String pack = mPhoneLockPrefs.getString(text, "");

                    if (isCreatingNew.equalsIgnoreCase("false")) {
                        if (text.equalsIgnoreCase(sharedprefs.getString(mPCkey, ""))) {
                            Log.e("mPCkey text", "matched");
                            mView.setVisibility(View.INVISIBLE);
                        } else {
                            passCodeView.setError(true);
                        }

                    } else {
                        if (!pack.equalsIgnoreCase("")) {
                            openApp(getApplicationContext(), pack);
                            passCodeView.setPassCode("");
                            Log.e("mPACKAGEkey text", "matched");
                            mView.setVisibility(View.INVISIBLE);
                        }
                        else {

                            if (text.equalsIgnoreCase(sharedPreferences.getString(mPCLockkey, ""))) {
                                Log.e("mPCLockkey text", "matched");
                                mView.setVisibility(View.INVISIBLE);
                            } else {
                                passCodeView.setError(true);
                                pin.setVisibility(View.VISIBLE);
                                isCreatingNew = "false";
                                promptView.setText("Enter your recovery password");
                            }
                        }

                    }
                }
            }
        });

    }


    /**
     * Autocomplete adapter over the contact list. tempItems is a snapshot of the full list taken
     * at construction, so filtering always searches every contact while the backing list is
     * cleared and refilled with matches.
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
            tempItems = new ArrayList<People>(items);
            suggestions = new ArrayList<People>();
        }

        /**
         * Rows use the acitivity_notification layout. The label shows the name or the number
         * depending on what the last filter was typed as, and stays unset before any filtering.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.acitivity_notification, parent, false);
            }
            People people = items.get(position);
            if (people != null) {
                TextView lblName = (TextView) view.findViewById(R.id.lbl_name);
                if (lblName != null) {
                    if ("name".equalsIgnoreCase(nameornum)) {
                        lblName.setText(people.getName());
                    } else {
                        if ("number".equalsIgnoreCase(nameornum)) {
                            lblName.setText(people.getNumber());
                        }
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
         * Custom filter returned by getFilter, replacing ArrayAdapter's default.
         */
        Filter nameFilter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Picking a suggestion first puts the contact's name in the field. The item-click
                // listener in showDialog then overwrites it with the normalised number.
                return ((People) resultValue).getName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = null;
                try {
                    if (constraint != null) {
                        suggestions.clear();
                        for (People people : tempItems) {
                            if (people.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                suggestions.add(people);
                            } else {
                                if (people.getNumber().contains(constraint.toString())) {
                                    suggestions.add(people);
                                }
                            }
                        }
                        // The first typed character decides the label mode: a letter shows names
                        // and anything else shows numbers.
                        if (constraint.length() > 0) {
                            char c = constraint.charAt(0);
                            if (!Character.isLetter(c)) {
                                nameornum = "number";
                            } else if (Character.isLetter(c)) {
                                nameornum = "name";
                            }
                        }
                        results = new FilterResults();
                        // The shared suggestions list itself is handed over, so the next filtering
                        // pass clears the same list that was published.
                        results.values = suggestions;
                        results.count = suggestions.size();
                    } else {
                        results = new Filter.FilterResults();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    results = new Filter.FilterResults();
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
                                add(people);
                                notifyDataSetChanged();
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
     * Supplies the gesture that onGesturePerformed recognises: mGesture is reset when a stroke
     * begins and captured when it ends.
     */
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mGesture = null;
        }

        public void onGesture(GestureOverlayView gestureOverlayView, MotionEvent motionEvent) {

        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

            mGesture = overlay.getGesture();

            // A gesture shorter than LENGTH_THRESHOLD is wiped from the overlay at once, without
            // the fade animation.
            if (mGesture.getLength() < LENGTH_THRESHOLD) {
                overlay.clear(false);
            }

        }

        public void onGestureCancelled(GestureOverlayView p1, MotionEvent p2) {
        }
    }

}
