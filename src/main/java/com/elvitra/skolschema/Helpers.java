/*
 * Collects static helpers used across the app: reading streams, formatting UTC times, converting
 * dp and sp to pixels, measuring text, recolouring bitmaps, checking connectivity and building
 * bulleted text. The methods are independent of each other. Apart from readAllBytes and
 * isNetworkAvailable, which handle exceptions, failures reach the caller.
 */
package com.elvitra.skolschema;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class Helpers {


    /**
     * Reads 4096-byte chunks until read returns -1. It does not close inputStream, so the caller
     * keeps ownership. An empty stream gives an empty array.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        final int bufLen = 1024 * 4;
        byte[] buf = new byte[bufLen];
        int readLen;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
                outputStream.write(buf, 0, readLen);

            outputStream.flush();
        } catch (Exception e) {
            Common.logException(e);
        }

        // Whatever was read before a failure is still returned
        return outputStream.toByteArray();
    }

    /**
     * The formatter and the calendar both use UTC, so the result does not depend on the device
     * time zone; for example, timestamp 0 with "HH:mm" gives 00:00. The pattern follows
     * SimpleDateFormat syntax.
     */
    public static String formatUtcTime(long timestamp, String format) {
        DateFormat utcFormat = new SimpleDateFormat(format);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        calendar.setTimeInMillis(timestamp);

        return utcFormat.format(calendar.getTime());
    }

    // Falls back to the density when the reported ydpi is implausibly low
    public static int dpToPx(Context c, int dp) {
        // A null context gives 0 instead of an exception.
        if(c == null) return 0;
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        float dpi = displayMetrics.ydpi < 20 ? (DisplayMetrics.DENSITY_DEFAULT * displayMetrics.density) : displayMetrics.ydpi;
        // Scales dp by dpi/160. At ydpi 320, 10 dp becomes 20 px; if ydpi were 10 and density 2,
        // 320 is used instead and gives the same 20 px.
        return Math.round(dp * (dpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Keeps the API 17 WebSettings call inside its own nested class; getUserAgent calls it with no
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class NewApiWrapper {
        static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }

    public static String getUserAgent(Context context) {
        return Helpers.NewApiWrapper.getDefaultUserAgent(context);
    }

    public static int measureTextWidth(TextView view, String text){

        Rect bounds = new Rect();
        Paint textPaint = view.getPaint();
        int textWidth = 0;

        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The measured width is padded by 10% and rounded up, so 120.5 px becomes 133.
        textWidth = (int)Math.ceil(textPaint.measureText(text) * 1.1);

        return textWidth;
    }

    /**
     * Returns a new bitmap of the same size and leaves the source unchanged.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        grayscaleMatrix.setSaturation(0);

        final float shadowColor = 222;

        // This matrix replaces the saturation one set above. Each colour channel becomes 222 −
        // 0.87 × channel, so black turns light grey (222) and white (255) drops to about 0. Alpha
        // is scaled by 0.87.
        grayscaleMatrix.set(new float[] {
                -0.87f, 0, 0, 0, shadowColor,
                0, -0.87f, 0, 0,  shadowColor,
                0, 0, -0.87f, 0, shadowColor,
                0, 0, 0, 0.87f, 0
        });

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(grayscaleMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        // A new mutable bitmap: a Canvas refuses the immutable copy createBitmap(source, ...) gives.
        Bitmap grayscaleIcon = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(grayscaleIcon);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return grayscaleIcon;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, for example in airplane mode, counts as unavailable.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        catch (Exception ex){
            // Return false on any failure
            return false;
        }
    }



    /**
     * Each element must be a CharSequence, or the cast throws. Every line gets its own BulletSpan
     * with the given gap. A newline is added after each line except the last, so there is no
     * trailing newline. An empty list gives empty text.
     */
    public static CharSequence createBulletList(int gapWidth, List lines) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        for (int i = 0; i < lines.size(); i++) {

            SpannableStringBuilder line = new SpannableStringBuilder((CharSequence) lines.get(i));

            if (i < lines.size() - 1)
                line.append("\n");

            SpannableString spannableString = new SpannableString(line);
            spannableString.setSpan(new BulletSpan(gapWidth), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            sb.append(spannableString);
        }
        return sb;
    }

    public static int spToPx(Context context, float sp) {
        // The conversion applies the user's font scale, and the int cast truncates: 14 sp at a
        // scaled density of 2.5 gives 35.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
