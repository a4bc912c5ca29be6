package com.pribedor.placeapp.objects;

/**
 * One text of the place in the current language, found by its name.
 */
public class Translation {

    private String id;
    private String name;
    private String value;

    public Translation(String id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
