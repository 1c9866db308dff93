/*
 * Gson model of a push-send response: a multicast ID, counts of successful, failed and
 * canonical-ID sends, and a results list. It only carries values; nothing here checks that the
 * counts agree with the size of results.
 */
package com.lantevio.customer.FCM.POJO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {

    /**
     * Boxed numbers let an absent key stay null instead of reading as 0. The multicast ID is a
     * 64-bit value, so it is a Long.
     */
    @SerializedName("multicast_id")
    @Expose
    private Long multicastId;
    @SerializedName("success")
    @Expose
    private Integer success;
    @SerializedName("failure")
    @Expose
    private Integer failure;
    @SerializedName("canonical_ids")
    @Expose
    private Integer canonicalIds;
    /**
     * Starts null rather than empty and stays null when the key is absent, so callers must
     * null-check getResults before iterating.
     */
    @SerializedName("results")
    @Expose
    private List<Result> results = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public Response() {
    }

    /**
     * Stores every argument as given; the list is kept by reference, so later changes to it show
     * through getResults.
     */
    public Response(Long multicastId, Integer success, Integer failure, Integer canonicalIds, List<Result> results) {
        super();
        this.multicastId = multicastId;
        this.success = success;
        this.failure = failure;
        this.canonicalIds = canonicalIds;
        this.results = results;
    }

    public Integer getCanonicalIds() {
        return canonicalIds;
    }

    public Integer getFailure() {
        return failure;
    }

    public Long getMulticastId() {
        return multicastId;
    }

    public List<Result> getResults() {
        return results;
    }

    public Integer getSuccess() {
        return success;
    }

    public void setCanonicalIds(Integer canonicalIds) {
        this.canonicalIds = canonicalIds;
    }

    public void setFailure(Integer failure) {
        this.failure = failure;
    }

    public void setMulticastId(Long multicastId) {
        this.multicastId = multicastId;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }
}
