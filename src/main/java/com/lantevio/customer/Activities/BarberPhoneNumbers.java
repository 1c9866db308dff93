/*
 * Shows barber phone numbers in a vertical RecyclerView: onCreate binds the view, and initializeRV
 * attaches a BarberPhoneNumbersAdapter, a linear layout manager and row dividers.
 */
package com.lantevio.customer.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantevio.customer.R;
import com.lantevio.customer.RecyclerViewsAdapters.BarberPhoneNumbersAdapter;

public class BarberPhoneNumbers extends AppCompatActivity {

    RecyclerView barberPhoneNumbersRV;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barber_phone_numbers);

        barberPhoneNumbersRV = findViewById(R.id.barberPhoneNumbersRV);

        initializeRV();
    }

    /**
     * Initializes the Recycler View
     */

    private void initializeRV() {

        // The divider orientation matches the vertical layout manager, so a line is drawn between
        // consecutive rows.
        androidx.recyclerview.widget.DividerItemDecoration itemDecor = new androidx.recyclerview.widget.DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        BarberPhoneNumbersAdapter adapter = new BarberPhoneNumbersAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        barberPhoneNumbersRV.setLayoutManager(mLayoutManager);
        barberPhoneNumbersRV.setAdapter(adapter);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
        barberPhoneNumbersRV.setHasFixedSize(true);
        barberPhoneNumbersRV.addItemDecoration(itemDecor);

    }
}
