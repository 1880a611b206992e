package com.jalrelix.store.lite.ReusableModel;

/**
 * Holder of the app-wide database helper (set by SplashActivity and LoginActivity).
 */
public class ReusableClass {
    public static dbadapter sDba;
}
