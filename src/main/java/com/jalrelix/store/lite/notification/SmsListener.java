/*
 * Callback that receives the text of an incoming message as a string.
 */
package com.jalrelix.store.lite.notification;

public interface SmsListener {
    public void messageReceived(String messageText);
}
