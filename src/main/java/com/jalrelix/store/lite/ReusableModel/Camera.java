package com.jalrelix.store.lite.ReusableModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalrelix.store.lite.FaceSwapFuncActivity;
import com.jalrelix.store.lite.UserCategory;

import java.io.File;

/**
 * Takes the user's photo for face swap with the system camera and keeps its path in prefs
 * "ImgPath"/ImgPath. Then extra "from" says where the flow goes on: "No" (first setup) to
 * UserCategory with the same uid and fav, "Already" to FaceSwapFuncActivity.
 */
public class Camera extends Activity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    String uid, fav, from;
    File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        fav = getIntent().getStringExtra("fav");
        from = getIntent().getStringExtra("from");
        photo = new File(Environment.getExternalStorageDirectory(), "userimage.jpg");

        // Only on the first creation: a re-created activity is already waiting for the camera.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            SharedPreferences.Editor ed = getSharedPreferences("ImgPath", Context.MODE_MULTI_PROCESS).edit();
            ed.putString("ImgPath", photo.getAbsolutePath());
            ed.commit();
        }
        if ("No".equalsIgnoreCase(from)) {
            startActivity(new Intent(Camera.this, UserCategory.class)
                    .putExtra("uid", uid)
                    .putExtra("fav", fav));
        } else if ("Already".equalsIgnoreCase(from)) {
            startActivity(new Intent(Camera.this, FaceSwapFuncActivity.class));
        }
        finish();
    }
}
