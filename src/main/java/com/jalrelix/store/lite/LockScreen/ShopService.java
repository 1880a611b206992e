/*
 * Shows a full-screen window listing stores above other windows, including over the keyguard.
 * onStartCommand adds the window only when mView is null, so starting the service again while the
 * list is up does not stack a second window. The close button and a tap on a store both call
 * stopSelf, and onDestroy then removes the window. The rows come from dbadapter.getstores(): only
 * each map's "name" is displayed, and a tap's position indexes back into that same list.
 */
package com.jalrelix.store.lite.LockScreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrelix.store.lite.R;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.ShopActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stores overlay, started from the lock screen's stores button ("service"="phonelock") and
 * stopped at screen-off. Lists the stores that StoreService saved; a tap opens the store's site
 * (ZAPSTORE_LOCK_STORE_URL + its name) in ShopActivity.
 */
public class ShopService extends Service {
    /**
     * Fetched in showStores and reused by onDestroy, so the view is removed through the same
     * manager that added it.
     */
    WindowManager mWindowManager;
    /**
     * Non-null exactly while the window is attached; onStartCommand and onDestroy both test it.
     */
    View mView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mView == null) {
            showStores();
        }
        // NOT_STICKY: if the process is killed, the system does not restart the service, so the
        // window is not brought back on its own.
        return START_NOT_STICKY;
    }

    private void showStores() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mView = View.inflate(getApplicationContext(), R.layout.shop_overlay, null);

        // Declared final so the click listener can use it; names is built in the same order, so a
        // row's position is also its index in stores.
        final ArrayList<HashMap<String, String>> stores = new dbadapter(getApplicationContext()).getstores();
        ArrayList<String> names = new ArrayList<String>();
        for (HashMap<String, String> store : stores) {
            names.add(store.get("name"));
        }
        ListView storeList = (ListView) mView.findViewById(R.id.shop_store_list);
        storeList.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.shop_store_item, names));
        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), ShopActivity.class);
                // Example: a store whose name is "abc" opens ZAPSTORE_LOCK_STORE_URL + "abc", that
                // is the server's stores/abc page; the name is appended as stored, without URL
                // encoding.
                i.putExtra("siteurl", Config.ZAPSTORE_LOCK_STORE_URL + stores.get(position).get("name"));
                // NEW_TASK is needed because this context is a service, not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // Stopping right after the launch runs onDestroy, which removes the list window so
                // it no longer covers ShopActivity.
                stopSelf();
            }
        });
        mView.findViewById(R.id.btn_shop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        // The same window type as the lock screen's overlay, so this one is added above it.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mView, mLayoutParams);
    }

    @Override
    public void onDestroy() {
        // The check covers a service that is destroyed without showStores having run, where there
        // is no view to remove.
        if (mView != null) {
            mWindowManager.removeView(mView);
            mView = null;
        }
        super.onDestroy();
    }
}
