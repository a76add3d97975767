/*
 * Base for the app's activities. The constructor applies the locale override before any lifecycle
 * call, and county data is reloaded on creation and again on every resume.
 */
package com.elvitra.skolschema;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountyManager.loadCounties(this);
    }

    public BaseActivity() {
        LocaleUtils.applyOverrideLocale(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        CountyManager.loadCounties(this);
    }
}
