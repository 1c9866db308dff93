/*
 * Runs the startup gate that comes before the customer reaches the home screen. onCreate fills
 * shared SystemManager state, namely the database node references and the localized day names, and
 * then asks for the phone-state permission. Once that permission is granted, checkAppVersion reads
 * the control node, which can halt the flow with a kill-switch, outdated-version or blocked-device
 * message in the error text. If every check passes, sign-in starts after two seconds. A Firebase
 * auth listener then either loads or creates the customer record and opens CustomerHomeActivity,
 * or launches the FirebaseUI sign-in screen for Google or email accounts.
 */
package com.lantevio.customer.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lantevio.customer.POJO.Control;
import com.lantevio.customer.POJO.Customer;
import com.lantevio.customer.POJO.Device;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

import java.util.ArrayList;
import java.util.Arrays;

public class AuthenticationActivity extends AppCompatActivity {
    /**
     * Request codes that tie permission and sign-in results back to their requests;
     * onRequestPermissionsResult and onActivityResult compare incoming codes against them.
     */
    private int RC_SIGN_IN = 1, RC_READ_PHONE_STATE = 15;

    /**
     * One text view carries every failure message on this screen: permission denial, read errors,
     * kill switch, outdated version and blocked device.
     */
    private TextView error;

    /**
     * Both stay null until initializeAuthentication runs, which is why onPause and onResume check
     * mFirebaseAuth for null first.
     */
    private FirebaseAuth mFirebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;

    /**
     * Keeps the database and one reference per top-level node in static SystemManager fields so
     * later screens share them; it must run before checkAppVersion, which reads through the
     * control node reference.
     */
    private void connectToDB() {
        SystemManager.mFirebaseDatabase = FirebaseDatabase.getInstance();
        com.google.firebase.database.DatabaseReference rootReference = SystemManager.mFirebaseDatabase.getReference();
        SystemManager.mBarberNodeReference = rootReference.child("barbers");
        SystemManager.mCustomerNodeReference = rootReference.child("customers");
        SystemManager.mBookedSlotsBarberNodeReference = rootReference.child("booked_slots_barber");
        SystemManager.mBookedSlotsCustomerNodeReference = rootReference.child("booked_slots_customer");
        SystemManager.mCitiesNodeReference = rootReference.child("Cities");
        SystemManager.mAreasNodeReference = rootReference.child("Areas");
        SystemManager.mControlNodeReference = rootReference.child("control");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        com.crashlytics.android.Crashlytics.log("AuthenticationActivity starting onCreate()");

        // Firebase accepts the persistence setting only before the database instance is first
        // used, so it is set ahead of connectToDB, and the static flag limits it to once per
        // process so a recreated activity does not set it again after use.
        if (!SystemManager.appLaunched) {
            FirebaseDatabase.getInstance().setPersistenceEnabled(false);
            SystemManager.appLaunched = true;
        }
        findByID();
        loadDayNamesArray();
        connectToDB();
        // Permission comes first: checkAppVersion, and through it sign-in, starts only from the
        // granted branch here or in onRequestPermissionsResult.
        requestPermissions();
    }

    /**
     * Load the days names from Resources' arrays according to the current language
     */

    public void loadDayNamesArray() {
        // Copied into a mutable ArrayList in resource order, so the names follow the current
        // locale's days_array.
        String[] SystemDayNames = getResources().getStringArray(R.array.days_array);
        SystemManager.dayNamesChosenLanguage = new ArrayList<String>(Arrays.asList(SystemDayNames));
    }

    /**
     * Request Permissions from the users
     */

