/*
 * Holds the id and display name of one alert as plain mutable fields, with one getter and one
 * setter for each.
 */
package com.pribedor.placeapp.objects;

/**
 * An alert the device can subscribe to.
 */
public class AlertSetting {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
