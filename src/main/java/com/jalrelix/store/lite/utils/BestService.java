/*
 * Passes a recognized phrase on to ResponseActivity. The phrase is the first entry of the "data"
 * string list in the start intent, and it is sent as the "details" extra in a new task. The
 * service only handles started requests and never binds.
 */
package com.jalrelix.store.lite.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class BestService extends Service {
    protected static final int RESULT_SPEECH = 1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("", "Service Started");
        String phrase =null;
        // a sticky restart brings a null intent
        if (intent != null && intent.hasExtra("data")) {
            // get(0) needs the list to hold at least one phrase; any later entries are ignored.
            phrase= intent.getStringArrayListExtra("data").get(0);
        }
        Log.e("Vals", String.valueOf(phrase));
        Log.e("Vals", String.valueOf(phrase));
        Log.e("Vals", String.valueOf(phrase));
        // A Service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an
        // activity from here; phrase may still be null at this point.
        startActivity(new Intent(this, ResponseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("details", phrase));

        return super.onStartCommand(intent, flags, startId);
    }
}
