package com.jalrelix.store.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.facebook.AccessToken;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: runs each service the app starts as the system would, lets
 * time pass on the main looper, and follows the activities the app opens.
 */
public class AppHost {
    /** Every service instance made, the running ones by class name, each one's last start id, every start seen. */
    public static final List<Service> services = new ArrayList<>();
    public static final Map<String, Service> running = new LinkedHashMap<>();
    private static final Map<Service, Integer> startIds = new HashMap<>();
    public static final List<Intent> started = new ArrayList<>();

    /**
     * Each test is a new process: the last one's service timers end, and the database handle it
     * kept in ReusableClass.sDba, the Facebook token and the test's Facebook account go with it.
     * Robolectric calls this before each test
     * (META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
     */
    public static class NewProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            for (Service service : services) {
                for (Class<?> c = service.getClass(); c != Service.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (field.getType() == Timer.class && !Modifier.isStatic(field.getModifiers())) {
                            Timer timer = ReflectionHelpers.getField(service, field.getName());
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                }
            }
            services.clear();
            running.clear();
            startIds.clear();
            started.clear();
            ReusableClass.sDba = null;
            AccessToken.setCurrentAccessToken(null);
            System.clearProperty("facebook.account");
        }
    }

    /**
     * Runs every started service until none is left, as the system does: a start reaches the
     * running instance (onCreate once, onStartCommand again, an IntentService's work on its own
     * thread), and stopService or stopSelf end it with onDestroy.
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (int starts = 0; ; starts++) {
            if (starts == 1000) {
                throw new AssertionError("the services keep starting each other");
            }
            Intent stop;
            while ((stop = shadowOf(app).getNextStoppedService()) != null) {
                destroy(stop.getComponent().getClassName());
            }
            for (Map.Entry<String, Service> entry : new ArrayList<>(running.entrySet())) {
                ShadowService shadow = shadowOf(entry.getValue());
                if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == startIds.get(entry.getValue()))) {
                    destroy(entry.getKey());
                }
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            started.add(intent);
            String name = intent.getComponent().getClassName();
            Service service = running.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.add(service);
                running.put(name, service);
                listRunning();
            }
            startIds.put(service, startIds.containsKey(service) ? startIds.get(service) + 1 : 1);
            service.onStartCommand(intent, 0, startIds.get(service));
            if (service instanceof IntentService) {
                Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
                shadowOf(worker).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void destroy(String name) {
        Service service = running.remove(name);
        if (service != null) {
            service.onDestroy();
            listRunning();
        }
    }

    /** The system lists the running services, as a device does. */
    private static void listRunning() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
            infos.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Whether a request to the server was started (other started services are passed over). */
    public static boolean requested() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(DownloadService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Lets ms pass: runs the services started meanwhile and the replies they post. */
    public static void pass(long ms) {
        runServices();
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        runServices();
    }

    /** Launches the activity a started intent names, as the system does. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            pass(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that activity opened, launched. */
    public static <T extends Activity> T next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : AppHost.<T>open(intent);
    }

    /** The visible texts of a view tree, hints of empty fields included. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                out.append(text).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
