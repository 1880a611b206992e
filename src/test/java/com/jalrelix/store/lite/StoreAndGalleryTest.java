package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListView;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.timer.StoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.yazeed44.imagepicker.ui.PickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Cashback stores fetched by the setup wizard (issue 11, job 4), the gallery-lock settings
 * (issue 6, job 4) and the gallery images chosen through the system picker (issue 11, job 10).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndGalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // A new adapter for each test, so tables checked below are not shared between tests.
        ReusableClass.sDba = new dbadapter(app);
        ReusableClass.sDba.insertUsers("1", "demo", "secret1", "demo@example.com", "9876543210", "", "active", "1", "0", "0", "0", "Male");
    }

    @Test
    public void theWizardReplacesTheStoresAndTheirLogos() throws IOException {
        // An old store row and a logo file in the stores folder, both of which the fetch must
        // replace.
        ReusableClass.sDba.insertStores("7", "Old Shop", "/old.png", "1", "1");
        File stale = file("/.stores/old_logo.png");

        // Opening the wizard's permission screen is enough for the stores to be fetched here.
        AppHost.open(new Intent(app, PermissionScreen.class));

        List<HashMap<String, String>> stores = ReusableClass.sDba.getstores();
        assertEquals(2, stores.size());
        assertEquals("Shop One", stores.get(0).get("name"));
        assertEquals("10", stores.get(0).get("buyer"));
        assertEquals("5", stores.get(0).get("refer"));
        // Logos are saved under the .stores folder in external storage; the second store's logo
        // file must be non-empty.
        assertTrue(stores.get(0).get("logo").endsWith("/.stores/logo_shopone.png"));
        assertTrue(new File(stores.get(1).get("logo")).length() > 0);
        assertFalse(stale.exists());
    }

    @Test
    public void aFailedStoreFetchIsSaidAndTheNextStartFetchesAgain() {
        String api = Config.ZAPSTORE_API;
        // Pointed at a URL that answers 404; the finally block restores the real API so the second
        // start below can succeed.
        Config.ZAPSTORE_API = Config.ZAPSTORE_LOCK_IMAGE_URL + "api"; // the server answers 404
        try {
            app.startService(new Intent(app, StoreService.class));
            AppHost.runServices();
        } finally {
            Config.ZAPSTORE_API = api;
        }
        assertEquals("Error in store service", ShadowToast.getTextOfLatestToast());

        // The failed fetch left no block: starting the service again fetches both stores.
        app.startService(new Intent(app, StoreService.class));
        AppHost.runServices();
        assertEquals(2, ReusableClass.sDba.getstores().size());
    }

    @Test
    public void galleryModeWritesItsFlagsAndOpensTheImageChoice() {
        Activity settings = gallerySettings();
        // The image choice stays disabled while gallery mode is off.
        assertFalse(preference(settings, "img_gall").isEnabled());

        clickPreference(settings, "gallerymode");
        assertTrue(app.getSharedPreferences("Gallery", 0).getBoolean("gallerycheck", false));
        assertEquals("1", ReusableClass.sDba.getgalcheck().get(0).get("Enabled"));
        clickPreference(settings, "gallerymode");
        assertFalse(app.getSharedPreferences("Gallery", 0).getBoolean("gallerycheck", true));
        assertEquals("0", ReusableClass.sDba.getgalcheck().get(0).get("Enabled"));
        assertFalse(preference(settings, "img_gall").isEnabled());
        clickPreference(settings, "gallerymode");
        // A third toggle still leaves one galcheck row, so the flag is updated in place rather
        // than added again.
        assertEquals(1, ReusableClass.sDba.getgalcheck().size());
        assertEquals("1", ReusableClass.sDba.getgalcheck().get(0).get("Enabled"));

        clickPreference(settings, "img_gall");
        assertEquals(GalleryImg.class, AppHost.next(settings).getClass());
    }

    @Test
    public void aChosenImageBecomesTheGalleryAndTheSettingsOpen() throws IOException {
        app.getSharedPreferences("Gallery", 0).edit().putBoolean("gallerycheck", true).commit();
        Activity settings = gallerySettings();
        clickPreference(settings, "img_gall");
        Activity choice = AppHost.next(settings);
        File photo = file("/DCIM/beach.jpg");

        // A single pick asks the picker with ACTION_GET_CONTENT and without EXTRA_ALLOW_MULTIPLE.
        choice.findViewById(R.id.GallerySingle).performClick();
        ShadowActivity picker = shadowOf(AppHost.<PickerActivity>next(choice));
        Intent asked = picker.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertFalse(asked.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        // The chosen file uri is stored as the image path, and the choice screen then goes back to
        // the settings.
        picker.receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(1, ReusableClass.sDba.getgallery().size());
        assertEquals(photo.getAbsolutePath(), ReusableClass.sDba.getgallery().get(0).get("image"));
        assertEquals(HomegalleryActivity.class, AppHost.next(choice).getClass());
    }

    @Test
    public void severalImagesAreKeptUpToSevenAndACancelledChoiceIsSaid() throws IOException {
        Activity choice = AppHost.open(new Intent(app, GalleryImg.class));
        ClipData photos = ClipData.newRawUri("photos", Uri.fromFile(file("/DCIM/p0.jpg")));
        // Nine files, p0 to p8, of which only seven are kept.
        for (int i = 1; i < 9; i++) {
            photos.addItem(new ClipData.Item(Uri.fromFile(file("/DCIM/p" + i + ".jpg"))));
        }
        Intent result = new Intent();
        result.setClipData(photos);

        choice.findViewById(R.id.GalleryMultiple).performClick();
        ShadowActivity picker = shadowOf(AppHost.<PickerActivity>next(choice));
        Intent asked = picker.getNextStartedActivityForResult().intent;
        assertTrue(asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        picker.receiveResult(asked, Activity.RESULT_OK, result);
        assertEquals(7, ReusableClass.sDba.getgallery().size());
        assertEquals(HomegalleryActivity.class, AppHost.next(choice).getClass());

        choice.findViewById(R.id.GallerySingle).performClick();
        picker = shadowOf(AppHost.<PickerActivity>next(choice));
        // Cancelling the picker shows a toast and stores nothing more.
        picker.receiveResult(picker.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("User canceld picker activtiy", ShadowToast.getTextOfLatestToast());
    }

    /** The home screen's gallery-lock button. */
    private Activity gallerySettings() {
        Activity home = AppHost.open(new Intent(app, MainActivity.class));
        home.findViewById(R.id.btn_gallery_lock).performClick();
        Activity settings = AppHost.next(home);
        assertEquals(HomegalleryActivity.class, settings.getClass());
        return settings;
    }

    private static Preference preference(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Taps the preference's row of the settings list. */
    private static void clickPreference(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches rows by identity with the preference found by key, and does not stop at the
            // first match.
            if (list.getAdapter().getItem(i) == preference(settings, key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
    }

    private static File file(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + path);
        // Creates missing folders, e.g. /.stores or /DCIM, before writing the three bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }
}
