/*
 * Holds one feed item's identifiers, type code, date, title, text and photo address as plain
 * fields with no logic or checks.
 */
package com.pribedor.placeapp.objects;

/**
 * An item of an intranet or group home feed: a message, event, document, photo, form or
 * survey, told apart by its type code.
 */
public class IntranetHome {

    /**
     * Identifies the item itself, while groupID names the group it belongs to.
     */
    private String homeID;
    private String groupID;
    private boolean homeAdmin;
    /**
     * A free String, so callers must compare it with the codes they expect; nothing here limits
     * its values.
     */
    private String type;
    /**
     * A long, so it reads 0 until set.
     */
    private long date;
    private String title;
    private String desc;
    /**
     * The photo address is kept exactly as given; it may stay null for items without one.
     */
    private String urlPhoto;
    private String profileType;

    public String getHomeID() {
        return homeID;
    }

    public void setHomeID(String homeID) {
        this.homeID = homeID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setHomeAdmin(boolean homeAdmin) {
        this.homeAdmin = homeAdmin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }
}
