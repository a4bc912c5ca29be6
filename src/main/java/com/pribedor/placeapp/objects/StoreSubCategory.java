/*
 * Holds one sub-category's own id, its store's id and its parent category's id, plus its logo, as
 * plain fields with no logic. The store id is an int, while the other two ids are longs.
 */
package com.pribedor.placeapp.objects;

/**
 * A sub-category of a store's category, with its logo.
 */
public class StoreSubCategory {

    private long id;
    private int storeID;
    private long categoryID;
    private String logo;

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public int getStoreID() {
        return storeID;
    }

    public void setStoreID(int storeID) {
        this.storeID = storeID;
    }

    public long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
