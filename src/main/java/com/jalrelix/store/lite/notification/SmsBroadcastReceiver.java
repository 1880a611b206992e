package com.jalrelix.store.lite.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMS_RECEIVED receiver. Hands the OTP of an incoming message (its first run of 4 or more digits,
 * or the whole text when it has none) to the listener that the OTP screens bind.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long message arrives in several parts: their texts are joined.
        StringBuilder body = new StringBuilder();
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(sms.getMessageBody());
        }
        Matcher otp = Pattern.compile("\\d{4,}").matcher(body);
        if (mListener != null) {
            mListener.messageReceived(otp.find() ? otp.group() : body.toString());
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
