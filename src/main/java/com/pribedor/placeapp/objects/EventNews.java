package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * An item of the home slider: an event (type "EV") or a news item, with its photo (a file name
 * under the item's upload folder) and, for a news item, the page it links to.
 */
public class EventNews implements Serializable {

    private long id;
    private String type;
    private String title;
    private String description;
    private String photo;
    private String newsUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * @return the page of a news item, null when it has none
     */
    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }
}
