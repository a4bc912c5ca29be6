/*
 * Ties one item to its store and its sub-category by id and keeps the item's logo, all as plain
 * fields. This class holds no id for the item itself.
 */
package com.pribedor.placeapp.objects;

/**
 * An item of a store's sub-category, with its logo.
 */
public class StoreItem {

    private int storeID;
    private long subCategoryID;
    private String logo;

    public int getStoreID() {
        return storeID;
    }

    public void setStoreID(int storeID) {
        this.storeID = storeID;
    }

    public long getSubCategoryID() {
        return subCategoryID;
    }

    public void setSubCategoryID(long subCategoryID) {
        this.subCategoryID = subCategoryID;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
