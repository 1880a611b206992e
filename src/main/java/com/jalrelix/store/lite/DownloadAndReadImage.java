package com.jalrelix.store.lite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image URL into a folder of the external storage (product images: /.gestlockimg/)
 * and returns the file's path, or null when the download fails. readBitmapImage decodes a local
 * file and does no network I/O. ReusableModel.DownloadImage and DownloadImageShare are the same
 * download into other folders.
 */
public class DownloadAndReadImage {
    String url;
    String folder;
    String path;

    public DownloadAndReadImage(String url) {
        this(url, "/.gestlockimg/");
    }

    protected DownloadAndReadImage(String url, String folder) {
        this.url = url;
        this.folder = folder;
    }

    public String downloadBitmapImage() {
        // Some callers are on the main thread, where a device refuses network I/O; the download
        // runs on its own thread and the caller waits for it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                path = download();
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return path;
    }

    private String download() {
        try {
            URL imageUrl = new URL(url);
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
            dir.mkdirs();
            String name = imageUrl.getPath().substring(imageUrl.getPath().lastIndexOf('/') + 1);
            File file = new File(dir, name);

            HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
            InputStream in = urlConnection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            urlConnection.disconnect();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes a local image file; null for a missing or undecodable file. */
    public Bitmap readBitmapImage(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
