package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.utils.ShareActivity;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A link shared into the app (ShareActivity): a user who is not logged in logs in first and the link
 * goes on; a logged-in user's link opens with the session cookie for the social pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountShareTest {
    private static final String LINK = Config.ZAPSTORE_SOCIAL + "p42";

    @Test
    public void sharedLinkGoesOnAfterLogin() {
        ShareActivity share = share();
        ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);
        assertNull(shadowOf((WebView) share.findViewById(R.id.shareView)).getLastLoadedUrl());

        LoginActivity login = AppHost.open(request.intent);
        type(login, R.id.edtloguser, "demo");
        type(login, R.id.edtlogpass, "secret1");
        login.findViewById(R.id.btnlogin).performClick();
        AppHost.pass(0);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        shadowOf(share).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertLinkOpensWithSessionCookie(share);
    }

    @Test
    public void loggedInUsersLinkOpensWithSessionCookie() {
        LoginActivity login = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.edtloguser, "demo");
        type(login, R.id.edtlogpass, "secret1");
        login.findViewById(R.id.btnlogin).performClick();
        AppHost.pass(0);

        assertLinkOpensWithSessionCookie(share());
    }

    @Test
    public void phoneLoggedInUsersLinkOpensWithSessionCookie() {
        Activity phone = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class));
        type(phone, R.id.edtmobileno, "9876543210");
        phone.findViewById(R.id.btnsavemobile).performClick();
        AppHost.pass(0);

        assertLinkOpensWithSessionCookie(share());
    }

    @Test
    public void registrationFromASharedLinkOnAColdStartStoresTheUserAndOpensWelcome() {
        LoginActivity login = AppHost.open(shadowOf(share()).getNextStartedActivityForResult().intent);
        login.findViewById(R.id.txtregister).performClick();
        Activity phone = AppHost.next(login);
        type(phone, R.id.edtmobileno, String.valueOf(7000000000L + new Random().nextInt(999999999)));
        phone.findViewById(R.id.btnsavemobile).performClick();
        AppHost.pass(0);
        phone.findViewById(R.id.MaleLay).performClick();
        phone.findViewById(R.id.btnsubmit).performClick();
        AppHost.pass(0);

        assertEquals("Male", ReusableClass.sDba.getuserdetails().get(0).get("gender"));
        assertEquals("User Registered successfully..!", ShadowToast.getTextOfLatestToast());
        assertEquals(WelcomeActivity.class, AppHost.next(phone).getClass());
    }

    /** The share page loads the link with the demo user's session cookie once the re-login answers. */
    private static void assertLinkOpensWithSessionCookie(ShareActivity share) {
        AppHost.pass(0);
        assertEquals(LINK, shadowOf((WebView) share.findViewById(R.id.shareView)).getLastLoadedUrl());
        assertEquals("zapsession=1", CookieManager.getInstance().getCookie(Config.ZAPSTORE_SOCIAL));
    }

    /** Another app shares a text with a link into this one. */
    private static ShareActivity share() {
        return AppHost.open(new Intent(Intent.ACTION_SEND)
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this " + LINK));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
