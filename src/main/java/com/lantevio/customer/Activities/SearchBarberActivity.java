/*
 * Lets the customer pick a city and then an area, then opens the barber list filtered by them.
 * Cities are read once from the database into two parallel lists: the City objects and their names
 * in the app language. Choosing a city looks up its areas by the city's English name and refills
 * the area spinner. The search button sends the chosen names to ChooseBarberActivity and does
 * nothing until both are set. A progress bar shows during each query and hides when the query
 * answers or fails.
 */
package com.lantevio.customer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.lantevio.customer.POJO.Area;
import com.lantevio.customer.POJO.City;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

import java.util.ArrayList;
import java.util.List;

public class SearchBarberActivity extends AppCompatActivity {

    Spinner citySpinner, areaSpinner;
    /**
     * Hold display-language names, not database keys; selectedArea is reset to null whenever a new
     * city's areas are requested.
     */
    String selectedCity, selectedArea;
    ImageView searchBtn, cancelBtn;
    /**
     * cities and cityObjects share indices: the name at index i is the display name of the City at
     * index i.
     */
    List<String> cities = new ArrayList<String>();
    List<City> cityObjects = new ArrayList<City>();
    List<String> selectedCityAreas = new ArrayList<String>();
    ProgressBar loadingAnim;


    private void retrieveBarberCities() {

        loadingAnim.setVisibility(View.VISIBLE);

        Query q = SystemManager.mCitiesNodeReference.orderByKey();

        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // Children arrive in key order because of orderByKey, and that order becomes
                    // the spinner order.
                    for (DataSnapshot snapshot1 : dataSnapshot.getChildren()) {

                        City temp = snapshot1.getValue(City.class);

                        cityObjects.add(temp);

                        // Any app language other than "en" shows the Arabic names.
                        if (SystemManager.appLanguage.equals("en"))
                            cities.add(temp.getCityEnglish());
                        else
                            cities.add(temp.getCityArabic());
                    }
                    // Setting the adapter makes the spinner select its first city, which triggers
                    // the first area query.
                    initializeCitySpinner();

                    loadingAnim.setVisibility(View.GONE);


                } else
                    loadingAnim.setVisibility(View.GONE);

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadingAnim.setVisibility(View.GONE);
                Toast.makeText(SearchBarberActivity.this, R.string.error, Toast.LENGTH_LONG).show();
            }
        });

    }


    private void retrieveCorrespondingAreas() {

        loadingAnim.setVisibility(View.VISIBLE);

        selectedCityAreas.clear();
        // Cleared so the search button stays inactive until an area of the new city is selected.
        selectedArea = null;

        // The position of the display name recovers the matching City; for example, the third name
        // maps to cityObjects index 2. If two cities share a display name, indexOf returns the
        // first.
        int selIndex = cities.indexOf(selectedCity);

        String cityName = cityObjects.get(selIndex).getCityEnglish();

        // Areas are matched on the English city name whatever the display language, so the query
        // is the same under Arabic.
        Query q = SystemManager.mAreasNodeReference.orderByChild("cityName").equalTo(cityName);

        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // An answer for a city that is no longer selected is dropped, and each answer
                // replaces the areas, so those of two queries are never mixed.
                if (cities.indexOf(selectedCity) != selIndex) return;
                selectedCityAreas.clear();

                if (dataSnapshot.exists()) {

                    for (DataSnapshot snapshot1 : dataSnapshot.getChildren()) {

                        Area temp = snapshot1.getValue(Area.class);

                        if (SystemManager.appLanguage.equals("en"))
                            selectedCityAreas.add(temp.getAreaEnglish());
                        else
                            selectedCityAreas.add(temp.getAreaArabic());
                    }
                    initializeAreaSpinner();

                    loadingAnim.setVisibility(View.GONE);

                } else {
                    // An empty result still rebuilds the spinner, so the previous city's areas are
                    // not left showing; with no items nothing is selected and selectedArea stays
                    // null.
                    initializeAreaSpinner();

                    loadingAnim.setVisibility(View.GONE);
                }


            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadingAnim.setVisibility(View.GONE);
                Toast.makeText(SearchBarberActivity.this, R.string.error, Toast.LENGTH_LONG).show();
            }
        });


    }

    public void findByID() {

        citySpinner = findViewById(R.id.citySpinner);
        areaSpinner = findViewById(R.id.areaSpinner);
        searchBtn = findViewById(R.id.searchBtn);
        cancelBtn = findViewById(R.id.cancelBtn);
        loadingAnim = findViewById(R.id.loadingAnim);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes cities directly, because the city adapter is built on that
                // list.
                selectedCity = cities.get(position);
                retrieveCorrespondingAreas();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Likewise, position indexes selectedCityAreas, the list the area adapter wraps.
                selectedArea = selectedCityAreas.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                Crashlytics.log("SearchBarberActivity finished");

            }
        });


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both must be non-null, and selectedArea is set only by an actual area selection.
                if (selectedArea != null && selectedCity != null) {

                    Bundle bundle = new Bundle();

                    // Get dataSets in a Bundle object
                    bundle.putString("city", selectedCity);
                    // The two keys differ in case: "city" and "Area".
                    bundle.putString("Area", selectedArea);

                    // Get filtered hairdressers list: hairdressers by city and area
                    Intent mIntent = new Intent(SearchBarberActivity.this, ChooseBarberActivity.class);
                    mIntent.putExtras(bundle);

                    startActivity(mIntent);

                }

            }
        });


    }


    public void initializeAreaSpinner() {

        // A new adapter wrapping the list itself is set on each call.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                selectedCityAreas);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        areaSpinner.setAdapter(adapter);

    }


    public void initializeCitySpinner() {

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cities);

        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        citySpinner.setAdapter(dataAdapter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_barber);

        Crashlytics.log("SearchBarberActivity onCreate()");

        findByID();

        // Called only from onCreate; this matters because the city lists are appended to and never
        // cleared.
        retrieveBarberCities();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Crashlytics.log("SearchBarberActivity onDestroy()");

    }


    @Override
    protected void onResume() {
        super.onResume();

        Crashlytics.log("SearchBarberActivity onResume()");

    }


}
