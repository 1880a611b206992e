/*
 * Runs as a started service that, when the screen turns on and the local product table has rows,
 * builds a full-screen overlay window showing a product card or a gallery image, with clock,
 * battery and unlock controls. Unlocking uses drawn gestures matched against two gesture files, a
 * pattern looked up in the "Package" preferences, a four-digit PIN, or an upward swipe.
 * Server-backed buttons set mOption and call setAction, which starts DownloadService;
 * onReceiveResult passes the reply to displayDatas, which branches on that same mOption. The
 * fields pi, isClicked and errcnt carry state between shows, gestures and replies.
 */
package com.jalrelix.store.lite.LockScreen;

import android.annotation.TargetApi;
import android.app.ActivityManager;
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
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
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
import com.jalrelix.store.lite.GestureActivity;
import com.jalrelix.store.lite.MainActivity;
import com.jalrelix.store.lite.R;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.JSONParser;
import com.jalrelix.store.lite.ReusableModel.People;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.ShopActivity;
import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.pin.PassCodeView;
import com.jalrelix.store.lite.timer.ProductService;
import com.jalrelix.store.lite.timer.TimeService;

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
 * Acts as its own gesture-performed listener for the overlay's GestureOverlayView and as the
 * callback target of every DownloadResultReceiver it creates, so gesture results and server
 * replies both arrive on the service instance and share its fields.
 */
public class KitkatService extends Service implements GestureOverlayView.OnGesturePerformedListener, DownloadResultReceiver.Receiver {
    /**
     * Gesture library built from the path stored under "Lock_gesture"; a prediction from it
     * scoring above 2 counts as the phone-unlock gesture in onGesturePerformed.
     */
    private static GestureLibrary sStore;
    /**
     * Gesture library built from the path stored under FilePath; each entry's name is used as a
     * package name to launch when its prediction scores above 2.
     */
    private static GestureLibrary sappStore;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String FilePath = "filepathKey";
    /**
     * Minimum total stroke length, in overlay pixels, that GesturesProcessor keeps; a stroke of 80
     * pixels is below 120 and gets cleared from the overlay.
     */
    private static final float LENGTH_THRESHOLD = 120.0f;
    /**
     * Written by GesturesProcessor (null when a stroke starts, the finished gesture when it ends)
     * and read by onGesturePerformed, which does nothing with recognition while it is null.
     */
    private Gesture mGesture;
    private SharedPreferences shared;
    SharedPreferences.Editor noteedit;
    View mView;
    Context serviceContext;
    private Context mContext;
    WindowManager mWindowManager;
    /**
     * Preference handles opened in onStartCommand; mPatternLockPrefs and mPhoneLockPrefs both open
     * the same "Package" file, so pattern and PIN keys share one namespace of key-to-value
     * entries.
     */
    SharedPreferences mPrefs, mGalleryPrefs, mNotification, mFloat, mPatternAvailable, mFingerPrint, mPatternLockPrefs, mPhoneLockPrefs, mOptionType;
    SharedPreferences.Editor ed, mEditor;
    private Gesture mappGesture;
    /**
     * Notification counter read from the "Notification" preferences each time the overlay is built
     * and logged by the screen receiver.
     */
    int notcnt;
    private Context context;
    DevicePolicyManager mDevicePolicyManager;
    ComponentName mComponentName;
    List<People> mList;
    ImageView mGalImg,mStoreimg,imgdotm;
    TextView mGalDate, mGalclock, mGalmsg;
    GestureDetector gestureDetector;
    private TextView mTextViewPercentage;
    // Progress Bar
    private ProgressBar mProgressBar;
    /**
     * Battery level in whole percent, computed by mBroadcastReceiver and pushed to both the
     * percentage label and the progress bar.
     */
    private int mProgressStatus = 0;
    /**
     * isPinVisible tells the pin button which way to toggle (true means the next tap opens the PIN
     * pad); isBuyorShare is reset to false on every show and gesture recognition only runs while
     * it is false.
     */
    boolean isVisible, isPinVisible, patternLock, isBuyorShare;
    private RecyclerView recyclerView;
    private BroadcastReceiver myNotifiReceiver;

