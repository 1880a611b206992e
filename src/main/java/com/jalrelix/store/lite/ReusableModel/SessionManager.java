/*
 * Wraps the shared preferences file "LoginSession" with one editor created in the constructor.
 * Every setter puts its values and then calls commit, which writes synchronously. Each getter
 * reads straight from pref with its own default. The Facebook data is stored as a single JSON
 * string holding a flat map of strings.
 */
package com.jalrelix.store.lite.ReusableModel;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The login session, kept in the shared preferences file "LoginSession".
 */
public class SessionManager {
    private static final String PREF_NAME = "LoginSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_USERID = "userid";
    private static final String KEY_PASS = "password";
    private static final String KEY_FBDATA = "fbdata";
    private static final String KEY_LOGINWITHFACEBOOK = "loginwithfacebook";
    private static final String KEY_COOKIE = "cookie";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    SharedPreferences pref;
    /**
     * A single editor is used for the object's whole life; because each method commits before it
     * returns, no uncommitted change is carried from one call into the next.
     */
    SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Writes the login flag, user id and password together, in one commit.
     */
    public void createLoginSession(String user, String pass) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USERID, user);
        editor.putString(KEY_PASS, pass);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public String getKeyUserid() {
        // Returns null when no user id has been stored.
        return pref.getString(KEY_USERID, null);
    }

    public void setKeyUserid(String userid) {
        editor.putString(KEY_USERID, userid);
        editor.commit();
    }

    public String getKeyPass() {
        return pref.getString(KEY_PASS, null);
    }

    public void setFbData(HashMap<String, String> data) {
        // Example: {"name":"A"} is stored as the text {"name":"A"}.
        editor.putString(KEY_FBDATA, new JSONObject(data).toString());
        editor.commit();
    }

    public HashMap<String, String> getFbData() {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            // The "{}" default gives an empty map when nothing is stored. If the stored text is
            // not a JSON object, the exception is logged and the map holds whatever was read
            // before the failure.
            JSONObject json = new JSONObject(pref.getString(KEY_FBDATA, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns a value that is not a string, such as a number, into its text
                // form.
                data.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void setLoginwithfacebook(boolean loginwithfacebook) {
        editor.putBoolean(KEY_LOGINWITHFACEBOOK, loginwithfacebook);
        editor.commit();
    }

    /** The server's session cookie ("name=value"); "" when there is none. */
    public String getKeyCookie() {
        return pref.getString(KEY_COOKIE, "");
    }

    public void setCookies(String cookie) {
        // Passing null removes the key, as SharedPreferences defines for a null value, so
        // getKeyCookie then returns its "" default; UserCategory uses this after a refused
        // request.
        editor.putString(KEY_COOKIE, cookie);
        editor.commit();
    }

    /** True until setFirstTimeLaunch(false) is called, so true on a fresh install. */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    /**
     * Clears the stored login only. LoginActivity calls it in the middle of a successful login,
     * so it starts no screen, and it keeps the cookie that login has just brought and the
     * first-time-launch flag.
     */
    public void logoutUser() {
        editor.remove(IS_LOGIN);
        editor.remove(KEY_USERID);
        editor.remove(KEY_PASS);
        editor.remove(KEY_FBDATA);
        editor.remove(KEY_LOGINWITHFACEBOOK);
        editor.commit();
    }
}
