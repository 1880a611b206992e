/*
 * Drives the phone, password and Facebook login screens the way a user would, then checks what
 * each path leaves behind. Each test opens a screen through AppHost, fills its EditTexts with
 * type(), taps a button and calls AppHost.pass before asserting. The checks look at the first user
 * row in ReusableClass.sDba, the AppLoginPrefs and CurrentTimePrefs preferences, the latest toast
 * or dialog, and the screen started next. Most requests reach the stub server. reply() instead
 * answers the pending DownloadService request itself through its ResultReceiver, which lets a test
 * force a failure reply or a network error.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioButton;

import com.facebook.AccessToken;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs of a new user: phone login and registration from the app's start, password login
 * and Facebook login in LoginActivity, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void knownPhoneLogsInAndOpensWelcome() {
        // The launcher goes through to PhoneLoginActivity; 9876543210 is the number the stub
        // server already knows as user 1, "demo".
        Activity phone = phoneLogin();
        type(phone, R.id.edtmobileno, "9876543210");
        phone.findViewById(R.id.btnsavemobile).performClick();
        // The server's reply is handled only after the click returns, so every check on stored
        // data comes after this call.
        AppHost.pass(0);

        Map<String, String> user = user();
        assertEquals("1", user.get("uid"));
        assertEquals("demo", user.get("Name"));
        assertEquals("Loggedin", pref("AppLoginPrefs", "AppLoginKey"));
        // Only non-emptiness is checked, because the stored login time depends on when the test
        // runs.
        assertFalse(pref("CurrentTimePrefs", "CurrentTimeKey").isEmpty());
        Activity welcome = AppHost.next(phone);
        assertEquals(WelcomeActivity.class, welcome.getClass());
    }

    @Test
    public void emptyOrShortPhoneIsRefused() {
        Activity phone = phoneLogin();
        // Both refusals are toasts raised before any request: first for an empty field, then for
        // the nine-digit "987654321", which is one digit short.
        phone.findViewById(R.id.btnsavemobile).performClick();
        assertEquals("Please enter \"Mobile Number\" to proceed..!", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.edtmobileno, "987654321");
        phone.findViewById(R.id.btnsavemobile).performClick();
        assertEquals("Please enter \"Valid Mobile Number\" to proceed..", ShadowToast.getTextOfLatestToast());
        // No request may have gone out for either refused number.
        assertFalse(AppHost.requested());
    }

    @Test
    public void newPhoneRegistersWithGenderAndReferral() {
        // A random number starting with 7 can't be the demo user's 9876543210, so the server
        // treats it as new and the screen switches to the gender step.
        String number = freshPhone();
        Activity phone = phoneLogin();
        type(phone, R.id.edtmobileno, number);
        phone.findViewById(R.id.btnsavemobile).performClick();
        AppHost.pass(0);
        assertTrue(phone.findViewById(R.id.GenderLayout).isShown());
        assertFalse(phone.findViewById(R.id.Phonelayout).isShown());

        // Tapping the whole female row, not only the radio button, is expected to check
        // radioFemale.
        phone.findViewById(R.id.FemaleLay).performClick();
        assertTrue(((RadioButton) phone.findViewById(R.id.radioFemale)).isChecked());
        type(phone, R.id.referralCode, "DEMO1");
        phone.findViewById(R.id.btnsubmit).performClick();
        // The submit sends gender and referral code; its reply must be handled before the new user
        // row can be read.
        AppHost.pass(0);

        Map<String, String> user = user();
        assertEquals(number, user.get("MobileNo"));
        assertEquals("Female", user.get("gender"));
        assertEquals("User Registered successfully..!", ShadowToast.getTextOfLatestToast());
        assertEquals(WelcomeActivity.class, AppHost.next(phone).getClass());
    }

    @Test
    public void phoneLoginRefusedByServerLogsNobodyIn() {
        Activity phone = phoneLogin();
        type(phone, R.id.edtmobileno, freshPhone());
        phone.findViewById(R.id.btnsavemobile).performClick();
        // the server's failure reply, which carries no "data", in the service's place
        reply(1, "result", "{\"status\":\"false\",\"result\":\"Number blocked\"}");

        assertEquals("Something went wrong.Please try after sometime.", ShadowToast.getTextOfLatestToast());
        // pref() returns "" for a missing key, so this means no login mark was written.
        assertEquals("", pref("AppLoginPrefs", "AppLoginKey"));
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void passwordLoginStoresUserAndWalletAndOpensWelcome() {
        LoginActivity login = login("demo", "secret1");

        Map<String, String> user = user();
        assertEquals("1", user.get("uid"));
        assertEquals("9876543210", user.get("MobileNo"));
        // "Available" holds the wallet balance from the login reply; the demo account's balance is
        // "0".
        assertEquals("0", user.get("Available"));
        assertEquals("Loggedin", pref("AppLoginPrefs", "AppLoginKey"));
        assertFalse(pref("CurrentTimePrefs", "CurrentTimeKey").isEmpty());
        // The progress dialog shown for the request must be closed once the reply is handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WelcomeActivity.class, AppHost.next(login).getClass());
    }

    @Test
    public void passwordLoginOfUserWithoutPhoneAsksForNumber() {
        // The stub server's "nophone" user, uid 2, has no mobile number, so the login goes to
        // SendOtpFbuser with that uid instead of to WelcomeActivity.
        LoginActivity login = login("nophone", "secret1");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SendOtpFbuser.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("uid"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // With an empty user name the click is refused at once; the later pass(0) inside login()
        // has no request to wait for.
        LoginActivity login = login("", "secret1");
        assertEquals("Please enter \"User name\" to proceed..", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtloguser, "demo");
        type(login, R.id.edtlogpass, "");
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals("Please enter \"Password\" to proceed..", ShadowToast.getTextOfLatestToast());
        // Neither empty-field refusal may reach the server.
        assertFalse(AppHost.requested());

        type(login, R.id.edtlogpass, "wrong1");
        login.findViewById(R.id.btnlogin).performClick();
        // Only "wrong1" gets as far as the server, which answers with the refusal text shown
        // below; no user row or login mark may be stored.
        AppHost.pass(0);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ReusableClass.sDba.getuserdetails().isEmpty());
        assertEquals("", pref("AppLoginPrefs", "AppLoginKey"));
    }

    @Test
    public void linksOpenLostPasswordAndPhoneRegistration() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.txtforgpass).performClick();
        // The forgot-password link opens LostPassword and leaves LoginActivity open. The register
        // link opens PhoneLoginActivity and finishes it.
        assertEquals(LostPassword.class, AppHost.next(login).getClass());
        login.findViewById(R.id.txtregister).performClick();
        assertEquals(PhoneLoginActivity.class, AppHost.next(login).getClass());
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookLoginSendsAccountAndStoresUser() {
        LoginActivity login = open(LoginActivity.class);
        // This first tap happens before the test sets the facebook.account property, and it must
        // send no request to the server.
        login.findViewById(R.id.fblogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppHost.requested());

        // A ten-digit id between 1000000000 and 1999999999 (nextInt 23 gives "1000000023"), so
        // each run registers a new Facebook account.
        String id = String.valueOf(1000000000L + new Random().nextInt(1000000000));
        // The facebook.account system property holds the account data the login reads for the
        // second tap, with the name and email checked below.
        System.setProperty("facebook.account", "{\"id\":\"" + id + "\",\"name\":\"Fb " + id
                + "\",\"email\":\"fb" + id + "@example.com\",\"first_name\":\"Fb\",\"last_name\":\"" + id
                + "\",\"gender\":\"female\"}");
        login.findViewById(R.id.fblogin).performClick();
        AppHost.pass(0);

        // The access token must carry exactly these three permissions.
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "email", "user_friends")),
                AccessToken.getCurrentAccessToken().getPermissions());
        Map<String, String> user = user();
        assertEquals("Fb " + id, user.get("Name"));
        assertEquals("fb" + id + "@example.com", user.get("Email"));
        assertEquals("Loggedin", pref("AppLoginPrefs", "AppLoginKey"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SendOtpFbuser.class.getName(), next.getComponent().getClassName());
        // A Facebook user has no mobile number yet, so the login goes on to SendOtpFbuser, passing
        // the uid the server gave the new row.
        assertEquals(user.get("uid"), next.getStringExtra("uid"));
    }

    @Test
    public void aNetworkErrorEndsTheLoginDialogs() {
        Activity phone = phoneLogin();
        type(phone, R.id.edtmobileno, freshPhone());
        phone.findViewById(R.id.btnsavemobile).performClick();
        // The progress dialog is open while the request is pending; an error reply (code 2)
        // carrying an exception text must close it, first on the phone screen and then on
        // LoginActivity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        reply(2, Intent.EXTRA_TEXT, "java.net.ConnectException: Connection refused");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtloguser, "demo");
        type(login, R.id.edtlogpass, "secret1");
        login.findViewById(R.id.btnlogin).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        reply(2, Intent.EXTRA_TEXT, "java.net.ConnectException: Connection refused");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The app's start on a device (which has an ANDROID_ID): the launcher, then the screen it opens. */
    private Activity phoneLogin() {
        // The start screen is given an ANDROID_ID before it is launched.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = AppHost.open(launch);
        // The launcher screen is given 300 of AppHost's time units before the screen it started is
        // taken.
        AppHost.pass(300);
        Activity phone = AppHost.next(splash);
        assertEquals(PhoneLoginActivity.class, phone.getClass());
        return phone;
    }

    /** LoginActivity as LostPassword opens it; the user types and taps Login. */
    private LoginActivity login(String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtloguser, user);
        type(login, R.id.edtlogpass, password);
        login.findViewById(R.id.btnlogin).performClick();
        AppHost.pass(0);
        return login;
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Answers the request the app has just started, as DownloadService does (1: reply, 2: error). */
    private static void reply(int code, String key, String value) {
        // The app may start other services before the request, so started services are skipped
        // until the DownloadService one is found.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!request.getComponent().getClassName().equals(DownloadService.class.getName())) {
            request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The request carries the ResultReceiver under "receiver"; sending it a code and a
        // one-entry Bundle stands in for the service's answer.
        ResultReceiver receiver = request.getParcelableExtra("receiver");
        Bundle result = new Bundle();
        result.putString(key, value);
        receiver.send(code, result);
        // Running the main looper's queue makes the screen handle the result before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String pref(String file, String key) {
        // Mode 0 is MODE_PRIVATE, and a missing key reads as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getString(key, "");
    }

    private static HashMap<String, String> user() {
        // The first stored row is the logged-in user, so this is called only after a login or
        // registration has stored one.
        return ReusableClass.sDba.getuserdetails().get(0);
    }

    private static String freshPhone() {
        // "7" followed by nextInt zero-padded to nine digits, so 42 gives "7000000042": always ten
        // digits, always starting with 7.
        return "7" + String.format("%09d", new Random().nextInt(1000000000));
    }
}
