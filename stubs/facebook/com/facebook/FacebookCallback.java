/*
 * Plain stand-in for the Facebook SDK interface (sign-in is not rebuilt for this app).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
