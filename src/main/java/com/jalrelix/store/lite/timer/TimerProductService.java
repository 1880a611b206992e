/*
 * Every 45 seconds, starting as soon as it is created, a Timer task hops to the main thread, reads
 * the product count, and starts ProductService while that count is below 100. START_STICKY asks
 * the system to recreate the service after it is killed, which schedules the timer again through
 * onCreate. setAction and onReceiveResult form the same DownloadService request path as in
 * TimeService, but here the receiver delivers results through a Handler.
 */
package com.jalrelix.store.lite.timer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.JSONParser;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerProductService extends Service implements DownloadResultReceiver.Receiver {

    private Handler mHandler = new Handler();
    String sUserID, mDate;
    String error;
    private Timer mTimer = null;
    /**
     * 45 seconds in milliseconds.
     */
    public static final long NOTIFY_INTERVAL = 45000;
    SharedPreferences sharedLastDate;
    SharedPreferences.Editor ed;
    private HashMap<String, String> action;
    String fav, strres;
    int procnt;
    DownloadResultReceiver receiver;
    JSONParser jp;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }
        // schedule task
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate makes a new timer when the service is created again
        mTimer.cancel();
    }

    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dbadapter myDBHelper = new dbadapter(getApplicationContext());
                    // Preferences are reread on every run, in multi-process mode, so a value
                    // written from another process is picked up.
                    sharedLastDate = getSharedPreferences("Lastupdate", MODE_MULTI_PROCESS);
                    mDate = sharedLastDate.getString("Lastdate", "");
                    procnt = myDBHelper.getcountproducts();


                    Log.e("Time and Date Now", getDateTime());
                    Log.e("Prod count", String.valueOf(procnt));


                    // The check is strict: at exactly 100 products no start happens, while
                    // TimeService's follow-up fetch still runs at 100 because it stops only above
                    // 100.
                    if (procnt < 100) {
                        Intent loadproducts = new Intent(TimerProductService.this, ProductService.class);
                        startService(loadproducts);

                    }
                }

            });
        }


        private String getDateTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd - HH:mm:ss]");
            return sdf.format(new Date());
        }
    }

    public void setAction(HashMap<String, String> action) {
        this.action = action;

        // new Handler() binds to the calling thread's Looper, so onReceiveResult, including the
        // Toast, runs on the thread that called setAction.
        receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);
        Intent intent = new Intent(getApplicationContext(),
                DownloadService.class);


        intent.putExtra("url", Config.ZAPSTORE_API);
        intent.putExtra("action", action);


        intent.putExtra("receiver", receiver);
        intent.putExtra("requestId", 101);
        startService(intent);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle data) {
        switch (resultCode) {
            case DownloadService.STATUS_FINISHED:
                displayDatas(data);
                break;
            case DownloadService.STATUS_ERROR:

            /* Handle the error */
                Toast.makeText(this.getApplicationContext(), "Error in product timer", Toast.LENGTH_LONG).show();

                break;
            default:
                break;
        }

    }

    private void displayDatas(Bundle data) {
        try {
            String strres = data.getString("result");
            JSONObject obj = new JSONObject(strres);
            String statusText = obj.getString("status");
            String resultText = obj.getString("result");
            JSONArray jsonon = new JSONArray(resultText);
            if (statusText.equals("true")) {

            } else {

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