    /**
     * Returns null because the service is only started, never bound; callers use start, stop or
     * startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The screen on/off receiver is registered once per service instance here and removed in
        // onDestroy through unregisterOverlayReceiver, so it lives exactly as long as the service.
        registerOverlayReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preference handles are assigned on every start command; showDialog reads several of
        // them (mFingerPrint, mGalleryPrefs, mOptionType, mPatternLockPrefs), so it depends on at
        // least one onStartCommand having run before the first screen-on broadcast.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mFloat = getSharedPreferences("Service", Context.MODE_PRIVATE);
        mGalleryPrefs = getSharedPreferences("Gallery", Context.MODE_MULTI_PROCESS);
        mPatternAvailable = getSharedPreferences("mPatternLock", Context.MODE_MULTI_PROCESS);
        mFingerPrint = getSharedPreferences("fingerprint", Context.MODE_PRIVATE) ;
        mPatternLockPrefs = this.getSharedPreferences("Package", Context.MODE_MULTI_PROCESS);
        mPhoneLockPrefs = this.getSharedPreferences("Package", Context.MODE_MULTI_PROCESS);
        mOptionType = this.getSharedPreferences("mOptionType", Context.MODE_MULTI_PROCESS);
        // The file named by mPinLockEntered holds the lock PIN under mPCLockkey, which bindEvents
        // compares against on the non-recovery path.
        sharedPreferences = this.getSharedPreferences(mPinLockEntered, Context.MODE_MULTI_PROCESS);

        serviceContext = this;
        // Scans the running-service list for this class; when it is not listed, starts both this
        // service and ForegroundToastService with the extra service=visible.
        if (!isServiceRunning(getApplicationContext(), KitkatService.class)) {
            startService(new Intent(getApplicationContext(), KitkatService.class));
            startService(new Intent(getApplicationContext(), ForegroundToastService.class).putExtra("service", "visible"));
        }
        // The "servicestarted" flag in the "Service" preferences, defaulting to false when absent,
        // decides whether ForegroundToastService is started again on each start command.
        boolean serviceStarted = mFloat.getBoolean("servicestarted", false);
        if (serviceStarted) {
            startService(new Intent(serviceContext, ForegroundToastService.class).putExtra("service", "visible"));
        }

        // START_STICKY asks the system to recreate the service after it is killed, so the screen
        // receiver from onCreate gets registered again.
        return Service.START_STICKY;
    }


    /**
     * Builds a fresh overlay view on each screen-on: inflates the layout, looks up every widget
     * into fields, loads the product at index pi, wires all listeners, picks gallery or product
     * mode, then adds the view to the WindowManager. hideDialog on screen-off removes it again, so
     * the two calls alternate.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showDialog(String aTitle) {
        // The Facebook SDK is initialised before any share widget in the inflated layout is
        // touched.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        SharedPreferences mylockprefs = this.getSharedPreferences("mylockprefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences mLockMode = this.getSharedPreferences("mLockMode", Context.MODE_MULTI_PROCESS);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            mFingerPrint.getBoolean("finger", false);
        }
        // Per-show flags start cleared: gesture recognition enabled and the PIN pad in its
        // initial, non-recovery mode (isCreatingNew empty).
        isBuyorShare=false;
        isCreatingNew="";
        mView = View.inflate(this.getApplicationContext(), R.layout.activity_phone_lock_new, null);
        // The view is tagged with the class's simple name so it can be told apart from other
        // overlay views.
        mView.setTag(TAG);
        dbadapter mydb = new dbadapter(getApplicationContext());
        callcheck = getSharedPreferences("callcheckprefs", Context.MODE_PRIVATE);
        boolean call = callcheck.getBoolean("callcheck", false);
        overlayview = (GestureOverlayView) mView.findViewById(R.id.lock_overlay);
        txterror = (TextView) mView.findViewById(R.id.txterror);
        txttagerror = (TextView) mView.findViewById(R.id.txterrortag);
        cntdwntxt = (TextView) mView.findViewById(R.id.cntdwntxt);
        passCodeView = (PassCodeView) mView.findViewById(R.id.pass_code_view);
        boolean isGallery = mGalleryPrefs.getBoolean("gallerycheck", false);
        patternview = (RelativeLayout)mView.findViewById(R.id.patternview);
        countdownlay=  (RelativeLayout)mView.findViewById(R.id.countdownlay);
        imgdotm= (ImageView)mView.findViewById(R.id.imgdotmatrix);
        mView.findViewById(R.id.store).setVisibility(View.GONE);
        materialLockView = (MaterialLockView) mView.findViewById(R.id.pattern);
        // errcnt is a field and survives between shows, so a lockout reached on an earlier
        // screen-on (five wrong patterns) shows the countdown layout and disables pattern input
        // right away on the next one.
        if(errcnt==5) {
            Log.e("error", "5 times");
            countdownlay.setVisibility(View.VISIBLE);
            countdownlay.bringToFront();
            materialLockView.disableInput();
            patternview.setVisibility(View.VISIBLE);
        }

        mPatternAvailable.getBoolean("mPatternLock", false);

        String type = mylockprefs.getString("Phone Lock", "");

        Log.e("Lock type", type);
        Log.e("Lock type", type);

        // In swipe mode the whole overlay watches raw touches: ACTION_DOWN stores the start point
        // and ACTION_UP the end point. Screen y grows downward, so y1 > y2 means the finger moved
        // up; for example down at y=1500 and up at y=300 hides the overlay and restarts
        // ProductService.
        String muOption= mOptionType.getString("Option", "");
        if (muOption.equalsIgnoreCase("swipe") ) {
            txterror.setVisibility(View.VISIBLE);
            txterror.setText("Swipe UP from bottom of the screen");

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

                            // an upward swipe unlocks
                            if (y1 > y2) {
                                txterror.setVisibility(View.GONE);
                                mView.setVisibility(View.GONE);
                                // Zeroing both y values means a later UP without a fresh DOWN
                                // compares against 0 and cannot count as an upward swipe from
                                // stale coordinates.
                                y2 = 0;
                                y1 = 0;
                                stopService(new Intent(KitkatService.this, ProductService.class));
                                startService(new Intent(KitkatService.this, ProductService.class));
                            }
                            break;
                        }
                    }
                    // Returning false leaves the touch unconsumed, so child views such as buttons
                    // still receive it.
                    return false;
                }
            });
        }

        recyclerlayout = (RelativeLayout) mView.findViewById(R.id.recyclerlayout);

        // Two light fonts loaded from assets; tf is used for most labels and buttons, tfb only for
        // the minutes label.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/molight.otf");
        Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/monexlight.otf");

        if(call){
            Log.w("true callcheck", String.valueOf(call));
        } else {
            Log.w("false callcheck", String.valueOf(call));
        }

        txttitle = (TextView) mView.findViewById(R.id.txttitle);
        pin = (ImageView) mView.findViewById(R.id.password);
        mGiftImg = (ImageView) mView.findViewById(R.id.giftview);
        leftarw = (ImageView) mView.findViewById(R.id.leftarrow);
        rightarw = (ImageView) mView.findViewById(R.id.rightarrow);
        overlayview = (GestureOverlayView) mView.findViewById(R.id.lock_overlay);
        passpin = (LinearLayout) mView.findViewById(R.id.passpinlay);
        mHideLock = (ImageView) mView.findViewById(R.id.hidelock);
        btnstores = (Button) mView.findViewById(R.id.btnstores);
        shared = this.getSharedPreferences(MyPREFERENCES, Context.MODE_MULTI_PROCESS);
        mNotification = this.getSharedPreferences("Notification", Context.MODE_MULTI_PROCESS);
        mMobileCareer = (TextView) mView.findViewById(R.id.career);
        notitemp = (TextView) mView.findViewById(R.id.notitemp);
        myNotification = (RelativeLayout) mView.findViewById(R.id.notifylay);

        txtGift = (TextView) mView.findViewById(R.id.txtgift);
        mGif = (GifImageView) mView.findViewById(R.id.gifimage);
        mSettings = (ImageView) mView.findViewById(R.id.settings);
        imgfb = (ImageView) mView.findViewById(R.id.imgfb);
        imgstore= (ImageView) mView.findViewById(R.id.imgstore);
        likeprod = (ImageView) mView.findViewById(R.id.likemyprod);
        imgwhatsapp = (ImageView) mView.findViewById(R.id.imgwatsapp);
        lockshared = getSharedPreferences("AppLocked", Context.MODE_PRIVATE);
        btnshare = (ImageView) mView.findViewById(R.id.Saveme);
        btnapplock = (Button) mView.findViewById(R.id.app_lock);
        btnappshortcut = (Button) mView.findViewById(R.id.app_shortcuts);
        btnbuy = (Button) mView.findViewById(R.id.btnbuy);


        btncancel = (Button) mView.findViewById(R.id.btncancel);
        edttag = (AutoCompleteTextView) mView.findViewById(R.id.edttag);
        btntagsubmit = (Button) mView.findViewById(R.id.btntag);
        txthr = (TextView) mView.findViewById(R.id.txthour);
        txtmin = (TextView) mView.findViewById(R.id.txtminute);
        txterror = (TextView) mView.findViewById(R.id.txterror);
        txttagerror = (TextView) mView.findViewById(R.id.txterrortag);
        // Defaults to 0 when the "notifycnt" key is absent.
        notcnt = mNotification.getInt("notifycnt", 0);

        gesturelayout = (RelativeLayout) mView.findViewById(R.id.gesturelayout);


        notificationreceiver = (RelativeLayout) mView.findViewById(R.id.notificationreceptor);

        packimg = (ImageView) mView.findViewById(R.id.packimg);
        notititle = (TextView) mView.findViewById(R.id.titlenotify);
        notitxt = (TextView) mView.findViewById(R.id.textnotify);
        // The notification receiver is created and registered only once per service instance; on
        // later shows it keeps working because it reads the notititle and notitxt fields at
        // delivery time, and those are reassigned to the new view's widgets here.
        if (myNotifiReceiver == null) {
            myNotifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Shows the "title" and "text" extras of any "notification-message" broadcast;
                    // a missing extra yields null, which sets empty text.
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
        // Both paths default to an empty string when not saved; they are turned into gesture
        // libraries further down.
        Savedfile = shared.getString("Lock_gesture", "");
        Savedappfile = shared.getString(FilePath, "");

        notify_icon = (ImageView) mView.findViewById(R.id.icon);
        mTextViewPercentage = (TextView) mView.findViewById(R.id.tv_percentage);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.pb);
        mGalImg = (ImageView) mView.findViewById(R.id.mImgGallery);
        // The file named by mPinEntered holds the recovery PIN under mPCkey, used by bindEvents
        // once isCreatingNew is "false".
        sharedprefs = this.getSharedPreferences(mPinEntered, Context.MODE_PRIVATE);
        promptView = (TextView) mView.findViewById(R.id.promptview);
        errortext = (TextView) mView.findViewById(R.id.errortext);
        mList= new ArrayList<>();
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
        // bindEvents must run after passCodeView, sharedprefs and promptView are assigned above,
        // because its listener reads them.
        bindEvents();


        mMobileCareer.setVisibility(View.VISIBLE);

        Calendar calander = Calendar.getInstance();
        // "hh" gives the 12-hour hour and "mma" the minutes followed by the AM/PM marker, so 14:05
        // shows as "02" and "05PM" in the two labels.
        SimpleDateFormat hrformat = new SimpleDateFormat("hh");
        SimpleDateFormat minformat = new SimpleDateFormat("mma");
        String hr = hrformat.format(calander.getTime());
        String min = minformat.format(calander.getTime());
        mGiftImg.setVisibility(View.GONE);
        txthr.setText(hr);
        txtmin.setText(min);

        dbadapter myDBHelper = new dbadapter(getApplicationContext());
        // Reads row pi of the product list; the screen-off handler sets pi to a random value in
        // [0, count), so the row exists as long as the list has at least pi+1 rows. Each field
        // comes from the row's map by column key.
        final ArrayList<HashMap<String, String>> data = myDBHelper
                .getproductsrandom();
        price = data.get(pi).get("price");
        cacheid = data.get(pi).get("id");
        title = data.get(pi).get("title");
        mrp = data.get(pi).get("mrp");
        link = data.get(pi).get("link");
        imageurl = data.get(pi).get("image");
        storeurl = data.get(pi).get("store");
        giftPrice = data.get(pi).get("GiftPrice");
        String likeState = myDBHelper.getproductsbycache(cacheid);
        txterror.setText("Swipe UP from bottom of the screen");

        // An empty like state from the cache lookup means the product is not liked and gets the
        // empty heart; any other value shows the filled heart.
        if (likeState.equalsIgnoreCase("")) {
            likeprod.setImageDrawable(getResources().getDrawable(R.drawable.emptyheart));
        } else {
            likeprod.setImageDrawable(getResources().getDrawable(R.drawable.filledheart));
        }
        // The three zero spellings map to 0; any other value is parsed and truncated toward zero,
        // so "12.75" becomes 12. A non-numeric value would throw NumberFormatException here.
        if (giftPrice.equalsIgnoreCase("0") || giftPrice.equalsIgnoreCase("0.0") || giftPrice.equalsIgnoreCase("0.00")) {
            mygift = 0;
        } else {
            mygift = (int) Float.parseFloat(giftPrice);
        }
        // Only one branch runs: at index 0 only the left arrow is hidden, at the last index only
        // the right arrow; with a single product pi is 0 and the right arrow keeps its layout
        // visibility.
        if (pi == 0) {
            leftarw.setVisibility(View.GONE);
        } else if (pi == data.size() - 1) {
            rightarw.setVisibility(View.GONE);
        } else {
            leftarw.setVisibility(View.VISIBLE);
            rightarw.setVisibility(View.VISIBLE);
        }


        // The pattern string is the key in the "Package" preferences. An empty result marks the
        // pattern wrong; the value "PhonePattern" dismisses the overlay; any other value is taken
        // as a package name and launched after the overlay hides.
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                Log.e("Simple pattern",SimplePattern);
                mPattern=mPatternLockPrefs.getString(SimplePattern,"");
                String pack= mPhoneLockPrefs.getString(SimplePattern,"");
                Log.e("mPattern", mPattern);
                Log.e("pack", pack);
               if(mPattern.equalsIgnoreCase("")||pack.equalsIgnoreCase("")){
                   //Incorrect pattern clear it
                   materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                   pin.setVisibility(View.VISIBLE);
                   isPinVisible = true;
                   isCreatingNew = "false";
                   pin.bringToFront();
                   // errcnt counts up to 5 and stops there; reaching 5 shows the countdown,
                   // disables input and starts the 30-second timer whose onFinish resets the count
                   // to 0.
                   if (errcnt != 5) {
                       errcnt = errcnt + 1;
                   }
                   if (errcnt == 5) {
                       Log.e("error", "5 times");
                       countdownlay.setVisibility(View.VISIBLE);
                       countdownlay.bringToFront();
                       materialLockView.disableInput();
                       startTimer();

                   }
                   // The 500 ms delay lets the Wrong colouring stay on screen before the pattern
                   // is cleared.
                   Handler mHandler = new Handler();
                   mHandler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           materialLockView.clearPattern();
                       }
                   }, 500);

               } else {
                   Log.e("mPattern", mPattern);
                   if (mPattern.equalsIgnoreCase("PhonePattern")) {
                       materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                       Handler mHandler = new Handler();
                       // The overlay is hidden 500 ms after the Correct colouring so the user sees
                       // it, and any lockout timer is cancelled with errcnt reset.
                       mHandler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               mView.setVisibility(View.GONE);
                               errcnt = 0;
                               cancelTimer();
                           }
                       }, 500);

                       pin.setVisibility(View.VISIBLE);
                       isPinVisible = true;
                       isCreatingNew = "false";
                       pin.bringToFront();
                       if (errcnt != 5) {
                           errcnt = errcnt + 1;
                       }

                       if (errcnt == 5) {
                           Log.e("error", "5 times");
                           countdownlay.setVisibility(View.VISIBLE);
                           countdownlay.bringToFront();
                           materialLockView.disableInput();
                           startTimer();

                       }

                   } else {
                       // Correct pattern for an app: errcnt is reset at once, and after 500 ms the
                       // pattern is cleared, the overlay hidden, the timer cancelled and the
                       // package in mPattern launched through openApp.
                       materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                       errcnt = 0;
                       Handler mHandler = new Handler();
                       mHandler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               materialLockView.clearPattern();
                               mView.setVisibility(View.GONE);
                               cancelTimer();
                               openApp(getApplicationContext(),mPattern);
                           }
                       }, 500);
                   }
               }
               // Passes the event on to the listener base class after the lookup has run.
               super.onPatternDetected(pattern, SimplePattern);

            }
        });

        myNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the pull-up animation on the whole overlay when the notification strip is
                // tapped.
                Animation animatOut = AnimationUtils.loadAnimation(KitkatService.this.getApplicationContext(), R.anim.pullup);
                mView.startAnimation(animatOut);
                Log.e("Notification","Click");
            }
        });

        // The product image is read through DownloadAndReadImage using the image value of the
        // current row.
        DownloadAndReadImage dImage = new DownloadAndReadImage(imageurl);
        Bitmap bmp = dImage.readBitmapImage(imageurl);

        ArrayList<HashMap<String, String>> userdet = mydb.getuserdetails();
        // Takes the user id from the first row of the user details table, so at least one user row
        // must exist before the overlay can be shown.
        sUserID = userdet.get(0).get("uid");

        prodnm.setText(Html.fromHtml(title) + "...");
        txthr.setTypeface(typeFace);
        txtmin.setTypeface(tfb);
        btnbuy.setTypeface(tf);
        btncancel.setTypeface(tf);
        edttag.setTypeface(tf);
        btntagsubmit.setTypeface(tf);
        txterror.setTypeface(tf);
        txttagerror.setTypeface(tf);
        prodprice.setVisibility(View.VISIBLE);
        // Price label rules: a zero price falls back to the MRP, otherwise the price shows; equal
        // MRP and price show the price; both zero hides the label. For price "0.00" and MRP "499"
        // the label reads "Rs.499".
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
        // at once and fills the percentage label before the screen is seen. This registration
        // happens on every show, while onDestroy unregisters it once.
        registerReceiver(mBroadcastReceiver, iFilter);
        btnstores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ShopService with service=phonelock; the screen-off handler stops that
                // service again.
                startService(new Intent(getApplicationContext(), ShopService.class).putExtra("service", "phonelock"));
            }
        });
        ArrayList<HashMap<String, String>> contacts = mydb
                .getallcontact();
        // Builds the autocomplete source: each contact row becomes a People whose name comes from
        // the "uid" column and number from the "contacts" column.
        for (int i = 0; i < contacts.size(); i++) {
            String name = contacts.get(i).get("uid");
            String number = contacts.get(i).get("contacts");
            mList.add(new People(name,number));
        }

        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        animationFadein = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);

        // The adapter wraps mList itself, so its clear and add calls during filtering change
        // mList, and onItemClick's position indexes the currently filtered list.
        PeopleAdapter adapter = new PeopleAdapter(getApplicationContext(), R.layout.activity_phone_lock_new, R.id.lbl_name, mList);
        edttag.setAdapter(adapter);
        // Suggestions start after two typed characters.
        edttag.setThreshold(2);
        edttag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the chosen contact's number into bare digits by removing "+91", spaces,
                // hyphens and brackets, for example "+91 (98) 765-43210" becomes "9876543210", and
                // puts that into the field in place of the name the filter inserted.
                String phoneno = mList.get(position).getNumber().trim().replace("+91", "").replace(" ","").replace("-","").replace("(","").replace(")","");
                edttag.setText(phoneno);
            }
        });


        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();
                // After 1.5 seconds the tag panel slides out and the gesture panel slides in, and
                // the typed number is cleared for the next use.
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
                // The number is normalised the same way as a picked contact (no "+91", hyphens or
                // spaces) so it can be compared with the stored MobileNo as plain text.
                phone = edttag.getText().toString().replace("+91", "").replace("-", "");
                phone = phone.replace(" ","");
                dbadapter myDBHelper = new dbadapter(getApplicationContext());
                ArrayList<HashMap<String, String>> giftdet = myDBHelper.getuserdetails();
                mob = giftdet.get(0).get("MobileNo");
                if (phone.equalsIgnoreCase(mob)) {
                    viewvisible("You can't able to tag yourself.\nPlease enter your friend mobile number.");
                } else {
                    // mOption is set before setAction because the reply is routed by mOption in
                    // displayDatas; the request carries the product cache id, the user id and the
                    // friend's number.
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
                // isClicked "buybtn" records a pending buy: if the reply finds the browser locked,
                // onGesturePerformed opens GestureActivity with the returned URL after the next
                // unlock gesture.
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
                // One tap toggles the three share icons together, using the Facebook icon's
                // visibility as the current state.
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
                // When the messaging package is installed, a recommendation text is sent to it
                // right away unless that package is marked "1" in the AppLocked preferences; in
                // the locked case isClicked "store" makes onGesturePerformed send it after unlock.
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
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    }
                }else{
                    isClicked = "store";
                }
            }
        });


        imgfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Fb","Share Clicked");
                txterror.setVisibility(View.VISIBLE);
                // With the browser marked "1" in the AppLocked preferences the share waits for the
                // unlock gesture; otherwise it runs now, first through the explicit composer
                // activity and, when startActivity throws because it is not installed, through the
                // web sharer URL.
                if (lockshared.getString("com.android.chrome", "").equalsIgnoreCase("1")) {
                    isClicked = "chrome";
                } else {
                    isClicked = "chrome";
                    try {
                        Intent intent1 = new Intent();
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
                        intent1.setAction("android.intent.action.SEND");
                        intent1.setType("text/plain");
                        intent1.putExtra(android.content.Intent.EXTRA_TEXT, link);
                        startActivity(intent1);

                    } catch (Exception e) {
                        // Facebook app not available: share through the web sharer
                        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });

        imgwhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWhatsappExist()) {
                    isClicked = "whatsapp";
                    txterror.setVisibility(View.VISIBLE);
                    link = link.replace("\\", "");
                    Log.e("Whatsapp link", link);
                    if (lockshared.getString("com.whatsapp", "").equalsIgnoreCase("1")) {
                        isClicked = "whatsapp";
                    } else {
                        // Shares the product image as a file URI built from the image value,
                        // together with the recommendation text, with the send intent limited to
                        // the messaging package.
                        File file = new File(imageurl);
                        String sAux = "Let me recommend you this application\n\n";
                        sAux = sAux + "https://play.google.com/store/apps/details?id=com.jalrelix.store.lite ";

                        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                        sendIntent.setType("image/*");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(sendIntent);
                    }
                }
            }
        });


        // The date label shows the abbreviated weekday, the day number and the abbreviated month
        // in the device's locale.
        DateFormat df = new SimpleDateFormat("EEE, d MMM");
        String now = df.format(new Date());
        txtDate.setText(now);
        txtDate.setTypeface(tf);
        rightarw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbadapter myDBHelper = new dbadapter(getApplicationContext());
                // At the last index the right arrow hides and pi stays put; otherwise pi advances
                // by one. The row is then read from a new getproductsrandom call, so pi indexes
                // whatever order that call returns.
                final int s = myDBHelper.getcountproducts();
                if ((s - 1) == pi) {
                    rightarw.setVisibility(View.GONE);
                } else {
                    pi++;
                }
                final ArrayList<HashMap<String, String>> data = myDBHelper
                        .getproductsrandom();
                // Gift text and animation from a previous product are hidden before the next
                // product's details are shown.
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
                String likeState = myDBHelper.getproductsbycache(cacheid);
                txterror.setText("Swipe UP from bottom of the screen");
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
                // Going right only decides whether this is the last index; the left arrow is shown
                // again whenever there is a next product.
                if (pi == data.size() - 1) {
                    rightarw.setVisibility(View.GONE);
                } else {
                    leftarw.setVisibility(View.VISIBLE);
                    rightarw.setVisibility(View.VISIBLE);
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

            }

        });

        leftarw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pi stops at 0, so tapping left on the first product reloads the same row.
                if (pi != 0) {
                    pi--;
                }
                dbadapter myDBHelper = new dbadapter(getApplicationContext());
                final ArrayList<HashMap<String, String>> data = myDBHelper.getproductsrandom();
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
                String likeState = myDBHelper.getproductsbycache(cacheid);
                txterror.setText("Swipe UP from bottom of the screen");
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
                if (pi == 0) {
                    leftarw.setVisibility(View.GONE);
                } else {
                    leftarw.setVisibility(View.VISIBLE);
                    rightarw.setVisibility(View.VISIBLE);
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

            }

        });

        // The heart is raised above overlapping views so it receives taps.
        likeprod.bringToFront();
        likeprod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Like","Click");
                // Checks the local like state at tap time: no stored state sends a "like" request,
                // otherwise "unlike"; mOption records which one so displayDatas updates the icon
                // and database to match.
                String likeState = myDBHelper.getproductsbycache(cacheid);
                if (likeState.equalsIgnoreCase("")) {
                    Log.e("Like","Product");
                    mOption = "Prod_Like";
                    actionz = new HashMap<>();
                    actionz.put("action", "like");
                    actionz.put("uid", sUserID);
                    actionz.put("cache_id", cacheid);
                    setAction(actionz);
                } else {
                    Log.e("UnLike","product");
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
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Call states drive the overlay: ringing and off-hook hide it so the call screen can
            // be used, off-hook also sets isOnCall for the home-key handler, and idle shows it
            // again with the hide button reset.
            PhoneStateListener callStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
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
            // A failing telephony lookup or listen call is caught and logged so the rest of the
            // overlay still gets built.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mContext = this.getApplicationContext();
        mTextViewPercentage = (TextView) mView.findViewById(R.id.tv_percentage);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.pb);
        // A full-screen system window that is translucent, turns the screen on, shows over the
        // keyguard, lays out over the whole screen and lets touches outside it pass on.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Asks for fullscreen layout with the status bar hidden while the overlay is up.
        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN);

        taglayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //clear focus when click other then editext
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touches on the tag panel outside the number field, compared in screen
                    // coordinates against the field's visible rectangle, take focus away from the
                    // field and close the keyboard.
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

            // Caps the number at 10 digits, or 11 when it starts with 0; a character typed past
            // the cap is deleted. That deletion fires the watcher again, which then finds the
            // length within the cap.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // allow 10 digits, 11 with a leading zero

                int tl;
                if (s.toString().startsWith("0")) {
                    tl = 11;
                } else {
                    tl = 10;
                }

                int length = edttag.getText().length();
                if (length > tl) {
                    edttag.getText().delete(length - 1, length);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the length reaches exactly the cap (10, or 11 with a leading 0), focus
                // leaves the field and the keyboard closes.
                int tl;
                if (s.toString().startsWith("0")) {
                    tl = 11;
                } else {
                    tl = 10;
                }

                if (s.length() == tl) {
                    edttag.clearFocus();

                    //disable focus from edittext once the number is complete and hide the keyboard
                    InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);

                }
            }
        });

        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means the gesture screen is showing: the tap swaps to the PIN pad and hides
                // the surrounding controls. Otherwise it goes back to the gesture overlay, with
                // arrows and hint shown only in product mode.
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
                    if (isGallery) {
                        leftarw.setVisibility(View.GONE);
                        rightarw.setVisibility(View.GONE);
                        txterror.setVisibility(View.GONE);
                    } else {
                        leftarw.setVisibility(View.VISIBLE);
                        rightarw.setVisibility(View.VISIBLE);
                        txterror.setVisibility(View.VISIBLE);
                    }
                    txttitle.setVisibility(View.GONE);
                    mSettings.setVisibility(View.VISIBLE);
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
                // NEW_TASK is needed because the activity is started from a service context, which
                // has no task of its own.
                Intent sendIntent = new Intent(getApplicationContext(), MainActivity.class);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sendIntent);
            }
        });

        btnapplock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txterror.setVisibility(View.VISIBLE);
                Intent sendIntent = new Intent(getApplicationContext(), AppLockActivity.class);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sendIntent);
            }
        });
        btnappshortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txterror.setVisibility(View.VISIBLE);
                // The extra locktype=gesture tells the app list which lock type the shortcuts
                // belong to.
                Intent sendIntent = new Intent(getApplicationContext(), ApkListActivity.class).putExtra("locktype","gesture");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sendIntent);
            }
        });
        if (sStore == null) {
            sStore = GestureLibraries.fromFile(Savedfile);
        }
        if (sappStore == null) {
            sappStore = GestureLibraries.fromFile(Savedappfile);
        }

        // The "invisible" flag in the GestureVisible preferences, false when absent, decides
        // whether drawn strokes are shown on the overlay.
        boolean hideGesture = checkshare.getBoolean("invisible", false);
        Log.w("Visi", String.valueOf(hideGesture));
        mHideLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Hides the overlay without removing it; the hide button is made visible only by
                 // the home-key handler during a call.
                 mView.setVisibility(View.INVISIBLE);
            }
        });



        if (hideGesture) {
            overlayview.setGestureVisible(false);
        } else {
            overlayview.setGestureVisible(true);
        }
        // GesturesProcessor keeps the finished gesture in mGesture and this class recognises it in
        // onGesturePerformed; multiple-stroke type lets one gesture hold several strokes.
        overlayview.addOnGesturePerformedListener(this);
        overlayview.addOnGestureListener(new GesturesProcessor());
        overlayview.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);

        // The libraries are rebuilt from the current saved paths on every show, so a newly saved
        // gesture file is used on the next screen-on.
        sStore = GestureLibraries.fromFile(Savedfile);
        sappStore = GestureLibraries.fromFile(Savedappfile);

        // load returns false when the file at the saved path cannot be read, for example when no
        // path was saved.
        if (!sStore.load()) {
            Log.v("file", "not available");
            mView.setVisibility(View.INVISIBLE);
        }

        if (!sappStore.load()) {
            mView.setVisibility(View.INVISIBLE);
        }

        if (isGallery)
        {
            // gallery mode alternates with the product view on each screen-on
            if (rangal == 0) {
                // rangal flips on every show in gallery mode, so the first show is the gallery,
                // the second the product card, the third the gallery again.
                rangal = 1;
                // pick a random gallery style between 1 and 9
                Random random = new Random();
                // nextInt(9) gives 0 to 8, so the stored style is 1 to 9.
                int galleryStyle = random.nextInt(9) + 1;
                Log.e("Random gallery", String.valueOf(galleryStyle));
                myDBHelper.updaterangal(String.valueOf(galleryStyle));
                txterror.setVisibility(View.VISIBLE);
                // tagimg is never looked up in the overlay view, hence the null check.
                if (tagimg != null) {
                    tagimg.setVisibility(View.GONE);
                }
                btnappshortcut.setVisibility(View.VISIBLE);
                btnshare.setVisibility(View.GONE);
                btnstores.setVisibility(View.VISIBLE);
                btnapplock.setVisibility(View.VISIBLE);
                btnbuy.setVisibility(View.GONE);
                imgstore.setVisibility(View.VISIBLE);
                notify_icon.setVisibility(View.GONE);
                notitemp.setVisibility(View.GONE);
                leftarw.setVisibility(View.GONE);
                rightarw.setVisibility(View.GONE);
                prodim.setVisibility(View.GONE);
                prodprice.setVisibility(View.GONE);
                mSettings.setVisibility(View.GONE);
                prodnm.setVisibility(View.GONE);
                txtDate.setVisibility(View.GONE);
                txthr.setVisibility(View.GONE);
                txtmin.setVisibility(View.GONE);
                mGalDate.setTypeface(tf);
                mGalclock.setTypeface(tf);
                mGalmsg.setTypeface(tf);
                mGalmsg.setVisibility(View.GONE);
                mGalDate.setText(now);
                mGalImg.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
                mGalImg.setVisibility(View.VISIBLE);
                mGalclock.setVisibility(View.VISIBLE);
                mGalDate.setVisibility(View.VISIBLE);


                ArrayList<HashMap<String, String>> bg = myDBHelper.getgallery();
                // One gallery row uses that image; several rows pick one uniformly at random with
                // nextInt(size); no rows leave the image view as inflated. An image whose file no
                // longer exists is skipped.
                if (bg.size() == 1) {
                    String img = bg.get(0).get("image");

                        File imgFile = new File(img);
                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mGalImg.setImageBitmap(myBitmap);
                        }
                } else if (bg.size() > 1) {
                    Random rand = new Random();
                    int ti = rand.nextInt(bg.size());
                    String img = bg.get(ti).get("image");
                        File imgFile = new File(img);
                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mGalImg.setImageBitmap(myBitmap);
                        }
                }


                // Rearranges the layout for gallery mode: the store button sits above the app-lock
                // button and the store and dot icons sit in a row above the shortcuts button.
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlayview.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.notifylay);
                final RelativeLayout.LayoutParams btnstore = (RelativeLayout.LayoutParams) btnstores.getLayoutParams();
                btnstore.addRule(RelativeLayout.ABOVE, R.id.app_lock);
                btnstore.removeRule(RelativeLayout.BELOW);
                final RelativeLayout.LayoutParams storeparams = (RelativeLayout.LayoutParams) imgstore.getLayoutParams();
                storeparams.setMargins(30, 0, 0, 0);
                storeparams.addRule(RelativeLayout.ABOVE, R.id.app_shortcuts);
                storeparams.removeRule(RelativeLayout.BELOW);
                storeparams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                storeparams.addRule(RelativeLayout.RIGHT_OF, R.id.btnstores);
                imgstore.setLayoutParams(storeparams);

                final RelativeLayout.LayoutParams dotparams = (RelativeLayout.LayoutParams) imgdotm.getLayoutParams();
                dotparams.setMargins(30, 0, 0, 0);
                dotparams.addRule(RelativeLayout.RIGHT_OF, R.id.imgstore);
                dotparams.removeRule(RelativeLayout.BELOW);
                dotparams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dotparams.addRule(RelativeLayout.ABOVE, R.id.app_shortcuts);
                imgdotm.setLayoutParams(dotparams);
                imgdotm.bringToFront();
                imgstore.bringToFront();
                btnstores.setLayoutParams(btnstore);
                overlayview.setLayoutParams(params);

                // The gesture overlay then fills the whole parent with a transparent background,
                // so strokes can be drawn anywhere over the gallery image.
                RelativeLayout.LayoutParams matchParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                overlayview.setLayoutParams(matchParentParams);
                overlayview.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                rangal = 0;
                productview(tf, now);
            }
        }else {
            productview(tf, now);
        }
        mView.setVisibility(View.VISIBLE);
        // Attaching happens once per show; the screen-off handler detaches through hideDialog
        // before the next show builds a new view.
        mWindowManager.addView(mView, mLayoutParams);
    }

    private void hideDialog(String close) {
        // Removes the view only while it is attached (parent non-null), so calls before any show
        // or after it was removed do nothing.
        if (mView != null && mWindowManager != null && mView.getParent() != null) {
            mWindowManager.removeView(mView);
            mView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the screen receiver also detaches the overlay through hideDialog.
        unregisterOverlayReceiver();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which happens when the service is destroyed before any show.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // the battery receiver is registered only once the lock screen has shown
        }
        super.onDestroy();
    }


    private void registerOverlayReceiver() {
        // Screen on shows the overlay, screen off tears it down and picks a new product, user
        // present hides it, and close-system-dialogs is checked for the home key.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(overlayReceiver, filter);
    }

    private void unregisterOverlayReceiver() {
        hideDialog("Close");
        unregisterReceiver(overlayReceiver);
    }

    private static final String TAG = KitkatService.class.getSimpleName();
    /**
     * Every broadcast first stores the application context in cxt (used by openApp callers and
     * displayDatas), queries the process count and starts TimeService, whatever the action.
     */
    private BroadcastReceiver overlayReceiver = new BroadcastReceiver() {
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "[onReceive]" + action);
            cxt = getApplicationContext();
            dbadapter mydb = new dbadapter(getApplicationContext());
            mydb.getprocesscount();
            startService(new Intent(getApplicationContext(), TimeService.class));
            Log.w("notcnt", String.valueOf(notcnt));
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // The overlay is built only when the product table has at least one row, because
                // showDialog reads row pi of it.
                int s1 = mydb.getcountproducts();
                if (s1 > 0) {
                    showDialog("yes,show the dialog");
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // After the keyguard is dismissed the overlay is hidden but stays attached until
                // screen off.
                if (mView != null)
                {
                    mView.setVisibility(View.INVISIBLE);
                }

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                hideDialog("Close");
                stopService(new Intent(context, ShopService.class));
                // Picks the product for the next screen-on: with 7 products pi becomes 0 to 6.
                // With no products pi keeps its last value.
                int s1 = mydb.getcountproducts();
                Log.e("Count", String.valueOf(s1));
                mydb.close();
                if (s1 > 0) {
                    Random rand = new Random();
                    pi = rand.nextInt(s1);
                }
                Log.e("PI Count", String.valueOf(pi));
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The "reason" extra equal to "homekey" means the home key was pressed; during a
                // call that brings the overlay back with its hide button so the user can dismiss
                // it.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    if (isOnCall) {
                        mView.setVisibility(View.VISIBLE);
                        mHideLock.setVisibility(View.VISIBLE);

                    }
                }

            }
        }
    };


    /**
     * Recognises the last finished gesture against both libraries, then branches on the "Option"
     * preference. In "gestures" mode an unlock match above 2 hides the overlay and runs the
     * pending share or buy action; in "swipe" mode pending actions run on any match. In both, an
     * app match above 2 launches that package; otherwise the pin button appears.
     */
    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        try {
            if (!isBuyorShare) {
                if (mGesture != null) {

                    String mOption =mOptionType.getString("Option","");
                    // recognize returns predictions sorted by descending score, so index 0 is the
                    // best match of each library.
                    final ArrayList<Prediction> predictions = sStore.recognize(mGesture);
                    final ArrayList<Prediction> apppred = sappStore.recognize(mGesture);
                    if(mOption.equalsIgnoreCase("gestures")) {
                        if (apppred.size() <= 0 && predictions.size() <= 0) {
                            txterror.setText("Invalid/Wrong Gesture");
                        } else {
                            Prediction prediction = predictions.size() > 0 ? predictions.get(0) : null;
                            Prediction appPrediction = apppred.size() > 0 ? apppred.get(0) : null;
                            if (prediction != null && prediction.score > 2) {

                                // ProductService is restarted on every successful unlock gesture.
                                stopService(new Intent(KitkatService.this, ProductService.class));
                                startService(new Intent(KitkatService.this, ProductService.class));
                                // AppPackage still holds the package from an earlier app gesture
                                // whose launch failed; openApp returns false for an empty or
                                // unknown package, leaving it in place.
                                if (openApp(cxt, AppPackage)) {
                                    mView.setVisibility(View.INVISIBLE);
                                    AppPackage = "";
                                    startService(new Intent(serviceContext, ForegroundToastService.class).putExtra("service", "visible"));
                                }

                                mView.setVisibility(View.INVISIBLE);

                                // run the share or buy action chosen before unlocking
                                if (isClicked.equalsIgnoreCase("whatsapp")) {
                                    // isClicked was set by a share or buy tap made while the
                                    // target app was locked; each handled case resets it to "none"
                                    // so the action runs once.
                                    if (isWhatsappExist()) {
                                        mView.setVisibility(View.INVISIBLE);
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                                        sendIntent.setType("text/plain");
                                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        sendIntent.setPackage("com.whatsapp");
                                        startActivity(sendIntent);
                                        isClicked = "none";
                                    }
                                } else if (isClicked.equalsIgnoreCase("chrome")) {
                                    try {
                                        mView.setVisibility(View.INVISIBLE);
                                        Intent intent1 = new Intent();
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
                                        intent1.setAction("android.intent.action.SEND");
                                        intent1.setType("text/plain");
                                        intent1.putExtra(android.content.Intent.EXTRA_TEXT, link);
                                        startActivity(intent1);

                                    } catch (Exception e) {
                                        // Facebook app not available: share through the web sharer
                                        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                    isClicked = "none";

                                } else if (isClicked.equalsIgnoreCase("store")) {
                                    if (isWhatsappExist()) {
                                        mView.setVisibility(View.INVISIBLE);
                                        txterror.setVisibility(View.VISIBLE);
                                        String sAux = "Let me recommend you this application\n\n";
                                        sAux = sAux + "https://play.google.com/store/apps/details?id=com.jalrelix.store.lite ";
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                                        sendIntent.setType("text/plain");
                                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        sendIntent.setPackage("com.whatsapp");
                                        startActivity(sendIntent);

                                    }
                                    isClicked = "none";

                                } else if (isClicked.equalsIgnoreCase("buybtn")) {
                                    isClicked = "none";
                                    mView.setVisibility(View.GONE);
                                    Intent sendIntent = new Intent(getBaseContext(), GestureActivity.class);
                                    // res is the URL returned by the transaction request in
                                    // displayDatas.
                                    sendIntent.putExtra("url", res);
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getBaseContext().startActivity(sendIntent);
                                }
                            }

                            // Checked after the unlock branch, so a gesture that matches both
                            // libraries above 2 both unlocks and launches the app.
                            if (appPrediction != null && appPrediction.score > 2) {
                                txterror.setVisibility(View.VISIBLE);
                                txterror.setText("Please draw your unlock gesture to open your specific app");
                                AppPackage = appPrediction.name;
                                if (openApp(cxt, AppPackage)) {
                                    mView.setVisibility(View.INVISIBLE);
                                    AppPackage = "";
                                    startService(new Intent(serviceContext, ForegroundToastService.class).putExtra("service", "visible"));
                                }
                            } else {
                                pin.setVisibility(View.VISIBLE);
                                isPinVisible = true;
                                isCreatingNew = "false";
                            }
                        }
                    } else if(mOption.equalsIgnoreCase("swipe")) {
                        // Swipe mode does the unlock itself through the touch listener, so here
                        // gestures only trigger pending actions and app launches.
                        if (apppred.size() <= 0 && predictions.size() <= 0) {
                            txterror.setText("Invalid/Wrong Gesture");
                        } else {
                            Prediction appPrediction = apppred.size() > 0 ? apppred.get(0) : null;
                            if (isClicked.equalsIgnoreCase("whatsapp")) {
                                if (isWhatsappExist()) {
                                    mView.setVisibility(View.INVISIBLE);
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                                    sendIntent.setType("text/plain");
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    sendIntent.setPackage("com.whatsapp");
                                    startActivity(sendIntent);
                                    isClicked = "none";
                                }
                            } else if (isClicked.equalsIgnoreCase("chrome")) {
                                try {
                                    mView.setVisibility(View.INVISIBLE);
                                    Intent intent1 = new Intent();
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent1.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
                                    intent1.setAction("android.intent.action.SEND");
                                    intent1.setType("text/plain");
                                    intent1.putExtra(android.content.Intent.EXTRA_TEXT, link);
                                    startActivity(intent1);

                                } catch (Exception e) {
                                    // Facebook app not available: share through the web sharer
                                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                isClicked = "none";

                            } else if (isClicked.equalsIgnoreCase("store")) {
                                if (isWhatsappExist()) {
                                    mView.setVisibility(View.INVISIBLE);
                                    txterror.setVisibility(View.VISIBLE);
                                    String sAux = "Let me recommend you this application\n\n";
                                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.jalrelix.store.lite ";
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                                    sendIntent.setType("text/plain");
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    sendIntent.setPackage("com.whatsapp");
                                    startActivity(sendIntent);

                                }
                                isClicked = "none";

                            } else if (isClicked.equalsIgnoreCase("buybtn")) {
                                isClicked = "none";
                                mView.setVisibility(View.GONE);
                                Intent sendIntent = new Intent(getBaseContext(), GestureActivity.class);
                                sendIntent.putExtra("url", res);
                                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getBaseContext().startActivity(sendIntent);
                            }
                            if (appPrediction != null && appPrediction.score > 2) {
                                txterror.setVisibility(View.VISIBLE);
                                txterror.setText("Please draw your unlock gesture to open your specific app");
                                Log.w("Name", appPrediction.name);
                                Log.w("Score", String.valueOf(appPrediction.score));
                                // The gesture's stored name is used directly as the package to
                                // launch.
                                AppPackage = appPrediction.name;
                                if (openApp(cxt, AppPackage)) {
                                    mView.setVisibility(View.INVISIBLE);
                                    AppPackage = "";
                                    startService(new Intent(serviceContext, ForegroundToastService.class).putExtra("service", "visible"));
                                }
                            } else {
                                pin.setVisibility(View.VISIBLE);
                                isPinVisible = true;
                                isCreatingNew = "false";

                            }
                        }
                    }

                } else {
                    // mGesture is null when no stroke has finished since the last gesture started.
                    txterror.setText("Invalid Gesture");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public boolean openApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which is reported as false; the context parameter is not what starts
        // the activity.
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
     * Product mode: shows the product card, arrows and action buttons and hides the gallery image,
     * clock and date; the gallery date text is still set so switching modes needs no extra step.
     */
    public void productview(Typeface tf, String now){
        btnappshortcut.setVisibility(View.VISIBLE);
        btnshare.setVisibility(View.VISIBLE);
        btnapplock.setVisibility(View.VISIBLE);
        btnbuy.setVisibility(View.VISIBLE);
        leftarw.setVisibility(View.VISIBLE);
        rightarw.setVisibility(View.VISIBLE);
        prodim.setVisibility(View.VISIBLE);
        prodprice.setVisibility(View.VISIBLE);
        prodnm.setVisibility(View.VISIBLE);
        txtDate.setVisibility(View.VISIBLE);
        notify_icon.setVisibility(View.VISIBLE);
        notitemp.setVisibility(View.VISIBLE);
        mSettings.setVisibility(View.VISIBLE);
        mGalDate.setTypeface(tf);
        mGalclock.setTypeface(tf);
        mGalmsg.setTypeface(tf);
        mGalDate.setText(now);
        mGalImg.setVisibility(View.GONE);
        mGalclock.setVisibility(View.GONE);
        mGalDate.setVisibility(View.GONE);
        mGalmsg.setVisibility(View.GONE);
    }


    /**
     * Tracks only stroke start and end; the other two callbacks have no work.
     */
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            // Keeps the finished gesture for onGesturePerformed and clears the overlay's drawing
            // when its total stroke length is under LENGTH_THRESHOLD.
            mGesture = overlay.getGesture();
            // strokes shorter than the threshold are discarded
            if (mGesture.getLength() < LENGTH_THRESHOLD) {
                overlay.clear(false);
            }
        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }


    private void bindEvents() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Acts only once four digits are typed. With isCreatingNew "false" it checks the
                // recovery PIN under mPCkey. Otherwise a PIN stored as a key in "Package" launches
                // that package, the lock PIN under mPCLockkey hides the overlay, and a wrong PIN
                // switches to recovery mode.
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
                            openApp(getApplicationContext(),pack);
                            // The pad is emptied after an app launch so the next show does not
                            // start with the old digits.
                            passCodeView.setPassCode("");
                            Log.e("mPACKAGEkey text", "matched");
                            mView.setVisibility(View.INVISIBLE);
                        } else {
                            if (text.equalsIgnoreCase(sharedPreferences.getString(mPCLockkey, ""))) {
                                Log.e("mPCLockkey text", "matched");
                                mView.setVisibility(View.INVISIBLE);
                            } else {
                                passCodeView.setError(true);
                                pin.setVisibility(View.VISIBLE);
                                // From here the next four digits are compared with the recovery
                                // PIN instead.
                                isCreatingNew = "false";
                                promptView.setText("Enter your recovery password");
                            }
                        }
                    }
                }
            }
        });
    }
    String phone, mob;
    /**
     * Request map of the last setAction call; replaced by each button before it calls setAction.
     */
    private HashMap<String, String> actionz;
    Button btnstores;
    CountDownTimer timer;
    ImageView  tagimg;
    AutoCompleteTextView edttag;
    RelativeLayout recyclerlayout,patternview,taglayout,gesturelayout,countdownlay,notificationreceiver, myNotification;
    private RecyclerView.Adapter mAdapter;
    ShareDialog shareDialog;

    private ArrayList<String> mDataSet;
    private TextView cntdwntxt;
    SharedPreferences sharedPreferences, callcheck;
    String AppPackage = "";

    /**
     * res holds the transaction reply URL; the rest describe the product now on screen and change
     * with the arrows.
     */
    String res, cacheid, title, price, mrp, link, imageurl, storeurl;

    public void setAction(HashMap<String, String> action) {
        actionz = action;
        // Each request gets its own result receiver posting to a main-thread Handler, and mOption
        // must already name the request because the reply is read against mOption as it stands
        // when the reply arrives. requestId 101 is sent with every request.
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
     * Name of the request whose reply displayDatas expects: transaction, gift, tagfriend, sendsms,
     * Prod_Like or Prod_Unlike.
     */
    String mOption;
    String mPattern;
    /**
     * Wrong-pattern count from 0 to 5; 5 means locked out until the countdown finishes.
     */
    int errcnt = 0;
    /**
     * isClicked names the share or buy action waiting for the unlock gesture, "none" once it has
     * run.
     */
    String sUserID, giftPrice, isClicked = "", buyorshare, isFingerSuccess;
    DownloadResultReceiver receiver;
    JSONParser jp;
    SessionManager sessionManager;
    CountDownTimer cdt = null;


    public void viewvisible(String msg) {
        // Places the message above the tag button and fades it out after 1.5 seconds.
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

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // Only STATUS_FINISHED is handled; any other status code is ignored.
            case DownloadService.STATUS_FINISHED: {
                // request finished: extract result from bundle
                displayDatas(resultData);
                break;
            }
            default:
                break;
        }
    }


    private void displayDatas(Bundle resultData) {
        try {
            dbadapter myDBHelper = new dbadapter(getApplicationContext());
            // Every branch parses the "result" string as JSON and reads "status". Only
            // JSONException is caught, so a missing result string or a bad number parse throws out
            // of this method.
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
                    // A non-empty result other than "null" means the purchase URL is valid: with
                    // the browser locked the buy waits for the unlock gesture, otherwise
                    // ShopActivity opens the product link.
                    if (res != null && !res.equalsIgnoreCase("") && !res.equalsIgnoreCase("null")) {
                        String lockedapp = lockshared.getString("com.android.chrome","");
                        if (lockedapp.equalsIgnoreCase("1")) {
                            isClicked = "buybtn";
                        } else {
                            Intent i = new Intent(getApplicationContext(), ShopActivity.class);
                            i.putExtra("siteurl", link);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            cxt.startActivity(i);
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
                    ArrayList<HashMap<String, String>> giftdet = myDBHelper.getuserdetails();
                    // Adds the gift to the stored total as floats, for example Total "150.0" plus
                    // gift "25" stores "175.0".
                    float g1 = Float.parseFloat(giftdet.get(0).get("Total"));
                    float g2 = Float.parseFloat(giftPrice);
                    String upgift = String.valueOf(g1 + g2);
                    myDBHelper.updateprice(sUserID, upgift);
                    myDBHelper.close();
                    // The reward animation plays first and the reward text appears 1.8 seconds
                    // later.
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
                if (str.equals("true")) {
                    viewvisible("You have successfully tagged your friend..!");

                    link = link.replace("\\", "");
                    // After a successful tag a second request sends an SMS to the tagged number;
                    // mOption changes to "sendsms" first so that reply is routed correctly.
                    String msg = "Your friend " + mob + " has suggested this product for you " + link + "\n\n To download our app \nhttps://play.google.com/store/apps/details?id=com.jalrelix.store.lite";
                    mOption = "sendsms";
                    actionz = new HashMap<>();
                    actionz.put("action", "sendsms");
                    actionz.put("message", msg);
                    actionz.put("phone", phone);
                    setAction(actionz);
                    final Handler handler = new Handler();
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
                if (str.equals("true")) {
                    // A confirmed like updates the icon, adds a like row and marks the cached
                    // product as "Liked", so the next tap sends an unlike.
                    likeprod.setImageDrawable(getResources().getDrawable(R.drawable.filledheart));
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
                    // A false status with a "result" key shows the try-later message; without it
                    // the update-failed message.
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
                if (str.equals("true")) {
                    // A confirmed unlike empties the icon, deletes the like row and clears the
                    // cached like state to an empty string, which the like button reads as not
                    // liked.
                    likeprod.setImageDrawable(getResources().getDrawable(R.drawable.emptyheart));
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private boolean isWhatsappExist() {
        boolean whatsappInstalled = true;
        // getApplicationInfo throws NameNotFoundException when the messaging package is not
        // installed, which turns the result to false.
        try {
            // application not present (raise exception)
            getApplicationContext().getPackageManager().getApplicationInfo("com.whatsapp", 0);
        } catch (PackageManager.NameNotFoundException e) {
            whatsappInstalled = false;
        }
        return whatsappInstalled;
    }

    /**
     * The system creates services through a public no-argument constructor.
     */
    public KitkatService() {
    }

    public static void start(Context context) {
        Log.w("lock Service aaaa", "Started bbbb");
        context.startService(new Intent(context, KitkatService.class));
    }


    public static void stop(Context context) {
        Log.e("lock Service stop", "Stopped..!!");
        context.stopService(new Intent(context, KitkatService.class));
    }


    /**
     * Returns true at the first running service whose class name equals serviceClass's name, false
     * when none matches.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("Running Service", String.format("Service:%s", service.service.getClassName()));
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Divides level by scale as floats to avoid integer division: level 57 with scale 100
        // gives 0.57, so 57%. When both extras are missing, -1 over -1 gives 100%.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the battery scale
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Get the current battery level
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            // Calculate the battery percentage
            float percentage = (float) level / scale;

            // Update the progress status
            mProgressStatus = (int) ((percentage) * 100);

            // Display the progress on textview
            mTextViewPercentage.setText(mProgressStatus + "%");

            // Update the progress bar
            mProgressBar.setProgress(mProgressStatus);
        }
    };


    private String Savedfile;
    private String Savedappfile;
    private SharedPreferences checkshare;

    Animation animationFadeOut = null;
    Animation animationFadein = null;
    Animation shake;


    /**
     * items is the live list shown by the adapter, tempItems a copy taken at construction that
     * filtering searches, and suggestions the reused result list. nameornum, set while filtering
     * from the first typed character, chooses whether rows show the name or the number.
     */
    class PeopleAdapter extends ArrayAdapter<People> {
        String nameornum;
        List<People> items, tempItems, suggestions;
        Context context;
        int resource, textViewResourceId;

        public PeopleAdapter(Context context, int resource, int textViewResourceId, List<People> items) {
            super(context, resource, textViewResourceId, items);
            this.context = context;
            this.resource = resource;
            this.textViewResourceId = textViewResourceId;
            this.items = items;
            tempItems = new ArrayList<People>(items);
            suggestions = new ArrayList<People>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated from their own row layout whatever resource was passed to the
            // constructor; convertView is reused when the list recycles it.
            View view = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
         * Custom Filter implementation for custom suggestions we provide.
         */
        Filter nameFilter = new Filter() {
            // The text put into the field when a suggestion is chosen is the name; onItemClick
            // then replaces it with the cleaned number.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((People) resultValue).getName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results;
                try {
                    // A contact matches when its name contains the typed text ignoring case, or
                    // its number contains it as typed; "98" matches any number containing 98. A
                    // non-letter first character such as a digit, '+' or '(' puts rows in number
                    // mode.
                    if (constraint != null) {
                        suggestions.clear();
                        for (People people : tempItems) {
                            if (people.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                suggestions.add(people);
                            } else if (people.getNumber().contains(constraint.toString())) {
                                suggestions.add(people);
                            }
                        }

                        //check if 0th value is numeric or string
                        if (constraint.length() > 0) {
                            char c = constraint.charAt(0);
                            if (!Character.isLetter(c)) { // a digit or a number's sign ('+', '(') starts a number.
                                nameornum = "number";
                            } else if (Character.isLetter(c)) { // Determines if the specified character is a letter.
                                nameornum = "name";
                            }
                        }

                        results = new FilterResults();
                        results.values = suggestions;
                        results.count = suggestions.size();
                    } else {
                        // A null constraint returns empty results with count 0, which
                        // publishResults ignores.
                        results = new FilterResults();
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
                    // Replaces the adapter's contents with the matches only when there is at least
                    // one, so typing something with no match leaves the previous list in place.
                    if (results != null && results.count > 0) {
                        clear();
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

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        // Restarts the service when the app's task is swiped from recents, so the screen receiver
        // keeps running.
        startService(new Intent(KitkatService.this, KitkatService.class));
        super.onTaskRemoved(rootIntent);
    }

    TelephonyManager telephonyManager;
    myPhoneStateListener psListener;
    /**
     * Set during an off-hook call and cleared at idle; the home-key branch of the screen receiver
     * reads it.
     */
    boolean isOnCall = false;
    private boolean incomingCall = false;

    /**
     * Swipe start (x1, y1) and end (x2, y2) in view coordinates, written by the swipe-mode touch
     * listener.
     */
    float x1, x2, y1, y2;
    GestureOverlayView overlayview;
    TextView notitemp, txttagerror, txterror, txttimedisplay, txthr, txtmin;
    TextView txttitle;
    ImageView btnshare, imgwhatsapp, leftarw, rightarw, imgstore, imgfb, likeprod, mGiftImg, packimg, prodim, notify_icon, mHideLock;
    TextView txtDate, txtGift, mMobileCareer, prodnm, prodprice, textClock;
    TextView promptView;
    TextView errortext;
    Button btntagsubmit,btnappshortcut;
    Button btnbuy, btnapplock, btncancel;
    /**
     * Index of the product on screen in the product list; set randomly at screen-off and moved by
     * the arrows.
     */
    int pi = 0;
    Runnable mRunnable;
    /**
     * Application context stored by the screen receiver; openApp callers and displayDatas use it.
     */
    Context cxt;
    SharedPreferences lockshared;
    TextView notititle;
    TextView notitxt;
    GifImageView mGif;
    MaterialLockView materialLockView;
    /**
     * Names of preference files and keys: mPinLockEntered and mPCLockkey for the lock PIN,
     * mPinEntered and mPCkey for the recovery PIN.
     */
    String mPinLockEntered="MyPinLockValue";
    private PassCodeView passCodeView;
    CountDownTimer cTimer = null;
    String mPinEntered = "MyPinValue",mPCkey="PinCreatedKey";
    String mPCLockkey="PinLockKey";
    SharedPreferences sharedprefs;
    /**
     * "false" puts the PIN pad in recovery mode; it starts empty on each show and is set to
     * "false" by wrong patterns, failed gestures, lockout end and a wrong lock PIN.
     */
    String isCreatingNew="";
    LinearLayout passpin;
    ImageView pin;
    private ProgressBar mNetwrkprogress;

    void startTimer() {
        // 30-second countdown ticking every second; the seconds are whole-number divisions, so
        // 29400 ms left shows "29 seconds" and exactly one second uses the singular.
        cTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                // The pin button stays hidden on every tick so the PIN pad cannot be used during
                // the lockout.
                pin.setVisibility(View.GONE);
                if(millisUntilFinished/1000==1){
                    cntdwntxt.setText("Unlock after " + millisUntilFinished / 1000 + " second");
                }else{
                    cntdwntxt.setText("Unlock after " + millisUntilFinished / 1000 + " seconds");
                }
            }

            public void onFinish() {
                // At the end the pattern input is enabled again, the wrong-pattern count returns
                // to 0 and the pin button comes back in recovery mode.
                countdownlay.setVisibility(View.GONE);
                materialLockView.enableInput();
                errcnt=0;
                pin.setVisibility(View.VISIBLE);
                isPinVisible = true;
                isCreatingNew = "false";
                pin.bringToFront();
            }
        };
        cTimer.start();

    }

    //cancel timer
    void cancelTimer() {
        // Does nothing before the first startTimer call.
        if (cTimer != null)
            cTimer.cancel();
    }


    /**
     * 0 means the next gallery-mode show displays the gallery, 1 means it displays the product
     * card.
     */
    int rangal = 0;

    String mLockType = "mLockType";
    int mygift;
    ShareButton fbShareButton;
    ImageView mSettings;

    private void sendNotification() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Creates the PendingIntent
        int notificationId = generateRandom();
        // One random number in 1000 to 9998 serves as both request code and notification id, so
        // each call usually posts a separate notification with its own one-shot PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory("promo")
                .setContentTitle("Gesture Detecor")
                .setContentText("Testing muliple notifications")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationBuilder.build());

    }


    public int generateRandom() {
        // A random number between 1000 and 9998
        Random r = new Random();
        // nextInt(8999) returns 0 to 8998, so adding 1000 gives 1000 to 9998.
        return r.nextInt(8999) + 1000;
    }

    private void MyturnScreenOff(long delay) {
        // Sleeps for the given delay on a background thread, then tries to lock the device; an
        // interrupt only ends the wait early.
        Thread t = new Thread() {
            public void run() {
                try {
                    sleep(delay);
                } catch (InterruptedException e) {
                }
                turnScreenOff(context);
            }
        };
        t.start();
    }

    public void turnScreenOff(Context context) {
        // lockNow is called only while mComponentName is an active device admin; otherwise a
        // warning is logged.
        boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
        if (isAdmin) {
            mDevicePolicyManager.lockNow();
        } else {
            Log.w("LOG_TAG", "Not an admin");
        }
    }

    class myPhoneStateListener extends PhoneStateListener {
        public int signalStrengthValue;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // GSM strength arrives in ASU and is converted with dBm = 2 * ASU - 113, so ASU 20
            // gives -73 dBm; the unknown value 99 is kept as 99. Non-GSM readings use the CDMA dBm
            // value directly.
            if (signalStrength.isGsm()) {
                // 99 means the GSM strength is unknown
                if (signalStrength.getGsmSignalStrength() != 99) {
                    signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
                } else {
                    signalStrengthValue = signalStrength.getGsmSignalStrength();
                }
            } else {
                signalStrengthValue = signalStrength.getCdmaDbm();
            }
            Log.e("Signal Strength : ", String.valueOf(signalStrengthValue));
            Log.e("Signal Strength : ", String.valueOf(signalStrengthValue));
            Log.e("Signal Strength : ", String.valueOf(signalStrengthValue));
            mNetwrkprogress.setProgress(signalStrengthValue);
        }
    }

}
