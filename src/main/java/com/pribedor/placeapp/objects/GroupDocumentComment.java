/*
 * Carries one comment's author name, text, creation time and attached file address as plain
 * mutable fields with no checks. Unlike the document and photo classes it is not Serializable and
 * has no id.
 */
package com.pribedor.placeapp.objects;

/**
 * A comment on a group document or photo.
 */
public class GroupDocumentComment {

    private String creatorName;
    private String content;
    /**
     * A long, so it reads 0 until set.
     */
    private long createdDate;
    /**
     * Null until set.
     */
    private String fileUrl;

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
