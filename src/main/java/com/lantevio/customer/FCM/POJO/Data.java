/*
 * Gson model of a push payload's data block, with five string fields keyed by @SerializedName. The
 * keys title, startTimeStamp, endTimeStamp and serviceTitle match those read in
 * MyFirebaseMessagingService. The timestamps stay as text because data payload values are strings.
 */
package com.lantevio.customer.FCM.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Epoch milliseconds as decimal text; the receiver turns it into a long with Long.parseLong,
     * so non-numeric text fails there.
     */
    @SerializedName("startTimeStamp")
    @Expose
    private String startTimeStamp;
    @SerializedName("endTimeStamp")
    @Expose
    private String endTimeStamp;
    @SerializedName("serviceTitle")
    @Expose
    private String serviceTitle;

    /**
     * No args constructor for use in serialization
     *
     */
    public Data() {
    }

    /**
     * Stores each argument as given with no checks, so a null stays null.
     */
    public Data(String title, String message, String startTimeStamp, String endTimeStamp, String serviceTitle) {
        super();
        this.title = title;
        this.message = message;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.serviceTitle = serviceTitle;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public String getMessage() {
        return message;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
