/*
 * Lets the user pick either one image or up to seven through the image picker library, stores each
 * picked path in the shared database helper and then opens HomegalleryActivity. Both pick buttons
 * first clear the stored gallery rows, so after a successful pick the table holds only the new
 * selection. The "from" extra received at launch is passed on unchanged to HomegalleryActivity.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.util.ArrayList;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.util.Picker;

public class GalleryImg extends Activity implements Picker.PickListener {

    private static final String TAG = "Gallery Image activity";
    private ArrayList<ImageEntry> mSelectedImages;
    LinearLayout singleimg, multimg;
    String from;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_img_gallery);
        Intent i = getIntent();
        // When the extra is absent, from stays null, and null is then forwarded as the "from"
        // value.
        if (i.hasExtra("from")) {
            from = i.getStringExtra("from");
        }
        singleimg = (LinearLayout) findViewById(R.id.GallerySingle);
        multimg = (LinearLayout) findViewById(R.id.GalleryMultiple);

    }

    public void onClickPickImageSingle(View view) {
        ReusableClass.sDba.deletegallery();
        new Picker.Builder(this, this, R.style.MIP_theme)
                .setPickMode(Picker.PickMode.SINGLE_IMAGE)
                .build()
                .startActivity();
    }

    /**
     * Same flow as the single pick, but the picker caps the selection at seven images.
     */
    public void onClickPickImageMultipleWithLimit(View view) {
        ReusableClass.sDba.deletegallery();
        new Picker.Builder(this, this, R.style.MIP_theme)
                .setPickMode(Picker.PickMode.MULTIPLE_IMAGES)
                .setLimit(7)
                .build()
                .startActivity();
    }

    @Override
    public void onPickedSuccessfully(final ArrayList<ImageEntry> images) {
        mSelectedImages = images;
        Log.d(TAG, "Picked images  " + images.toString());
        // Paths are inserted in list order; an empty list inserts nothing but still opens the
        // gallery screen.
        for (int i = 0; i < images.size(); i++) {
            Log.e(TAG, images.get(i).path);
            ReusableClass.sDba.insertGallery(images.get(i).path);

        }
        // CLEAR_TOP with NEW_TASK closes any activities above an existing HomegalleryActivity
        // instead of stacking another copy on top.
        startActivity(new Intent(this, HomegalleryActivity.class).putExtra("from", from).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "User canceled picker activity");
        Toast.makeText(this, "User canceld picker activtiy", Toast.LENGTH_SHORT).show();

    }

}
