/*
 * Robolectric tests that open WelcomeActivity through AppHost and check which screen it starts
 * next. App state is fresh in each test, so a first launch shows the intro. The test SDK level is
 * M or higher, so the default wizard expected is PermissionScreen.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The intro (WelcomeActivity) that every login opens: shown while the first-time flag is set, then
 * the setup wizard until setup is done, then the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountIntroTest {

    @Test
    public void introShowsOnceThenSetupWizard() {
        WelcomeActivity welcome = welcome();
        assertTrue(AppHost.texts(welcome.getWindow().getDecorView()).contains("Draw your own gesture"));
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        assertEquals(PermissionScreen.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());

        // Start cleared the flag, so a second launch goes straight to the wizard without showing
        // the intro text.
        WelcomeActivity again = welcome();
        assertEquals(PermissionScreen.class.getName(), next(again));
        assertFalse(AppHost.texts(again.getWindow().getDecorView()).contains("Draw your own gesture"));
    }

    @Test
    public void olderAndroidGetsItsWizardAndDoneSetupGoesHome() {
        // Clearing the flag makes onCreate call launchNextScreen at once.
        new SessionManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        int sdk = Build.VERSION.SDK_INT;
        // SDK 22 is below M, which selects PermissionScreenJB. The finally block restores the real
        // value so this static change does not leak into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertEquals(PermissionScreenJB.class.getName(), next(welcome()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Once "1" is stored as the process entry, setup counts as done and the home screen opens.
        new dbadapter(RuntimeEnvironment.getApplication()).insertProcess("1");
        assertEquals(MainActivity.class.getName(), next(welcome()));
    }

    /** WelcomeActivity as a login opens it. */
    private static WelcomeActivity welcome() {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
    }

    private static String next(WelcomeActivity welcome) {
        // Each call removes the next queued intent from the shadow, which here is the one the
        // activity just started.
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }
}
