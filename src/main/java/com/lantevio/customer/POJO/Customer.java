/*
 * Plain mutable profile record: the public no-argument constructor and getter/setter pairs let it
 * be written to the database and read back as a whole, as the tests do through setValue and read.
 * The device field can only be set, with no getter here, and the token list is reachable both
 * directly and through its accessors.
 */
package com.lantevio.customer.POJO;

import java.util.List;

/**
 * A customer profile as stored under customers/<uid>, with the FCM tokens of the customer's
 * devices.
 */
public class Customer {

    private String uid;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String gender;
    private Device device;
    public List<String> fcmTokens;

    public Customer(){
    }

    public List<String> getFcmTokens() {
        return fcmTokens;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through this customer; callers pass both fixed-size Arrays.asList lists and growable
     * ArrayLists.
     */
    public void setFcmTokens(List<String> fcmTokens) {
        this.fcmTokens = fcmTokens;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
