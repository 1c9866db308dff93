/*
 * Turns each incoming data message into a booking-status notification that opens
 * MyBookingsActivity when tapped. onMessageReceived parses the start and end timestamps and picks
 * an accepted or rejected title. It also picks an English or Arabic date line from the current
 * locale, then builds a three-line message. It makes sure the channel exists on Android O and
 * later, then posts the notification under a new ID. The text fields sit on the service instance
 * and are rewritten by each call.
 */
package com.lantevio.customer.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lantevio.customer.Activities.MyBookingsActivity;
import com.lantevio.customer.LocaleManager;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationManager notificationManager;
    /**
     * Shared by setupChannels and the builder; on Android O and later a notification is shown only
     * if its channel ID has been created.
     */
    String ADMIN_CHANNEL_ID ="myChannel";

    String date,timeString,title,message;

    /**
     * Recreating an existing channel ID leaves its importance and user settings unchanged, so
     * running this on each message does not reset them. Needs notificationManager to be set first.
     */
    private void setupChannels(){

        CharSequence adminChannelName = "Channel Name";
        String adminChannelDescription = "Channel desc.";

        NotificationChannel adminChannel;

        adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID,adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        adminChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

        if(notificationManager != null){
            notificationManager.createNotificationChannel(adminChannel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {



        Log.e("OnFCM_Received","FCM_RECEIVED!");

        // Long.parseLong throws NumberFormatException if either key is missing or not numeric,
        // which ends the method before anything is posted; Date then takes the values as epoch
        // milliseconds.
        String startTimeStampString = remoteMessage.getData().get("startTimeStamp");
        String endTimeStampString = remoteMessage.getData().get("endTimeStamp");



        long startTimeStamp = Long.parseLong(startTimeStampString);
        long endTimeStamp = Long.parseLong(endTimeStampString);

        Date startTime = new Date(startTimeStamp);
        Date endTime = new Date(endTimeStamp);

        String titleFCM = remoteMessage.getData().get("title");

        // Only this title sets date, timeString and title. An acceptOrRejectRequest of "1" means
        // accepted and any other value means rejected; language "en" gives English text and any
        // other language gives Arabic.
        if(titleFCM.equals("Reservation Update")){

            String acceptOrRejectRequest = remoteMessage.getData().get("acceptOrRejectRequest");
            if(acceptOrRejectRequest.equals("1")){
                if(LocaleManager.getLanguage(this).equals("en")){
                    date = SystemManager.convertDateToDateStringEnglish(new Date(startTimeStamp));
                    timeString = "Time: ";
                    title = "Booking Accepted!";
                }else{
                    date = SystemManager.convertDateToDateStringArabic(new Date(startTimeStamp));
                    timeString = "الوقت: ";
                    title = "تم تأكيد الحجز!";
                }

            }else {
                if(LocaleManager.getLanguage(this).equals("en")){
                    date = SystemManager.convertDateToDateStringEnglish(new Date(startTimeStamp));
                    timeString = "Time: ";
                    title = "Booking Rejected";
                }else{
                    date = SystemManager.convertDateToDateStringArabic(new Date(startTimeStamp));
                    timeString = "الوقت: ";
                    title = "تم رفض الحجز";
                }

            }
        }

        // Example: serviceTitle "Haircut" gives three lines: the date, then timeString with the
        // start and end times joined by " - ", then "Haircut". The times use the English formatter
        // in both languages.
        message = date+"\n"+timeString+SystemManager.convertDateToTimeStringEnglish(startTime)+" - "+
                SystemManager.convertDateToTimeStringEnglish(endTime)+
                "\n"+ remoteMessage.getData().get("serviceTitle");

        // Fetched before setupChannels, which skips channel creation while this field is null.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            setupChannels();
        }

        // If the stored ID is 4, this notification uses 5 and saves 5, so the next message posts
        // as 6 rather than replacing this one.
        int notificationID = SystemManager.loadNotifiactionIdInPreferences(this);
        notificationID++;
        SystemManager.saveNotificationIdInPreferences(this,notificationID);

        Intent intent = new Intent(this, MyBookingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("Notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,ADMIN_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_xml)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_customer))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(Color.WHITE);
        // Lets the expanded view show all three lines of message instead of the single collapsed
        // line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        notificationManager.notify(notificationID,notificationBuilder.build());

    }
}
