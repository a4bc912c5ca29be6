package com.pribedor.placeapp.objects;

/**
 * A place (location) of the app, with its image, and the group (place category) it
 * belongs to, with the group's logo.
 */
public class Place {

    private long articleID;
    private String image;
    private long placeCatelogyID;
    private String groupLogo;

    public long getArticleID() {
        return articleID;
    }

    public void setArticleID(long articleID) {
        this.articleID = articleID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getPlaceCatelogyID() {
        return placeCatelogyID;
    }

    public void setPlaceCatelogyID(long placeCatelogyID) {
        this.placeCatelogyID = placeCatelogyID;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }
}
