/*
 * Plain stand-in for the Facebook SDK share button (sharing is not rebuilt for this app). The app
 * only declares fields of this type; the button does nothing visible of its own.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ShareButton extends Button {

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
