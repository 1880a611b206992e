package com.jalrelix.store.lite.ReusableModel;

import com.jalrelix.store.lite.DownloadAndReadImage;

/**
 * Downloads the product image to share into <external storage>/.shareimg/;
 * downloadBitmapImage returns its path, or null on failure.
 */
public class DownloadImageShare extends DownloadAndReadImage {

    public DownloadImageShare(String url) {
        super(url, "/.shareimg/");
    }
}
