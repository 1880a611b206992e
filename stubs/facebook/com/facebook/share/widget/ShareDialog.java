/*
 * Plain stand-in for the Facebook SDK share dialog (sharing is not rebuilt for this app). The app
 * only declares fields of this type; it shows nothing.
 */
package com.facebook.share.widget;

public class ShareDialog {
}
