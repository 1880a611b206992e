/*
 * Plain stand-in for the Facebook SDK class (sign-in is not rebuilt for this app). A token only
 * carries the account set through the system property "facebook.account" (see LoginButton). The
 * current token lives in memory only, for the life of the process.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
