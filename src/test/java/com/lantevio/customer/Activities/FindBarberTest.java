/*
 * Covers finding a barber. The search screen fills a city spinner from Cities and an area spinner
 * from those Areas that belong to the chosen city, in English or Arabic, and starts the barber
 * list for a chosen city and area. The barber list shows only barbers in that area, fills each row
 * from the barber's record, and narrows the rows by text, category, pedicure and home visits.
 * openSearch writes areas as well as cities, while openSearchOfCities writes cities only.
 */
package com.lantevio.customer.Activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.lantevio.customer.AppTest;
import com.lantevio.customer.LocaleManager;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.R;
import com.lantevio.customer.StartApp;
import com.lantevio.customer.SystemManager;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindBarberTest extends AppTest {

    private SearchBarberActivity openSearch(String language) throws InterruptedException {
        // Two of the areas are in Cairo and one is in Giza.
        db("Areas/x1").setValue(area("Maadi", "المعادي", "Cairo"));
        db("Areas/x2").setValue(area("Dokki", "الدقي", "Giza"));
        db("Areas/x3").setValue(area("Zamalek", "الزمالك", "Cairo"));
        return openSearchOfCities(language);
    }

    private SearchBarberActivity openSearchOfCities(String language) throws InterruptedException {
        // Cities are written with the keys b, a, c, and the spinner lists them as Cairo, Giza,
        // Aswan: the order of their keys, not the order written.
        db("Cities/b").setValue(city("Giza", "الجيزة"));
        db("Cities/a").setValue(city("Cairo", "القاهرة"));
        db("Cities/c").setValue(city("Aswan", "أسوان"));
        CustomerHomeActivity home = signIn("u1", "Sara Ali");
        // The language is set after sign-in but before the search screen opens, and that screen
        // uses it.
        LocaleManager.persistLanguage(app, language);
        home.findViewById(R.id.bookHaircutBtn).performClick();
        return follow(SearchBarberActivity.class);
    }

    private static List<String> names(ChooseBarberActivity list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list.findViewById(R.id.barbersRV))) names.add(text(row, R.id.barberNameTxt));
        return names;
    }

    @Test
    public void searchListsCitiesAndTheirAreasThenOpensTheBarberList() throws Exception {
        SearchBarberActivity search = openSearch("en");
        // Cairo is selected first, so its areas are Maadi and Zamalek and Dokki is left out; the
        // areas arrive asynchronously, hence the await.
        await(() -> items(search.findViewById(R.id.areaSpinner)).size() == 2);
        assertEquals(List.of("Cairo", "Giza", "Aswan"), items(search.findViewById(R.id.citySpinner)));
        assertEquals(List.of("Maadi", "Zamalek"), items(search.findViewById(R.id.areaSpinner)));

        ((Spinner) search.findViewById(R.id.areaSpinner)).setSelection(1);
        search.findViewById(R.id.searchBtn).performClick();

        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseBarberActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Cairo", list.getStringExtra("city"));
        // Index 1 is Zamalek, and the extras use the keys "city" and "Area" exactly as written.
        assertEquals("Zamalek", list.getStringExtra("Area"));
    }

    @Test
    public void inArabicTheSpinnersShowArabicNames() throws Exception {
        SearchBarberActivity search = openSearch("ar");
        await(() -> items(search.findViewById(R.id.areaSpinner)).size() == 2);

        assertEquals(List.of("القاهرة", "الجيزة", "أسوان"), items(search.findViewById(R.id.citySpinner)));
        assertEquals(List.of("المعادي", "الزمالك"), items(search.findViewById(R.id.areaSpinner)));
    }

    @Test
    public void searchDoesNothingUntilAnAreaIsChosenAndCancelCloses() throws Exception {
        SearchBarberActivity search = openSearchOfCities("en");
        await(() -> items(search.findViewById(R.id.citySpinner)).size() == 3);

        // With no areas at all the area spinner stays empty, and searching starts nothing.
        search.findViewById(R.id.searchBtn).performClick();
        assertNull(StartApp.nextStartedActivity());

        search.findViewById(R.id.cancelBtn).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchDoesNothingAfterSwitchingToACityWithoutAreas() throws Exception {
        SearchBarberActivity search = openSearch("en");
        await(() -> items(search.findViewById(R.id.areaSpinner)).size() == 2);

        ((Spinner) search.findViewById(R.id.citySpinner)).setSelection(2);
        await(() -> items(search.findViewById(R.id.areaSpinner)).isEmpty());
        search.findViewById(R.id.searchBtn).performClick();

        assertNull(StartApp.nextStartedActivity());
    }

    @Test
    public void barberListShowsTheAreasBarbersAndOpensAProfile() throws Exception {
        writeBarber("b1", "Omar", "Omar Cuts", "men");
        writeBarber("b2", "Mona", null, "women");
        db("barbers/b2/address/freelancer").setValue(true);
        writeBarber("b3", "Karim", null, "mixed");
        Barber elsewhere = writeBarber("b4", "Zed", "Zed Salon", "men");
        // Moving b4 to Giza keeps it out of the list, which holds the Maadi barbers in the order
        // written.
        elsewhere.getAddress().setCity(city("Giza", "الجيزة"));
        db("barbers/b4").setValue(elsewhere);
        ChooseBarberActivity list = openBarberList("en");

        List<View> rows = rows(list.findViewById(R.id.barbersRV));
        assertEquals(List.of("Omar Barber", "Mona Barber", "Karim Barber"), names(list));
        // The shop line shows the salon name, the freelancer text when the address is marked
        // freelancer, and otherwise the no-shop-name text.
        assertEquals("Omar Cuts", text(rows.get(0), R.id.shopTxt));
        assertEquals(app.getString(R.string.freelancer), text(rows.get(1), R.id.shopTxt));
        assertEquals(app.getString(R.string.no_shop_name), text(rows.get(2), R.id.shopTxt));
        assertEquals("9 Road 9", text(rows.get(0), R.id.streetAddressTxt));
        assertEquals("Maadi, Cairo", text(rows.get(0), R.id.areaCityTxt));

        rows.get(1).performClick();
        follow(BarberProfileActivity.class);
        // Tapping a row records its barber in SystemManager.chosenBarber before the profile opens.
        assertEquals("b2", SystemManager.chosenBarber.getUid());
    }

    @Test
    public void aRecycledRowKeepsNoStreetOrPictureOfTheBarberBefore() throws Exception {
        Barber pictured = writeBarber("b1", "Omar", "Omar Cuts", "men");
        pictured.setProfilePicURL(new File("src/main/res/drawable/p6c.png").toURI().toString());
        db("barbers/b1").setValue(pictured);
        writeBarber("b2", "Mona", "Mona Beauty", "women");
        db("barbers/b2/address/streetName").setValue(null);
        RecyclerView list = openBarberList("en").findViewById(R.id.barbersRV);
        // Creates and binds one holder directly, first for the barber with a picture and then for
        // the barber with no street, as a recycled row would be.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        ImageView picture = row.itemView.findViewById(R.id.barberProfilePic);

        list.getAdapter().bindViewHolder(row, 0);
        // Waiting for the first picture to load means the later check shows that it was replaced,
        // not that it never arrived.
        await(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96);
        list.getAdapter().bindViewHolder(row, 1);

        assertEquals("", text(row.itemView, R.id.streetAddressTxt));
        // After rebinding, the street is empty and the image is back to the loading placeholder
        // resource.
        assertEquals(R.drawable.loading_image_picasso_24dp, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void areaWithNoBarberShowsTheEmptyText() throws Exception {
        ChooseBarberActivity list = openBarberList("en");

        // With no barber in the area, the empty text becomes visible once loading ends.
        await(() -> list.findViewById(R.id.noHairdressersTxt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void filtersByTextCategoryPedicureAndHomeVisits() throws Exception {
        writeBarber("b1", "Omar", "Top Cuts", "men");
        writeBarber("b2", "Mona", "Mona Beauty", "women");
        db("barbers/b2/pedicure").setValue(true);
        writeBarber("b3", "Karim", null, "mixed");
        db("barbers/b3/pedicure").setValue(true);
        db("barbers/b3/address/freelancer").setValue(true);
        ChooseBarberActivity list = openBarberList("en");
        EditText search = list.findViewById(R.id.searchTxt);

        // The text filter ignores case and matches the salon name as well as the name: "cuts"
        // finds only Top Cuts, and "MONA" finds Mona.
        search.setText("cuts");
        assertEquals(List.of("Omar Barber"), names(list));
        search.setText("MONA");
        assertEquals(List.of("Mona Barber"), names(list));
        search.setText("");

        ((RadioButton) list.findViewById(R.id.men_radioBtn)).setChecked(true);
        // The men filter keeps men and mixed, the women filter keeps women and mixed, and "all"
        // clears the category filter.
        assertEquals(List.of("Omar Barber", "Karim Barber"), names(list));
        ((RadioButton) list.findViewById(R.id.women_radioBtn)).setChecked(true);
        assertEquals(List.of("Mona Barber", "Karim Barber"), names(list));
        ((RadioButton) list.findViewById(R.id.all_radioBtn)).setChecked(true);

        ((CheckBox) list.findViewById(R.id.pedicureCheckbox)).setChecked(true);
        // Pedicure keeps b2 and b3. Home visits then keeps only b3, the one marked freelancer, so
        // the checkboxes combine.
        assertEquals(List.of("Mona Barber", "Karim Barber"), names(list));
        ((CheckBox) list.findViewById(R.id.homeVisitsCheckbox)).setChecked(true);
        assertEquals(List.of("Karim Barber"), names(list));
    }

    @Test
    public void menAndWomenFiltersKeepABarberWithoutACategory() throws Exception {
        writeBarber("b1", "Omar", "Top Cuts", "men");
        writeBarber("b2", "Nour", "Nour Salon", null);
        ChooseBarberActivity list = openBarberList("en");

        ((RadioButton) list.findViewById(R.id.men_radioBtn)).setChecked(true);
        // A barber with no category stays under both the men and the women filter, while Omar, a
        // men's barber, drops out under women.
        assertEquals(List.of("Omar Barber", "Nour Barber"), names(list));
        ((RadioButton) list.findViewById(R.id.women_radioBtn)).setChecked(true);
        assertEquals(List.of("Nour Barber"), names(list));
    }
}
