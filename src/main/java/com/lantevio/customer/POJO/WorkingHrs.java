/*
 * One working-hours entry: a day number, opening and closing times as strings, and a slot count.
 * Barber keeps lists of these in its workingHrsMap.
 */
package com.lantevio.customer.POJO;

public class WorkingHrs {

    private int dayInt;
    /**
     * Times are plain strings with no parsing or checks here, so nothing ensures closingTime falls
     * after openingTime.
     */
    private String openingTime,closingTime;
    private int slots;

    public WorkingHrs(){}

    public String getClosingTime() {
        return closingTime;
    }

    public int getDayInt() {
        return dayInt;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public int getSlots() {
        return slots;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    public void setDayInt(int dayInt) {
        this.dayInt = dayInt;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public WorkingHrs(int dayInt, String openingTime, String closingTime, int slots) {
        this.dayInt = dayInt;
        this.openingTime = openingTime;
        this.closingTime = closingTime;
        this.slots = slots;
    }
}
