/*
 * Listens to posted status-bar notifications and reads each one's package, ticker, title, text and
 * large icon. Except for the Play Store package, it re-sends these fields as an app-local
 * "notification-message" broadcast. A count in cnt grows with each posting and is saved as
 * "notifycnt" in the "Notification" preferences. Any removal resets both the field and the stored
 * value to zero, so the count covers postings since the last removal.
 */
package com.jalrelix.store.lite.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    /**
     * Held in memory, so it starts at zero for each new service instance. Example: three posts
     * give 1, 2, 3, and one removal sets it back to 0.
     */
    int cnt = 0;

    Context context;
    SharedPreferences.Editor noteedit;
    SharedPreferences mNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mNotification = getSharedPreferences("Notification", Context.MODE_MULTI_PROCESS);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pack = sbn.getPackageName();
        // Placeholder used when the notification has no ticker text, so receivers always get a
        // non-null ticker.
        String ticker = "Ticker";

        if (sbn.getNotification().tickerText != null)
            ticker = sbn.getNotification().tickerText.toString();

        Bundle extras = sbn.getNotification().extras;
        // Title and text may be styled char sequences, which getString does not return.
        String title = null, text = null;
        if (extras.getCharSequence(Notification.EXTRA_TITLE) != null)
            title = extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        if (extras.getCharSequence(Notification.EXTRA_TEXT) != null)
            text = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        Bitmap large_icon = sbn.getNotification().largeIcon;

        // Incremented before the package check, so Play Store postings still advance the count.
        // They are only saved with the next non-Play notification.
        cnt++;
        if (!pack.equalsIgnoreCase("com.android.vending")) {

            noteedit = mNotification.edit();
            noteedit.putInt("notifycnt", cnt);
            noteedit.apply();
            Intent msgrcv = new Intent("notification-message");
            // Restricting the broadcast to this app's package keeps other apps from receiving the
            // copied notification content.
            msgrcv.setPackage(context.getPackageName());
            msgrcv.putExtra("package", pack);
            msgrcv.putExtra("ticker", ticker);
            msgrcv.putExtra("title", title);
            msgrcv.putExtra("text", text);
            msgrcv.putExtra("count", cnt);
            if (large_icon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Encoded as PNG bytes, so receivers must decode the "icon" extra back into a
                // Bitmap. PNG is lossless, so the quality value of 100 has no effect.
                large_icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                msgrcv.putExtra("icon", byteArray);

            }
            context.sendBroadcast(msgrcv);


            // The 12-hour and 24-hour timestamps are only logged and are not added to the
            // broadcast.
            String timeStamp = new SimpleDateFormat("h:mm a").format(Calendar.getInstance().getTime());//12  hr format
            Log.e("Time", timeStamp);
            timeStamp = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());//24 hr format
            Log.e("Time", timeStamp);
            Log.e("MSG RCV", msgrcv.getStringExtra("package"));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        mNotification = getSharedPreferences("Notification", Context.MODE_MULTI_PROCESS);
        noteedit = mNotification.edit();
        noteedit.remove("notifycnt");
        noteedit.putInt("notifycnt", 0);
        // commit writes synchronously, so the read logged below already sees 0.
        noteedit.commit();
        cnt=0;
        Log.i("Count", String.valueOf(mNotification.getInt("notifycnt", 0)));
        Log.i("Msg", "Notification Removed");
    }


}
