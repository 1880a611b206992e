/*
 * An IntentService that handles each intent on its worker thread, one at a time. It reads
 * "receiver", "url" and the "action" map from the intent, sends STATUS_RUNNING, and then posts the
 * map to the URL as a form. The whole reply is read as UTF-8 text. Any exception along the way,
 * including an HTTP error status that makes getInputStream throw, is reported as STATUS_ERROR with
 * e.toString(). A successful reply is reported as STATUS_FINISHED, and the first part of any
 * Set-Cookie header is stored in SessionManager.
 */
package com.jalrelix.store.lite.ReusableModel;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the "action" map, form-encoded, to "url" and reports to "receiver": 0 when it starts,
 * then 1 with "result" = the reply body, or 2 with Intent.EXTRA_TEXT = the error. The cookie the
 * server sets is kept in SessionManager.
 */
public class DownloadService extends IntentService {

    /**
     * These values are compared as literals by callers; UserCategory switches on 1 and 2, so
     * changing them breaks it.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String url = intent.getStringExtra("url");
        HashMap<String, String> action = (HashMap<String, String>) intent.getSerializableExtra("action");

        // Sent before any network work, so the caller can show that the request has started.
        receiver.send(STATUS_RUNNING, Bundle.EMPTY);
        Bundle bundle = new Bundle();
        try {
            bundle.putString("result", postData(url, action));
            receiver.send(STATUS_FINISHED, bundle);
        } catch (Exception e) {
            bundle.putString(Intent.EXTRA_TEXT, e.toString());
            receiver.send(STATUS_ERROR, bundle);
        }
    }

    private String postData(String requestUrl, HashMap<String, String> action) throws IOException {
        StringBuilder data = new StringBuilder();
        // Example: {"action":"savepin","uid":"7"} gives action=savepin&uid=7, and a space in a
        // value becomes "+". The pairs follow HashMap iteration order, which is unspecified.
        for (Map.Entry<String, String> entry : action.entrySet()) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            data.append('=');
            data.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        HttpURLConnection urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = urlConnection.getOutputStream();
            // Written as UTF-8, matching the charset used for the URL encoding above.
            out.write(data.toString().getBytes("UTF-8"));
            out.close();

            InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
            StringBuilder result = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                result.append(buffer, 0, count);
            }
            reader.close();

            // HttpURLConnection returns only the last value when Set-Cookie appears more than
            // once. split(";")[0] keeps "name=value", so "sid=abc; Path=/" is stored as "sid=abc".
            String cookie = urlConnection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                new SessionManager(getApplicationContext()).setCookies(cookie.split(";")[0]);
            }
            return result.toString();
        } finally {
            // finally releases the connection on both the success and the failure path.
            urlConnection.disconnect();
        }
    }
}
