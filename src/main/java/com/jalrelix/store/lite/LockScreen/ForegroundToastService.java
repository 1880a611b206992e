package com.jalrelix.store.lite.LockScreen;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalrelix.store.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * App-lock watcher. While it runs it checks every second which app is in the foreground; over an
 * app whose "AppLocked" value is "1" it puts the app-lock gesture check (library at
 * MyCALGPrefs/App_Lock_gesture, entry "lock_screen"). The right gesture lets the user in, and
 * that app stays open until another app comes to the foreground. The "service" extra is not read.
 */
public class ForegroundToastService extends Service implements GestureOverlayView.OnGesturePerformedListener {
    SharedPreferences lockshared, myshare;
    WindowManager mWindowManager;
    View mView;
    Handler mHandler;
    // the last app seen coming to the foreground, the app under the overlay, the app let in
    String mForeground, mLocked = "", mUnlocked = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lockshared = getSharedPreferences("AppLocked", Context.MODE_MULTI_PROCESS);
        myshare = getSharedPreferences("MyCALGPrefs", Context.MODE_PRIVATE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(mCheck);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            String pack = getForegroundPackage();
            if (pack != null && !pack.equals(mUnlocked)) {
                mUnlocked = "";
                if (mView == null && lockshared.getString(pack, "").equals("1")) {
                    showLock(pack);
                } else if (mView != null && !pack.equals(mLocked)) {
                    hideLock();
                }
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The package of the last app moved to the foreground in the last 10 s. With no such event
     * the app seen last is still in front; before any event (no usage access) the top running task
     * is asked.
     */
    private String getForegroundPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 10000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                // MOVE_TO_FOREGROUND and ACTIVITY_RESUMED are the same event type
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    mForeground = event.getPackageName();
                }
            }
        }
        if (mForeground != null) {
            return mForeground;
        }
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (!tasks.isEmpty()) {
            return tasks.get(0).topActivity.getPackageName();
        }
        return null;
    }

    private void showLock(String pack) {
        mLocked = pack;
        mView = View.inflate(getApplicationContext(), R.layout.app_lock_overlay, null);
        GestureOverlayView overlay = (GestureOverlayView) mView.findViewById(R.id.app_lock_overlay_gesture);
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        overlay.addOnGesturePerformedListener(this);
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mView, mLayoutParams);
    }

    private void hideLock() {
        if (mView != null) {
            mWindowManager.removeView(mView);
            mView = null;
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        GestureLibrary store = GestureLibraries.fromFile(myshare.getString("App_Lock_gesture", ""));
        store.load();
        ArrayList<Prediction> predictions = store.recognize(gesture);
        // 2.0 is the threshold AppLockGesture and ChangeAppLock use for the same library
        if (predictions.size() > 0 && predictions.get(0).name.equals("lock_screen") && predictions.get(0).score > 2.0) {
            mUnlocked = mLocked;
            hideLock();
        } else {
            Toast.makeText(this, "Wrong Gesture", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheck);
        hideLock();
        super.onDestroy();
    }
}
