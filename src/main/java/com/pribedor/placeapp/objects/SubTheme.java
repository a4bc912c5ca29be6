package com.pribedor.placeapp.objects;

/**
 * An ads theme, or a sub-theme of one (themeID is then its theme), with its logo.
 */
public class SubTheme {

    private long id;
    private long themeID;
    private String logo;

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public long getThemeID() {
        return themeID;
    }

    public void setThemeID(long themeID) {
        this.themeID = themeID;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
