/*
 * Opens a barber's profile from the barber list and checks what it shows and does. Barbers come
 * from writeBarber, with any changes written back through db(...).setValue before the screen
 * opens. The tests cover the text fields, the view counter going up, the cover image chosen by
 * service category, the profile picture loading and its enlarged view toggling, the book and back
 * buttons, and listing and dialling phone numbers.
 */
package com.lantevio.customer.Activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lantevio.customer.AppTest;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.R;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BarberProfileTest extends AppTest {

    /**
     * Asks Robolectric which drawable resource the cover's image was created from, so a cover can
     * be compared with R.drawable ids.
     */
    private static int coverOf(BarberProfileActivity profile) {
        return shadowOf(((ImageView) profile.findViewById(R.id.coverImage)).getDrawable()).getCreatedFromResId();
    }

    private static boolean showsThePicture(View picture) {
        Drawable drawable = ((ImageView) picture).getDrawable();
        // A bitmap 96 pixels wide counts as the loaded picture; any drawable that is not a bitmap
        // does not.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 96;
    }

    @Test
    public void profileShowsTheBarberCountsTheViewAndLoadsThePicture() throws Exception {
        Barber barber = writeBarber("b1", "Omar", "Omar Cuts", "women");
        barber.setDescription("Classic cuts");
        barber.setViews(4);
        barber.setProfilePicURL(new File("src/main/res/drawable/p6c.png").toURI().toString());
        // writeBarber has already stored the barber, so the extra fields only reach the database
        // when it is written again here.
        db("barbers/b1").setValue(barber);

        BarberProfileActivity profile = openFirstProfile("en");

        View screen = profile.getWindow().getDecorView();
        assertEquals("Omar Barber", text(screen, R.id.barberNameTxt));
        // The street, area and city checked below are the address writeBarber gives the barber.
        assertEquals("Omar Cuts", text(screen, R.id.salonNameTxt));
        assertEquals("9 Road 9", text(screen, R.id.streetAddressTxt));
        assertEquals("Maadi", text(screen, R.id.areaTxt));
        assertEquals("Cairo", text(screen, R.id.cityTxt));
        assertEquals("Classic cuts", text(screen, R.id.descriptionTxt));
        // The screen shows the stored count of 4, while opening the profile raises the stored
        // count to 5 in the background, hence the await.
        assertEquals("4", text(screen, R.id.viewsTxt));
        // A women's barber gets the p9cc cover.
        assertEquals(R.drawable.p9cc, coverOf(profile));
        await(() -> read("barbers/b1", Barber.class).getViews() == 5);

        // The picture must reach both the small and the enlarged image, and the loading animation
        // must be hidden, before the toggling is tried.
        await(() -> showsThePicture(profile.findViewById(R.id.profilePic))
                && showsThePicture(profile.findViewById(R.id.enlargedProfilePic))
                && profile.findViewById(R.id.profilePicLoadingAnim).getVisibility() == View.GONE);
        // Tapping the small picture shows the enlarged one, and tapping the enlarged one hides it
        // again.
        profile.findViewById(R.id.profilePic).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.enlargedProfilePic).getVisibility());
        profile.findViewById(R.id.enlargedProfilePic).performClick();
        assertEquals(View.GONE, profile.findViewById(R.id.enlargedProfilePic).getVisibility());
    }

    @Test
    public void inArabicTheAreaAndCityAreArabic() throws Exception {
        writeBarber("b1", "Omar", "Omar Cuts", "men");

        BarberProfileActivity profile = openFirstProfile("ar");

        // With Arabic chosen, the area and city are shown by their Arabic names rather than
        // "Maadi" and "Cairo".
        assertEquals("المعادي", text(profile.getWindow().getDecorView(), R.id.areaTxt));
        assertEquals("القاهرة", text(profile.getWindow().getDecorView(), R.id.cityTxt));
    }

    @Test
    public void coverFollowsTheServiceCategory() throws Exception {
        writeBarber("b1", "Omar", "Omar Cuts", "men");
        writeBarber("b2", "Karim", "Karim Cuts", "mixed");
        writeBarber("b3", "Nour", "Nour Cuts", null);
        ChooseBarberActivity list = openBarberList("en");
        // Rows appear in the order written, so the covers expected are for men, mixed and no
        // category: barber_overlay_image, p6c and p9cc, the last the same as for women.
        int[] covers = {R.drawable.barber_overlay_image, R.drawable.p6c, R.drawable.p9cc};

        for (int i = 0; i < covers.length; i++) {
            rows(list.findViewById(R.id.barbersRV)).get(i).performClick();
            assertEquals(covers[i], coverOf(follow(BarberProfileActivity.class)));
        }
    }

    @Test
    public void backClosesAndBookOpensTheBookingScreen() throws Exception {
        writeBarber("b1", "Omar", "Omar Cuts", "men");
        BarberProfileActivity profile = openFirstProfile("en");

        profile.findViewById(R.id.bookButton).performClick();
        // Booking starts the booking screen, and back only finishes the profile.
        assertEquals(BookBarberActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.backBtn).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void phoneNumbersAreListedAndDialed() throws Exception {
        Barber barber = writeBarber("b1", "Omar", "Omar Cuts", "men");
        // The list keeps the stored order. Tapping dial on the second row sends an ACTION_DIAL
        // intent with "tel:0222".
        barber.setPhoneNumbers(List.of("0100", "0222"));
        db("barbers/b1").setValue(barber);
        BarberProfileActivity profile = openFirstProfile("en");

        profile.findViewById(R.id.viewPhoneNumbersBtn).performClick();
        BarberPhoneNumbers numbers = follow(BarberPhoneNumbers.class);
        List<String> shown = new ArrayList<>();
        List<View> rows = rows(numbers.findViewById(R.id.barberPhoneNumbersRV));
        for (View row : rows) shown.add(text(row, R.id.phoneNumberTxt));
        assertEquals(List.of("0100", "0222"), shown);

        rows.get(1).findViewById(R.id.dialBtn).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0222", dial.getDataString());
    }
}
