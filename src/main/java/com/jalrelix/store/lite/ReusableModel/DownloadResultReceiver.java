/*
 * A ResultReceiver that forwards each result to one Receiver set after construction. Results are
 * delivered on the thread of the Handler passed to the constructor.
 */
package com.jalrelix.store.lite.ReusableModel;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries DownloadService's results back to the Receiver that started the request.
 */
public class DownloadResultReceiver extends ResultReceiver {
    private Receiver mReceiver;

    public DownloadResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // setReceiver must be called before any result can arrive, because mReceiver is used here
        // without a null check.
        mReceiver.onReceiveResult(resultCode, resultData);
    }
}
