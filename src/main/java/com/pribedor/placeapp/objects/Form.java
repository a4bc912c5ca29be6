/*
 * Carries one form and the member's response state in mutable fields, each with a getter and a
 * setter. It is Serializable, and every field is a primitive or a String, so a whole Form can be
 * passed between screens, for example as an Intent extra.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A group form or survey, and the member's response to it when there is one.
 */
public class Form implements Serializable {

    private long id;
    private String title;
    private boolean echange;
    /**
     * A String that is null until set. A Form that was never given a response keeps responseId
     * null, responseDate 0 and status 0.
     */
    private String responseId;
    private long responseDate;
    private int status;
    /**
     * Kept as a String, unlike the long id above.
     */
    private String groupID;
    private String profileType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEchange() {
        return echange;
    }

    public void setEchange(boolean echange) {
        this.echange = echange;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public long getResponseDate() {
        return responseDate;
    }

    public void setResponseDate(long responseDate) {
        this.responseDate = responseDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }
}
