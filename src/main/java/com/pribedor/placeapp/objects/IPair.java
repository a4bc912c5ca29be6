package com.pribedor.placeapp.objects;

/**
 * Two values that belong together, for example a config's name and its value.
 */
public class IPair {

    private Object firstItem;
    private Object secondItem;

    public IPair(Object firstItem, Object secondItem) {
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    public Object getFirstItem() {
        return firstItem;
    }

    public Object getSecondItem() {
        return secondItem;
    }
}
