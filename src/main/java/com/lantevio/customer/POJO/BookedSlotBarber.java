/*
 * Booking as seen from the barber's side: who booked, the start and end both as longs and as
 * display strings, and the date. It also holds the duration, the slot count, the chosen Service
 * and a confirmation code. It only stores values; nothing here keeps the long times, their
 * strings, and the duration or slots in step with each other or with service.
 */
package com.lantevio.customer.POJO;

public class BookedSlotBarber {

    private String customerUid;
    private String customerName;
    private long startTime;
    private long endTime;
    private String date;
    private String startTimeString;
    private String endTimeString;
    private int duration;
    /**
     * duration and slots are held here as well as inside service, and the two copies can differ.
     */
    private int slots;
    private Service service;
    /**
     * Starts at 0, and the full constructor does not set it, so every slot built that way reads 0
     * until setConfirmation is called.
     */
    private int confirmation = 0;

    /**
     * Leaves every field at its default: null for the strings and service, and 0 for the numbers.
     */
    public BookedSlotBarber() {
    }

    public int getConfirmation() {
        return confirmation;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public String getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEndTimeString() {
        return endTimeString;
    }

    public Service getService() {
        return service;
    }

    public int getSlots() {
        return slots;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public void setConfirmation(int confirmation) {
        this.confirmation = confirmation;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }





    /**
     * Copies every argument except confirmation; service is kept by reference, so changes to that
     * Service object show through getService.
     */
    public BookedSlotBarber(String customerUid, String customerName, long startTime, long endTime, String date, String startTimeString, String endTimeString, int duration, int slots, Service service) {
        this.customerUid = customerUid;
        this.customerName = customerName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.date = date;
        this.startTimeString = startTimeString;
        this.endTimeString = endTimeString;
        this.duration = duration;
        this.slots = slots;
        this.service = service;
    }
}
