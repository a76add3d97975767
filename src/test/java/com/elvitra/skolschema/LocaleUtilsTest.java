/*
 * LocaleUtils.setLocale switches to Swedish, and both Locale.getDefault() and
 * LocaleUtils.currentLocale are checked. applySavedLocale with no context then returns both to the
 * locale from before the test. The finally block restores the default, even on failure.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LocaleUtilsTest {
    @Test
    public void languageSettingSwitchesAndRestoresTheStartupLocale() {
        Locale startup = Locale.getDefault();
        try {
            LocaleUtils.setLocale(null, new Locale("sv"), false);
            assertEquals("sv", Locale.getDefault().getLanguage());
            assertEquals("sv", LocaleUtils.currentLocale.getLanguage());

            LocaleUtils.applySavedLocale(null, false);
            assertEquals(startup, Locale.getDefault());
            assertEquals(startup, LocaleUtils.currentLocale);
        } finally {
            Locale.setDefault(startup);
        }
    }
}
