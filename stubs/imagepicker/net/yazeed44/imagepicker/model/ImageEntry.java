/*
 * Replacement written for this app (net.yazeed44.imagepicker is not served by any registry): one
 * picked image, with the file path its caller reads.
 */
package net.yazeed44.imagepicker.model;

public class ImageEntry {

    public final String path;

    public ImageEntry(String path) {
        this.path = path;
    }
}
