package com.lantevio.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.lantevio.customer.FCM.MyFirebaseInstanceIDService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.LoopbackServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the Android host's part, launches BaseActivity as the launcher does, starts each
 * activity that the app starts as Android's activity manager would, and prints each screen it
 * reaches until the app waits for the user. It asserts nothing. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** What Android and the servers would provide: the content providers, the server, fresh stand-ins, the first token. */
    public static void host() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        LoopbackServer.start();
        // Retrofit hands its callbacks to the main thread only on a VM that says it is Android's.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        // Instance ID makes the first token after install and hands it to the app's service.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
    }

    /** Runs the main thread as the app's time passes, until the app starts an activity or waits. */
    public static Intent nextStartedActivity() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        System.setProperty("firebase.database.file", "stubs/database.json");
        host();
        FirebaseDatabase.getInstance();
        System.clearProperty("firebase.database.file");
        Intent launcher = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(BaseActivity.class, launcher).setup().get();
        while (screen != null) {
            Intent next = nextStartedActivity();
            print(screen);
            screen = next == null ? null : open(next);
        }
        System.out.println("The app waits for the user.");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            System.out.println("The app asks for " + intent.getAction());
            return null;
        }
        String name = intent.getComponent().getClassName();
        if (name.equals(ProcessPhoenix.class.getName())) {
            System.out.println("The app restarts its process.");
            return null;
        }
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
