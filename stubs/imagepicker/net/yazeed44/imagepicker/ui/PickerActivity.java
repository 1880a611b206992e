/*
 * Replacement written for this app (net.yazeed44.imagepicker is not served by any registry): the
 * helper screen that Picker.startActivity() opens. It must be declared in the app manifest. It
 * asks the system picker (ACTION_GET_CONTENT, image/*) for one image or several, turns each
 * picked Uri into a file path (the path of a file:// Uri, else the MediaStore DATA column) and
 * hands them to the Picker's listener; a cancelled pick calls onCancel(). Then it finishes.
 */
package net.yazeed44.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.util.Picker;

import java.util.ArrayList;

public class PickerActivity extends Activity {

    /** The picker being served; set by Picker.startActivity(). */
    public static Picker sPicker;

    private static final int REQUEST_PICK_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (sPicker.pickMode == Picker.PickMode.MULTIPLE_IMAGES) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_PICK_IMAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Picker picker = sPicker;
        sPicker = null;
        if (resultCode != RESULT_OK || data == null) {
            picker.pickListener.onCancel();
        } else {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            ArrayList<ImageEntry> images = new ArrayList<ImageEntry>();
            for (Uri uri : uris) {
                String path = getPath(uri);
                // An image with no file behind it can't be handed on as a path.
                if (path != null && images.size() < picker.limit) {
                    images.add(new ImageEntry(path));
                }
            }
            picker.pickListener.onPickedSuccessfully(images);
        }
        finish();
    }

    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
