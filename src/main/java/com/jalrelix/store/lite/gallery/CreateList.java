/*
 * Plain holder pairing an image title with an integer image id, read and written through getters
 * and setters.
 */
package com.jalrelix.store.lite.gallery;

public class CreateList {

    private String image_title;
    private Integer image_id;

    public String getImage_title() {
        return image_title;
    }

    public void setImage_title(String image_title) {
        this.image_title = image_title;
    }

    public Integer getImage_ID() {
        return image_id;
    }

    public void setImage_ID(Integer image_id) {
        this.image_id = image_id;
    }

}
