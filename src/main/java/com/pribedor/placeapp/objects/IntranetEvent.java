/*
 * Holds one event's data as plain fields read and written through accessors, with no validation.
 * The begin and end dates live in longs, while the time of day is kept apart as two Strings, so
 * nothing here ties the hour and minute to either date. It is Serializable, so an event can be
 * written with Java serialization.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * An intranet or group event. Dates are milliseconds since the epoch; an end of 0 means none.
 */
public class IntranetEvent implements Serializable {

    private String title;
    private String eventCategoryName;
    private String photo;
    private String eventDesc;
    /**
     * Not compared with dateEnd, so an end before the begin is kept as given.
     */
    private long dateBegin;
    private long dateEnd;
    /**
     * The hour and minute are text, not numbers, so no range such as 0 to 23 is enforced.
     */
    private String eventHour;
    private String eventMin;
    /**
     * Null until set.
     */
    private String file;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventCategoryName() {
        return eventCategoryName;
    }

    public void setEventCategoryName(String eventCategoryName) {
        this.eventCategoryName = eventCategoryName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public long getDateBegin() {
        return dateBegin;
    }

    public void setDateBegin(long dateBegin) {
        this.dateBegin = dateBegin;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getEventHour() {
        return eventHour;
    }

    public void setEventHour(String eventHour) {
        this.eventHour = eventHour;
    }

    public String getEventMin() {
        return eventMin;
    }

    public void setEventMin(String eventMin) {
        this.eventMin = eventMin;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
