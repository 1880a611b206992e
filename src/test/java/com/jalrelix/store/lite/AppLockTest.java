/*
 * Robolectric tests that drive the app-lock screens with real touch events and then check the
 * texts, toasts, saved preferences, gesture library and started services that follow. Each test
 * starts from a signed-in database row and opens screens through AppHost, so started services and
 * posted work run. Input comes from draw, drawPattern and type, which build MotionEvent sequences
 * and then let time pass. Gestures are judged by loading the library file whose path sits in
 * MyCALGPrefs and asking it to recognize a newly wobbled drawing. The watcher tests supply usage
 * events or a running task, then look for the lock overlay among the window manager's views.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App lock: the app-lock gesture (record, change, remove), the grid of apps to lock, the watcher
 * that covers a locked app, and the app-wide PIN and pattern screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /** Two drawings of different shapes (a Z and a V). */
    static final float[][] Z = {{40, 40}, {280, 40}, {40, 240}, {280, 240}};
    /**
     * Corner points in view pixels. path() joins each pair of consecutive points with ten steps,
     * so Z becomes 1 + 3×10 = 31 touch points and V becomes 1 + 2×10 = 21.
     */
    static final float[][] V = {{40, 40}, {160, 240}, {280, 40}};

    /**
     * Set in signedIn before every test. It is the context for preferences, services and the
     * system services the tests shadow.
     */
    Application app;
    /**
     * Time of the last usage event handed to foreground(). It only grows, so the events of one
     * test keep their order.
     */
    long clock;

    /**
     * Runs after AppHost.NewProcess has set ReusableClass.sDba to null, so each test gets its own
     * adapter and row.
     */
    @Before
    public void signedIn() {
        // the state a signed-in user leaves: the database with their row (LoginActivity)
        app = RuntimeEnvironment.getApplication();
        ReusableClass.sDba = new dbadapter(app);
        // The uid "41" is the value appWidePatternIsSetAndConfirmed later expects as the "uid"
        // extra of UserCategory.
        ReusableClass.sDba.insertUsers("41", "demo", "secret1", "demo@example.com", "9876543210", "null",
                "true", "1", "0", "0", "0", "male");
    }

    /**
     * Follows the main screen's app-lock button to the settings. The applockfunc preference leads
     * to the recording screen while no gesture exists, and to AppLockActivity once one is saved.
     */
    @Test
    public void turningAppLockOnRecordsTheGestureThenOpensTheAppGrid() {
        Activity main = AppHost.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.btn_app_lock).performClick();
        Activity settings = AppHost.next(main);
        assertEquals(HomeApplockActivity.class, settings.getClass());

        clickPreference(settings, "applockfunc");
        // The newest service AppHost has made after the tap is the watcher, so turning the feature
        // on starts it.
        assertEquals(ForegroundToastService.class, AppHost.services.get(AppHost.services.size() - 1).getClass());
        Activity record = AppHost.next(settings);
        assertEquals(AppLockGesture.class, record.getClass());
        assertEquals("Create new gesture", text(record, R.id.createapptitle));
        // While no gesture has been saved, a second tap on the same preference still leads to the
        // recording screen.
        Activity again = AppHost.open(new Intent(app, HomeApplockActivity.class)); // left unfinished, tapped again
        clickPreference(again, "applockfunc");
        assertEquals(AppLockGesture.class, AppHost.next(again).getClass());

        View overlay = record.findViewById(R.id.create_app_lock_gesture);
        draw(overlay, Z);
        assertEquals("Redraw new gesture", text(record, R.id.createapptitle));
        // After the first drawing the title asks for a redraw and the gesture image becomes
        // visible.
        assertTrue(record.findViewById(R.id.gestureapplockimage).isShown());
        draw(overlay, Z);
        assertEquals("Gesture Saved Successfully..!!", ShadowToast.getTextOfLatestToast());

        // The saved path is under the app's files directory, in .zapgest. accepts() loads the
        // library from this same preference.
        String path = app.getSharedPreferences("MyCALGPrefs", 0).getString("App_Lock_gesture", "");
        assertEquals(new File(app.getFilesDir(), ".zapgest/app_lock_gesture.txt").getAbsolutePath(), path);
        assertTrue(accepts(Z));

        // Saving opens the settings screen. Tapping applockfunc there now goes to AppLockActivity
        // instead of recording again.
        settings = AppHost.next(record);
        assertEquals(HomeApplockActivity.class, settings.getClass());
        clickPreference(settings, "applockfunc");
        assertEquals(AppLockActivity.class, AppHost.next(settings).getClass());
    }

    /**
     * A second drawing of another shape is refused and opens nothing. The delete button resets the
     * title, hides the image and lets a new shape be recorded. The earlier Z no longer matches
     * afterwards.
     */
    @Test
    public void confirmationRefusesAnotherDrawingAndDeleteStartsOver() {
        AppLockGesture record = AppHost.open(new Intent(app, AppLockGesture.class).putExtra("creating", "firsttime"));
        View overlay = record.findViewById(R.id.create_app_lock_gesture);
        draw(overlay, Z);
        draw(overlay, V);
        assertEquals("Please draw the same gesture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        record.findViewById(R.id.deletegesture).performClick();
        assertEquals("Create app lock gesture", text(record, R.id.createapptitle));
        assertFalse(record.findViewById(R.id.gestureapplockimage).isShown());
        draw(overlay, V);
        draw(overlay, V);
        assertEquals("Gesture Saved Successfully..!!", ShadowToast.getTextOfLatestToast());
        assertTrue(accepts(V));
        assertFalse(accepts(Z)); // the deleted drawing is gone from the library
    }

    /**
     * Two points 80 px apart give an 11-point stroke. It is reported as a failure, and the screen
     * stays on its first step.
     */
    @Test
    public void aShortStrokeIsNotRecorded() {
        Activity record = AppHost.open(new Intent(app, AppLockGesture.class).putExtra("creating", "firsttime"));
        draw(record.findViewById(R.id.create_app_lock_gesture), new float[][]{{40, 40}, {120, 40}});
        assertEquals("Failed in saving gesture drawn", ShadowToast.getTextOfLatestToast());
        assertEquals("Create new gesture", text(record, R.id.createapptitle));
    }

    /**
     * Change runs in three steps, each shown in the title: old gesture, new gesture, confirmation.
     * The library then holds only the new shape, and the screen returns to the settings.
     */
    @Test
    public void changingTheGestureTakesTheOldOneThenTheNewOne() {
        recordGesture(Z);
        HomeApplockActivity settings = AppHost.open(new Intent(app, HomeApplockActivity.class));
        clickPreference(settings, "changeapplock");
        Activity change = AppHost.next(settings);
        assertEquals(ChangeAppLock.class, change.getClass());
        assertEquals("Draw Your old Gesture", text(change, R.id.changetitle));

        View overlay = change.findViewById(R.id.change_app_lock_gesture);
        draw(overlay, Z);
        assertEquals("New gesture", text(change, R.id.changetitle));
        draw(overlay, V);
        assertEquals("Confirm Your Gesture", text(change, R.id.changetitle));
        draw(overlay, V);
        assertEquals("Gesture Updated Successfully..!!", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeApplockActivity.class, AppHost.next(change).getClass());
        assertTrue(accepts(V));
        assertFalse(accepts(Z));
    }

    /**
     * Three refusals leave the screen in place. The old shape offered as the new one is refused
     * twice. A confirmation that differs drops the unconfirmed V and asks for a new gesture again.
     * Z stays accepted until a confirmed change replaces it.
     */
    @Test
    public void changeRefusesAWrongOldGestureTheOldOneAsNewAndAWrongConfirmation() {
        recordGesture(Z);
        Activity change = AppHost.open(new Intent(app, ChangeAppLock.class).putExtra("creating", "Next"));
        View overlay = change.findViewById(R.id.change_app_lock_gesture);
        draw(overlay, V);
        assertEquals("Please draw your old gesture", ShadowToast.getTextOfLatestToast());
        assertEquals("Draw Your old Gesture", text(change, R.id.changetitle));

        draw(overlay, Z);
        draw(overlay, Z); // the old one again as the new one
        assertEquals("Please draw your new gesture.", ShadowToast.getTextOfLatestToast());
        draw(overlay, Z);
        assertEquals("Please draw your new gesture.", ShadowToast.getTextOfLatestToast());
        assertEquals("New gesture", text(change, R.id.changetitle));
        assertNull(shadowOf(app).getNextStartedActivity());

        draw(overlay, V);
        assertTrue(accepts(Z)); // nothing is saved before the confirmation
        draw(overlay, Z);
        assertEquals("Please draw the same gesture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(accepts(Z));
        assertFalse(accepts(V)); // the unconfirmed gesture is dropped
        draw(overlay, V); // a new gesture is asked for again
        assertEquals("Confirm Your Gesture", text(change, R.id.changetitle));
        draw(overlay, V);
        assertEquals("Gesture Updated Successfully..!!", ShadowToast.getTextOfLatestToast());
        assertTrue(accepts(V));
    }

    @Test
    public void removingTheGestureNeedsTheCurrentOne() {
        recordGesture(Z);
        Activity remove = AppHost.open(new Intent(app, AppLockGesture.class).putExtra("creating", "clear"));
        assertEquals("Draw Current Gesture", text(remove, R.id.createapptitle));
        View overlay = remove.findViewById(R.id.create_app_lock_gesture);
        draw(overlay, V);
        assertEquals("Please draw the same gesture", ShadowToast.getTextOfLatestToast());
        assertTrue(accepts(Z));

        draw(overlay, Z);
        assertEquals("Applock disabled Successfully..!!", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeApplockActivity.class, AppHost.next(remove).getClass());
        assertFalse(accepts(Z));
    }

    /**
     * recreate() destroys and rebuilds the activity. pass(0) runs work posted during the rebuild.
     * A drawing made before it must still be on the new overlay, for both the recording and the
     * change screens.
     */
    @Test
    public void aDrawnGestureSurvivesTheScreenBeingRecreated() {
        ActivityController<AppLockGesture> record = Robolectric.buildActivity(AppLockGesture.class,
                new Intent(app, AppLockGesture.class).putExtra("creating", "firsttime")).setup();
        draw(record.get().findViewById(R.id.create_app_lock_gesture), Z);
        record.recreate();
        AppHost.pass(0);
        assertNotNull(((GestureOverlayView) record.get().findViewById(R.id.create_app_lock_gesture)).getGesture());

        ActivityController<ChangeAppLock> change = Robolectric.buildActivity(ChangeAppLock.class,
                new Intent(app, ChangeAppLock.class).putExtra("creating", "Next")).setup();
        draw(change.get().findViewById(R.id.change_app_lock_gesture), V);
        change.recreate();
        AppHost.pass(0);
        assertNotNull(((GestureOverlayView) change.get().findViewById(R.id.change_app_lock_gesture)).getGesture());
    }

    /**
     * Four packages: a third-party app, a system app, a system app the grid must not show, and one
     * whose label equals its package name, which the grid also must not show.
     */
    @Test
    public void tappingTheLockIconLocksAndUnlocksTheApp() throws InterruptedException {
        install("com.example.chat", "Chat", 0);
        install("com.example.chrome", "Chrome", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.sysui", "System UI", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.unnamed", "com.example.unnamed", 0);
        recordGesture(Z);
        HomeApplockActivity settings = AppHost.open(new Intent(app, HomeApplockActivity.class));
        clickPreference(settings, "applockfunc");
        Activity apps = AppHost.next(settings);
        GridView grid = (GridView) apps.findViewById(R.id.listapps);
        // The grid's adapter is filled from a worker thread. The loop polls every 20 ms for at
        // most 1500 rounds (30 s), idling the main looper so the adapter can be set.
        for (int i = 0; i < 1500 && grid.getAdapter() == null; i++) {
            Thread.sleep(20); // the scan runs on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lets the rows bind so texts() and row() see laid-out children.
        AppHost.pass(500);
        String texts = AppHost.texts(grid);
        assertTrue(texts, texts.contains("Chat | Third party application"));
        assertTrue(texts, texts.contains("Chrome | System Application"));
        assertFalse(texts, texts.contains("System UI"));
        assertFalse(texts, texts.contains("com.example.unnamed"));
        assertEquals(R.drawable.ic_unlock, lockIconOf(grid, "Chat"));

        row(grid, "Chat").findViewById(R.id.lockapp).performClick();
        assertEquals("You have locked Chat", ShadowToast.getTextOfLatestToast());
        // Locking starts the watcher with service=visible. The lock state is kept both in the
        // AppLocked preferences ("1"/"0") and in the database count for the package.
        Intent watcher = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundToastService.class.getName(), watcher.getComponent().getClassName());
        assertEquals("visible", watcher.getStringExtra("service"));
        assertEquals("1", app.getSharedPreferences("AppLocked", 0).getString("com.example.chat", ""));
        assertEquals("1", ReusableClass.sDba.getcountbypackage("com.example.chat"));
        // The icon is read after time passes, so the grid's refresh has run before the check.
        AppHost.pass(100);
        assertEquals(R.drawable.ic_lock, lockIconOf(grid, "Chat"));

        row(grid, "Chat").findViewById(R.id.lockapp).performClick();
        assertEquals("You have unlocked Chat", ShadowToast.getTextOfLatestToast());
        assertEquals("0", app.getSharedPreferences("AppLocked", 0).getString("com.example.chat", ""));
        assertEquals("0", ReusableClass.sDba.getcountbypackage("com.example.chat"));
        AppHost.pass(100);
        assertEquals(R.drawable.ic_unlock, lockIconOf(grid, "Chat"));
    }

    /**
     * Chat is marked locked and the watcher started, then Chat is reported in the foreground. A
     * wrong drawing keeps the overlay up. The recorded Z removes it, and 3 s later, with no new
     * event, it has not come back.
     */
    @Test
    public void aLockedAppIsCoveredUntilTheAppLockGestureIsDrawn() {
        recordGesture(Z);
        app.getSharedPreferences("AppLocked", 0).edit().putString("com.example.chat", "1").commit();
        app.startService(new Intent(app, ForegroundToastService.class).putExtra("service", "visible"));
        AppHost.runServices();

        foreground("com.example.chat");
        GestureOverlayView lock = lockOverlay();
        assertNotNull(lock);
        assertTrue(AppHost.texts(lock).contains("Draw your app lock gesture"));
        draw(lock, V);
        assertEquals("Wrong Gesture", ShadowToast.getTextOfLatestToast());
        assertNotNull(lockOverlay());
        draw(lock, Z);
        assertNull(lockOverlay());
        AppHost.pass(3000);
        assertNull(lockOverlay()); // the app let in stays open
    }

    /**
     * No usage events exist at first, so the covered app comes from the running task list. Notes,
     * stored as "0", is never covered. Each move back to Chat covers it again.
     */
    @Test
    public void anUnlockedAppIsLeftAloneAndALockedOneIsCoveredAgainOnReturn() {
        recordGesture(Z);
        app.getSharedPreferences("AppLocked", 0).edit().putString("com.example.chat", "1")
                .putString("com.example.notes", "0").commit();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Started with no extra, unlike the grid's start with service=visible.
        app.startService(new Intent(app, ForegroundToastService.class)); // HomeApplockActivity sends no extra
        AppHost.pass(1000);
        GestureOverlayView lock = lockOverlay(); // no usage events yet: the top task is asked
        assertNotNull(lock);
        draw(lock, Z);
        assertNull(lockOverlay());

        foreground("com.example.notes");
        assertNull(lockOverlay());
        foreground("com.example.chat");
        assertNotNull(lockOverlay());
        foreground("com.example.notes");
        assertNull(lockOverlay());
    }

    /**
     * PIN in three modes chosen by the "pin" extra. firsttime needs a matching re-entry and then
     * opens MainActivity. secondtime checks the current PIN and keeps it stored until the new one
     * is confirmed. clear removes the key only when the current PIN is typed.
     */
    @Test
    public void appWidePinIsSetThenChangedThenCleared() {
        SharedPreferences pins = app.getSharedPreferences("MyPinAppLockValue", 0);
        Activity set = AppHost.open(new Intent(app, PinAppLockActivity.class).putExtra("pin", "firsttime"));
        View keypad = set.findViewById(R.id.pass_code_view);
        type(keypad, "1234");
        assertEquals("Re-enter your new password", text(set, R.id.promptview));
        type(keypad, "1243");
        assertNull(shadowOf(app).getNextStartedActivity());
        type(keypad, "1234");
        assertEquals("PIN added successfully..!!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1234", pins.getString("PinAppLockKey", ""));

        Activity change = AppHost.open(new Intent(app, PinAppLockActivity.class).putExtra("pin", "secondtime"));
        keypad = change.findViewById(R.id.pass_code_view);
        assertEquals("Enter your current password", text(change, R.id.promptview));
        type(keypad, "4321");
        assertEquals("Enter your current password", text(change, R.id.promptview));
        type(keypad, "1234");
        assertEquals("Enter your new password", text(change, R.id.promptview));
        type(keypad, "5678");
        assertEquals("1234", pins.getString("PinAppLockKey", "")); // kept until the new one is confirmed
        type(keypad, "5678");
        assertEquals("PIN updated successfully..!!", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", pins.getString("PinAppLockKey", ""));
        // Drops the activities queued so far, so the null check after the wrong PIN in clear mode
        // sees only what clear itself started.
        shadowOf(app).clearNextStartedActivities();

        Activity clear = AppHost.open(new Intent(app, PinAppLockActivity.class).putExtra("pin", "clear"));
        keypad = clear.findViewById(R.id.pass_code_view);
        type(keypad, "1234");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("5678", pins.getString("PinAppLockKey", ""));
        type(keypad, "5678");
        assertFalse(pins.contains("PinAppLockKey"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Dots 1235 are the top row plus the center. A different redraw is refused and opens nothing.
     * After a match, the pattern string is stored as a key in SelectedPackage, and UserCategory
     * opens with the signed-in uid.
     */
    @Test
    public void appWidePatternIsSetAndConfirmed() {
        Activity set = AppHost.open(new Intent(app, PatternAppLock.class).putExtra("creating", "firsttime").putExtra("action", "usercat"));
        assertEquals("Draw new pattern", text(set, R.id.txtlocktitle));
        View pattern = set.findViewById(R.id.mPattern);
        drawPattern(pattern, "1235");
        assertEquals("Redraw your pattern", text(set, R.id.txtlocktitle));
        drawPattern(pattern, "1478");
        assertEquals("Please draw same pattern", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        drawPattern(pattern, "1235");
        assertEquals("Pattern drawn successfully!!", ShadowToast.getTextOfLatestToast());
        assertEquals("AppLockPattern", app.getSharedPreferences("SelectedPackage", 0).getString("1235", ""));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCategory.class.getName(), next.getComponent().getClassName());
        assertEquals("41", next.getStringExtra("uid"));
    }

    /** Records the app-lock gesture where "Lock apps" leads a first-time user: AppLockGesture, drawn twice. */
    private void recordGesture(float[][] points) {
        // AppLockedKey=Created is written to MyCALGPrefs, the file that later also holds the
        // gesture path. The two drawings then record and confirm the shape.
        app.getSharedPreferences("MyCALGPrefs", 0).edit().putString("AppLockedKey", "Created").commit();
        Activity record = AppHost.open(new Intent(app, AppLockGesture.class).putExtra("creating", "firsttime"));
        draw(record.findViewById(R.id.create_app_lock_gesture), points);
        draw(record.findViewById(R.id.create_app_lock_gesture), points);
        // Drops the screen the save opens, so a test's later next() and null checks see only its
        // own starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Whether the saved app-lock gesture library lets this drawing through, as the watcher judges. */
    private boolean accepts(float[][] points) {
        // With no saved path, the default "" is passed to fromFile.
        GestureLibrary library = GestureLibraries.fromFile(app.getSharedPreferences("MyCALGPrefs", 0).getString("App_Lock_gesture", ""));
        library.load();
        List<Prediction> predictions = library.recognize(gesture(points));
        // A drawing counts only if the best prediction is named lock_screen and scores above 2.0.
        // An empty result or another name refuses it.
        return !predictions.isEmpty() && predictions.get(0).name.equals("lock_screen") && predictions.get(0).score > 2.0;
    }

    /** The system reports that app as moved to the foreground; the watcher looks once a second. */
    private void foreground(String pack) {
        // The first call gives now − 5000 ms, inside the watcher's 10 s window. Later calls add at
        // least 1 ms, so two events in the same millisecond still stay strictly ordered.
        clock = Math.max(clock + 1, System.currentTimeMillis() - 5000); // within the last 10 s the watcher asks for
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pack, clock, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // One second is one look by the watcher, so the overlay state is settled when this
        // returns.
        AppHost.pass(1000);
    }

    private GestureOverlayView lockOverlay() {
        // The lock overlay is added as a window, so it is found by its id among the window
        // manager's views and not in any activity.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.getId() == R.id.app_lock_overlay_gesture) {
                return (GestureOverlayView) view;
            }
        }
        return null;
    }

    /**
     * nonLocalizedLabel gives the label the grid shows. flags carries FLAG_SYSTEM or 0, the two
     * cases the grid texts tell apart.
     */
    static void install(String pack, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Only laid-out children are searched. A row that is not currently a child of the grid causes
     * an AssertionError.
     */
    private static View row(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.application_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    private static int lockIconOf(GridView grid, String name) {
        ImageView icon = (ImageView) row(grid, name).findViewById(R.id.lockapp);
        // The shadow reports which drawable resource the icon was created from, so ic_lock and
        // ic_unlock can be compared by id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Finds the preference in the screen's android.R.id.list by key and clicks its list child,
     * then passes time so started services and activities run. An unknown key fails with the key
     * as the message.
     */
    static void clickPreference(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((android.preference.Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                AppHost.pass(0);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /**
     * Shared by every drawing in the run, so two drawings of the same shape never produce
     * identical points.
     */
    private static int drawings;

    /** The points of a drawing, ten steps to each segment, with a hand's small wobble (never twice the same). */
    private static List<float[]> path(float[][] points) {
        drawings++;
        List<float[]> path = new ArrayList<>();
        path.add(points[0]);
        for (int i = 1; i < points.length; i++) {
            for (int s = 1; s <= 10; s++) {
                // The result always lies in −2..2, because the left side of % is never negative.
                // For example, with drawings=1: s=1 gives (7+3)%5−2 = −2, and s=2 gives (14+3)%5−2
                // = 0.
                float wobble = (s * 7 + drawings * 3) % 5 - 2;
                // The step is s/10 of the segment. The wobble is added to x and subtracted from y.
                // For Z's first segment (40,40)→(280,40), s=1 gives x = 64 + wobble.
                path.add(new float[]{points[i - 1][0] + (points[i][0] - points[i - 1][0]) * s / 10f + wobble,
                        points[i - 1][1] + (points[i][1] - points[i - 1][1]) * s / 10f - wobble});
            }
        }
        return path;
    }

    /**
     * The same jittered path as draw(), as a one-stroke Gesture with timestamps 10 ms apart
     * starting at 10. accepts() uses it to test the saved library.
     */
    static Gesture gesture(float[][] points) {
        ArrayList<GesturePoint> stroke = new ArrayList<>();
        long t = 0;
        for (float[] p : path(points)) {
            stroke.add(new GesturePoint(p[0], p[1], t += 10));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(stroke));
        return gesture;
    }

    /** One stroke through the points, as a finger draws it; then the overlay's fade-out passes. */
    static void draw(View view, float[][] points) {
        // The first point is ACTION_DOWN, the last is ACTION_UP and the rest are ACTION_MOVE, 10
        // ms apart. pass(1000) then lets the overlay finish and the screen react.
        List<float[]> path = path(points);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < path.size(); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, path.get(i)[0], path.get(i)[1], 0));
        }
        AppHost.pass(1000);
    }

    /** A drag over the pattern view's dots, given as their numbers 1-9 row by row. */
    static void drawPattern(View view, String dots) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            // Dot '1'..'9' becomes index 0..8. Its column is index % 3 and its row is index / 3.
            // The touch lands at the center of that cell, so '5' (index 4) lands at (w/2, h/2).
            int dot = dots.charAt(i) - '1';
            float x = (dot % 3) * view.getWidth() / 3f + view.getWidth() / 6f;
            float y = (dot / 3) * view.getHeight() / 3f + view.getHeight() / 6f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, action, x, y, 0));
            // ACTION_UP is sent at the last dot, 10 ms after the move that reached it.
            if (i == dots.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // 600 ms lets the pattern view's delayed work run before the next check.
        AppHost.pass(600);
    }

    /** Taps the keys of the PIN pad. */
    static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // '1'..'9' map to 0..8 and '0' maps to 10, the middle of a fourth row.
            int key = c == '0' ? 10 : c - '1';
            float x = (key % 3 + 0.5f) * keypad.getWidth() / 3f;
            // The top quarter holds no keys. The lower three quarters are split into four rows of
            // three. For '0' (key 10, column 1, row 3): x = 1.5·w/3 = w/2 and y = h/4 +
            // 3.5·(3h/4)/4 = 29h/32.
            float y = keypad.getHeight() / 4f + (key / 3 + 0.5f) * (3 * keypad.getHeight() / 4f) / 4f;
            long t = SystemClock.uptimeMillis();
            keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keypad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Runs what the last key started, such as an activity opened on a match.
        AppHost.pass(0);
    }
}
