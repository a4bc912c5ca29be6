/*
 * Holds a group's identity, its per-section display flags and its version numbers as plain fields
 * with no logic. Every flag is a boolean and every version an int, so a newly built group has all
 * sections hidden and every version at 0 until the setters run. It is Serializable, so a group can
 * be written with Java serialization.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * An intranet group, the sections it shows and the member's access type in it.
 */
public class IntranetGroup implements Serializable {

    private String id;
    /**
     * One version for the group as a whole, separate from the per-section versions below.
     */
    private int groupVersion;
    /**
     * Each show flag is read through its is- getter and gates one section. The flags are
     * independent, so any mix can be set, including all of them off.
     */
    private boolean showForm;
    private boolean showDocument;
    private boolean showEvent;
    private boolean showMember;
    private boolean showMessage;
    private boolean showPhoto;
    private boolean showSurvey;
    private String name;
    private String description;
    /**
     * Only the form, survey, document and photo sections have a version here. The message, event
     * and member sections have none.
     */
    private int formVerion;
    private int surveyVersion;
    private int documentVersion;
    private int photoVersion;
    /**
     * A free String, so no fixed set of values is enforced here.
     */
    private String type;
    /**
     * Any String is accepted, and a group that was never given one reads null.
     */
    private String accessType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGroupVersion(int groupVersion) {
        this.groupVersion = groupVersion;
    }

    public boolean isShowForm() {
        return showForm;
    }

    public void setShowForm(boolean showForm) {
        this.showForm = showForm;
    }

    public boolean isShowDocument() {
        return showDocument;
    }

    public void setShowDocument(boolean showDocument) {
        this.showDocument = showDocument;
    }

    public boolean isShowEvent() {
        return showEvent;
    }

    public void setShowEvent(boolean showEvent) {
        this.showEvent = showEvent;
    }

    public boolean isShowMember() {
        return showMember;
    }

    public void setShowMember(boolean showMember) {
        this.showMember = showMember;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public boolean isShowPhoto() {
        return showPhoto;
    }

    public void setShowPhoto(boolean showPhoto) {
        this.showPhoto = showPhoto;
    }

    public boolean isShowSurvey() {
        return showSurvey;
    }

    public void setShowSurvey(boolean showSurvey) {
        this.showSurvey = showSurvey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormVerion(int formVerion) {
        this.formVerion = formVerion;
    }

    public void setSurveyVersion(int surveyVersion) {
        this.surveyVersion = surveyVersion;
    }

    public void setDocumentVersion(int documentVersion) {
        this.documentVersion = documentVersion;
    }

    public void setPhotoVersion(int photoVersion) {
        this.photoVersion = photoVersion;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }
}
