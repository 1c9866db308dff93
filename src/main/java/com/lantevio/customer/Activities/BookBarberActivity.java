/*
 * Books a service with the barber held in SystemManager.chosenBarber, offering only start times
 * that are open, free and long enough. onCreate binds views and fills barber details and the
 * services spinner, and onResume sets up a seven-day picker from server time. Picking a service or
 * date runs onDateSelected: it builds the weekday's opening slots, then a live listener on the
 * barber's bookings marks taken slots, and a server-time call marks past ones before the time
 * spinner is filled. The book button checks server time and the customer's own bookings, then
 * writes the booking in a transaction on the barber's node. On success it adds the customer's
 * copy, notifies the barber and opens MyBookingsActivity.
 */
package com.lantevio.customer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.lantevio.customer.FirebaseNetworkManager;
import com.lantevio.customer.POJO.BookedSlotBarber;
import com.lantevio.customer.POJO.BookedSlotCustomer;
import com.lantevio.customer.POJO.Service;
import com.lantevio.customer.POJO.WorkingHrs;
import com.lantevio.customer.R;
import com.lantevio.customer.Retrofit.FCMNetworkManager;
import com.lantevio.customer.Retrofit.POJO.RealDateTime;
import com.lantevio.customer.SystemManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * The horizontal picker calls onDateSelected on this activity once setCalendar registers it as the
 * listener.
 */
