/*
 * Identifies a device by a device ID, a SIM number and a SIM serial number.
 */
package com.lantevio.customer.POJO;

public class Device {

    private String deviceID;
    private String simNumber;
    private String simSerialNumber;

    public Device(){}

    public String getDeviceID() {
        return deviceID;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public String getSimSerialNumber() {
        return simSerialNumber;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public void setSimSerialNumber(String simSerialNumber) {
        this.simSerialNumber = simSerialNumber;
    }

    /**
     * Parameters run serial, SIM number, device ID, the reverse of the field order, so callers
     * must pass the serial first or the values land in the wrong fields.
     */
    public Device(String simSerialNumber, String simNumber, String deviceID) {
        this.simSerialNumber = simSerialNumber;
        this.simNumber = simNumber;
        this.deviceID = deviceID;
    }
}
