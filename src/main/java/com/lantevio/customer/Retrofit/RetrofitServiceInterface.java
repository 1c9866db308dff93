/*
 * Declares the HTTP calls Retrofit implements. sendFCM posts a Msg as JSON to send under the base
 * URL. getRealDateTime fetches a RealDateTime.
 */
package com.lantevio.customer.Retrofit;

import com.lantevio.customer.FCM.POJO.Msg;
import com.lantevio.customer.Retrofit.POJO.RealDateTime;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RetrofitServiceInterface {
    @POST("send")
    @Headers({"Content-Type: application/json",
            "Authorization: key=YOUR_FCM_SERVER_KEY"})
    Call<JSONObject> sendFCM(@Body Msg msg);

    /**
     * This absolute URL replaces the base URL, but the customer.server interceptor still redirects
     * it by its path.
     */
    @GET("https://functions.example/getRealTime")
    @Headers("Content-Type: application/json")
    Call<RealDateTime> getRealDateTime();

}
