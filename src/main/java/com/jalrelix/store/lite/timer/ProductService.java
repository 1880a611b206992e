/*
 * Fetches a tagged product list for the stored user, saves each product with a downloaded image
 * through dbadapter, and then starts CheckService and MyService. onCreate or onStartCommand builds
 * a "gettagproduct" request with the user's phone and product count, and setAction passes it to
 * DownloadService with this instance as the receiver. displayDatas parses the reply on
 * DownloadService's thread, inserts uncached items with insertProdstemp, copies the rows from
 * getproductstemprandom with insertProds and stops the service. More than 100 stored products
 * stops the service without a request, except on the "Service" extra path. A persisted "count"
 * preference tallies items across replies, and reaching exactly 3 calls deleteproducts and
 * restarts MyService.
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
import android.os.Environment;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing DownloadResultReceiver.Receiver lets setAction register this instance as the
 * callback, so DownloadService's reply comes back into onReceiveResult.
 */
public class ProductService extends Service implements DownloadResultReceiver.Receiver {

    JSONParser jp;
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 milliseconds.
     */
    public static final long NOTIFY_INTERVAL = 4 * 60 * 60 * 1000; // 4 hours
    public static final String CurrentTimeKey = "CurrentTimeKey";
    /**
     * onCreate reads this preference file and key once to seed mDate. displayDatas later
     * overwrites mDate with each item's approvetime and never writes it back here.
     */
    public static final String CurrentTimePrefs = "CurrentTimePrefs";
    String strres,sUserID;
    /**
     * Three preference files are used. CurrentTimePrefs, "Lastupdate", whose "Lastdate" key keeps
     * the first approvetime ever written, and "count", whose "count" key is the item counter; the
     * last two are opened with MODE_MULTI_PROCESS.
     */
    SharedPreferences sharedCurrentTimeKey,sharedLastDate,sharedCountPros;
    SharedPreferences.Editor ed;
    /**
     * Null until setAction runs. onStartCommand treats a non-null value as proof that this
     * instance already sent its request.
     */
    DownloadResultReceiver receiver;
    private HashMap<String, String> action;
    ProgressDialog prgdlg;
    String fav,error;
    /**
     * Created along with the service object on the main thread, so runnables posted to it from
     * DownloadService's thread run on the main thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    String mDate;
    /**
     * procnt is the product count read from the database (0 if never read) and is sent as "count".
     * c is the shared counter's value after the last item that displayDatas handled.
     */
    int c,procnt=0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {

        // Network access is permitted on this thread. onReceiveResult and the image downloads in
        // displayDatas run on DownloadService's thread instead (see setAction).
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, Context.MODE_PRIVATE);
        sharedLastDate = getSharedPreferences("Lastupdate", Context.MODE_MULTI_PROCESS);
        sharedCountPros = getSharedPreferences("count", Context.MODE_MULTI_PROCESS);
        mDate = sharedCurrentTimeKey.getString(CurrentTimeKey, "");
        FacebookSdk.sdkInitialize(getApplicationContext());
        dbadapter myDBHelper = new dbadapter(getApplicationContext());
        // Offline, onCreate sends nothing and the service stays started until a later start sends
        // or stops it.
        if (isOnline()) {
            procnt = myDBHelper.getcountproducts();
            // Above 100 products no request is made. Exactly 100 still fetches.
            if (procnt > 100) {
                stopSelf();
            } else {
                ArrayList<HashMap<String, String>> userdetails=myDBHelper.getuserdetails();
                // Only the first row of user details is used, so at least one row must exist:
                // get(0) on an empty list throws IndexOutOfBoundsException.
                String phone=userdetails.get(0).get("MobileNo");
                sUserID=userdetails.get(0).get("uid");
                action = new HashMap<String, String>();
                action.put("action","gettagproduct");
                action.put("phone",phone);
                // count carries the current database count, e.g. "37" when 37 products are stored.
                action.put("count", String.valueOf(procnt));
                setAction(action);
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dbadapter myDBHelper = new dbadapter(getApplicationContext());
        // There are three entry paths. A start with the "Service" extra resets the shared count
        // and requests without the 100-product limit. A null intent, which is a START_STICKY
        // restart, recounts and applies the limit. Any other intent sends nothing. Either request
        // goes out only when onCreate sent none, so one response answers each instance.
        if (intent != null) {
            if (intent.hasExtra("Service")) {
                Log.e("Service",intent.getStringExtra("Service"));
                Log.e("Service",intent.getStringExtra("Service"));
                if (isOnline()) {
                    // Resetting the counter to 0 means the c==3 check in displayDatas fires when
                    // this reply brings exactly three items (0 → 1 → 2 → 3).
                    ed = sharedCountPros.edit();
                    ed.putInt("count", 0);
                    ed.apply();
                    ArrayList<HashMap<String, String>> userdetails=myDBHelper.getuserdetails();
                    String phone=userdetails.get(0).get("MobileNo");
                    sUserID=userdetails.get(0).get("uid");
                    action = new HashMap<String, String>();
                    action.put("action","gettagproduct");
                    action.put("phone",phone);
                    // procnt is not re-read here. It holds onCreate's count, or 0 if onCreate ran
                    // offline, so an instance that started offline sends "0".
                    action.put("count",String.valueOf(procnt));
                    // onCreate has sent this instance's request unless it stopped at the limit
                    if (receiver == null) {
                        setAction(action);
                    }
                }
            }

        }
        else {

            if (isOnline()) {
                procnt = myDBHelper.getcountproducts();
                Log.e("Key", "Not available");
                Log.e("Key", "Not available");
                if (procnt > 100) {
                    stopSelf();
                } else {
                    ArrayList<HashMap<String, String>> userdetails = myDBHelper.getuserdetails();
                    String phone = userdetails.get(0).get("MobileNo");
                    sUserID = userdetails.get(0).get("uid");
                    action = new HashMap<String, String>();
                    action.put("action", "gettagproduct");
                    action.put("phone", phone);
                    action.put("count", String.valueOf(procnt));
                    if (receiver == null) {
                        setAction(action);
                    }
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart delivers the null intent handled above.
        return START_STICKY;
    }

    /**
     * Each call replaces the receiver. It has no Handler, so the result arrives through
     * onReceiveResult on DownloadService's own thread, where the image downloads in displayDatas
     * don't block the main thread.
     */
    public void setAction(HashMap<String, String> action) {

        this.action = action;
        receiver = new DownloadResultReceiver(null);
        receiver.setReceiver(this);
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        intent.putExtra("url", Config.ZAPSTORE_API);
        // The map travels as a Serializable extra. requestId 101 is the same fixed value in every
        // request this service sends.
        intent.putExtra("action", action);
        intent.putExtra("receiver", receiver);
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
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error in product service", Toast.LENGTH_LONG).show();
                    }
                });
                break;

            // Any other result code is ignored.
            default:
                break;
        }
    }

