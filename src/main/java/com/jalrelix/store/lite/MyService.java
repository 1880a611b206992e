/*
 * Keeps lock-related services running by starting them when the service starts and again on a
 * ten-second Timer. Each attempt first calls dbadapter.getprocesscount() and does nothing unless
 * it returns "1". Config.app_person then picks GalleryLockServiceKT or KitkatService, and
 * ForegroundToastService is started with service=visible in every branch. The Timer thread does
 * not start services itself; it posts to a Handler created with the service, so the starts run on
 * that Handler's thread. onStopService cancels the timer, and removing the app's task sends a
 * restart broadcast.
 */
package com.jalrelix.store.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.LockScreen.KitkatService;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.notification.HeadServiceIntex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyService  extends AbstractService {
    private static final int NOTIFICATION_ID = 1234;
    public MyService(){
        super();
    }
    /**
     * The Context argument is ignored; this behaves like the no-argument constructor plus a log
     * line.
     */
    public MyService(Context applicationContext) {
        super();
        Log.i("HERE", "here I am!");
    }

    /**
     * Created at construction with no Looper argument, so it posts to the thread that constructed
     * the service.
     */
    private Handler mHandler = new Handler();

    /**
     * Period in milliseconds: 10 * 1000 = 10 seconds between timer ticks.
     */
    public static final long NOTIFY_INTERVAL = 10 * 1000;
    private Timer mTimer = null;

    SharedPreferences mChathead;
    boolean chat;

    @Override
    public void onCreate() {
        super.onCreate();
        mChathead=getSharedPreferences("mChathead", Context.MODE_MULTI_PROCESS );
        // A new instance has a null mTimer, so a Timer is created. scheduleAtFixedRate with delay
        // 0 runs the first tick at once and then every 10 s, catching up if ticks fall behind.
        if (mTimer != null)
            mTimer.cancel();
        else
            mTimer = new Timer();

        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);

    }

    @Override
    public void onStartService() {
Log.w("Overlay service started","from myservice");

        dbadapter mydb=new dbadapter(getApplicationContext());
        // All starts below are gated on the process count reading exactly "1".
        if(mydb.getprocesscount().equalsIgnoreCase("1")) {

            // The head service starts only when the boolean "mChathead" in the multi-process
            // "mChathead" preferences is true, defaulting to false; both app_person branches start
            // the same service class.
            if (getSharedPreferences("mChathead", Context.MODE_MULTI_PROCESS).getBoolean("mChathead", false)) {
            if (Config.app_person.equalsIgnoreCase("Intex")) {
                startService(new Intent(this, HeadServiceIntex.class));
            } else {
                startService(new Intent(this, HeadServiceIntex.class));
            }
            }

            // Both sides of this API-level check make the same startService calls.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (Config.app_person.equalsIgnoreCase("Intex")) {
                    startService(new Intent(MyService.this, GalleryLockServiceKT.class));
                } else {
                    startService(new Intent(MyService.this, KitkatService.class));

                }
                startService(new Intent(MyService.this, ForegroundToastService.class).putExtra("service", "visible"));

            } else {
                if (Config.app_person.equalsIgnoreCase("Intex")) {
                    startService(new Intent(MyService.this, GalleryLockServiceKT.class));
                } else {
                    startService(new Intent(MyService.this, KitkatService.class));
                }
                startService(new Intent(MyService.this, ForegroundToastService.class).putExtra("service", "visible"));
            }

        }
    }
    @Override
    public void onStopService() {
        // onDestroy: onCreate makes a new timer when the service is created again
        mTimer.cancel();
    }
    @Override
    public void onReceiveMessage(Message msg) {}


    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Sends a broadcast with a restart action before letting the base class handle the task
        // removal.
        Intent broadcastIntent = new Intent("com.zapstore.utils.restartreceiver");
        sendBroadcast(broadcastIntent);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Runs on the Timer's own background thread, which is why the work is posted to mHandler
     * rather than done here.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // post to the service's handler
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    dbadapter mydb=new dbadapter(getApplicationContext());
                    // The gate is checked again on every tick with a new dbadapter. Calling
                    // startService on a service that is already running delivers another start
                    // command; it does not create a second instance.
                    if(mydb.getprocesscount().equalsIgnoreCase("1")) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            if (Config.app_person.equalsIgnoreCase("Intex")) {
                                startService(new Intent(MyService.this, GalleryLockServiceKT.class));
                            } else {
                                startService(new Intent(MyService.this, KitkatService.class));
                            }
                            startService(new Intent(MyService.this, ForegroundToastService.class).putExtra("service", "visible"));

                        } else {
                            if (Config.app_person.equalsIgnoreCase("Intex")) {
                                startService(new Intent(MyService.this, GalleryLockServiceKT.class));
                            } else {
                                startService(new Intent(MyService.this, KitkatService.class));
                            }
                            startService(new Intent(MyService.this, ForegroundToastService.class).putExtra("service", "visible"));
                        }

                    }
                }

            });
        }

        private String getDateTime() {
            // get date time in custom format
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd - HH:mm:ss]");
            return sdf.format(new Date());
        }

    }

}
