package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.jalrelix.store.lite.utils.BestService;
import com.jalrelix.store.lite.utils.ResponseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The voice command (issue 11, job 11): the system hands the recognised phrases to BestService,
 * and ResponseActivity opens the app the user named.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() throws Exception {
        install("com.example.calc", "Calculator");
        install("com.example.notes", "Notes");
    }

    @Test
    public void openNameOpensTheInstalledAppOfThatLabel() throws Exception {
        say("open Calculator", "open calculate her");

        Intent opened = awaitStartedActivity();
        assertEquals(new ComponentName("com.example.calc", "com.example.calc.Main"), opened.getComponent());
    }

    @Test
    public void aNameHeardInOtherLettersOpensTheAppAllTheSame() throws Exception {
        say("open notes");

        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), awaitStartedActivity().getComponent());
    }

    @Test
    public void anythingElseAsksForACommandLikeThat() throws Exception {
        say("what time is it");
        assertEquals("Please say voice command like Open Amazon,Open Flipkart etc.,", ShadowToast.getTextOfLatestToast());
        assertNull(awaitStartedActivity());

        say("open Weather");
        assertNull(awaitStartedActivity());
    }

    /** The speech result reaching BestService, and the screen it opens. */
    private void say(String... phrases) {
        app.startService(new Intent(app, BestService.class).putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(phrases))));
        AppHost.runServices();
        Intent response = shadowOf(app).getNextStartedActivity();
        assertEquals(ResponseActivity.class.getName(), response.getComponent().getClassName());
        assertEquals(phrases[0], response.getStringExtra("details"));
        AppHost.open(response);
    }

    /** Waits for the app search, which runs in the background, to open an app; null if none. */
    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void aStickyRestartWithNoPhrasesOpensTheResponseScreenWithoutOne() {
        Robolectric.buildService(BestService.class).create().get().onStartCommand(null, 0, 1);

        Intent response = shadowOf(app).getNextStartedActivity();
        assertEquals(ResponseActivity.class.getName(), response.getComponent().getClassName());
        assertNull(response.getStringExtra("details"));
        AppHost.open(response); // and the screen opens without one
    }
}
