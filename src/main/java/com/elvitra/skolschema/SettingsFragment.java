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
     * Keeps a second dialog from opening on repeated taps. Every button and dismiss handler resets
     * it.
     */
    private boolean dialogShowing = false;

    @Override
    public void r2(Bundle savedInstanceState, String rootKey) {
        //Add preferences
        m2(R.xml.preferences, rootKey);

        final Context context = a2().p();
        final PreferenceCategory cacheOptions = d("category_cache_options");
        final PreferenceCategory cacheWhich = d("category_cache_which");

        //Set app version
        String versionName = "2.3.0a";
        try {
            if (d("app_version") != null) {
                Preference versionPref = d("app_version");
                versionPref.G0(String.format(b0(R.string.app_version), versionName));
            }
        } catch (Exception e) {
            Common.logException(e);
        }

        //Add listener for locale changes
        if (d("locale") != null) {
            d("locale").B0(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    String strVal = (String)newValue;
                    // "DEFAULT" in any case re-applies the saved locale. Any other value is
                    // lowercased and used as the language.
                    if (strVal.equalsIgnoreCase("DEFAULT")) {
                        LocaleUtils.applySavedLocale(A(), true);
                    } else {
                        LocaleUtils.setLocale(A(), new Locale(strVal.toLowerCase()), true);
                    }
                    LocaleUtils.onConfigurationChanged(s().getApplication(), s().getApplication().getBaseContext().getResources().getConfiguration());
                    // Recreate so the new locale shows at once, with no transition animation.
                    s().recreate();
                    s().overridePendingTransition(0, 0);
                    return true;
                }
            });
        }

        //Add listener for theme changes
        if (d("app_theme") != null) {
            d("app_theme").B0(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    SharedPreferences prefs = A().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the recreated activity is sure to see
                    // theme_modified. The flag goes to prefs.xml.
                    prefs.edit().putBoolean("theme_modified", true).commit();
                    s().recreate();
                    s().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return true;
                }
            });
        }

        if (d("id_as_title") != null) {
            d("id_as_title").F0(false);
        }

        if (d("disable_swipe") != null) {
            d("disable_swipe").F0(false);
        }

        if (d("use_legacy_nova_renderer") != null) {
            d("use_legacy_nova_renderer").F0(false);
        }

        //Ask for confirmation before showing hidden lessons
        if (d("show_hidden_lessons") != null) {
            SwitchPreferenceCompat spc = d("show_hidden_lessons");
            final SwitchPreferenceCompat hiddenLessons = spc;
            spc.F0(false);
            spc.B0(new Preference.OnPreferenceChangeListener() {
                public boolean a(Preference pref, Object value) {
                    boolean visibility = (Boolean) value;

                    // Turning the switch on returns false, so the change is not applied directly;
                    // the confirm button's handler sets it instead. Turning it off returns true
                    // and applies at once.
                    if (visibility) {
                        // While a dialog is open, further attempts are simply rejected.
                        if (!dialogShowing) {
                            dialogShowing = true;
                            (new MaterialAlertDialogBuilder(A()))
                                    .h(b0(R.string.hidden_lessons_warning))
                                    .q(b0(R.string.i_know_what_im_doing), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            hiddenLessons.R0(true);
                                            dialogShowing = false;
                                        }
                                    })
                                    .k(b0(R.string.nope_out), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //Do nothing
                                            dialogShowing = false;
                                        }
                                    })
                                    .L(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            dialogShowing = false;
                                        }
                                    }
                                    ).w();
                        }
                        return false;
                    }

                    return true;
                }
            });
        }

        //Reload schools list
        if (d("update_schools") != null) {
            d("update_schools").C0(new Preference.OnPreferenceClickListener() {
                public boolean a(Preference pref) {

                    final SettingsActivity activity = ((SettingsActivity) s());
                    // Stored on the activity so the UI runnable below can dismiss it.
                    activity.progressDialog = ProgressDialog.show(activity, b0(R.string.please_wait), b0(R.string.updating_schools), true);

                    // Schools and menus reload on a worker thread, keeping the main thread free
                    // while the dialog shows.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            long startTime = System.currentTimeMillis();

                            //Update schools
                            SchoolManager.reload(activity, true);

                            //Update menus
                            RestaurantMenuManager.loadRestaurants(activity, true);

                            //Delay
                            long elapsedTime = System.currentTimeMillis() - startTime;
                            // Keeps the dialog up for at least 1500 ms. For example, a 400 ms
                            // reload sleeps another 1100 ms.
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
                                    Z1().l().edit().putString("force_update_id", Integer.toString(new Random().nextInt())).apply();

                                    //Dismiss dialog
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

        // cacheOptions and cache_schedules2 are assumed to exist whenever cacheWhich does.
        if (cacheWhich != null) {
            //Add listener for cache toggle
            cacheOptions.t0(((SwitchPreferenceCompat) d("cache_schedules2")).Q0());
            cacheWhich.t0(((SwitchPreferenceCompat) d("cache_schedules2")).Q0());
            d("cache_schedules2").B0(new Preference.OnPreferenceChangeListener() {
                public boolean a(Preference pref, Object newValue) {
                    cacheOptions.t0((Boolean) newValue);
                    cacheWhich.t0((Boolean) newValue);
                    return true;
                }
            });

            //Get favourites list for cache and show it
            Favourite[] favourites = ((SettingsActivity) s()).favourites;
            if (favourites != null) {
                for (Favourite f : favourites) {
                    CheckBoxPreference cbp = new CheckBoxPreference(context);
                    // Positive school ids key by number, and all others by school guid. The
                    // signature tells apart several favourites at one school. For example, id 12
                    // with signature "abc" gives "cache_12_abc".
                    if (f.school.id > 0) {
                        cbp.y0("cache_" + Integer.toString(f.school.id) + "_" + f.signature);
                    } else if (f.school.id <= 0) {
                        cbp.y0("cache_" + f.school.guid + "_" + f.signature);
                    }
                    // Fallback label: the upper-cased signature followed by the school name in
                    // parentheses.
                    if (f.name == null) {
                        //We shouldn't have to do this, but whatever
                        cbp.J0(f.signature.toUpperCase() + " (" + f.school.name + ")");
                    } else {
                        cbp.J0(f.name);
                    }
                    cbp.s0(true);

                    cacheWhich.R0(cbp);
                }
            }
        }

        //Show FNS account info
        EditableRemoveablePreference accFNS = d("account_fns_info");
        if (accFNS != null) {
            // Shows the FNS row with the username when logged in, otherwise the "none" row. It
            // runs once now for the initial state and again after removal.
            Runnable onRemove = new Runnable() {
                @Override
                public void run() {
                    if (LoginManager.username != null) {
                        d("account_none_info").K0(false);
                        d("account_fns_info").K0(true);
                        d("account_fns_info").G0(LoginManager.username);
                    } else {
                        d("account_fns_info").K0(false);
                        d("account_none_info").K0(true);
                    }
                }
            };
            accFNS.setRemoveCallback(onRemove);
            onRemove.run();
        }

        //Show disabled cookies notification
        if (d("cookie_information") != null) {
            //Hide if accepted
            Application androidApplication = s().getApplication();
            // This cast only works while Skolschema is the app's Application class.
            Skolschema application = (Skolschema)androidApplication;
            boolean cookieAccepted = application.getCookieAccepted();
            // Once cookies are accepted the notice is hidden; otherwise tapping it explains why.
            if (cookieAccepted) {
                d("cookie_information").K0(false);
            } else {
                d("cookie_information").C0(new Preference.OnPreferenceClickListener() {
                    public boolean a(Preference pref) {
                        if (!dialogShowing) {
                            dialogShowing = true;
                            (new MaterialAlertDialogBuilder(A()))
                                    .u(b0(R.string.cookie_title))
                                    .h(b0(R.string.cookie_warning))
                                    .q(b0(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialogShowing = false;
                                        }
                                    })
                                    .L(new DialogInterface.OnDismissListener() {
                                               @Override
                                               public void onDismiss(DialogInterface dialog) {
                                                   dialogShowing = false;
                                               }
                                           }
                                    )
                                    .w();
                            dialogShowing = true;
                        }
                        return true;
                    }
                });
            }
        }

    }
}
