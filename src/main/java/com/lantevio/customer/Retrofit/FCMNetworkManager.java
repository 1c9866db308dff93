/*
 * Sends push messages through the shared Retrofit service to each FCM token stored on
 * SystemManager.chosenBarber, one request per token. The two public senders build a Data payload
 * from a title, the start and end times as strings, and the service text, then hand one Msg per
 * token to send. RetrofitClient.getRetrofitInstance has to run first because it is what fills
 * RetrofitClient.service.
 */
package com.lantevio.customer.Retrofit;

import android.content.Context;

import com.lantevio.customer.FCM.POJO.Data;
import com.lantevio.customer.FCM.POJO.Msg;
import com.lantevio.customer.SystemManager;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FCMNetworkManager {
    /**
     * Fire-and-forget: the call is enqueued asynchronously and both callbacks are empty, so
     * neither success nor failure reaches the caller.
     */
    public static void send(Msg msg) {
        Call<JSONObject> call = RetrofitClient.service.sendFCM(msg);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
            }

        });
    }

    public static void sendCancelBookingFCMToBarber(Context context, long startTime, long endTime, String serviceString) {
        // Called for its side effect of setting RetrofitClient.service, which send reads; the
        // returned instance itself is not used here.
        RetrofitClient.getRetrofitInstance();
        Data data = new Data("Booking Canceled", null, String.valueOf(startTime), String.valueOf(endTime), serviceString);
        Msg msg;
        // The same Data object goes into every Msg. A barber with three tokens gets three separate
        // requests, and an empty token list sends nothing.
        for (int i = 0; i < SystemManager.chosenBarber.getFcmTokens().size(); i++) {
            msg = new Msg(SystemManager.chosenBarber.getFcmTokens().get(i), data);
            send(msg);
        }
    }

    public static void sendRequestFCMToBarber(Context context, long startTime, long endTime, String serviceString) {
        RetrofitClient.getRetrofitInstance();
        Data data = new Data("New Request", null, String.valueOf(startTime), String.valueOf(endTime), serviceString);
        Msg msg;
        for (int i = 0; i < SystemManager.chosenBarber.getFcmTokens().size(); i++) {
            msg = new Msg(SystemManager.chosenBarber.getFcmTokens().get(i), data);
            send(msg);
        }
    }
}
