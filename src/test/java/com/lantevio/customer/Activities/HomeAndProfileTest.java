/*
 * Exercises the customer home screen and the profile editor the way a user reaches them: each test
 * signs in through the shared host, clicks through with follow, and then checks either which
 * activity starts next or what the database holds afterward. openProfile writes customers/u1
 * before sign-in so the editor opens on known values, and text reads one of the editor's fields.
 * Saving must write the edited fields and the checked gender, while back must finish the editor
 * without writing anything.
 */
package com.lantevio.customer.Activities;

import android.widget.EditText;
import android.widget.RadioButton;

import com.google.firebase.auth.FirebaseAuth;
import com.lantevio.customer.AppTest;
import com.lantevio.customer.POJO.Customer;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeAndProfileTest extends AppTest {

    /**
     * The customer is written before signIn so the record is already stored when home and the
     * editor load it; a gender of "female" matches a radio button, while "other" matches neither.
     */
    private EditProfileActivity openProfile(String gender) throws InterruptedException {
        Customer customer = new Customer();
        customer.setUid("u1");
        customer.setFirstName("Sara");
        customer.setLastName("Ali");
        customer.setPhoneNumber("0100");
        customer.setGender(gender);
        db("customers/u1").setValue(customer);
        CustomerHomeActivity home = signIn("u1", "Sara Ali");
        home.findViewById(R.id.coverImage).performClick();
        // follow asserts that the next started intent targets the editor, then builds the editor
        // from that same intent.
        return follow(EditProfileActivity.class);
    }

    private static String text(EditProfileActivity profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        // No customer record is written here, so only navigation is checked, not what the screens
        // show.
        CustomerHomeActivity home = signIn("u1", "Sara Ali");

        // Each click is followed by follow before the next click, because follow takes started
        // intents in the order they were started.
        home.findViewById(R.id.coverImage).performClick();
        follow(EditProfileActivity.class);
        home.findViewById(R.id.bookHaircutBtn).performClick();
        follow(SearchBarberActivity.class);
        home.findViewById(R.id.myBookingsBtn).performClick();
        follow(MyBookingsActivity.class);
    }

    @Test
    public void signOutClearsTheUserAndReturnsToAuthentication() throws Exception {
        CustomerHomeActivity home = signIn("u1", "Sara Ali");

        // The menu handler is called directly with a fake item, without opening the options menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.sign_out_menu));

        follow(AuthenticationActivity.class);
        // Both the Firebase session and the static SystemManager copies must be empty afterward,
        // so a later sign-in cannot see the previous customer.
        assertTrue(home.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(SystemManager.user);
        assertNull(SystemManager.customer);
    }

    @Test
    public void editProfileShowsAndSavesTheCustomer() throws Exception {
        EditProfileActivity profile = openProfile("female");
        assertEquals("Sara", text(profile, R.id.firstNameTxt));
        assertEquals("Ali", text(profile, R.id.lastNameTxt));
        assertEquals("0100", text(profile, R.id.phoneNumberTxt));
        // The stored "female" must show as the female button being checked.
        assertTrue(((RadioButton) profile.findViewById(R.id.femaleRadioBtn)).isChecked());

        ((EditText) profile.findViewById(R.id.firstNameTxt)).setText("Salma");
        ((EditText) profile.findViewById(R.id.phoneNumberTxt)).setText("0111");
        ((RadioButton) profile.findViewById(R.id.maleRadioBtn)).setChecked(true);
        // Checking male must uncheck female, so exactly one gender is checked when save reads it.
        assertFalse(((RadioButton) profile.findViewById(R.id.femaleRadioBtn)).isChecked());
        profile.findViewById(R.id.saveProfileBtn).performClick();

        // read waits on a database listener and idles the main looper, so it sees the write that
        // the save click started.
        Customer saved = read("customers/u1", Customer.class);
        assertEquals("Salma", saved.getFirstName());
        // The last name was not edited, so the saved record keeps the stored "Ali".
        assertEquals("Ali", saved.getLastName());
        assertEquals("0111", saved.getPhoneNumber());
        assertEquals("male", saved.getGender());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void savingWithNoGenderCheckedKeepsTheStoredGender() throws Exception {
        // "other" matches neither radio button, so the editor opens with no gender checked.
        EditProfileActivity profile = openProfile("other");

        profile.findViewById(R.id.saveProfileBtn).performClick();

        assertEquals("other", read("customers/u1", Customer.class).getGender());
    }

    @Test
    public void backClosesWithoutSaving() throws Exception {
        EditProfileActivity profile = openProfile("female");

        ((EditText) profile.findViewById(R.id.firstNameTxt)).setText("Salma");
        // The edited name exists only in the field, so the stored first name must still be "Sara"
        // after back.
        profile.findViewById(R.id.backBtn).performClick();

        assertTrue(profile.isFinishing());
        assertEquals("Sara", read("customers/u1", Customer.class).getFirstName());
    }
}
