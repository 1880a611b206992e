package com.jalrelix.store.lite.ReusableModel;

import com.jalrelix.store.lite.DownloadAndReadImage;

/**
 * Downloads a store logo into <external storage>/.stores/ (the folder StoreService clears);
 * downloadBitmapImage returns its path, or null on failure.
 */
public class DownloadImage extends DownloadAndReadImage {

    public DownloadImage(String url) {
        super(url, "/.stores/");
    }
}
