/*
 * Mutable location record: street and salon names, free-typed city and area text, structured Area
 * and City objects, a freelancer flag and latitude/longitude.
 */
package com.lantevio.customer.POJO;

public class Address {

    private String streetName;
    private String salonName;
    private String typedCity;
    private String typedArea;
    private Area area;
    private City city;
    private boolean freelancer;
    /**
     * Both coordinates are 0.0 until set, which cannot be told apart from a real point at 0,0.
     */
    private double lat;
    private double lng;

    /**
     * Creates Area and City up front, so getArea and getCity return objects holding placeholder
     * text rather than null until replaced. Calling setArea or setCity with null undoes this.
     */
    public Address() {
        area = new Area();
        city = new City();
    }

    public Area getArea() {
        return area;
    }

    public City getCity() {
        return city;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getSalonName() {
        return salonName;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getTypedArea() {
        return typedArea;
    }

    public String getTypedCity() {
        return typedCity;
    }

    public boolean isFreelancer() {
        return freelancer;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setFreelancer(boolean freelancer) {
        this.freelancer = freelancer;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setSalonName(String salonName) {
        this.salonName = salonName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setTypedArea(String typedArea) {
        this.typedArea = typedArea;
    }

    public void setTypedCity(String typedCity) {
        this.typedCity = typedCity;
    }
}
