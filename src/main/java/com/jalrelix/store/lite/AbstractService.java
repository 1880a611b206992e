/*
 * Abstract base service whose subclasses plug in through onStartService and onStopService. Each
 * start command records a "running" flag in the default shared preferences and reads a chat-head
 * switch from the "mChathead" preferences. When the database process count is "1", it also starts
 * helper services: the chat head, a lock service chosen by Config.app_person, and
 * ForegroundToastService. onDestroy clears the flag, and onTaskRemoved starts MyService again.
 * Static helpers report either the stored flag or whether the system lists a given service as
 * running.
 */
package com.jalrelix.store.lite;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.LockScreen.KitkatService;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.notification.HeadServiceIntex;

import java.util.List;

public abstract class AbstractService extends Service  {

    /**
     * Built from the runtime class, so log lines name the concrete subclass rather than this base
     * class.
     */
    protected final String TAG = this.getClass().getName();
    SharedPreferences.Editor edit;
    SharedPreferences servicerunning;
    SharedPreferences mChathead;

    public AbstractService(){}
    /**
     * Android creates services through the no-argument constructor; this overload only logs and
     * keeps nothing from the Context.
     */
    public AbstractService(Context context) {
        Log.e("HERE", "here I am!");
    }

    /**
     * Called once from onCreate, after super.onCreate, whereas onStartCommand may run many times
     * for the same instance.
     */
    public abstract void onStartService();
    public abstract void onReceiveMessage(Message msg);
    public abstract void onStopService();

    @Override
    public void onCreate() {
        super.onCreate();
        onStartService();
        Log.e(TAG, "onCreate(): Service Started.");

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Final, so every subclass gets this start sequence; it runs on every startService call
        // and asks the helper services to start each time, which for one already running only
        // delivers another onStartCommand.
        Log.e(TAG, "onStarCommand(): Received id " + startId + ": " + intent);
        // MODE_MULTI_PROCESS makes this read see the chat-head switch written from another process.
        mChathead = getSharedPreferences("mChathead", Context.MODE_MULTI_PROCESS);
        // The flag is set before the count check, so isRunning reports true even when no helper
        // service is started.
        setRunning(true);
        boolean chatHeadOn=mChathead.getBoolean("mChathead",false);
        dbadapter mydb=new dbadapter(getApplicationContext());


        // Helpers start only when getprocesscount returns the string "1"; any other value, such as
        // "0", starts nothing.
        if(mydb.getprocesscount().equalsIgnoreCase("1")){

            // The switch defaults to false when the key was never written.
            if(chatHeadOn)
            {
                if(Config.app_person.equalsIgnoreCase("Intex")){
                    startService(new Intent(this, HeadServiceIntex.class));
                }else {
                    startService(new Intent(this, HeadServiceIntex.class));
                }
            }


            // In both SDK branches, GalleryLockServiceKT starts when Config.app_person equals
            // "Intex" ignoring case, otherwise KitkatService, and then ForegroundToastService gets
            // the extra service=visible.
            if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                if(Config.app_person.equalsIgnoreCase("Intex")) {
                    startService(new Intent(this, GalleryLockServiceKT.class));
                }else{
                    startService(new Intent(this, KitkatService.class));
                }

                startService(new Intent(this, ForegroundToastService.class).putExtra("service", "visible"));
            }else
            {
                if(Config.app_person.equalsIgnoreCase("Intex")) {
                    startService(new Intent(this, GalleryLockServiceKT.class));
                }else {
                    startService(new Intent(this, KitkatService.class));
                }
                startService(new Intent(this, ForegroundToastService.class).putExtra("service","visible"));
            }

        }

        // START_STICKY makes the system recreate the service after it is killed, possibly with a
        // null intent; the intent is only logged here.
        return START_STICKY;
    }

    private void setRunning(boolean running) {
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        servicerunning = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        edit = servicerunning.edit();
        edit.putBoolean("PREF_IS_RUNNING",running);
        edit.apply();
    }


    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through startService.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subclass hook runs before the flag is cleared.
        onStopService();
        setRunning(false);
        Log.e(TAG, "Service Stopped.");
        Log.e("EXIT", "ondestroy!");
    }

    public static boolean isRunning(Context ctx) {
        // Reads the stored flag rather than asking the system, so it stays true if the process
        // dies without onDestroy running.
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("PREF_IS_RUNNING",false);
    }

    @Override
    public void  onTaskRemoved(Intent rootIntent){
        // Called when the user removes the app's task; MyService is started before the superclass
        // handler runs.
        Intent restartService = new Intent(this, MyService.class);

        this.startService(restartService);
        super.onTaskRemoved(rootIntent);
    }

    public static boolean isServiceRunning(Context mContext,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            Log.d("Running Service", String.format("Service:%s", service.service.getClassName()));

            // Matches on the fully qualified class name and returns at the first match; with no
            // match the result is false.
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }

        return false;
    }
}
