/*
 * Shows the activity_phone_lock_new layout and, on back, starts MainActivity with CLEAR_TOP
 * instead of using the default handling.
 */
package com.jalrelix.store.lite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Gallery extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Gallery.this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_lock_new);
    }
}
