/*
 * Tests the floating chat head service HeadServiceIntex and the full-screen product panel it
 * opens, under Robolectric, with Host standing in for the system. Each test logs a user in through
 * Host.loggedIn, starts the head with the restart broadcast, then touches the windows the service
 * adds to the window manager. Host.pass runs pending service starts, advances the main looper, and
 * runs services again, recording every start and any "action" map sent so server requests can be
 * checked through sent. Outcomes are read from window views, started intents, the notification,
 * shared preferences and the static database ReusableClass.sDba.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelix.store.lite.LockScreen.ShopService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.notification.HeadServiceIntex;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9, jobs 1 and 2: the chat head (HeadServiceIntex) and its full-screen panel. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh Host with its own
     * random uid and phone.
     */
    private final Host host = new Host();

    @Before
    public void loggedIn() {
        host.loggedIn();
    }

    /**
     * A long press of 700 ms shows the remove target; dropping the bubble on it stops the service,
     * removes the bubble and posts notification 1, whose content intent starts the head again.
     */
    @Test
    public void bubbleDroppedOnRemoveTargetStopsAndItsNotificationStartsItAgain() {
        host.startChatHead();
        View bubble = host.window(R.id.chathead_img);
        assertTrue(bubble.isShown());
        View head = bubble.getRootView();
        // The head is a TYPE_SYSTEM_ALERT window, so it floats above other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ((WindowManager.LayoutParams) head.getLayoutParams()).type);
        Point screen = host.screen();

        host.touch(head, MotionEvent.ACTION_DOWN, 30, 130);
        host.pass(700); // a long press shows the remove target
        assertTrue(host.window(R.id.remove_img).isShown());
        // Drop point is bottom centre, 20 px above the screen edge, where the remove target is
        // expected.
        host.touch(head, MotionEvent.ACTION_MOVE, screen.x / 2, screen.y - 20);
        host.touch(head, MotionEvent.ACTION_UP, screen.x / 2, screen.y - 20);
        host.pass(0);

        assertFalse(host.running.containsKey(HeadServiceIntex.class.getName()));
        assertNull(host.window(R.id.chathead_img));
        Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Easy Shortcuts", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Click to enable service", n.extras.getString(Notification.EXTRA_TEXT));

        // send() throws CanceledException for a cancelled intent; that becomes a test failure.
        try {
            n.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        host.pass(0);
        assertTrue(host.running.containsKey(HeadServiceIntex.class.getName()));
        assertTrue(host.window(R.id.chathead_img).isShown());
    }

    @Test
    public void tapOnBubbleOpensPanelWithProductClockDateAndBattery() {
        // Sent sticky before the head starts, so the panel's battery receiver gets it on
        // registering: level 57 of scale 100 shows as "57%" and a progress of 57.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        host.startChatHead();
        View panel = host.openPanel();

        String title = ((TextView) panel.findViewById(R.id.prodname)).getText().toString();
        // product returns null when the shown title matches no stored product; the message then
        // prints the title.
        HashMap<String, String> product = host.product(title);
        assertNotNull("shown: " + title, product);
        assertEquals("Rs." + product.get("price"), text(panel, R.id.prodprice));
        assertEquals(new SimpleDateFormat("hh").format(new Date()), text(panel, R.id.txthour));
        assertEquals(new SimpleDateFormat("EEE, d MMM").format(new Date()), text(panel, R.id.textdate));
        assertEquals("57%", text(panel, R.id.tv_percentage));
        assertEquals(57, ((ProgressBar) panel.findViewById(R.id.pb)).getProgress());
        assertTrue(panel.findViewById(R.id.prodimage).isShown());
    }

    /**
     * The reversed hook is expected to match poorly, so nothing launches and the PIN icon is
     * offered; a fresh panel then takes HOOK_AGAIN, a wobbled copy of the saved hook, which
     * launches the mail app and closes the panel.
     */
    @Test
    public void panelGestureOpensTheAppSavedUnderIt() {
        host.installApp("com.example.mail");
        host.saveShortcut("com.example.mail", Host.HOOK);
        host.startChatHead();
        View panel = host.openPanel();

        host.draw(panel.findViewById(R.id.lock_overlay), Host.reversed(Host.HOOK)); // poor match: the PIN icon is offered
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.click(panel.findViewById(R.id.password));
        assertTrue(panel.findViewById(R.id.pass_code_view).isShown());

        panel = host.openPanel();
        host.draw(panel.findViewById(R.id.lock_overlay), Host.HOOK_AGAIN);
        Intent launch = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.example.mail", launch.getComponent().getPackageName());
        assertFalse(panel.isShown());
    }

    /**
     * Three PIN stores are set: "Package" maps app PINs to packages, MyPinLockValue/PinLockKey
     * holds the phone-lock PIN, and MyPinValue/PinCreatedKey the recovery PIN. A wrong PIN
     * switches the pad to recovery, where only the recovery PIN closes it.
     */
    @Test
    public void pinPadOpensTheAppOfItsPinOrClosesThePanel() {
        host.installApp("com.example.mail");
        host.saveShortcut("com.example.mail", Host.HOOK);
        host.prefs("Package").edit().putString("1234", "com.example.mail").commit();
        host.prefs("MyPinLockValue").edit().putString("PinLockKey", "4321").commit();
        host.prefs("MyPinValue").edit().putString("PinCreatedKey", "9999").commit();
        host.startChatHead();

        View panel = host.openPinPad();
        host.typePin(panel, "1234");
        assertEquals("com.example.mail", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(panel.isShown());

        panel = host.openPinPad();
        host.typePin(panel, "4321"); // the phone-lock PIN
        assertFalse(panel.isShown());

        panel = host.openPinPad();
        host.typePin(panel, "5555");
        assertTrue(panel.isShown());
        assertEquals("Enter your recovery password", text(panel, R.id.promptview));
        host.typePin(panel, "4321"); // now only the recovery PIN opens
        assertTrue(panel.isShown());
        host.typePin(panel, "9999");
        assertFalse(panel.isShown());
        assertNull(shadowOf(host.app).getNextStartedActivity());

        panel = host.openPinPad(); // the next panel's pad takes the app PINs again
        host.typePin(panel, "1234");
        assertEquals("com.example.mail", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * With the browser package marked "1" in AppLocked, Buy does nothing and the panel stays; at
     * "0" it starts GestureActivity with the product link as "url" and closes the panel.
     */
    @Test
    public void buyOpensTheProductPageUnlessChromeIsLocked() {
        host.startChatHead();
        View panel = host.openPanel();
        HashMap<String, String> product = host.product(text(panel, R.id.prodname));

        host.prefs("AppLocked").edit().putString("com.android.chrome", "1").commit();
        host.click(panel.findViewById(R.id.btnbuy));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(panel.isShown());

        host.prefs("AppLocked").edit().putString("com.android.chrome", "0").commit();
        host.click(panel.findViewById(R.id.btnbuy));
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(product.get("link"), page.getStringExtra("url"));
        assertFalse(panel.isShown());
    }

    /**
     * Each tap toggles; pass(1000) lets the change settle before the heart icon and the "Liked" or
     * "" state stored under the product's cache id are checked.
     */
    @Test
    public void likeThenUnlikeTurnsTheHeartAndIsStored() {
        host.startChatHead();
        View panel = host.openPanel();
        String cacheId = host.product(text(panel, R.id.prodname)).get("id");
        ImageView heart = panel.findViewById(R.id.likemyprod);
        assertEquals(R.drawable.emptyheart, shadowOf(heart.getDrawable()).getCreatedFromResId());

        host.click(heart);
        host.pass(1000);
        assertEquals(R.drawable.filledheart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("Liked", ReusableClass.sDba.getproductsbycache(cacheId));
        assertEquals("You have liked this product.", text(panel, R.id.txterror));

        host.click(heart); // the second tap unlikes
        host.pass(1000);
        assertEquals(R.drawable.emptyheart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("", ReusableClass.sDba.getproductsbycache(cacheId));
        assertEquals("You have unliked this product.", text(panel, R.id.txterror));
    }

    @Test
    public void whatsAppShareSendsTheProductImageOrOpensWhatsAppsStorePage() {
        host.startChatHead();
        View panel = host.openPanel();
        HashMap<String, String> product = host.product(text(panel, R.id.prodname));
        host.click(panel.findViewById(R.id.Saveme)); // shows the share icons

        host.click(panel.findViewById(R.id.imgwatsapp));
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", store.getDataString());

        host.installApp("com.whatsapp");
        host.click(panel.findViewById(R.id.imgwatsapp));
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("file://" + product.get("image"), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(product.get("image")).isFile());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.jalrelix.store.lite"));
    }

    /**
     * Tagging one's own number is refused and sends no tagmanagerHandler request; a friend's
     * number sends that request and a sendsms request, and the field clears after 1600 ms.
     */
    @Test
    public void tagAFriendTagsThenTextsThem() {
        host.startChatHead();
        View panel = host.openPanel();
        HashMap<String, String> product = host.product(text(panel, R.id.prodname));
        EditText number = panel.findViewById(R.id.edttag);

        number.setText(host.phone); // oneself
        host.click(panel.findViewById(R.id.btntag));
        assertEquals("You can't able to tag yourself.\nPlease enter your friend mobile number.", text(panel, R.id.txterrortag));
        assertNull(host.sent("tagmanagerHandler"));

        // 100000000 + nextInt(899999999) spans 100000000 to 999999998, always nine digits, so the
        // friend gets ten digits starting with 8, never equal to the user's number, which starts
        // with 9.
        String friend = "8" + (100000000 + new Random().nextInt(899999999));
        number.setText(friend);
        host.click(panel.findViewById(R.id.btntag));
        HashMap<String, String> tag = host.sent("tagmanagerHandler");
        assertEquals(friend, tag.get("phone"));
        assertEquals(product.get("id"), tag.get("cache_id"));
        assertEquals(host.uid, tag.get("uid"));
        assertEquals("You have successfully tagged your friend..!", text(panel, R.id.txterrortag));
        HashMap<String, String> sms = host.sent("sendsms");
        assertEquals(friend, sms.get("phone"));
        assertTrue(sms.get("message").startsWith("Your friend " + host.phone + " has suggested this product for you " + product.get("link")));
        host.pass(1600);
        assertEquals("", number.getText().toString());
    }

    /**
     * The stores button starts ShopService with "service" set to "phonelock", which Host records
     * as "class:phonelock".
     */
    @Test
    public void storesAppLockAndShortcutButtonsOpenTheirScreens() {
        host.startChatHead();
        View panel = host.openPanel();

        host.click(panel.findViewById(R.id.btnstores));
        assertTrue(host.started.contains(ShopService.class.getName() + ":phonelock"));

        host.click(panel.findViewById(R.id.app_lock));
        assertEquals(AppLockActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        host.click(panel.findViewById(R.id.app_shortcuts));
        Intent list = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ApkListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("gesture", list.getStringExtra("locktype"));
    }

    /**
     * With the products table empty, a tap opens no panel. The same product is then stored alone,
     * with "10.00" among its fields, so the right arrow stays on it and is hidden.
     */
    @Test
    public void withoutProductsATapOpensNoPanelAndOneProductWithADecimalGiftBrowsesInPlace() {
        host.startChatHead();
        // Fetched before deleteproducts so its fields can be stored again below.
        HashMap<String, String> p = host.product("Green Summer Dress...");
        ReusableClass.sDba.deleteproducts();
        View head = host.window(R.id.chathead_img).getRootView();
        host.touch(head, MotionEvent.ACTION_DOWN, 30, 130);
        host.touch(head, MotionEvent.ACTION_UP, 30, 130);
        host.pass(0);
        assertNull(host.window(R.id.prodname));

        ReusableClass.sDba.insertProds(p.get("id"), p.get("title"), p.get("image"), p.get("mrp"), p.get("price"),
                p.get("link"), p.get("store"), "0", "10.00", "");
        View panel = host.openPanel();
        host.click(panel.findViewById(R.id.rightarrow));
        assertEquals("Green Summer Dress...", text(panel, R.id.prodname));
        assertFalse(panel.findViewById(R.id.rightarrow).isShown());
    }

    /**
     * Two taps must leave one panel, not two stacked; stopping the service must remove that panel
     * too.
     */
    @Test
    public void eachTapShowsOnePanelAndStoppingTheChatHeadTakesItAway() {
        host.startChatHead();
        host.openPanel();
        host.openPanel();
        int panels = 0;
        for (View root : host.windows()) {
            panels += root.findViewById(R.id.prodname) != null ? 1 : 0;
        }
        assertEquals(1, panels);
        host.app.stopService(new Intent(host.app, HeadServiceIntex.class));
        host.pass(0);
        assertNull(host.window(R.id.prodname));
    }

    /**
     * Visibility and focus are given by hand so the suggestion popup can show; the sleep lets the
     * filtering worker finish before the looper runs its results. The popup list is read through
     * the private mPopup field.
     */
    @Test
    public void aNumberTypedWithItsPlusSignIsSuggestedWithTheNumber() throws Exception {
        ReusableClass.sDba.insertContacts("Ravi Kumar", "+91 98765-43210");
        host.startChatHead();
        View panel = host.openPanel();
        panel.getViewRootImpl().dispatchAppVisibility(true); // the window manager shows and focuses the panel
        panel.getViewRootImpl().windowFocusChanged(true);
        host.pass(0);
        AutoCompleteTextView number = panel.findViewById(R.id.edttag);
        number.requestFocus();
        number.setText("+91");
        Thread.sleep(300); // the suggestions are filtered on a worker thread
        host.pass(300);
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(number, "mPopup")).getListView();
        assertEquals("+91 98765-43210", ((TextView) list.getChildAt(0).findViewById(R.id.lbl_name)).getText().toString());
    }

    /**
     * Asserts the view is shown first, so a hidden view fails the test instead of having its stale
     * text compared.
     */
    private static String text(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("not on screen: " + v, v.isShown());
        return ((TextView) v).getText().toString();
    }

    /**
     * The system's side for these tests: runs services through AppHost, keeps the starts it saw,
     * lets time pass, and gives touches to the windows the services add.
     */
    static class Host {
        /**
         * Service instances are shared with AppHost, so running reflects which services are live.
         */
        final Application app = RuntimeEnvironment.getApplication();
        final Map<String, Service> running = AppHost.running;
        /**
         * How far into AppHost.started has been recorded; runServices copies only newer starts, so
         * none is recorded twice.
         */
        private int seen;
        /** Every service start seen, as "class:service extra", and every server action sent. */
        final List<String> started = new ArrayList<>();
        final List<HashMap<String, String>> actions = new ArrayList<>();
        /**
         * 5000 + nextInt(90000) gives a uid from 5000 to 94999.
         */
        final String uid = String.valueOf(5000 + new Random().nextInt(90000));
        /**
         * "9" followed by nine digits from the same range as the friend's number, e.g. 9123456789.
         */
        final String phone = "9" + (100000000 + new Random().nextInt(899999999));

        /** A user logged in by phone, setup done (process count "1"). */
        void loggedIn() {
            // Each test assigns a new dbadapter to the static sDba, which the services and the
            // tests then share; the user row carries this Host's uid and phone.
            ReusableClass.sDba = new dbadapter(app);
            ReusableClass.sDba.insertUsers(uid, "chat", "secret1", "chat@example.com", phone, "", "active", "1", "0", "0", "0", "Male");
            ReusableClass.sDba.insertProcess("1");
            // the login's time stamp (PhoneLoginActivity), from which the daily product refresh counts
            prefs("CurrentTimePrefs").edit().putString("CurrentTimeKey",
                    new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).commit();
        }

        /** The restart broadcast (utils/restartreceiver) starts the chat head; it fetches products. */
        void startChatHead() {
            // The broadcast is restricted to this package with setPackage; pass(0) then runs the
            // service start and the product fetch it triggers.
            app.sendBroadcast(new Intent("com.zapstore.utils.restartreceiver").setPackage(app.getPackageName()));
            pass(0);
        }

        /**
         * Runs pending service starts, then records each new start as class plus its "service"
         * extra and keeps any "action" map for sent.
         */
        void runServices() {
            AppHost.runServices();
            for (Intent intent : AppHost.started.subList(seen, AppHost.started.size())) {
                started.add(intent.getComponent().getClassName() + ":" + intent.getStringExtra("service"));
                if (intent.hasExtra("action")) {
                    actions.add((HashMap<String, String>) intent.getSerializableExtra("action"));
                }
            }
            seen = AppHost.started.size();
        }

        /**
         * Services run before and after idling because idling can post work that starts more
         * services, and starting services can post more work.
         */
        void pass(long ms) {
            runServices();
            ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            runServices();
        }

        Point screen() {
            Point p = new Point();
            ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
            return p;
        }

        /**
         * The views the services added to the window manager, in the order added.
         */
        List<View> windows() {
            ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
            return wm.getViews();
        }

        /** The view of that id in the last window that holds one. */
        <T extends View> T window(int id) {
            T found = null;
            for (View root : windows()) {
                if (root.findViewById(id) != null) {
                    found = root.findViewById(id);
                }
            }
            return found;
        }

        /**
         * Down time and event time are equal; the event is recycled once dispatched.
         */
        void touch(View v, int action, float x, float y) {
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }

        /** A quick tap on the bubble opens the panel; returns the panel's root. */
        View openPanel() {
            View head = window(R.id.chathead_img).getRootView();
            touch(head, MotionEvent.ACTION_DOWN, 30, 130);
            touch(head, MotionEvent.ACTION_UP, 30, 130);
            pass(0);
            View panel = window(R.id.prodname).getRootView();
            assertTrue(panel.isShown());
            return panel;
        }

        /** The stored product of that shown title ("title..."). */
        HashMap<String, String> product(String shown) {
            // Titles are shown with "..." appended, so "Green Summer Dress..." matches a stored
            // title "Green Summer Dress".
            for (HashMap<String, String> p : ReusableClass.sDba.getproductsrandom()) {
                if (shown.equals(p.get("title") + "...")) {
                    return p;
                }
            }
            return null;
        }

        /** The last request of that action sent to the server. */
        HashMap<String, String> sent(String action) {
            HashMap<String, String> last = null;
            for (HashMap<String, String> a : actions) {
                if (action.equals(a.get("action"))) {
                    last = a;
                }
            }
            return last;
        }

        SharedPreferences prefs(String name) {
            return app.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        /** An installed app with a launcher activity. */
        void installApp(String pkg) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }

        /** A hook: down, right, then half way up. */
        static final float[][] HOOK = stroke(new float[][]{{40, 40}, {40, 240}, {240, 240}, {240, 140}}, 0);
        /** The hook as a hand draws it again: a little off. */
        static final float[][] HOOK_AGAIN = stroke(new float[][]{{40, 40}, {40, 240}, {240, 240}, {240, 140}}, 4);

        /**
         * Each segment gets 10 points at i/10 of its length, with ±wobble alternating on both
         * axes, then the last corner is added: HOOK has 3 × 10 + 1 = 31 points. With wobble 4,
         * segment 0 at i = 1 gives x = 40 + 0 − 4 = 36 and y = 40 + 200 / 10 − 4 = 56.
         */
        private static float[][] stroke(float[][] corners, float wobble) {
            List<float[]> points = new ArrayList<>();
            for (int c = 0; c < corners.length - 1; c++) {
                for (int i = 0; i < 10; i++) {
                    float off = i % 2 == 0 ? wobble : -wobble;
                    points.add(new float[]{corners[c][0] + (corners[c + 1][0] - corners[c][0]) * i / 10 + off,
                            corners[c][1] + (corners[c + 1][1] - corners[c][1]) * i / 10 + off});
                }
            }
            points.add(corners[corners.length - 1]);
            return points.toArray(new float[0][]);
        }

        /**
         * Same points in reverse order; the point arrays are shared, not copied.
         */
        static float[][] reversed(float[][] points) {
            float[][] r = new float[points.length][];
            for (int i = 0; i < points.length; i++) {
                r[i] = points[points.length - 1 - i];
            }
            return r;
        }

        /** An app shortcut gesture as the shortcut screen saves it: named by the app's package. */
        void saveShortcut(String pkg, float[][] points) {
            ArrayList<GesturePoint> stroke = new ArrayList<>();
            for (int i = 0; i < points.length; i++) {
                stroke.add(new GesturePoint(points[i][0], points[i][1], i * 10));
            }
            Gesture gesture = new Gesture();
            gesture.addStroke(new GestureStroke(stroke));
            File file = new File(app.getFilesDir(), "shortcuts");
            GestureLibrary library = GestureLibraries.fromFile(file);
            library.addGesture(pkg, gesture);
            assertTrue(library.save());
            app.getSharedPreferences("MyPrefs", Context.MODE_MULTI_PROCESS).edit().putString("filepathKey", file.getPath()).commit();
        }

        /** Draws one stroke through the points on a gesture overlay, then lets it be recognised. */
        void draw(View overlay, float[][] points) {
            touch(overlay, MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
            for (int i = 1; i < points.length; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                touch(overlay, MotionEvent.ACTION_MOVE, points[i][0], points[i][1]);
            }
            touch(overlay, MotionEvent.ACTION_UP, points[points.length - 1][0], points[points.length - 1][1]);
            pass(1000);
        }

        /** Opens the panel, fails a gesture (the PIN icon is offered) and taps the PIN icon. */
        View openPinPad() {
            View panel = openPanel();
            draw(panel.findViewById(R.id.lock_overlay), reversed(HOOK));
            click(panel.findViewById(R.id.password));
            pass(100);
            assertTrue(panel.findViewById(R.id.pass_code_view).isShown());
            return panel;
        }

        /** Taps the digits on the PIN pad (3x4 keys below a quarter-height row of dots). */
        void typePin(View panel, String digits) {
            View pad = panel.findViewById(R.id.pass_code_view);
            float w = pad.getWidth(), h = pad.getHeight();
            assertTrue(w > 0 && h > 0);
            for (char d : digits.toCharArray()) {
                int key = d == '0' ? 10 : d - '1';
                float x = (key % 3 + 0.5f) * w / 3, y = h / 4 + (key / 3 + 0.5f) * (3 * h / 4) / 4;
                touch(pad, MotionEvent.ACTION_DOWN, x, y);
                touch(pad, MotionEvent.ACTION_UP, x, y);
            }
            pass(0);
        }

        /**
         * Asserts the view is shown, then clicks and runs pending work so its effects are visible
         * to the caller.
         */
        void click(View v) {
            assertTrue("not on screen: " + v, v.isShown());
            v.performClick();
            pass(0);
        }
    }
}
