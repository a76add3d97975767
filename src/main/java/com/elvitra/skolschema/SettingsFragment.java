/*
 * Builds the preference UI from R.xml.preferences, optionally rooted at a sub-screen key, and
 * wires listeners that act on changes as well as storing them. Locale and theme changes recreate
 * the host activity. Turning on hidden lessons is vetoed until a confirmation dialog sets the
 * switch itself. The schools reload runs on a worker thread and reports back on the UI thread. A
 * cache section gets one checkbox per favourite from the host SettingsActivity, and account and
 * cookie entries are shown or hidden from LoginManager and application state. Most lookups are
 * null-checked because a nested screen inflates only part of the tree.
 */
package com.elvitra.skolschema;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.takisoft.preferencex.PreferenceCategory;
import com.takisoft.preferencex.PreferenceFragmentCompat;

import java.util.Locale;
import java.util.Random;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Shared guard for both dialogs so repeated taps open at most one; cleared by the buttons and
     * by the dismiss listeners.
     */
    private boolean dialogShowing = false;

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        //Add preferences
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // Context of the preference screen, used to create the dynamic checkboxes below.
        final Context context = getPreferenceScreen().getContext();
        final PreferenceCategory cacheOptions = findPreference("category_cache_options");
        final PreferenceCategory cacheWhich = findPreference("category_cache_which");

        //Set app version
        String versionName = "2.3.0a";
        try {
            if (findPreference("app_version") != null) {
                Preference versionPref = findPreference("app_version");
                versionPref.setSummary(String.format(getString(R.string.app_version), versionName));
            }
        } catch (Exception e) {
            Common.logException(e);
        }

        //Add listener for locale changes
        if (findPreference("locale") != null) {
            findPreference("locale").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // DEFAULT re-applies the saved locale; any other value is lower-cased into a
                    // language code, e.g. EN becomes new Locale("en").
                    String strVal = (String)newValue;
                    if (strVal.equalsIgnoreCase("DEFAULT")) {
                        LocaleUtils.applySavedLocale(getContext(), true);
                    } else {
                        LocaleUtils.setLocale(getContext(), new Locale(strVal.toLowerCase()), true);
                    }
                    // Passes the application's current base configuration to LocaleUtils before
                    // the activity is recreated.
                    LocaleUtils.onConfigurationChanged(getActivity().getApplication(), getActivity().getApplication().getBaseContext().getResources().getConfiguration());
                    getActivity().recreate();
                    // Zero enter and exit animations make the recreate appear instant.
                    getActivity().overridePendingTransition(0, 0);
                    return true;
                }
            });
        }

        //Add listener for theme changes
        if (findPreference("app_theme") != null) {
            findPreference("app_theme").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences prefs = getContext().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the flag is stored before recreate() runs.
                    prefs.edit().putBoolean("theme_modified", true).commit();
                    getActivity().recreate();
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return true;
                }
            });
        }

        if (findPreference("id_as_title") != null) {
            findPreference("id_as_title").setSingleLineTitle(false);
        }

        if (findPreference("disable_swipe") != null) {
            findPreference("disable_swipe").setSingleLineTitle(false);
        }

        if (findPreference("use_legacy_nova_renderer") != null) {
            findPreference("use_legacy_nova_renderer").setSingleLineTitle(false);
        }

        //Ask for confirmation before showing hidden lessons
        if (findPreference("show_hidden_lessons") != null) {
            SwitchPreferenceCompat spc = findPreference("show_hidden_lessons");
            final SwitchPreferenceCompat hiddenLessons = spc;
            spc.setSingleLineTitle(false);
            spc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference pref, Object value) {
                    // Turning the switch on returns false below, which vetoes the change; the
                    // switch only turns on through setChecked in the positive button. Turning it
                    // off returns true and is stored as usual.
                    boolean visibility = (Boolean) value;

                    if (visibility) {
                        if (!dialogShowing) {
                            dialogShowing = true;
                            (new MaterialAlertDialogBuilder(getContext()))
                                    .setMessage(getString(R.string.hidden_lessons_warning))
                                    .setPositiveButton(getString(R.string.i_know_what_im_doing), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // setChecked stores the value without calling this
                                            // change listener again, so the veto is not
                                            // re-entered.
                                            hiddenLessons.setChecked(true);
                                            dialogShowing = false;
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.nope_out), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //Do nothing
                                            dialogShowing = false;
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            dialogShowing = false;
                                        }
                                    }
                                    ).show();
                        }
                        return false;
                    }

                    return true;
                }
            });
        }

        //Reload schools list
        if (findPreference("update_schools") != null) {
            findPreference("update_schools").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference pref) {

                    final SettingsActivity activity = ((SettingsActivity) getActivity());
                    // Kept on the activity so the worker thread can dismiss this indeterminate
                    // dialog when it finishes.
                    activity.progressDialog = ProgressDialog.show(activity, getString(R.string.please_wait), getString(R.string.updating_schools), true);

                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            // Keeps the dialog up for at least 1500 ms: a reload taking 400 ms
                            // sleeps 1100 ms more, and one taking over 1500 ms does not sleep.
                            long startTime = System.currentTimeMillis();

                            //Update schools
                            SchoolManager.reload(activity, true);

                            //Update menus
                            RestaurantMenuManager.loadRestaurants(activity, true);

                            //Delay
                            long elapsedTime = System.currentTimeMillis() - startTime;
                            if (elapsedTime < 1500) {
                                try {
                                    Thread.sleep((1500 - elapsedTime));
                                } catch (Exception e) {
                                    Common.logException(e);
                                }
                            }

                            //Run changes on main UI thread
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Signal that settings have changed
                                    getPreferenceManager().getSharedPreferences().edit().putString("force_update_id", Integer.toString(new Random().nextInt())).apply();

                                    //Dismiss dialog, unless the screen was recreated meanwhile:
                                    //its window is gone with the old activity
                                    if (!activity.isDestroyed())
                                        activity.progressDialog.dismiss();
                                }
                            });
                        }
                    });
                    thread.start();

                    //Return
                    return true;
                }
            });
        }

        // cacheWhich exists only on the screen that holds the cache section. Both categories
        // follow the cache_schedules2 switch: first from its stored state, then from each new
        // value before it is saved.
        if (cacheWhich != null) {
            //Add listener for cache toggle
            cacheOptions.setEnabled(((SwitchPreferenceCompat) findPreference("cache_schedules2")).isChecked());
            cacheWhich.setEnabled(((SwitchPreferenceCompat) findPreference("cache_schedules2")).isChecked());
            findPreference("cache_schedules2").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    cacheOptions.setEnabled((Boolean) newValue);
                    cacheWhich.setEnabled((Boolean) newValue);
                    return true;
                }
            });

            //Get favourites list for cache and show it
            Favourite[] favourites = ((SettingsActivity) getActivity()).favourites;
            if (favourites != null) {
                for (Favourite f : favourites) {
                    CheckBoxPreference cbp = new CheckBoxPreference(context);
                    // A positive numeric id gives a key such as cache_12_abc; otherwise the school
                    // GUID takes the id's place. The key is where each favourite's checkbox state
                    // is stored.
                    if (f.school.id > 0) {
                        cbp.setKey("cache_" + Integer.toString(f.school.id) + "_" + f.signature);
                    } else if (f.school.id <= 0) {
                        cbp.setKey("cache_" + f.school.guid + "_" + f.signature);
                    }
                    // An unnamed favourite shows its upper-cased signature plus the school name,
                    // e.g. ab1 at School X becomes AB1 (School X).
                    if (f.name == null) {
                        //We shouldn't have to do this, but whatever
                        cbp.setTitle(f.signature.toUpperCase() + " (" + f.school.name + ")");
                    } else {
                        cbp.setTitle(f.name);
                    }
                    // Reads as checked until the user changes it.
                    cbp.setDefaultValue(true);

                    cacheWhich.addPreference(cbp);
                }
            }
        }

        //Show FNS account info
        EditableRemoveablePreference accFNS = findPreference("account_fns_info");
        if (accFNS != null) {
            // Shows either the signed-in entry with LoginManager.username as its summary or the
            // no-account entry. It runs once now for the initial state and is also handed to the
            // preference as its remove callback.
            Runnable onRemove = new Runnable() {
                @Override
                public void run() {
                    if (LoginManager.username != null) {
                        findPreference("account_none_info").setVisible(false);
                        findPreference("account_fns_info").setVisible(true);
                        findPreference("account_fns_info").setSummary(LoginManager.username);
                    } else {
                        findPreference("account_fns_info").setVisible(false);
                        findPreference("account_none_info").setVisible(true);
                    }
                }
            };
            accFNS.setRemoveCallback(onRemove);
            onRemove.run();
        }

        //Show disabled cookies notification
        if (findPreference("cookie_information") != null) {
            //Hide if accepted
            Application androidApplication = getActivity().getApplication();
            // The cast requires the app's Application class to be Skolschema.
            Skolschema application = (Skolschema)androidApplication;
            boolean cookieAccepted = application.getCookieAccepted();
            // Hidden once cookies are accepted; otherwise a tap opens an explanatory dialog
            // guarded by dialogShowing.
            if (cookieAccepted) {
                findPreference("cookie_information").setVisible(false);
            } else {
                findPreference("cookie_information").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        if (!dialogShowing) {
                            dialogShowing = true;
                            (new MaterialAlertDialogBuilder(getContext()))
                                    .setTitle(getString(R.string.cookie_title))
                                    .setMessage(getString(R.string.cookie_warning))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialogShowing = false;
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                               @Override
                                               public void onDismiss(DialogInterface dialog) {
                                                   dialogShowing = false;
                                               }
                                           }
                                    )
                                    .show();
                            dialogShowing = true;
                        }
                        return true;
                    }
                });
            }
        }

    }
}
