package com.pribedor.placeapp.objects;

/**
 * A category of the place's themed gallery, with its logo.
 */
public class GalleryCategory {

    private long id;
    private String logo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
