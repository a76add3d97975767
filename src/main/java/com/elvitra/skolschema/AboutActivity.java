/*
 * Shows the about screen. It picks the light or dark theme from the saved preference, inflates the
 * layout and applies window insets, then sets up the toolbar title, back navigation and a
 * monospace text face.
 */
package com.elvitra.skolschema;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored value beginning with "DARK" selects the dark theme. A missing preference
        // falls back to "STANDARD", which gives the light one.
        String theme = prefs.getString("app_theme", "STANDARD");

        if (theme.startsWith("DARK")) {
            this.setTheme(R.style.AppTheme_Dark);
        } else {
            this.setTheme(R.style.AppTheme);
        }

        // The theme is set before this line because views inflated here take their styling from
        // the theme active at inflation.
        setContentView(R.layout.activity_about);

        View mainScrollView = findViewById(R.id.about_content);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        Common.applyWindowInsets(mainScrollView, appBarLayout);

        final Toolbar toolbar = findViewById(R.id.about_toolbar);
        setSupportActionBar(toolbar);

        // Posted rather than set directly, so the title is applied after onCreate returns and the
        // action bar setup is done.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle(getString(R.string.title_activity_about));
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView aboutText = findViewById(R.id.about_text);
        aboutText.setTypeface(Typeface.MONOSPACE);
    }
}
