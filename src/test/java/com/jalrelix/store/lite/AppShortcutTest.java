/*
 * Exercises, under Robolectric, the three ways ApkListActivity gives an installed app a shortcut,
 * chosen by its "locktype" extra: gesture, pattern and PIN. Each test opens the app grid, taps an
 * app through pick, answers the confirmation through answer, and drives the screen that opens
 * next. Results are read back from where the tests expect the lock screens to look: a gesture
 * library file whose path sits in MyPrefs/filepathKey, or the "Package" preferences that map a
 * pattern or PIN to a package name. AppHost and AppLockTest do the hosting, drawing and typing.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrelix.store.lite.apklist.ApkListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * App shortcuts: an installed app picked in ApkListActivity gets a gesture, a pattern or a PIN
 * that the lock screens open it by.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShortcutTest {
    /**
     * The Robolectric application; its started activities and shared preferences are where each
     * test checks its results.
     */
    Application app;

    /**
     * Runs before each test so the grid has three apps; Gmail is expected listed although it
     * carries FLAG_SYSTEM, while System UI is expected left out.
     */
    @Before
    public void appsInstalled() {
        app = RuntimeEnvironment.getApplication();
        AppLockTest.install("com.example.maps", "Maps", 0);
        AppLockTest.install("com.example.gmail", "Gmail", ApplicationInfo.FLAG_SYSTEM);
        AppLockTest.install("com.example.sysui", "System UI", ApplicationInfo.FLAG_SYSTEM);
    }

    /**
     * The library file is prepared first because the saved gesture is expected in the file named
     * by MyPrefs/filepathKey, which shortcutLibrary sets.
     */
    @Test
    public void aGestureShortcutIsSavedUnderTheChosenApp() throws Exception {
        File library = shortcutLibrary();
        Activity list = AppHost.open(new Intent(app, ApkListActivity.class).putExtra("locktype", "gesture"));
        String texts = AppHost.texts(list.findViewById(R.id.listapps));
        assertTrue(texts, texts.contains("Maps") && texts.contains("Gmail"));
        assertFalse(texts, texts.contains("System UI"));

        // The negative answer must start nothing, so only the positive answer that follows may
        // open CustomGestureActivity.
        assertEquals("Are you sure you want draw gesture for Maps", pick(list, "Maps"));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        pick(list, "Maps");
        answer(AlertDialog.BUTTON_POSITIVE);
        Activity draw = AppHost.next(list);
        assertEquals(CustomGestureActivity.class, draw.getClass());

        // Saving before any stroke is drawn must be refused with a toast rather than storing an
        // empty gesture.
        draw.findViewById(R.id.btn_save_gesture).performClick();
        assertEquals("Please draw a gesture", ShadowToast.getTextOfLatestToast());
        AppLockTest.draw(draw.findViewById(R.id.custom_gesture_overlay), AppLockTest.Z);
        draw.findViewById(R.id.btn_save_gesture).performClick();
        assertEquals("Shortcut saved", ShadowToast.getTextOfLatestToast());

        // A fresh library is loaded from the file, so the check sees what was written to disk
        // rather than any in-memory copy.
        GestureLibrary shortcuts = GestureLibraries.fromFile(library);
        assertTrue(shortcuts.load());
        List<Prediction> predictions = shortcuts.recognize(AppLockTest.gesture(AppLockTest.Z));
        assertEquals("com.example.maps", predictions.get(0).name); // the lock screens open this package
        // A score above 2.0 demands a confident match, not merely the top rank among the stored
        // gestures.
        assertTrue(predictions.get(0).score > 2.0);
    }

    /**
     * The first draw only asks for a redraw; a different second draw ("1478") is refused and
     * stored nowhere, and a matching redraw stores the pattern string as the key with the package
     * as its value.
     */
    @Test
    public void aPatternShortcutIsSavedUnderThePattern() {
        Activity list = AppHost.open(new Intent(app, ApkListActivity.class).putExtra("locktype", "pattern"));
        assertEquals("Are you sure you want draw pattern for Maps", pick(list, "Maps"));
        answer(AlertDialog.BUTTON_POSITIVE);
        Activity pattern = AppHost.next(list);
        assertEquals(PatternLockActivity.class, pattern.getClass());

        View dots = pattern.findViewById(R.id.pattern);
        AppLockTest.drawPattern(dots, "1235");
        assertEquals("Redraw your pattern", ((TextView) pattern.findViewById(R.id.txttitle)).getText().toString());
        AppLockTest.drawPattern(dots, "1478");
        assertEquals("Please draw same pattern", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("Package", 0).contains("1478"));
        AppLockTest.drawPattern(dots, "1235");
        assertEquals("Pattern drawn successfully!!", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.maps", app.getSharedPreferences("Package", 0).getString("1235", ""));

        // After saving, the screen goes back to the app list with the same locktype, so another
        // app can be picked.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ApkListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("pattern", back.getStringExtra("locktype"));
    }

    /**
     * Same confirm-twice flow as the pattern, keyed by the PIN; the second half checks that one
     * PIN maps to one package.
     */
    @Test
    public void aPinShortcutIsSavedUnderThePin() {
        Activity list = AppHost.open(new Intent(app, ApkListActivity.class).putExtra("locktype", "PIN"));
        assertEquals("Are you sure you want add PIN for Maps", pick(list, "Maps"));
        answer(AlertDialog.BUTTON_POSITIVE);
        Activity pin = AppHost.next(list);
        assertEquals(PinPassLockActivity.class, pin.getClass());

        View keypad = pin.findViewById(R.id.pass_code_view);
        AppLockTest.type(keypad, "2580");
        assertEquals("Re-enter your new password", ((TextView) pin.findViewById(R.id.promptview)).getText().toString());
        AppLockTest.type(keypad, "2581");
        assertEquals("Please type same PIN", ShadowToast.getTextOfLatestToast());
        AppLockTest.type(keypad, "2580");
        assertEquals("PIN added successfully!!", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.maps", app.getSharedPreferences("Package", 0).getString("2580", ""));
        assertFalse(app.getSharedPreferences("Package", 0).contains("2581"));

        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ApkListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("PIN", back.getStringExtra("locktype"));

        // a PIN opens one app: another app is refused the same PIN
        pin = AppHost.open(new Intent(app, PinPassLockActivity.class).putExtra("packname", "com.example.gmail"));
        AppLockTest.type(pin.findViewById(R.id.pass_code_view), "2580");
        assertEquals("This PIN is already used, please type another PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.maps", app.getSharedPreferences("Package", 0).getString("2580", ""));
    }

    /** The app-shortcut library where the setup wizard leaves it (raw/drawing copied, path in MyPrefs/filepathKey). */
    private File shortcutLibrary() throws Exception {
        // mkdirs is needed because the hidden folder does not exist yet under Robolectric's
        // external storage.
        File library = new File(Environment.getExternalStorageDirectory(), ".zapgest/drawing.txt");
        library.getParentFile().mkdirs();
        // Copies the raw resource in 4096-byte chunks; the loop ends when read returns 0 or -1.
        try (InputStream in = app.getResources().openRawResource(R.raw.drawing); OutputStream out = new FileOutputStream(library)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // commit writes synchronously, so the path is in place before any activity reads it.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("filepathKey", library.getAbsolutePath()).commit();
        return library;
    }

    /**
     * Clicks the button on the latest dialog, then runs the main looper so effects such as
     * starting the next activity happen before the caller asserts.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.pass(0);
    }

    /** Taps the app of that label in the grid; returns the confirmation asked. */
    private static String pick(Activity list, String label) {
        GridView grid = (GridView) list.findViewById(R.id.listapps);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (label.equals(((TextView) cell.findViewById(R.id.apk_name)).getText().toString())) {
                grid.performItemClick(cell, grid.getFirstVisiblePosition() + i, grid.getItemIdAtPosition(grid.getFirstVisiblePosition() + i));
                AppHost.pass(0);
                return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            }
        }
        throw new AssertionError(label + " not in the grid");
    }
}
