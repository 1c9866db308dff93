/*
 * Robolectric tests of the language choice. A first launch of BaseActivity hands over to
 * ChooseLanguageActivity, and tapping Arabic stores "ar", marks the first launch done and restarts
 * through ProcessPhoenix. A later launch applies the stored language, and the home menu item
 * switches it. Each test checks LocaleManager, SystemManager and the intents Robolectric records
 * as started, using app, follow and signIn from AppTest.
 */
package com.lantevio.customer;

import android.view.View;
import android.widget.Button;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.lantevio.customer.Activities.AuthenticationActivity;
import com.lantevio.customer.Activities.ChooseLanguageActivity;
import com.lantevio.customer.Activities.CustomerHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LanguageTest extends AppTest {

    @Test
    public void firstLaunchOpensTheLanguageChooserAndFinishes() throws Exception {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();

        follow(ChooseLanguageActivity.class);
        assertTrue(base.isFinishing());
    }

    @Test
    public void arabicButtonStoresTheChoiceAndRestartsTheApp() throws Exception {
        Robolectric.buildActivity(BaseActivity.class).setup();
        ChooseLanguageActivity chooser = follow(ChooseLanguageActivity.class);

        ArrayList<View> buttons = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case, and the
        // first match is taken as the Arabic button.
        chooser.getWindow().getDecorView().findViewsWithText(buttons, app.getString(R.string.arabic), View.FIND_VIEWS_WITH_TEXT);
        ((Button) buttons.get(0)).performClick();

        assertEquals("ar", LocaleManager.getLanguage(app));
        assertFalse(SystemManager.isFirstLaunch(app));
        // Robolectric only records the started intent, so the restart shows up as the next started
        // activity naming ProcessPhoenix rather than as a new process.
        assertEquals(ProcessPhoenix.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void laterLaunchAppliesTheStoredLanguageAndOpensAuthentication() throws Exception {
        LocaleManager.persistLanguage(app, "ar");
        SystemManager.firstLaunchCompleted(app);
        // With the cached language cleared, the check that it is "ar" can pass only if
        // BaseActivity reads it back from what was persisted.
        SystemManager.appLanguage = null;

        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();

        assertEquals("ar", SystemManager.appLanguage);
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("ar", base.getResources().getConfiguration().getLocales().get(0).getLanguage());
        follow(AuthenticationActivity.class);
    }

    @Test
    public void homeMenuTogglesTheLanguageAndRestarts() throws Exception {
        CustomerHomeActivity home = signIn("u1", "Sara Ali");

        home.onOptionsItemSelected(new RoboMenuItem(R.id.change_language_menu));
        assertEquals("ar", LocaleManager.getLanguage(app));
        assertEquals(ProcessPhoenix.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second selection must switch back, so the menu switches between "ar" and "en" rather
        // than setting one fixed language.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.change_language_menu));
        assertEquals("en", LocaleManager.getLanguage(app));
    }
}
