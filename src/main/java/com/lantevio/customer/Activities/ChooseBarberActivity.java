/*
 * Lists barbers for a city and area passed in the launching intent and lets the user narrow that
 * list. downloadBarbers runs one query on the barbers node by area name in the current app
 * language and keeps those whose city also matches. Each match goes into barbers, the full set,
 * and into filteredBarbers, the list the adapter shows. Every change to the search text, the
 * category radio group or either checkbox calls filter, which rebuilds filteredBarbers in place
 * from barbers and notifies the adapter. A spinner, an empty-list message or an error toast
 * reports how the download went.
 */
package com.lantevio.customer.Activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ValueEventListener;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.R;
import com.lantevio.customer.RecyclerViewsAdapters.BarbersAdapter;
import com.lantevio.customer.SystemManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseBarberActivity extends AppCompatActivity {

    /**
     * Set from the "city" and "Area" extras, whose keys are case-sensitive; both values must be in
     * the SystemManager.appLanguage language because they are compared with the English or Arabic
     * name fields.
     */
    String selectedCity;
    String selectedArea;

    ImageView backBtn;
    EditText searchTxt;
    RadioGroup filteringRadioGroup;
    RadioButton all, men, women;
    RecyclerView barbersRV;
    TextView noHairdressers;
    ProgressBar loadingAnim;
    CheckBox pedicureCheckbox, homeVisitsCheckbox;
    /**
     * barbers holds every downloaded match; filteredBarbers is the very list object handed to
     * BarbersAdapter, so it is cleared and refilled rather than replaced.
     */
    List<Barber> barbers = new ArrayList<>();
    List<Barber> filteredBarbers = new ArrayList<>();

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_barber);
        com.crashlytics.android.Crashlytics.log("ChooseBarberActivity onCreate()");
        Bundle extras = getIntent().getExtras();
        selectedCity = extras.getString("city");
        selectedArea = extras.getString("Area");
        findByID();
        downloadBarbers();

    }

    public void findByID() {
        backBtn = findViewById (R.id.backBtn);
        searchTxt = findViewById (R.id.searchTxt);
        filteringRadioGroup = findViewById (R.id.filteringRadioGroup);
        all = findViewById (R.id.all_radioBtn);
        men = findViewById (R.id.men_radioBtn);
        women = findViewById (R.id.women_radioBtn);
        barbersRV = findViewById (R.id.barbersRV);
        noHairdressers = findViewById (R.id.noHairdressersTxt);
        loadingAnim = findViewById (R.id.loadingAnim);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                com.crashlytics.android.Crashlytics.log("ChooseBarberActivity finished");
            }
        });

        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter();
            }
        });

        filteringRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                filter();
            }
        });

        // filtering by pedicure
        pedicureCheckbox = findViewById(R.id.pedicureCheckbox);
        pedicureCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                filter();
            }
        });

        // filtering by freelancer status
        homeVisitsCheckbox = findViewById(R.id.homeVisitsCheckbox);
        homeVisitsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                filter();
            }
        });
    }

    /**
     * Initializes the Recycler View
     */

    public void initializeBarbersRV() {

        androidx.recyclerview.widget.DividerItemDecoration itemDecor = new androidx.recyclerview.widget.DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        BarbersAdapter adapter = new BarbersAdapter(filteredBarbers);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        barbersRV.setLayoutManager(mLayoutManager);
        barbersRV.setAdapter(adapter);
        barbersRV.setHasFixedSize(true);
        barbersRV.addItemDecoration(itemDecor);
    }

    /**
     * Filter RV according to the barber name, category, pedicure service availability, home visit availability
     */

    private void filter(){

        // Until the download creates the adapter, control changes do nothing; initializeBarbersRV
        // shows the unfiltered list and does not call filter itself.
        if(barbersRV.getAdapter() != null) {

            filteredBarbers.clear();

            String query = searchTxt.getText().toString();

            // The search is a case-insensitive substring match on "first last" or the salon name,
            // where there is one. For example, "AL" matches the first name "Salma".
            if (query.isEmpty()) filteredBarbers.addAll(barbers);
            else {
                for (Barber b : barbers) {
                    if ((b.getFirstName() + " " + b.getLastName()).toLowerCase().contains(query.toLowerCase())
                            || (b.getAddress().getSalonName() != null && b.getAddress().getSalonName().toLowerCase().contains(query.toLowerCase())))
                        filteredBarbers.add(b);
                }
            }

            // Each category choice removes only the opposite category, so "mixed" and
            // uncategorized barbers stay under both; for example, with Men checked, barbers in
            // men, women and mixed leave men and mixed.
            if (filteringRadioGroup.getCheckedRadioButtonId() == R.id.men_radioBtn)
                for (Barber b : barbers)
                    if ("women".equals(b.getServiceCategory()))
                        filteredBarbers.remove(b);

            if (filteringRadioGroup.getCheckedRadioButtonId() == R.id.women_radioBtn)
                for (Barber b : barbers)
                    if ("men".equals(b.getServiceCategory()))
                        filteredBarbers.remove(b);

            // Iterator.remove lets items be dropped while walking the same list without a
            // ConcurrentModificationException; an unchecked box keeps every item.
            for (Iterator<Barber> it = filteredBarbers.iterator(); it.hasNext(); )
                if (!it.next().isPedicure() && pedicureCheckbox.isChecked())
                    it.remove();

            // Home visits map to the address freelancer flag: when the box is checked only
            // freelancers remain.
            for (Iterator<Barber> it = filteredBarbers.iterator(); it.hasNext(); )
                if (!it.next().getAddress().isFreelancer() && homeVisitsCheckbox.isChecked())
                    it.remove();

            barbersRV.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Download the available barbers from the DB on the selected address
     */

    public void downloadBarbers() {

        // The spinner shows and the empty message hides for the single read; each outcome below
        // hides the spinner again.
        loadingAnim.setVisibility(View.VISIBLE);
        noHairdressers.setVisibility(View.GONE);
        String systemLanguageKey;
        // The area is matched against the English or Arabic field; any language other than "en"
        // uses the Arabic path.
        if (SystemManager.appLanguage.equals("en")) systemLanguageKey = "address/area/areaEnglish";
        else systemLanguageKey = "address/area/areaArabic";

        // A single-value read, so later changes to barbers in the database do not update this
        // list.
        SystemManager.mBarberNodeReference.orderByChild(systemLanguageKey).equalTo(selectedArea).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (com.google.firebase.database.DataSnapshot barberDataSnapShot : dataSnapshot.getChildren()) {
                        Barber barber = barberDataSnapShot.getValue(Barber.class);
                        // keep only barbers whose city matches the selected one
                        if (SystemManager.appLanguage.equals("en")) {
                            // Only the city name in the current app language is compared; with a
                            // language other than "en" or "ar" neither check passes and nothing is
                            // added.
                            if (barber.getAddress().getCity().getCityEnglish().equals(selectedCity)) {
                                barbers.add(barber);
                                filteredBarbers.add(barber);
                            }
                        }
                        if (SystemManager.appLanguage.equals("ar")) {
                            if (barber.getAddress().getCity().getCityArabic().equals(selectedCity)) {
                                barbers.add(barber);
                                filteredBarbers.add(barber);
                            }
                        }
                    }
                    // The adapter is created whenever the area has at least one barber, even if
                    // the city check kept none. In that case the list is empty and noHairdressers
                    // shows.
                    initializeBarbersRV();
                    loadingAnim.setVisibility(View.GONE);
                    if (barbers.isEmpty()) noHairdressers.setVisibility(View.VISIBLE);
                }
                else {
                    loadingAnim.setVisibility(View.GONE);
                    noHairdressers.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                // After a failed read the empty message stays hidden and no adapter is set, so
                // only the toast reports the problem.
                loadingAnim.setVisibility(View.GONE);
                Toast.makeText(ChooseBarberActivity.this, R.string.error, Toast.LENGTH_LONG).show();
            }
        });

    }
    @Override
    protected void onDestroy () {
        super.onDestroy ();
        com.crashlytics.android.Crashlytics.log("ChooseBarberActivity onDestroy()");
    }
}
