package com.pribedor.placeapp.objects;

/**
 * An ad of an ads sub-theme, with its main image.
 */
public class AdsItem {

    private long id;
    private String image;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
