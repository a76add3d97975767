/*
 * Tests the dialog where a Skola24 school and a schedule are chosen, under Robolectric, against
 * the replacement servers, which are started once for the class while the catalogue is loaded anew
 * before each test. Most tests open the dialog through the SourceHost helpers, pick county "AB"
 * and a school, and wait for loading to end. They then check the spinners, whether OK is enabled,
 * and what OK hands on, or which toast and error dialog appear. Some tests change what the servers
 * answer before the pick: a selectionUrl written into SchoolManager's static infoDto, a local
 * HttpServer, or a school given a guid no server knows.
 */
package com.elvitra.skolschema;

import static com.elvitra.skolschema.SourceHost.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** The source dialog with Skola24 schools, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class SourceSkola24Test {
    /**
     * The positive button of the dialog, which host.button looks up as its OK button.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private Context ctx;

    @BeforeClass
    public static void servers() {
        // Runs once for the whole class, and the servers keep running for every test in it.
        StubServers.start();
    }

    @Before
    public void load() throws Exception {
        // A fresh context for each test, used for resources and for county lookups.
        ctx = loadCatalogue();
    }

    private SourceHost openAt(String school) throws Exception {
        return openAt(school, null);
    }

    /** Opens the dialog, lets the replacement servers answer differently (tweak), then picks the school. */
    private SourceHost openAt(String school, String selectionUrl) throws Exception {
        SourceHost host = open(false);
        if (selectionUrl != null)
            setField(get(null, SchoolManager.class, "infoDto"), "selectionUrl", selectionUrl);
        // Before a county and a school are chosen, OK must stay disabled.
        assertFalse(host.button(OK).isEnabled());
        pick(host.counties(), county(ctx, "AB"));
        pick(host.fragment.schoolSpinner, school);
        // Callers get the dialog only once the school's lists have finished loading.
        waitFor(() -> !host.fragment.loading);
        return host;
    }

    @Test
    public void listsComeByTypeAndOkHandsTheChoiceOn() throws Exception {
        SourceHost host = open(false);
        SourceDialogFragment f = host.fragment;
        pick(host.counties(), county(ctx, "AB"));
        // The "choose" placeholder comes first, then the county's schools in the order the
        // catalogue gives them, with the Hus B and Hus C entries as separate schools.
        assertEquals(Arrays.asList(ctx.getString(R.string.choose), "Norrbyskolan", "Norrbyskolan Hus B", "Norrbyskolan Hus C",
                "Kungsholmens grundskola", "Västerskolan"), items(f.schoolSpinner));
        pick(f.schoolSpinner, "Norrbyskolan");
        // Waits until loading has ended and a list beyond the placeholder has arrived.
        waitFor(() -> !f.loading && f.signatureSpinner.getCount() > 1);

        // only the types the school has lists for, then typing by hand
        String[] modes = ctx.getResources().getStringArray(R.array.signature_mode);
        // Modes 2, 5 and 7 are left out because this school has no lists of those types.
        assertEquals(Arrays.asList(modes[0], modes[1], modes[3], modes[4], modes[6], modes[8]), items(f.signatureModeSpinner));
        assertFalse(host.button(OK).isEnabled());
        pick(f.signatureModeSpinner, modes[3]);
        // "7A" is the first entry of the list shown before the mode changes, so this waits until
        // the teacher list has replaced it.
        waitFor(() -> !f.loading && f.signatureSpinner.getCount() > 1 && !"7A".equals(f.signatureSpinner.getItemAtPosition(1)));
        String teacher = String.valueOf(f.signatureSpinner.getItemAtPosition(1));
        pick(f.signatureSpinner, teacher);
        assertTrue(host.button(OK).isEnabled());
        host.button(OK).performClick();
        idle();

        // As the assertions read it: 0 is the county, 1 the School, 2 the mode value, 3 the
        // signature, 4 the shown name and 5 the chosen list item.
        Object[] sel = selected();
        assertEquals("AB", sel[0]);
        assertEquals("Norrbyskolan", ((School) sel[1]).name);
        assertEquals(SignatureMode.TEACHER.getValue(), sel[2]);
        ListDataItemDTO item = (ListDataItemDTO) sel[5];
        assertEquals(item.signature, sel[3]);
        assertNotNull(item.guid);
    }

    @Test
    public void typedSignatureIsTakenAsIs() throws Exception {
        SourceHost host = openAt("Norrbyskolan Hus B");
        SourceDialogFragment f = host.fragment;
        pick(f.signatureModeSpinner, ctx.getResources().getStringArray(R.array.signature_mode)[8]);
        assertFalse(host.button(OK).isEnabled());
        f.signatureEditText.setText("9C");
        assertTrue(host.button(OK).isEnabled());
        host.button(OK).performClick();
        idle();
        Object[] sel = selected();
        // The school picked as "Norrbyskolan Hus B" carries the extension "_B".
        assertEquals("_B", ((School) sel[1]).rExt);
        assertEquals(SignatureMode.ID.getValue(), sel[2]);
        assertEquals("9C", sel[3]);
        assertEquals("9C", sel[4]); // no name: MainActivity shows the signature
    }

    @Test
    public void reloadInTheSchoolSearchRefillsTheList() throws Exception {
        SourceHost host = open(false);
        SourceDialogFragment f = host.fragment;
        pick(host.counties(), county(ctx, "AB"));
        Object before = items(f.schoolSpinner);
        // A tap on the school spinner opens its search dialog, whose positive button asks for the
        // list again.
        f.schoolSpinner.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(OK).performClick();
        idle();
        // The reload must show a progress dialog, and the list must be the same once it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertEquals(before, items(f.schoolSpinner));
    }

    @Test
    public void failingOrUnusableSelectionApiFallsBackToSelectionJson() throws Exception {
        for (String url : new String[]{"https://web.skola24.se/api/none", // 404
                "https://www.novasoftware.se/webviewer/MZDesign1.aspx?schoolid=1201"}) { // a page, not a list
            SourceHost host = openAt("Norrbyskolan", url);
            waitFor(() -> host.fragment.signatureSpinner.getCount() > 1);
            // In both cases the fallback list from selection.json puts "7A" first after the
            // placeholder.
            assertEquals("7A", host.fragment.signatureSpinner.getItemAtPosition(1));
            // Closed so that the next URL starts with a new dialog.
            host.fragment.dismiss();
        }
    }

    @Test
    public void maintenanceAnswerIsReported() throws Exception {
        // Port 0 lets the system choose a free port, and the host can be changed through the
        // stubs.host property.
        HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.host", "127.0.0.1"), 0), 5);
        server.createContext("/", x -> {
            // Every path answers 200 with a maintenance page instead of a list.
            byte[] b = "<html><body>Our service is down for maintenance</body></html>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        try {
            SourceHost host = openAt("Norrbyskolan",
                    "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/selection");
            // A dialog other than the fragment's own means the error dialog has appeared.
            waitFor(() -> ShadowDialog.getLatestDialog() != host.fragment.getDialog());
            assertEquals(ctx.getString(R.string.issplus_unavailable_info), ShadowToast.getTextOfLatestToast());
            assertEquals(ctx.getString(R.string.skola24_down), message(ShadowDialog.getLatestDialog()));
            // After the failure the school spinner goes back to its placeholder.
            assertEquals(0, host.fragment.schoolSpinner.getSelectedItemPosition());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void listErrorShowsTheServersTextAndCode() throws Exception {
        SourceHost host = open(false);
        ((School) SchoolManager.getSchoolsByType(ctx, "AB").get("Norrbyskolan Hus C")).guid = "unknown-unit";
        pick(host.counties(), county(ctx, "AB"));
        pick(host.fragment.schoolSpinner, "Norrbyskolan Hus C");
        waitFor(() -> ShadowDialog.getLatestDialog() != host.fragment.getDialog());
        Dialog error = ShadowDialog.getLatestDialog();
        String text = message(error);
        assertTrue(text, text.contains("Okänt fel") && text.contains("R3001"));
        // The message view takes link taps, so any link in the error text can be followed.
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getMovementMethod() instanceof LinkMovementMethod);
        // On failure the signature spinner holds only the fetch error text, and OK stays disabled.
        assertEquals(ctx.getString(R.string.data_fetch_error), host.fragment.signatureSpinner.getItemAtPosition(0));
        assertFalse(host.button(OK).isEnabled());
    }

    /**
     * Only fields declared on c itself are found, not inherited ones. A null o reads a static
     * field.
     */
    private static Object get(Object o, Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        // The field is looked up on o's runtime class, so it must be declared there and not on a
        // superclass.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
