/*
 * Drives two one-time-code flows and checks both the app's handling and the stub server's own
 * refusal of a wrong code. SendOtpFbuser adds a mobile number for a Facebook user who has none,
 * and LostPassword resets a password. The app keeps each code it was sent in SharedPreferences
 * (OTPprefs or LOTPprefs); the tests read it from there, either delivering it by a built SMS
 * broadcast or typing it in. post() talks to Config.ZAPSTORE_API directly, both to create a test
 * user and to check that the server refuses the code "0". Screens are reached through AppHost the
 * way a user reaches them.
 */
package com.jalrelix.store.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.EditText;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A mobile number added by OTP (SendOtpFbuser, after a Facebook login of a user with no number)
 * and a lost password changed by OTP (LostPassword, from LoginActivity), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRecoveryTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own ten-digit id between
     * 1000000000 and 1999999999, used for Facebook ids, numbers and user names.
     */
    private final String id = String.valueOf(1000000000L + new Random().nextInt(1000000000));

    @Test
    public void mobileNumberAddedWithOtpFromSms() throws Exception {
        SendOtpFbuser otp = otpScreen();
        // The id with its first digit replaced by 8: "1234567890" gives "8234567890", a fresh
        // ten-digit number.
        String number = "8" + id.substring(1);
        type(otp, R.id.edtmobileno, number);
        otp.findViewById(R.id.btnsavemobile).performClick();
        AppHost.pass(0);
        // After the server accepts the number, the number field is hidden and the OTP field is
        // shown.
        assertTrue(otp.findViewById(R.id.edtshareotp).isShown());
        assertFalse(otp.findViewById(R.id.edtmobileno).isShown());

        // The code the app stored when the server sent it; this is what the SMS below must carry.
        String sent = RuntimeEnvironment.getApplication().getSharedPreferences("OTPprefs", 0).getString("otp", "");
        sms("Your Zap Store OTP is " + sent);
        // The app reads the delivered SMS and fills the OTP field itself, so the field must
        // already hold the code before anyone types it.
        assertEquals(sent, ((EditText) otp.findViewById(R.id.edtshareotp)).getText().toString());
        otp.findViewById(R.id.btnshareotp).performClick();
        AppHost.pass(0);

        assertEquals("Mobile number updated successfully", ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(otp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity gets the same uid as the stored user row, and the row now holds the new
        // number.
        assertEquals(ReusableClass.sDba.getuserdetails().get(0).get("uid"), main.getStringExtra("uid"));
        assertEquals(number, ReusableClass.sDba.getuserdetails().get(0).get("MobileNo"));
        // the server itself takes a number only with the code it sent for it
        assertTrue(post("action=update_mobile&uid=" + main.getStringExtra("uid") + "&phone=" + number + "&otp=0").contains("\"false\""));
    }

    @Test
    public void shortOrTakenNumberAndWrongOtpAreRefused() {
        SendOtpFbuser otp = otpScreen();
        // Five digits are refused on the device without any request.
        type(otp, R.id.edtmobileno, "98765");
        otp.findViewById(R.id.btnsavemobile).performClick();
        assertEquals("Please enter \"Valid Mobile Number\" to proceed..", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.requested());

        type(otp, R.id.edtmobileno, "9876543210");
        otp.findViewById(R.id.btnsavemobile).performClick();
        AppHost.pass(0);
        // 9876543210 is already the demo user's number, so the server refuses it and the OTP step
        // stays hidden.
        assertEquals("\"Phone Number\" already exists.Please enter another number..!", ShadowToast.getTextOfLatestToast());
        assertFalse(otp.findViewById(R.id.edtshareotp).isShown());

        type(otp, R.id.edtmobileno, "8" + id.substring(1));
        otp.findViewById(R.id.btnsavemobile).performClick();
        AppHost.pass(0);
        // The typed "0" is compared with the stored code on the device, so the refusal comes
        // before any request.
        type(otp, R.id.edtshareotp, "0");
        otp.findViewById(R.id.btnshareotp).performClick();
        assertEquals("Please enter the same \"OTP\" sent to you..!!", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.requested());
    }

    @Test
    public void lostPasswordChangedWithOtpThenLogin() throws Exception {
        String user = "lost" + id;
        // A Facebook login made straight on the server creates a user named "lost" plus the id,
        // who can then reset a password.
        post("action=fblogin&id=lp" + id + "&name=" + user);
        LostPassword lost = lostPassword();
        type(lost, R.id.edtlostuser, user);
        lost.findViewById(R.id.btnlostsubmit).performClick();
        AppHost.pass(0);
        // A known user name switches the screen from the name field to the OTP and new-password
        // fields.
        assertTrue(lost.findViewById(R.id.otplayout).isShown());
        assertFalse(lost.findViewById(R.id.lostpasslay).isShown());

        // The stored code is typed into the field here, since no SMS is built for this flow.
        type(lost, R.id.edtlostotp, RuntimeEnvironment.getApplication().getSharedPreferences("LOTPprefs", 0).getString("otp", ""));
        type(lost, R.id.edtlostnewpassword, "newpass1");
        type(lost, R.id.edtlostconfpass, "newpass1");
        lost.findViewById(R.id.btnlostotp).performClick();
        AppHost.pass(0);
        assertEquals("Password updated Successfully..!", ShadowToast.getTextOfLatestToast());
        // A successful change finishes LostPassword, and the screen it goes on to is the login
        // used below.
        assertTrue(lost.isFinishing());
        // the server itself changes a password only with the code it sent (the login below still takes newpass1)
        assertTrue(post("action=changeforgotpassword&username=" + user + "&password=other12&otp=0").contains("\"false\""));

        LoginActivity login = AppHost.next(lost);
        type(login, R.id.edtloguser, user);
        type(login, R.id.edtlogpass, "newpass1");
        login.findViewById(R.id.btnlogin).performClick();
        AppHost.pass(0);
        // Logging in with newpass1 stores the user row, which shows that the first change took and
        // the second did not.
        assertEquals(user, ReusableClass.sDba.getuserdetails().get(0).get("Name"));
    }

    @Test
    public void lostPasswordRefusesUnknownUserWrongOtpAndBadPasswords() {
        LostPassword lost = lostPassword();
        // An empty user name is refused on the device.
        lost.findViewById(R.id.btnlostsubmit).performClick();
        assertEquals("Please enter \"User Name\" to proceed..", ShadowToast.getTextOfLatestToast());
        type(lost, R.id.edtlostuser, "nobody" + id);
        lost.findViewById(R.id.btnlostsubmit).performClick();
        AppHost.pass(0);
        // The server's refusal for an unknown user leaves the OTP step hidden.
        assertEquals("Unknown username", ShadowToast.getTextOfLatestToast());
        assertFalse(lost.findViewById(R.id.otplayout).isShown());

        type(lost, R.id.edtlostuser, "demo");
        lost.findViewById(R.id.btnlostsubmit).performClick();
        AppHost.pass(0);
        String sent = RuntimeEnvironment.getApplication().getSharedPreferences("LOTPprefs", 0).getString("otp", "");
        assertTrue(lost.findViewById(R.id.otplayout).isShown());
        // Each row gives the code, the new password, its confirmation and the expected toast. The
        // rows check, in order, a wrong code with good passwords, a good code with a
        // three-character password, and mismatched passwords of valid length.
        String[][] cases = {
                {"0", "newpass1", "newpass1", "Please enter an valid OTP sent to you."},
                {sent, "abc", "abc", "\"Password\" must contain atleast six characters.."},
                {sent, "newpass1", "newpass2", "Passwords does not match. Please enter same passwords.."},
        };
        for (String[] c : cases) {
            type(lost, R.id.edtlostotp, c[0]);
            type(lost, R.id.edtlostnewpassword, c[1]);
            type(lost, R.id.edtlostconfpass, c[2]);
            lost.findViewById(R.id.btnlostotp).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the three rows may send a request; all of them are refused on the device.
        assertFalse(AppHost.requested());
    }

    /** A Facebook user without a mobile number logs in and is asked for one. */
    private SendOtpFbuser otpScreen() {
        // The account has no email or phone, so the Facebook login leads to SendOtpFbuser.
        System.setProperty("facebook.account", "{\"id\":\"" + id + "\",\"name\":\"Otp " + id + "\",\"gender\":\"male\"}");
        LoginActivity login = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.fblogin).performClick();
        AppHost.pass(0);
        return AppHost.next(login);
    }

    /** LoginActivity's "forgot password" link. */
    private static LostPassword lostPassword() {
        LoginActivity login = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.txtforgpass).performClick();
        return AppHost.next(login);
    }

    /** An SMS delivered as the system delivers it: one 3GPP SMS-DELIVER PDU, text in UCS-2. */
    private static void sms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UCS-2 text is two bytes per character, big-endian, which UTF_16BE gives for these
        // characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(0x05); // sender: 5 digits, unknown type
        pdu.write(0x81);
        pdu.write(0x21);
        pdu.write(0x43);
        pdu.write(0xF5);
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        // Seven octets of service-centre timestamp, as the PDU format requires.
        pdu.write(new byte[] {0x71, 0x10, 0x20, 0x10, 0x00, 0x00, 0x00}, 0, 7);
        // For UCS-2 the user-data length counts octets, so it is the body's byte count, not the
        // character count.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        // The broadcast carries the PDU in "pdus" and names its format as "3gpp", as the system's
        // SMS_RECEIVED broadcast does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request made on the server directly (e.g. a user of the test's own); the server's reply. */
    private static String post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.ZAPSTORE_API).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The form is sent as written, with no URL encoding, so callers use only letters,
            // digits, "=" and "&".
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 status fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
