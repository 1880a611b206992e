package com.jalrelix.store.lite.ReusableModel;

/**
 * The app's settings. Every server address points at the app's server; the system property
 * "zapstore.server" names it (README: the stub server of stubs/server on this machine).
 */
public class Config {
    public static String ZAPSTORE_SERVER = System.getProperty("zapstore.server", "http://127.0.0.1:8087/");
    public static String ZAPSTORE_API = ZAPSTORE_SERVER + "api";
    public static String ZAPSTORE_LOCK_IMAGE_URL = ZAPSTORE_SERVER + "images/";
    public static String ZAPSTORE_SWAP_IMG_URL = ZAPSTORE_SERVER + "swap/";
    public static String ZAPSTORE_LOCK_STORE_URL = ZAPSTORE_SERVER + "stores/";
    public static String ZAPSTORE_SOCIAL = ZAPSTORE_SERVER + "social/";
    public static String CATEGORY_URL_SELECTION = ZAPSTORE_SERVER + "category/";
    public static String ZAPSTORE_SWAP_PRODUCT_URL = ZAPSTORE_SERVER + "swapproduct";
    public static String app_person = "Jalrelix";
    public static String app_identity = "jalrelix_lite";
    public static String onResume = "no";
}
