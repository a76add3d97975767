/*
 * Carries the values a posted event needs. The shorter constructors chain into the full one: the
 * five-argument form adds ErrorCodeInt.NONE, and the six-argument form leaves result and tag null,
 * sets left, top, right and bottom to -100, delay to 17091, and silent and cancelable to false.
 */
package com.elvitra.skolschema;

import android.graphics.Bitmap;

// Arguments to posted events
class PostArgs {
    PostArgs(boolean xdark, School xschool, boolean xinverted, Bitmap b, CharSequence xtext) {
        this(xdark, xschool, xinverted, b, xtext, ErrorCodeInt.NONE);
    }

    PostArgs(boolean xdark, School xschool, boolean xinverted, Bitmap b, CharSequence xtext, int xerrorCode) {
        this(xdark, xschool, xinverted, b, null, -100, -100, -100, -100, xtext, xerrorCode, 17091, false, false, null);
    }

    PostArgs(boolean xdark, School xschool, boolean xinverted, Bitmap b, ResultXR xresult, int left, int top, int right, int bottom, CharSequence xtext,
             int xerrorCode, long xdelay, boolean xsilent, boolean xcancelable, String xtag) {
        // Each parameter goes to its field unchanged, with no null or range checks.
        bitmap = b;
        result = xresult;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        text = xtext;
        errorCode = xerrorCode;
        delay = xdelay;
        silent = xsilent;
        cancelable = xcancelable;
        tag = xtag;
        inverted = xinverted;
        dark = xdark;
        school = xschool;
    }

    Bitmap bitmap;
    ResultXR result;
    int left;
    int top;
    int right;
    int bottom;
    CharSequence text;
    int errorCode;
    long delay;
    boolean silent;
    boolean cancelable;
    String tag;
    boolean inverted;
    boolean dark;
    School school;
}
