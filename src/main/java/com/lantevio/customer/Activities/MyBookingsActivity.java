/*
 * Shows the customer's upcoming bookings from a live Realtime Database query, held in a list that
 * the RecyclerView adapter shares. If SystemManager.customer is set, loading starts at once. If
 * not, the screen registers for an "Authentication Completed" broadcast, starts the authentication
 * check and loads only when that broadcast arrives. Each database update clears and refills the
 * list with bookings that have not yet passed, sorts it and refreshes the adapter. onDestroy
 * removes the listener and unregisters the receiver.
 */
package com.lantevio.customer.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.lantevio.customer.FirebaseNetworkManager;
import com.lantevio.customer.LocaleManager;
import com.lantevio.customer.POJO.BookedSlotCustomer;
import com.lantevio.customer.R;
import com.lantevio.customer.RecyclerViewsAdapters.BookingsAdapter;
import com.lantevio.customer.SystemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MyBookingsActivity extends AppCompatActivity {

    RecyclerView myBookingsRV;
    TextView noBookings;
    /**
     * The adapter is given this same instance, so the list is only cleared and refilled, never
     * replaced.
     */
    ArrayList<BookedSlotCustomer> bookingsList = new ArrayList<>();
    ProgressBar loadingAnim;
    /**
     * Kept together with the listener so that onDestroy can detach it from the same query.
     */
    Query bookingsQuery;
    ValueEventListener bookingsListener;

    public void findByID() {

        myBookingsRV = findViewById(R.id.myBookingsRV);
        noBookings = findViewById(R.id.noHairdressersTxt);
        loadingAnim = findViewById(R.id.loadingAnim);


    }


    public void initializeRealTimeQuery() {


        // Filtering on key equal to the customer's uid returns at most that one child, whose own
        // children are the bookings.
        Query q = SystemManager.mBookedSlotsCustomerNodeReference.orderByKey().equalTo(SystemManager.customer.getUid());

        // Stays attached until onDestroy and fires on every change, so each call rebuilds the list
        // from scratch.
        bookingsQuery = q;
        bookingsListener = q.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                bookingsList.clear();
                // Hidden first, so a refresh that finds bookings clears an earlier empty message.
                noBookings.setVisibility(View.INVISIBLE);

                if (dataSnapshot.exists()) {

                    for (DataSnapshot snapshot1 : dataSnapshot.getChildren()) {

                        // The test is >= 0, so a key equal to the current millisecond still counts
                        // as upcoming.
                        for (DataSnapshot snapshot2 : snapshot1.getChildren()) {

                            // keys are booking timestamps; keep only upcoming ones
                            if (Long.compare(Long.parseLong(snapshot2.getKey()), new Date().getTime()) >= 0) {

                                BookedSlotCustomer temp = snapshot2.getValue(BookedSlotCustomer.class);

                                bookingsList.add(temp);

                            }
                        }

                    }
                    // The order comes from BookedSlotCustomer's own natural ordering.
                    Collections.sort(bookingsList);
                } else
                    noBookings.setVisibility(View.VISIBLE);

                // Also covers a customer node that exists but holds only past bookings.
                if (bookingsList.isEmpty()) {
                    noBookings.setVisibility(View.VISIBLE);

                }

                loadingAnim.setVisibility(View.GONE);
                // loadRV set the adapter before the query was attached, so getAdapter returns it
                // here.
                myBookingsRV.getAdapter().notifyDataSetChanged();

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the list keeps its previous contents; only the progress bar is hidden
                // and an error toast is shown.
                loadingAnim.setVisibility(View.GONE);
                Toast.makeText(MyBookingsActivity.this, R.string.error, Toast.LENGTH_LONG).show();
            }

        });

    }


    public void loadData() {

        loadingAnim.setVisibility(View.VISIBLE);

        // loadRV must run before the query, because the data callback refreshes the adapter that
        // loadRV installs.
        loadRV();

        initializeRealTimeQuery();

    }

    public void loadRV() {

        // Load list of bookings UI
        DividerItemDecoration itemDecorator1 = new DividerItemDecoration(MyBookingsActivity.this, DividerItemDecoration.VERTICAL);
        BookingsAdapter bookingsAdapter = new BookingsAdapter(bookingsList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        myBookingsRV.setLayoutManager(linearLayoutManager);
        myBookingsRV.setAdapter(bookingsAdapter);
        // Tells the RecyclerView that content changes do not change its own size.
        myBookingsRV.setHasFixedSize(true);
        myBookingsRV.addItemDecoration(itemDecorator1);


    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

        SystemManager.closeAllScreensAndGoToThisScreen(MyBookingsActivity.this, CustomerHomeActivity.class);
        finish();

        Crashlytics.log("MyBookingsActivity finished");
    }


    /**
     * Loads once authentication reports completion, then unregisters itself, so a repeated
     * broadcast cannot attach a second database listener.
     */
    BroadcastReceiver startLoadData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("2", "2");

            Crashlytics.log("MyBookingsActivity Broadcast receiver, onReceive()");
            Crashlytics.setUserIdentifier(SystemManager.customer.getUid());

            loadData();

            unregisterReceiver(startLoadData);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_bookings);

        Crashlytics.log("MyBookingsActivity onCreate()");


        findByID();

        // No customer is loaded, as when the screen is launched from a notification or recreated
        // in a new process, so it waits for the "Authentication Completed" broadcast before loading.
        if (SystemManager.customer == null) {

            Crashlytics.log("MyBookingsActivity opened from notification, customer=null, will go to auth");


            // Registered before the check starts, so the completion broadcast cannot arrive before
            // anything listens for it.
            registerReceiver(startLoadData, new IntentFilter("Authentication Completed"));

            // The app starts here, not at BaseActivity, so the stored language is applied here.
            LocaleManager.setLocale(this);

            FirebaseNetworkManager.checkAuthentication(this);

            Log.e("1", "1");

        } else {

            Crashlytics.log("MyBookingsActivity opened from notification, customer value is not null");
            Crashlytics.setUserIdentifier(SystemManager.customer.getUid());

            // The customer is already loaded, so data is fetched straight away without waiting for
            // a broadcast.
            loadData();
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Crashlytics.log("MyBookingsActivity onDestroy()");

        // The listener is non-null only if loadData ran; detaching it stops updates from reaching
        // a destroyed screen's views.
        if (bookingsListener != null) bookingsQuery.removeEventListener(bookingsListener);

        // The receiver stays registered while the screen is paused, so the broadcast is not
        // missed. It may already have unregistered itself, and Android throws
        // IllegalArgumentException in that case.
        try {

            unregisterReceiver(startLoadData);

        } catch (IllegalArgumentException e) {

        }

    }

}
