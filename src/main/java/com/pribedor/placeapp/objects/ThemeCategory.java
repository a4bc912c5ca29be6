package com.pribedor.placeapp.objects;

/**
 * A theme category of the place's "my apps".
 */
public class ThemeCategory {

    private long id;

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }
}
