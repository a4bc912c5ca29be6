/*
 * Holds one message of a form exchange as plain mutable fields, each with a getter and a setter.
 * Unlike Form, it is not Serializable.
 */
package com.pribedor.placeapp.objects;

/**
 * A message exchanged about a form response, from the member (client) or a manager.
 */
public class FormExchange {

    private String id;
    private long date;
    /**
     * True for a message the member wrote, false for a manager's.
     */
    private boolean client;
    /**
     * file and text are separate Strings, so a message may carry either, both or neither; any left
     * unset stays null.
     */
    private String file;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
