/*
 * Registers itself as the single click listener for six buttons and dispatches on the clicked
 * view's id. Each branch starts one screen with an explicit intent and does not finish this
 * activity, which is why it stays on the back stack.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: one button for each feature screen (phone lock, app lock, gallery lock, products,
 * face swap, settings). Back from those screens comes back here.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);

        // Every id registered here needs a matching case in onClick; a button without one does
        // nothing when tapped.
        findViewById(R.id.btn_phone_lock).setOnClickListener(this);
        findViewById(R.id.btn_app_lock).setOnClickListener(this);
        findViewById(R.id.btn_gallery_lock).setOnClickListener(this);
        findViewById(R.id.btn_products).setOnClickListener(this);
        findViewById(R.id.btn_face_swap).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Using R.id values as case labels relies on them being compile-time constants, which
        // holds in an application module.
        switch (view.getId()) {
            case R.id.btn_phone_lock:
                startActivity(new Intent(MainActivity.this, HomeSecurityActivity.class));
                break;
            case R.id.btn_app_lock:
                startActivity(new Intent(MainActivity.this, HomeApplockActivity.class));
                break;
            case R.id.btn_gallery_lock:
                startActivity(new Intent(MainActivity.this, HomegalleryActivity.class));
                break;
            case R.id.btn_products:
                startActivity(new Intent(MainActivity.this, DrawProductsActivity.class));
                break;
            case R.id.btn_face_swap:
                startActivity(new Intent(MainActivity.this, FaceSwapFuncActivity.class));
                break;
            case R.id.btn_settings:
                startActivity(new Intent(MainActivity.this, HomeSettingsActivity.class));
                break;
        }
    }
}
