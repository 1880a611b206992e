/*
 * Downloads the list of cashback stores and rebuilds the local store rows with their logos. When
 * online, onCreate sends a single "cashback-allSites" request through DownloadService with this
 * service as the receiver; onStartCommand sends nothing, so each instance fetches at most once.
 * displayDatas runs on DownloadService's thread: it calls deletestores, empties the .stores
 * directory, downloads each logo and inserts one row per item. Both the success path and the error
 * path stop the service.
 */
package com.jalrelix.store.lite.timer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadImage;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreService extends Service implements DownloadResultReceiver.Receiver {
    public static final String CurrentTimeKey = "CurrentTimeKey";
    public static final String CurrentTimePrefs = "CurrentTimePrefs";
    SharedPreferences sharedCurrentTimeKey;
    DownloadResultReceiver receiver;
    private HashMap<String, String> action;
    String mDate;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Network access is permitted on this thread. The logos download inside displayDatas,
        // which runs on DownloadService's thread (see setAction).
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, Context.MODE_PRIVATE);
        mDate = sharedCurrentTimeKey.getString(CurrentTimeKey, "");
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Offline, no request is made and the service stays started until something stops it.
        if (isOnline()) {
            action = new HashMap<String, String>();
            action.put("action","cashback-allSites");
            setAction(action);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the platform's default start mode and adds no request of its own. A fetch happens
        // only in onCreate, so a repeated start of a running instance fetches nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    public void setAction(HashMap<String, String> action) {

        this.action = action;
        // No Handler: the result arrives on DownloadService's own thread, so the logo downloads in
        // displayDatas don't block the main thread.
        receiver = new DownloadResultReceiver(null);
        receiver.setReceiver(this);
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        intent.putExtra("url", Config.ZAPSTORE_API);
        intent.putExtra("action", action);
        intent.putExtra("receiver", receiver);
        // The url and requestId 101 match ProductService's request; only the action differs.
        intent.putExtra("requestId", 101);
        startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

            switch (resultCode) {
                // finished
                case DownloadService.STATUS_FINISHED:

                    displayDatas(resultData);
                    break;

                // error
                case DownloadService.STATUS_ERROR:
                    // the toast shows from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error in store service", Toast.LENGTH_LONG).show();
                        }
                    });
                    // the next start fetches again
                    stopSelf();
                    break;

                // Other result codes are ignored and leave the service running.
                default:
                    break;
            }
        }
    /**
     * On status "true" this replaces the store rows. Any JSONException is printed and the service
     * still stops.
     */
    private void displayDatas(Bundle resultData) {
        try {
            String result = resultData.getString("result");
            JSONObject status = new JSONObject(result);
            String statusText = status.getString("status");
            String resultText = status.getString("result");
            // As in ProductService, the array is parsed before the status check, so a failure
            // reply with non-array result text ends in the catch.
            JSONArray jsonon=new JSONArray(resultText);

            if(statusText.equals("true")){
                dbadapter myDBHelper = new dbadapter(getApplicationContext());
                // deletestores runs and the directory is emptied before the loop, so a
                // JSONException partway through the loop stops after the items already inserted.
                myDBHelper.deletestores();
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.stores/";
                File dir = new File(rootPath);
                // Only files directly inside .stores are deleted. A subdirectory that still holds
                // files survives, because File.delete fails on it.
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
                for (int i = 0; i < jsonon.length(); i++) {
                    Log.e("iStores",String.valueOf(i));
                    JSONObject stat = jsonon.getJSONObject(i);
                    String id=stat.optString("id");
                    // Spaces in the logo URL become underscores, e.g. "a b.png" turns into
                    // "a_b.png".
                    String url=stat.optString("logo").replace(" ","_");
                    String name=stat.optString("name");
                    // The logo downloads synchronously on the callback thread, and the returned
                    // path is stored as given.
                    String path = new DownloadImage(url).downloadBitmapImage();
                    String buyer_maximum=stat.optString("buyer_maximum");
                    String referral_maximum=stat.optString("referral_maximum");
                    Log.e("stats",stat.toString());
                    // One row is inserted per item, in reply order. Each field is passed as the
                    // reply's string, which optString makes empty when the field is missing.
                    myDBHelper.insertStores(id,name,path,buyer_maximum,referral_maximum);
                }
            }else{
                Log.e("Error",status.optString("result"));
                Log.e("Error",status.optString("result"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every path ends here, so each instance handles at most one reply.
        stopSelf();
    }

    /**
     * Same check as in ProductService: true when the mobile or the Wi-Fi network is connected or
     * connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfoMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (netInfoMob != null && netInfoMob.isConnectedOrConnecting()) || (netInfoWifi != null && netInfoWifi.isConnectedOrConnecting());
    }
}
