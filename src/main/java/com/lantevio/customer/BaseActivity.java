/*
 * Routes each app start. While the first-launch flag in preferences is still unset it opens the
 * language chooser; otherwise it loads the saved language into SystemManager.appLanguage and opens
 * authentication. Both branches finish this activity, so it does not stay in the back stack.
 */
package com.lantevio.customer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lantevio.customer.Activities.AuthenticationActivity;
import com.lantevio.customer.Activities.ChooseLanguageActivity;

//entry activity: on first launch it opens the language chooser, otherwise it sets the locale and redirects to authentication activity
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.crashlytics.android.Crashlytics.log("Base Activity started");
        if(SystemManager.isFirstLaunch(this)){
            com.crashlytics.android.Crashlytics.log("First launch, will attempt to start ChooseLanguageActivity");
            Intent intent=new Intent(BaseActivity.this, ChooseLanguageActivity.class);
            startActivity(intent);
            finish();
            com.crashlytics.android.Crashlytics.log("BaseActivity finished");
        }
        else {
            // The saved language, "en" by default, is cached globally before the next screen
            // starts, but it is applied to resources only on API 26 and above.
            SystemManager.appLanguage=LocaleManager.getLanguage(this);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                LocaleManager.setLocale(this);
            }
            com.crashlytics.android.Crashlytics.log("Language already set before, will attempt to start AuthenticationActivity");
            Intent intent = new Intent(BaseActivity.this, AuthenticationActivity.class);
            startActivity(intent);
            finish();
            com.crashlytics.android.Crashlytics.log("BaseActivity finished");
        }
    }
}
