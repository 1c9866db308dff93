package com.lantevio.customer.FCM.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the body of a legacy FCM send request: the target token and its data block.
 */
public class Msg {

    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("data")
    @Expose
    private Data data;

    public Msg(String to, Data data) {
        super();
        this.to = to;
        this.data = data;
    }
}