    private void requestPermissions() {
        // With the permission already held the version check runs at once; otherwise the system
        // dialog appears and the flow resumes in onRequestPermissionsResult.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    RC_READ_PHONE_STATE);
        }
        else checkAppVersion();
    }

    /**
     * Handle the providing or denying of the needed permission
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Will keep requesting permission each time the user launches the app
        if (requestCode == RC_READ_PHONE_STATE) {
            // An empty result means the request was interrupted before the user answered, so the
            // dialog is requested again.
            if (grantResults.length == 0) {
                requestPermissions();
            }
            else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A denial ends the flow here: the warning shows and authentication never starts
                // until the activity is created again.
                error.setText(R.string.permission_rejected_warning);
            }
            else if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                checkAppVersion();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void findByID()
    {
        error = findViewById(R.id.errorTxt);
    }

    /**
     * Initialize Authentication and catch authentications success/failure
     */

    private void initializeAuthentication()
    {
        mFirebaseAuth = FirebaseAuth.getInstance();
        // Firebase calls this on each auth change and also once right after the listener is added,
        // so every onResume repeats the signed-in check.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                // The user is kept in SystemManager.user because retrieveCustomerData looks the
                // customer up by its uid.
                SystemManager.user = firebaseAuth.getCurrentUser();
                if (SystemManager.user != null) {

                    com.crashlytics.android.Crashlytics.log("user is signed in");
                    retrieveCustomerData();
                    Log.e("getDispName", String.valueOf(firebaseAuth.getCurrentUser().getDisplayName()));

                } else {
                    com.crashlytics.android.Crashlytics.log("user not signed in, will start signup process");
                    // Launches FirebaseUI with Google and email providers; a cancelled result
                    // reaches onActivityResult and closes this screen, while a successful sign-in
                    // fires this listener again with a user.
                    startActivityForResult(
                            com.firebase.ui.auth.AuthUI.getInstance().createSignInIntentBuilder()
                                    .setLogo(R.drawable.logo_xml)
                                    .setIsSmartLockEnabled(false)
                                    .setTheme(R.style.AuthenticationStyle)
                                    .setAvailableProviders(Arrays.asList(
                                            new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().build(),
                                            new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().build())).build(),
                            RC_SIGN_IN);
                }
            }
        };
        // While the screen is paused, onResume adds the listener instead.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            mFirebaseAuth.addAuthStateListener(mAuthStateListener);
        }
    }

    /**
     * Retrieve customer data from the DB
     */

    private void retrieveCustomerData() {

        // Matching the customers node by key equal to the uid yields at most one child; the loop
        // reads it into SystemManager.customer and refreshes the FCM token.
        SystemManager.mCustomerNodeReference.orderByKey().equalTo(SystemManager.user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (com.google.firebase.database.DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        SystemManager.customer = dataSnapshot1.getValue(Customer.class);
                        SystemManager.updateFCMToken(AuthenticationActivity.this);
                    }
                    navigateToCustomerDashboard();
                }  else {
                    // No record for this uid means a first sign-in, so a new customer is inserted
                    // before moving on.
                    SystemManager.insertNewCustomer(AuthenticationActivity.this);
                    navigateToCustomerDashboard();
                }
            }
            // A cancelled read shows the error message, and the user stays on this screen.
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                error.setText(R.string.error);
            }
        });
    }

    @Override
    protected void onPause ()
    {
        super.onPause();
        // Removing the listener while paused keeps auth changes from starting sign-in or
        // navigation on a background screen; mFirebaseAuth is still null until the startup checks
        // have passed.
        if (mFirebaseAuth != null) {
            mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
        }
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        if (mFirebaseAuth != null) {
            mFirebaseAuth.addAuthStateListener(mAuthStateListener);
        }
    }


    /**
     * finish removes this screen from the back stack, so pressing back on the home screen does not
     * return here.
     */
    private void navigateToCustomerDashboard() {
        startActivity(new Intent(this, CustomerHomeActivity.class));
        finish();
        com.crashlytics.android.Crashlytics.log("AuthenticationActivity finished");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled sign-in is handled; after a successful one the auth listener sees the
        // new user and carries on.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_CANCELED)
        {
            finish();
        }
    }

    /**
     * Double-checks if the app version is same as the one registered in the DB.
     * Double-checks if the device is blocked
     */

    public void checkAppVersion() {
        // The listener stays registered, so this runs on the first read and again each time the
        // control node changes while the activity lives; if the node is absent nothing is shown
        // and sign-in never starts.
        SystemManager.mControlNodeReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Control control = dataSnapshot.getValue(Control.class);
                    // The kill-switch message always shows, but the process exits only when
                    // SystemManager.isUserPassedSplashScreen is already true; otherwise the user
                    // stays on this screen.
                    if (control.isKillSwitch()) {
                        error.setText(getString(R.string.kill_switch_message) + "\n" + getString(R.string.kill_switch_message_cont));
                        if (SystemManager.isUserPassedSplashScreen) System.exit(1);
                    } else {
                        // The stored version must equal R.string.app_version exactly; any
                        // difference shows the outdated message and skips the blocked-device
                        // check.
                        if (control.getCustomerAppVersionID().equals(getResources().getString(R.string.app_version))) {
                            checkIfDeviceIsBlocked(control.getBlockedDevices());
                        } else {
                            error.setText(getString(R.string.app_version_outdated) + "\n" + getString(R.string.app_version_outdated_cont));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                error.setText(R.string.error);
            }
        });

    }

    /**
     * Checks if the device is registered in the DB as a blocked device
     * @param blockedDevices devices registered as blocked
     */

    public void checkIfDeviceIsBlocked(ArrayList<Device> blockedDevices) {

        // Runs only below API 29, where device identifiers can still be read; on newer versions
        // every device goes straight to authentication.
        if (Build.VERSION.SDK_INT < 29) {
            Device customerDevice = SystemManager.getDeviceInfo(this);
            for (int i = 0; i < blockedDevices.size(); i++) {
                // The SIM serial is compared when the device reports one, otherwise the device ID;
                // a match shows the blocked message and returns before authentication is
                // scheduled.
                if (customerDevice.getSimSerialNumber() != null) {
                    if (customerDevice.getSimSerialNumber().equals(blockedDevices.get(i).getSimSerialNumber())) {
                        error.setText(getString(R.string.blocked_message) + "\n" + getString(R.string.blocked_message_cont));
                        return;
                    }
                } else {
                    if (blockedDevices.get(i).getDeviceID().equals(customerDevice.getDeviceID())) {
                        error.setText(getString(R.string.blocked_message) + "\n" + getString(R.string.blocked_message_cont));
                        return;
                    }
                }
            }
        }
        // Authentication starts two seconds after the checks pass, posted to the looper of the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initializeAuthentication();
            }
        }, 2000);
    }

}
