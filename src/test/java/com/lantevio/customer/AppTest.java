package com.lantevio.customer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lantevio.customer.Activities.AuthenticationActivity;
import com.lantevio.customer.Activities.BarberProfileActivity;
import com.lantevio.customer.Activities.ChooseBarberActivity;
import com.lantevio.customer.Activities.CustomerHomeActivity;
import com.lantevio.customer.Activities.SearchBarberActivity;
import com.lantevio.customer.POJO.Area;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.POJO.City;
import com.lantevio.customer.POJO.Control;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LoopbackServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The host for each test, as the start gives it, and the steps a user takes to reach a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startHost() throws Exception {
        StartApp.host();
        app = getApplication();
        // A new process: what the app keeps in static fields starts empty.
        SystemManager.appLaunched = false;
        SystemManager.isUserPassedSplashScreen = false;
        SystemManager.appLanguage = null;
        SystemManager.user = null;
        SystemManager.customer = null;
        SystemManager.chosenBarber = null;
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    protected static City city(String english, String arabic) {
        City city = new City();
        city.setCityEnglish(english);
        city.setCityArabic(arabic);
        return city;
    }

    protected static Area area(String english, String arabic, String cityName) {
        Area area = new Area();
        area.setAreaEnglish(english);
        area.setAreaArabic(arabic);
        area.setCityName(cityName);
        return area;
    }

    /** A barber in Maadi, Cairo, written to barbers/uid. */
    protected static Barber writeBarber(String uid, String firstName, String salonName, String category) {
        Barber barber = new Barber();
        barber.setUid(uid);
        barber.setFirstName(firstName);
        barber.setLastName("Barber");
        barber.setServiceCategory(category);
        barber.getAddress().setSalonName(salonName);
        barber.getAddress().setStreetName("9 Road 9");
        barber.getAddress().setArea(area("Maadi", "المعادي", "Cairo"));
        barber.getAddress().setCity(city("Cairo", "القاهرة"));
        db("barbers/" + uid).setValue(barber);
        return barber;
    }

    /** From the start through the search for Maadi, Cairo, in the language given, to the barber list. */
    protected ChooseBarberActivity openBarberList(String language) throws InterruptedException {
        db("Cities/cairo").setValue(city("Cairo", "القاهرة"));
        db("Areas/maadi").setValue(area("Maadi", "المعادي", "Cairo"));
        CustomerHomeActivity home = signIn("u1", "Sara Ali");
        LocaleManager.persistLanguage(app, language);
        home.findViewById(R.id.bookHaircutBtn).performClick();
        SearchBarberActivity search = follow(SearchBarberActivity.class);
        search.findViewById(R.id.searchBtn).performClick();
        return follow(ChooseBarberActivity.class);
    }

    /** The profile of the first barber in the list. */
    protected BarberProfileActivity openFirstProfile(String language) throws InterruptedException {
        rows(openBarberList(language).findViewById(R.id.barbersRV)).get(0).performClick();
        return follow(BarberProfileActivity.class);
    }

    /** The rows a list shows, laid out as on a screen. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** What a spinner offers. */
    protected static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) items.add((String) adapter.getItem(i));
        return items;
    }

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The value at path, read through the database as the app reads it. */
    @SuppressWarnings("unchecked")
    protected static <T> T read(String path, Class<T> type) {
        Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(getMainLooper()).idle();
        return (T) value[0];
    }

    /** Runs the main thread, as the app's time passes, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main thread, as the app's time passes, until the app's calls have all come back. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The FCM messages that reach the server after the first ones, sorted by their target. */
    protected static List<String> messagesSent(int first, int count) throws InterruptedException {
        await(() -> LoopbackServer.sentMessages.size() >= first + count);
        List<String> sent = new ArrayList<>(LoopbackServer.sentMessages.subList(first, first + count));
        Collections.sort(sent);
        return sent;
    }

    /** The next activity the app starts, created as Android would. */
    protected static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        Intent next = StartApp.nextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected void writeControl(boolean killSwitch, String customerAppVersion) {
        Control control = new Control();
        control.setKillSwitch(killSwitch);
        control.setCustomerAppVersionID(customerAppVersion);
        db("control").setValue(control);
    }

    /** A later launch in English with the permission granted, up to the sign-in screen. */
    protected AuthenticationActivity launchToSignIn() throws InterruptedException {
        LocaleManager.persistLanguage(app, "en");
        SystemManager.firstLaunchCompleted(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        writeControl(false, app.getString(R.string.app_version));
        Robolectric.buildActivity(BaseActivity.class).setup();
        AuthenticationActivity authentication = follow(AuthenticationActivity.class);
        Intent signIn = StartApp.nextStartedActivity();
        assertEquals(AuthUI.SIGN_IN_ACTION, signIn.getAction());
        return authentication;
    }

    /** From the start through sign-in to the home screen. */
    protected CustomerHomeActivity signIn(String uid, String displayName) throws InterruptedException {
        launchToSignIn();
        FirebaseAuth.getInstance().signInFromSignInScreen(uid, displayName);
        return follow(CustomerHomeActivity.class);
    }
}
