/*
 * Exercises the settings screen under Robolectric. Each test opens a SettingsActivity through
 * open, which sets it up and drains the main looper. It then reaches the SettingsFragment to click
 * preferences, read the default SharedPreferences and inspect the latest dialog. The stub servers
 * start once for the class, since the update-schools test loads both catalogues over the network.
 * After each test the saved locale is reapplied and the cached locale is cleared, so a language
 * picked in one test does not carry into the next. The last test checks AboutActivity on its own.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.LocaleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;


import stubs.server.StubServers;

/** The settings screen: each preference, sub-screens, language, theme, and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {
    /**
     * Holds the controller of the most recently opened activity. Language and theme changes
     * replace the activity, so tests call controller.get() again to reach the new instance.
     */
    private ActivityController<SettingsActivity> controller;

    @BeforeClass
    public static void servers() {
        // Runs once for the whole class, so the servers stay up for every test.
        StubServers.start();
    }

    @After
    public void reset() {
        // Runs after every test, failing ones included, so a language chosen by a test does not
        // stay applied.
        LocaleUtils.applySavedLocale(RuntimeEnvironment.getApplication(), false);
        // Clearing the static field leaves no locale from this test behind for the next one.
        LocaleUtils.currentLocale = null;
    }

    private SettingsActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // posted work such as fragment transactions, so the preference fragment exists before a
        // test uses it.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted tasks only run when it is idled. Tests
        // call this after clicks that post dialogs or recreate the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsFragment fragment(SettingsActivity a) {
        // Looked up on each call rather than kept, because opening a sub-screen or recreating the
        // activity can replace the fragment.
        return (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static AlertDialog latestAlert() {
        // The cast assumes the newest dialog is an AppCompat AlertDialog. It throws if some other
        // dialog, such as the update progress dialog, was shown last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionAndSwitchesStoreTheirKeys() {
        SettingsFragment f = fragment(open(null));
        assertEquals("Version 2.3.0a", f.findPreference("app_version").getSummary().toString());
        // Each of the three switches starts false, and one click stores true under its own key.
        // The key is passed as the assertion message, so a failure names the switch.
        for (String key : new String[]{"id_as_title", "disable_swipe", "use_legacy_nova_renderer"}) {
            assertFalse(prefs().getBoolean(key, false));
            f.findPreference(key).performClick();
            assertTrue(key, prefs().getBoolean(key, false));
        }
    }

    @Test
    public void hiddenLessonsNeedConfirmationToTurnOnButNotOff() {
        SettingsFragment f = fragment(open(null));
        SwitchPreferenceCompat hidden = f.findPreference("show_hidden_lessons");

        // The first click only opens a confirmation, so the switch is still off while the dialog
        // is showing.
        hidden.performClick();
        idle();
        assertFalse(hidden.isChecked());
        // Declining leaves both the switch and the stored value off.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(hidden.isChecked());
        assertFalse(prefs().getBoolean("show_hidden_lessons", false));

        hidden.performClick();
        idle();
        AlertDialog warning = latestAlert();
        // The second attempt checks the warning text, then accepts it, which stores true.
        assertEquals(f.getString(R.string.hidden_lessons_warning), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("show_hidden_lessons", false));

        // Counting the dialogs shown before turning the switch off proves that turning it off
        // opens no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        hidden.performClick();
        idle();
        // The default of true means this passes only if false was actually written.
        assertFalse(prefs().getBoolean("show_hidden_lessons", true));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateSchoolsReloadsBothCataloguesBehindAProgressDialog() throws Exception {
        SettingsFragment f = fragment(open(null));
        // The click shows a progress dialog while the catalogues load in the background. The loop
        // polls at most 200 times with 50 ms sleeps, about 10 seconds. It idles the main looper
        // each round so callbacks posted there can run, and stops once force_update_id is stored.
        f.findPreference("update_schools").performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        for (int i = 0; i < 200 && prefs().getString("force_update_id", null) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(prefs().getString("force_update_id", null));
        assertFalse(progress.isShowing());
        assertTrue(SchoolManager.isLoaded());
        assertTrue(RestaurantMenuManager.isLoaded());
    }

    @Test
    public void cacheSwitchEnablesOneCheckboxPerFavourite() {
        // The first favourite has the numeric id 12 and signature "7a", giving key cache_12_7a.
        // The second has guid "guid-1" and signature "abc", giving key cache_guid-1_abc.
        Bundle favs = new Bundle();
        favs.putParcelableArray("favourites", new Favourite[]{
                new Favourite("AB", new School("Nova skola", 12), 0, "7a", "7A", null, "Klass 7A"),
                new Favourite("AB", new School("Norrbyskolan", "guid-1", "norrby.skola24.se"), 3, "abc", null, null, null)});
        SettingsFragment f = fragment(open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("favsB", favs)));

        CheckBoxPreference nova = f.findPreference("cache_12_7a");
        CheckBoxPreference guid = f.findPreference("cache_guid-1_abc");
        // A favourite with a given name shows that name. The second has none and is shown as its
        // signature in capitals followed by its school: "abc" becomes "ABC (Norrbyskolan)".
        assertEquals("Klass 7A", nova.getTitle().toString());
        assertEquals("ABC (Norrbyskolan)", guid.getTitle().toString());
        assertTrue(nova.isChecked());

        // Turning the master cache switch off stores false and disables both cache categories
        // below it.
        f.findPreference("cache_schedules2").performClick();
        assertFalse(prefs().getBoolean("cache_schedules2", true));
        assertFalse(f.findPreference("category_cache_which").isEnabled());
        assertFalse(f.findPreference("category_cache_options").isEnabled());
    }

    @Test
    public void subScreenOpensWithItsTitleAndBackCloses() {
        SettingsActivity a = open(null);
        // Opening the Advanced sub-screen swaps the fragment's preference screen and extends the
        // action bar title. Back returns to the root screen and its title.
        fragment(a).findPreference("screen_advanced").performClick();
        idle();
        assertEquals("Settings: Advanced", a.getSupportActionBar().getTitle().toString());
        assertEquals("screen_advanced", fragment(a).getPreferenceScreen().getKey());
        assertNotNull(fragment(a).findPreference("show_hidden_lessons"));

        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("Settings", a.getSupportActionBar().getTitle().toString());
        assertNotNull(fragment(a).findPreference("update_schools"));
    }

    @Test
    public void languageAndThemeApplyAfterRecreate() {
        SettingsActivity a = open(null);
        ListPreference locale = fragment(a).findPreference("locale");
        // callChangeListener runs the listener as if "sv" had been picked and returns whether the
        // value was accepted. The idle lets the recreate run, and controller.get() then returns
        // the new activity.
        assertTrue(locale.callChangeListener("sv"));
        idle();
        a = controller.get();
        assertEquals("sv", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("sv", Locale.getDefault().getLanguage());

        ListPreference theme = fragment(a).findPreference("app_theme");
        TypedValue light = new TypedValue();
        // The app starts on a light theme.
        assertTrue(a.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true) && light.data != 0);
        // The value is committed by hand because callChangeListener only calls the listener and
        // does not store the value.
        prefs().edit().putString("app_theme", "DARK").commit();
        assertTrue(theme.callChangeListener("DARK"));
        idle();
        a = controller.get();
        // The theme change also sets a theme_modified flag in prefs.xml, and the recreated
        // activity resolves a dark theme.
        assertTrue(a.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getBoolean("theme_modified", false));
        TypedValue dark = new TypedValue();
        a.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, dark, true);
        assertEquals(0, dark.data);

        // Choosing DEFAULT drops the explicit Swedish language again.
        assertTrue(fragment(a).findPreference("locale").callChangeListener("DEFAULT"));
        idle();
        assertNotEquals("sv", Locale.getDefault().getLanguage());
    }

    @Test
    public void svenskaShowsSwedishTextsAndEnglishBringsBackEnglish() {
        SettingsActivity a = open(null);
        String[][] steps = {{"sv", "Inställningar", "Visa ID:t som titel"}, {"en", "Settings", "Show the ID as title"}};
        for (String[] s : steps) {
            // What the language list does when an entry is picked
            ListPreference locale = fragment(a).findPreference("locale");
            // Stores the value only when the listener accepts it, as picking an entry does. The
            // steps go to Swedish and then back to English.
            if (locale.callChangeListener(s[0]))
                locale.setValue(s[0]);
            idle();
            // The language change recreates the activity, so the new instance is fetched before
            // its texts are read.
            a = controller.get();
            assertEquals(s[1], a.getSupportActionBar().getTitle().toString());
            assertEquals(s[2], fragment(a).findPreference("id_as_title").getTitle().toString());
        }
    }

    @Test
    public void systemAppLanguageMapsOntoTheLanguageSetting() {
        Skolschema app = (Skolschema) RuntimeEnvironment.getApplication();
        // Region tags reduce to their language: sv-SE gives sv and en-GB gives en. An unsupported
        // language such as fr-FR gives DEFAULT, and plain sv gives sv.
        String[][] cases = {{"sv-SE", "sv"}, {"en-GB", "en"}, {"fr-FR", "DEFAULT"}, {"sv", "sv"}};
        for (String[] c : cases) {
            app.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags(c[0]));
            // onConfigurationChanged is called by hand so the app reacts to the new app locale
            // inside the test. The tag c[0] is the assertion message, so a failure names the case.
            app.onConfigurationChanged(app.getResources().getConfiguration());
            assertEquals(c[0], c[1], prefs().getString("locale", null));
        }
        // The last case leaves Swedish, so both the default locale and a newly opened screen's
        // language list show sv.
        assertEquals("sv", Locale.getDefault().getLanguage());
        assertEquals("sv", ((ListPreference) fragment(open(null)).findPreference("locale")).getValue());
    }

    @Test
    public void cookieRowExplainsUntilCookiesAreAccepted() {
        SettingsFragment f = fragment(open(null));
        Preference cookies = f.findPreference("cookie_information");
        // Before cookies are accepted, the row is visible and a click explains them in a dialog.
        // Once acceptance is set, a newly opened screen hides the row.
        assertTrue(cookies.isVisible());
        cookies.performClick();
        idle();
        assertEquals(f.getString(R.string.cookie_title), ((TextView) latestAlert().findViewById(R.id.alertTitle)).getText().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((Skolschema) RuntimeEnvironment.getApplication()).setCookieAccepted(true);
        assertFalse(fragment(open(null)).findPreference("cookie_information").isVisible());
    }

    @Test
    public void aboutOpensWithTitleAndMonospaceText() {
        // AboutActivity is built directly, without going through the settings screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        assertEquals("About", ((androidx.appcompat.widget.Toolbar) about.findViewById(R.id.about_toolbar)).getTitle().toString());
        assertEquals(Typeface.MONOSPACE, ((TextView) about.findViewById(R.id.about_text)).getTypeface());
    }
}
