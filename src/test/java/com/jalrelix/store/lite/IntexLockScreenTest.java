/*
 * Tests of the gallery lock screen that GalleryLockServiceKT shows when Config.app_person selects
 * this build, using ChatHeadTest.Host to run services, send broadcasts, pass time, touch and draw
 * on views and list windows. Each test swaps the static build value before it runs and restores it
 * after. screenOn starts the lock service through MyService when it is not yet running, sends
 * SCREEN_ON and finds the single visible lock window by its tag. galleryPicture writes a real PNG
 * and records it in sDba, so that the lock has a picture to show.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.LockScreen.ShopService;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.apklist.ApkListActivity;
import com.jalrelix.store.lite.timer.ProductService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 3: the Intex build's gallery lock screen (GalleryLockServiceKT). */
@RunWith(RobolectricTestRunner.class)
public class IntexLockScreenTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own host.
     */
    private final ChatHeadTest.Host host = new ChatHeadTest.Host();
    /**
     * The build value saved before a test, put back afterwards so that other tests see the static
     * field unchanged.
     */
    private String person;

    @Before
    public void intexBuild() {
        person = Config.app_person;
        Config.app_person = "Intex";
        // Logs the user in after the build value is set.
        host.loggedIn();
    }

    @After
    public void restore() {
        Config.app_person = person;
    }

    @Test
    public void screenOnShowsTheGalleryPictureAndSwipeUpUnlocks() throws IOException {
        File picture = galleryPicture();
        // A sticky battery broadcast, so the lock reads level 80 of 100 and shows 80%.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        View lock = screenOn();

        Bitmap shown = ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.mImgGallery)).getDrawable()).getBitmap();
        // The bitmap shown is 64 wide, the width of the picture that galleryPicture wrote.
        assertEquals(64, shown.getWidth());
        assertEquals("Swipe UP from bottom of the screen", ((TextView) lock.findViewById(R.id.txterror)).getText().toString());
        assertEquals("80%", ((TextView) lock.findViewById(R.id.tv_percentage)).getText().toString());

        View buy = lock.findViewById(R.id.btnbuy);
        // The swipe begins 10 px above the buy button, passes the middle of the screen and ends 40
        // px from the top.
        host.touch(lock, MotionEvent.ACTION_DOWN, lock.getWidth() / 2, buy.getTop() - 10);
        host.touch(lock, MotionEvent.ACTION_MOVE, lock.getWidth() / 2, lock.getHeight() / 2);
        host.touch(lock, MotionEvent.ACTION_UP, lock.getWidth() / 2, 40);
        host.pass(0);
        assertNull(lockWindow());
        // Unlocking also starts the products fetch, recorded with a null action.
        assertTrue(host.started.contains(ProductService.class.getName() + ":null"));

        host.app.stopService(new Intent(host.app, GalleryLockServiceKT.class)); // as PinActivity restarts it
        host.pass(0);
        // Stopping the service removes it but leaves the gallery picture on disk.
        assertFalse(host.running.containsKey(GalleryLockServiceKT.class.getName()));
        assertTrue(picture.isFile());
    }

    @Test
    public void screenOnWithoutGalleryAsksToSelectImages() {
        // No gallery picture was stored, so screen-on cannot show a lock.
        startLockService();
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.pass(0);

        assertNull(lockWindow());
        // It posts notification 1 instead, whose tap opens the gallery settings with from set to
        // notification.
        Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Select Images from Gallery", n.extras.getString(Notification.EXTRA_TITLE));
        Intent settings = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomegalleryActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("notification", settings.getStringExtra("from"));
    }

    @Test
    public void gestureOpensItsAppAndAFailedOneAsksForTheRecoveryPin() throws IOException {
        galleryPicture();
        host.installApp("com.example.mail");
        host.saveShortcut("com.example.mail", ChatHeadTest.Host.HOOK);
        // 9999 is the recovery PIN stored for this test.
        host.prefs("MyPinValue").edit().putString("PinCreatedKey", "9999").commit();
        View lock = screenOn();

        // The hook drawn backwards does not match the saved shortcut, so no app opens.
        host.draw(lock.findViewById(R.id.lock_overlay), ChatHeadTest.Host.reversed(ChatHeadTest.Host.HOOK));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.click(lock.findViewById(R.id.password));
        host.pass(100);
        // A wrong PIN keeps the lock up; only the stored 9999 dismisses it.
        host.typePin(lock, "1234");
        assertTrue(lock.isShown());
        host.typePin(lock, "9999");
        assertFalse(lock.isShown());

        // Turning the screen off and on again brings the lock back for a second attempt.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        lock = screenOn();
        host.started.clear();
        // This time the gesture matches the saved shortcut, so the mail package opens and the lock
        // goes away.
        host.draw(lock.findViewById(R.id.lock_overlay), ChatHeadTest.Host.HOOK_AGAIN);
        assertEquals("com.example.mail", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(lock.isShown());
        assertTrue(host.started.contains(ForegroundToastService.class.getName() + ":visible"));
    }

    @Test
    public void buttonsOpenStoresAppLockShortcutsAndShareTheApp() throws IOException {
        galleryPicture();
        View lock = screenOn();

        host.click(lock.findViewById(R.id.btnstores));
        // The stores button starts ShopService with phonelock as its action.
        assertTrue(host.started.contains(ShopService.class.getName() + ":phonelock"));
        host.click(lock.findViewById(R.id.app_lock));
        assertEquals(AppLockActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.click(lock.findViewById(R.id.app_shortcuts));
        Intent list = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ApkListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("gesture", list.getStringExtra("locktype"));

        // The share button opens nothing while the target package is missing or app-locked with
        // "1", and sends only once its AppLocked value is "0".
        host.click(lock.findViewById(R.id.imgstore)); // no WhatsApp: nothing to share with
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.installApp("com.whatsapp");
        host.prefs("AppLocked").edit().putString("com.whatsapp", "1").commit();
        host.click(lock.findViewById(R.id.imgstore)); // WhatsApp app-locked
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.prefs("AppLocked").edit().putString("com.whatsapp", "0").commit();
        host.click(lock.findViewById(R.id.imgstore));
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The shared text carries a store link to this app's own package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.jalrelix.store.lite"));

        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.pass(0);
        assertNull(lockWindow());
        // Screen off removes the lock and stops ShopService.
        assertFalse(host.running.containsKey(ShopService.class.getName()));
    }

    /** MyService, the app's keep-alive, starts the Intex build's lock service. */
    private void startLockService() {
        host.app.startService(new Intent(host.app, MyService.class));
        host.pass(0);
        // Starting MyService is enough for the lock service to be running.
        assertTrue(host.running.containsKey(GalleryLockServiceKT.class.getName()));
    }

    private View screenOn() {
        if (!host.running.containsKey(GalleryLockServiceKT.class.getName())) {
            startLockService();
        }
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.pass(100);
        // Exactly one visible lock must cover the screen, even if the service was started before.
        assertEquals(1, lockWindows().size()); // one lock over the screen, however often the service was started
        View lock = lockWindow();
        assertTrue(lock.isShown());
        return lock;
    }

    private View lockWindow() {
        List<View> locks = lockWindows();
        // The last window found is taken as the newest; null means no lock is visible.
        return locks.isEmpty() ? null : locks.get(locks.size() - 1);
    }

    private List<View> lockWindows() {
        List<View> found = new ArrayList<>();
        for (View root : host.windows()) {
            // Lock windows are told apart by their string tag, and hidden ones are skipped.
            if ("GalleryLockServiceKT".equals(root.getTag()) && root.getVisibility() == View.VISIBLE) {
                found.add(root);
            }
        }
        return found;
    }

    /** A picture chosen for the gallery lock, as the gallery settings store it. */
    private File galleryPicture() throws IOException {
        File file = new File(host.app.getFilesDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 picture saved as PNG at quality 100.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReusableClass.sDba.insertGallery(file.getPath());
        // The gallery option has to be on as well as a picture stored, or screen-on shows the
        // notification instead.
        host.app.getSharedPreferences("Gallery", Context.MODE_MULTI_PROCESS).edit().putBoolean("gallerycheck", true).commit();
        return file;
    }
}
