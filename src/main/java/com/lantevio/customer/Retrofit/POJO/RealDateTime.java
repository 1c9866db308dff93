package com.lantevio.customer.Retrofit.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the time function's answer: the server's current time in epoch milliseconds.
 */
public class RealDateTime {

    @SerializedName("time")
    @Expose
    private long time;

    public long getTime() {
        return time;
    }
}
