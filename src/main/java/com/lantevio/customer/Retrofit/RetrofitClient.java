/*
 * Lazily builds one Retrofit instance for the FCM base URL and stores the generated service in a
 * static field that callers read directly. The OkHttp client runs a logging interceptor and then
 * one that can move every request to another server named by the customer.server system property.
 */
package com.lantevio.customer.Retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    public static final String BASE_URL = "https://fcm.googleapis.com/fcm/";
    private static Retrofit retrofit = null;
    public static RetrofitServiceInterface service;

    public static Retrofit getRetrofitInstance() {
        // Only the first call builds anything; later calls return the cached instance and leave
        // service as it was.
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(provideHttpLoggingInterceptor());
            // The setting customer.server names one server that stands in for both hosts.
            httpClient.addInterceptor(chain -> {
                String server = System.getProperty("customer.server");
                return chain.proceed(server == null ? chain.request() : chain.request().newBuilder()
                        .url(HttpUrl.get(server).resolve(chain.request().url().encodedPath().substring(1))).build());
            });
            OkHttpClient okHttpClient = httpClient.build();

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    .serializeNulls()
                    .create();

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient);

            retrofit = builder.build();

            // service is assigned only here, so it stays null until this method has run once.
            service = retrofit.create(RetrofitServiceInterface.class);
        }
        return retrofit;
    }

    private static HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // With level NONE nothing is logged, so raising this level is the only change needed to
        // see traffic.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }
}
