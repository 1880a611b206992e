/*
 * String keys for notification code: two broadcast action names and two extra keys, one for a
 * package and one for a message.
 */
package com.jalrelix.store.lite.notification;

public class Constants {
        public static final String ACTION_CATCH_NOTIFICATION = "com.mytest.accessibility.CATCH_NOTIFICATION";
        public static final String ACTION_CATCH_TOAST = "com.mytest.accessibility.CATCH_TOAST";
        public static final String EXTRA_PACKAGE = "extra_package";
        public static final String EXTRA_MESSAGE = "extra_message";
    }
