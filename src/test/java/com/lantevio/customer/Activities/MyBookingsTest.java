/*
 * Tests the screen that lists a customer's bookings. writeBooking stores each booking twice, under
 * booked_slots_customer/u1 and booked_slots_barber/b1, keyed by its start time in milliseconds.
 * openMyBookings writes barber b1 with two FCM tokens and reaches the list from home, and rowsOf
 * lays out the recycler view so that its rows exist. The tests cover ordering, dropping past
 * bookings, live updates from the database, the status indicators, opening the barber, and
 * cancelling. Cancelling must delete both records and message every barber token. Two tests build
 * the activity directly, without the home screen having loaded the customer first.
 */
package com.lantevio.customer.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.lantevio.customer.AppTest;
import com.lantevio.customer.LocaleManager;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.POJO.BookedSlotBarber;
import com.lantevio.customer.POJO.BookedSlotCustomer;
import com.lantevio.customer.POJO.Customer;
import com.lantevio.customer.POJO.Service;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import standin.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBookingsTest extends AppTest {
    /**
     * Midnight at the start of the next local day, so adding hours always gives future bookings
     * whenever the test runs; minusDays(2) from it is yesterday.
     */
    private static final DateTime TOMORROW = new DateTime(new Date()).withTimeAtStartOfDay().plusDays(1);

    /** A booking of customer u1 at barber b1, written on both sides. */
    private static long writeBooking(DateTime start, String salonName, int confirmation) {
        // Every booking lasts 30 minutes, so a 10:00 start gives 10:30 and shows as "10:00 -
        // 10:30".
        Date from = start.toDate(), until = start.plusMinutes(30).toDate();
        Service service = new Service("Haircut", "Cut and wash", 30, 2);
        // salonName may be null; the first test expects such a row to show the no_salon string.
        BookedSlotCustomer booking = new BookedSlotCustomer("b1", "Omar Barber", salonName, from.getTime(), until.getTime(),
                SystemManager.convertDateToDateStringEnglish(from), SystemManager.convertDateToTimeStringEnglish(from),
                SystemManager.convertDateToTimeStringEnglish(until), 30, 2, service);
        // The first test reads 0 as pending, 1 as confirmed and -1 as canceled.
        booking.setConfirmation(confirmation);
        // Both sides use the same start-millis key, and the cancel test relies on this to check
        // that both records are gone.
        db("booked_slots_customer/u1/" + from.getTime()).setValue(booking);
        db("booked_slots_barber/b1/" + from.getTime()).setValue(new BookedSlotBarber("u1", "Sara Ali", from.getTime(),
                until.getTime(), booking.getDate(), booking.getStartTimeString(), booking.getEndTimeString(), 30, 2, service));
        return from.getTime();
    }

    private MyBookingsActivity openMyBookings() throws InterruptedException {
        Barber barber = writeBarber("b1", "Omar", "Omar Cuts", "men");
        // Two tokens mean a cancel is expected to send two messages, one to each token.
        barber.setFcmTokens(List.of("bt1", "bt2"));
        // The barber is written again, because writeBarber already stored it before the tokens
        // were set.
        db("barbers/b1").setValue(barber);
        signIn("u1", "Sara Ali").findViewById(R.id.myBookingsBtn).performClick();
        return follow(MyBookingsActivity.class);
    }

    private static List<View> rowsOf(MyBookingsActivity screen) {
        return rows(screen.findViewById(R.id.myBookingsRV));
    }

    /**
     * The check is on VISIBLE only, so a view that is GONE or INVISIBLE counts as not shown.
     */
    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsTheUpcomingBookingsInOrderAndFollowsTheDatabase() throws Exception {
        // The four bookings are written out of order: tomorrow 10:00 confirmed, tomorrow 9:00
        // pending with no salon, the day after at 9:00 canceled, and one yesterday.
        writeBooking(TOMORROW.withHourOfDay(10), "Omar Cuts", 1);
        writeBooking(TOMORROW.withHourOfDay(9), null, 0);
        writeBooking(TOMORROW.plusDays(1).withHourOfDay(9), "Omar Cuts", -1);
        writeBooking(TOMORROW.minusDays(2).withHourOfDay(9), "Omar Cuts", 0);
        MyBookingsActivity screen = openMyBookings();

        List<View> rows = rowsOf(screen);
        // Yesterday's booking is left out, which leaves three rows sorted by start time: 9:00,
        // 10:00, then the next day.
        assertEquals(3, rows.size());
        assertEquals("Omar Barber", text(rows.get(0), R.id.barberNameTxt));
        assertEquals(app.getString(R.string.no_salon), text(rows.get(0), R.id.salonNameTxt));
        assertEquals("Omar Cuts", text(rows.get(1), R.id.salonNameTxt));
        assertEquals(SystemManager.convertDateToDateStringEnglish(TOMORROW.toDate()), text(rows.get(0), R.id.bookingDateTxt));
        assertEquals("09:00 - 09:30", text(rows.get(0), R.id.bookingTimeTxt));
        assertEquals("10:00 - 10:30", text(rows.get(1), R.id.bookingTimeTxt));
        assertTrue(shows(rows.get(0), R.id.pendingImg) && !shows(rows.get(0), R.id.confirmedImg) && !shows(rows.get(0), R.id.canceledBadge));
        assertTrue(shows(rows.get(1), R.id.confirmedTxt) && !shows(rows.get(1), R.id.pendingTxt) && !shows(rows.get(1), R.id.canceledTxt));
        // The canceled booking is still listed, marked only by its badge.
        assertTrue(shows(rows.get(2), R.id.canceledBadge) && !shows(rows.get(2), R.id.pendingImg) && !shows(rows.get(2), R.id.confirmedImg));

        // The screen keeps following the database, so the 11:00 booking adds a fourth row once
        // settle lets the listener run.
        writeBooking(TOMORROW.withHourOfDay(11), "Omar Cuts", 0);
        settle();
        assertEquals(4, rowsOf(screen).size());
        // The key is rebuilt from getMillis, which equals the from.getTime() that writeBooking
        // used, so this removes the 10:00 booking.
        db("booked_slots_customer/u1/" + TOMORROW.withHourOfDay(10).getMillis()).setValue(null);
        settle();
        assertEquals(3, rowsOf(screen).size());
    }

    @Test
    public void noBookingsShowsTheEmptyText() throws Exception {
        MyBookingsActivity screen = openMyBookings();

        // With nothing under u1, the list's empty text is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noHairdressersTxt).getVisibility());
    }

    @Test
    public void aRowOpensTheBarbersProfileAndBackGoesHome() throws Exception {
        writeBooking(TOMORROW.withHourOfDay(10), "Omar Cuts", 0);
        MyBookingsActivity screen = openMyBookings();

        rowsOf(screen).get(0).performClick();
        follow(BarberProfileActivity.class);
        // Tapping a row sets SystemManager.chosenBarber to the booking's barber before the profile
        // opens.
        assertEquals("b1", SystemManager.chosenBarber.getUid());

        screen.onBackPressed();
        // The started intent is read straight from the application shadow, and home is not built.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomerHomeActivity.class.getName(), home.getComponent().getClassName());
        // Back starts home with CLEAR_TASK and finishes this screen, so it clears the task instead
        // of just returning.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelAsksThenDeletesBothSidesAndTellsTheBarber() throws Exception {
        long start = writeBooking(TOMORROW.withHourOfDay(10), "Omar Cuts", 0);
        MyBookingsActivity screen = openMyBookings();

        rowsOf(screen).get(0).findViewById(R.id.cancelBookingBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must close the dialog and delete nothing, so the one row remains.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(1, rowsOf(screen).size());

        rowsOf(screen).get(0).findViewById(R.id.cancelBookingBtn).performClick();
        settle();
        // The count is taken just before confirming, so messagesSent skips earlier messages and
        // waits for the two that the cancel sends.
        int sentBefore = LoopbackServer.sentMessages.size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(read("booked_slots_barber/b1/" + start, Object.class));
        assertNull(read("booked_slots_customer/u1/" + start, Object.class));
        assertEquals(app.getString(R.string.booking_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noHairdressersTxt).getVisibility());
        List<String> sent = messagesSent(sentBefore, 2);
        // messagesSent sorts the JSON strings, and each one starts with its "to" token, so bt1
        // comes before bt2.
        assertTrue(sent.get(0).startsWith("{\"to\":\"bt1\"") && sent.get(0).contains("\"title\":\"Booking Canceled\""));
        assertTrue(sent.get(1).startsWith("{\"to\":\"bt2\"") && sent.get(1).contains("\"title\":\"Booking Canceled\""));
    }

    @Test
    public void cancelKeepsToTheTappedBookingWhenTheListChanges() throws Exception {
        // The rows start as [10:00, 11:00], and the 11:00 row at index 1 is the one tapped.
        long ten = writeBooking(TOMORROW.withHourOfDay(10), "Omar Cuts", 0);
        long eleven = writeBooking(TOMORROW.withHourOfDay(11), "Omar Cuts", 0);
        MyBookingsActivity screen = openMyBookings();

        rowsOf(screen).get(1).findViewById(R.id.cancelBookingBtn).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A 9:00 booking is written before the delete settles, which shifts the rows to [9:00,
        // 10:00, 11:00]; a cancel resolved by position would then hit 10:00 instead.
        writeBooking(TOMORROW.withHourOfDay(9), "Omar Cuts", 0);
        settle();

        assertNull(read("booked_slots_customer/u1/" + eleven, Object.class));
        assertEquals("b1", read("booked_slots_customer/u1/" + ten, BookedSlotCustomer.class).getBarberUid());
    }

    @Test
    public void recreatedWithoutACustomerItSignsInLoadsOnReturnAndLetsGoAtDestroy() throws Exception {
        // The stored customer has only a uid.
        Customer customer = new Customer();
        customer.setUid("u1");
        db("customers/u1").setValue(customer);
        writeBooking(TOMORROW.withHourOfDay(10), "Omar Cuts", 0);
        LocaleManager.persistLanguage(app, "en");
        // Signing in directly skips home, so SystemManager.customer stays null as startHost left
        // it, and the screen must load the customer itself.
        FirebaseAuth.getInstance().signInFromSignInScreen("u1", "Sara Ali");

        // The screen is paused before settle, so its database calls return while it is paused; the
        // row is expected only after it resumes.
        ActivityController<MyBookingsActivity> screen = Robolectric.buildActivity(MyBookingsActivity.class).create().start().resume().pause();
        settle();
        screen.resume();
        assertEquals(1, rowsOf(screen.get()).size());

        // After destroy, the new 11:00 booking must not reach bookingsList, which shows the screen
        // stopped following the database.
        screen.pause().stop().destroy();
        writeBooking(TOMORROW.withHourOfDay(11), "Omar Cuts", 0);
        settle();
        assertEquals(1, screen.get().bookingsList.size());
    }

    @Test
    public void openedFromANotificationItSignsInLoadsTheListAndTheAppGoesOn() throws Exception {
        Customer customer = new Customer();
        customer.setUid("u1");
        db("customers/u1").setValue(customer);
        // Seeding a city lets the search screen later show whether the language was applied.
        db("Cities/cairo").setValue(city("Cairo", "القاهرة"));
        writeBooking(TOMORROW.withHourOfDay(10), "Omar Cuts", 0);
        LocaleManager.persistLanguage(app, "ar");
        // Clearing appLanguage makes the app take the language from what persistLanguage stored.
        SystemManager.appLanguage = null;
        FirebaseAuth.getInstance().signInFromSignInScreen("u1", "Sara Ali");

        // The "Notification" action matches the intent that a reservation notification's tap
        // carries.
        MyBookingsActivity screen = Robolectric.buildActivity(MyBookingsActivity.class,
                new Intent(app, MyBookingsActivity.class).setAction("Notification")).setup().get();
        // The adapter is set only after the screen loads the customer and bookings, so the test
        // waits for it.
        await(() -> ((RecyclerView) screen.findViewById(R.id.myBookingsRV)).getAdapter() != null);
        assertEquals("u1", SystemManager.customer.getUid());
        assertEquals(1, rowsOf(screen).size());
        // The pending label must be in the stored Arabic language.
        assertEquals("قيد الانتظار", text(rowsOf(screen).get(0), R.id.pendingTxt));

        screen.onBackPressed();
        CustomerHomeActivity home = follow(CustomerHomeActivity.class);
        home.findViewById(R.id.bookHaircutBtn).performClick();
        SearchBarberActivity search = follow(SearchBarberActivity.class);
        // After back to home, the search screen's city spinner lists the seeded city's Arabic
        // name, so the language carries on into the rest of the app.
        assertEquals(List.of("القاهرة"), items(search.findViewById(R.id.citySpinner)));
    }
}
