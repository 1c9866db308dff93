/*
 * Holds process-wide static state and helpers shared by the screens: the signed-in Firebase user,
 * the loaded customer, the barber being viewed, and the database node references that
 * FirebaseNetworkManager.connectToDB fills in. Database helpers need those references and user set
 * first, and customer helpers need customer loaded. Other helpers show dialogs, format dates and
 * build device info. Still others keep the first-launch flag, the notification id and the FCM
 * token in the "MyPref" preferences file. Although it extends ViewModel, every member is static,
 * so nothing is tied to a ViewModel instance.
 */
package com.lantevio.customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lantevio.customer.Activities.BarberProfileActivity;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.POJO.Customer;
import com.lantevio.customer.POJO.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SystemManager extends ViewModel {
    public static boolean appLaunched=false;
    //progressDialog is used to inform the user that a loading process is done by the app, and the user must wait
    public static ProgressDialog progressDialog;

    public static final int slotDuration=15;

    public static String appLanguage;

    public static ArrayList<String> dayNamesChosenLanguage;

    public static FirebaseDatabase mFirebaseDatabase;
    public static DatabaseReference mBarberNodeReference;
    public static DatabaseReference mCustomerNodeReference;
    public static DatabaseReference mBookedSlotsBarberNodeReference;
    public static DatabaseReference mBookedSlotsCustomerNodeReference;
    public static DatabaseReference mCitiesNodeReference;
    public static DatabaseReference mAreasNodeReference;
    public static DatabaseReference mControlNodeReference;

    public static boolean isUserPassedSplashScreen=false;

    //user is the current authenticated firebase's user object
    //it is null when no user is authenticated, otherwise it carries the current authenticated user details
    public static FirebaseUser user;
    //customer is the local object that holds all user details that we receive from the DB
    public static Customer customer;
    //the barber whose profile is being opened
    public static Barber chosenBarber;

    public static void showAlertDialog(Context context, String title, String message){
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder=new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.alertDialogTheme));
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(R.mipmap.ic_launcher_customer_round);
        // Not cancelable, so back presses and outside taps do not close it; the OK button's empty
        // handler still dismisses it, as AlertDialog buttons do by default.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        Dialog dialog = dialogBuilder.create();
        // show can throw when the context's window is gone, for example after the activity
        // finished, and the error is only logged.
        try{
            dialog.show();
        }
        catch(Exception e){
            Log.e("SystemManager", "showAlertDialog() window might be no longer on screen");
            Log.e("showAlertDialog", e.getMessage());
        }
    }

    public static void showProgressDialog(Context context,String title, String message){
        // Each call replaces the stored reference, so an earlier dialog that was not dismissed can
        // no longer be reached from destroyProgressDialog.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.alertDialogTheme));
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIcon(R.mipmap.ic_launcher_customer_round);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void destroyProgressDialog(){
        // Any exception is swallowed, including the NullPointerException raised when no progress
        // dialog was ever shown, so this can be called in any state without throwing.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    public static boolean isEmulator() {
        // Returns true if any one of these Build field checks matches.
        return android.os.Build.FINGERPRINT.startsWith("generic")
                || android.os.Build.FINGERPRINT.startsWith("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || android.os.Build.MANUFACTURER.contains("Genymotion")
                || (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(android.os.Build.PRODUCT);
    }

    public static void goToBarberProfile(Context context, String barberID){
        // Needs connectToDB to have run. chosenBarber is set before the profile screen starts so
        // that screen can read it. A missing barber node gives null, and a cancelled read starts
        // nothing.
        mBarberNodeReference.child(barberID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                chosenBarber = dataSnapshot.getValue(Barber.class);
                Intent intent=new Intent(context, BarberProfileActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    public static void closeAllScreensAndGoToThisScreen(Context context, Class screen){
        Intent intent=new Intent(context, screen);
        // NEW_TASK with CLEAR_TASK empties the current task so the target becomes its only screen,
        // and NEW_TASK also lets a non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Defaults to true until firstLaunchCompleted has stored false.
        return prefs.getBoolean("is_first_launch", true);
    }

    public static void firstLaunchCompleted(Context context){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_first_launch", false);
        // commit is synchronous, so the flag is written before the caller moves on.
        editor.commit();
    }

    public static int loadNotifiactionIdInPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Defaults to 1 when no id has been saved.
        return sharedPref.getInt("NotificationId", 1);
    }

    public static void saveNotificationIdInPreferences(Context context, int notificationId) {
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("NotificationId", notificationId);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String loadFCMTokenFromPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The default is the four-letter string "null", not a null reference, so callers get a
        // non-null value even before any token was saved.
        return sharedPref.getString("FCM_Token", "null");
    }

    public static void saveFCMTokenInPreferences(Context context, String currentFcmToken){
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("FCM_Token", currentFcmToken);
        editor.apply();
    }

    public static void updateFCMToken(Context context){
        String currentFcmToken=SystemManager.loadFCMTokenFromPreferences(context);
        // Requires customer to be loaded; a missing token list is created so the checks below can
        // run.
        if(SystemManager.customer.getFcmTokens()==null){
            SystemManager.customer.fcmTokens=new ArrayList<>();
        }
        if(SystemManager.customer.getFcmTokens().contains(currentFcmToken)==false){
            // Keeps up to five tokens by dropping the oldest, so [a,b,c,d,e] plus f becomes
            // [b,c,d,e,f]. Removal happens only when the size is exactly five.
            if(SystemManager.customer.getFcmTokens().size()==5){
                SystemManager.customer.getFcmTokens().remove(0);
            }
            SystemManager.customer.getFcmTokens().add(currentFcmToken);
            // The whole customer is written back only when a new token was added; a token already
            // present causes no write.
            SystemManager.editCustomer();
        }
    }

    public static void initializeCustomerName(){
        // The display name is split on single spaces. The first word becomes firstName and the
        // rest are rejoined as lastName. For example, "Sara Ali Omar" gives "Sara" and "Ali Omar",
        // and a one-word name leaves lastName empty. A user without a display name gets both empty.
        String fullName=FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        if(fullName==null) fullName="";
        String firstName="", lastName="";
        // Needs a signed-in user and a non-null customer. Consecutive spaces yield empty pieces:
        // "Sara  Ali" splits into "Sara", "" and "Ali", giving lastName " Ali".
        String[] splits=fullName.split(" ");
        for(int i=0;i<splits.length;i++){
            if(i==0){
                firstName=splits[0];
            }
            else if(i==1){
                lastName+=splits[i];
            }
            if(i>1){
                lastName+=" "+splits[i];
            }
        }
        SystemManager.customer.setFirstName(firstName);
        SystemManager.customer.setLastName(lastName);
    }

    //dealing with db
    public static void insertNewCustomer(Context context) {
        // customer is assigned before initializeCustomerName because that method writes the name
        // into this static field.
        customer=new Customer();
        customer.setUid(user.getUid());
        // The token list starts with the one stored token, which is the text "null" if none was
        // saved yet.
        List<String> fcmTokens=new ArrayList<>(Arrays.asList(loadFCMTokenFromPreferences(context)));
        customer.setFcmTokens(fcmTokens);
        customer.setDevice(SystemManager.getDeviceInfo(context));
        initializeCustomerName();
        // setValue replaces the whole customers/<uid> node with this new object.
        mCustomerNodeReference.child(user.getUid()).setValue(customer);
    }

    public static void editCustomer(){
        // Overwrites the entire node with the local copy, so server fields that Customer does not
        // hold are removed.
        mCustomerNodeReference.child(user.getUid()).setValue(customer);
    }

    /**
     * On API 29 and above an empty Device is returned without touching TelephonyManager; below
     * that the three identifiers are read. The missing-permission lint warning is suppressed, so
     * the caller must already hold the phone-state permission, or these reads throw a
     * SecurityException.
     */
    @SuppressLint("MissingPermission")
    public static Device getDeviceInfo(Context context){
        String simSerialNumber=null, phoneNumber=null, deviceID=null;
        if(Build.VERSION.SDK_INT >= 29){
            return new Device();
        }
        else{
            TelephonyManager telephonyManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simSerialNumber=telephonyManager.getSimSerialNumber();
            phoneNumber=telephonyManager.getLine1Number();
            deviceID=telephonyManager.getDeviceId();
        }
        return new Device(simSerialNumber, phoneNumber, deviceID);
    }

    //handling dates and locales
    public static String convertDateToTimeString(Date date){
        // Uses the process default locale, which LocaleManager.updateResources sets, while the
        // Arabic and English variants pin their locale instead.
        return new SimpleDateFormat("HH:mm").format(date);
    }

    public static String convertDateToTimeStringArabic(Date date){
        return new SimpleDateFormat("HH:mm", new Locale("ar")).format(date);
    }

    public static String convertDateToTimeStringEnglish(Date date){
        return new SimpleDateFormat("HH:mm", new Locale("en")).format(date);
    }

    public static long convertDateToLong(Date date){
        return date.getTime();
    }

    public static Date convertLongToDate(long dateLong){
        return new Date(dateLong);
    }

    public static String convertDateToDateTimeString(Date date){
        // The pattern gives a short weekday, a two-digit day, the full month name, a four-digit
        // year and 24-hour time in the default locale; the Arabic date variant uses the full
        // weekday name instead.
        return new SimpleDateFormat("EEE,dd-MMMM-yyyy HH:mm").format(date);
    }

    public static String convertDateToDateString(Date date){
        return new SimpleDateFormat("EEE,dd-MMMM-yyyy").format(date);
    }

    public static String convertDateToDateStringArabic(Date date){
        return new SimpleDateFormat("EEEE,dd-MMMM-yyyy",new Locale("ar")).format(date);
    }

    public static String convertDateToDateStringEnglish(Date date){
        return new SimpleDateFormat("EEE,dd-MMMM-yyyy",new Locale("en")).format(date);
    }

    public static void signOut() {
        // Only these two static fields are cleared; no Firebase call is made here.
        user = null;
        customer = null;
    }
}
