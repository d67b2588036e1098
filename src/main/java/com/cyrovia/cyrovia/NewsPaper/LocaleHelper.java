package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's language in the app preferences (so clearSharedPreferences must carry it over)
 * and wraps contexts so their resources resolve in that language.
 */
public class LocaleHelper {

    /**
     * Also read and written under this name by LogoutTask and LogoutTaskWitoutPb.
     */
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context) {
        return onAttach(context, "en");
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        String language = SharedPreferencesManager.getSharedString(context, SELECTED_LANGUAGE, defaultLanguage);
        return setLocale(context, language);
    }

    public static String getLanguage(Context context) {
        return SharedPreferencesManager.getSharedString(context, SELECTED_LANGUAGE, "en");
    }

    /**
     * Stores the language and returns a context whose resources use it. The given context's own
     * resources are updated too, for callers that ignore the result.
     */
    public static Context setLocale(Context context, String language) {
        SharedPreferencesManager.setSharedString(context, SELECTED_LANGUAGE, language);
        // Only resources follow the language. The JVM default locale stays, so numbers and dates
        // formatted for the server or the database keep ASCII digits (mr and bn default to their
        // own digits).
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
