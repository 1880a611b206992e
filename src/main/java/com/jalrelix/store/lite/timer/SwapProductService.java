/*
 * Sends one fixed request to ZAPSTORE_SWAP_PRODUCT_URL through DownloadService and logs whatever
 * comes back. onCreate builds the request only when online. onStartCommand adds nothing and
 * returns START_STICKY, so a restarted instance sends again from onCreate. The receiver's Handler
 * is created on the main thread, so onReceiveResult and displayDatas run there, and displayDatas
 * stops the service after logging.
 */
package com.jalrelix.store.lite.timer;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.JSONParser;

import java.util.HashMap;
import java.util.Timer;

public class SwapProductService extends Service implements DownloadResultReceiver.Receiver {

    JSONParser jp;
    /**
     * 14,400,000 milliseconds.
     */
    public static final long NOTIFY_INTERVAL = 4 * 60 * 60 * 1000; // 4 hours
    public static final String CurrentTimeKey = "CurrentTimeKey";
    public static final String CurrentTimePrefs = "CurrentTimePrefs";
    String strres;
    SharedPreferences sharedCurrentTimeKey;
    SharedPreferences.Editor ed;
    DownloadResultReceiver receiver;
    private HashMap<String, String> action;
    ProgressDialog prgdlg;
    String fav,error;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    String mDate;
    int procnt=0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        if (isOnline()) {
            // The three entries under product, user and output are fixed literals. Nothing from
            // the device or the database goes into this request.
            action = new HashMap<String, String>();
            String product="http://shop.example/e/img/cache-links/265912-590d826b8ece3.jpg";
            String user="http://shop.example/uploads/geuster/IMG_1494498324794.jpg";
            String output="2500009_265912-590d826b8ece3.jpg";
            Log.e("product",product);
            Log.e("user",user);
            Log.e("output",output);
            action.put("product",product);
            action.put("user",user);
            action.put("output",output);
            setAction(action);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No request is sent here, so repeat starts of a running instance do nothing. A sticky
        // restart creates a new instance whose onCreate sends again.
        return START_STICKY;
    }

    public void setAction(HashMap<String, String> action) {

        this.action = action;
        // Unlike the other two services, this receiver gets a Handler made on the calling thread,
        // which is the main thread when called from onCreate, so the callback is delivered there.
        receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        // Posts to the swap URL instead of ZAPSTORE_API, with the same fixed requestId 101.
        intent.putExtra("url", Config.ZAPSTORE_SWAP_PRODUCT_URL);
        intent.putExtra("action", action);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestId", 101);
        startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("REsult",String.valueOf(resultCode));
        // A missing EXTRA_TEXT logs as the text "null".
        Log.e("Data",String.valueOf(resultData.getString(Intent.EXTRA_TEXT)));
        switch (resultCode) {
            // finished
            case DownloadService.STATUS_FINISHED:

                displayDatas(resultData);
                break;

            // error
            case DownloadService.STATUS_ERROR:
                // This already runs on the main thread, so the toast needs no posting. This path
                // doesn't stop the service.
                Toast.makeText(getApplicationContext(), "Error in swap product", Toast.LENGTH_LONG).show();
                break;

            // Other result codes are ignored.
            default:
                break;
        }
    }

    /**
     * Logs the raw result twice and stops. The broad catch means stopSelf runs whatever the result
     * holds.
     */
    private void displayDatas(Bundle resultData) {
        try {
            String result = resultData.getString("result");
            Log.e("ERRsul",result);
            Log.e("ERRsul",result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }



    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfoMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (netInfoMob != null && netInfoMob.isConnectedOrConnecting()) || (netInfoWifi != null && netInfoWifi.isConnectedOrConnecting());
    }



}
