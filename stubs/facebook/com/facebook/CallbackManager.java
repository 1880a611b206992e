/*
 * Plain stand-in for the Facebook SDK class (sign-in is not rebuilt for this app): no result of
 * another activity belongs to it; LoginButton reports to its callback at once.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
