/*
 * Holds one group document's data as plain fields that callers fill through setters and read back
 * through getters, with no checks or derived values. It is Serializable and every field is a
 * String or a long, so a whole document can be written with Java serialization.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A document shared in a group.
 */
public class GroupDocument implements Serializable {

    private String id;
    private String name;
    private String creatorName;
    private String description;
    /**
     * A long rather than an object, so a document whose date was never set reads 0, not null.
     */
    private long createdDate;
    /**
     * Kept exactly as given; nothing here checks its form.
     */
    private String fileUrl;
    /**
     * The category it is filed under.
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