public class BookBarberActivity extends AppCompatActivity
        implements com.github.jhonnyx2012.horizontalpicker.DatePickerListener
{

    // Local Variables
    Service selectedService;
    /**
     * Starts as midnight of the picked day. The time spinner then sets its hours and minutes in
     * place to the chosen slot, so the same object holds the booking start.
     */
    Date selectedDate;
    /**
     * Copy of selectedDate taken when booking starts, so a spinner change during the network calls
     * cannot move the booking being written.
     */
    Date selectedDateLocked;
    /**
     * selectedDate plus the service duration. It is set only when a time slot is selected.
     */
    Date endTime;
    Date endTimeLocked;
    /**
     * Every slot start of a day as zero-padded "HH:mm", in time order. Slot positions throughout
     * the class are indexes into this list.
     */
    List<String> generalSlotsListFor24Hrs;
    /**
     * Opening-hours slots of the selected weekday, one run per working-hours range.
     */
    List<String> slotsListForSelectedDay;
    /**
     * Slots taken by bookings, by overnight spill from the day before, or by being already past.
     * It is only read through contains, so repeated entries make no difference.
     */
    List<String> bookedSlotsListForSelectedDay;
    /**
     * Day slots not in the booked list, kept in day order.
     */
    List<String> freeSlots;
    /**
     * The picker is configured and initialised only once. Later setCalendar calls just move it to
     * the server date.
     */
    boolean calendarInitiatedBefore;
    /**
     * Gate for the book button. It is true only when the last time-spinner build found at least
     * one slot that fits the service.
     */
    boolean possibleBookingSlotsAvailable;
    /**
     * Set by any date selection. When a service is first chosen and this is still false, server
     * today is selected automatically.
     */
    boolean userClickedADateAtLeastOnce = false;
    /**
     * Set on each date change so the first listener delivery for that date counts as the initial
     * load and raises no "slots changed" warning.
     */
    boolean flagUserClickingDate = true;
    /**
     * Set once this customer's booking is confirmed, so the listener firing on that write shows no
     * warning.
     */
    boolean bookingDone = false;
    boolean suitableSlotsAvailable = false;
    /**
     * True when the next weekday has a range opening at 00:00, so a service may run past midnight.
     */
    private boolean possibleOverMidnightAfter;
    /**
     * True when the previous weekday has a range closing at 24:00, so a booking from that day may
     * spill into this one.
     */
    private boolean possibleOverMidnightBefore;
    /**
     * Stops the search once the first next-day booking has been found.
     */
    private boolean dayAfterCheckFinished;
    /**
     * Free slots from the next day's midnight up to its first booking.
     * canServiceFitIfStartedInThisSlot uses it at 23:45.
     */
    private int availableSlotsTheDayAfter;
    /**
     * First booking found on the next day while walking the snapshot. Its start ends the run of
     * free slots after midnight.
     */
    BookedSlotBarber firstBookedSlotForDayAfter;
    /**
     * Query and listener are kept so the listener can be detached on a date change and in
     * onDestroy.
     */
    private Query busySlotsQuery;
    private ValueEventListener busySlotsListener;


    // Sub Views
    HorizontalPicker calendar;
    TextView barberName;
    ImageView bookBtn;
    ImageView backBtn;
    TextView duration;
    TextView serviceDescription;
    Spinner timeSpinner;
    TextView noSlotsAvailable;
    TextView street;
    TextView areaCity;
    Spinner servicesSpinner;
    TextView selectServiceFirst;
    /**
     * Shown when the barber's bookings change while a date is on screen.
     */
    TextView slotsChangedWarning;
    ScrollView scrollView;
    /**
     * Spinner shown while any server call or booking step is in progress.
     */
    ProgressBar loadingAnim;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Views are bound before loadData because loadData writes into them. The calendar is set
        // up in onResume, which runs on every return to the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_barber);
        com.crashlytics.android.Crashlytics.log("BookBarberActivity onCreate()");
        findByID();
        loadData();
    }

    @Override
    protected void onResume() {
        // The server time is fetched again on each resume, so the picker's first day follows the
        // server's date, not the device clock.
        super.onResume();
        com.crashlytics.android.Crashlytics.log("BookBarberActivity onResume()");
        setCalendar();
    }

    //***********************************************************************************************

    // FindByIDs, Listeners, loadData
    public void findByID(){
        backBtn=findViewById(R.id.backBtn);
        barberName=findViewById(R.id.barberNameTxt);
        street=findViewById(R.id.streetTxt);
        areaCity=findViewById(R.id.areaCityTxt);
        servicesSpinner=findViewById(R.id.servicesSpinner);
        duration=findViewById(R.id.durationTxt);
        serviceDescription=findViewById(R.id.serviceDescriptionTxt);
        calendar=findViewById(R.id.calendar_view);
        timeSpinner=findViewById(R.id.timeSpinner);
        noSlotsAvailable=findViewById(R.id.noSlotsAvailableTxt);
        selectServiceFirst=findViewById(R.id.plzSelectServiceTxt);
        bookBtn=findViewById(R.id.bookBtn);
        slotsChangedWarning=findViewById(R.id.slotsChangedWarningTxt);
        scrollView=findViewById(R.id.bookingActivityScrollView);
        loadingAnim=findViewById(R.id.loadingAnim);

        // Back closes the screen with no other cleanup. onDestroy detaches the bookings listener.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                com.crashlytics.android.Crashlytics.log("BookBarberActivity finished");
            }
        });

        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Booking needs a picked date, a real service (not the prompt) and at least one
                // fitting start slot. Otherwise the tap does nothing.
                if (selectedDate==null || selectedService==null || !possibleBookingSlotsAvailable){
                    return;
                }
                // The progress dialog stays up across the chained calls. Failure branches below
                // close it before showing a message.
                SystemManager.showProgressDialog(BookBarberActivity.this,getString(R.string.booking_in_progress),getString(R.string.please_wait));
                // Server time is fetched first. The booking proceeds only when response.isSuccessful() holds;
                // otherwise the no-internet dialog is shown.
                FirebaseNetworkManager.getRealDateTime(new retrofit2.Callback<RealDateTime>() {
                    @Override
                    public void onFailure(retrofit2.Call<RealDateTime> call, Throwable t) {
                        SystemManager.destroyProgressDialog();
                        SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                    }

                    @Override
                    public void onResponse(retrofit2.Call<RealDateTime> call, Response<RealDateTime> response) {
                        if(response.isSuccessful()){
                            // Only the success of this call is used. initializeBookingTransactions
                            // fetches server time again and uses that value.
                            initializeBookingTransactions(v);
                        }
                        else{
                            // problem
                            SystemManager.destroyProgressDialog();
                            SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                        }
                    }
                });

            }
        });
    }
    public void loadData(){
        // The slot table depends only on SystemManager.slotDuration, so it is built once per
        // activity instance.
        if (generalSlotsListFor24Hrs==null){
            generateGeneralSlotsListFor24Hrs();
        }
        // Each line dereferences SystemManager.chosenBarber, so it must be set before this screen
        // opens.
        barberName.setText(SystemManager.chosenBarber.getFirstName() + " " + SystemManager.chosenBarber.getLastName());
        street.setText(SystemManager.chosenBarber.getAddress().getStreetName());
        // An app language of "en" picks the English area and city names. Any other value picks the
        // Arabic ones.
        if (SystemManager.appLanguage.equals("en")) {
            areaCity.setText(SystemManager.chosenBarber.getAddress().getArea().getAreaEnglish() + ", "
                    + SystemManager.chosenBarber.getAddress().getCity().getCityEnglish());
        }
        else {
            areaCity.setText(SystemManager.chosenBarber.getAddress().getArea().getAreaArabic()+", "
                    +SystemManager.chosenBarber.getAddress().getCity().getCityArabic());
        }
        loadServicesSpinner();
    }
    /**
     * Position 0 holds a prompt, so barber service i sits at spinner position i + 1.
     */
    public void loadServicesSpinner(){
        // Services Array List
        List<String> servicesList = new ArrayList<>();
        servicesList.add(getString(R.string.select_service_spinner_first_item));
        for (int i=0;i<SystemManager.chosenBarber.getServices().size();i++){
            servicesList.add(SystemManager.chosenBarber.getServices().get(i).getTitle());
        }
        // Data Adapter
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, servicesList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is replaced outright, so a reload after a past-time booking attempt starts
        // again from the prompt.
        servicesSpinner.setAdapter(null);
        servicesSpinner.setAdapter(dataAdapter);
        // Setting Listener
        servicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 maps the spinner position back to the barber's service list,
                // skipping the prompt.
                if (position!=0){
                    selectedService=SystemManager.chosenBarber.services.get(position-1);
                    duration.setText(selectedService.getDuration()+" "+getString(R.string.min_));
                    serviceDescription.setText(selectedService.getDescription());
                    // Re-running date selection rebuilds the slots, because how many starts fit
                    // depends on the new service's slot count.
                    if (selectedDate!=null){
                        onDateSelected(new org.joda.time.DateTime(selectedDate).withTimeAtStartOfDay());
                    }
                    // The first service chosen before any date is picked selects the server's
                    // current day.
                    if (!userClickedADateAtLeastOnce){
                        userClickedADateAtLeastOnce=true;
                        FirebaseNetworkManager.getRealDateTime(new retrofit2.Callback<RealDateTime>() {
                            @Override
                            public void onFailure(retrofit2.Call<RealDateTime> call, Throwable t) {
                                SystemManager.destroyProgressDialog();
                                SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                            }

                            @Override
                            public void onResponse(retrofit2.Call<RealDateTime> call, Response<RealDateTime> response) {
                                if(response.isSuccessful()){
                                    org.joda.time.DateTime dateTime=new org.joda.time.DateTime(response.body().getTime());
                                    // Clearing minutes, seconds, milliseconds and then the hour
                                    // gives midnight. Example: 14:37:12.500 becomes 00:00:00.000
                                    // of the same day, in the zone Joda-Time uses by default.
                                    dateTime=dateTime.minuteOfHour().setCopy(0).withSecondOfMinute(0).withMillisOfSecond(0);
                                    dateTime=dateTime.hourOfDay().setCopy(0);
                                    onDateSelected(dateTime);
                                }
                                else{
                                    // problem
                                    SystemManager.destroyProgressDialog();
                                    SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                                }
                            }
                        });
                    }
                }
                else{
                    // Choosing the prompt clears the service, and loadTimeSpinner then empties the
                    // time spinner and shows the select-service hint.
                    selectedService=null;
                    loadTimeSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
    public void loadTimeSpinner(){
        // With a service set, this runs only after generateFreeSlotsList, because
        // getSlotsThatCanBeBooked reads freeSlots.
        if (selectedService==null){
            timeSpinner.setAdapter(null);
            selectServiceFirst.setVisibility(View.VISIBLE);
            return;
        }
        selectServiceFirst.setVisibility(View.INVISIBLE);
        final List<String> possibleBookingSlots = getSlotsThatCanBeBooked();
        // An empty list still gets an adapter, so the spinner shows nothing and the book button
        // stays blocked.
        if (possibleBookingSlots.size()==0){
            possibleBookingSlotsAvailable=false;
            noSlotsAvailable.setVisibility(View.VISIBLE);
        }
        else{
            possibleBookingSlotsAvailable=true;
            noSlotsAvailable.setVisibility(View.INVISIBLE);
        }
        // Data Adapter
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, possibleBookingSlots);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(dataAdapter);
        // Setting Listener
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item position indexes straight into the list captured when the adapter was
                // built.
                String chosenSlot=possibleBookingSlots.get(position);
                // Slot strings are "HH:mm": characters 0-1 are the hour and 3-4 the minutes.
                // Example: "09:30" gives 9 and 30.
                String hourStr=chosenSlot.substring(0,0+2);
                String minuteStr=chosenSlot.substring(3,3+2);
                // The deprecated Date setters change selectedDate in place in the device time
                // zone. Seconds stay zero from the midnight start.
                selectedDate.setHours(Integer.parseInt(hourStr));
                selectedDate.setMinutes(Integer.parseInt(minuteStr));
                // calculate endTime
                long duration=selectedService.getDuration();
                long startTimeLong=selectedDate.getTime();
                // The duration is in minutes and becomes milliseconds. Example: 45 minutes is
                // 45*60*1000 = 2,700,000 ms, so a 09:30 start ends at 10:15.
                long endTimeLong=startTimeLong+(duration*60*1000);
                endTime=new Date(endTimeLong);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    //***********************************************************************************************

    // Generate Slots Lists
    public void generateGeneralSlotsListFor24Hrs() {
        // An English locale keeps the digits ASCII under any device language. indexOf lookups
        // against stored "HH:mm" times depend on that.
        Locale locale=new Locale("en");
        List<Integer> hours=new ArrayList<>();
        List<Integer> minutes=new ArrayList<>();
        generalSlotsListFor24Hrs=new ArrayList<>();
        for (int i=0;i<24;i++){
            hours.add(i);
        }
        // Minutes step by SystemManager.slotDuration. A step of 15 gives 00, 15, 30 and 45 per
        // hour, and 96 entries from 00:00 to 23:45.
        for (int j=0;j<60;j=j+SystemManager.slotDuration){
            minutes.add(j);
        }
        // Hours form the outer loop, so list order is time order. Index ranges elsewhere treat
        // consecutive indexes as consecutive slots.
        for (int i=0;i<hours.size();i++){
            for (int j=0;j<minutes.size();j++){
                String hourStr=String.format(locale,"%02d",hours.get(i));
                String minuteStr=String.format(locale,"%02d",minutes.get(j));
                generalSlotsListFor24Hrs.add(hourStr+":"+minuteStr);
            }
        }
    }
    public void getSlotsListForSelectedDay(){
        slotsListForSelectedDay=new ArrayList<>();
        // The working-hours key is the weekday number from Date.getDay() (0 = Sunday to 6 =
        // Saturday) plus " d", e.g. "2 d" for Tuesday. onDateSelected calls this only when that
        // key has a list.
        List<WorkingHrs> todaySlots = SystemManager.chosenBarber.getWorkingHrsMap().get(selectedDate.getDay()+" d");
        for (int i = 0; i < todaySlots.size(); i++) {
            String openingTime = todaySlots.get(i).getOpeningTime();
            String closingTime = todaySlots.get(i).getClosingTime();
            // The slot table has no "24:00", so a close at midnight maps to the end of the table.
            // The closing time itself is not a slot: 09:00 to 10:00 adds 09:00, 09:15, 09:30 and
            // 09:45.
            int indexOfOpeningTime = generalSlotsListFor24Hrs.indexOf(openingTime);
            int indexOfClosingTime = closingTime.equals("24:00") ? generalSlotsListFor24Hrs.size() : generalSlotsListFor24Hrs.indexOf(closingTime);
            for (int j = indexOfOpeningTime; j < indexOfClosingTime; j++) {
                slotsListForSelectedDay.add(generalSlotsListFor24Hrs.get(j));
            }
        }
    }

    //***********************************************************************************************

    // Calendar Stuff
    public void setCalendar(){
        // The picker's first day comes from server time. If the time cannot be fetched, the screen
        // closes after the no-internet dialog.
        loadingAnim.setVisibility(View.VISIBLE);
        FirebaseNetworkManager.getRealDateTime(new retrofit2.Callback<RealDateTime>() {
            @Override
            public void onFailure(retrofit2.Call<RealDateTime> call, Throwable t) {
                SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                finish();
                com.crashlytics.android.Crashlytics.log("BookBarberActivity finished");
            }

            @Override
            public void onResponse(retrofit2.Call<RealDateTime> call, Response<RealDateTime> response) {
                if(response.isSuccessful()){
                    long realTime=response.body().getTime();
                    org.joda.time.DateTime realDate=new org.joda.time.DateTime(realTime);
                    // Later calls only move the picker to the server date and keep seven days from
                    // offset 0. The first call also sets colour, hides the today button, registers
                    // this listener and runs init before setting the date.
                    if (calendarInitiatedBefore){
                        calendar.setDate(realDate);
                        calendar.setDays(7);
                        calendar.setOffset(0);
                    }
                    else{
                        calendar.setDays(7);
                        calendar.setOffset(0);
                        calendar.setDateSelectedColor(getResources().getColor(R.color.colorAccent));
                        calendar.showTodayButton(false);
                        calendar.setListener(BookBarberActivity.this);
                        calendar.init();
                        calendar.setDate(realDate);
                        calendarInitiatedBefore=true;
                    }
                    loadingAnim.setVisibility(View.GONE);
                }
                else{
                    SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                    finish();
                    com.crashlytics.android.Crashlytics.log("BookBarberActivity finished");
                }
            }
        });
    }
    @Override
    public void onDateSelected(org.joda.time.DateTime dateSelected) {
        // Runs for picker taps, for service changes (with midnight of the current date) and for
        // the automatic server-today pick.
        Log.e("selected", dateSelected.toString());
        // Next-day overnight state is reset, because the listener rebuilds it for the new date.
        firstBookedSlotForDayAfter=null;
        availableSlotsTheDayAfter=0;
        dayAfterCheckFinished=false;
        flagUserClickingDate=true;
        userClickedADateAtLeastOnce=true;
        selectedDate=dateSelected.toDate();
        // A weekday with no working-hours entry has no slots. The time spinner is cleared and the
        // no-slots text shown, with no booking data fetched.
        if (SystemManager.chosenBarber.getWorkingHrsMap().get(selectedDate.getDay()+" d")!=null){
            noSlotsAvailable.setVisibility(View.INVISIBLE);
            suitableSlotsAvailable=true;
            // A fresh booked list per date. The listener below appends to it on each delivery.
            bookedSlotsListForSelectedDay=new ArrayList<>();
            // Both overnight flags and the day's slot list are set before the listener is
            // attached, because its callback reads them.
            possibleOverMidnightBefore=isOverMidnightBeforePossible();
            possibleOverMidnightAfter=isOverMidnightAfterPossible();
            getSlotsListForSelectedDay();
            getBusySlotsOfSelectedDate();
        }
        else{
            timeSpinner.setAdapter(null);
            noSlotsAvailable.setVisibility(View.VISIBLE);
            suitableSlotsAvailable=false;
        }
    }

    //***********************************************************************************************

    // Busy Slots Logic
    public void getBusySlotsOfSelectedDate(){
        // The query matches the barber's node by key. Its child nodes are bookings keyed by start
        // time, which is how uploadBookedSlot writes them.
        loadingAnim.setVisibility(View.VISIBLE);
        // Only the listener for the current date stays attached; onDestroy removes it.
        if (busySlotsListener!=null) busySlotsQuery.removeEventListener(busySlotsListener);
        busySlotsQuery=SystemManager.mBookedSlotsBarberNodeReference.orderByKey().equalTo(SystemManager.chosenBarber.getUid());
        busySlotsListener=busySlotsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Only deliveries after the first for this date count as changes, and none after
                // this customer's own booking has succeeded.
                if (!flagUserClickingDate && !bookingDone){
                    slotsChangedWarning.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
                flagUserClickingDate=false;
                if (dataSnapshot.exists()){
                    for (com.google.firebase.database.DataSnapshot datesNode : dataSnapshot.getChildren()){
                        for (com.google.firebase.database.DataSnapshot bookingNode : datesNode.getChildren()){
                            BookedSlotBarber bookedSlotBarber=bookingNode.getValue(BookedSlotBarber.class);
                            // A booking starting on the selected calendar day marks its slots from
                            // start to end.
                            if (checkIfDateAreTheSame(selectedDate,new Date(bookedSlotBarber.getStartTime()))) {
                                String startTime = bookedSlotBarber.getStartTimeString();
                                String endTime = bookedSlotBarber.getEndTimeString();
                                markAsBooked(startTime,endTime);
                            }
                            // A previous-day booking may run past midnight into this day's first
                            // slots.
                            if (possibleOverMidnightBefore){
                                if (checkIfDateIsDayBefore(selectedDate,new Date(bookedSlotBarber.getStartTime()))){
                                    markAsBookedForSlotsOverNightFromDayBefore(bookedSlotBarber);
                                }
                            }
                            // Only the first next-day booking found is kept. Its start limits how
                            // far a late service can run past midnight.
                            if (possibleOverMidnightAfter && !dayAfterCheckFinished){
                                if (checkIfDateIsDayAfter(selectedDate,new Date(bookedSlotBarber.getStartTime()))){
                                    firstBookedSlotForDayAfter=bookedSlotBarber;
                                    dayAfterCheckFinished=true;
                                }
                            }
                        }
                    }
                }
                // Order matters: the next-day count must be ready before the time spinner is
                // built, which happens at the end of the past-slot step.
                setTomorrowSlotsforOverNight();
                markAsBookedForPastSlotsOfTheDay();
            }
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                // On a cancelled read the spinner stops and a generic error toast appears. The
                // slot lists stay as they were.
                loadingAnim.setVisibility(View.GONE);
                Toast.makeText(BookBarberActivity.this,R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }
    public void markAsBooked(String startTime,String endTime){
        // An end not found in the table gives -1. It never equals j, so marking then runs to the
        // last slot of the day.
        int indexOfStartTime = generalSlotsListFor24Hrs.indexOf(startTime);
        int indexOfEndTime = generalSlotsListFor24Hrs.indexOf(endTime);
        // The end time is exclusive. 10:00 to 10:45 marks 10:00, 10:15 and 10:30, so the next
        // booking may start at 10:45. One that ends after midnight marks up to 23:45.
        for (int j = indexOfStartTime; j!= indexOfEndTime && j<generalSlotsListFor24Hrs.size(); j++) {
            bookedSlotsListForSelectedDay.add(generalSlotsListFor24Hrs.get(j));
        }
    }
    public void markAsBookedForPastSlotsOfTheDay(){
        // Server time decides which slots are past, so a wrong device clock does not change the
        // result.
        loadingAnim.setVisibility(View.VISIBLE);
        FirebaseNetworkManager.getRealDateTime(new retrofit2.Callback<RealDateTime>() {
            @Override
            public void onFailure(retrofit2.Call<RealDateTime> call, Throwable t) {
                SystemManager.destroyProgressDialog();
                SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                finish();
                com.crashlytics.android.Crashlytics.log("BookBarberActivity finished");
            }

            @Override
            public void onResponse(retrofit2.Call<RealDateTime> call, Response<RealDateTime> response) {
                if(response.isSuccessful()){
                    long timeNow=response.body().getTime();
                    // selectedDate is midnight of the chosen day, or a slot start on it. Server
                    // time at or after it means the day has begun, so past slots are marked.
                    if (timeNow>=selectedDate.getTime()){
                        Date nowDate=new Date(timeNow);
                        // Slots are compared as minutes since midnight. Example: at 14:37 (877
                        // minutes), 14:30 (870) is marked and 14:45 (885) stays. A slot equal to
                        // the current minute is not marked, because the test is strict.
                        int minutesInDayNow=(nowDate.getHours()*60)+(nowDate.getMinutes());
                        for (int i=0;i<slotsListForSelectedDay.size();i++){
                            String currentSlotTime=slotsListForSelectedDay.get(i);
                            int currentSlotHrs=Integer.parseInt(currentSlotTime.substring(0,0+2));
                            int currentSlotMins=Integer.parseInt(currentSlotTime.substring(3,3+2));
                            int minutesInCurrentSlot=(currentSlotHrs*60)+currentSlotMins;
                            if (minutesInDayNow>minutesInCurrentSlot){
                                bookedSlotsListForSelectedDay.add(slotsListForSelectedDay.get(i));
                            }
                        }
                    }
                    // The free list and the time spinner are built only here, after all marking
                    // for this delivery is done.
                    generateFreeSlotsList();
                    loadTimeSpinner();
                    loadingAnim.setVisibility(View.GONE);
                }
                else{
                    SystemManager.destroyProgressDialog();
                    SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                    finish();
                    com.crashlytics.android.Crashlytics.log("BookBarberActivity finished");
                }
            }
        });
    }

    //***********************************************************************************************

    // Free Slots Logic
    private void generateFreeSlotsList(){
        // Filtering the day's slot list keeps day order and drops everything closing hours
        // exclude.
        freeSlots=new ArrayList<>();
        for (int i=0;i<slotsListForSelectedDay.size();i++){
            if (!bookedSlotsListForSelectedDay.contains(slotsListForSelectedDay.get(i))){
                freeSlots.add(slotsListForSelectedDay.get(i));
            }
        }
    }
    private List<String> getSlotsThatCanBeBooked(){
        List<String> slotsThatCanBeBooked=new ArrayList<>();
        // Candidates are tested in day order, so the time spinner lists fitting starts in that
        // order.
        for (int i=0;i<freeSlots.size();i++){
            if (canServiceFitIfStartedInThisSlot(freeSlots.get(i))){
                slotsThatCanBeBooked.add(freeSlots.get(i));
            }
        }
        return slotsThatCanBeBooked;
    }
    /**
     * Counts free slots in sequence from the candidate start towards the end of the day until the
     * service's slot count is reached; a slot that is not free ends the count. At 23:45 (the last
     * entry) the remainder may spill into the next day's free run. Example: the service needs 4
     * slots and 23:30 and 23:45 are free, so the counter is 2 and 2 remain; it fits if
     * availableSlotsTheDayAfter is at least 2.
     */
    private boolean canServiceFitIfStartedInThisSlot(String slotPossibleStartDate){
        // The service's length is in slots, not minutes.
        int slotsNeededForServiceCycle=selectedService.getSlots();
        int freeSeqSlotCounter=0;
        // Counting walks the table from the candidate, so only slots that are consecutive in time
        // count as one run.
        int indexOfPossibleStartSlot=generalSlotsListFor24Hrs.indexOf(slotPossibleStartDate);
        for (int i=indexOfPossibleStartSlot;i<generalSlotsListFor24Hrs.size();i++){
            // A slot outside opening hours is never in freeSlots, so closing time ends a run just
            // as a booking does.
            if (freeSlots.contains(generalSlotsListFor24Hrs.get(i))){
                freeSeqSlotCounter++;
                // At the last table entry the run cannot go on within the day. If the next day's
                // midnight run covers the rest, the service fits. Otherwise the loop ends and the
                // method returns false.
                if (generalSlotsListFor24Hrs.get(i).equals("23:45")){
                    int remainingSlots=(slotsNeededForServiceCycle-freeSeqSlotCounter);
                    if (remainingSlots<=availableSlotsTheDayAfter) return true;
                }

            }
            else return false;
            // Example with 15-minute slots: a 3-slot service starting 10:00 fits when 10:00, 10:15
            // and 10:30 are free. The count reaches 3 at 10:30.
            if (freeSeqSlotCounter==slotsNeededForServiceCycle){
                return true;
            }

        }
        return false;
    }

    //***********************************************************************************************

    // Over Night Logic
    private boolean isOverMidnightBeforePossible(){
        // Weekday numbers wrap backwards: Sunday (0) looks at Saturday (6).
        int dayBefore;
        if (selectedDate.getDay()==0)
            dayBefore=6;
        else
            dayBefore=selectedDate.getDay()-1;
        List<WorkingHrs> dayBeforeSlots = SystemManager.chosenBarber.workingHrsMap.get(dayBefore+" d");
        int dayBeforeSlotsSize=0;
        if (dayBeforeSlots!=null)
            dayBeforeSlotsSize=dayBeforeSlots.size();
        // Any range of the previous weekday that closes at "24:00" is enough. A missing entry
        // gives size 0 and false.
        for (int i = 0; i < dayBeforeSlotsSize; i++) {
            String closingTime = dayBeforeSlots.get(i).getClosingTime();
            if (closingTime.equals("24:00")){
                return true;
            }
        }
        return false;
    }
    private boolean isOverMidnightAfterPossible(){
        // Weekday numbers wrap forwards: Saturday (6) looks at Sunday (0).
        int dayAfter;
        if (selectedDate.getDay()==6)
            dayAfter=0;
        else
            dayAfter=selectedDate.getDay()+1;
        List<WorkingHrs> dayAfterSlots = SystemManager.chosenBarber.workingHrsMap.get(dayAfter+" d");
        int dayAfterSlotsSize=0;
        if (dayAfterSlots!=null)
            dayAfterSlotsSize=dayAfterSlots.size();
        // Any range of the next weekday that opens at "00:00" is enough. A missing entry gives
        // false.
        for (int i = 0; i < dayAfterSlotsSize; i++) {
            String openingTime = dayAfterSlots.get(i).getOpeningTime();
            if (openingTime.equals("00:00")){
                return true;
            }
        }
        return false;
    }
    private void markAsBookedForSlotsOverNightFromDayBefore(BookedSlotBarber bookedSlotBarber){
        long startTimeLong=bookedSlotBarber.getStartTime();
        long endTimeLong=bookedSlotBarber.getEndTime();
        // Only bookings whose end falls on the calendar day after their start, i.e. that cross
        // midnight, affect this day.
        if (checkIfDateIsDayBefore(new Date(endTimeLong),new Date(startTimeLong))){
            String endTime=bookedSlotBarber.getEndTimeString();
            int i=0;
            // Marks the day's slots from the first one until one reaches the booking's end.
            // Example: a booking from 23:30 to 00:30 on a day opening at 00:00 marks 00:00 and
            // 00:15, then stops at 00:30.
            while (true){
                // "HH:mm" strings sort as times; a day that opens after the end has nothing to mark.
                if (i==slotsListForSelectedDay.size() || slotsListForSelectedDay.get(i).compareTo(endTime)>=0){
                    break;
                }
                else{
                    bookedSlotsListForSelectedDay.add(slotsListForSelectedDay.get(i));
                    i++;
                }
            }
        }

    }
    private void setTomorrowSlotsforOverNight(){
        int i=0;

        // The first next-day booking's start must be a table entry. The loop counts table slots
        // before it, starting from 00:00.
        if (firstBookedSlotForDayAfter!=null){
            while (true){
                if (generalSlotsListFor24Hrs.get(i).equals(firstBookedSlotForDayAfter.getStartTimeString())){
                    break;
                }
                i++;
            }
            // Example with 15-minute slots: a first booking at 01:00 is at index 4, so four slots
            // after midnight are free.
            availableSlotsTheDayAfter=i;
        }
        else{
            // 96 = 24 hours * 4 slots, meaning the whole next day is open to an overnight service,
            // when the next day opens at midnight; otherwise nothing may run past midnight.
            availableSlotsTheDayAfter=possibleOverMidnightAfter ? 96 : 0;
        }
    }

    //***********************************************************************************************

    // Booking Transaction
    public void initializeBookingTransactions(final View v){
        // Copies are taken before any network call, so the booking written uses the times on
        // screen at the tap. endTime must already be set by the time spinner.
        selectedDateLocked=new Date(selectedDate.getTime());
        endTimeLocked=new Date(endTime.getTime());
        FirebaseNetworkManager.getRealDateTime(new retrofit2.Callback<RealDateTime>() {
            @Override
            public void onFailure(retrofit2.Call<RealDateTime> call, Throwable t) {
                // problem
                SystemManager.destroyProgressDialog();
                SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
            }

            @Override
            public void onResponse(retrofit2.Call<RealDateTime> call, Response<RealDateTime> response) {
                if(response.isSuccessful()){
                    long timeNow=response.body().getTime();
                    // The fresh server time decides whether the chosen start has already passed.
                    checksBeforeBookingTransaction(v,timeNow);
                }
                else{
                    // problem
                    SystemManager.destroyProgressDialog();
                    SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.no_internet_title),getString(R.string.no_internet_msg));
                }
            }
        });
    }
    public void checksBeforeBookingTransaction(final View v, long timeNow){
        // A start already past resets the service, picker and spinners and tells the user. Nothing
        // is written.
        if (selectedDate.before(new Date(timeNow))){
            // selected date passed
            selectedService=null;
            selectServiceFirst.setVisibility(View.VISIBLE);
            setCalendar();
            loadData();
            SystemManager.destroyProgressDialog();
            Toast.makeText(BookBarberActivity.this,R.string.time_already_passed, Toast.LENGTH_LONG).show();
            return;
        }

        // A single read of the customer's own bookings across all salons checks for a clash before
        // anything is written to the barber's node.
        SystemManager.mBookedSlotsCustomerNodeReference.orderByKey().equalTo(SystemManager.customer.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    boolean keepGoing=true;
                    outerloop:
                    for (com.google.firebase.database.DataSnapshot dateNode: dataSnapshot.getChildren()){
                        for (com.google.firebase.database.DataSnapshot bookingNode : dateNode.getChildren()){
                            BookedSlotCustomer bookedSlotCustomer = bookingNode.getValue(BookedSlotCustomer.class);
                            long existingBookFrom=bookedSlotCustomer.getStartTime();
                            long existingBookUntil=bookedSlotCustomer.getEndTime();
                            long chosenBookFrom=selectedDate.getTime();
                            long chosenBookUntil=endTime.getTime();
                            // Four cases mean a clash: same start or end; new start inside the
                            // existing booking; new booking starting earlier and ending inside it;
                            // or new booking enclosing it. Example: existing 10:00-11:00 and new
                            // 09:30-10:30 clash by the third case. A new 09:00-10:00 matches none
                            // and is allowed.
                            if (existingBookFrom==chosenBookFrom||existingBookUntil==chosenBookUntil){
                                keepGoing=false;
                                // Error already booked another salon at same time
                                Toast.makeText(BookBarberActivity.this,R.string.have_booking_in_another_salon_at_same_time, Toast.LENGTH_LONG).show();
                                // The labelled break stops both loops at the first clash, so only
                                // one toast is shown.
                                break outerloop;
                            }
                            else if (chosenBookFrom>existingBookFrom && chosenBookFrom<existingBookUntil){
                                keepGoing=false;
                                // Error already booked another salon at same time
                                Toast.makeText(BookBarberActivity.this,R.string.have_booking_in_another_salon_at_same_time, Toast.LENGTH_LONG).show();
                                break outerloop;
                            }
                            else if (chosenBookFrom<existingBookFrom && chosenBookUntil<existingBookUntil &&  chosenBookUntil>existingBookFrom){
                                keepGoing=false;
                                // Error already booked another salon at same time
                                Toast.makeText(BookBarberActivity.this,R.string.have_booking_in_another_salon_at_same_time, Toast.LENGTH_LONG).show();
                                break outerloop;
                            }
                            else if (chosenBookFrom<existingBookFrom && chosenBookUntil>existingBookUntil){
                                keepGoing=false;
                                // Error already booked another salon at same time
                                Toast.makeText(BookBarberActivity.this,R.string.have_booking_in_another_salon_at_same_time, Toast.LENGTH_LONG).show();
                                break outerloop;
                            }
                        }
                    }
                    if (keepGoing){
                        // will upload booked slot
                        uploadBookedSlot(v);
                    }
                    else{
                        SystemManager.destroyProgressDialog();
                        // On a clash the dialog closes and booking stops. The user stays on the
                        // screen to pick another time.
                        return;
                    }
                }
                else{
                    // will upload booked slot
                    uploadBookedSlot(v);
                }
            }
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                SystemManager.destroyProgressDialog();
                Toast.makeText(BookBarberActivity.this,R.string.error, Toast.LENGTH_LONG).show();
            }
        });

    }

    //***********************************************************************************************

    // Upload booking slot
    public void uploadBookedSlot(final View v){
        loadingAnim.setVisibility(View.VISIBLE);
        // Both times come from the locked copies, so they match the key used below and in the
        // customer's copy.
        final BookedSlotBarber bookedSlotBarber = new BookedSlotBarber(
                SystemManager.customer.getUid(),
                SystemManager.customer.getFirstName()+" "+SystemManager.customer.getLastName(),
                selectedDateLocked.getTime(),
                endTimeLocked.getTime(),
                SystemManager.convertDateToDateStringEnglish(selectedDateLocked),
                SystemManager.convertDateToTimeStringEnglish(selectedDateLocked),
                SystemManager.convertDateToTimeStringEnglish(endTimeLocked),
                selectedService.getDuration(),
                selectedService.getSlots(),
                selectedService
        );
        // The transaction runs on the barber's whole bookings node, so the overlap check and the
        // write happen together against the latest server data.
        SystemManager.mBookedSlotsBarberNodeReference.child(SystemManager.chosenBarber.getUid()).runTransaction(new com.google.firebase.database.Transaction.Handler() {
            @Override
            public com.google.firebase.database.Transaction.Result doTransaction(MutableData mutableData) {
                // Looks for an existing booking that overlaps the new one, including one that
                // started earlier and still runs at the new start. Any overlap ends the
                // transaction before anything is written.
                for (MutableData bookingNode : mutableData.getChildren()){
                    BookedSlotBarber existing=bookingNode.getValue(BookedSlotBarber.class);
                    // Ranges are half-open. Existing 10:00-10:45 and new 10:45-11:30 do not
                    // overlap, because 10:45 > 10:45 is false. New 10:30-11:15 does overlap.
                    if (existing.getStartTime()<bookedSlotBarber.getEndTime() && existing.getEndTime()>bookedSlotBarber.getStartTime()){
                        // The alert is posted to the UI thread because dialogs must be shown from
                        // there.
                        BookBarberActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SystemManager.showAlertDialog(BookBarberActivity.this,getString(R.string.booking_incomplete_title),getString(R.string.booking_incomplete_msg));
                            }
                        });
                        return com.google.firebase.database.Transaction.abort();
                    }
                }
                // Barber bookings are keyed by the start time in milliseconds, as a string. This
                // is the key onComplete looks up.
                mutableData.child(String.valueOf(selectedDateLocked.getTime())).setValue(bookedSlotBarber);
                return com.google.firebase.database.Transaction.success(mutableData);
            }

            @Override
            public void onComplete(com.google.firebase.database.DatabaseError databaseError, boolean commit, com.google.firebase.database.DataSnapshot dataSnapshot) {
                // After the transaction the committed node is read back. The booking stored at
                // this start key must carry this customer's uid, or the slot went to someone else.
                if (databaseError==null){
                    if (dataSnapshot.exists()){
                        BookedSlotBarber bookedSlotBarber=null;
                        for (com.google.firebase.database.DataSnapshot bookingNode : dataSnapshot.getChildren()){
                            String selectedDateMillies=String.valueOf(selectedDateLocked.getTime());
                            // The key is compared as a string of start milliseconds, the same form
                            // doTransaction wrote.
                            if (bookingNode.getKey().equals(selectedDateMillies)){
                                bookedSlotBarber=bookingNode.getValue(BookedSlotBarber.class);
                            }
                        }
                        if (bookedSlotBarber==null || !bookedSlotBarber.getCustomerUid().equals(SystemManager.customer.getUid())){
                            SystemManager.destroyProgressDialog();
                            loadingAnim.setVisibility(View.GONE);
                            Snackbar snackbar= Snackbar.make(v,R.string.slot_just_booked_by_someone_else, Snackbar.LENGTH_LONG);
                            snackbar.setAction("Action",null);
                            snackbar.show();
                            return;
                        }
                        // Set before the writes below, so the bookings listener firing on them
                        // shows no slots-changed warning.
                        bookingDone=true;
                        slotsChangedWarning.setVisibility(View.INVISIBLE);
                        final BookedSlotCustomer bookedSlotCustomer= new BookedSlotCustomer(
                                SystemManager.chosenBarber.getUid(),
                                SystemManager.chosenBarber.getFirstName()+" "+SystemManager.chosenBarber.getLastName(),
                                SystemManager.chosenBarber.getAddress().getSalonName(),
                                selectedDateLocked.getTime(),
                                endTimeLocked.getTime(),
                                SystemManager.convertDateToDateStringEnglish(selectedDateLocked),
                                SystemManager.convertDateToTimeStringEnglish(selectedDateLocked),
                                SystemManager.convertDateToTimeStringEnglish(endTimeLocked),
                                selectedService.getDuration(),
                                selectedService.getSlots(),
                                selectedService
                        );
                        // The customer's copy uses the same start-millisecond key. Its write is
                        // not awaited before moving on.
                        SystemManager.mBookedSlotsCustomerNodeReference.child(SystemManager.customer.getUid())
                                .child(String.valueOf(selectedDateLocked.getTime())).setValue(bookedSlotCustomer);
                        // The barber is notified with the locked times and the service title.
                        FCMNetworkManager.sendRequestFCMToBarber(v.getContext(),selectedDateLocked.getTime(),endTimeLocked.getTime(),selectedService.getTitle());
                        Intent intent=new Intent(BookBarberActivity.this,MyBookingsActivity.class);
                        SystemManager.destroyProgressDialog();
                        loadingAnim.setVisibility(View.GONE);
                        // MyBookingsActivity is started and this screen finished, so Back does not
                        // return to a completed booking form.
                        startActivity(intent);
                        finish();
                        com.crashlytics.android.Crashlytics.log("BookBarberActivity finished");

                    }
                }
                else{
                    // A transaction error leaves nothing confirmed. The dialog closes and a
                    // generic error snackbar appears, and the screen stays open to try again.
                    SystemManager.destroyProgressDialog();
                    Snackbar snackbar= Snackbar.make(v,R.string.error, Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action",null);
                    snackbar.show();
                }
            }
        });
    }

    //***********************************************************************************************

    // Util
    public boolean checkIfDateAreTheSame(Date date1,Date date2){
        // Year, month and day fields are compared in the device time zone, so time of day is
        // ignored. getYear counts from 1900 on both sides, which keeps the comparison consistent.
        int y1= date1.getYear();
        int m1 = date1.getMonth();
        int d1 = date1.getDate();
        int y2= date2.getYear();
        int m2 = date2.getMonth();
        int d2 = date2.getDate();
        return (y1==y2 && m1==m2 && d1==d2);
    }
    private boolean checkIfDateIsDayAfter(Date date,Date dateAfter){
        Calendar cal=Calendar.getInstance();
        // Calendar.add rolls over month and year ends. Example: Jan 31 plus one day is Feb 1.
        cal.setTime(date);
        cal.add(Calendar.DATE,1);
        Date date1=cal.getTime();
        return checkIfDateAreTheSame(date1,dateAfter);
    }
    private boolean checkIfDateIsDayBefore(Date date,Date datebefore){
        Calendar cal=Calendar.getInstance();
        // Example: Jan 1 minus one day is Dec 31 of the year before.
        cal.setTime(date);
        cal.add(Calendar.DATE,-1);
        Date date1=cal.getTime();
        return checkIfDateAreTheSame(date1,datebefore);
    }
    private String getNextSlotTime(String currentSlotTime){
        String hourString=currentSlotTime.substring(0,0+2);
        String minuteString=currentSlotTime.substring(3,3+2);
        int hours=Integer.parseInt(hourString);
        int minutes=Integer.parseInt(minuteString);
        // Steps by 15 minutes. Example: "09:30" gives "09:45", and "09:45" gives "10:00".
        if (minutes==45){
            hours=hours+1;
            minutes=0;
        }
        else{
            minutes=minutes+15;
        }
        StringBuilder stringBuilder=new StringBuilder();
        // Single-digit hours get a leading zero. Example: "23:45" gives hour 24 and returns
        // "24:00", the same form used for a midnight close.
        if (String.valueOf(hours).length()==1){
            stringBuilder.append("0"+String.valueOf(hours));
        }
        else if (hours==0){
            stringBuilder.append("00");
        }
        else{
            stringBuilder.append(String.valueOf(hours));
        }
        stringBuilder.append(":");
        // Minutes of 0 become "00" and single digits get a zero, so results match the "HH:mm"
        // table.
        if (minutes==0){
            stringBuilder.append("00");
        }
        else if (String.valueOf(minutes).length()==1){
            stringBuilder.append("0"+String.valueOf(minutes));
        }
        else{
            stringBuilder.append(String.valueOf(minutes));
        }
        return stringBuilder.toString();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops booking updates from reaching a closed activity and its views.
        if (busySlotsListener!=null) busySlotsQuery.removeEventListener(busySlotsListener);
        com.crashlytics.android.Crashlytics.log("BookBarberActivity onDestroy()");
    }

    //***********************************************************************************************
}
