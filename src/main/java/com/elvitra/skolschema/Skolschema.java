/*
 * Application subclass that installs the default EventBus with a generated index and applies the
 * chosen language at start-up and on configuration changes. On Android 13 and later, detectLocale
 * reads the per-app locale from LocaleManager and maps its language onto the supported values in
 * R.array.settings_locale_values. It then writes the result to the locale preference and remembers
 * it in lastLocale. Older versions use the stored preference directly. The class also holds an
 * in-memory cookie-accepted flag that the settings screen reads.
 */
package com.elvitra.skolschema;

import android.app.Application;
import android.app.LocaleManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.preference.PreferenceManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class Skolschema extends Application {

    /**
     * Starts false on each process start and is not persisted here; AtomicBoolean lets any thread
     * read or set it.
     */
    private final AtomicBoolean cookieAccepted = new AtomicBoolean(false);
    /**
     * Last value detectLocale produced; onConfigurationChanged compares against it to spot a
     * language change made outside the app.
     */
    private String lastLocale = null;

    private String detectLocale() {
        //Grab some preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String returnLocale = "DEFAULT";

        try {
            //Get application locales
            LocaleManager localeManager = getSystemService(LocaleManager.class);
            LocaleList listLocale = localeManager.getApplicationLocales();

            //If no locale preference is set, use default
            if (listLocale.size() < 1) {
                returnLocale = "DEFAULT";
            } else {
                Locale detectedLocale = listLocale.get(0);
                String localeFilter = detectedLocale.getLanguage();

                //Detect locale
                String[] supportedLocales = getResources().getStringArray(R.array.settings_locale_values);
                // Compares language codes only, so a system locale of en-GB matches a supported
                // value EN. With no break, the last matching value in the array wins, and an
                // unmatched language leaves DEFAULT.
                for (String suppLocale : supportedLocales) {
                    if (suppLocale.equals("DEFAULT")) {
                        continue;
                    }

                    String suppLocaleFiltered = new Locale(suppLocale.toLowerCase(Locale.US)).getLanguage();

                    if (localeFilter.toLowerCase(Locale.US).equals(suppLocaleFiltered)) {
                        returnLocale = suppLocale;
                    }
                }
            }

            //Set locale in preferences
            prefs.edit().putString("locale", returnLocale).apply();
        } catch (Exception e) {
            // On any failure the previously stored preference is returned instead, and the
            // preference is left unchanged.
            Common.logException(e);
            //Restore old locale
            returnLocale = prefs.getString("locale", "DEFAULT");
        }

        lastLocale = returnLocale;

        return returnLocale;
    }

    public boolean getCookieAccepted() {
        if (cookieAccepted.get()) {
            return true;
        } else {
            return false;
        }
    }

    public void setCookieAccepted(boolean newState) {
        cookieAccepted.set(newState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // LocaleManager exists only from Android 13 (TIRAMISU); earlier versions just forward the
        // new configuration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            //Apply locale changes if changed outside of app
            String prevLocale = lastLocale;
            String detectedLocale = detectLocale();
            // A different result means the per-app language changed since the last detection. The
            // new locale is applied, and the base context's configuration is forwarded instead of
            // newConfig.
            if (!detectedLocale.equals(prevLocale)) {
                if (detectedLocale.equals("DEFAULT")) {
                    LocaleUtils.applySavedLocale(this, false);
                } else {
                    LocaleUtils.setLocale(this, new Locale(detectedLocale.toLowerCase(Locale.US)), false);
                }
                LocaleUtils.onConfigurationChanged(this, getBaseContext().getResources().getConfiguration());
            } else {
                LocaleUtils.onConfigurationChanged(this, newConfig);
            }
        } else {
            LocaleUtils.onConfigurationChanged(this, newConfig);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Configure event bus
        EventBus.builder().addIndex(new SEventBusIndex()).installDefaultEventBus();

        try {
            //Get preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            //Get locale
            String locale;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                locale = detectLocale();
            } else {
                locale = prefs.getString("locale", "DEFAULT");
            }

            //Set locale
            if (!locale.equals("DEFAULT")) {
                LocaleUtils.setLocale(this, new Locale(locale.toLowerCase(Locale.US)), true);
                LocaleUtils.onConfigurationChanged(this, getBaseContext().getResources().getConfiguration());
            }
        } catch (Exception e) {
            // Locale set-up failures are only logged, so application start-up continues.
            Common.logException(e);
        }

    }
}
