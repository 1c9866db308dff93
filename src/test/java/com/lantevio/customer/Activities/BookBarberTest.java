/*
 * Exercises the booking screen. Each day offers start times in 15-minute steps within the barber's
 * working hours, leaving out past times, times that would collide with the barber's bookings, and
 * times where the chosen service would not fit, including services that run past midnight. A
 * confirmed booking is written under both booked_slots_barber and booked_slots_customer, keyed by
 * its start time in milliseconds, and each barber token is sent a message that the tests read from
 * LoopbackServer.sentMessages. The last tests cover refusals: a past time, an overlap with the
 * customer's other bookings, a slot taken meanwhile, and an unreachable time function.
 */
package com.lantevio.customer.Activities;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.lantevio.customer.AppTest;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.POJO.BookedSlotBarber;
import com.lantevio.customer.POJO.BookedSlotCustomer;
import com.lantevio.customer.POJO.Service;
import com.lantevio.customer.POJO.WorkingHrs;
import com.lantevio.customer.R;
import com.lantevio.customer.StartApp;
import com.lantevio.customer.SystemManager;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.LoopbackServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookBarberTest extends AppTest {
    /**
     * Midnight at the start of today in the default time zone; every slot time in these tests is
     * built from it.
     */
    private static final DateTime TODAY = new DateTime(new Date()).withTimeAtStartOfDay();
    private static final DateTime TOMORROW = TODAY.plusDays(1);

    private static WorkingHrs hours(String opening, String closing) {
        // Only the opening and closing times vary; the other two arguments are 0 throughout.
        return new WorkingHrs(0, opening, closing, 0);
    }

    /** A barber open every day but the one given, with a 30-minute and a 60-minute service. */
    private void writeBookableBarber(DateTime closedDay, WorkingHrs... hours) {
        Barber barber = writeBarber("b1", "Omar", "Omar Cuts", "men");
        barber.setFcmTokens(List.of("bt1", "bt2"));
        barber.setServices(List.of(new Service("Haircut", "Cut and wash", 30, 2), new Service("Styling", "Wash and style", 60, 4)));
        Map<String, List<WorkingHrs>> week = new LinkedHashMap<>();
        // Day keys run from "0 d" to "6 d". A day is left out when it equals Date.getDay() of
        // closedDay (0 for Sunday), and every other day gets the same list of hours.
        for (int day = 0; day < 7; day++) {
            if (closedDay == null || day != closedDay.toDate().getDay()) week.put(day + " d", List.of(hours));
        }
        barber.setWorkingHrsMap(week);
        db("barbers/b1").setValue(barber);
    }

    private static void writeBarberBooking(DateTime start, int minutes) {
        // The booking is keyed by its start in milliseconds and belongs to another customer, u9;
        // minutes / 15 gives 2 for a 30-minute booking.
        Date from = start.toDate(), until = start.plusMinutes(minutes).toDate();
        db("booked_slots_barber/b1/" + from.getTime()).setValue(new BookedSlotBarber("u9", "Someone Else", from.getTime(), until.getTime(),
                SystemManager.convertDateToDateStringEnglish(from), SystemManager.convertDateToTimeStringEnglish(from),
                SystemManager.convertDateToTimeStringEnglish(until), minutes, minutes / 15, null));
    }

    private BookBarberActivity openBooking() throws InterruptedException {
        BarberProfileActivity profile = openFirstProfile("en");
        profile.findViewById(R.id.bookButton).performClick();
        BookBarberActivity booking = follow(BookBarberActivity.class);
        // The calendar has loaded once it shows seven day views.
        await(() -> ((ViewGroup) booking.findViewById(R.id.calendar_view)).getChildCount() == 7);
        return booking;
    }

    /** Chooses the service and taps the day in the calendar; the times that can be booked then. */
    private static List<String> times(BookBarberActivity booking, int service, int day) throws InterruptedException {
        ((Spinner) booking.findViewById(R.id.servicesSpinner)).setSelection(service);
        settle();
        ((ViewGroup) booking.findViewById(R.id.calendar_view)).getChildAt(day).performClick();
        settle();
        return items(booking.findViewById(R.id.timeSpinner));
    }

    private static int minutes(String time) {
        // Turns "HH:MM" into minutes since midnight, so "10:30" gives 630; the hour must have two
        // digits.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    private static boolean dialogShows(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is showing and holds a view whose text
        // contains the title.
        if (dialog == null || !dialog.isShowing()) return false;
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void bookingAFreeTimeWritesBothSidesNotifiesTheBarberAndOpensMyBookings() throws Exception {
        writeBookableBarber(null, hours("09:00", "12:00"));
        writeBarberBooking(TOMORROW.withHourOfDay(10), 30);
        BookBarberActivity booking = openBooking();

        // With hours 09:00 to 12:00, the last start for 30 minutes is 11:30. The booking from
        // 10:00 to 10:30 removes 09:45, 10:00 and 10:15, while 09:30 stays because it ends at
        // 10:00.
        assertEquals(List.of("09:00", "09:15", "09:30", "10:30", "10:45", "11:00", "11:15", "11:30"), times(booking, 1, 1));
        assertEquals("30 " + app.getString(R.string.min_), text(booking.getWindow().getDecorView(), R.id.durationTxt));
        assertEquals("Cut and wash", text(booking.getWindow().getDecorView(), R.id.serviceDescriptionTxt));
        ((Spinner) booking.findViewById(R.id.timeSpinner)).setSelection(3);
        settle();
        // The count taken before booking means only this booking's messages are checked.
        int sentBefore = LoopbackServer.sentMessages.size();
        booking.findViewById(R.id.bookBtn).performClick();

        follow(MyBookingsActivity.class);
        long start = TOMORROW.withHourOfDay(10).withMinuteOfHour(30).getMillis();
        assertEquals("u1", read("booked_slots_barber/b1/" + start, BookedSlotBarber.class).getCustomerUid());
        assertEquals("b1", read("booked_slots_customer/u1/" + start, BookedSlotCustomer.class).getBarberUid());
        // Two messages, one for each barber token in the order stored, bt1 and then bt2, each
        // titled "New Request".
        List<String> sent = messagesSent(sentBefore, 2);
        assertTrue(sent.get(0).startsWith("{\"to\":\"bt1\"") && sent.get(0).contains("\"title\":\"New Request\""));
        assertTrue(sent.get(1).startsWith("{\"to\":\"bt2\"") && sent.get(1).contains("\"title\":\"New Request\""));
    }

    @Test
    public void todayOffersNoPastTimeAndADayWithoutHoursNone() throws Exception {
        // Open all day every day except the day after tomorrow.
        writeBookableBarber(TODAY.plusDays(2), hours("00:00", "24:00"));
        BookBarberActivity booking = openBooking();
        int before = new DateTime(new Date()).getMinuteOfDay();

        List<String> today = times(booking, 1, 0);
        int after = new DateTime(new Date()).getMinuteOfDay();
        // The first time offered today is no earlier than the minute at which the test began and
        // less than 15 minutes after the list was read, so times already past are left out.
        assertTrue(minutes(today.get(0)) >= before && minutes(today.get(0)) < after + 15);
        // 23:45 is still offered for a 30-minute service ending at 00:15, as tomorrow is open from
        // midnight.
        assertEquals("23:45", today.get(today.size() - 1));

        // The day after tomorrow has no hours, so no times are offered and the no-slots text
        // shows.
        assertEquals(List.of(), times(booking, 1, 2));
        assertEquals(View.VISIBLE, booking.findViewById(R.id.noSlotsAvailableTxt).getVisibility());
    }

    @Test
    public void aServiceMayRunPastMidnightUpToTheNextDaysFirstBooking() throws Exception {
        // Each day runs from 00:00 to 02:00 and from 20:00 to 24:00, and the day after tomorrow
        // has a booking from 00:30 to 01:00. For the 60-minute service, tomorrow's last morning
        // start is 01:00, ending at 02:00. The last evening start is 23:30, ending at 00:30 just
        // as the next day's booking begins; 23:45 would run into it.
        writeBookableBarber(null, hours("00:00", "02:00"), hours("20:00", "24:00"));
        writeBarberBooking(TOMORROW.plusDays(1).withMinuteOfHour(30), 30);
        BookBarberActivity booking = openBooking();
        assertEquals(slots("00:00", "01:00", "20:00", "23:30"), times(booking, 2, 1));
    }

    /** The times of each range given as first and last, in 15-minute steps. */
    private static List<String> slots(String... ranges) {
        List<String> slots = new ArrayList<>();
        // Arguments come in pairs of first and last, both included: ("00:00", "01:00") gives
        // 00:00, 00:15, 00:30, 00:45 and 01:00. An odd count leaves no last for the final first.
        for (int range = 0; range < ranges.length; range += 2) {
            for (int minute = minutes(ranges[range]); minute <= minutes(ranges[range + 1]); minute += 15) {
                slots.add(String.format("%02d:%02d", minute / 60, minute % 60));
            }
        }
        return slots;
    }

    @Test
    public void bookingsOverMidnightTakeTheSlotsOfBothDaysAndNoServiceRunsIntoAClosedDay() throws Exception {
        writeBookableBarber(TODAY.plusDays(3), hours("00:00", "02:00"), hours("20:00", "24:00"));
        // The booking runs from 23:30 tomorrow to 00:30 the next day, and the day after that is
        // closed.
        writeBarberBooking(TOMORROW.withHourOfDay(23).withMinuteOfHour(30), 60);
        BookBarberActivity booking = openBooking();

        // Tomorrow the last evening start is 23:00, which ends exactly when the booking starts.
        assertEquals(slots("00:00", "01:30", "20:00", "23:00"), times(booking, 1, 1));
        // The next day's morning starts at 00:30, when the booking ends. Its evening stops at
        // 23:30, since 23:45 would run into the closed day.
        assertEquals(slots("00:30", "01:30", "20:00", "23:30"), times(booking, 1, 2));
    }

    @Test
    public void aServiceChosenBeforeTheDaysAreShownIsBookedOnTheSlotGrid() throws Exception {
        writeBookableBarber(null, hours("00:00", "24:00"));
        openFirstProfile("en").findViewById(R.id.bookButton).performClick();
        BookBarberActivity booking = follow(BookBarberActivity.class);
        Spinner services = booking.findViewById(R.id.servicesSpinner);
        // The server's time for the days has come back but is not handled yet.
        for (int i = 0; i < 400 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(5);

        // Calls the listener directly, because setSelection would only take effect once the looper
        // runs.
        services.getOnItemSelectedListener().onItemSelected(services, null, 1, 1);
        settle();
        booking.findViewById(R.id.bookBtn).performClick();

        follow(MyBookingsActivity.class);
        Map<?, ?> booked = read("booked_slots_customer/u1", Map.class);
        // Database keys come back as strings. The start must be a whole multiple of 15 minutes in
        // milliseconds (900000), so it lies on the slot grid rather than at the current time.
        assertEquals(0, Long.parseLong((String) booked.keySet().iterator().next()) % (15 * 60 * 1000));
    }

    @Test
    public void leavingTheScreenStopsFollowingTheBarbersBookings() throws Exception {
        writeBookableBarber(null, hours("09:00", "12:00"));
        openFirstProfile("en").findViewById(R.id.bookButton).performClick();
        ActivityController<BookBarberActivity> screen =
                Robolectric.buildActivity(BookBarberActivity.class, StartApp.nextStartedActivity()).setup();
        await(() -> ((ViewGroup) screen.get().findViewById(R.id.calendar_view)).getChildCount() == 7);
        times(screen.get(), 1, 1);

        screen.get().findViewById(R.id.backBtn).performClick();
        screen.pause().stop().destroy();
        writeBarberBooking(TOMORROW.withHourOfDay(10), 30);
        settle();

        // A booking written after the screen is destroyed leaves the slots-changed warning hidden.
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.slotsChangedWarningTxt).getVisibility());
    }

    /** Barber b1, open 09:00 to 12:00, with the 30-minute service chosen at 10:00 tomorrow. */
    private BookBarberActivity chooseTenTomorrow() throws InterruptedException {
        writeBookableBarber(null, hours("09:00", "12:00"));
        BookBarberActivity booking = openBooking();
        times(booking, 1, 1);
        ((Spinner) booking.findViewById(R.id.timeSpinner)).setSelection(4);
        settle();
        return booking;
    }

    @Test
    public void aTimeAlreadyPassedIsRefusedAndTheScreenReloads() throws Exception {
        writeBookableBarber(null, hours("00:00", "24:00"));
        BookBarberActivity booking = openBooking();
        times(booking, 1, 0);
        ((HorizontalPicker) booking.findViewById(R.id.calendar_view)).setDate(TODAY.minusDays(1));
        settle();

        booking.findViewById(R.id.bookBtn).performClick();
        settle();

        assertEquals(app.getString(R.string.time_already_passed), ShadowToast.getTextOfLatestToast());
        // The screen reloads back to its service prompt, and nothing is written for the barber.
        assertEquals(View.VISIBLE, booking.findViewById(R.id.plzSelectServiceTxt).getVisibility());
        assertNull(read("booked_slots_barber/b1", Object.class));
    }

    @Test
    public void aTimeOverlappingOneOfTheCustomersBookingsIsRefused() throws Exception {
        BookBarberActivity booking = chooseTenTomorrow();
        // Each pair gives the start and end, in minutes from 10:00, of another booking of the
        // customer, to set against this one from 10:00 to 10:30: one covering it, one over its
        // start, one over its end and one inside it.
        int[][] overlaps = {{0, 60}, {-15, 15}, {15, 45}, {5, 20}};

        for (int[] minutes : overlaps) {
            long from = TOMORROW.withHourOfDay(10).plusMinutes(minutes[0]).getMillis();
            long until = TOMORROW.withHourOfDay(10).plusMinutes(minutes[1]).getMillis();
            db("booked_slots_customer/u1/" + from).setValue(
                    new BookedSlotCustomer("b7", "Nour", "Other Salon", from, until, null, null, null, 0, 0, null));
            int toasts = ShadowToast.shownToastCount();

            booking.findViewById(R.id.bookBtn).performClick();
            settle();

            // Exactly one new toast per case, and the progress dialog is closed again.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.have_booking_in_another_salon_at_same_time), ShadowToast.getTextOfLatestToast());
            assertFalse(SystemManager.progressDialog.isShowing());
            // Removes the case's booking so the next case meets only its own.
            db("booked_slots_customer/u1/" + from).setValue(null);
        }
        assertNull(read("booked_slots_barber/b1", Object.class));
    }

    @Test
    public void aSlotTakenInTheMeantimeAbortsTheBooking() throws Exception {
        BookBarberActivity booking = chooseTenTomorrow();

        booking.findViewById(R.id.bookBtn).performClick();
        // The booking is already under way when, 300 ms later, a booking from 09:45 to 10:15 takes
        // the chosen time.
        Thread.sleep(300);
        writeBarberBooking(TOMORROW.withHourOfDay(9).withMinuteOfHour(45), 30);
        settle();

        assertTrue(dialogShows(app.getString(R.string.booking_incomplete_title)));
        // The aborted booking leaves nothing under the customer.
        assertNull(read("booked_slots_customer/u1", Object.class));
    }

    @Test
    public void anUnreachableTimeFunctionShowsTheNoInternetDialog() throws Exception {
        BookBarberActivity booking = chooseTenTomorrow();
        // Points the time request at an address it cannot reach, so the booking fails at the time
        // check.
        System.setProperty(LoopbackServer.SETTING, "http://127.0.0.1:1/");

        booking.findViewById(R.id.bookBtn).performClick();
        settle();

        assertTrue(dialogShows(app.getString(R.string.no_internet_title)));
    }
}
