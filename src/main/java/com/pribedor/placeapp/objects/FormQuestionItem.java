package com.pribedor.placeapp.objects;

/**
 * A choice of a form or survey question.
 */
public class FormQuestionItem {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
