/*
 * Tests the phone gesture lock screens: first-time creation, changing the gesture, clearing it,
 * and the settings screen that switches the lock on and off. The static shapes are one-stroke
 * polylines built by shape, and draw replays them as touch events on the overlay of whichever
 * screen is open. Results are judged from toasts, screen titles, the activity started next, and
 * the saved gesture library, which unlocks reloads from the file path stored in "MyPrefs" each
 * time it is called. Every test starts from a fresh database holding the signed-in user with uid
 * "1".
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrelix.store.lite.LockScreen.KitkatService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone gesture lock: create, change, and the settings screen that turns it on and off. */
@RunWith(RobolectricTestRunner.class)
public class PhoneGestureTest {

    /**
     * Top edge, diagonal back to the left, bottom edge: three segments, so 31 points.
     */
    private static final Gesture ZED = shape(40, 40, 280, 40, 40, 220, 280, 220);
    /**
     * Two segments, bottom edge then up the right side: 21 points.
     */
    private static final Gesture HOOK = shape(40, 220, 280, 220, 280, 40);
    /**
     * One 80-pixel segment of 11 points, which CreateGesture refuses to save.
     */
    private static final Gesture SHORT = shape(40, 40, 120, 40);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInUser() {
        // A new adapter per test holding a single user; uid "1" is what creation later passes to
        // UserCategory.
        ReusableClass.sDba = new dbadapter(app);
        ReusableClass.sDba.insertUsers("1", "demo", "secret1", "demo@example.com", "9876543210", "", "active", "1", "0", "0", "0", "Male");
    }

    @Test
    public void createGestureDrawnTwiceIsSavedAndGoesOn() {
        // The "firsttime" value of "creating" selects the first-time creation flow.
        Activity screen = AppHost.open(new Intent(app, CreateGesture.class).putExtra("creating", "firsttime"));
        draw(screen, ZED);
        assertEquals("Redraw new gesture", title(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gestureimage).getVisibility());
        draw(screen, ZED);

        assertEquals("Gesture Saved Successfully..!!", ShadowToast.getTextOfLatestToast());
        // The gesture library is written to .zapgest/user_lock_gesture.txt under the files
        // directory, and that absolute path is stored under Lock_gesture.
        assertEquals(new File(app.getFilesDir(), ".zapgest/user_lock_gesture.txt").getAbsolutePath(),
                prefs("MyPrefs").getString("Lock_gesture", ""));
        assertTrue(library().getGestureEntries().contains("phonelock"));
        // The same shape unlocks and a different one does not, so the saved entry is the one
        // drawn.
        assertTrue(unlocks(ZED));
        assertFalse(unlocks(HOOK));
        Activity next = AppHost.next(screen);
        assertEquals(UserCategory.class, next.getClass());
        assertEquals("1", next.getIntent().getStringExtra("uid"));
    }

