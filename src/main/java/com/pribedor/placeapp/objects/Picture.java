package com.pribedor.placeapp.objects;

/**
 * A picture of the place's gallery: a file name under the place's upload folder, in a
 * gallery category (0 outside a themed gallery).
 */
public class Picture {

    private String url;
    private long catId;
    private long articleID;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCatId() {
        return catId;
    }

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public long getArticleID() {
        return articleID;
    }

    public void setArticleID(long articleID) {
        this.articleID = articleID;
    }
}
