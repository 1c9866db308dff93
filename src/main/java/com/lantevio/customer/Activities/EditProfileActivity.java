/*
 * Edits the shared customer's name, phone and gender. onCreate binds the views and fills them from
 * SystemManager.customer. The save button writes the fields back onto that same object, asks
 * SystemManager to persist it and closes the screen. The two gender radio buttons are kept
 * exclusive by hand: each one unchecks the other when it turns on. Back closes without writing,
 * because the customer object is untouched until save.
 */
package com.lantevio.customer.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

public class EditProfileActivity extends AppCompatActivity {

    EditText firstName, lastName, phoneNumber;
    ImageView saveProfile, backBtn;
    RadioButton maleRadioBtn, femaleRadioBtn;


    public void findByID() {


        firstName = findViewById(R.id.firstNameTxt);
        lastName = findViewById(R.id.lastNameTxt);
        phoneNumber = findViewById(R.id.phoneNumberTxt);
        saveProfile = findViewById(R.id.saveProfileBtn);
        backBtn = findViewById(R.id.backBtn);
        maleRadioBtn = findViewById(R.id.maleRadioBtn);
        femaleRadioBtn = findViewById(R.id.femaleRadioBtn);


        // Each listener acts only when its own button turns on; unchecking the other fires that
        // listener with false, which does nothing, so the pair never loops.
        maleRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    femaleRadioBtn.setChecked(false);
                }

            }
        });


        femaleRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    maleRadioBtn.setChecked(false);
                }

            }
        });


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                Crashlytics.log("EditProfileActivity finished");

            }
        });


        saveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text is copied as typed, so an empty field stores an empty string.
                SystemManager.customer.setFirstName(firstName.getText().toString());
                SystemManager.customer.setLastName(lastName.getText().toString());
                SystemManager.customer.setPhoneNumber(phoneNumber.getText().toString());


                // If neither button is checked, the gender already on the customer is left
                // unchanged.
                if (maleRadioBtn.isChecked())
                    SystemManager.customer.setGender("male");

                if (femaleRadioBtn.isChecked())
                    SystemManager.customer.setGender("female");

                // Called after all setters, so the whole edited customer is saved in one call.
                SystemManager.editCustomer();

                finish();
                Crashlytics.log("EditProfileActivity finished");

            }
        });


    }


    public void loadData() {

        firstName.setText(SystemManager.customer.getFirstName());
        lastName.setText(SystemManager.customer.getLastName());
        phoneNumber.setText(SystemManager.customer.getPhoneNumber());
        // A missing gender, or one other than "male" or "female", leaves both buttons unchecked.
        if (SystemManager.customer.getGender() != null) {
            if (SystemManager.customer.getGender().equals("male"))
                maleRadioBtn.setChecked(true);
            else if (SystemManager.customer.getGender().equals("female"))
                femaleRadioBtn.setChecked(true);

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        Crashlytics.log("EditProfileActivity onCreate()");

        // findByID must come first, because loadData writes into the views it binds.
        findByID();
        loadData();
    }


}
