/*
 * A bookable service with a title, description, duration and slot count; BookedSlotBarber and
 * BookedSlotCustomer each keep one per booking alongside their own duration and slots.
 */
package com.lantevio.customer.POJO;

public class Service {
    private String title;
    private String description;
    /**
     * Both ints start at 0 through the no-arg constructor; nothing here checks that they are
     * positive or related to each other.
     */
    private int duration;
    private int slots;

    public Service(){

    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public int getSlots() {
        return slots;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Service(String title, String description, int duration, int slots) {
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.slots = slots;
    }
}
