/*
 * Hosts the settings screen. Before inflating, it picks a light or dark theme from the saved
 * preference, and it loads favourites from an intent bundle or from JSON in prefs.xml. It then
 * shows a SettingsFragment. Opening a nested preference screen swaps in a new SettingsFragment
 * rooted at that screen's key and enables a back callback, which pops the entry and restores the
 * plain title. SettingsFragment reads the public favourites and progressDialog fields directly, so
 * favourites must be set before the fragment builds its preferences.
 */
package com.elvitra.skolschema;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class SettingsActivity extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Filled in onCreate before the first fragment transaction, so SettingsFragment can build one
     * cache checkbox per entry.
     */
    public Favourite[] favourites;
    public ProgressDialog progressDialog;
    /**
     * Stays disabled while the root screen shows, so system back keeps its default behaviour;
     * enabled only after a nested screen is pushed.
     */
    private OnBackPressedCallback backPressedCallback;

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        final Fragment fragment = new SettingsFragment();
        final Bundle args = new Bundle();
        // ARG_PREFERENCE_ROOT makes the new fragment inflate only the subtree under this screen's
        // key.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.settings_fragment, fragment, pref.getKey())
                .addToBackStack(pref.getKey());
        transaction.commit();
        // Lets the next back press pop this transaction instead of leaving the activity;
        // handleOnBackPressed disables it again after one pop.
        backPressedCallback.setEnabled(true);

        try {
            // getSupportActionBar() can return null, so any failure here is only logged and the
            // screen still opens.
            getSupportActionBar().setTitle(getString(R.string.title_activity_settings) + ": " + pref.getTitle());
        } catch (Exception e) {
            Common.logException(e);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get theme
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = prefs.getString("app_theme", "STANDARD");
        // Any value beginning with DARK selects the dark style; setTheme runs before
        // setContentView so the layout is inflated with it.
        if (theme.startsWith("DARK")) {
            setTheme(R.style.SettingsTheme_Dark);
        } else {
            setTheme(R.style.SettingsTheme);
        }

        //Register callback
        backPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                getSupportFragmentManager().popBackStack();
                backPressedCallback.setEnabled(false);
                try {
                    getSupportActionBar().setTitle(getString(R.string.title_activity_settings));
                } catch (Exception e) {
                    Common.logException(e);
                }
            }
        };
        // Registered with this activity as lifecycle owner, so it is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        //Populate favourites
        if (getIntent().hasExtra("favsB")) {
            Bundle favBundle = getIntent().getBundleExtra("favsB");
            Parcelable[] favourites = favBundle.getParcelableArray("favourites");
            if (favourites != null) {
                this.favourites = new Favourite[favourites.length];
                for (int i = 0; i < favourites.length; i++) {
                    this.favourites[i] = (Favourite) favourites[i];
                }
            } else {
                this.favourites = new Favourite[0];
            }
        } else {
            String favouritesJSON;
            try {
                // Falls back to an empty JSON array when nothing is saved; a parse IOException
                // from Moshi is rethrown unchecked and ends onCreate.
                SharedPreferences savedPrefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                favouritesJSON = savedPrefs.getString("favourites", "[]");
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<Favourite[]> favouritesAdapter = moshi.adapter(Favourite[].class);
                this.favourites = favouritesAdapter.fromJson(favouritesJSON);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        LoginManager.loadLogin(this);

        //Set layout
        setContentView(R.layout.activity_settings);

        //Apply window insets
        View rootLayout = findViewById(R.id.settings_content);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        Common.applyWindowInsets(rootLayout, appBarLayout);

        //Set toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        // Posted to the toolbar's message queue, so the title is set after the current onCreate
        // pass has finished.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle(getString(R.string.title_activity_settings));
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the back dispatcher, so the nested-screen callback above also
                // handles the toolbar arrow.
                onBackPressed();
            }
        });

        //Add fragment
        if (savedInstanceState == null) {
            Fragment fragment = new SettingsFragment();
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_fragment, fragment);
            transaction.commit();
        }
    }
}
