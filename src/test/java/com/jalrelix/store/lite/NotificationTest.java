/*
 * Drives the notification listener service directly with built status-bar notifications and checks
 * what it does with them. Each post is checked two ways: as an application broadcast with action
 * "notification-message" carrying package, title and text extras, and as the "notifycnt" value in
 * the "Notification" preferences. Notifications from com.android.vending are ignored, and a
 * removal resets the count. A second test opens the chat head panel through the shared host and
 * expects its two text views to show the latest post.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.Html;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.jalrelix.store.lite.notification.NotificationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 9, job 4: NotificationService (bound by the system once the user grants notification
 * access) forwards posted notifications; the chat head's panel shows the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Shared host from ChatHeadTest; its app is the application every broadcast and preference
     * below is read from.
     */
    private final ChatHeadTest.Host host = new ChatHeadTest.Host();
    private NotificationService listener;

    @Before
    public void accessGranted() {
        host.loggedIn();
        // The service is created but never bound, so the test calls its notification callbacks
        // itself through post and notification.
        listener = Robolectric.buildService(NotificationService.class).create().get();
    }

    @Test
    public void postedNotificationsAreBroadcastAndCountedButThePlayStores() {
        post("com.example.chat", "Anna", "See you at 6");
        List<Intent> sent = forwarded();
        assertEquals(1, sent.size());
        assertEquals(host.app.getPackageName(), sent.get(0).getPackage());
        assertEquals("com.example.chat", sent.get(0).getStringExtra("package"));
        assertEquals("Anna", sent.get(0).getStringExtra("title"));
        assertEquals("See you at 6", sent.get(0).getStringExtra("text"));
        assertEquals(1, count());

        // A post from com.android.vending sends no broadcast and leaves the count at 1.
        post("com.android.vending", "Updates", "3 apps updated");
        assertEquals(1, forwarded().size());
        assertEquals(1, count());

        post("com.example.mail", "Bob", "Invoice");
        assertEquals(2, forwarded().size());
        assertEquals("Bob", forwarded().get(1).getStringExtra("title"));
        // Spanned title and text go in; the extras must come out as plain strings with the bold
        // and italic markup dropped.
        post("com.example.chat", Html.fromHtml("<b>Anna</b>"), Html.fromHtml("See you at <i>7</i>"));
        assertEquals("Anna", forwarded().get(2).getStringExtra("title"));
        assertEquals("See you at 7", forwarded().get(2).getStringExtra("text"));

        // The removal is built by the same helper as the post, so it carries the same package, id
        // and text as the earlier mail notification.
        listener.onNotificationRemoved(notification("com.example.mail", "Bob", "Invoice"));
        // After three counted posts the removal brings the count to 0 rather than 2, and the next
        // post counts from 1 again.
        assertEquals(0, count());
        post("com.example.mail", "Bob", "Invoice again");
        assertEquals(1, count());
    }

    @Test
    public void chatHeadPanelShowsTheLastNotification() {
        host.startChatHead();
        View panel = host.openPanel();

        post("com.example.chat", "Anna", "See you at 6");
        host.pass(0);
        post("com.example.mail", "Bob", "Invoice");
        host.pass(0);

        TextView title = panel.findViewById(R.id.titlenotify);
        TextView text = panel.findViewById(R.id.textnotify);
        assertTrue(title.isShown());
        // The second post replaces the first in the panel, so only the last one is shown.
        assertEquals("Bob", title.getText().toString());
        assertEquals("Invoice", text.getText().toString());
    }

    private void post(String pkg, CharSequence title, CharSequence text) {
        listener.onNotificationPosted(notification(pkg, title, text));
    }

    private StatusBarNotification notification(String pkg, CharSequence title, CharSequence text) {
        Notification n = new Notification.Builder(host.app)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_tap)
                .build();
        // Package and op package are both pkg, the id is always 1 and the tag is null, so
        // notifications from one package differ here only in their content.
        return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    private List<Intent> forwarded() {
        List<Intent> out = new ArrayList<>();
        // The shadow keeps every broadcast the application has sent in this test, so each call
        // returns the cumulative list; that is why later checks index 1 and 2.
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if ("notification-message".equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    private int count() {
        // Returns 0 when the key has never been written.
        return host.app.getSharedPreferences("Notification", Context.MODE_MULTI_PROCESS).getInt("notifycnt", 0);
    }
}
