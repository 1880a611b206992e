/*
 * Shares into ShareActivity with ACTION_SEND and checks what the page loads and what it opens.
 * When no one is logged in, ShareActivity first starts LoginActivity for a result; the test plays
 * the login and hands the result back with receiveResult. For a logged-in user, by password or by
 * phone, the shared link loads in shareView with the session cookie set. Links tapped inside the
 * page turn into the swap screen's address. One test uses a local HttpServer to hold back a link's
 * answer, to show that the page loads before the site answers.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.utils.ShareActivity;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    /**
     * The link every share() text carries: a page under the social-pages base, whose cookie the
     * session checks use.
     */
    private static final String LINK = Config.ZAPSTORE_SOCIAL + "p42";

    @Test
    public void sharedLinkGoesOnAfterLogin() {
        ShareActivity share = share();
        ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // Login is started for a result with request code 1, and nothing may load before the
        // result comes back.
        assertEquals(1, request.requestCode);
        assertNull(shadowOf((WebView) share.findViewById(R.id.shareView)).getLastLoadedUrl());

        LoginActivity login = AppHost.open(request.intent);
        type(login, R.id.edtloguser, "demo");
        type(login, R.id.edtlogpass, "secret1");
        login.findViewById(R.id.btnlogin).performClick();
        AppHost.pass(0);
        assertTrue(login.isFinishing());
        // Started for a result, LoginActivity finishes with RESULT_OK instead of going on to
        // another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Passes login's result back to the share screen, as the system would when LoginActivity
        // closes.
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
        // A phone login of the known demo number is enough to give the shared link the session
        // cookie.
        Activity phone = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class));
        type(phone, R.id.edtmobileno, "9876543210");
        phone.findViewById(R.id.btnsavemobile).performClick();
        AppHost.pass(0);

        assertLinkOpensWithSessionCookie(share());
    }

    @Test
    public void registrationFromASharedLinkOnAColdStartStoresTheUserAndOpensWelcome() {
        // On a cold start the share screen's login request is the way in to registration.
        LoginActivity login = AppHost.open(shadowOf(share()).getNextStartedActivityForResult().intent);
        login.findViewById(R.id.txtregister).performClick();
        Activity phone = AppHost.next(login);
        // A random ten-digit number from 7000000000 to 7999999998, so the server treats it as new.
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

    @Test
    public void sharesWithoutALinkAskForTheLoginAndThenLoadNothing() {
        // Logged out: no extras, a text without a link and an extra without a value, an image.
        assertLoginAsked(AppHost.open(sent("text/plain")));
        // An extra text with no link and a null subject must still lead to the login request.
        assertLoginAsked(AppHost.open(sent("text/plain").putExtra(Intent.EXTRA_TEXT, "No link here").putExtra(Intent.EXTRA_SUBJECT, (String) null)));
        ShareActivity image = AppHost.open(sent("image/png"));
        Intent request = assertLoginAsked(image);
        // Only the image share gets a completed login; even then nothing is loaded.
        LoginActivity login = logIn(request);
        shadowOf(image).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppHost.pass(0);
        assertNull(loaded(image));

        // Logged in: a text without a link, no text, an image without text.
        assertNull(loaded(AppHost.open(sent("text/plain").putExtra(Intent.EXTRA_TEXT, "No link here"))));
        assertNull(loaded(AppHost.open(sent("text/plain"))));
        assertNull(loaded(AppHost.open(sent("image/jpeg"))));
    }

    @Test
    public void aLinkTappedOnTheSharedPageOpensTheSwapOfThatProduct() {
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ShareActivity share = share();
        WebView page = (WebView) share.findViewById(R.id.shareView);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // An ordinary product link opens the swap screen with the link, an empty uid and the app
        // identity appended.
        client.shouldOverrideUrlLoading(page, "http://shop.example/item/5");
        assertEquals(swap("http://shop.example/item/5") + "&app=" + Config.app_identity, shadowOf(share).getNextStartedActivity().getStringExtra("url"));
        client.shouldOverrideUrlLoading(page, "http://m.jabong.com/p?shirt-42");
        assertEquals(swap("http://www.jabong.com/shirt-42") + "&app=" + Config.app_identity, shadowOf(share).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aSlowLinkLeavesTheScreenFreeAndItsSwapOpensOnceItAnswers() throws Exception {
        CountDownLatch shown = new CountDownLatch(1);
        BlockingQueue<Boolean> answeredAfterShown = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free local port, which is read back below to build the
        // link.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", x -> {
            try {
                // The handler waits up to four seconds for the test to say the page is shown and
                // records whether it was in time. A false here means the site was answered before
                // the link loaded.
                answeredAfterShown.add(shown.await(4, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Length -1 sends a 200 with no body.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        site.start();
        try {
            logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
            String link = "http://127.0.0.1:" + site.getAddress().getPort() + "/amazon/p1";
            ShareActivity share = AppHost.open(sent("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at " + link));
            // The link must already be loaded while the site's handler is still blocked, so
            // loading doesn't wait for the site.
            assertEquals(link, loaded(share));
            shown.countDown();

            // True means the site answered only after the page was shown.
            assertTrue(answeredAfterShown.poll(10, TimeUnit.SECONDS));
            Intent swap;
            // The swap screen starts once the site answers, off the test thread, so its start is
            // polled up to 50 times 100 ms.
            for (int i = 0; (swap = shadowOf(share).getNextStartedActivity()) == null && i < 50; i++) {
                Thread.sleep(100);
            }
            // Unlike a tapped link, the expected address here has no "&app=" part.
            assertEquals(swap(link), swap.getStringExtra("url"));
        } finally {
            // The server is stopped even when an assertion fails, freeing the port.
            site.stop(0);
        }
    }

    /** The share page loads the link with the demo user's session cookie once the re-login answers. */
    private static void assertLinkOpensWithSessionCookie(ShareActivity share) {
        // The link loads only after the login request's answer is handled, so this pass comes
        // before the checks.
        AppHost.pass(0);
        assertEquals(LINK, shadowOf((WebView) share.findViewById(R.id.shareView)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) share.findViewById(R.id.shareView)).getSettings().getMixedContentMode());
        // The demo session's cookie must be set for the social base, the same base LINK is built
        // on.
        assertEquals("zapsession=1", CookieManager.getInstance().getCookie(Config.ZAPSTORE_SOCIAL));
    }

    /** Another app shares a text with a link into this one. */
    private static ShareActivity share() {
        return AppHost.open(new Intent(Intent.ACTION_SEND)
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this " + LINK));
    }

    private static Intent sent(String type) {
        return new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ShareActivity.class).setType(type);
    }

    private static Intent assertLoginAsked(ShareActivity share) {
        // The share screen must have started LoginActivity for a result; its intent is returned so
        // a test can open it or hand back a result.
        Intent request = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /** The demo user logs in on the login screen that intent opens (the screen it goes on to is left aside). */
    private static LoginActivity logIn(Intent intent) {
        LoginActivity login = AppHost.open(intent);
        type(login, R.id.edtloguser, "demo");
        type(login, R.id.edtlogpass, "secret1");
        login.findViewById(R.id.btnlogin).performClick();
        AppHost.pass(0);
        // Clears what the login screen started, so later checks of started screens see only what
        // comes after.
        shadowOf(login).clearNextStartedActivities();
        return login;
    }

    private static String loaded(ShareActivity share) {
        return shadowOf((WebView) share.findViewById(R.id.shareView)).getLastLoadedUrl();
    }

    /** The swap screen's address for a product link (the user id is unknown here). */
    private static String swap(String link) {
        // Built with the link as is, not URL-encoded, and with an empty uid.
        return "http://shopswap.example/v1.0/swapproduct.php?url=" + link + "&uid=";
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
