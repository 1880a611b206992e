package com.jalrelix.store.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Service;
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
import java.util.List;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: runs each service the app starts as the system would, lets
 * time pass on the main looper, and follows the activities the app opens.
 */
public class AppHost {
    public static final List<Service> services = new ArrayList<>();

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
            ReusableClass.sDba = null;
            AccessToken.setCurrentAccessToken(null);
            System.clearProperty("facebook.account");
        }
    }

    /** Runs every started service (an IntentService's work on its own thread) until none is left. */
    public static void runServices() {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
                Service service = controller.get();
                services.add(service);
                // the system lists it among the running services, as a device does
                List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                running.add(info);
                shadowOf(manager).setServices(running);
                service.onStartCommand(intent, 0, 1);
                if (service instanceof IntentService) {
                    Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
                    shadowOf(worker).idle();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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
