/*
 * Holds one app row's values, all set through the constructor. Only the unlock drawable can be
 * replaced afterwards, through setUnlock. The icon is an already-decoded Bitmap, held by
 * reference.
 */
package com.jalrelix.store.lite.ReusableModel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One row of AppLockActivity's app list.
 */
public class DataModel {
    private String appname;
    private String apppack;
    /**
     * Kept as a String rather than a boolean; its possible values are set by whatever code builds
     * the rows.
     */
    private String issystemapp;
    private Bitmap icon;
    private Drawable unlock;

    public DataModel(String appname, String apppack, String issystemapp, Bitmap icon, Drawable unlock) {
        this.appname = appname;
        this.apppack = apppack;
        this.issystemapp = issystemapp;
        this.icon = icon;
        this.unlock = unlock;
    }

    public String getAppname() {
        return appname;
    }

    public String getApppack() {
        return apppack;
    }

    public String getIssystemapp() {
        return issystemapp;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setUnlock(Drawable unlock) {
        this.unlock = unlock;
    }
}
