/*
 * Holds app-wide control values: a kill-switch flag, a list of blocked Device entries, and version
 * ID strings for the barber and customer apps. It only stores these values and applies none of
 * them.
 */
package com.lantevio.customer.POJO;

import java.util.ArrayList;

public class Control {

    private boolean killSwitch;
    /**
     * With no constructor declared, this list stays null until set, and killSwitch stays false.
     */
    private ArrayList<Device> blockedDevices;

    private String barberAppVersionID;
    private String customerAppVersionID;

    public String getBarberAppVersionID() {
        return barberAppVersionID;
    }

    public ArrayList<Device> getBlockedDevices() {
        return blockedDevices;
    }

    public String getCustomerAppVersionID() {
        return customerAppVersionID;
    }

    public boolean isKillSwitch() {
        return killSwitch;
    }

    public void setBarberAppVersionID(String barberAppVersionID) {
        this.barberAppVersionID = barberAppVersionID;
    }

    public void setBlockedDevices(ArrayList<Device> blockedDevices) {
        this.blockedDevices = blockedDevices;
    }

    public void setCustomerAppVersionID(String customerAppVersionID) {
        this.customerAppVersionID = customerAppVersionID;
    }

    public void setKillSwitch(boolean killSwitch) {
        this.killSwitch = killSwitch;
    }
}