    @Test
    public void createGestureRefusesShortStrokeAndMismatch() {
        Activity screen = AppHost.open(new Intent(app, CreateGesture.class).putExtra("creating", "firsttime"));
        draw(screen, SHORT);
        assertEquals("Failed in saving gesture drawn", ShadowToast.getTextOfLatestToast());
        assertEquals("Create new gesture", title(screen));
        // The refused stroke leaves nothing saved that matches it.
        assertFalse(unlocks(SHORT));

        draw(screen, ZED);
        // A second drawing that differs from the first is refused and starts no screen.
        draw(screen, HOOK);
        assertEquals("Please draw the same gesture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The first drawing survives the mismatch, so a third matching drawing is enough to save
        // it.
        draw(screen, ZED);
        assertEquals("Gesture Saved Successfully..!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeletedFirstDrawingIsNotKept() {
        Activity screen = AppHost.open(new Intent(app, CreateGesture.class).putExtra("creating", "firsttime"));
        draw(screen, ZED);
        // The delete button throws away the first drawing, so the next two drawings form the pair
        // and the earlier shape is not in the library.
        screen.findViewById(R.id.deletegest).performClick();
        draw(screen, HOOK);
        draw(screen, HOOK);
        assertEquals("Gesture Saved Successfully..!!", ShadowToast.getTextOfLatestToast());
        assertTrue(unlocks(HOOK));
        assertFalse(unlocks(ZED));
    }

    @Test
    public void drawnGestureSurvivesRotation() {
        ActivityController<CreateGesture> create = Robolectric.buildActivity(CreateGesture.class,
                new Intent(app, CreateGesture.class).putExtra("creating", "firsttime")).setup();
        draw(create.get(), ZED);
        // Recreating the activity mimics a rotation; idling the main looper runs the work the new
        // instance posts before the overlay is checked.
        create.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(overlay(create.get()).getGesture());

        ActivityController<ChangeCurrentGesture> change = Robolectric.buildActivity(ChangeCurrentGesture.class,
                new Intent(app, ChangeCurrentGesture.class).putExtra("creating", "Next")).setup();
        draw(change.get(), HOOK);
        change.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(overlay(change.get()).getGesture());
    }

    @Test
    public void changeGestureFromSettingsLeavesOnlyTheNewOne() {
        // A saved gesture must exist for the change screen to ask for the old one.
        create(ZED);
        Activity settings = AppHost.open(new Intent(app, DrawGestureActivity.class));
        settings.findViewById(R.id.updategesture).performClick();
        Activity change = AppHost.next(settings);
        assertEquals(ChangeCurrentGesture.class, change.getClass());
        assertEquals("Draw Your old Gesture", title(change));

        // Three stages follow: the old gesture, the new one, then its confirmation, each shown by
        // a new title.
        draw(change, ZED);
        assertEquals("New gesture", title(change));
        draw(change, HOOK);
        assertEquals("Confirm Your Gesture", title(change));
        draw(change, HOOK);
        assertEquals("Gesture Updated Successfully..!!", ShadowToast.getTextOfLatestToast());
        assertEquals(DrawGestureActivity.class, AppHost.next(change).getClass());
        assertTrue(unlocks(HOOK));
        // The old gesture is replaced, not added beside the new one.
        assertFalse(unlocks(ZED));
    }

    @Test
    public void changeGestureRefusesWrongOldGestureTheOldOneAsNewAndMismatch() {
        create(ZED);
        Activity change = AppHost.open(new Intent(app, ChangeCurrentGesture.class).putExtra("creating", "Next"));
        draw(change, HOOK);
        assertEquals("Please draw your old gesture", ShadowToast.getTextOfLatestToast());
        assertEquals("Draw Your old Gesture", title(change));

        draw(change, ZED);
        // Drawing the old gesture again as the new one is refused, and a second try gets the same
        // toast.
        draw(change, ZED);
        assertEquals("Please draw your new gesture.", ShadowToast.getTextOfLatestToast());
        draw(change, ZED);
        assertEquals("Please draw your new gesture.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());

        draw(change, HOOK);
        assertTrue(unlocks(ZED)); // nothing is saved before the confirmation
        // A failed confirmation does not save and drops the pending gesture, so the flow returns
        // to asking for a new one.
        draw(change, ZED);
        assertEquals("Please draw the same gesture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());
        assertTrue(unlocks(ZED));
        assertFalse(unlocks(HOOK)); // the unconfirmed gesture is dropped
        draw(change, HOOK); // a new gesture is asked for again
        assertEquals("Confirm Your Gesture", title(change));
        draw(change, HOOK);
        assertEquals("Gesture Updated Successfully..!!", ShadowToast.getTextOfLatestToast());
        assertTrue(unlocks(HOOK));
    }

    @Test
    public void changeGestureWithoutLibrarySendsToCreation() {
        // No gesture was created in this test, so the change screen shows a dialog instead of the
        // old-gesture stage.
        Activity change = AppHost.open(new Intent(app, ChangeCurrentGesture.class).putExtra("creating", "Next"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("First,Please Create your lock screen gesture..!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button's work is let run before the next activity is read.
        AppHost.pass(0);
        Activity create = AppHost.next(change);
        assertEquals(CreateGesture.class, create.getClass());
        assertEquals("Create new gesture", title(create));
    }

    @Test
    public void settingsSwitchOnCreatesGestureAndStartsLockScreen() {
        // Opened with option "gesture"; the click on the enable row starts the lock service, sets
        // "checked" in the default preferences and stores "Gestures" as the option type.
        Activity settings = AppHost.open(new Intent(app, DrawGestureActivity.class).putExtra("option", "gesture"));
        settings.findViewById(R.id.enableapplocklay).performClick();
        assertEquals(KitkatService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("checked", false));
        assertEquals("Gestures", prefs("mOptionType").getString("Option", ""));

        Activity create = AppHost.next(settings);
        assertEquals(CreateGesture.class, create.getClass());
        // The last service instance AppHost holds is the lock service just started.
        assertTrue(AppHost.services.get(AppHost.services.size() - 1) instanceof KitkatService);
        draw(create, ZED);
        draw(create, ZED);
        Activity home = AppHost.next(create);
        // When creation is entered from the switch, it ends on MainActivity with show_not set to
        // "pin".
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("pin", home.getIntent().getStringExtra("show_not"));

        // once created, a later creation goes back to the settings screen
        Activity again = AppHost.open(new Intent(app, CreateGesture.class).putExtra("creating", "firsttime"));
        draw(again, HOOK);
        draw(again, HOOK);
        assertEquals(DrawGestureActivity.class, AppHost.next(again).getClass());
    }

    @Test
    public void settingsSwitchOffRemovesGestureAndStopsLockScreen() {
        create(ZED);
        app.startService(new Intent(app, KitkatService.class)); // running, the screen not yet turned on
        Activity settings = AppHost.open(new Intent(app, DrawGestureActivity.class));
        // Switching off must stop the running service, clear "checked" and set the option type to
        // "Swipe".
        settings.findViewById(R.id.simpleSwitch).performClick();
        AppHost.pass(0); // stopped without a throw
        assertFalse(AppHost.running.containsKey(KitkatService.class.getName()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("checked", true));
        assertEquals("Swipe", prefs("mOptionType").getString("Option", ""));

        Activity clear = AppHost.next(settings);
        // Clearing needs the current gesture first; a different shape is refused and the saved one
        // keeps unlocking.
        assertEquals("Draw Current Gesture", title(clear));
        draw(clear, HOOK);
        assertEquals("Please draw the same gesture", ShadowToast.getTextOfLatestToast());
        assertTrue(unlocks(ZED));
        draw(clear, ZED);
        // The matching drawing removes the gesture, then the screen returns to settings.
        assertFalse(unlocks(ZED));
        assertEquals(DrawGestureActivity.class, AppHost.next(clear).getClass());
    }

    @Test
    public void settingsChangeNeedsLockOnAndMenuOpensSettings() {
        Activity settings = AppHost.open(new Intent(app, DrawGestureActivity.class));
        // With the lock off and no gesture, the change button only shows a toast.
        settings.findViewById(R.id.updategesture).performClick();
        assertEquals("Please enable gesture lock & draw a gesture..!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The settings menu item opens HomeSettingsActivity.
        shadowOf(settings).clickMenuItem(R.id.settings);
        assertEquals(HomeSettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone gesture created as the setup opens CreateGesture: drawn, then drawn again. */
    private void create(Gesture gesture) {
        Activity screen = AppHost.open(new Intent(app, CreateGesture.class).putExtra("creating", "firsttime"));
        draw(screen, gesture);
        draw(screen, gesture);
        // Dequeues the intent creation started, so it is not left behind for later lookups of
        // started activities.
        shadowOf(screen).getNextStartedActivity();
    }

    /** A one-stroke gesture along a polyline, a point every tenth of each segment. */
    private static Gesture shape(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        // The first point gets time 0; each later point gets ten times its index, so ZED's 31
        // points run from 0 to 300.
        points.add(new GesturePoint(xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 10; s++) {
                // Each segment adds ten points at tenths of its length; the fifth point on HOOK's
                // first segment is x = 40 + (280 - 40) * 5 / 10 = 160, y = 220.
                points.add(new GesturePoint(xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10f,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10f, points.size() * 10L));
            }
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /** The finger draws the gesture on the screen's overlay, which hands it to its listeners. */
    private static void draw(Activity screen, Gesture gesture) {
        // The points are flat x, y pairs, and only the first stroke is replayed, which is all
        // shape ever builds.
        float[] p = gesture.getStrokes().get(0).points;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < p.length; i += 2) {
            // The first pair is DOWN, the last pair is UP and every other pair is MOVE; for ZED's
            // 62 floats, DOWN is at 0 and UP at 60.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share down time t and advance 10 ms per point, because i steps by two.
            overlay(screen).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, action, p[i], p[i + 1], 0));
        }
        AppHost.pass(1000);
    }

    private static GestureOverlayView overlay(Activity screen) {
        // Creation, change and clear screens all use this overlay id.
        return (GestureOverlayView) screen.findViewById(R.id.create_gest_overlay);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.createtitle)).getText().toString();
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences(name, 0);
    }

    private GestureLibrary library() {
        // Reloaded from disk on every call, so it reflects the latest save, update or removal.
        GestureLibrary library = GestureLibraries.fromFile(prefs("MyPrefs").getString("Lock_gesture", ""));
        library.load();
        return library;
    }

    /** Whether the saved gesture unlocks as the lock screen judges it (best score above 2). */
    private boolean unlocks(Gesture gesture) {
        ArrayList<Prediction> predictions = library().recognize(gesture);
        // An empty prediction list counts as no unlock.
        return !predictions.isEmpty() && predictions.get(0).score > 2;
    }
}
