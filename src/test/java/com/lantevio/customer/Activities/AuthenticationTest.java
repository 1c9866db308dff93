/*
 * Drives the authentication screen under Robolectric, from the phone-state permission request
 * through the control check, the delayed sign-in and the customer record it leaves in the
 * database. launch records English and a finished first launch before building BaseActivity, so
 * that BaseActivity moves straight on to AuthenticationActivity. The control record written by
 * writeControl, a kill-switch flag and a version string, decides whether sign-in may go ahead.
 * Later tests check how a display name is split into first and last names, and how FCM tokens are
 * appended, capped at five or left alone when already present.
 */
package com.lantevio.customer.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lantevio.customer.AppTest;
import com.lantevio.customer.BaseActivity;
import com.lantevio.customer.FirebaseNetworkManager;
import com.lantevio.customer.LocaleManager;
import com.lantevio.customer.POJO.Customer;
import com.lantevio.customer.R;
import com.lantevio.customer.StartApp;
import com.lantevio.customer.SystemManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthenticationTest extends AppTest {

    /**
     * follow returns the AuthenticationActivity that BaseActivity started, so every test that uses
     * this helper begins on the authentication screen.
     */
    private AuthenticationActivity launch() throws InterruptedException {
        LocaleManager.persistLanguage(app, "en");
        SystemManager.firstLaunchCompleted(app);
        Robolectric.buildActivity(BaseActivity.class).setup();
        return follow(AuthenticationActivity.class);
    }

    /**
     * An empty string means no error is shown yet; the await calls poll this until the
     * asynchronous check has filled it in.
     */
    private static String error(Activity screen) {
        return ((TextView) screen.findViewById(R.id.errorTxt)).getText().toString();
    }

    @Test
    public void asksForThePhonePermissionAndStopsWhenDenied() throws Exception {
        // No kill switch and a version equal to the app's own, so the missing permission is the
        // only thing that can stop the flow.
        writeControl(false, app.getString(R.string.app_version));
        AuthenticationActivity authentication = launch();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(authentication).getLastRequestedPermission().requestedPermissions);
        // Discards the activity already recorded as started, so the final assertion only sees what
        // happens after the denial.
        shadowOf(app).getNextStartedActivity();

        authentication.onRequestPermissionsResult(15, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(app.getString(R.string.permission_rejected_warning), error(authentication));
        assertNull(StartApp.nextStartedActivity());
    }

    @Test
    public void grantedPermissionRunsTheControlCheckAndSignInStartsTwoSecondsLater() throws Exception {
        writeControl(false, app.getString(R.string.app_version));
        AuthenticationActivity authentication = launch();
        shadowOf(app).getNextStartedActivity();

        authentication.onRequestPermissionsResult(15, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After 1900 ms nothing has started, yet after 2100 ms the sign-in has, so the delay lies
        // between the two: about two seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(AuthUI.SIGN_IN_ACTION, shadowOf(authentication).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void outdatedVersionShowsTheUpdateMessage() throws Exception {
        // "0.1" differs from the app's version, and the permission is granted beforehand, so
        // launch goes straight to the control check.
        writeControl(false, "0.1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AuthenticationActivity authentication = launch();

        await(() -> !error(authentication).isEmpty());
        assertEquals(app.getString(R.string.app_version_outdated) + "\n" + app.getString(R.string.app_version_outdated_cont),
                error(authentication));
        assertNull(StartApp.nextStartedActivity());
    }

    @Test
    public void killSwitchSetWhileTheScreenIsOpenShowsItsMessage() throws Exception {
        AuthenticationActivity authentication = launchToSignIn();

        // The kill switch is written only after the screen is open, which shows that the screen
        // follows the control record while it is showing.
        writeControl(true, app.getString(R.string.app_version));

        await(() -> !error(authentication).isEmpty());
        assertEquals(app.getString(R.string.kill_switch_message) + "\n" + app.getString(R.string.kill_switch_message_cont),
                error(authentication));
    }

    @Test
    public void newCustomerIsWrittenFromTheSignInNameAndGoesHome() throws Exception {
        AuthenticationActivity authentication = launchToSignIn();

        FirebaseAuth.getInstance().signInFromSignInScreen("u1", "Sara Ali Omar");

        follow(CustomerHomeActivity.class);
        assertTrue(authentication.isFinishing());
        // The display name is split at its first space: "Sara Ali Omar" gives "Sara" and "Ali
        // Omar". The new record's token list holds just the device's current token.
        Customer stored = read("customers/u1", Customer.class);
        assertEquals("u1", stored.getUid());
        assertEquals("Sara", stored.getFirstName());
        assertEquals("Ali Omar", stored.getLastName());
        assertEquals(List.of(FirebaseInstanceId.getInstance().getToken()), stored.getFcmTokens());

        // A new token saved and then pushed is appended after the existing one, and the whole list
        // is written back.
        SystemManager.saveFCMTokenInPreferences(app, "t2");
        SystemManager.updateFCMToken(app);
        assertEquals(List.of(FirebaseInstanceId.getInstance().getToken(), "t2"), read("customers/u1", Customer.class).getFcmTokens());
    }

    @Test
    public void existingCustomerIsLoadedAndTheNewTokenReplacesTheOldestOfFive() throws Exception {
        Customer customer = new Customer();
        customer.setUid("u2");
        customer.setFirstName("Mai");
        // Five tokens already stored, and t6 is waiting in preferences before sign-in.
        customer.setFcmTokens(Arrays.asList("t1", "t2", "t3", "t4", "t5"));
        db("customers/u2").setValue(customer);
        SystemManager.saveFCMTokenInPreferences(app, "t6");
        launchToSignIn();

        FirebaseAuth.getInstance().signInFromSignInScreen("u2", "Mai Nabil");

        follow(CustomerHomeActivity.class);
        assertEquals("Mai", SystemManager.customer.getFirstName());
        // The stored list stays at five entries: t6 is appended and t1, the first and oldest, is
        // dropped.
        assertEquals(List.of("t2", "t3", "t4", "t5", "t6"), read("customers/u2", Customer.class).getFcmTokens());
    }

    @Test
    public void signInWaitsWhileTheScreenIsPausedAndStartsOnResume() throws Exception {
        writeControl(false, app.getString(R.string.app_version));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LocaleManager.persistLanguage(app, "en");
        SystemManager.firstLaunchCompleted(app);
        Robolectric.buildActivity(BaseActivity.class).setup();
        ActivityController<AuthenticationActivity> screen =
                Robolectric.buildActivity(AuthenticationActivity.class, StartApp.nextStartedActivity()).setup();
        // 500 ms is well short of the two-second delay, so the sign-in is still pending when the
        // screen pauses.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        screen.pause();
        // 2000 ms more while paused is past the delay, yet nothing starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.resume();
        // Resuming starts the sign-in at once, with no further idling of the looper.
        assertEquals(AuthUI.SIGN_IN_ACTION, StartApp.nextStartedActivity().getAction());
    }

    @Test
    public void cancelledSignInClosesTheScreen() throws Exception {
        AuthenticationActivity authentication = launchToSignIn();

        // Hands RESULT_CANCELED with no data back to the sign-in request the screen started.
        shadowOf(authentication).receiveResult(shadowOf(authentication).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        assertTrue(authentication.isFinishing());
    }

    @Test
    public void displayNameSplitsIntoFirstAndLastName() {
        // Each row holds a display name, the expected first name and the expected last name. A
        // null name gives two empty strings, a single word leaves the last name empty, and
        // everything after the first space stays together.
        String[][] cases = {{null, "", ""}, {"Sara", "Sara", ""}, {"Sara Ali", "Sara", "Ali"}, {"Sara Ali Omar", "Sara", "Ali Omar"}};
        for (String[] names : cases) {
            FirebaseAuth.getInstance().signInFromSignInScreen("u1", names[0]);
            // A fresh Customer for each row, so no name carries over from the row before.
            SystemManager.customer = new Customer();

            SystemManager.initializeCustomerName();

            assertEquals(names[1], SystemManager.customer.getFirstName());
            assertEquals(names[2], SystemManager.customer.getLastName());
        }
    }

    @Test
    public void storedTokenIsAddedOnlyWhenNew() {
        // Connects to the database directly, with no screen launched, so only updateFCMToken
        // writes customers/u3.
        FirebaseNetworkManager.connectToDB();
        FirebaseAuth.getInstance().signInFromSignInScreen("u3", "Omar");
        SystemManager.user = FirebaseAuth.getInstance().getCurrentUser();
        SystemManager.customer = new Customer();
        SystemManager.customer.setFcmTokens(new ArrayList<>(Arrays.asList("t1", "t2")));
        // t2 is already in the list, so the update writes nothing and customers/u3 stays absent.
        SystemManager.saveFCMTokenInPreferences(app, "t2");

        SystemManager.updateFCMToken(app);
        assertNull(read("customers/u3", Customer.class));

        // t3 is new, so it is appended and the customer is written out with all three tokens.
        SystemManager.saveFCMTokenInPreferences(app, "t3");
        SystemManager.updateFCMToken(app);
        assertEquals(List.of("t1", "t2", "t3"), read("customers/u3", Customer.class).getFcmTokens());
    }
}
