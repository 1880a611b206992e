/*
 * Plain stand-in for the Facebook SDK login button (sign-in is not rebuilt for this app). It signs
 * in no one by itself: a click reports onCancel() to the registered callback, unless an account is
 * set through the system property "facebook.account", a JSON object with id, name, email,
 * first_name, last_name and gender. Then the click makes a token for that account, granted the
 * read permissions set, the current AccessToken and reports onSuccess() with it; a property that
 * is no JSON object reports onError().
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;
    private List<String> permissions = new ArrayList<String>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The permissions the token grants; the account of the setting has every field anyway. */
    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            String account = System.getProperty("facebook.account");
            if (account == null) {
                callback.onCancel();
            } else {
                try {
                    AccessToken accessToken = new AccessToken(new JSONObject(account), permissions);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            }
        }
        return handled;
    }
}
