package com.pribedor.placeapp.objects;

/**
 * An event of the place, with its photo.
 */
public class Event {

    private long id;
    private String photo;

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
