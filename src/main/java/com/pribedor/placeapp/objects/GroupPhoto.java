/*
 * Holds one group photo's data as plain fields set and read through accessors, with no checks or
 * derived values. It is Serializable and has only String and long fields, so a whole photo can be
 * written with Java serialization.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A photo shared in a group.
 */
public class GroupPhoto implements Serializable {

    private String id;
    private String name;
    private String creatorName;
    private String photoDesc;
    /**
     * A long, so a photo whose date was never set reads 0 rather than null.
     */
    private long photoDate;
    /**
     * The address is kept exactly as given.
     */
    private String photoUrl;
    /**
     * The album it is filed under.
     */
    private String categoryId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getPhotoDesc() {
        return photoDesc;
    }

    public void setPhotoDesc(String photoDesc) {
        this.photoDesc = photoDesc;
    }

    public long getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(long photoDate) {
        this.photoDate = photoDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
