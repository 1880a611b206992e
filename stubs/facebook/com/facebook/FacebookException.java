/*
 * Plain stand-in for the Facebook SDK class (sign-in is not rebuilt for this app).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
