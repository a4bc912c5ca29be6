/*
 * Holds one contact's identity, work, phone, email and postal details as plain String fields
 * filled through setters, with no checks. toString joins the two name parts for display. The class
 * is Serializable and all its fields are Strings, so a whole contact can be written with Java
 * serialization.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A member of the intranet as a contact.
 */
public class IntranetContact implements Serializable {

    /**
     * The id is a String, unlike the long ids of the place classes.
     */
    private String id;
    private String firstName;
    private String lastName;
    private String function;
    private String categoryName;
    private String company;
    private String photo;
    private String tel;
    /**
     * A second number kept apart from tel; either may be null while the other is set.
     */
    private String tel2;
    private String deviceType;
    private String email;
    /**
     * The postal parts are separate Strings. Nothing here joins them into one address or requires
     * any of them.
     */
    private String address;
    /**
     * Null until set, like every field here.
     */
    private String address2;
    private String zip;
    private String city;
    private String country;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * "First Last", as the contact pickers show it.
     */
    @Override
    public String toString() {
        // Each part is concatenated as it is, so a null first or last name prints as the word
        // null. An empty part leaves a stray space: "Ann" and "" give "Ann ".
        return firstName + " " + lastName;
    }
}
