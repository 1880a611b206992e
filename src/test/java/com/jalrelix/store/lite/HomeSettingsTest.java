/*
 * Robolectric tests of the home screen, the phone-lock settings and the app settings, reached as a
 * logged-in user whose setup is finished. home() seeds the database and preferences so that launch
 * goes splash, then welcome, then MainActivity, and open() clicks a home button and follows the
 * activity it starts. Preference screens are driven through tap, which finds a preference's row in
 * android.R.id.list and clicks it, and through press, which clicks a button of the latest
 * AlertDialog. Both then idle the main looper so posted work has run before the assertions.
 * services() drains Robolectric's started or stopped service queue, so each call only sees what
 * changed since the last one.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.notification.HeadServiceIntex;
import com.jalrelix.store.lite.timer.ProductService;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 6, jobs 2, 3 and 5: the home screen, the phone-lock settings and the app settings, as a
 * user reaches them once setup is done.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
    /**
     * The application whose preferences and service queues all the helpers read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeOpensEachFeatureScreenAndBackLandsOnHome() {
        Activity home = home();
        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i.
        int[] buttons = {R.id.btn_phone_lock, R.id.btn_app_lock, R.id.btn_gallery_lock, R.id.btn_products,
                R.id.btn_face_swap, R.id.btn_settings};
        Class<?>[] screens = {HomeSecurityActivity.class, HomeApplockActivity.class, HomegalleryActivity.class,
                DrawProductsActivity.class, FaceSwapFuncActivity.class, HomeSettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Activity screen = AppHost.next(home);
            assertEquals(screens[i], screen.getClass());
            // The full down and up pair is sent, as a real back press produces it.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // The screen's simple name is the assertion message, so a failure names the screen
            // that did not go back to home.
            assertEquals(screens[i].getSimpleName(), MainActivity.class, AppHost.next(screen).getClass());
        }
    }

    @Test
    public void phoneLockSettingsWriteTheirFlagsAndOpenTheirScreens() {
        Activity home = home();
        // Counts the services run so far, so ran only looks at those started by opening the
        // phone-lock screen.
        int before = AppHost.services.size();
        Activity security = open(home, R.id.btn_phone_lock);
        assertTrue(ran(before, MyService.class));

        tap(security, "updategesture");
        // Until the gesture option is ticked, the update row opens nothing.
        assertNull(shadowOf(security).getNextStartedActivity());
        tap(security, "checkboxprefs");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("checked", false));
        // Ticking it for the first time opens CreateGesture with creating set to firsttime.
        assertOpened(security, CreateGesture.class, "creating", "firsttime");

        // The screen is reopened so that it reads the flag just written.
        security = open(home, R.id.btn_phone_lock);
        tap(security, "updategesture");
        assertOpened(security, ChangeCurrentGesture.class, "creating", "Next");
        tap(security, "checkboxprefs");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("checked", true));
        // Unticking sends CreateGesture with creating set to clear, so the stored gesture is
        // removed.
        assertOpened(security, CreateGesture.class, "creating", "clear");
        tap(security, "invisiblegesture");
        assertTrue(prefs("GestureVisible").getBoolean("invisible", false));
        tap(security, "securitypin");
        assertOpened(security, PinActivity.class, "pin", "secondtime");
    }

    @Test
    public void advancedProtectionStartsTheServiceAndTheOtherFlagsAreWritten() {
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        Activity settings = open(home(), R.id.btn_settings);
        // Advanced protection starts switched off.
        assertFalse(prefs("mAdvanceProtect").getBoolean("mAdvanceProtect", true));

        tap(settings, "advance_switch");
        assertTrue(prefs("mAdvanceProtect").getBoolean("mAdvanceProtect", false));
        assertEquals("Advanced Protection Succeed.", pref(settings, "advance_switch").getSummary().toString());
        // services(true) drains the queue, so the check after the second tap sees only starts made
        // after this point.
        assertTrue(services(true).contains(MyService.class.getName()));
        tap(settings, "advance_switch");
        assertFalse(prefs("mAdvanceProtect").getBoolean("mAdvanceProtect", true));
        // Turning protection off starts no new MyService.
        assertFalse(services(true).contains(MyService.class.getName()));

        tap(settings, "callcheckprefs");
        assertTrue(prefs("callcheckprefs").getBoolean("callcheck", false));
        tap(settings, "invisiblegesture");
        assertTrue(prefs("GestureVisible").getBoolean("invisible", false));
        tap(settings, "checkfingerprint");
        assertTrue(prefs("fingerprint").getBoolean("finger", false));
        tap(settings, "checkfingerprint");
        assertFalse(prefs("fingerprint").getBoolean("finger", true));
    }

    @Test
    public void chatHeadSwitchOffersAShortcutThenStartsAndStopsTheChatHead() {
        Activity home = home();
        Activity settings = open(home, R.id.btn_settings);
        tap(settings, "chathead");
        assertTrue(prefs("mChathead").getBoolean("mChathead", false));
        // No shortcut is saved yet, so turning the chat head on first offers to create one.
        assertTrue(dialogTexts().startsWith("Create app shortcut to open apps easily"));
        press(AlertDialog.BUTTON_POSITIVE);
        Activity apps = AppHost.next(settings);
        assertEquals(ApkListActivity.class, apps.getClass());
        GridView grid = apps.findViewById(R.id.listapps);
        // Clicks the first app row through a row view built fresh from the adapter, as a user tap
        // would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogTexts().startsWith("Are you sure you want draw gesture for"));
        press(AlertDialog.BUTTON_POSITIVE);
        Activity draw = AppHost.next(apps);
        assertEquals(CustomGestureActivity.class, draw.getClass());
        // Draws the Z shape from AppLockTest on the overlay and saves it as the shortcut's
        // gesture.
        AppLockTest.draw(draw.findViewById(R.id.custom_gesture_overlay), AppLockTest.Z);
        draw.findViewById(R.id.btn_save_gesture).performClick();

        // Reopened, the settings start the chat head (which the test does not run: it starts the
        // products fetch, whose end restarts MyService, which restarts the chat head).
        home.findViewById(R.id.btn_settings).performClick();
        // setup() runs create, start and resume, so the settings screen can start the chat head
        // while opening.
        settings = Robolectric.buildActivity(HomeSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(services(true).contains(HeadServiceIntex.class.getName()));
        tap(settings, "chathead");
        assertFalse(prefs("mChathead").getBoolean("mChathead", true));
        // Turning the switch off stops the chat head service.
        assertTrue(services(false).contains(HeadServiceIntex.class.getName()));
        tap(settings, "chathead"); // a shortcut is saved: no offer, the chat head starts
        assertTrue(services(true).contains(HeadServiceIntex.class.getName()));
    }

    @Test
    public void screenTimeoutPickerSetsTheSystemTimeoutOnlyForAChoice() throws Exception {
        Activity home = home();
        Activity settings = open(home, R.id.btn_settings);
        tap(settings, "timeout");
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.mins1)).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // One minute is written to the system as 60000 ms.
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // The checked radio button's id is stored, not the milliseconds; this id is what restores
        // the dialog's choice later.
        assertEquals(R.id.mins1, PreferenceManager.getDefaultSharedPreferences(app).getInt("timeout", 0));

        tap(settings, "timeout");
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.mins10)).performClick();
        // Cancelling leaves the earlier timeout in place, even though ten minutes was picked.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        settings = open(home, R.id.btn_settings);
        tap(settings, "timeout");
        // The reopened dialog marks the saved choice as checked.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.mins1)).isChecked());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // By default no hardware is reported, so the tap changes nothing and the finger key is
        // never written.
        tap(settings, "checkfingerprint"); // no fingerprint hardware: the entry is disabled
        assertFalse(prefs("fingerprint").contains("finger"));

        // without the grant to write system settings the user is sent to give it; nothing is saved
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(settings, "timeout");
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.mins5)).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // The stored choice stays at one minute, as the system timeout does.
        assertEquals(R.id.mins1, PreferenceManager.getDefaultSharedPreferences(app).getInt("timeout", 0));

        // a device without the fingerprint feature has no fingerprint service: the entry is disabled
        ActivityController<HomeSettingsActivity> bare = Robolectric.buildActivity(HomeSettingsActivity.class);
        ((ShadowContextImpl) Shadow.extract(bare.get().getBaseContext())).removeSystemService(Context.FINGERPRINT_SERVICE);
        assertFalse(pref(bare.setup().get(), "checkfingerprint").isEnabled());
    }

    @Test
    public void changeLockOptionOpensGesturesOrHomeAndRemembersTheChoice() {
        Activity settings = open(home(), R.id.btn_settings);
        tap(settings, "Change_option");
        press(AlertDialog.BUTTON_NEGATIVE);
        // Declining the dialog stores Swipe and returns to home.
        assertEquals("Swipe", prefs("mOptionType").getString("Option", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        tap(settings, "Change_option");
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting stores Gestures and opens DrawGestureActivity for a gesture.
        assertEquals("Gestures", prefs("mOptionType").getString("Option", ""));
        assertOpened(settings, DrawGestureActivity.class, "option", "gesture");

        tap(settings, "Change_option");
        press(AlertDialog.BUTTON_POSITIVE);
        // When Gestures is already stored, choosing it again brings a dialog naming the current
        // type; accepting that dialog still opens the drawing screen.
        assertTrue(dialogTexts().startsWith("Your Previous lock type is \"Gestures\" only."));
        press(AlertDialog.BUTTON_POSITIVE);
        assertOpened(settings, DrawGestureActivity.class, "option", "gesture");
    }

    @Test
    public void refreshFetchesProductsAndHowItWorksShowsTheIntroAgain() {
        Activity settings = open(home(), R.id.btn_settings);
        tap(settings, "refresh_prods");
        assertEquals("Your products will be updated in background..!!", ShadowToast.getTextOfLatestToast());
        // Refreshing starts the products fetch at once and only reports it by toast.
        assertTrue(services(true).contains(ProductService.class.getName()));

        tap(settings, "howitworks");
        // The first-launch flag is set again, so the welcome screen shows its start button.
        assertTrue(new SessionManager(app).isFirstTimeLaunch());
        Activity intro = AppHost.next(settings);
        assertEquals(WelcomeActivity.class, intro.getClass());
        assertTrue(intro.findViewById(R.id.btn_welcome_start).isShown());
    }

    /** Home, for a user logged in on this device whose setup is done, as the app starts. */
    private Activity home() {
        dbadapter db = new dbadapter(app);
        // Male is the gender; the other values are fixed login fields.
        db.insertUsers("990010", "", "", "", "9899001011", "", "active", "1", "", "", "", "Male");
        db.insertProcess("1");
        // Points the drawing-file preference at a path under the app's files directory.
        prefs("MyPrefs").edit().putString("filepathKey", new File(app.getFilesDir(), ".zapgest/drawing.txt").getPath()).commit();
        // Marks the user as logged in, which lets launch go past login to the welcome screen.
        app.getSharedPreferences("AppLoginPrefs", 0).edit().putString("AppLoginKey", "Loggedin").commit();
        // The package's launch intent starts the splash screen, as a user tapping the app icon
        // would.
        Activity splash = AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Moves time on so that the splash screen starts the next screen, which the following line
        // then follows.
        AppHost.pass(300);
        Activity welcome = AppHost.next(splash);
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        Activity home = AppHost.next(welcome);
        assertEquals(MainActivity.class, home.getClass());
        return home;
    }

    private static Activity open(Activity home, int button) {
        home.findViewById(button).performClick();
        return AppHost.next(home);
    }

    /** Whether a service of that class was run since the count was taken. */
    private static boolean ran(int before, Class<? extends Service> cls) {
        // Only the services run after the count was taken; isInstance also lets subclasses match.
        for (Service service : AppHost.services.subList(before, AppHost.services.size())) {
            if (cls.isInstance(service)) {
                return true;
            }
        }
        return false;
    }

    /** The services started (or stopped) since last asked. */
    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        Intent intent;
        // Each get call consumes one intent, so the loop empties the queue and a second call
        // straight after returns an empty list.
        while ((intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private static void assertOpened(Activity from, Class<?> cls, String extra, String value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    private static Preference pref(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        // Looks through the rows of the preference list for a Preference with this key.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        // A missing key fails the test with its name rather than with a null pointer later on.
        throw new AssertionError("no preference " + key);
    }

    /** Taps the preference's row, as a user does. */
    private static void tap(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Compares identity with the Preference that pref finds, so a key missing from the
            // list throws there.
            if (list.getItemAtPosition(i) == pref(activity, key)) {
                // The row view is built fresh from the adapter and passed to performItemClick, as
                // a list tap passes its clicked row.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                // Idling runs the click's posted work before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTexts() {
        // Tests check this text by its start, so only the opening words of the dialog are fixed.
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is private mode, as the app uses for its named preference files.
        return app.getSharedPreferences(name, 0);
    }
}
