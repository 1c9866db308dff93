/*
 * Profile of a barber: identity, contact numbers, description, category, address, pictures, view
 * count, services offered, working hours and device. The constructor fills address, the
 * working-hours map, services and phone numbers, so these start non-null. workPicsURLs, fcmTokens
 * and device start null. Clone gives a shallow copy that shares all of these objects with the
 * original.
 */
package com.lantevio.customer.POJO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Barber implements Cloneable{

    private String uid;
    private List<String> phoneNumbers;
    private String firstName;
    private String lastName;
    private String description;
    private String serviceCategory;
    private Address address;
    private String profilePicURL;
    /**
     * Starts at 0; the class only stores this value and never counts anything.
     */
    private int views;

    private boolean pedicure;

    private List<String> workPicsURLs;
    /**
     * fcmTokens, services and workingHrsMap are public as well as having accessors, so code can
     * replace or change them without going through the setters.
     */
    public List<String> fcmTokens;
    public List<Service> services;
    /**
     * Maps a string key to that key's list of WorkingHrs. The LinkedHashMap from the constructor
     * returns keys in insertion order, while setWorkingHrsMap can swap in a map with any order.
     */
    public Map<String, List<WorkingHrs>> workingHrsMap;
    private Device device;

    public Barber(){
        address = new Address();
        workingHrsMap= new LinkedHashMap<>();
        services = new ArrayList<>();
        phoneNumbers = new ArrayList<>();
    }
    /**
     * Object.clone copies field values only, so the copy shares address, lists, map and device
     * with the original; adding to the copy's services also changes the original's. Barber
     * implements Cloneable, so the declared exception is not thrown here.
     */
    public Barber Clone() throws CloneNotSupportedException{
        return (Barber) super.clone();
    }

    public Address getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public Device getDevice() {
        return device;
    }

    public List<String> getFcmTokens() {
        return fcmTokens;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public String getProfilePicURL() {
        return profilePicURL;
    }

    public String getServiceCategory() {
        return serviceCategory;
    }

    public List<Service> getServices() {
        return services;
    }

    public String getUid() {
        return uid;
    }

    public int getViews() {
        return views;
    }

    public List<String> getWorkPicsURLs() {
        return workPicsURLs;
    }

    public Map<String, List<WorkingHrs>> getWorkingHrsMap() {
        return workingHrsMap;
    }

    public boolean isPedicure() {
        return pedicure;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setFcmTokens(List<String> fcmTokens) {
        this.fcmTokens = fcmTokens;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPedicure(boolean pedicure) {
        this.pedicure = pedicure;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setProfilePicURL(String profilePicURL) {
        this.profilePicURL = profilePicURL;
    }

    public void setServiceCategory(String serviceCategory) {
        this.serviceCategory = serviceCategory;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setWorkPicsURLs(List<String> workPicsURLs) {
        this.workPicsURLs = workPicsURLs;
    }

    public void setWorkingHrsMap(Map<String, List<WorkingHrs>> workingHrsMap) {
        this.workingHrsMap = workingHrsMap;
    }
}
