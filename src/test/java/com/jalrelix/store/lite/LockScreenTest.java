/*
 * Robolectric tests that drive the lock screen (LockScreen.KitkatService) the way the app and the
 * system do. startLockScreen seeds the database and preferences, writes the gesture libraries,
 * registers a launcher for NOTES and a sticky battery broadcast, then starts KitkatService and
 * takes it from AppHost.services. screenOn and screenOff send the screen broadcasts, and screenOn
 * captures the overlay from the service's mView field. The remaining helpers tap, drag, draw
 * gestures and patterns and type PINs on that captured view, and the assertions read its
 * visibility and the activities and services the shadow application recorded. Every test calls
 * startLockScreen and then screenOn before it touches a view, because view() reads the captured
 * screen field.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelix.store.lite.LockScreen.KitkatService;
import com.jalrelix.store.lite.LockScreen.ShopService;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.notification.NotificationService;
import com.jalrelix.store.lite.timer.ProductService;
import com.jalrelix.store.lite.timer.StoreService;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lock screen (LockScreen.KitkatService) as the app starts it and as the system drives it:
 * screen-on/off broadcasts, and the overlay used by taps, drags, gestures and the PIN keypad.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public class LockScreenTest {
    /**
     * Target package of the saved shortcut gesture, the pattern "1478" and the PIN "5678"; a
     * launcher activity is registered for it in startLockScreen so that opening it resolves.
     */
    private static final String NOTES = "com.example.notes";
    // the phone gesture as stored, and as the user draws it again
    private static final float[][] UNLOCK = {{40, 20}, {40, 120}, {200, 120}};
    /**
     * The drawn copies are off by a few pixels at each corner, so unlocking depends on gesture
     * recognition rather than an exact match of points.
     */
    private static final float[][] UNLOCK_DRAWN = {{45, 25}, {42, 118}, {190, 125}};
    // the shortcut gesture saved for NOTES, as stored and as drawn
    private static final float[][] SHORTCUT = {{40, 20}, {200, 20}, {40, 120}, {200, 120}};
    /**
     * A Z-shaped stroke (right, diagonal back, right) that differs from the L-shaped UNLOCK, so
     * the two gestures are told apart by shape.
     */
    private static final float[][] SHORTCUT_DRAWN = {{45, 22}, {195, 25}, {45, 118}, {205, 122}};
    /**
     * The same three corners as UNLOCK in reverse order, so the shape matches but the stroke
     * direction is opposite, and it must not unlock.
     */
    private static final float[][] WRONG = {{200, 120}, {40, 120}, {40, 20}};

    /**
     * The Robolectric application for this test; every broadcast, preference and started intent
     * goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this records how many services earlier tests
     * left in the shared static list; the KitkatService started here therefore sits at this index.
     */
    private final int first = AppHost.services.size();
    /**
     * Set by startLockScreen; tests also use it to read and change stored products, contacts and
     * gallery rows.
     */
    private dbadapter db;
    /**
     * The running lock service; screenOn and some tests read its mView field by reflection.
     */
    private KitkatService lock;
    /**
     * The overlay view, captured again on every screenOn; view() and text() look up children in
     * it, so it stays null until the screen has come on.
     */
    private View screen;
    /**
     * When left null, startLockScreen writes a default library holding only NOTES's gesture; a
     * test sets it before startLockScreen to supply another file.
     */
    private String shortcuts; // the shortcut library (MyPrefs/filepathKey); by default one with NOTES's gesture

    /**
     * The state login, setup and a product fetch leave (a user, three products with their images
     * downloaded, PINs, pattern and gestures saved), then KitkatService started as MyService starts it.
     */
    private void startLockScreen(String option) {
        // A fresh adapter over the app database, kept in the db field for the test body.
        db = new dbadapter(app);
        // The user's phone number 9876543210 comes back later: tagging that number is refused, and
        // the SMS text names it as the sender.
        db.insertUsers("1", "demo", "secret1", "demo@example.com", "9876543210", "", "active", "1", "0", "0", "0", "Male");
        // The three products cover the three price cases the tests assert: a discounted price (399
        // under an MRP of 799, shown as "Rs.399"), a price of "0.00" (the MRP "Rs.1499" is shown),
        // and both zero (the price view is hidden).
        product("9001", "Red Cotton T-Shirt", "product1.png", "799", "399");
        product("9002", "Green Summer Dress", "product2.png", "1499", "0.00");
        product("9003", "Blue Denim Jacket", "product3.png", "0.00", "0.00");
        // The current time is stored with a day-first, 24-hour pattern as the CurrentTimeKey
        // value.
        prefs("CurrentTimePrefs").putString("CurrentTimeKey", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).commit();
        // "Gestures" or "Swipe"; the tests show that Swipe mode unlocks by an upward drag and that
        // shortcut gestures still work in both modes.
        prefs("mOptionType").putString("Option", option).commit();
        // 1234 is the phone PIN that unlocks; 4321 is the recovery PIN, which is only accepted
        // after a wrong PIN brings up the recovery prompt.
        prefs("MyPinLockValue").putString("PinLockKey", "1234").commit();
        prefs("MyPinValue").putString("PinCreatedKey", "4321").commit();
        // Maps a typed pattern or PIN to its action: pattern "12369" to PhonePattern, which
        // unlocks, and pattern "1478" or PIN "5678" to opening NOTES.
        prefs("Package").putString("12369", "PhonePattern").putString("1478", NOTES).putString("5678", NOTES).commit();
        // Lock_gesture points to a library that holds one gesture named "phonelock"; filepathKey
        // points to the shortcut library, whose entry names are package names.
        prefs("MyPrefs").putString("Lock_gesture", library("user_lock_gesture.txt", "phonelock", UNLOCK))
                .putString("filepathKey", shortcuts != null ? shortcuts : library("drawing.txt", NOTES, SHORTCUT)).commit();
        // Without a launcher entry for NOTES, the shortcut, pattern and PIN tests would have no
        // activity to open for that package.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = NOTES;
        launcher.activityInfo.name = NOTES + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(NOTES), launcher);
        // the system's part: the battery state is sticky
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // The service is only queued here; AppHost.runServices creates and runs it, after which it
        // is found at index first.
        app.startService(new Intent(app, KitkatService.class));
        AppHost.runServices();
        lock = (KitkatService) AppHost.services.get(first);
    }

    /**
     * Fetches the product image and stores the product; the URL stored for each product is the
     * link that the Buy, share and Facebook tests expect back.
     */
    private void product(String id, String title, String image, String mrp, String price) {
        // The returned path is saved as the product's image; the share test later expects it as a
        // file URI in EXTRA_STREAM.
        String path = new DownloadAndReadImage(Config.ZAPSTORE_LOCK_IMAGE_URL + image).downloadBitmapImage();
        db.insertProds(id, title, path, mrp, price, Config.ZAPSTORE_SERVER + "stores/shopone?product=" + id,
                Config.ZAPSTORE_LOCK_STORE_URL + "shopone", "0", "0", "");
    }

    private SharedPreferences.Editor prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    /**
     * Builds one single-stroke gesture from the corners (interpolated by line, with points 20 ms
     * apart), saves it under name in a library file below .zapgest, and returns the absolute path
     * to store in preferences.
     */
    private String library(String file, String name, float[][] corners) {
        File path = new File(app.getFilesDir(), ".zapgest/" + file);
        // The .zapgest folder may not exist yet, and the library's save writes straight into it.
        path.getParentFile().mkdirs();
        ArrayList<GesturePoint> points = new ArrayList<>();
        float[][] line = line(corners);
        for (int i = 0; i < line.length; i++) {
            points.add(new GesturePoint(line[i][0], line[i][1], i * 20));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        GestureLibrary library = GestureLibraries.fromFile(path);
        library.addGesture(name, gesture);
        library.save();
        return path.getAbsolutePath();
    }

    /**
     * Sends SCREEN_ON, reads the overlay from the service, and, only if it has been attached to a
     * window, plays the window manager's part of making it visible and focused.
     */
    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.pass(0);
        // Read again on every screen-on so that screen is the view the service holds now, not one
        // from an earlier cycle.
        screen = ReflectionHelpers.getField(lock, "mView");
        // The view has no root when the service did not add it to a window, as happens when no
        // products are stored.
        if (screen.getViewRootImpl() != null) {
            // the window manager's part: the new window is shown and focused
            screen.getViewRootImpl().dispatchAppVisibility(true);
            screen.getViewRootImpl().windowFocusChanged(true);
        }
        AppHost.pass(20);
    }

    /**
     * Sends SCREEN_OFF; the tests show that this removes the overlay and the stores window.
     */
    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.pass(20);
    }

    /**
     * Looks up a child of the captured overlay; it needs screenOn to have run first.
     */
    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Expands corners into points by adding 10 evenly spaced points on each segment and then the
     * last corner. For example, {40,20} to {40,120} gives y = 20, 30, ... 110 and then (40,120);
     * UNLOCK's three corners give 2 × 10 + 1 = 21 points.
     */
    private static float[][] line(float[][] corners) {
        ArrayList<float[]> out = new ArrayList<>();
        for (int c = 1; c < corners.length; c++) {
            for (int i = 0; i < 10; i++) {
                float f = i / 10f;
                out.add(new float[]{corners[c - 1][0] + (corners[c][0] - corners[c - 1][0]) * f,
                        corners[c - 1][1] + (corners[c][1] - corners[c - 1][1]) * f});
            }
        }
        out.add(corners[corners.length - 1]);
        return out.toArray(new float[0][]);
    }

    /**
     * Dispatches one touch sequence: DOWN at the first point, a MOVE for each later point 20 ms
     * apart, and UP at the last point. A single-point array gives a DOWN and UP at the same spot,
     * which is a tap; typePin relies on this.
     */
    private static void drag(View v, float[][] points) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 20, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** Draws on the gesture area, then lets the overlay's fade-out pass (it reports the gesture then). */
    private void drawGesture(float[][] corners) {
        // The gesture area is the lock_overlay child, and the points are interpolated so the
        // stroke is dense enough to be recognised.
        drag(view(R.id.lock_overlay), line(corners));
        // The gesture is only reported after the overlay's fade-out, so the looper must run past
        // that fade before any assertion.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /** Drags over the dots of the pattern ("1".."9" row by row), then waits the 500 ms the code waits. */
    private void drawPattern(String dots) {
        // Each dot is the centre of one cell in a 3×3 grid over the pattern view. For a 300×300
        // view, "6" gives d = 5, column 2 and row 1, so the point is (250, 150).
        View pattern = view(R.id.pattern);
        float[][] points = new float[dots.length()][];
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '1';
            points[i] = new float[]{(dot % 3) * pattern.getWidth() / 3f + pattern.getWidth() / 6f,
                    (dot / 3) * pattern.getHeight() / 3f + pattern.getHeight() / 6f};
        }
        drag(pattern, points);
        // 600 ms covers the 500 ms the lock waits after a pattern before it acts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Taps the PIN keypad's keys (1 2 3 / 4 5 6 / 7 8 9 / _ 0 DEL below the dots). */
    private void typePin(String pin) {
        // Lets pending layout and posted work run before the pad's width and height are read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View pad = view(R.id.pass_code_view);
        for (char c : pin.toCharArray()) {
            // Keys 1–9 map to indexes 0–8, row by row; '0' maps to index 10, which is row 3,
            // column 1.
            int key = c == '0' ? 10 : c - '1';
            float x = (key % 3 + 0.5f) * pad.getWidth() / 3f;
            // The top quarter of the pad holds the entered-digit dots, and the remaining three
            // quarters are split into four key rows. For '0', x = 1.5w/3 = w/2 and y = h/4 + 3.5 ×
            // (3h/4)/4 = 29h/32.
            float y = pad.getHeight() / 4f + (key / 3 + 0.5f) * (pad.getHeight() * 3 / 4f) / 4f;
            drag(pad, new float[][]{{x, y}});
        }
        // Runs the work that the last key tap posted, so the unlock or prompt is visible to the
        // assertion that follows.
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
    }

    /**
     * A view counts as shown only while the shadow window manager still lists it as added.
     */
    private boolean onWindow(View view) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(view);
    }

    /**
     * Consumes the next started activity, so each call reads a different intent. It prefers the
     * intent's package (as a launch intent built with setPackage has) and otherwise uses the
     * component's package.
     */
    private String openedPackage() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getPackage() != null ? next.getPackage() : next.getComponent().getPackageName();
    }

    @Test
    public void screenOnShowsProductCardAndScreenOffRemovesIt() {
        startLockScreen("Gestures");
        screenOn();
        assertTrue(onWindow(screen));
        // The collected texts are printed so that a failing test shows what the card actually
        // held.
        String texts = AppHost.texts(screen);
        System.out.println("Lock screen: " + texts);
        // The title is shown with "..." appended, followed by the discounted price of the first
        // product.
        assertTrue(texts, texts.contains("Red Cotton T-Shirt... | Rs.399"));
        assertTrue(texts, texts.contains("76%"));
        assertEquals(new SimpleDateFormat("EEE, d MMM").format(new Date()), text(R.id.textdate));
        assertEquals(new SimpleDateFormat("hh").format(new Date()), text(R.id.txthour));
        assertTrue(((ImageView) view(R.id.prodimage)).getDrawable() instanceof BitmapDrawable);

        screenOff();
        assertFalse(onWindow(screen));

        // no products stored: the screen stays as it is
        db.deleteproducts();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.pass(20);
        // The field is read directly here because screenOn would fail without an attached view;
        // with no products, the view is never added.
        assertFalse(onWindow((View) ReflectionHelpers.getField(lock, "mView")));
    }

    @Test
    public void aLockScreenStartedAgainShowsOneWindow() {
        startLockScreen("Gestures");
        // A second start, as the keep-alive timer sends, must not add a second overlay window.
        lock.onStartCommand(new Intent(app, KitkatService.class), 0, 2); // as MyService's timer does
        screenOn();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
    }

    @Test
    public void swipeUpFromTheBottomUnlocksInSwipeMode() {
        startLockScreen("Swipe");
        screenOn();
        // on the bare bottom strip between the App Lock and Buy buttons
        float x = (view(R.id.app_lock).getRight() + view(R.id.btnbuy).getLeft()) / 2f;
        // Five pixels above the bottom edge, so the drag starts inside the bottom strip.
        float bottom = screen.getHeight() - 5;
        // A short downward drag within the strip must leave the screen locked.
        drag(screen, new float[][]{{x, bottom - 20}, {x, bottom}});
        assertEquals(View.VISIBLE, screen.getVisibility());

        // An upward drag from the bottom unlocks in Swipe mode, which hides the overlay and stops
        // ProductService.
        drag(screen, new float[][]{{x, bottom}, {x, 300}});
        assertEquals(View.GONE, screen.getVisibility());
        assertEquals(new ComponentName(app, ProductService.class), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void aNewUsersPhoneGestureUnlocksAndAnUnknownOneDoesNot() throws Exception {
        // no shortcut saved: the shortcut library is raw/drawing as the setup wizard copies it
        File shipped = new File(app.getFilesDir(), "drawing.txt");
        Files.copy(app.getResources().openRawResource(R.raw.drawing), shipped.toPath());
        shortcuts = shipped.getPath();
        startLockScreen("Gestures");
        screenOn();
        // The reversed stroke is rejected, and the overlay stays visible.
        drawGesture(WRONG);
        assertEquals(View.VISIBLE, screen.getVisibility());
        drawGesture(UNLOCK_DRAWN);
        assertEquals(View.INVISIBLE, screen.getVisibility());
        // An unlock by the phone gesture opens nothing; only a shortcut gesture starts an
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shortcutGestureOpensItsAppInGesturesAndInSwipeMode() {
        startLockScreen("Gestures");
        screenOn();
        // The Z-shaped stroke matches NOTES's shortcut, so NOTES opens and the overlay is hidden.
        drawGesture(SHORTCUT_DRAWN);
        assertEquals(NOTES, openedPackage());
        assertEquals(View.INVISIBLE, screen.getVisibility());

        // The new mode is stored and the screen is cycled, so the next lock screen is shown in
        // Swipe mode.
        prefs("mOptionType").putString("Option", "Swipe").commit();
        screenOff();
        screenOn();
        drawGesture(SHORTCUT_DRAWN);
        assertEquals(NOTES, openedPackage());
        assertEquals(View.INVISIBLE, screen.getVisibility());
    }

    @Test
    public void phonePatternUnlocksAndPatternOfAnAppOpensIt() {
        startLockScreen("Gestures");
        screenOn();
        drawPattern("12369");
        // An unlock by pattern leaves the overlay GONE, whereas gesture and PIN unlocks leave it
        // INVISIBLE.
        assertEquals(View.GONE, screen.getVisibility());

        screenOff();
        screenOn();
        // "1478" is mapped to NOTES in the Package preferences, so this unlocks and opens NOTES.
        drawPattern("1478");
        assertEquals(View.GONE, screen.getVisibility());
        assertEquals(NOTES, openedPackage());
    }

    @Test
    public void fiveWrongPatternsLockThePatternFor30Seconds() {
        startLockScreen("Gestures");
        screenOn();
        for (int i = 0; i < 5; i++) {
            // "123" has no entry in the Package preferences, so each attempt counts as a wrong
            // pattern.
            drawPattern("123");
        }
        assertEquals(View.VISIBLE, view(R.id.countdownlay).getVisibility());
        assertEquals("Unlock after 30 seconds", text(R.id.cntdwntxt));
        // While the countdown is shown, even the correct pattern is ignored.
        drawPattern("12369");
        assertEquals(View.VISIBLE, screen.getVisibility());

        // the lockout outlasts turning the screen off and on
        screenOff();
        screenOn();
        assertEquals(View.VISIBLE, view(R.id.countdownlay).getVisibility());
        drawPattern("12369");
        assertEquals(View.VISIBLE, screen.getVisibility());

        // Once the 30 seconds have passed, the countdown hides and the correct pattern unlocks
        // again.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(View.GONE, view(R.id.countdownlay).getVisibility());
        drawPattern("12369");
        assertEquals(View.GONE, screen.getVisibility());
    }

    @Test
    public void phonePinUnlocks() {
        startLockScreen("Gestures");
        screenOn();
        assertTrue(view(R.id.password).isShown());
        // Two clicks on the password button are needed before the keypad shows; every PIN test
        // repeats them.
        view(R.id.password).performClick();
        view(R.id.password).performClick();
        assertTrue(view(R.id.pass_code_view).isShown());
        typePin("1234");
        assertEquals(View.INVISIBLE, screen.getVisibility());
    }

    @Test
    public void pinOfAnAppOpensItAndAWrongPinAsksForTheRecoveryPin() {
        startLockScreen("Gestures");
        screenOn();
        view(R.id.password).performClick();
        view(R.id.password).performClick();
        // "5678" is mapped to NOTES, so it acts like the shortcut gesture: NOTES opens and the
        // overlay hides.
        typePin("5678");
        assertEquals(NOTES, openedPackage());
        assertEquals(View.INVISIBLE, screen.getVisibility());

        screenOff();
        screenOn();
        view(R.id.password).performClick();
        view(R.id.password).performClick();
        // A PIN with no mapping does not unlock; the prompt switches to asking for the recovery
        // PIN.
        typePin("9999");
        assertEquals(View.VISIBLE, screen.getVisibility());
        assertEquals("Enter your recovery password", text(R.id.promptview));
        // At the recovery prompt the phone PIN is not accepted; only the recovery PIN 4321
        // unlocks.
        typePin("1234");
        assertEquals(View.VISIBLE, screen.getVisibility());
        typePin("4321");
        assertEquals(View.INVISIBLE, screen.getVisibility());

        screenOff();
        screenOn(); // the next lock screen's pad takes the phone PIN again
        view(R.id.password).performClick();
        view(R.id.password).performClick();
        typePin("1234");
        assertEquals(View.INVISIBLE, screen.getVisibility());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // no PIN typed is logged
            assertFalse(item.tag, List.of("5678", "4321", "1234").contains(item.msg));
        }
    }

    @Test
    public void arrowsBrowseTheProductsAndTheHeartLikesAndUnlikes() {
        startLockScreen("Gestures");
        db.getWritableDatabase().execSQL("UPDATE products SET GiftPrice = '10.00'"); // a gift with decimals
        screenOn();
        view(R.id.rightarrow).performClick();
        // The arrows step through the products in their stored order; the title shows with "..."
        // and the price of "0.00" falls back to the MRP.
        assertEquals("Green Summer Dress...", text(R.id.prodname));
        assertEquals("Rs.1499", text(R.id.prodprice));
        view(R.id.rightarrow).performClick();
        assertEquals("Blue Denim Jacket...", text(R.id.prodname));
        // With both prices zero, the price view is hidden, and the right arrow disappears on the
        // last product.
        assertEquals(View.INVISIBLE, view(R.id.prodprice).getVisibility());
        assertEquals(View.GONE, view(R.id.rightarrow).getVisibility());
        view(R.id.leftarrow).performClick();
        assertEquals("Green Summer Dress...", text(R.id.prodname));

        // The heart toggles: the first click stores "Liked" as the product's cache value and fills
        // the heart; the second click clears the value back to an empty string.
        view(R.id.likemyprod).performClick();
        AppHost.pass(1000);
        assertEquals(R.drawable.filledheart, heart());
        assertEquals("Liked", db.getproductsbycache("9002"));
        assertEquals("You have liked this product.", text(R.id.txterror));

        view(R.id.likemyprod).performClick();
        AppHost.pass(1000);
        assertEquals(R.drawable.emptyheart, heart());
        assertEquals("", db.getproductsbycache("9002"));
        assertEquals("You have unliked this product.", text(R.id.txterror));
    }

    /**
     * Identifies the heart by the drawable resource it was created from.
     */
    private int heart() {
        return shadowOf(((ImageView) view(R.id.likemyprod)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buyOpensTheShopOrWaitsForTheUnlockWhenChromeIsAppLocked() {
        startLockScreen("Gestures");
        // The first product's link, as product() stored it.
        String link = Config.ZAPSTORE_SERVER + "stores/shopone?product=9001";
        screenOn();
        // Buy opens ShopActivity with the product link in its "siteurl" extra.
        view(R.id.btnbuy).performClick();
        AppHost.pass(0);
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(link, shop.getStringExtra("siteurl"));

        // Once the browser package is marked as app-locked, Buy starts nothing; the link is handed
        // on only after the unlock gesture, to GestureActivity in its "url" extra.
        prefs("AppLocked").putString("com.android.chrome", "1").commit();
        view(R.id.btnbuy).performClick();
        AppHost.pass(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        drawGesture(UNLOCK_DRAWN);
        Intent later = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), later.getComponent().getClassName());
        assertEquals(link, later.getStringExtra("url"));
    }

    /**
     * Registers WhatsApp as installed so that the share choices offer it.
     */
    private void installWhatsApp() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
    }

    @Test
    public void shareTheProductOrTheAppByWhatsAppOrFacebook() {
        startLockScreen("Gestures");
        installWhatsApp();
        screenOn();
        // The share button reveals the WhatsApp and Facebook icons.
        view(R.id.Saveme).performClick();
        assertEquals(View.VISIBLE, view(R.id.imgwatsapp).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imgfb).getVisibility());

        view(R.id.imgwatsapp).performClick();
        Intent product = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", product.getPackage());
        assertEquals("image/*", product.getType());
        // The product is shared as an image, with the stored image path as a file URI.
        assertEquals("file://" + db.getproductsrandom().get(0).get("image"), product.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The store icon shares a recommendation text for the app rather than the product image.
        view(R.id.imgstore).performClick();
        Intent appShare = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", appShare.getPackage());
        assertTrue(appShare.getStringExtra(Intent.EXTRA_TEXT).startsWith("Let me recommend you this application"));

        view(R.id.imgfb).performClick();
        Intent facebook = shadowOf(app).getNextStartedActivity();
        // Facebook is addressed through its app's component, with the product link as the shared
        // text.
        assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
        assertEquals(Config.ZAPSTORE_SERVER + "stores/shopone?product=9001", facebook.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutFacebookTheWebSharerOpensAndAppLockedWhatsAppWaitsForTheUnlock() {
        startLockScreen("Gestures");
        installWhatsApp();
        // no Facebook app: starting it fails as on a device, a browser takes the sharer page
        String sharer = "https://www.facebook.com/sharer/sharer.php?u=" + Config.ZAPSTORE_SERVER + "stores/shopone?product=9001";
        // A browser that resolves the web sharer URL, so that the fallback view intent has a
        // target.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(sharer)), browser);
        // With activity checks on, starting the unresolved Facebook app fails as it would on a
        // device, which sends the code to the web sharer.
        shadowOf(app).checkActivities(true);
        screenOn();
        view(R.id.Saveme).performClick();
        view(R.id.imgfb).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(sharer, web.getDataString());

        // Checks are turned off again so the later starts are simply recorded.
        shadowOf(app).checkActivities(false);
        // WhatsApp is app-locked now, so its share waits for the unlock gesture and is then
        // started with the product link as text.
        prefs("AppLocked").putString("com.whatsapp", "1").commit();
        view(R.id.imgwatsapp).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        drawGesture(UNLOCK_DRAWN);
        Intent later = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", later.getPackage());
        assertEquals(Config.ZAPSTORE_SERVER + "stores/shopone?product=9001", later.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Runs the next service the app started, as AppHost does, but only that one. */
    private void runNextService() {
        // Builds and starts the service named by the next queued intent. For an IntentService,
        // onStartCommand only queues the work on its worker looper, so that looper is idled to run
        // it; the main looper is then idled for results posted back to the overlay.
        Intent intent = shadowOf(app).getNextStartedService();
        try {
            Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().get();
            service.onStartCommand(intent, 0, 1);
            if (service instanceof IntentService) {
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name is turned into a test failure.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Peeks without consuming, so repeated calls read the same queued request; the request map
     * travels in the "action" extra.
     */
    private HashMap<String, String> request() {
        return (HashMap<String, String>) shadowOf(app).peekNextStartedService().getSerializableExtra("action");
    }

    @Test
    public void tagAFriendChosenFromContactsSendsTheTagThenTheSms() throws Exception {
        startLockScreen("Gestures");
        // A random ten-digit number that starts with 9, stored in the contact as "+91
        // XXXXX-XXXXX". For example, 9123456789 is stored as "+91 91234-56789", yet choosing the
        // suggestion puts the plain 9123456789 into the field.
        String friend = "9" + String.format("%09d", new Random().nextInt(1000000000));
        db.insertContacts("Ravi Kumar", "+91 " + friend.substring(0, 5) + "-" + friend.substring(5));
        screenOn();
        AutoCompleteTextView number = (AutoCompleteTextView) view(R.id.edttag);
        number.requestFocus();
        number.setText("Ra");
        Thread.sleep(300); // the suggestions are filtered on a worker thread
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Down selects the first filtered suggestion, and Enter picks it.
        key(number, KeyEvent.KEYCODE_DPAD_DOWN);
        key(number, KeyEvent.KEYCODE_ENTER);
        assertEquals(friend, number.getText().toString());

        // Tagging queues a tagmanagerHandler request with the friend's number and the shown
        // product's id; only after that request has run does the success text show and the SMS
        // request get queued.
        view(R.id.btntag).performClick();
        assertEquals("tagmanagerHandler", request().get("action"));
        assertEquals(friend, request().get("phone"));
        assertEquals("9001", request().get("cache_id"));
        runNextService();
        assertEquals("You have successfully tagged your friend..!", text(R.id.txterrortag));
        assertEquals(View.VISIBLE, view(R.id.txterrortag).getVisibility());
        assertEquals("sendsms", request().get("action"));
        assertEquals(friend, request().get("phone"));
        assertTrue(request().get("message").startsWith("Your friend 9876543210 has suggested this product for you " + Config.ZAPSTORE_SERVER + "stores/shopone?product=9001"));
        AppHost.pass(1600);
        // After the wait, the tag panel closes on its own.
        assertEquals(View.GONE, view(R.id.taglayout).getVisibility());
    }

    /**
     * Sends a full key press, down then up, as a hardware key would.
     */
    private static void key(View view, int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void taggingYourOwnNumberIsRefused() {
        startLockScreen("Gestures");
        screenOn();
        ((TextView) view(R.id.edttag)).setText("9876543210");
        view(R.id.btntag).performClick();
        assertEquals("You can't able to tag yourself.\nPlease enter your friend mobile number.", text(R.id.txterrortag));
        // A refused tag queues no request at all.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void storesButtonShowsTheSavedStoresAndAStoreOpensItsSite() {
        startLockScreen("Gestures");
        // StoreService runs before the screen comes on; the stores window then lists "Shop One"
        // and "Shop Two".
        app.startService(new Intent(app, StoreService.class));
        AppHost.runServices();
        screenOn();
        view(R.id.btnstores).performClick();
        // The stores button queues a service marked with "service" = "phonelock"; the list size is
        // noted before running it so that the new ShopService is found at that index.
        assertEquals("phonelock", shadowOf(app).peekNextStartedService().getStringExtra("service"));
        int shopService = AppHost.services.size();
        AppHost.runServices();
        ShopService shop = (ShopService) AppHost.services.get(shopService);
        View stores = ReflectionHelpers.getField(shop, "mView");
        assertTrue(onWindow(stores));
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertTrue(AppHost.texts(stores), AppHost.texts(stores).contains("Shop One | Shop Two"));
        ListView list = stores.findViewById(R.id.shop_store_list);
        // Clicking the first store opens ShopActivity at the store URL plus the store's name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(Config.ZAPSTORE_LOCK_STORE_URL + "Shop One", site.getStringExtra("siteurl"));

        screenOff(); // stops the stores window
        assertFalse(onWindow(stores));
        // Screen-off also takes the stores service out of AppHost's running map.
        assertFalse(AppHost.running.containsKey(ShopService.class.getName()));
    }

    @Test
    public void galleryModeAlternatesAGalleryImageWithTheProduct() {
        startLockScreen("Gestures");
        // Turns gallery mode on; the gallery picture reuses the third product's image file.
        prefs("Gallery").putBoolean("gallerycheck", true).commit();
        db.insertGallery(db.getproductsrandom().get(2).get("image"));
        screenOn();
        // Screen-ons alternate: gallery picture, then product image, then gallery again.
        assertEquals(View.VISIBLE, view(R.id.mImgGallery).getVisibility());
        assertTrue(((ImageView) view(R.id.mImgGallery)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, view(R.id.prodimage).getVisibility());
        screenOff();
        screenOn();
        assertEquals(View.GONE, view(R.id.mImgGallery).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.prodimage).getVisibility());
        screenOff();
        screenOn();
        assertEquals(View.VISIBLE, view(R.id.mImgGallery).getVisibility());

        db.deletegallery(); // no picture left: the gallery turn shows without one
        screenOff();
        // Two more cycles bring the turn back to the gallery, which now shows with no picture
        // while the overlay is still on screen.
        screenOn();
        screenOff();
        screenOn();
        assertTrue(onWindow(screen));
        assertEquals(View.VISIBLE, view(R.id.mImgGallery).getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreensAndACallHidesTheLock() {
        startLockScreen("Gestures");
        screenOn();
        // Settings, App Lock and Shortcuts open their activities; Shortcuts passes "gesture" as
        // the lock type.
        view(R.id.settings).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        view(R.id.app_lock).performClick();
        assertEquals(AppLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        view(R.id.app_shortcuts).performClick();
        Intent shortcuts = shadowOf(app).getNextStartedActivity();
        assertEquals(ApkListActivity.class.getName(), shortcuts.getComponent().getClassName());
        assertEquals("gesture", shortcuts.getStringExtra("locktype"));

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call hides the overlay at once.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, screen.getVisibility());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // During the call, the home key brings the lock back with a hidelock button, which hides
        // it again; going idle shows the lock once more.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.pass(0);
        assertEquals(View.VISIBLE, screen.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.hidelock).getVisibility());
        view(R.id.hidelock).performClick();
        assertEquals(View.INVISIBLE, screen.getVisibility());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, screen.getVisibility());
    }

    @Test
    public void postedNotificationShowsOnTheLockScreen() {
        startLockScreen("Gestures");
        screenOn();
        // the system binds the listener once the user grants notification access
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        listener.onNotificationPosted(posted("com.example.chat", "Asha", "See you at 6"));
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals("Asha", text(R.id.titlenotify));
        assertEquals("See you at 6", text(R.id.textnotify));
        assertTrue(view(R.id.textnotify).isShown());

        // A notification from com.android.vending leaves the previously shown title unchanged.
        listener.onNotificationPosted(posted("com.android.vending", "Play Store", "3 apps updated"));
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals("Asha", text(R.id.titlenotify));
    }

    private StatusBarNotification posted(String pack, String title, String text) {
        Notification notification = new Notification.Builder(app, "default").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(text).build();
        // Wraps the notification as the system would post it, under the app's own user.
        return new StatusBarNotification(pack, pack, 1, null, 0, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    @Test
    public void withEveryShortcutDeletedThePhoneGestureStillUnlocks() {
        // Writes NOTES's shortcut and then removes it, leaving a saved but empty shortcut library.
        shortcuts = library("drawing.txt", NOTES, SHORTCUT);
        GestureLibrary saved = GestureLibraries.fromFile(shortcuts);
        saved.load();
        saved.removeEntry(NOTES);
        saved.save();
        startLockScreen("Gestures");
        screenOn();
        drawGesture(UNLOCK_DRAWN);
        assertEquals(View.INVISIBLE, screen.getVisibility());
    }

    @Test
    public void aNumberTypedWithItsPlusSignIsSuggestedFromTheContacts() throws Exception {
        startLockScreen("Gestures");
        // A contact whose number carries a plus sign, a space and a dash.
        db.insertContacts("Ravi Kumar", "+91 98765-43210");
        screenOn();
        AutoCompleteTextView number = (AutoCompleteTextView) view(R.id.edttag);
        number.requestFocus();
        number.setText("+91");
        Thread.sleep(300); // the suggestions are filtered on a worker thread
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The suggestion popup is the private mPopup of AutoCompleteTextView; its first row must
        // show the number exactly as stored.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(number, "mPopup")).getListView();
        assertEquals("+91 98765-43210", ((TextView) list.getChildAt(0).findViewById(R.id.lbl_name)).getText().toString());
    }
}
