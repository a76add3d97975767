/*
 * Keeps the locale chosen in the app in static state. It records the JVM default locale once,
 * before the first change, so it can be restored later. setLocale changes the default locale and,
 * on request, the Android 13+ per-app locales. applyOverrideLocale pushes the current choice into
 * a context's configuration.
 */
package com.elvitra.skolschema;

import android.app.Application;
import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public class LocaleUtils {
    /**
     * Captured once, at the first setLocale call. applySavedLocale passes it back in.
     */
    private static Locale defaultLocale;
    public static Locale currentLocale;

    /**
     * Restores the locale captured at the first setLocale call. If none was captured yet, null is
     * passed, which clears currentLocale only. With updateAppLocales on Android 13+, it also
     * empties the per-app locale list.
     */
    public static void applySavedLocale(Context c, boolean updateAppLocales) {
        setLocale(c, defaultLocale, false);

        if (updateAppLocales && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            c.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.getEmptyLocaleList());
    }

    public static void setLocale(Context c, Locale locale, boolean updateAppLocales) {
        // Must be recorded before Locale.setDefault runs below; otherwise the chosen locale, not
        // the original, would be saved.
        if (defaultLocale == null)
            defaultLocale = Locale.getDefault();

        currentLocale = locale;

        // A null locale only clears currentLocale and leaves the JVM default as it is.
        if (locale != null)
            Locale.setDefault(locale);

        if (updateAppLocales && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            c.getSystemService(LocaleManager.class).setApplicationLocales(new LocaleList(locale));
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
    }

    public static void applyOverrideLocale(ContextThemeWrapper contextThemeWrapper) {
        // With no chosen locale, the context keeps its own configuration. Android requires this to
        // run before the context's resources are first used, or applyOverrideConfiguration throws.
        if (currentLocale != null) {
            Configuration conf = new Configuration();
            conf.setLocale(currentLocale);
            contextThemeWrapper.applyOverrideConfiguration(conf);
        }
    }
}
