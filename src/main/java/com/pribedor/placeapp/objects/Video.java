package com.pribedor.placeapp.objects;

/**
 * A video of the place: its file and thumbnail names under the article's upload folder, and the
 * path of its downloaded copy (null until it is downloaded).
 */
public class Video {

    private long id;
    private long articleID;
    private String video;
    private String thumbnail;
    private String localPath;

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public long getArticleID() {
        return articleID;
    }

    public void setArticleID(long articleID) {
        this.articleID = articleID;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * The id, file and local path, as the download logs them.
     */
    @Override
    public String toString() {
        return id + " " + video + " -> " + localPath;
    }
}
