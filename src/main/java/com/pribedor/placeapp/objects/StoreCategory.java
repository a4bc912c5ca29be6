/*
 * Holds one store category's id, the id of the store that owns it and its logo as plain fields
 * with no logic. The category id is a long, while the store id is an int.
 */
package com.pribedor.placeapp.objects;

/**
 * A category of a store, with its logo.
 */
public class StoreCategory {

    private long id;
    private int storeID;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
