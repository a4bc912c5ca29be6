package com.pribedor.placeapp.objects;

/**
 * A language the app offers: its code (for example "fr") and its title.
 */
public class Language {

    private String code;
    private String title;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
