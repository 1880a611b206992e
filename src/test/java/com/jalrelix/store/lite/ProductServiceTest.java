/*
 * Robolectric tests drive the product fetch and its timer services through the app's own entry
 * points: a settings click, a start intent, a launch intent or a directly built service. After
 * that they check the product and store rows, shared preferences, toasts, logs and whether each
 * service stopped itself. Before each test signIn points the static ReusableClass.sDba at a new
 * adapter holding user "1", and systemZone restores the default time zone that one test changes.
 * The private helpers at the end hold the recurring steps: the walk to the refresh preference,
 * starting a timer service and waiting for its first check, running one download request on its
 * own looper, and searching what was started.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListView;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.notification.HeadServiceIntex;
import com.jalrelix.store.lite.timer.CheckService;
import com.jalrelix.store.lite.timer.InstallAppService;
import com.jalrelix.store.lite.timer.ProductService;
import com.jalrelix.store.lite.timer.StoreService;
import com.jalrelix.store.lite.timer.SwapProductService;
import com.jalrelix.store.lite.timer.TimeService;
import com.jalrelix.store.lite.timer.TimerProductService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The product fetch and the timer services around it (issue 11, jobs 1, 2, 3 and 8), run as the
 * system runs them against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductServiceTest {
    /**
     * Set in signIn before each test; every preference, service start and launch below goes
     * through it.
     */
    private Application app;

    @Before
    public void signIn() {
        // what a login leaves behind: the user's row (the demo user of the server's seed data)
        app = RuntimeEnvironment.getApplication();
        // Replaced for every test because the services and helpers read the adapter through this
        // static field rather than receiving it.
        ReusableClass.sDba = new dbadapter(app);
        // Id "1" is the user the rest of the file relies on, for example as the prefix of the
        // swapped image name 1_product2.png.
        ReusableClass.sDba.insertUsers("1", "demo", "secret1", "demo@example.com", "9876543210", "", "active", "1", "0", "0", "0", "Male");
    }

    @After
    public void systemZone() {
        // A null argument makes Java fall back to the system zone, so the fixed 15:00 zone of the
        // afternoon test cannot leak into later tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void refreshProductsFetchesTheTaggedProductsWithTheirImages() {
        refreshProductsFromSettings();

        List<HashMap<String, String>> products = ReusableClass.sDba.getproductsrandom();
        // All three products of the stub reply are stored when none were held before.
        assertEquals(3, products.size());
        HashMap<String, String> plain = product(products, "9001");
        assertEquals("Red Cotton T-Shirt", plain.get("title"));
        assertEquals("399", plain.get("price"));
        assertEquals(Config.ZAPSTORE_SERVER + "stores/shopone", plain.get("store"));
        assertTrue(plain.get("image").endsWith("/.gestlockimg/product1.png"));
        // A non-empty file shows the image was downloaded, not just its path recorded.
        assertTrue(new File(plain.get("image")).length() > 0);
        // swap "1": the user's face-swapped image
        HashMap<String, String> swapped = product(products, "9002");
        assertTrue(swapped.get("image").endsWith("/.gestlockimg/1_product2.png"));
        assertTrue(new File(swapped.get("image")).length() > 0);
        assertEquals("5", swapped.get("GiftPrice"));
        // With no stored date, the date is taken from the fetch.
        assertEquals("2017-05-10 10:00:00", app.getSharedPreferences("Lastupdate", 0).getString("Lastdate", ""));

        // The fetch also runs CheckService, which stops itself, and starts MyService.
        Service check = started(CheckService.class);
        assertTrue(shadowOf(check).isStoppedBySelf());
        assertTrue(started(MyService.class) != null);
        assertEquals("Your products will be updated in background..!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProductAlreadyHeldIsSkippedAndTheFirstDateKept() {
        // one product held (the server's second), so the reply holds the second and the third
        ReusableClass.sDba.insertProds("9002", "held", "", "2", "1", "", "", "0", "0", "");
        // A date stored beforehand, which the fetch must leave alone.
        app.getSharedPreferences("Lastupdate", 0).edit().putString("Lastdate", "2017-01-01 00:00:00").commit();

        refreshProductsFromSettings();

        List<HashMap<String, String>> products = ReusableClass.sDba.getproductsrandom();
        // 9002 keeps the title "held", so a held product is not overwritten. 9003 is added, and
        // 9001 is absent because the reply does not hold it.
        assertEquals(2, products.size());
        assertEquals("held", product(products, "9002").get("title"));
        assertEquals("Blue Denim Jacket", product(products, "9003").get("title"));
        assertEquals("2017-01-01 00:00:00", app.getSharedPreferences("Lastupdate", 0).getString("Lastdate", ""));
        assertEquals(2, app.getSharedPreferences("count", 0).getInt("count", 0)); // one per product of the reply
    }

    @Test
    public void withTheChatHeadOnTheFetchChainEndsOnceTheProductsAreHeld() {
        // insertProcess("1") together with the mChathead flag puts the chat head in the fetch
        // chain.
        ReusableClass.sDba.insertProcess("1"); // setup done
        app.getSharedPreferences("mChathead", 0).edit().putBoolean("mChathead", true).commit();

        refreshProductsFromSettings();

        assertEquals(3, ReusableClass.sDba.getcountproducts());
        // the first fetch restarts MyService and starts it again: each start's chat head fetches and finds no more
        assertEquals(List.of("0", "3", "3"), fetchCounts());
        // HeadServiceIntex is still running after the chain ends.
        assertTrue(AppHost.running.containsKey(HeadServiceIntex.class.getName()));
    }

    @Test
    public void theDailyRefreshStartFetchesOnce() {
        // The extra "Service" = "New" is the same start that TimeService sends for the daily
        // refresh.
        app.startService(new Intent(app, ProductService.class).putExtra("Service", "New"));
        AppHost.runServices();

        // Exactly one fetch, sent with count "0" because no products were held yet.
        assertEquals(List.of("0"), fetchCounts());
        assertEquals(3, ReusableClass.sDba.getcountproducts());
    }

    @Test
    public void repliesAreStoredOnTheDownloadThreadWithoutTheMainOne() {
        // Only the DownloadService's own looper is idled, so finding the rows proves they were
        // written on that thread.
        fetchWithoutTheMainLooper(ProductService.class);
        assertEquals(3, ReusableClass.sDba.getcountproducts());
        fetchWithoutTheMainLooper(StoreService.class);
        assertEquals(2, ReusableClass.sDba.getstores().size());
    }

    @Test
    public void aHundredProductsStopTheFetchAndTheTimer() {
        // 101 held products, one more than the limit of 100 at which the fetch and the timer give
        // up.
        for (int i = 0; i < 101; i++) {
            ReusableClass.sDba.insertProds("p" + i, "t", "", "2", "1", "", "", "0", "0", "");
        }
        app.startService(new Intent(app, ProductService.class));
        AppHost.runServices();
        assertTrue(shadowOf(started(ProductService.class)).isStoppedBySelf());
        // ProductService stops without handing a request to DownloadService.
        assertNull(started(com.jalrelix.store.lite.ReusableModel.DownloadService.class));

        runTimer(TimerProductService.class);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void timerProductServiceStartsTheFetchWhileFewerThan100() {
        // With no products held (0 is below 100), the timer's first check starts the fetch.
        runTimer(TimerProductService.class);

        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(ProductService.class.getName(), fetch.getComponent().getClassName());
    }

    @Test
    public void dailyRefreshStartsTheFetchOnceADayHasPassedInTheAfternoon() throws Exception {
        // it is 15:00 here (the system's zone comes back after the test); the last refresh was
        // 28 hours ago, at 11:00 the day before
        long now = System.currentTimeMillis();
        // The offset is 15 h minus the current UTC time of day, so the local time becomes 15:00.
        // For example, at 09:30 UTC the offset is 15 − 9.5 = 5.5 h, and at 20:00 UTC it is −5 h.
        // The magnitude stays under 86,400,000 ms, which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (15 * 3600 * 1000L - now % (24 * 3600 * 1000L)), "afternoon"));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The format uses the default zone, so 28 hours before 15:00 is stored as 11:00 on the
        // previous day.
        String lastRefresh = format.format(new Date(now - 28 * 3600 * 1000L));
        app.getSharedPreferences("CurrentTimePrefs", 0).edit().putString("CurrentTimeKey", lastRefresh).commit();

        // a lock screen starts it on each screen broadcast
        runTimer(TimeService.class);

        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(ProductService.class.getName(), fetch.getComponent().getClassName());
        assertEquals("New", fetch.getStringExtra("Service"));
        String rewritten = app.getSharedPreferences("CurrentTimePrefs", 0).getString("CurrentTimeKey", "");
        assertNotEquals(lastRefresh, rewritten);
        // Both sides are passed through the same seconds-only format, so the rewritten time must
        // be within a minute of now.
        assertTrue(Math.abs(format.parse(rewritten).getTime() - format.parse(format.format(new Date())).getTime()) < 60000);

        // the service's next check, four hours on: within the day of the rewritten time
        Service timeService = started(TimeService.class);
        // The timer task is an inner class, so its constructor takes the TimeService instance.
        // Running it directly stands in for the wait until the next check.
        Class<?> task = Class.forName(TimeService.class.getName() + "$TimeDisplayTimerTask");
        java.lang.reflect.Constructor<?> constructor = task.getDeclaredConstructor(TimeService.class);
        constructor.setAccessible(true);
        ((Runnable) constructor.newInstance(timeService)).run();
        shadowOf(Looper.getMainLooper()).idle();
        // No second fetch, because the time written a moment ago is within the day.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dailyRefreshWithNoStoredTimeStartsTheFetchAndStoresTheTime() {
        runTimer(TimeService.class);

        assertEquals(ProductService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With nothing stored, the check starts the fetch and also writes the current time.
        assertFalse(app.getSharedPreferences("CurrentTimePrefs", 0).getString("CurrentTimeKey", "").isEmpty());
    }

    @Test
    public void timerServicesEndTheirTimersWhenDestroyed() throws InterruptedException {
        for (Class<? extends Service> cls : List.of(MyService.class, TimerProductService.class, TimeService.class)) {
            // Threads are listed before create, so the new "Timer-" thread (java.util.Timer's
            // default name) is the one absent from this set.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            ServiceController<? extends Service> service = Robolectric.buildService(cls).create();
            AppHost.services.add(service.get());
            Thread timer = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                    timer = thread;
                }
            }
            service.destroy();
            // If create started no matching thread, timer stays null and the join fails the test.
            timer.join(2000);
            // The simple class name in the message tells which of the three services kept its
            // timer alive.
            assertFalse(cls.getSimpleName(), timer.isAlive());
        }
    }

    @Test
    public void dailyRefreshStartsNothingWithinTheDay() {
        // The time is stored in the same local format the service parses, so less than a day has
        // passed.
        String now = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        app.getSharedPreferences("CurrentTimePrefs", 0).edit().putString("CurrentTimeKey", now).commit();

        runTimer(TimeService.class);

        assertNull(shadowOf(app).getNextStartedService());
        // The stored time is left as it was when nothing is started.
        assertEquals(now, app.getSharedPreferences("CurrentTimePrefs", 0).getString("CurrentTimeKey", ""));
    }

    @Test
    public void firstLaunchReportsTheInstallOnce() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        // The launch path runs without the adapter that signIn set.
        ReusableClass.sDba = null;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        AppHost.open(launch);
        AppHost.pass(300);
        assertTrue(shadowOf(started(InstallAppService.class)).isStoppedBySelf());
        // The first entry logged under this tag must be "Finished", and no toast is shown.
        assertTrue(ShadowLog.getLogsForTag("App install service").get(0).msg.equals("Finished"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Services recorded so far are cleared, so only what the second launch starts is searched.
        // Finding no InstallAppService shows the install is reported once.
        AppHost.services.clear();
        AppHost.open(launch);
        AppHost.pass(300);
        assertNull(started(InstallAppService.class));
    }

    @Test
    public void swapProductServicePostsItsFormAndLogsTheReply() {
        app.startService(new Intent(app, SwapProductService.class));
        AppHost.runServices();

        List<ShadowLog.LogItem> replies = ShadowLog.getLogsForTag("ERRsul");
        assertFalse(replies.isEmpty());
        // The reply logged under "ERRsul" must report status true and name the swapped image path.
        assertTrue(replies.get(0).msg, replies.get(0).msg.contains("\"status\":\"true\""));
        assertTrue(replies.get(0).msg.contains("/swap/2500009_265912-590d826b8ece3.jpg"));
        assertTrue(shadowOf(started(SwapProductService.class)).isStoppedBySelf());
    }

    /** Home screen, settings, "refresh products", as the user goes; the services run. */
    private void refreshProductsFromSettings() {
        Activity home = AppHost.open(new Intent(app, MainActivity.class));
        home.findViewById(R.id.btn_settings).performClick();
        Activity settings = AppHost.next(home);
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are matched by preference key rather than position, and the click passes the
            // row's own view as a user's tap would.
            if (item instanceof Preference && "refresh_prods".equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        // The services queued by the click run here, before the caller checks rows and
        // preferences.
        AppHost.runServices();
    }

    /** Lets a service's timer thread fire its first check and the main looper run it. */
    /**
     * Starts a timer service as the system does (as a lock screen or the fetch does) and runs its
     * first check. The service it starts is left for the test to see: its timer thread may post the
     * check while the start is still being run.
     */
    private static void runTimer(Class<? extends Service> cls) {
        // startCommand(0, 1) is the system's start call. The service is recorded so that started()
        // can return it.
        AppHost.services.add(Robolectric.buildService(cls).create().startCommand(0, 1).get());
        tick();
    }

    /** Waits (5 s at most) for the timer thread's post to the main looper, then runs it. */
    private static void tick() {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms while the main looper has nothing queued. After 5 s it gives up, and
        // idle then runs nothing, leaving the outcome to the caller's assertions.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the service and runs the request it sends on the download's own thread; the main looper stays still. */
    private void fetchWithoutTheMainLooper(Class<? extends Service> cls) {
        // Cleared so that the next started service is the request this service sends.
        shadowOf(app).clearStartedServices();
        AppHost.services.add(Robolectric.buildService(cls).create().get());
        Intent request = shadowOf(app).getNextStartedService();
        DownloadService download = Robolectric.buildService(DownloadService.class, request).create().get();
        // onStartCommand is called directly, and the work it queues runs when the looper held in
        // mServiceLooper is idled. The main looper is not touched.
        download.onStartCommand(request, 0, 1);
        shadowOf((Looper) ReflectionHelpers.getField(download, "mServiceLooper")).idle();
    }

    /** The product counts the fetches sent to the server, in order. */
    private static List<String> fetchCounts() {
        List<String> counts = new ArrayList<>();
        for (Intent intent : AppHost.started) {
            // Intents without an "action" map give null and are skipped.
            HashMap<String, String> action = (HashMap<String, String>) intent.getSerializableExtra("action");
            // Only "gettagproduct" requests count as fetches. Their "count" values are returned in
            // start order, for example "0", "3", "3".
            if (action != null && "gettagproduct".equals(action.get("action"))) {
                counts.add(action.get("count"));
            }
        }
        return counts;
    }

    private static Service started(Class<? extends Service> cls) {
        // Returns the first service of exactly this class (subclasses do not match), or null if
        // none was recorded.
        for (Service service : AppHost.services) {
            if (service.getClass() == cls) {
                return service;
            }
        }
        return null;
    }

    /**
     * Matches on the "id" key. A missing id fails the test, and the message lists every product
     * found.
     */
    private static HashMap<String, String> product(List<HashMap<String, String>> products, String id) {
        for (HashMap<String, String> product : products) {
            if (id.equals(product.get("id"))) {
                return product;
            }
        }
        throw new AssertionError("no product " + id + " in " + products);
    }
}
