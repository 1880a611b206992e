package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MyService keeps the chat head, the lock screen and the app-lock watcher running once setup is
 * done; restartreceiver brings the chat head back when the app's task is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenKeepAliveTest {
    private static final String HEAD = "HeadServiceIntex", LOCK = "KitkatService", WATCHER = "ForegroundToastService(visible)";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The chat-head switch as the settings leave it, then MyService started as the app starts it
     * and run as the system runs it (the services it starts are only listed, not run).
     */
    private MyService startMyService(boolean chatHead) {
        app.getSharedPreferences("mChathead", Context.MODE_PRIVATE).edit().putBoolean("mChathead", chatHead).commit();
        app.startService(new Intent(app, MyService.class));
        Intent intent = shadowOf(app).getNextStartedService();
        MyService service = Robolectric.buildService(MyService.class, intent).create().get();
        AppHost.services.add(service);
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** The services started since the last call, by class name and "service" extra. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            names.add(name.substring(name.lastIndexOf('.') + 1) + (intent.hasExtra("service") ? "(" + intent.getStringExtra("service") + ")" : ""));
        }
        return names;
    }

    @Test
    public void afterSetupMyServiceStartsChatHeadLockScreenAndWatcherAndItsTimerRestartsThem() throws Exception {
        new dbadapter(app).insertProcess("1");
        startMyService(true);
        // on create and on start: all three; the timer's first run (from its own thread, posted to
        // the main thread) starts the lock screen and the watcher once more
        List<String> started = started();
        for (int i = 0; i < 40 && Collections.frequency(started, LOCK) < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started.addAll(started());
        }
        assertEquals(started.toString(), 2, Collections.frequency(started, HEAD));
        assertEquals(started.toString(), 3, Collections.frequency(started, LOCK));
        assertEquals(started.toString(), 3, Collections.frequency(started, WATCHER));
    }

    @Test
    public void nothingStartsBeforeSetupIsDoneAndNoChatHeadWhenItsSwitchIsOff() {
        startMyService(true);
        assertEquals(new ArrayList<String>(), started());

        new dbadapter(app).insertProcess("1");
        startMyService(false);
        List<String> started = started();
        assertTrue(started.toString(), started.contains(LOCK) && started.contains(WATCHER));
        assertFalse(started.toString(), started.contains(HEAD));
    }

    @Test
    public void removingTheAppsTaskRestartsMyServiceAndTheChatHead() {
        new dbadapter(app).insertProcess("1");
        MyService service = startMyService(true);
        started();
        // the system, when the user swipes the app away from the recent apps
        service.onTaskRemoved(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> restarted = started();
        assertTrue(restarted.toString(), restarted.contains("MyService"));
        assertTrue(restarted.toString(), restarted.contains(HEAD));
    }
}
