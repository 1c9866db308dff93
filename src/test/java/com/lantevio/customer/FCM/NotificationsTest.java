/*
 * Tests the customer's FCM handling. deliver builds a reservation-update data message for START,
 * hands it to MyFirebaseMessagingService, and looks up the posted notification under the id stored
 * in preferences. The tests check the title chosen by the answer and the stored language, the body
 * text, and a tap intent that opens MyBookingsActivity with the "Notification" action. They also
 * check that the id advances for each message, that Response parses a 64-bit multicast id, and
 * that a refreshed token is stored and then added to the customer at the next sign-in.
 */
package com.lantevio.customer.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.firebase.messaging.RemoteMessage;
import com.lantevio.customer.Activities.MyBookingsActivity;
import com.lantevio.customer.AppTest;
import com.lantevio.customer.FCM.POJO.Response;
import com.lantevio.customer.LocaleManager;
import com.lantevio.customer.POJO.Customer;
import com.lantevio.customer.SystemManager;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {
    /**
     * Tomorrow at 10:00, so every delivered message describes a 10:00 - 10:30 booking.
     */
    private static final DateTime START = new DateTime(new Date()).withTimeAtStartOfDay().plusDays(1).withHourOfDay(10);

    private Notification deliver(String acceptOrReject) {
        // Data values must all be strings, so the timestamps are sent as millisecond strings and
        // the answer as "1" or "0".
        RemoteMessage message = new RemoteMessage.Builder("customer@fcm").setData(Map.of(
                "title", "Reservation Update",
                "startTimeStamp", String.valueOf(START.getMillis()),
                "endTimeStamp", String.valueOf(START.plusMinutes(30).getMillis()),
                "acceptOrRejectRequest", acceptOrReject,
                "serviceTitle", "Haircut")).build();
        // The service is created by Robolectric, and onMessageReceived is called on it directly.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses the id as stored after the message, so it finds the notification only if
        // the service posts it under that value.
        return shadowOf(manager).getNotification(SystemManager.loadNotifiactionIdInPreferences(app));
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void reservationUpdatePostsANotificationThatOpensMyBookings() {
        LocaleManager.persistLanguage(app, "en");

        Notification notification = deliver("1");

        // From a fresh host, one message leaves the stored id at 2, and the second delivery leaves
        // it at 3: one step per message.
        assertEquals(2, SystemManager.loadNotifiactionIdInPreferences(app));
        assertEquals("Booking Accepted!", title(notification));
        // The body is three lines: the date, "Time: start - end", then the service title.
        assertEquals(SystemManager.convertDateToDateStringEnglish(START.toDate()) + "\nTime: 10:00 - 10:30\nHaircut",
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent shows which screen a tap opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyBookingsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Notification", tap.getAction());

        deliver("1");
        assertEquals(3, SystemManager.loadNotifiactionIdInPreferences(app));
    }

    @Test
    public void titleFollowsTheAnswerAndTheStoredLanguage() {
        LocaleManager.persistLanguage(app, "en");
        assertEquals("Booking Rejected", title(deliver("0")));

        LocaleManager.persistLanguage(app, "ar");
        assertEquals("تم تأكيد الحجز!", title(deliver("1")));
        assertEquals("تم رفض الحجز", title(deliver("0")));
    }

    @Test
    public void sendResponseKeepsItsSixtyFourBitMulticastId() {
        // The multicast id is above the int range and above 2^53, so an exact long match shows it
        // was not read through int or double.
        Response response = new Gson().fromJson("{\"multicast_id\":8816287349154632195,\"success\":1,\"failure\":0,"
                + "\"canonical_ids\":0,\"results\":[{\"message_id\":\"0:1\"}]}", Response.class);

        assertEquals(Long.valueOf(8816287349154632195L), response.getMulticastId());
        assertEquals(1, response.getResults().size());
    }

    @Test
    public void refreshedTokenIsStoredAndTheNextSignInAddsItToTheCustomer() throws Exception {
        // onTokenRefresh is called directly, with no token event from Firebase.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SystemManager.loadFCMTokenFromPreferences(app));
        signIn("u1", "Sara Ali");
        // Signing in afterward must add the token stored in preferences to customers/u1 as its
        // only token.
        assertEquals(List.of(token), read("customers/u1", Customer.class).getFcmTokens());
    }
}
