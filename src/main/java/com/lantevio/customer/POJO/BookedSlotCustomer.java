/*
 * Booking as seen from the customer's side. It holds the barber's uid and name, the salon name,
 * start and end as longs and as strings, the date, duration, slots, a Service and a confirmation
 * code. compareTo orders bookings by startTime alone, so sorting a list of them puts the earliest
 * start first.
 */
package com.lantevio.customer.POJO;

public class BookedSlotCustomer implements Comparable<BookedSlotCustomer>{

    private String barberUid;
    private String barberName;
    private String salonName;
    /**
     * startTime is the only field compareTo reads.
     */
    private long startTime;
    private long endTime;
    private String date;
    private String startTimeString;
    private String endTimeString;
    private int duration;
    private int slots;
    private Service service;
    /**
     * Starts at 0, and the full constructor leaves it there.
     */
    private int confirmation = 0;

    public BookedSlotCustomer() {
    }

    public String getBarberName() {
        return barberName;
    }

    public String getBarberUid() {
        return barberUid;
    }

    public int getConfirmation() {
        return confirmation;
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

    public String getSalonName() {
        return salonName;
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

    public void setBarberName(String barberName) {
        this.barberName = barberName;
    }

    public void setBarberUid(String barberUid) {
        this.barberUid = barberUid;
    }

    public void setConfirmation(int confirmation) {
        this.confirmation = confirmation;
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

    public void setSalonName(String salonName) {
        this.salonName = salonName;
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
     * Compares with > and == instead of subtracting, so no long difference is ever cast to int.
     * Example: 1000 against 2000 gives -1, 2000 against 1000 gives 1, and equal starts give 0. Two
     * bookings with the same start compare as 0 even if every other field differs, so a sorted set
     * keeps only one of them.
     */
    @Override
    public int compareTo(BookedSlotCustomer bookedSlot) {

        if (this.getStartTime() > bookedSlot.getStartTime()){
            return 1;
        }
        if (this.getStartTime() == bookedSlot.getStartTime()){
            return 0;
        }

        return -1;
    }

    /**
     * Copies every argument except confirmation; service is kept by reference.
     */
    public BookedSlotCustomer(String barberUid, String barberName, String salonName, long startTime, long endTime, String date, String startTimeString, String endTimeString, int duration, int slots, Service service) {

        this.barberUid = barberUid;
        this.barberName = barberName;
        this.salonName = salonName;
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
