package com.jalrelix.store.lite.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.jalrelix.store.lite.MainActivity;
import com.jalrelix.store.lite.PermissionScreen;
import com.jalrelix.store.lite.PermissionScreenJB;
import com.jalrelix.store.lite.R;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

/**
 * The "how it works" intro, shown while the session's first-time flag is set. Start clears the
 * flag. Then the setup wizard opens while setup is not done, otherwise MainActivity.
 */
public class WelcomeActivity extends Activity {
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        if (!sessionManager.isFirstTimeLaunch()) {
            launchNextScreen();
            return;
        }
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.setFirstTimeLaunch(false);
                launchNextScreen();
            }
        });
    }

    /**
     * Setup is done when the process table holds "1".
     */
    private void launchNextScreen() {
        if (!new dbadapter(this).getprocesscount().equalsIgnoreCase("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startActivity(new Intent(WelcomeActivity.this, PermissionScreen.class));
            } else {
                startActivity(new Intent(WelcomeActivity.this, PermissionScreenJB.class));
            }
        } else {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        }
        finish();
    }
}
