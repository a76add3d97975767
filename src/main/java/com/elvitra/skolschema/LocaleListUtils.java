/*
 * Wraps a Locale array in an android.os.LocaleList using the LocaleList constructor.
 */
package com.elvitra.skolschema;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListUtils {
    
    public static LocaleList toLocaleList(Locale[] list) {
        return new LocaleList(list);
    }
}
