package com.pribedor.placeapp.objects;

/**
 * An application of the place's "my apps", in a theme category (0 when the
 * applications are not themed), at its position.
 */
public class Theme {

    private long id;
    private long themeCategoryID;
    private int order;

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public long getThemeCategoryID() {
        return themeCategoryID;
    }

    public void setThemeCategoryID(long themeCategoryID) {
        this.themeCategoryID = themeCategoryID;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
