/*
 * Shows each phone number of SystemManager.chosenBarber as a row and opens the device dialer when
 * that row's dial button is tapped. The adapter keeps no list of its own. The row count, the
 * binding and the click all read chosenBarber's phone list at the moment they run. chosenBarber
 * must therefore be set before this list is shown, and the count and rows reflect whatever it
 * holds when the RecyclerView asks.
 */
package com.lantevio.customer.RecyclerViewsAdapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

import org.jetbrains.annotations.NotNull;

public class BarberPhoneNumbersAdapter extends RecyclerView.Adapter<BarberPhoneNumbersAdapter.BarberPhoneNumbersViewHolder> {
    @Override
    public int getItemCount() {
        // The count is read from the shared chosenBarber on every call, so a null chosenBarber
        // throws here.
        return SystemManager.chosenBarber.getPhoneNumbers().size();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull BarberPhoneNumbersViewHolder holder, int position) {

        String phoneNumber = SystemManager.chosenBarber.getPhoneNumbers().get(position);
        holder.phoneNumber.setText(phoneNumber);
    }

    @NonNull
    @NotNull
    @Override
    public BarberPhoneNumbersViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.barber_phone_number_item,parent,false);
        return new BarberPhoneNumbersViewHolder(view);
    }



    public class BarberPhoneNumbersViewHolder extends RecyclerView.ViewHolder {

        TextView phoneNumber;
        ImageView dialBtn;



        public BarberPhoneNumbersViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);

            phoneNumber = itemView.findViewById(R.id.phoneNumberTxt);
            dialBtn = itemView.findViewById(R.id.dialBtn);


            // The listener is set once per holder. It reads the number again from chosenBarber at
            // the row's current layout position, so a recycled holder dials the number it now
            // shows. ACTION_DIAL with a tel: URI opens the dialer with the number filled in and
            // does not place the call.
            dialBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Dial number to the default dialer

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SystemManager.chosenBarber.getPhoneNumbers().get(getLayoutPosition())));
                            view.getContext().startActivity(intent);
                }
            });

        }


    }
}
