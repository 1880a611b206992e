/*
 * Robolectric tests that walk a new user from login through the setup wizard (permission steps,
 * face photo, lock-type chooser, PIN screens) to home, and check the category page. Helpers follow
 * each started intent to the next screen, tap preference rows by key, type on the PIN pad by touch
 * coordinates and press the newest dialog's buttons. Assertions read the app's SharedPreferences
 * and the static dbadapter in ReusableClass.sDba, which the screens write. Before each test,
 * coldStart registers the MediaScanner provider under the "media" authority and grants drawing
 * over other apps, so the camera and recovery-PIN steps can run.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrelix.store.lite.ReusableModel.Camera;
import com.jalrelix.store.lite.ReusableModel.Categories;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.pin.PassCodeView;
import com.jalrelix.store.lite.timer.ProductService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 6, jobs 1 and 6: the setup wizard a new user goes through after the first login
 * (permission steps, face-swap photo, lock-type chooser, recovery PIN) and the category page.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    /**
     * The Robolectric application; every preference file read by the assertions comes from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void coldStart() {
        // The host's part: a device's media provider registers a camera output file (target SDK 23).
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        // the user has let the app draw over other apps (see the test that asks for it)
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void newUserIsLedThroughTheWizardToHome() throws Exception {
        // A fresh random phone number, so the user goes through the whole wizard rather than being
        // treated as already set up.
        Activity welcome = register();
        // The new user's uid, read before the wizard starts so the category screen's "uid" extra
        // can be compared with it later.
        String uid = db().getuserdetails().get(0).get("uid");
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        ActivityController<PermissionScreen> wizard = follow(welcome, PermissionScreen.class);
        // Runs the services the wizard started; only after this do the stores table and the
        // gesture file checked below exist.
        AppHost.runServices();
        assertEquals("Shop One", db().getstores().get(0).get("name"));
        File gestures = new File(prefs("MyPrefs").getString("filepathKey", ""));
        // The file named by filepathKey must hold exactly the bytes of the raw drawing resource,
        // compared byte by byte.
        assertArrayEquals(bytes(app.getResources().openRawResource(R.raw.drawing)), Files.readAllBytes(gestures.toPath()));

        // Notifications comes first; the other test shows that tapping usage access first starts
        // nothing.
        tap(wizard.get(), "notifications");
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(wizard.get()).getNextStartedActivity().getAction());
        backFromSystemScreen(wizard);
        tap(wizard.get(), "usage_settings");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(wizard.get()).getNextStartedActivity().getAction());
        backFromSystemScreen(wizard);
        // The process row is written only once both system screens have been visited and left.
        assertEquals("1", db().getprocesscount());

        Activity faces = AppHost.next(wizard.get());
        assertEquals(FaceswapActivity.class, faces.getClass());
        ((GridView) faces.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.grid_image).performClick();
        faces.findViewById(R.id.btnfaceupdate).performClick();
        Activity camera = AppHost.next(faces);
        // With RESULT_OK a file is written at the camera's output path, and that path is what ends
        // up stored under ImgPath.
        File photo = takePhoto(camera, Activity.RESULT_OK);
        assertEquals(photo.getAbsolutePath(), prefs("ImgPath").getString("ImgPath", ""));

        Activity category = AppHost.next(camera);
        assertEquals(UserCategory.class, category.getClass());
        assertEquals(uid, category.getIntent().getStringExtra("uid"));
        // Chooses the PIN layout in the lock-type dialog; the positive button then opens the PIN
        // lock screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.pinlayout).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Activity lockPin = AppHost.next(category);
        assertEquals(PinLockActivity.class, lockPin.getClass());
        // The PIN is typed twice, as entry and confirmation.
        type(lockPin, "1234");
        type(lockPin, "1234");
        Activity categoryAgain = AppHost.next(lockPin);
        categoryAgain.findViewById(R.id.btnupdate).performClick();
        // Pressing update after the PIN lock shows a dialog starting with "Oops!", whose positive
        // button leads to the recovery-PIN screen.
        assertTrue(dialogTexts().startsWith("Oops!"));
        press(AlertDialog.BUTTON_POSITIVE);
        Activity recovery = AppHost.next(categoryAgain);
        type(recovery, "4321");
        type(recovery, "4321");

        // After the recovery PIN the wizard ends on home, with the lock type "PIN" stored in both
        // preference files and the recovery PIN in the user row.
        assertEquals(MainActivity.class, AppHost.next(recovery).getClass());
        assertEquals("PIN", app.getSharedPreferences("mLockMode", 0).getString("mLockType", ""));
        assertEquals("PIN", app.getSharedPreferences("mylockprefs", 0).getString("Phone Lock", ""));
        assertEquals("4321", db().getuserdetails().get(0).get("PIN"));
    }

    @Test
    public void wizardStepsWaitForEachOtherAndAUserWithoutPhoneVerifiesItFirst() {
        // An empty phone number marks a user who must verify a phone before finishing the wizard.
        Activity welcome = loggedIn("990001", "");
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        ActivityController<PermissionScreen> wizard = follow(welcome, PermissionScreen.class);

        // Usage access tapped before notifications starts nothing and writes no process row, so
        // the steps only work in order.
        tap(wizard.get(), "usage_settings");
        assertNull(shadowOf(wizard.get()).getNextStartedActivity());
        assertEquals("", db().getprocesscount());
        tap(wizard.get(), "notifications");
        shadowOf(wizard.get()).getNextStartedActivity();
        backFromSystemScreen(wizard);
        // Coming back from notifications settings starts nothing yet, since usage access is still
        // missing.
        assertNull(shadowOf(wizard.get()).getNextStartedActivity());

        tap(wizard.get(), "usage_settings");
        shadowOf(wizard.get()).getNextStartedActivity();
        backFromSystemScreen(wizard);
        // Once both steps are done, a user without a phone is sent to OTP verification with their
        // uid instead of going on.
        Intent otp = shadowOf(wizard.get()).getNextStartedActivity();
        assertEquals(SendOtpFbuser.class.getName(), otp.getComponent().getClassName());
        assertEquals("990001", otp.getStringExtra("uid"));
    }

    @Test
    public void preMarshmallowWizardEndsOnHomeAfterTheRecoveryPin() {
        Activity welcome = register();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 only while the start button is clicked, since that is when the
        // wizard class is chosen; the finally block puts it back so later tests see the real
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            welcome.findViewById(R.id.btn_welcome_start).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Activity wizard = AppHost.next(welcome);
        assertEquals(PermissionScreenJB.class, wizard.getClass());
        // The gesture file is already written when the pre-Marshmallow wizard opens.
        assertTrue(new File(prefs("MyPrefs").getString("filepathKey", "")).isFile());

        // create_gesture is refused until disable_lock has been tapped.
        tap(wizard, "create_gesture");
        assertNull(shadowOf(wizard).getNextStartedActivity());
        tap(wizard, "disable_lock");
        assertEquals("android.settings.SETTINGS", shadowOf(wizard).getNextStartedActivity().getAction());
        // The next step is only accepted after AppHost.pass has run between the taps.
        AppHost.pass(600);
        tap(wizard, "create_gesture");
        Intent gesture = shadowOf(wizard).getNextStartedActivity();
        assertEquals(CreateGesture.class.getName(), gesture.getComponent().getClassName());
        assertEquals("firsttime", gesture.getStringExtra("creating"));
        AppHost.pass(600);
        tap(wizard, "recovery_password");
        // The process row is written when the recovery-password step is tapped.
        assertEquals("1", db().getprocesscount());

        Activity pin = AppHost.next(wizard);
        // Marks the PIN screen as started for a result, so after the PIN is confirmed it finishes
        // instead of opening the next screen itself.
        shadowOf(pin).setCallingActivity(wizard.getComponentName()); // started for a result
        type(pin, "2580");
        type(pin, "2580");
        assertTrue(pin.isFinishing()); // the wizard goes on from the PIN screen's result
        // The result code is RESULT_CANCELED, yet the wizard still goes home, so the code is not
        // what it checks.
        shadowOf(wizard).receiveResult(pin.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class, AppHost.next(wizard).getClass());
        assertEquals("2580", db().getuserdetails().get(0).get("PIN"));
    }

    @Test
    public void photoTakenFromFaceSwapSettingsGoesBackThereAndACancelledPhotoIsNotKept() throws Exception {
        Activity home = home("990003");
        home.findViewById(R.id.btn_face_swap).performClick();
        Activity settings = AppHost.next(home);
        ((Switch) settings.findViewById(R.id.faceswitch)).performClick();
        Activity faces = AppHost.next(settings);
        assertEquals("Already", faces.getIntent().getStringExtra("Enabled"));
        ((GridView) faces.findViewById(R.id.grid)).getChildAt(1).findViewById(R.id.grid_image).performClick();
        faces.findViewById(R.id.btnfaceupdate).performClick();
        Activity camera = AppHost.next(faces);
        // A cancelled capture writes no file and leaves ImgPath empty, and the camera goes back to
        // the face-swap settings screen.
        takePhoto(camera, Activity.RESULT_CANCELED);

        assertEquals("", prefs("ImgPath").getString("ImgPath", ""));
        assertEquals(FaceSwapFuncActivity.class, AppHost.next(camera).getClass());
    }

    @Test
    public void categoryPageIsTheUsersWithItsSessionCookieAndPatternOpensThePatternLock() {
        Activity welcome = register();
        String uid = db().getuserdetails().get(0).get("uid");
        // Registering leaves a session cookie, which the category page must hand to its WebView.
        String cookie = new SessionManager(app).getKeyCookie();
        assertFalse(cookie.isEmpty());
        Activity category = categoryPage(home(welcome));

        // The category URL is the selection URL followed by the user's uid, e.g. uid 990003 gives
        // CATEGORY_URL_SELECTION + "990003".
        String url = Config.CATEGORY_URL_SELECTION + uid;
        assertEquals(url, shadowOf((WebView) category.findViewById(R.id.multiplier_webView)).getLastLoadedUrl());
        assertTrue(category.findViewById(R.id.btnupdate).isShown());
        assertTrue(CookieManager.getInstance().getCookie(url).contains(cookie));
        // Chooses the pattern layout; the dialog that follows must offer creating a pattern.
        ShadowDialog.getLatestDialog().findViewById(R.id.patternlay).performClick();
        assertTrue(dialogTexts().startsWith("Create Pattern"));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent pattern = shadowOf(category).getNextStartedActivity();
        assertEquals(PatternPhoneLock.class.getName(), pattern.getComponent().getClassName());
        // The pattern screen is started with action "usercat", and the lock type "pattern" is
        // stored in both preference files along with the mPatternLock flag.
        assertEquals("usercat", pattern.getStringExtra("action"));
        assertEquals("pattern", app.getSharedPreferences("mLockMode", 0).getString("mLockType", ""));
        assertEquals("pattern", app.getSharedPreferences("mylockprefs", 0).getString("Phone Lock", ""));
        assertTrue(app.getSharedPreferences("mPatternLock", 0).getBoolean("mPatternLock", false));

        // Clears the dialog record so the null check below proves the reopened page shows no lock
        // chooser once a lock is set.
        ShadowDialog.reset();
        Activity again = AppHost.open(new Intent(app, UserCategory.class).putExtra("uid", uid).putExtra("fav", "null"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(url, shadowOf((WebView) again.findViewById(R.id.multiplier_webView)).getLastLoadedUrl());
    }

    @Test
    public void gestureChoiceAsksForARecoveryPinThatContinueThenSavesOnTheServer() {
        Activity category = categoryPage(home(register()));
        ShadowDialog.getLatestDialog().findViewById(R.id.gesturelay).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent gesture = shadowOf(category).getNextStartedActivity();
        assertEquals(CreateGesture.class.getName(), gesture.getComponent().getClassName());
        assertEquals("firsttime", gesture.getStringExtra("creating"));
        // Choosing gesture records "created" in the security preferences before any gesture is
        // drawn, and sets the phone lock to "gesture".
        assertEquals("created", app.getSharedPreferences("security", 0).getString("create", ""));
        assertEquals("gesture", app.getSharedPreferences("mylockprefs", 0).getString("Phone Lock", ""));
        // A second dialog asks for a recovery password; its positive button opens the PIN screen.
        assertTrue(dialogTexts().startsWith("Add recovery password"));
        press(AlertDialog.BUTTON_POSITIVE);
        Activity recovery = AppHost.next(category);
        type(recovery, "1357");
        type(recovery, "1357");

        Activity again = categoryPage(AppHost.next(recovery));
        again.findViewById(R.id.btnupdate).performClick();
        // Continue on the category page starts ProductService; MainActivity only follows once
        // AppHost.pass has run.
        assertEquals(ProductService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppHost.pass(0);
        assertEquals(MainActivity.class, AppHost.next(again).getClass());
    }

    @Test
    public void firstRecoveryPinAsksToDrawOverOtherAppsAndGoesOnOnceGranted() {
        // Without the overlay permission, confirming the recovery PIN must stop and ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        Activity category = categoryPage(home(register()));
        ShadowDialog.getLatestDialog().findViewById(R.id.gesturelay).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Discards the CreateGesture intent so the next started activity checked is the PIN
        // screen's.
        shadowOf(category).getNextStartedActivity();
        press(AlertDialog.BUTTON_POSITIVE);
        Activity recovery = AppHost.next(category);
        type(recovery, "1357");
        type(recovery, "1357");
        // The PIN screen starts nothing until the overlay question is answered.
        assertNull(shadowOf(recovery).getNextStartedActivity());
        assertTrue(dialogTexts().startsWith("Draw over other apps"));

        press(AlertDialog.BUTTON_POSITIVE);
        Intent overlay = shadowOf(recovery).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The permission is granted before the result arrives, and the result code is
        // RESULT_CANCELED, so the screen goes on by checking the permission itself.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(recovery).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertTrue(dialogTexts().startsWith("Enable usage permission access settings"));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent usage = shadowOf(recovery).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        shadowOf(recovery).receiveResult(usage, Activity.RESULT_CANCELED, null);
        // After both system screens the flow goes on to drawing the gesture.
        assertEquals(DrawGestureActivity.class, AppHost.next(recovery).getClass());
    }

    @Test
    public void continueWithAUserTheServerDoesNotKnowStaysAndShowsWhy() {
        // These preferences make the category page behave as for a returning user whose lock
        // chooser was already shown and whose PIN exists.
        app.getSharedPreferences("chooser", 0).edit().putString("opened", "already").commit();
        app.getSharedPreferences("MyPinValue", 0).edit().putString("PinCreatedKey", "2468").commit();
        // A session cookie the server does not recognise, so Continue fails.
        new SessionManager(app).setCookies("session=990004");
        Activity category = categoryPage(home("990004"));

        category.findViewById(R.id.btnupdate).performClick();
        AppHost.pass(0);
        // The failure is shown as a toast, no screen is started and the stored cookie is cleared.
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(category).getNextStartedActivity());
        assertEquals("", new SessionManager(app).getKeyCookie());
    }

    @Test
    public void categoryCellShowsNameAndIconAndIsOrangeForAFavourite() throws Exception {
        // Held until every cell has been bound; each icon request waits on it, so a bind that
        // waited for its icon's answer would stall for the full timeout.
        CountDownLatch bound = new CountDownLatch(1);
        AtomicInteger waitedFor = new AtomicInteger(); // icons that held up the binding: none is answered before it ends
        // Port 0 lets the system pick a free local port.
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/", x -> {
            try {
                // Adds 1 only when the wait times out, i.e. when the latch was never released
                // because a display call blocked on this request.
                waitedFor.addAndGet(bound.await(5, TimeUnit.SECONDS) ? 0 : 1);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"20\" height=\"10\"><rect width=\"20\" height=\"10\" fill=\"#f00\"/></svg>"
                    .getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, svg.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(svg);
            }
        });
        icons.start();
        // The default handler is swapped for one that collects exceptions from background threads,
        // such as failed icon loads; the finally block restores it.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>(); // any of these ends the app on a device
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Favourites "2, 7" make category 7 a favourite and category 5 not.
            Activity category = categoryPage(home("990005", "2, 7"));
            String svgUrl = "http://127.0.0.1:" + icons.getAddress().getPort() + "/fashion.svg";
            // Port 1 refuses connections, so these cells check that a failed icon load ends
            // nothing.
            String offline = "http://127.0.0.1:1/fashion.svg"; // nothing answers there
            Categories fashion = new Categories("7");
            new SelectedGridItemView(category).display(0, Collections.singletonList(fashion), "Fashion", offline, false);
            new GridItemView(category).display("Fashion", offline, false);
            SelectedGridItemView favourite = new SelectedGridItemView(category);
            favourite.display(0, Collections.singletonList(fashion), "Fashion", svgUrl, false);
            SelectedGridItemView other = new SelectedGridItemView(category);
            other.display(0, Collections.singletonList(new Categories("5")), "Books", svgUrl, false);
            GridItemView shoes = new GridItemView(category);
            shoes.display("Shoes", svgUrl, false);
            bound.countDown();

            assertEquals("Fashion", ((TextView) favourite.findViewById(R.id.txtcatname)).getText().toString());
            // The SVG icon is decoded into a PictureDrawable for every cell that loaded it.
            assertTrue(icon(favourite, PictureDrawable.class) && icon(other, PictureDrawable.class) && icon(shoes, PictureDrawable.class));
            // Zero means no request outlived the binding, so every display call returned before
            // its icon came back.
            assertEquals(0, waitedFor.get());
            assertEquals(Collections.emptyList(), crashes);
            // A category in the favourites list is orange and any other gray.
            assertEquals(app.getColor(R.color.color_orange), background(favourite));
            assertEquals(app.getColor(R.color.gray), background(other));

            GridItemView plain = new GridItemView(category);
            // A PNG from the image host decodes to a BitmapDrawable; display(true) then turns the
            // same cell orange.
            plain.display("Shoes", Config.ZAPSTORE_LOCK_IMAGE_URL + "product1.png", false);
            assertTrue(icon(plain, BitmapDrawable.class));
            assertEquals(app.getColor(R.color.gray), background(plain));
            plain.display(true);
            assertEquals(app.getColor(R.color.color_orange), background(plain));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
            icons.stop(0);
        }
    }

    /** Registers a fresh phone number through the app's phone login; returns the screen it reaches. */
    private Activity register() {
        Activity splash = AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHost.pass(300);
        Activity login = AppHost.next(splash);
        ((EditText) login.findViewById(R.id.edtmobileno)).setText(String.valueOf(7000000000L + new Random().nextInt(999999999)));
        login.findViewById(R.id.btnsavemobile).performClick();
        // Runs the pending work of the save before the gender choice and submit.
        AppHost.pass(0);
        login.findViewById(R.id.MaleLay).performClick();
        login.findViewById(R.id.btnsubmit).performClick();
        AppHost.pass(0);
        Activity welcome = AppHost.next(login);
        assertEquals(com.jalrelix.store.lite.utils.WelcomeActivity.class, welcome.getClass());
        return welcome;
    }

    /** The app started for a user already logged in on this device, as the login leaves it. */
    private Activity loggedIn(String uid, String phone, String... fav) {
        // Writes the user row the login would leave; the first fav argument, if any, becomes the
        // favourites string, otherwise it is empty.
        new dbadapter(app).insertUsers(uid, "", "", "", phone, fav.length > 0 ? fav[0] : "", "active", "1", "", "", "", "Male");
        // Marks the app as logged in, so the splash skips the login screen.
        app.getSharedPreferences("AppLoginPrefs", 0).edit().putString("AppLoginKey", "Loggedin").commit();
        Activity splash = AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHost.pass(300);
        return AppHost.next(splash);
    }

    private Activity home(String uid, String... fav) {
        // The phone number wraps the uid, e.g. uid "990003" gives "9899000311".
        return home(loggedIn(uid, "98" + uid + "11", fav));
    }

    /** Home, from the intro, once setup is done (the row the wizard's last step writes). */
    private Activity home(Activity welcome) {
        // Writing the process row first makes the start button skip the wizard and open home.
        db().insertProcess("1");
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        return AppHost.next(welcome);
    }

    /** The category page as the products screen opens it. */
    private Activity categoryPage(Activity home) {
        assertEquals(MainActivity.class, home.getClass());
        home.findViewById(R.id.btn_products).performClick();
        Activity products = AppHost.next(home);
        products.findViewById(R.id.favcat).performClick();
        Activity category = AppHost.next(products);
        assertEquals(UserCategory.class, category.getClass());
        return category;
    }

    /** The camera app saves a photo where it was asked to and returns. */
    private File takePhoto(Activity camera, int result) throws Exception {
        assertEquals(Camera.class, camera.getClass());
        // The camera screen asks for a capture with a result; its EXTRA_OUTPUT uri gives the file
        // path the photo must be written to.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (result == Activity.RESULT_OK) {
            // Only a successful capture leaves a file; a cancelled one leaves the path empty.
            Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        }
        shadowOf(camera).receiveResult(capture, result, null);
        return photo;
    }

    private <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built with a controller rather than AppHost.next so backFromSystemScreen can pause, stop
        // and restart the same instance.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        AppHost.pass(0);
        return controller;
    }

    /** The user comes back from a system settings screen a while later. */
    private static void backFromSystemScreen(ActivityController<?> screen) {
        // Stop, wait, then restart and resume is what a return from a system settings screen looks
        // like to the activity, and the wizard reacts on resume.
        screen.pause().stop();
        AppHost.pass(600);
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Clicks the row with a freshly made view for its position, then idles the main
                // looper so the click's work runs before the test goes on.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test rather than going on silently when the key is not in the list.
        throw new AssertionError("no preference " + key);
    }

    /** Taps the digits on the PIN pad. */
    private static void type(Activity activity, String digits) {
        PassCodeView pad = activity.findViewById(R.id.pass_code_view);
        // The top quarter of the pad is left out; below it keys sit in a 3-column, 4-row grid.
        float top = pad.getHeight() / 4f;
        for (char c : digits.toCharArray()) {
            // Index gives the cell in reading order: '5' is index 4, column 1, row 1, so x = 1.5 ×
            // width / 3; '0' is index 10, column 1, row 3, and the space leaves the bottom-left
            // cell unused.
            int key = "123456789 0".indexOf(c);
            float x = (key % 3 + 0.5f) * pad.getWidth() / 3f;
            float y = top + (key / 3 + 0.5f) * (pad.getHeight() - top) / 4f;
            // A down and an up at the same point make one tap on the key.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTexts() {
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Whether the cell's icon, which comes from the network in the background, arrives as a drawable of that type. */
    private static boolean icon(android.view.View cell, Class<?> type) throws InterruptedException {
        ImageView icon = cell.findViewById(R.id.grid_icon);
        // Up to 50 rounds of 100 ms real sleep, letting the background load finish, plus 250 ms of
        // looper time to post its result; about 5 seconds real time in all.
        for (int i = 0; i < 50 && !type.isInstance(icon.getDrawable()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return type.isInstance(icon.getDrawable());
    }

    private static int background(android.view.View cell) {
        // The cell's colour is read from its item layout's ColorDrawable background.
        return ((ColorDrawable) cell.findViewById(R.id.itemlayout).getBackground()).getColor();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private static dbadapter db() {
        // The static adapter the app itself writes, so assertions see the app's data.
        return ReusableClass.sDba;
    }

    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns 0 or −1, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The device's media provider: registers a file for the camera and hands back its uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be registered and used.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

