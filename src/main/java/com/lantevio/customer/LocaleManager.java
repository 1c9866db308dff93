/*
 * Stores the chosen language code in the default shared preferences and applies it as the process
 * default locale and in the resources' configuration. Each save also mirrors the code into
 * SystemManager.appLanguage.
 */
package com.lantevio.customer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

//class for handling language selection
public class LocaleManager {
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * Returns "en" until a language has been persisted.
     */
    public static String getLanguage(Context context) {
        //get preferences in shared pref
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, DEFAULT_LANGUAGE);
    }

    public static void persistLanguage(Context context, String language) {
        //persist your data in shared pref
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SELECTED_LANGUAGE, language);
        // commit writes synchronously, so a later getLanguage in the same start already sees the
        // value.
        editor.commit();
        SystemManager.appLanguage=language;
    }

    public static Context setLocale(Context context) {
        // Re-saves the stored language as well as applying it.
        return setNewLocale(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // The JVM default also drives SystemManager's date formatters that take no explicit
        // locale.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        // The same context is returned because the change is made in place on its resources; below
        // API 17 only the default locale changes.
        return context;
    }
}
