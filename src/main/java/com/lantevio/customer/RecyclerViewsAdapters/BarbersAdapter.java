/*
 * Displays a caller-supplied list of barbers, each with full name, a shop label, street, area and
 * city in the app language, and a profile picture loaded through Picasso. The list is stored by
 * reference, so edits the caller makes to it show up once the RecyclerView rebinds. Tapping a row
 * stores that barber in the shared SystemManager.chosenBarber, which BarberPhoneNumbersAdapter
 * also reads, and then starts BarberProfileActivity.
 */
package com.lantevio.customer.RecyclerViewsAdapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantevio.customer.Activities.BarberProfileActivity;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class BarbersAdapter extends RecyclerView.Adapter<BarbersAdapter.BarbersViewHolder> {

    /**
     * This is the same list object passed to the constructor, and it is public. Row positions
     * index straight into it, both when binding and when handling clicks.
     */
    public List<Barber> filteredBarbers;

    public BarbersAdapter(List<Barber> filteredBarbers) {
        this.filteredBarbers = filteredBarbers;
    }

    @Override
    public int getItemCount() {
        return filteredBarbers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull BarbersViewHolder holder, int position) {

        Barber barber = filteredBarbers.get(position);

        String fullName = barber.getFirstName() + " " + barber.getLastName();
        holder.barberName.setText(fullName);


        // The shop label is picked in order. The salon name is used if present. Otherwise the
        // freelancer string is used when isFreelancer is true, or the no_shop_name string when it
        // is false. getAddress() is assumed non-null here.
        if (barber.getAddress().getSalonName() != null) {
            holder.shopName.setText(barber.getAddress().getSalonName());
        } else {
            if(barber.getAddress().isFreelancer()){
                holder.shopName.setText(R.string.freelancer);
            }else{
                holder.shopName.setText(R.string.no_shop_name);
            }

        }



        // The street is set to an empty string rather than left untouched. Without this, a
        // recycled holder would keep showing the previous barber's street.
        if (barber.getAddress().getStreetName() != null) {
            holder.street.setText(barber.getAddress().getStreetName());
        } else {
            holder.street.setText("");
        }

        // Only an exact "en" selects English names, giving "AreaEnglish, CityEnglish". Every other
        // value, for example "ar" or "fr", uses the Arabic area and city names.
        if(SystemManager.appLanguage.equals("en")){
            holder.areaCity.setText(barber.getAddress().getArea().getAreaEnglish() + ", " + barber.getAddress().getCity().getCityEnglish());
        }else{
            holder.areaCity.setText(barber.getAddress().getArea().getAreaArabic() + ", " + barber.getAddress().getCity().getCityArabic());
        }



        // Picasso shows the placeholder while the image loads and swaps in the error drawable if
        // the load fails. A barber without a picture shows the placeholder.
        if (barber.getProfilePicURL() != null) {
            RequestCreator requestCreator =  Picasso.get().load(barber.getProfilePicURL());
            requestCreator.placeholder(R.drawable.loading_image_picasso_24dp);
            requestCreator.error(R.drawable.image_loading_error);
            requestCreator.into(holder.barberProfilePic);
        } else {
            // Cancelling is needed because the view may be recycled. A load still pending for the
            // barber bound before could otherwise finish later and replace this placeholder.
            Picasso.get().cancelRequest(holder.barberProfilePic);
            holder.barberProfilePic.setImageResource(R.drawable.loading_image_picasso_24dp);
        }
    }

    @NonNull
    @NotNull
    @Override
    public BarbersViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.barber_list_item, parent, false);
        return new BarbersViewHolder(view);
    }


    /**
     * Listeners are attached once when the holder is created, and they look up the barber at click
     * time, because the holder is reused for different positions.
     */
    public class BarbersViewHolder extends RecyclerView.ViewHolder {

        CircleImageView barberProfilePic;
        TextView barberName;
        TextView shopName;
        TextView street;
        TextView areaCity;


        public BarbersViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);

            barberProfilePic = itemView.findViewById(R.id.barberProfilePic);
            barberName = itemView.findViewById(R.id.barberNameTxt);
            shopName = itemView.findViewById(R.id.shopTxt);
            street = itemView.findViewById(R.id.streetAddressTxt);
            areaCity = itemView.findViewById(R.id.areaCityTxt);


            //Show barber profile
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Get the chosen barber object
                    Barber barber = filteredBarbers.get(getLayoutPosition());
                    // chosenBarber is assigned before startActivity, so it already holds this
                    // barber when the new activity is created.
                    SystemManager.chosenBarber = barber;


                    //Show the barber's profile
                    Intent intent = new Intent(itemView.getContext(), BarberProfileActivity.class);
                    itemView.getContext().startActivity(intent);

                }
            });

        }



        }
}
