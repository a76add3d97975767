/*
 * Drives the source dialog with schools from counties M and AB whose lists come from the
 * StubServers. Those are a school whose mode and name lists are fetched, one whose signature is
 * typed by hand, and one that needs a sign-in. Before each test the catalogue is reloaded, the
 * signature_mode labels are read, and the shared cookie store is emptied, again after each test,
 * so that a session never carries over. Each test picks a county, then a school, through pick,
 * waits for the signature list or a new dialog, then checks the spinners or what MainActivity took
 * after OK.
 */
package com.elvitra.skolschema;

import static com.elvitra.skolschema.SourceHost.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** The source dialog with Nova Software and FNS Stockholm schools, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class SourceNovaFnsTest {
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private Context ctx;
    /**
     * Labels of R.array.signature_mode in resource order; tests refer to them by position, such as
     * modes[3] or modes[6].
     */
    private String[] modes;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Before
    public void load() throws Exception {
        ctx = loadCatalogue();
        modes = ctx.getResources().getStringArray(R.array.signature_mode);
        // Called here as well as after each test, so a test also starts without cookies left by an
        // earlier test class; the assertion confirms no cookie reaches LoginManager.CHECK_URL.
        clearCookies();
        assertNull(CookieManager.getInstance().getCookie(LoginManager.CHECK_URL));
    }

    @After
    public void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    /** The dialog on Lundagymnasiet (Nova, with a code) once its first type's names are in. */
    private SourceHost lundagymnasiet() throws Exception {
        SourceHost host = open(false);
        SourceDialogFragment f = host.fragment;
        pick(host.counties(), county(ctx, "M"));
        pick(f.schoolSpinner, "Lundagymnasiet");
        // More than one entry and an enabled spinner mean the names have arrived; the first entry
        // is not a name, as the test reading index 1 as "NA1a" shows.
        waitFor(() -> f.signatureSpinner.getCount() > 1 && f.signatureSpinner.isEnabled());
        return host;
    }

    @Test
    public void novaSchoolWithCodeListsTypesFromThePageAndNamesFromThePostback() throws Exception {
        SourceHost host = lundagymnasiet();
        SourceDialogFragment f = host.fragment;
        // The mode list starts with modes[0] and includes modes[3].
        assertEquals(modes[0], f.signatureModeSpinner.getItemAtPosition(0));
        assertTrue(items(f.signatureModeSpinner).contains(modes[3]));
        assertFalse(items(f.signatureModeSpinner).contains(modes[2])); // no students on the page
        assertEquals("NA1a", f.signatureSpinner.getItemAtPosition(1));
        pick(f.signatureSpinner, "NA1a");
        host.button(OK).performClick();
        idle();
        Object[] sel = selected();
        // The catalogue entry chosen is the one with id 42.
        assertEquals(42, ((School) sel[1]).id);
        assertEquals(SignatureMode.CLASS.getValue(), sel[2]);
        // The stored signature is a braced string of uppercase hex digits and dashes, while the
        // alias keeps the name shown, "NA1a".
        assertTrue(String.valueOf(sel[3]), String.valueOf(sel[3]).matches("\\{[0-9A-F-]+}"));
        assertEquals("NA1a", sel[4]);
    }

    @Test
    public void novaTypeChangeAfterAChosenNameFillsTheNewList() throws Exception {
        SourceDialogFragment f = lundagymnasiet().fragment;
        pick(f.signatureSpinner, "TE1b");
        // A new type chosen after a name has been picked must still fetch and fill the new type's
        // names.
        pick(f.signatureModeSpinner, modes[3]);
        waitFor(() -> items(f.signatureSpinner).contains("Lena Grön (LGR)"));
    }

    @Test
    public void novaSubjectTypeListsThePagesCourseCodes() throws Exception {
        SourceDialogFragment f = lundagymnasiet().fragment;
        pick(f.signatureModeSpinner, modes[6]);
        waitFor(() -> items(f.signatureSpinner).contains("Matematik 1c"));
    }

    @Test
    public void novaSchoolPageThatFailsShowsTheFetchError() throws Exception {
        SourceHost host = open(false);
        SourceDialogFragment f = host.fragment;
        ((School) SchoolManager.getSchoolsByType(ctx, "M").get("Lundagymnasiet")).id = 4242; // unknown to the web viewer: 404
        pick(host.counties(), county(ctx, "M"));
        pick(f.schoolSpinner, "Lundagymnasiet");
        // Any dialog other than the source dialog showing up marks that the fetch has ended with
        // an error.
        waitFor(() -> ShadowDialog.getLatestDialog() != f.getDialog());
        // The fetch error replaces the first signature entry, and the school spinner stays enabled
        // so that another school can be picked.
        assertEquals(ctx.getString(R.string.data_fetch_error), f.signatureSpinner.getItemAtPosition(0));
        assertTrue(f.schoolSpinner.isEnabled());
    }

    @Test
    public void novaSchoolWithoutCodeIsTypedByHand() throws Exception {
        SourceHost host = open(false);
        SourceDialogFragment f = host.fragment;
        pick(host.counties(), county(ctx, "AB"));
        pick(f.schoolSpinner, "Västerskolan");
        // With no code, the mode spinner is set to its last entry and disabled, and OK takes the
        // typed text as the signature with mode ID.
        assertEquals(f.signatureModeSpinner.getCount() - 1, f.signatureModeSpinner.getSelectedItemPosition());
        assertFalse(f.signatureModeSpinner.isEnabled());
        assertEquals(View.VISIBLE, f.signatureEditText.getVisibility());
        f.signatureEditText.setText("Lena");
        host.button(OK).performClick();
        idle();
        assertEquals("Lena", selected()[3]);
        assertEquals(SignatureMode.ID.getValue(), selected()[2]);
    }

    @Test
    public void fnsSchoolAsksForSignInAndCancelResetsTheSchool() throws Exception {
        // Clearing prefs.xml makes round 0 see the explanation before the sign-in; round 1, in the
        // same test, goes straight to the sign-in.
        ctx.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().clear().commit();
        for (int round = 0; round < 2; round++) {
            SourceHost host = open(false);
            SourceDialogFragment f = host.fragment;
            pick(host.counties(), county(ctx, "AB"));
            pick(f.schoolSpinner, "Kungsholmens grundskola");
            waitFor(() -> ShadowDialog.getLatestDialog() != f.getDialog());
            if (round == 0) { // the first time an explanation comes first
                Dialog info = ShadowDialog.getLatestDialog();
                assertEquals(ctx.getString(R.string.login_fns_info), message(info));
                ((AlertDialog) info).getButton(OK).performClick();
                idle();
            }
            // The sign-in dialog is read from the static activeDialog, and it must be a separate
            // dialog that is showing.
            AlertDialog login = SourceDialogFragment.activeDialog;
            assertTrue(login != f.getDialog() && login.isShowing());
            login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // Cancelling resets the school to position 0, enables the county spinner again and
            // clears the busy flag.
            assertEquals(0, f.schoolSpinner.getSelectedItemPosition());
            assertTrue(host.counties().isEnabled());
            assertFalse(f.busy.get());
            // Closed so that the next round opens a fresh dialog.
            f.dismiss();
            idle();
        }
    }

    @Test
    public void fnsSchoolWithASessionLoadsItsLists() throws Exception {
        // the session cookie the replacement sign-in sets for elev01
        java.lang.reflect.Method mac = Class.forName("stubs.server.Skola24").getDeclaredMethod("mac", String.class);
        mac.setAccessible(true);
        // The value is "elev01." followed by the stub's mac of "session:elev01", reached by
        // reflection. It is set on the sign-in host's root, so the fragment's lookups find a
        // session through ShadowDomainCookieManager.
        CookieManager.getInstance().setCookie("https://fns.stockholm.se/", "SMSESSION=elev01." + mac.invoke(null, "session:elev01"));
        SourceHost host = open(false);
        SourceDialogFragment f = host.fragment;
        pick(host.counties(), county(ctx, "AB"));
        pick(f.schoolSpinner, "Kungsholmens grundskola");
        waitFor(() -> f.signatureSpinner.getCount() > 1 && f.signatureSpinner.isEnabled());
        // With a session, no sign-in dialog appears: the source dialog is still the latest.
        assertSame(f.getDialog(), ShadowDialog.getLatestDialog());
        assertNotEquals(ctx.getString(R.string.data_fetch_error), f.signatureSpinner.getItemAtPosition(0));
    }
}