    /**
     * On status "true" this rebuilds the product rows and starts the dependent services. Every
     * path, including a JSONException, ends in stopSelf.
     */
    private void displayDatas(Bundle resultData) {
        try {
            String result = resultData.getString("result");
            // The reply must be an object with string fields status and result, with result
            // holding JSON array text. A missing field throws JSONException and skips straight to
            // stopSelf.
            JSONObject status = new JSONObject(result);
            String statusText = status.getString("status");
            String resultText = status.getString("result");
            // The array is parsed before the status is checked, so a failure reply whose result
            // isn't array text ends in the catch rather than in the error log below.
            JSONArray jsonon=new JSONArray(resultText);

            // Only the exact lowercase string "true" counts as success; "TRUE" goes to the else
            // branch.
            if(statusText.equals("true")){
                dbadapter myDBHelper = new dbadapter(getApplicationContext());
                myDBHelper.deleteproductstemp();
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.gestlockimg/";
                // A count above 100 can reach this point through the "Service" extra path, which
                // sends without the limit. Then every file directly inside .gestlockimg is
                // deleted, and a subdirectory that still holds files stays, because File.delete
                // fails on it.
                if (procnt > 100) {
                    File dir = new File(rootPath);
                    if (dir.isDirectory()) {
                        String[] children = dir.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(dir, children[i]).delete();
                        }
                    }
                }

                for (int i = 0; i < jsonon.length(); i++) {
                    Log.e("I",String.valueOf(i));
                    JSONObject stat = jsonon.getJSONObject(i);
                    String title=stat.optString("title");
                    String swap=stat.optString("swap");
                    String url = null;
                    // The swap flag, compared ignoring case, picks the image source. "0" uses the
                    // lock image URL plus the image name, and "1" prefixes the user's uid, e.g.
                    // uid 42 and image a.jpg give ZAPSTORE_SWAP_IMG_URL + "42_a.jpg". Any other
                    // value leaves url null.
                    if(swap.equalsIgnoreCase("0")){
                        url = Config.ZAPSTORE_LOCK_IMAGE_URL +stat.optString("image");
                        Log.e("URL of swap "+swap,url);
                    }
                    else if(swap.equalsIgnoreCase("1")){
                        url = Config.ZAPSTORE_SWAP_IMG_URL + sUserID+"_"+stat.optString("image");
                        Log.e("URL of swap "+swap,url);
                    }
                    // A null path sends the item to the fallback, which retries with the lock
                    // image URL. The second result is stored even if it is also null.
                    String path = new DownloadAndReadImage(url).downloadBitmapImage();
                    if(path==null){
                        // fall back to the plain product image
                        url = Config.ZAPSTORE_LOCK_IMAGE_URL +stat.optString("image");
                        Log.e("EMpty URL",url);
                        Log.e("EMpty URL",url);
                        path = new DownloadAndReadImage(url).downloadBitmapImage();
                        String price=stat.optString("price");
                        String mrp=stat.optString("mrp");
                        String cacheId=stat.optString("cache_link_id");
                        // Every square bracket is removed, so "[x]" becomes "x".
                        String link=stat.optString("link").replace("[","").replace("]","");
                        String store=Config.ZAPSTORE_LOCK_STORE_URL+stat.optString("website");
                        mDate=stat.optString("approvetime");
                        // Lastdate is written only while it is empty, so it keeps the approvetime
                        // of the first item ever processed and later items never replace it.
                        if(sharedLastDate.getString("Lastdate","").equalsIgnoreCase("")){
                            ed = sharedLastDate.edit();
                            ed.putString("Lastdate", mDate);
                            ed.apply();
                            Log.e("REcent updated date", mDate);
                        }
                        String isGiftAvails=stat.optString("gift");

                        Log.w("stats",stat.toString());
                        boolean cacheexists=myDBHelper.checkcacheID(cacheId);
                        Log.e("Cache Exists", String.valueOf(cacheexists));
                        // An item is inserted only when checkcacheID returns false for its
                        // cache_link_id. The trailing "0" and "" arguments are the same for every
                        // row.
                        if(!cacheexists) {
                            myDBHelper.insertProdstemp(cacheId, title, path, mrp, price, link, store,"0",isGiftAvails,"");
                        }
                    }
                    else {

                        // Same fields as in the fallback branch, but the path from the first
                        // download is kept.
                        String price = stat.optString("price");
                        String mrp = stat.optString("mrp");
                        String cacheId = stat.optString("cache_link_id");
                        String link = stat.optString("link").replace("[", "").replace("]", "");
                        String store = Config.ZAPSTORE_LOCK_STORE_URL + stat.optString("website");
                        String isGiftAvails = stat.optString("gift");

                        mDate = stat.optString("approvetime");
                        if (sharedLastDate.getString("Lastdate", "").equalsIgnoreCase("")) {
                            ed = sharedLastDate.edit();
                            ed.putString("Lastdate", mDate);
                            ed.apply();
                            Log.e("Recent updated date", mDate);
                        }
                        Log.w("stats", stat.toString());
                        boolean cacheexists = myDBHelper.checkcacheID(cacheId);
                        Log.e("Cache Exists", String.valueOf(cacheexists));
                        if (!cacheexists) {
                            myDBHelper.insertProdstemp(cacheId, title, path, mrp, price, link, store, "0", isGiftAvails, "");
                        }
                    }
                    // The stored count grows by one per item. An empty array leaves c at its
                    // previous field value.
                    c=sharedCountPros.getInt("count",0);
                    c+=1;
                    Log.e("C","C count "+c);
                    ed = sharedCountPros.edit();
                    ed.putInt("count", c);
                    ed.apply();
                }
                // This is an exact match. After a reset to 0, a three-item reply gives 1, 2, 3 and
                // triggers it, while a four-item reply ends at 4 and doesn't. Counts carried over
                // from earlier replies shift this, e.g. 2 stored plus one item also gives 3.
                if(c==3){
                    Log.e("C count","C count "+c);
                    Log.e("C count","C count "+c);
                    myDBHelper.deleteproducts();
                    // MyService is stopped and then started again here, and it is started once
                    // more after the copy loop below.
                    stopService(new Intent(this, MyService.class));
                    startService(new Intent(this, MyService.class));
                }

                // copy the temporary products into the products table
                ArrayList<HashMap<String, String>> getproductstemp = myDBHelper.getproductstemprandom();
                for(int i=0; i < getproductstemp.size(); i++) {
                    final String id = getproductstemp.get(i).get("id");
                    String title = getproductstemp.get(i).get("title");
                    final String image = getproductstemp.get(i).get("image");
                    String mrp = getproductstemp.get(i).get("mrp");
                    String price = getproductstemp.get(i).get("price");
                    String link = getproductstemp.get(i).get("link");
                    String store = getproductstemp.get(i).get("store");
                    // The keys read here, such as isGiftAvails, GiftPrice and likeunlike, must
                    // match those getproductstemprandom puts into each map. A missing key yields
                    // null, which is passed on to insertProds.
                    String gift = getproductstemp.get(i).get("isGiftAvails");
                    String GiftPrice = getproductstemp.get(i).get("GiftPrice");
                    String likeunlike = getproductstemp.get(i).get("likeunlike");
                    myDBHelper.insertProds(id, title, image, mrp, price, link, store, gift, GiftPrice, likeunlike);
                }
                if (procnt > 100) {
                    stopSelf();
                }
                // CheckService and MyService are started only after a successful reply. A failure
                // status or a parse error starts neither.
                startService(new Intent(getApplicationContext(),CheckService.class));
                startService(new Intent(getApplicationContext(),MyService.class));
            }else{
                Log.e("Error",status.optString("result"));
                Log.e("Error",status.optString("result"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on every path, so each instance handles one reply and then stops.
        stopSelf();
    }



    /**
     * True when either the mobile or the Wi-Fi network is connected or connecting. A network type
     * the device lacks returns null and counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfoMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (netInfoMob != null && netInfoMob.isConnectedOrConnecting()) || (netInfoWifi != null && netInfoWifi.isConnectedOrConnecting());
    }

    private String getDateTime() {
        // Formats the current time as zero-padded 24-hour "yyyy-MM-dd HH:mm:ss" in the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return sdf.format(date);
    }
}
