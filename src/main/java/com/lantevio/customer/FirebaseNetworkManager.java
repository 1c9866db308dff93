/*
 * Connects the app to its Firebase backend and to one REST call. checkAuthentication registers a
 * one-shot auth listener. On sign-in, that listener builds the shared database references, loads
 * the customer record and broadcasts "Authentication Completed"; on sign-out it opens the
 * authentication screen. viewSalon reports a salon view through a callable cloud function.
 * getRealDateTime queues a Retrofit request whose result goes to the caller's callback. Results
 * shared with other screens are written to static SystemManager fields.
 */
package com.lantevio.customer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.lantevio.customer.Activities.AuthenticationActivity;
import com.lantevio.customer.POJO.Customer;
import com.lantevio.customer.Retrofit.POJO.RealDateTime;
import com.lantevio.customer.Retrofit.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;

public class FirebaseNetworkManager {
    /**
     * Kept static so the listener can unregister itself after its first call.
     */
    private static FirebaseAuth mFirebaseAuth;
    private static FirebaseAuth.AuthStateListener mAuthStateListener;

    //cloud functions
    private static Task<String> callViewSalonCloudFunction(String salonUid){
        // Create the arguments to the callable function.
        FirebaseFunctions functions = FirebaseFunctions.getInstance();
        // The callable function reads the id under the key "salonUID".
        Map<String, Object> data = new HashMap<>();
        data.put("salonUID", salonUid);

        return functions
                .getHttpsCallable("salonViewed")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    // If the call failed, getResult throws here, so the returned task fails as
                    // well and viewSalon sees it as unsuccessful.
                    @Override
                    public String then(Task<HttpsCallableResult> task) throws Exception {
                        // You can just cast the data from the result of the task.
                        return (String) task.getResult().getData();
                    }
                });
    }

    //auth functions
    public static void checkAuthentication(Context context){
        mFirebaseAuth=FirebaseAuth.getInstance();
        // Firebase calls this listener on registration with the current auth state, and it removes
        // itself at the end, so each checkAuthentication call acts on the first state it receives.
        mAuthStateListener=auth -> {
            SystemManager.user=auth.getCurrentUser();
            if(SystemManager.user!=null){
                // user is signed in
                connectToDB();
                // Runs after connectToDB because it reads SystemManager.mCustomerNodeReference,
                // which connectToDB sets.
                downloadCustomer(context);
                Log.e("3", "3");
            }else{
                //user is signed out
                Intent intent=new Intent(context, AuthenticationActivity.class);
                context.startActivity(intent);
            }
            removeAuthStateListener();
        };
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);
    }

    private static void removeAuthStateListener(){
        mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
    }

    //db functions
    public static void connectToDB(){
        // goToBarberProfile, editCustomer, insertNewCustomer and downloadCustomer all dereference
        // these references, so this must have run before any of them.
        SystemManager.mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference myRef = SystemManager.mFirebaseDatabase.getReference();
        SystemManager.mBarberNodeReference = myRef.child("barbers");
        SystemManager.mCustomerNodeReference = myRef.child("customers");
        SystemManager.mBookedSlotsBarberNodeReference = myRef.child("booked_slots_barber");
        SystemManager.mBookedSlotsCustomerNodeReference = myRef.child("booked_slots_customer");
        SystemManager.mCitiesNodeReference = myRef.child("Cities");
        SystemManager.mAreasNodeReference = myRef.child("Areas");
        SystemManager.mControlNodeReference = myRef.child("control");
    }

    public static void downloadCustomer(Context context){
        // Reads customers/<uid> once, so it needs SystemManager.user set and connectToDB done.
        SystemManager.mCustomerNodeReference.child(SystemManager.user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot dataSnapshot) {
                // With no record under the uid, getValue yields null, so customer is null while
                // the broadcast still goes out; receivers of this action must handle that case.
                SystemManager.customer = dataSnapshot.getValue(Customer.class);
                Intent intent = new Intent("Authentication Completed");
                context.sendBroadcast(intent);
                Log.e("4", "4");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read only a toast appears and no broadcast is sent.
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }

    //cloud functions
    public static void viewSalon(String barberUID){
        callViewSalonCloudFunction(barberUID).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    // There was an error
                    Exception e = task.getException();
                    if (e instanceof FirebaseFunctionsException) {
                        FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                        ffe.getCode();
                        ffe.getDetails();
                    }
                }
            }
        });
    }

    //api functions
    public static void getRealDateTime(@NonNull Callback<RealDateTime> callback){
        // getRetrofitInstance is called before RetrofitClient.service is read, and its return
        // value is not used here.
        RetrofitClient.getRetrofitInstance();
        // enqueue runs the request asynchronously and delivers success or failure to the caller's
        // callback.
        RetrofitClient.service.getRealDateTime().enqueue(callback);
    }
}
