package com.lantevio.customer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.a_2;
import com.google.android.gms.tasks.f;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.e_2;
import com.google.firebase.database.m;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.g;
import com.google.firebase.functions.n;
import com.lantevio.customer.Activities.AuthenticationActivity;
import com.lantevio.customer.POJO.Customer;
import com.lantevio.customer.Retrofit.POJO.RealDateTime;
import com.lantevio.customer.Retrofit.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.d_2;

/**
 * Static helpers for sign-in, database node references, cloud function calls and the time API. All
 * state lives in static fields, so there is only one listener and one set of references per
 * process.
 */
public class FirebaseNetworkManager {
    private static FirebaseAuth mFirebaseAuth;
    private static FirebaseAuth.a_2 mAuthStateListener;

    //cloud functions
    private static f<String> callViewSalonCloudFunction(String salonUid){
        // Create the arguments to the callable function.
        g functions = g.b();
        Map<String, Object> data = new HashMap<>();
        // The key "salonUID" is read by the "salonViewed" function by name, so it must not be
        // renamed on one side only.
        data.put("salonUID", salonUid);

        return functions
                .a("salonViewed")
                .a(data)
                .a(new a_2<n, String>() {
                    @Override
                    public String then(f<n> task) throws Exception {
                        // You can just cast the data from the result of the task.
                        return (String) task.b().a();
                    }
                });
    }

    //auth functions
    public static void checkAuthentication(Context context){
        // The listener reference is kept in a static field so removeAuthStateListener can reach
        // the same instance later.
        mFirebaseAuth=FirebaseAuth.getInstance();
        mAuthStateListener=auth -> {
            SystemManager.user=auth.a();
            if(SystemManager.user!=null){
                // user is signed in
                connectToDB();
                downloadCustomer(context);
                Log.e("3", "3");
            }else{
                //user is signed out
                Intent intent=new Intent(context, AuthenticationActivity.class);
                context.startActivity(intent);
            }
            // Both branches end by calling removeAuthStateListener. Each checkAuthentication call
            // therefore handles just one auth state.
            removeAuthStateListener();
        };
        mFirebaseAuth.a(mAuthStateListener);
    }

    private static void removeAuthStateListener(){
        mFirebaseAuth.b(mAuthStateListener);
    }

    //db functions
    public static void connectToDB(){
        SystemManager.mFirebaseDatabase = e_2.c();
        c_2 myRef = SystemManager.mFirebaseDatabase.a();
        SystemManager.mBarberNodeReference = myRef.e("barbers");
        SystemManager.mCustomerNodeReference = myRef.e("customers");
        SystemManager.mBookedSlotsBarberNodeReference = myRef.e("booked_slots_barber");
        SystemManager.mBookedSlotsCustomerNodeReference = myRef.e("booked_slots_customer");
        SystemManager.mCitiesNodeReference = myRef.e("cities");
        SystemManager.mAreasNodeReference = myRef.e("areas");
        SystemManager.mControlNodeReference = myRef.e("control");
    }

    /**
     * Requires SystemManager.user to be non-null and connectToDB to have run already.
     */
    public static void downloadCustomer(Context context){
        SystemManager.mCustomerNodeReference.e(SystemManager.user.B()).a(new m() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.a_2 dataSnapshot) {
                SystemManager.customer = dataSnapshot.a(Customer.class);
                // The action string "Authentication Completed" must match the receiver's filter
                // exactly. The broadcast is sent only after SystemManager.customer is assigned.
                Intent intent4 = new Intent("Authentication Completed");
                context.sendBroadcast(intent4);
                Log.e("4", "4");
            }

            @Override
            public void onCancelled(@NonNull b_2 databaseError) {

            }
        });
    }

    //cloud functions
    public static void viewSalon(String barberUID){
        callViewSalonCloudFunction(barberUID).a(new com.google.android.gms.tasks.c_2<String>() {
            @Override
            public void onComplete(@NonNull f<String> task) {
                // Only the failure path is inspected. The String returned on success is not used.
                if (!task.e()) {
                    // There was an error
                    Exception e = task.a();
                    if (e instanceof FirebaseFunctionsException) {
                        FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                        ffe.a();
                        ffe.b();
                    }
                }
            }
        });
    }

    //api functions
    public static void getRealDateTime(@NonNull d_2<RealDateTime> callback){
        // RetrofitClient.service is read straight after getRetrofitInstance(), so keep this order.
        RetrofitClient.getRetrofitInstance();
        RetrofitClient.service.getRealDateTime().a(callback);
    }
}
