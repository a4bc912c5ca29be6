package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A category of a group's documents, or an album of its photos.
 */
public class GroupDocumentCategory implements Serializable {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title, as the category pickers show it.
     */
    @Override
    public String toString() {
        return title;
    }
}
