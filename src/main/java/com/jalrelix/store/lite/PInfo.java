/*
 * Holds appname, pname, versionName, versionCode and an icon as public fields; prettyPrint logs
 * the four non-icon values tab-separated.
 */
package com.jalrelix.store.lite;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class PInfo {
	public String appname = "";
    public String pname = "";
    public String versionName = "";
    public int versionCode = 0;
	public Drawable icon;
    public void prettyPrint() {
        Log.v("Package info", appname + "\t" + pname + "\t" + versionName + "\t" + versionCode);
    }
}
