/*
 * Plain stand-in for the Facebook SDK class (sign-in and sharing are not rebuilt for this app):
 * only the member the app calls, which does nothing.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
