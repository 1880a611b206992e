package com.jalrelix.store.lite.timer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ProductService after each product fetch. It has no work of its own: it runs and
 * stops.
 */
public class CheckService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }
}
