package com.lantevio.customer.FCM.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one target's outcome in a legacy FCM send response.
 */
public class Result {

    @SerializedName("message_id")
    @Expose
    private String messageId;
    @SerializedName("error")
    @Expose
    private String error;
}
