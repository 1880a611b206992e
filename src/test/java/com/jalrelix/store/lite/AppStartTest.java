package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as its host starts it: the manifest's launcher activity, the services it starts
 * run as the system runs them, and the screen it reaches printed (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallReachesPhoneLogin() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = AppHost.open(launch);
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals("a1b2c3", ReusableClass.sDba.getphonemodel().get(0).get("IMEI"));
        assertNull(ShadowToast.getTextOfLatestToast()); // "Error in install service" when install fails

        AppHost.pass(300);
        Activity screen = AppHost.next(splash);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + AppHost.texts(screen.getWindow().getDecorView()));
        assertEquals(PhoneLoginActivity.class, screen.getClass());
        assertEquals("Proceed", ((Button) screen.findViewById(R.id.btnsavemobile)).getText().toString());
        assertTrue(screen.findViewById(R.id.edtmobileno).isShown());
    }
}
