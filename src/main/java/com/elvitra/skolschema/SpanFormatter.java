/*
 * Formats a pattern like String.format but returns spanned text, inserting Spanned arguments of %s
 * conversions unchanged so their styling survives. Each specifier is found with the pattern, its
 * replacement is computed and spliced into a SpannableStringBuilder. Scanning then resumes after
 * the inserted text, so substituted text is never parsed again.
 */
package com.elvitra.skolschema;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanFormatter {
    /**
     * Group 1 is an explicit index such as "2$", or "<", or empty; group 2 holds flags, width and
     * precision; group 3 is the conversion, where t or T takes one more letter, as in "tY".
     */
    public static final Pattern pattern = Pattern
            .compile("%([0-9]+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])");

    private SpanFormatter() {
    }

    public static SpannedString format(CharSequence format, Object... args) {
        return formatWithLocale(Locale.getDefault(), format, args);
    }

    public static SpannedString formatWithLocale(Locale locale,
                                                 CharSequence format, Object... args) {

        SpannableStringBuilder out = new SpannableStringBuilder(format);

        // argAt advances only for unindexed specifiers; lastArg is the argument used last.
        for (int i = 0, argAt = -1, lastArg = -1; i < out.length(); i++) {

            // The matcher is rebuilt on each pass because replace() has changed out.
            Matcher m = pattern.matcher(out);
            if (!m.find(i)) {
                break;
            }
            i = m.start();
            int toStart = m.start();
            int toEnd = m.end();
            String index = m.group(1);
            String flags = m.group(2);
            String conversion = m.group(3);

            CharSequence substitute;
            if (conversion.equals("%")) {
                substitute = "%";
            } else if (conversion.equals("n")) {
                substitute = "\n";
            } else {
                // "<" reuses the previous specifier's argument. Explicit indexes are 1-based, so
                // "2$" selects args[1].
                int argIndex = lastArg;
                // Example: "%s %2$s %<s %s" with ("a", "b") gives "a b b b": the explicit 2$ does
                // not move argAt, so the last %s takes args[1] again.
                if (index.equals("")) {
                    argAt = argAt + 1;
                    argIndex = argAt;
                } else if (!index.equals("<")) {
                    // an explicit index leaves the running index untouched
                    argIndex = Integer.parseInt(index.substring(0, index.length() - 1)) - 1;
                }
                lastArg = argIndex;
                // An index past the end, or "<" before any argument was used (index -1), throws
                // ArrayIndexOutOfBoundsException.
                Object arg = args[argIndex];
                // A Spanned %s argument is inserted as it is, so any flags such as width are
                // ignored for it.
                if (conversion.equals("s") && (arg instanceof Spanned)) {
                    substitute = (Spanned) arg;
                } else {
                    substitute = String.format(locale, "%" + flags + conversion, arg);
                }
            }

            out.replace(toStart, toEnd, substitute);
            i += substitute.length() - 1; // loop increments before next find
        }

        return new SpannedString(out);

    }

}
