/*
 * Runs two jobs in one service. A Timer fires every four hours, first as soon as the service is
 * created; each run hops to the main thread through mHandler. If at least a whole day has passed
 * since the time saved under CurrentTimeKey, the run starts ProductService with Service=New and
 * saves the new time. Separately, setAction sends an action map to DownloadService, and the
 * finished result goes to displayDatas. displayDatas refreshes the temporary and main product
 * tables; while the product count is at most 100 and the device is online, it calls setAction
 * again with the new count, repeating the fetch.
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

import com.facebook.FacebookSdk;
import com.jalrelix.store.lite.DownloadAndReadImage;
import com.jalrelix.store.lite.MyService;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.JSONParser;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeService extends Service implements DownloadResultReceiver.Receiver {

    /**
     * Built when the service object is constructed, on the main thread, so runnables posted to it
     * from the Timer thread or DownloadService's thread run on the main thread.
     */
    private Handler mHandler = new Handler();
    String sUserID, mDate;
    String error;
    private Timer mTimer = null;
    /**
     * Four hours in milliseconds (4 × 60 × 60 × 1000); with the 24-hour threshold, the sixth run
     * after a save is the earliest that can start ProductService again.
     */
    public static final long NOTIFY_INTERVAL = 14400000;
    SharedPreferences.Editor ed;
    SharedPreferences sharedCurrentTimeKey;
    public static final String CurrentTimePrefs = "CurrentTimePrefs";
    public static final String CurrentTimeKey = "CurrentTimeKey";
    private HashMap<String, String> action;
    String fav, strres;
    /**
     * c is never reset, so it keeps adding across every response displayDatas handles.
     */
    int c = 0, procnt, tempc;
    DownloadResultReceiver receiver;
    JSONParser jp;
    ProgressDialog prgdlg;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Replaces the main thread policy so network calls made on it are not rejected. The image
        // downloads in displayDatas run on DownloadService's thread (see setAction).
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, MODE_PRIVATE);
        // Time of the last ProductService start, in the dd/MM/yyyy HH:mm:ss format the timer task
        // writes. Empty by default.
        mDate = sharedCurrentTimeKey.getString(CurrentTimeKey, "");

        FacebookSdk.sdkInitialize(getApplicationContext());
        dbadapter myDBHelper = new dbadapter(getApplicationContext());
        myDBHelper.getuserdetails();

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
            // TimerTask.run executes on the Timer's own thread; posting moves the date check, the
            // SharedPreferences write and startService onto the main thread, where mDate is also
            // set in onCreate.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    // With no stored time (or one that doesn't parse) d stays at 1970, so the
                    // first check starts ProductService and stores the time.
                    Date d = new Date(0), d1 = new Date();
                    Calendar cal = Calendar.getInstance();

                    try {
                        d = dfDate.parse(mDate);
                        // Formatting and then parsing the current time drops the milliseconds, so
                        // both dates are compared at whole-second precision.
                        d1 = dfDate.parse(dfDate.format(cal.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.e("Timer Service", getDateTime());
                    Log.e("Timer Service", getDateTime());
                    // Integer division by 86,400,000 ms truncates: a gap of 23 h 59 m gives 0 and
                    // no start, while 30 h gives 108,000,000 / 86,400,000 = 1.
                    int diffInDays = (int) ((d1.getTime() - d.getTime()) / (1000 * 60 * 60 * 24));
                    System.out.println(diffInDays);
                    if (diffInDays >= 1) {
                        Log.e("Product Service", "Started");
                        // The Service=New extra marks this start; TimerProductService starts
                        // ProductService without it.
                        Intent loadproducts = new Intent(TimeService.this, ProductService.class).putExtra("Service", "New");
                        startService(loadproducts);
                        Log.e("Product Service", "Started");
                        // Updating date here


                        try {
                            d = dfDate.parse(dfDate.format(cal.getTime()));
                            String strDate = dfDate.format(d);
                            // commit writes synchronously, and mDate is updated as well, so the
                            // next run compares against this time without rereading the
                            // preferences.
                            ed = sharedCurrentTimeKey.edit();
                            ed.putString(CurrentTimeKey, strDate);
                            ed.commit();
                            mDate = strDate;

                        } catch (ParseException e2) {
                            e2.printStackTrace();
                        }


                    }


                }

            });


        }


        private String getDateTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd - HH:mm:ss]");
            return sdf.format(new Date());
        }

    }

    /**
     * Sends the action map to DownloadService. The receiver has no Handler, so the result comes
     * back through onReceiveResult on DownloadService's own thread, where the image downloads in
     * displayDatas don't block the main thread.
     */
    public void setAction(HashMap<String, String> action) {
        this.action = action;

        receiver = new DownloadResultReceiver(null);
        receiver.setReceiver(this);
        Intent intent = new Intent(getApplicationContext(),
                DownloadService.class);


        intent.putExtra("url", Config.ZAPSTORE_API);
        intent.putExtra("action", action);


        intent.putExtra("receiver", receiver);
        // DownloadService gets the fixed request id 101, the same id TimerProductService sends.
        intent.putExtra("requestId", 101);
        startService(intent);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle data) {
        switch (resultCode) {
            // On STATUS_FINISHED the bundle carries the response body under "result", which
            // displayDatas parses.
            case DownloadService.STATUS_FINISHED:
                displayDatas(data);
                break;
            case DownloadService.STATUS_ERROR:

            /* Handle the error */
                // the toast shows from the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error in timer for loading products", Toast.LENGTH_LONG).show();
                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * Expects a JSON object with a "status" and a "result" that parses as an array; a missing key
     * or bad JSON throws JSONException, which is caught and ends the method with nothing else
     * done. Only status "true" changes the database.
     */
    private void displayDatas(Bundle data) {
        try {
            String strres = data.getString("result");
            JSONObject obj = new JSONObject(strres);
            String statusText = obj.getString("status");
            String resultText = obj.getString("result");
            JSONArray jsonon = new JSONArray(resultText);
            if (statusText.equals("true")) {
                dbadapter myDBHelper = new dbadapter(getApplicationContext());
                // The temporary table is cleared first so it holds only this response's items,
                // which are copied into the main table further down.
                myDBHelper.deleteproductstemp();
                for (int i = 0; i < jsonon.length(); i++) {
                    Log.e("I", String.valueOf(i));

                    JSONObject stat = jsonon.getJSONObject(i);
                    String title = stat.optString("title");
                    String swap = stat.optString("swap");
                    String image_url = null;
                    // swap "0" uses the shared lock-image URL; "1" builds a per-user name from
                    // sUserID, which is set from the first user row when a response reaches the
                    // online branch below; any other value leaves image_url null.
                    if (swap.equalsIgnoreCase("0")) {
                        image_url = Config.ZAPSTORE_LOCK_IMAGE_URL + stat.optString("image");
                        Log.e("URL of swap " + swap, image_url);
                    } else if (swap.equalsIgnoreCase("1")) {
                        image_url = Config.ZAPSTORE_SWAP_IMG_URL + sUserID + "_" + stat.optString("image");
                        Log.e("URL of swap " + swap, image_url);
                    }
                    DownloadAndReadImage download = new DownloadAndReadImage(image_url);
                    String image = download.downloadBitmapImage();

                    // A null result from the first download falls back to the lock-image URL with
                    // the same file name; the retry's result is stored even if it is also null.
                    if (image == null) {

                        image_url = Config.ZAPSTORE_LOCK_IMAGE_URL + stat.optString("image");
                        Log.e("EMpty URL", image_url);
                        Log.e("EMpty URL", image_url);
                        DownloadAndReadImage retry = new DownloadAndReadImage(image_url);
                        image = retry.downloadBitmapImage();


                        String price = stat.optString("price");
                        String mrp = stat.optString("mrp");
                        String id = stat.optString("cache_link_id");
                        String link = stat.optString("link");
                        // Square brackets are stripped from the link, e.g. "[abc]" becomes "abc".
                        String link1 = link.replace("[", "").replace("]", "");
                        String store = Config.ZAPSTORE_LOCK_STORE_URL + stat.optString("website");
                        String isGiftAvailable = stat.optString("gift");
                        Log.e("stats", stat.toString());
                        boolean cacheexists = myDBHelper.checkcacheID(id);
                        Log.e("Cache Exists", String.valueOf(cacheexists));
                        // A row is inserted only when checkcacheID returns false for this
                        // cache_link_id, so the same id appearing again is not inserted twice.
                        if (!cacheexists) {
                            myDBHelper.insertProdstemp(id, title, image, mrp, price, link1, store, "0", isGiftAvailable, "");
                        }

                    } else {
                        String price = stat.optString("price");
                        String mrp = stat.optString("mrp");
                        String id = stat.optString("cache_link_id");
                        String link = stat.optString("link");
                        String link1 = link.replace("[", "").replace("]", "");
                        String store = Config.ZAPSTORE_LOCK_STORE_URL + stat.optString("website");
                        String isGiftAvailable = stat.optString("gift");
                        Log.e("stats", stat.toString());
                        boolean cacheexists = myDBHelper.checkcacheID(id);
                        Log.e("Cache Exists", String.valueOf(cacheexists));
                        if (!cacheexists) {
                            myDBHelper.insertProdstemp(id, title, image, mrp, price, link1, store, "0", isGiftAvailable, "");
                        }
                    }
                    // Adds the loop index, not 1: a response of 3 items adds 0 + 1 + 2 = 3, and
                    // because c carries over, two responses of 2 items give 1 and then 2.
                    c += i;
                    Log.e("C", "C count " + String.valueOf(c));

                }
                // Only when the running total is exactly 2 is the main table emptied before the
                // temporary rows are copied in; otherwise the copies are added to what is already
                // there.
                if (c == 2) {
                    Log.e("C count", "C count " + String.valueOf(c));
                    Log.e("C count", "C count " + String.valueOf(c));
                    myDBHelper.deleteproducts();
                }


                // Copies every temporary row into the main table by key, including its gift price
                // and like state.
                ArrayList<HashMap<String, String>> getproductstemp = myDBHelper.getproductstemprandom();
                for (int i = 0; i < getproductstemp.size(); i++) {

                    String cache = getproductstemp.get(i).get("id");
                    String title = getproductstemp.get(i).get("title");
                    String path = getproductstemp.get(i).get("image");
                    String mrp = getproductstemp.get(i).get("mrp");
                    String price = getproductstemp.get(i).get("price");
                    String link = getproductstemp.get(i).get("link");
                    String store = getproductstemp.get(i).get("store");
                    String gift = getproductstemp.get(i).get("isGiftAvails");
                    String GiftPrice = getproductstemp.get(i).get("GiftPrice");
                    String likeunlike = getproductstemp.get(i).get("likeunlike");
                    myDBHelper.insertProds(cache, title, path, mrp, price, link, store, gift, GiftPrice, likeunlike);

                }

                dbadapter db = new dbadapter(getApplicationContext());

                // This count decides the next step: above 100 the service stops, otherwise another
                // batch is requested if the device is online.
                int aprocnt = db.getcountproducts();

                if (aprocnt > 100) {
                    // stopSelf only asks the service to stop; the MyService start below still runs
                    // in this call.
                    this.stopSelf();
                } else if (isOnline()) {

                    // get(0) needs at least one user row; its uid becomes sUserID for the swap
                    // image URLs of the next response.
                    ArrayList<HashMap<String, String>> getuserdetails = myDBHelper.getuserdetails();
                    String phone = getuserdetails.get(0).get("MobileNo");
                    sUserID = getuserdetails.get(0).get("uid");
                    action = new HashMap<String, String>();
                    action.put("action", "gettagproduct");
                    action.put("phone", phone);
                    // Sending the current count with gettagproduct keeps the loop going: each
                    // finished response comes back to displayDatas until the count passes 100 or
                    // the device is offline.
                    action.put("count", String.valueOf(aprocnt));

                    setAction(action);
                }
                // MyService is started after every response with status "true", whichever branch
                // ran above.
                Intent intent = new Intent(getApplicationContext(), MyService.class);
                startService(intent);

            } else {
                Log.e("Error", obj.optString("result"));
                Log.e("Error", obj.optString("result"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected or connecting,
     * and false when both lookups return null.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfomob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfowifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfomob != null || netInfowifi != null) {
            return (netInfomob != null && netInfomob.isConnectedOrConnecting())
                    || (netInfowifi != null && netInfowifi.isConnectedOrConnecting());
        } else {
            return false;
        }
    }

}
