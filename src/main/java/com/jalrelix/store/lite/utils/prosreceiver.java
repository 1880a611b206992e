/*
 * Logs a "Product Service Stops" message twice each time the broadcast it is registered for
 * arrives, and does nothing else.
 */
package com.jalrelix.store.lite.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class prosreceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(prosreceiver.class.getSimpleName(),"Product Service Stops! Oooooooooooooppppssssss!!!!");

        Log.e(prosreceiver.class.getSimpleName(),"Product Service Stops! Oooooooooooooppppssssss!!!!");
    }

}
