/*
 * Holds one message's id, text, time, author, attachment and destinator as plain fields with no
 * logic. It is Serializable, so a message can be written with Java serialization.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * An intranet or group message, or a comment on one.
 */
public class IntranetMessage implements Serializable {

    private String id;
    private String content;
    /**
     * A long, so it reads 0 until set.
     */
    private long createdDate;
    private String creatorName;
    /**
     * The author's id, held apart from the display name in creatorName.
     */
    private String creatorID;
    /**
     * Null when the message carries no file.
     */
    private String fileUrl;
    /**
     * A free String; nothing here checks its form.
     */
    private String destinator;
    private String creatorAvatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(String creatorID) {
        this.creatorID = creatorID;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDestinator() {
        return destinator;
    }

    public void setDestinator(String destinator) {
        this.destinator = destinator;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }
}
