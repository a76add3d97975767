package com.elvitra.skolschema;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The source dialog as MainActivity opens it: first launch, once the catalogues are in, or (not
 * first launch) from MainActivity.showSourceDialog with the selection MainActivity holds.
 */
public class SourceHost {
    MainActivity activity;
    SourceDialogFragment fragment;

    static SourceHost open(boolean firstLaunch) throws Exception {
        SourceHost host = new SourceHost();
        host.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> host.activity.getSupportFragmentManager().findFragmentByTag("source") != null);
        host.fragment = (SourceDialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag("source");
        if (!firstLaunch) {
            // as after a first choice: the source dialog then comes from MainActivity's menu
            host.fragment.dismiss();
            idle();
            MainActivity.noSchool = false;
            host.activity.showSourceDialog();
            waitFor(() -> host.activity.getSupportFragmentManager().findFragmentByTag("source") != null);
            host.fragment = (SourceDialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag("source");
        }
        idle();
        return host;
    }

    /** What MainActivity took from onSourceSelected: county, school, mode, signature, alias, item. */
    static Object[] selected() {
        return new Object[]{MainActivity.county, MainActivity.selectedSchool, MainActivity.signatureMode, MainActivity.signature,
                MainActivity.signatureAlias, MainActivity.selectedItem};
    }

    /** Opens a shown dialog's item list (a popup menu) and clicks the item with this label. */
    static void clickPopupItem(String label) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object root : new ArrayList<>((List<?>) views.get(global))) {
            android.widget.ListView list = findList((android.view.View) root);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof android.view.MenuItem && label.contentEquals(((android.view.MenuItem) item).getTitle())) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + label);
    }

    private static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    static String message(android.app.Dialog d) {
        return String.valueOf(((android.widget.TextView) d.findViewById(android.R.id.message)).getText());
    }

    /** Runs what is due on the UI thread, letting 150 ms pass as between two taps. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                android.view.View m = d == null ? null : d.findViewById(android.R.id.message);
                throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                        + "; last dialog: " + (m instanceof android.widget.TextView ? ((android.widget.TextView) m).getText() : d));
            }
            Thread.sleep(30);
            idle();
        }
        idle();
    }

    /**
     * Selects as a user's choice does on a device: the listener hears of it once, at the next
     * layout. (Robolectric's setSelection(int) also calls the listener at once, a second time.)
     */
    static void pick(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(label)) {
                spinner.setSelection(i, false);
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not in " + items(spinner));
    }

    static List<String> items(Spinner spinner) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) l.add(String.valueOf(spinner.getItemAtPosition(i)));
        return l;
    }

    /** Fresh catalogue from the replacement server; cookie consent already given unless a test clears it. */
    static android.content.Context loadCatalogue() throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("prefs_c", android.content.Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        set(SchoolManager.class, "loaded", false);
        SchoolManager.reload(ctx, true);
        if (!SchoolManager.isLoaded()) throw new AssertionError("catalogue not loaded");
        return ctx;
    }

    static String county(android.content.Context ctx, String code) {
        for (String name : ctx.getResources().getStringArray(R.array.counties_array))
            if (code.equals(CountyManager.getCountyCode(ctx, name))) return name;
        throw new AssertionError(code);
    }

    Spinner counties() {
        return fragment.getDialog().findViewById(R.id.counties_spinner);
    }

    android.widget.Button button(int which) {
        return ((androidx.appcompat.app.AlertDialog) fragment.getDialog()).getButton(which);
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
