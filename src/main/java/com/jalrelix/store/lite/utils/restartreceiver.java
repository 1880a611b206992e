/*
 * Logs each broadcast it receives along with its action, then starts HeadServiceIntex. The
 * Config.app_person check has the same call in both branches, so HeadServiceIntex is started
 * whatever that value is.
 */
package com.jalrelix.store.lite.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.notification.HeadServiceIntex;

public class restartreceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    Log.e(restartreceiver.class.getSimpleName(),"Service Stops! Oooooooooooooppppssssss!!!!");

    Log.e(restartreceiver.class.getSimpleName(),"Service Stops! Oooooooooooooppppssssss!!!!");

    Log.e("debug", "ServeiceDestroy onReceive...");

    // The action can be null; it is only logged and plays no part in which service starts.
    final String action = intent.getAction();

    Log.e("debug", "action:" + action);

    Log.e("debug", "Starting Service");

   if (Config.app_person.equalsIgnoreCase("Intex")) {
      context.startService(new Intent(context, HeadServiceIntex.class));
    }

    else {
        context.startService(new Intent(context, HeadServiceIntex.class));
    }
  }
}
