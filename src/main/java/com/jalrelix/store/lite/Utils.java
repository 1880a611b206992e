/*
 * Holds shared string constants and a check for whether the app may draw overlay windows.
 */
package com.jalrelix.store.lite;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class Utils {

	public static String LogTag = "gesturechatservice";

	public static String EXTRA_MSG = "extra_msg";
	public static boolean canDrawOverlays(Context context) {
		// Before API 23 the overlay permission is granted at install time, so there is no runtime
		// check to make.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return Settings.canDrawOverlays(context);
		}
	}
}
