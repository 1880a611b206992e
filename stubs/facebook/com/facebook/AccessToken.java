/*
 * Plain stand-in for the Facebook SDK class (sign-in is not rebuilt for this app). A token only
 * carries the account set through the system property "facebook.account" (see LoginButton) and
 * the read permissions the button asked for. The current token lives in memory only, for the life
 * of the process.
 */
package com.facebook;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    final JSONObject account;
    private final Set<String> permissions;

    public AccessToken(JSONObject account, List<String> permissions) {
        this.account = account;
        this.permissions = new HashSet<String>(permissions);
    }

    /** The permissions granted: all those asked for. */
    public Set<String> getPermissions() {
        return permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
