/*
 * Checks the source dialog's import codes and the cookie consent shown on first launch, against
 * the StubServers. Before each test the catalogue is reloaded with consent already stored, and
 * SourceHost opens the dialog. The import tests reach the import dialog through the neutral
 * button's popup menu, then read what MainActivity took, or the error dialog. The consent test
 * clears the stored agreement first, so a consent dialog shows in front of the source dialog.
 */
package com.elvitra.skolschema;

import static com.elvitra.skolschema.SourceHost.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** Import codes from the source dialog's menu, and cookie consent on first launch. */
@RunWith(RobolectricTestRunner.class)
public class SourceImportTest {
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private Context ctx;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    /**
     * Runs before every test, so each starts from a freshly loaded catalogue with agreed=true in
     * prefs_c.
     */
    @Before
    public void load() throws Exception {
        ctx = loadCatalogue();
    }

    /**
     * Makes a code as these tests feed it to the dialog: the JSON as UTF-8, deflated with
     * Deflater's default zlib header, then Base64 on one line. Only the n bytes that deflate wrote
     * into the 4096-byte buffer are encoded.
     */
    private static String code(String json) {
        Deflater d = new Deflater();
        d.setInput(json.getBytes(StandardCharsets.UTF_8));
        d.finish();
        byte[] out = new byte[4096];
        int n = d.deflate(out);
        return Base64.encodeToString(out, 0, n, Base64.NO_WRAP);
    }

    /**
     * The popup item is found by its label; the dialog shown last after the click is taken as the
     * import dialog.
     */
    private AlertDialog importDialog(SourceHost host) throws Exception {
        host.button(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        clickPopupItem(ctx.getString(R.string.code_import));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void codeFromTheMenuSelectsItsSource() throws Exception {
        SourceHost host = open(false);
        AlertDialog d = importDialog(host);
        EditText input = d.findViewById(R.id.code_input);
        // OK starts disabled, and a seven-character input still leaves it disabled.
        assertFalse(d.getButton(OK).isEnabled());
        input.setText("1234567");
        assertFalse(d.getButton(OK).isEnabled());
        String code = code("{\"county\":\"M\",\"school\":{\"name\":\"Ekbackens skola\",\"guid\":\"6f1c2a10-0000-4000-8000-00000000000c\","
                + "\"domain\":\"ekbacken.skola24.se\"},\"signature\":\"9B\",\"alias\":\"9B\",\"signatureMode\":4,\"listDataItem\":{\"id\":\"9B\",\"guid\":\"g-9b\"}}");
        // pasted codes may carry line breaks
        input.setText(code.substring(0, 10) + "\n " + code.substring(10));
        // With the line break and space inside the code, OK is enabled, so whitespace in a pasted
        // code is accepted.
        assertTrue(d.getButton(OK).isEnabled());
        d.getButton(OK).performClick();
        idle();
        // Indexes follow selected(): 0 county, 1 school, 2 mode, 3 signature, 4 alias, 5 item.
        Object[] sel = selected();
        assertEquals("M", sel[0]);
        assertEquals("ekbacken.skola24.se", ((School) sel[1]).domain);
        assertEquals(4, sel[2]);
        assertEquals("9B", sel[3]);
        assertEquals("g-9b", ((ListDataItemDTO) sel[5]).guid);
        // A null dialog shows that the source dialog closed once the import was accepted.
        assertNull(host.fragment.getDialog());
    }

    @Test
    public void anythingElseIsAnInvalidCode() throws Exception {
        SourceHost host = open(false);
        // Two kinds of input fail alike: text that is no code at all, and a well-formed code whose
        // JSON is an array, not an object.
        for (String bad : new String[]{"not a code at all", code("[1,2,3]")}) {
            AlertDialog d = importDialog(host);
            ((EditText) d.findViewById(R.id.code_input)).setText(bad);
            d.getButton(OK).performClick();
            idle();
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals(ctx.getString(R.string.invalid_codeimport), message(error));
            // Dismissed so that each round starts with only the source dialog showing.
            error.dismiss();
        }
        // Neither bad code changed the selection, and the source dialog stays open.
        assertEquals("", MainActivity.signature);
        assertTrue(host.fragment.getDialog().isShowing());
    }

    @Test
    public void cookieConsentOnFirstLaunchUntilAgreed() throws Exception {
        // Removes the agreed flag that loadCatalogue stored, so this launch counts as one without
        // consent.
        ctx.getSharedPreferences("prefs_c", Context.MODE_PRIVATE).edit().clear().commit();
        SourceHost host = open(true);
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent dialog is a separate dialog, not the source dialog.
        assertNotSame(host.fragment.getDialog(), consent);
        assertEquals(ctx.getString(R.string.cookie_warning), message(consent));
        ((AlertDialog) consent).getButton(OK).performClick();
        idle();
        // Pressing OK on the consent dialog stores agreed=true.
        assertTrue(ctx.getSharedPreferences("prefs_c", Context.MODE_PRIVATE).getBoolean("agreed", false));
        host.fragment.dismiss();
        idle();

        // Settings knows of the agreement and hides its cookie notice.
        SettingsActivity settings = org.robolectric.Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Reads the same stored flag, so this preference is hidden once the user has agreed.
        assertFalse(((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment))
                .findPreference("cookie_information").isVisible());

        // A second first launch with the agreement stored gets no consent dialog: the source
        // dialog is the latest, with its first_time_setup section visible.
        SourceHost again = open(true);
        assertSame(again.fragment.getDialog(), ShadowDialog.getLatestDialog());
        assertEquals(android.view.View.VISIBLE, again.fragment.getDialog().findViewById(R.id.first_time_setup).getVisibility());
    }
}
