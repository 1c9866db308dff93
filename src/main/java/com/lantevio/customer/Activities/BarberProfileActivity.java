/*
 * Displays the profile of the barber held in SystemManager.chosenBarber, which must be set before
 * this screen starts. onCreate binds views and click handlers through findByID, which also picks
 * the cover image. loadData then calls FirebaseNetworkManager.viewSalon and fills the name,
 * address, description, view count and profile pictures. The book and phone-number buttons open
 * BookBarberActivity and BarberPhoneNumbers with intents that carry no extras. Tapping the small
 * picture shows an enlarged copy, and tapping that copy hides it again.
 */
package com.lantevio.customer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantevio.customer.FirebaseNetworkManager;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

public class BarberProfileActivity extends AppCompatActivity {

    ImageView viewPhoneNumbersBtn, bookBtn, coverImage, backBtn;
    TextView barberName, salonName, street, area, city, description;
    CircleImageView profilePic, enlargedProfilePic;
    ProgressBar profilePicLoadingAnim;
    private TextView views;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barber_profile);
        com.crashlytics.android.Crashlytics.log("BarberProfileActivity onCreate()");
        findByID();
        loadData();
    }

    /**
     * Set cover using a LocalImage according to the barber service category
     * @param serviceCategory service category of the barber
     */

    private void setCoverImage(String serviceCategory){
        // A null category gets the same image as "women"; a value other than men, women or mixed
        // leaves the layout's own image in place.
        if(serviceCategory==null)
            coverImage.setImageDrawable(getResources().getDrawable(R.drawable.p9cc));
        else {
            if (serviceCategory.equals("men"))
                coverImage.setImageDrawable(getResources().getDrawable(R.drawable.barber_overlay_image));
            if (serviceCategory.equals("women"))
                coverImage.setImageDrawable(getResources().getDrawable(R.drawable.p9cc));
            if (serviceCategory.equals("mixed"))
                coverImage.setImageDrawable(getResources().getDrawable(R.drawable.p6c));
        }
    }
    public void findByID() {
        coverImage = findViewById (R.id.coverImage);
        barberName = findViewById (R.id.barberNameTxt);
        salonName = findViewById (R.id.salonNameTxt);
        street = findViewById (R.id.streetAddressTxt);
        area = findViewById (R.id.areaTxt);
        city = findViewById (R.id.cityTxt);
        description = findViewById (R.id.descriptionTxt);
        viewPhoneNumbersBtn = findViewById (R.id.viewPhoneNumbersBtn);
        bookBtn = findViewById (R.id.bookButton);
        backBtn = findViewById (R.id.backBtn);

        profilePic = findViewById(R.id.profilePic);
        enlargedProfilePic = findViewById(R.id.enlargedProfilePic);
        profilePicLoadingAnim = findViewById(R.id.profilePicLoadingAnim);
        views = findViewById (R.id.viewsTxt);

        // The enlarged picture is an overlay toggled only by visibility; loadData fills it from
        // the same URL as the small one.
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enlargedProfilePic.setVisibility(View.VISIBLE);
            }
        });

        enlargedProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enlargedProfilePic.setVisibility(View.GONE);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BarberProfileActivity.this, BookBarberActivity.class);
                startActivity(i);
            }
        });

        viewPhoneNumbersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BarberProfileActivity.this, BarberPhoneNumbers.class);
                startActivity(i);
            }
        });
        // Runs last in findByID because coverImage must already be bound.
        setCoverImage(SystemManager.chosenBarber.getServiceCategory());
    }

    /**
     * Load the selected barber data to the UI
     */

    public void loadData() {
        // Called with the barber's uid each time this screen is created; the count shown next is
        // the value already held in chosenBarber.
        FirebaseNetworkManager.viewSalon(SystemManager.chosenBarber.getUid());
        views.setText(String.valueOf(SystemManager.chosenBarber.getViews()));
        barberName.setText(SystemManager.chosenBarber.getFirstName() + " " + SystemManager.chosenBarber.getLastName());
        salonName.setText(SystemManager.chosenBarber.getAddress().getSalonName());
        street.setText(SystemManager.chosenBarber.getAddress().getStreetName());
        // Any language other than "en" shows the Arabic area and city names.
        if (SystemManager.appLanguage.equals("en")) {
            area.setText(SystemManager.chosenBarber.getAddress().getArea().getAreaEnglish());
            city.setText(SystemManager.chosenBarber.getAddress().getCity().getCityEnglish());
        } else {
            area.setText(SystemManager.chosenBarber.getAddress().getArea().getAreaArabic());
            city.setText(SystemManager.chosenBarber.getAddress().getCity().getCityArabic());
        }
        description.setText(SystemManager.chosenBarber.getDescription());
        // Without a URL both pictures keep their layout state and the loading spinner is never
        // shown.
        if(SystemManager.chosenBarber.getProfilePicURL() != null) {
            profilePicLoadingAnim.setVisibility(View.VISIBLE);
            // The spinner is hidden on success and on error alike, so a failed load leaves
            // image_loading_error without a spinner behind it.
            RequestCreator requestCreator = Picasso.get().load(SystemManager.chosenBarber.getProfilePicURL());
            requestCreator.placeholder(R.color.white);
            requestCreator.error(R.drawable.image_loading_error);
            requestCreator.into(profilePic, new Callback() {
                        @Override
                        public void onSuccess() {
                            profilePicLoadingAnim.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            profilePicLoadingAnim.setVisibility(View.GONE);

                        }
                    });
            // A second request fills the enlarged overlay from the same URL, with the same
            // placeholder and error images but no callback.
            RequestCreator requestCreator2 = Picasso.get().load(SystemManager.chosenBarber.getProfilePicURL());
            requestCreator2.placeholder(R.color.white);
            requestCreator2.error(R.drawable.image_loading_error);
            requestCreator2.into(enlargedProfilePic);

            profilePic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        com.crashlytics.android.Crashlytics.log("BarberProfileActivity destroyed");
    }
}
