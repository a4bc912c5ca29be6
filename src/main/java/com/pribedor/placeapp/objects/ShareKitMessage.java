package com.pribedor.placeapp.objects;

/**
 * A message to share on a social network: a status (text only) or a story (text with a name,
 * caption, description, link and picture).
 */
public class ShareKitMessage {

    public enum MessageType {
        NMShareTypeStatus,
        NMShareTypeStory
    }

    private MessageType type;
    private String message;
    private String name;
    private String caption;
    private String description;
    private String link;
    private String picture;

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the picture's URL, or the path of a local copy
     */
    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
