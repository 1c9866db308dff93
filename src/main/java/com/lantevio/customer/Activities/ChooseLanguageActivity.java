/*
 * Lets the user pick Arabic or English. Each button saves the language code, applies the locale,
 * marks the first launch as done and restarts the whole process so that every screen is rebuilt in
 * that language. The two handlers differ only in the code they store.
 */
package com.lantevio.customer.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.lantevio.customer.LocaleManager;
import com.lantevio.customer.R;
import com.lantevio.customer.SystemManager;

public class ChooseLanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_language);

        Crashlytics.log("ChooseLanguageActivity created");
    }


    /**
     * Public with a single View parameter, the form Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void ArabicButton(View view) {

        LocaleManager.persistLanguage(this, "ar");

        LocaleManager.setLocale(this);

        SystemManager.firstLaunchCompleted(this);

        // The restart comes after the language and the first-launch flag are stored, so the new
        // process can read them; finish then closes this screen in the old process.
        ProcessPhoenix.triggerRebirth(this);

        finish();

        Crashlytics.log("ChooseLanguageActivity finished");

    }


    public void EnglishButton(View view) {

        LocaleManager.persistLanguage(this, "en");

        LocaleManager.setLocale(this);

        SystemManager.firstLaunchCompleted(this);

        ProcessPhoenix.triggerRebirth(this);

        finish();

        Crashlytics.log("ChooseLanguageActivity finished");
    }
}
