/*
 * Home screen for a signed-in customer. It marks the user as past the splash stage and wires image
 * buttons that open the profile editor, the barber search and the bookings list. Its options menu
 * switches language or signs out. Switching language toggles the stored code and restarts the
 * process. Signing out waits for the auth library's sign-out task, then clears the app's session
 * state and returns to authentication. It reads the shared customer from SystemManager, which must
 * be set before the screen is created.
 */
package com.lantevio.customer.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import com.crashlytics.android.Crashlytics;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.lantevio.customer.LocaleManager;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

public class CustomerHomeActivity extends AppCompatActivity {

    /**
     * Bound once by findByID; editProfile and blackHeader are looked up with the same layout id.
     */
    ImageView editProfile, blackHeader, bookHaircut, myBookings;


    /**
     * Must run after setContentView, because findViewById searches the layout that is currently
     * set.
     */
    public void findByID() {

        editProfile = findViewById(R.id.coverImage);
        bookHaircut = findViewById(R.id.bookHaircutBtn);
        myBookings = findViewById(R.id.myBookingsBtn);
        
        blackHeader = findViewById(R.id.coverImage);


        blackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });


        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(CustomerHomeActivity.this, EditProfileActivity.class);

                startActivity(mIntent);


            }
        });


        bookHaircut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(CustomerHomeActivity.this, SearchBarberActivity.class);

                startActivity(mIntent);


            }
        });


        myBookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(CustomerHomeActivity.this, MyBookingsActivity.class);

                startActivity(mIntent);


            }
        });


    }


    // Inflation of menu file onto toolbar
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // setOptionalIconsVisible is a restricted AppCompat API, hence the lint suppression; the
        // instanceof check keeps it from being called on any other Menu type, where the icons just
        // stay hidden.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Any stored language other than "en" counts as not English, so the toggle goes to
        // English: "en" becomes "ar", and "ar" or anything else becomes "en".
        switch (item.getItemId()) {
            case R.id.change_language_menu:
                // change language clicked
                if (LocaleManager.getLanguage(this).equals("en")) {
                    LocaleManager.persistLanguage(this, "ar");
                } else {
                    LocaleManager.persistLanguage(this, "en");
                }
                LocaleManager.setLocale(this);
                // Restarts the process only after the new code is persisted, so the next start
                // picks up the stored language.
                ProcessPhoenix.triggerRebirth(this);
                break;

            case R.id.sign_out_menu:
                // sign out clicked
                AuthUI.getInstance()
                        .signOut(this)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // user is now signed out
                                SystemManager.signOut();
                                // onComplete runs whether the sign-out task succeeded or failed,
                                // so local state is cleared and authentication is opened in both
                                // cases.
                                Intent myIntent = new Intent(CustomerHomeActivity.this, AuthenticationActivity.class);
                                startActivity(myIntent);
                                // Reverses the true set in onCreate, since the user is no longer
                                // past the splash stage.
                                SystemManager.isUserPassedSplashScreen = false;
                                finish();
                                Crashlytics.log("CustomerHomeActivity finished");

                            }
                        });
                break;

        }

        // Both handled items still fall through to the superclass, whose return value becomes the
        // result.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_customer);

        Crashlytics.log("CustomerHomeActivity onCreate()");
        // Requires SystemManager.customer to be set before this screen starts, since its uid is
        // read here.
        Crashlytics.setUserIdentifier(SystemManager.customer.getUid());


        // Set as soon as the home screen is created; sign-out sets it back to false.
        SystemManager.isUserPassedSplashScreen = true;


        findByID();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Crashlytics.log("CustomerHomeActivity onDestroy()");

    }


}
