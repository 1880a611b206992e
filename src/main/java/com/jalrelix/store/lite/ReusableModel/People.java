package com.jalrelix.store.lite.ReusableModel;

/**
 * A phone contact (name and number) for the tag-a-friend autocomplete.
 */
public class People {
    private String name;
    private String number;

    public People(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
