package com.jalrelix.store.lite.ReusableModel;

/**
 * A product category; only its id is read (SelectedGridItemView).
 */
public class Categories {
    private String id;

    public Categories(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
