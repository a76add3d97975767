/*
 * Static helpers for system-bar insets, WebView cookies, conversion between epoch-second files and
 * HTTP date strings, and toasts and snackbars. The inset helpers install listeners that pad or
 * margin views by the system-bar sizes when insets are dispatched. The methods share no state and
 * can be called in any order.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

class Common {
    private static final String className = Skolschema.class.getName();
    public static boolean enabled = false;

    /**
     * Removes every WebView cookie and then flushes the store so the removal is written out; no
     * completion callback is passed.
     */
    static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * The app bar takes only the top inset as padding and the content view takes the sides and
     * bottom, so each edge is padded once. Insets are passed on unconsumed.
     */
    static void applyWindowInsets(View view, AppBarLayout appBarLayout) {
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, insets.top, 0, 0);
            return windowInsets;
        });

        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(insets.left, 0, insets.right, insets.bottom);
                return windowInsets;
            });
        }
    }

    /**
     * The navigation view gets the insets as margins, plus 8 dp at the top; if its layout params
     * are not DrawerLayout's, the exception is caught and logged. The insets are consumed.
     */
    static void applyNavigationInsets(Context context, NavigationView navigationView) {
        ViewCompat.setOnApplyWindowInsetsListener(navigationView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            try {
                ((DrawerLayout.LayoutParams) navigationView.getLayoutParams()).setMargins(insets.left, Helpers.dpToPx(context, 8) + insets.top, insets.right,insets.bottom);
            } catch (Exception ex) {
                Common.logException(ex);
            }
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Pads all four sides with the system-bar insets and consumes them.
     */
    static void applyInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    static void flushCookies() {
        CookieManager.getInstance().flush();
    }

    /**
     * Returns a new bundle on each call, holding the single string extra "npa" set to "1".
     */
    static Bundle createNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Reads the whole file as one token (the \A delimiter) of epoch seconds and formats it as an
     * HTTP date in GMT; content 0 gives "Thu, 01 Jan 1970 00:00:00 GMT". A missing or empty file
     * gives null, as does any read or parse failure.
     */
    static String readLastModified(Context context, String fileName) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.isFile() && file.length() > 0) {
                Scanner scanner = new Scanner(file);
                String dateString = scanner.useDelimiter("\\A").next();
                scanner.close();

                DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                return formatter.format(new Date(Long.parseLong(dateString) * 1000)) + " GMT";
            }

            return null;
        }
        catch (Exception ex) {
            Common.logException(ex);
            return null;
        }
    }

    /**
     * Parses an HTTP date with a zone name into epoch milliseconds; an unparseable string returns
     * the current time, so a caller cannot tell a failure from "now".
     */
    static long parseHttpDate(String date) {
        try {
            DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formatter.parse(date).getTime();
        }
        catch (Exception ex) {
            Common.logException(ex);
            return System.currentTimeMillis();
        }
    }

    static void logException(Exception ex) {
    }

    static void handleError(Error err) {
    }

    /**
     * Puts a backslash before each double quote, so say "hi" becomes say \"hi\"; existing
     * backslashes are left as they are.
     */
    static String escapeQuotes(String text) {
        return text.replace("\"", "\\\"");
    }

    static void showToast(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast for the selection-list load messages. With html set the message's markup is rendered.
     * The last two flags are passed by every caller but change nothing here.
     */
    static void showWebToast(Context context, String message, boolean longDuration, boolean html, boolean web, boolean proxyEnabled) {
        CharSequence text = html ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : message;
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    static Snackbar showSnackbar(View view, String message, int duration, boolean extendable) {
        return showSnackbarWithAction(view, message, duration, extendable, null, null);
    }

    /**
     * The action is attached only when both its text and its listener are given.
     */
    static Snackbar showSnackbarWithAction(View view, String message, int duration, boolean extendable, String actionMessage, View.OnClickListener onClickListener) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        snackbar.setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        View snackbarView = snackbar.getView();

        if (actionMessage != null && onClickListener != null)
            snackbar.setAction(actionMessage, onClickListener);

        if (extendable) {
            final TextView tv = (TextView)snackbarView.findViewById(R.id.snackbar_text);
            // Extendable snackbars get 5 lines for messages over 100 characters, or over 72 when
            // there is an action, and 3 otherwise; the limit is only ever raised. An 80-character
            // message gets 5 lines with an action and 3 without.
            final int desiredLines = (actionMessage != null && onClickListener != null && message.length() > 72) || message.length() > 100 ? 5 : 3;
            if (tv.getMaxLines() < desiredLines)
                tv.setMaxLines(desiredLines);
        }

        snackbar.show();
        return snackbar;
    }
}
