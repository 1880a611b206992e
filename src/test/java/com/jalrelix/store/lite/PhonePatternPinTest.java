/*
 * Tests the phone pattern lock, the phone PIN lock and the recovery PIN through their set,
 * confirm, change and clear flows. Touches are simulated: drag walks a finger over the pattern
 * view's 3×3 dots, and type taps digits on the pass code keypad by computed position. Outcomes are
 * read from prompt titles, toasts, the preference files where each secret is stored, private view
 * fields read by reflection, and the activities and services recorded by AppHost. The recovery PIN
 * tests also check that the PIN never appears as a whole log message and which services are
 * started after a change.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amnix.materiallockview.MaterialLockView;
import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.LockScreen.KitkatService;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Phone pattern, phone PIN and recovery PIN: set, confirm, change, clear. */
@RunWith(RobolectricTestRunner.class)
public class PhonePatternPinTest {

    /**
     * Each test begins with the uid "1" user; the refusal test swaps in another uid.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInUser() {
        user("1");
    }

    @Test
    public void patternDrawnTwiceIsSaved() {
        // "firsttime" with action "usercat" means the flow ends by opening UserCategory for the
        // user.
        Activity lock = AppHost.open(new Intent(app, PatternPhoneLock.class).putExtra("creating", "firsttime").putExtra("action", "usercat"));
        assertEquals("Draw new pattern", text(lock, R.id.txtlocktitle));
        // Dots 1, 2, 3, then 6: the top row and then down to the middle of the right column.
        drag(lock, "1236");
        // Passing 600 ms lets the pattern view's timed reset run; see below, where Wrong turns
        // back to Correct after the same wait.
        AppHost.pass(600);
        assertEquals("Redraw your pattern", text(lock, R.id.txtlocktitle));
        drag(lock, "1236");

        assertEquals("Pattern drawn successfully!!", ShadowToast.getTextOfLatestToast());
        // The pattern string itself is the key in "Package", with "PhonePattern" as the value.
        assertEquals("PhonePattern", prefs("Package").getString("1236", ""));
        Activity next = AppHost.next(lock);
        assertEquals(UserCategory.class, next.getClass());
        assertEquals("1", next.getIntent().getStringExtra("uid"));
    }

    @Test
    public void patternWrongConfirmationShowsWrong() {
        Activity lock = AppHost.open(new Intent(app, PatternPhoneLock.class).putExtra("creating", "firsttime").putExtra("action", "usercat"));
        drag(lock, "1236");
        AppHost.pass(600);
        drag(lock, "1478");
        assertEquals(MaterialLockView.DisplayMode.Wrong, mode(lock));
        assertEquals("Please draw same pattern", ShadowToast.getTextOfLatestToast());
        // A mismatch saves nothing.
        assertTrue(prefs("Package").getAll().isEmpty());
        AppHost.pass(600);
        assertEquals(MaterialLockView.DisplayMode.Correct, mode(lock));
        assertNull(shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void patternChangeNeedsCurrentPattern() {
        prefs("Package").edit().putString("1236", "PhonePattern").commit();
        // "Next" asks for the current pattern first; action "home" ends on MainActivity.
        Activity lock = AppHost.open(new Intent(app, PatternPhoneLock.class).putExtra("creating", "Next").putExtra("action", "home"));
        assertEquals("Draw Current Pattern", text(lock, R.id.txtlocktitle));
        drag(lock, "7896");
        assertEquals(MaterialLockView.DisplayMode.Wrong, mode(lock));
        assertEquals("Please draw your current pattern", ShadowToast.getTextOfLatestToast());
        AppHost.pass(600);

        drag(lock, "1236");
        assertEquals("Draw new pattern", text(lock, R.id.txtlocktitle));
        AppHost.pass(600);
        drag(lock, "7896");
        AppHost.pass(600);
        drag(lock, "7896");
        assertEquals("PhonePattern", prefs("Package").getString("7896", ""));
        // The new pattern is added under its own key and the old key is removed.
        assertFalse(prefs("Package").contains("1236"));
        assertEquals(MainActivity.class, AppHost.next(lock).getClass());
    }

    @Test
    public void patternDisableNeedsCurrentPattern() {
        prefs("Package").edit().putString("1236", "PhonePattern").commit();
        // "clear" also needs the current pattern, and a wrong one leaves the saved key in place.
        Activity lock = AppHost.open(new Intent(app, PatternPhoneLock.class).putExtra("creating", "clear").putExtra("action", "home"));
        drag(lock, "7896");
        assertEquals(MaterialLockView.DisplayMode.Wrong, mode(lock));
        assertEquals("PhonePattern", prefs("Package").getString("1236", ""));
        AppHost.pass(600);

        drag(lock, "1236");
        assertEquals("Pattern disabled successfully!!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("Package").contains("1236"));
        assertEquals(MainActivity.class, AppHost.next(lock).getClass());
    }

    @Test
    public void pinLockEnteredAndConfirmedIsSaved() {
        // "firsttime" with categ "usercat" ends on UserCategory with the uid.
        Activity pin = AppHost.open(new Intent(app, PinLockActivity.class).putExtra("pin", "firsttime").putExtra("categ", "usercat"));
        type(pin, "1234");
        assertEquals("Re-enter your new password", text(pin, R.id.promptview));
        // A mismatched confirmation sets the keypad's error flag and starts nothing; the first
        // entry is kept, so the third matching entry saves.
        type(pin, "1235");
        assertTrue(error(pin));
        assertNull(shadowOf(pin).getNextStartedActivity());
        type(pin, "1234");

        assertEquals("PIN added successfully..!!", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs("MyPinLockValue").getString("PinLockKey", ""));
        Activity next = AppHost.next(pin);
        assertEquals(UserCategory.class, next.getClass());
        assertEquals("1", next.getIntent().getStringExtra("uid"));
    }

    @Test
    public void pinLockChangeNeedsCurrentPin() {
        prefs("MyPinLockValue").edit().putString("PinLockKey", "1234").commit();
        // "secondtime" is the change flow, which begins by asking for the current PIN.
        Activity pin = AppHost.open(new Intent(app, PinLockActivity.class).putExtra("pin", "secondtime"));
        assertEquals("Enter your current password", text(pin, R.id.promptview));
        type(pin, "9999");
        assertTrue(error(pin));
        assertEquals("Enter your current password", text(pin, R.id.promptview));

        type(pin, "1234");
        assertEquals("Enter your new password", text(pin, R.id.promptview));
        type(pin, "5678");
        assertEquals("Re-enter your new password", text(pin, R.id.promptview));
        assertEquals("1234", prefs("MyPinLockValue").getString("PinLockKey", "")); // kept until the new one is confirmed
        type(pin, "5678");
        assertEquals("PIN updated successfully..!!", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", prefs("MyPinLockValue").getString("PinLockKey", ""));
        assertEquals(MainActivity.class, AppHost.next(pin).getClass());
    }

    @Test
    public void pinLockClearNeedsCurrentPin() {
        prefs("MyPinLockValue").edit().putString("PinLockKey", "1234").commit();
        Activity pin = AppHost.open(new Intent(app, PinLockActivity.class).putExtra("pin", "clear"));
        type(pin, "1111");
        assertTrue(error(pin));
        assertEquals("1234", prefs("MyPinLockValue").getString("PinLockKey", ""));

        type(pin, "1234");
        // Clearing removes the key entirely instead of writing an empty value.
        assertFalse(prefs("MyPinLockValue").contains("PinLockKey"));
        assertEquals(MainActivity.class, AppHost.next(pin).getClass());
    }

    @Test
    public void recoveryPinFromSetupIsSaved() {
        // Overlay permission is reported as granted before the setup wizard opens.
        ShadowSettings.setCanDrawOverlays(true);
        Activity wizard = AppHost.open(new Intent(app, PermissionScreenJB.class).putExtra("cg", "created"));
        clickPreference(wizard, "Set recovery password");
        // The process count read from the database is "1" after the click.
        assertEquals("1", ReusableClass.sDba.getprocesscount());
        Activity pin = AppHost.next(wizard);
        assertEquals(PinActivity.class, pin.getClass());
        shadowOf(pin).setCallingActivity(wizard.getComponentName()); // started for a result

        type(pin, "4321");
        assertEquals("Re-enter your new password", text(pin, R.id.promptview));
        type(pin, "4321");
        assertEquals("Recovery password added successfully..!!", ShadowToast.getTextOfLatestToast());
        assertEquals("4321", prefs("MyPinValue").getString("PinCreatedKey", ""));
        // The recovery PIN is also written to the PIN column of the user's database row.
        assertEquals("4321", ReusableClass.sDba.getuserdetails().get(0).get("PIN"));
        assertNotLogged("4321");
        assertTrue(pin.isFinishing()); // back to the wizard, which goes on from the PIN screen's result
        // The wizard receives the PIN screen's result as RESULT_CANCELED and then moves on to
        // MainActivity.
        shadowOf(wizard).receiveResult(pin.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class, AppHost.next(wizard).getClass());
    }

    @Test
    public void recoveryPinChangeIsSentAndRestartsLocks() {
        prefs("MyPinValue").edit().putString("PinCreatedKey", "1234").commit();
        app.getSharedPreferences("CurrentTimePrefs", 0).edit().putString("CurrentTimeKey", // as login leaves it
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).commit();
        // One product row is inserted before the lock service runs.
        ReusableClass.sDba.insertProds("9001", "Red Cotton T-Shirt", "", "799", "399", "", "", "0", "0", "");
        app.startService(new Intent(app, KitkatService.class));
        // Runs the started service so its instance appears in AppHost.running.
        AppHost.runServices();
        Service lock = AppHost.running.get(KitkatService.class.getName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // the lock screen shown and hidden
        AppHost.pass(0);
        // mView is a private field read by reflection; screen on must attach it to a window, and
        // screen off follows.
        assertTrue(ReflectionHelpers.<View>getField(lock, "mView").isAttachedToWindow());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.pass(0);
        Activity settings = AppHost.open(new Intent(app, DrawGestureActivity.class));
        // The recovery PIN button on settings opens the PIN screen in change mode.
        settings.findViewById(R.id.updaterecpin).performClick();
        Activity pin = AppHost.next(settings);
        assertEquals("Enter your current password", text(pin, R.id.promptview));

        // Current PIN, new PIN, then its confirmation.
        type(pin, "1234");
        type(pin, "4321");
        type(pin, "4321");
        // Services started after this index are the ones the confirmed change triggers.
        int before = AppHost.services.size();
        AppHost.pass(0);
        assertEquals("4321", prefs("MyPinValue").getString("PinCreatedKey", ""));
        assertNotLogged("1234");
        assertNotLogged("4321");
        assertNotSame(lock, AppHost.running.get(KitkatService.class.getName())); // stopped without a throw, started anew
        // After the change, exactly these three services start, in this order.
        assertEquals(List.of(DownloadService.class, KitkatService.class, ForegroundToastService.class),
                started(before));
        Activity next = AppHost.next(pin);
        assertEquals(DrawGestureActivity.class, next.getClass());
        // The change ends on settings with option "none".
        assertEquals("none", next.getIntent().getStringExtra("option"));
    }

    @Test
    public void recoveryPinChangeRefusals() {
        ReusableClass.sDba.deleteusers();
        // A random ten-digit uid from 1000000000 to 9999999998; with that user the change ends in
        // an "Unknown user" toast.
        user("" + (1000000000L + (long) (Math.random() * 8999999999L)));
        prefs("MyPinValue").edit().putString("PinCreatedKey", "1234").commit();
        Activity pin = AppHost.open(new Intent(app, PinActivity.class).putExtra("pin", "secondtime"));
        type(pin, "4321");
        assertTrue(error(pin));
        assertEquals("Enter your current password", text(pin, R.id.promptview));

        type(pin, "1234");
        type(pin, "5678");
        // A mismatched confirmation flags the error; the new PIN stays pending, so the next
        // matching entry confirms it.
        type(pin, "5670");
        assertTrue(error(pin));
        assertEquals("1234", prefs("MyPinValue").getString("PinCreatedKey", "")); // kept until the new one is confirmed
        type(pin, "5678");
        int before = AppHost.services.size();
        AppHost.pass(0);
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
        // Only DownloadService starts, and no next screen is opened.
        assertEquals(List.of(DownloadService.class), started(before));
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    /** No log line holds the PIN typed. */
    private static void assertNotLogged(String pin) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each whole message is compared with equals, so only a message that is exactly the
            // PIN fails the check.
            assertFalse(item.tag + ": " + item.msg, pin.equals(item.msg));
        }
    }

    private void user(String uid) {
        ReusableClass.sDba = new dbadapter(app);
        // The same user fields as in the gesture tests, under the given uid.
        ReusableClass.sDba.insertUsers(uid, "demo", "secret1", "demo@example.com", "9876543210", "", "active", "1", "0", "0", "0", "Male");
    }

    /** The classes of the services run since the first before. */
    private static List<Class<?>> started(int before) {
        List<Class<?>> classes = new ArrayList<>();
        // Relies on AppHost.services growing in start order, so the tail past before holds the
        // newly run services.
        for (Service service : AppHost.services.subList(before, AppHost.services.size())) {
            classes.add(service.getClass());
        }
        return classes;
    }

    /** A finger drag over the pattern view's dots, numbered 1 to 9 row by row. */
    private static void drag(Activity screen, String dots) {
        View view = screen.findViewById(R.id.mPattern);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length(); i++) {
            // The loop runs one step past the last dot and repeats it for ACTION_UP; '1' maps to 0
            // and '9' to 8.
            int dot = dots.charAt(Math.min(i, dots.length() - 1)) - '1';
            // Aims at the centre of a cell: column dot % 3 and row dot / 3; for '6' on a 300×300
            // view this gives x = 250, y = 150.
            float x = (dot % 3) * view.getWidth() / 3f + view.getWidth() / 6f;
            float y = (dot / 3) * view.getHeight() / 3f + view.getHeight() / 6f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events advance 50 ms apart, all sharing down time t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
        }
    }

    /** Taps the keypad's digit keys: 1 2 3 / 4 5 6 / 7 8 9 / _ 0 DEL under the dots' quarter. */
    private static void type(Activity screen, String digits) {
        View keypad = screen.findViewById(R.id.pass_code_view);
        for (char digit : digits.toCharArray()) {
            // '0' maps to key 10, row 3 column 1; '1' to '9' map to keys 0 to 8.
            int key = digit == '0' ? 10 : digit - '1';
            float x = (key % 3 + 0.5f) * keypad.getWidth() / 3f;
            // Keys fill the lower three quarters in four rows, each 3/16 of the height; '5' (key
            // 4) lands at y = h/4 + 1.5 × 3h/16 = 8.5h/16 and '0' at 14.5h/16.
            float y = keypad.getHeight() / 4f + (key / 3 + 0.5f) * keypad.getHeight() * 3 / 16f;
            long t = SystemClock.uptimeMillis();
            // A DOWN and an UP at the same point, 50 ms apart, make one tap.
            keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keypad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static void clickPreference(Activity screen, String title) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Only the list rows currently laid out as children are searched; if none holds the title,
        // the error lists the texts found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(title)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in " + AppHost.texts(list));
    }

    private static boolean error(Activity screen) {
        // Reads the pass code view's private error flag by reflection.
        return ReflectionHelpers.getField(screen.findViewById(R.id.pass_code_view), "error");
    }

    private static MaterialLockView.DisplayMode mode(Activity screen) {
        // Reads the pattern view's private display mode by reflection.
        return ReflectionHelpers.getField(screen.findViewById(R.id.mPattern), "mDisplayMode");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences(name, 0);
    }
}
