/*
 * Lets the user pick a county, a school, a signature mode and then a listed signature or typed
 * text, and reports the choice to the hosting activity. onCreateDialog builds the dialog, fills
 * the county and mode spinners, and either restores saved state or reads the fragment arguments.
 * Once the dialog is shown, selection and text listeners keep the OK button in step, and
 * SourceDialogShowListener does the rest of the setup. Loads run on background threads through
 * SignatureLoadTask and SelectionLoadRunnable while the controls are disabled, and the controls
 * are re-enabled by a runnable posted back to the UI thread. The flags loading and spinnerUpdating
 * and the maps novaSignatures and dataItemsByName are shared by these paths, and any failed fetch
 * ends in showFetchError.
 */
package com.elvitra.skolschema;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.toptoche.searchablespinnerlibrary.SuperArrayAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SourceDialogFragment extends DialogFragment {

    /**
     * Static, so every instance shares it. onShow sets it to the dialog being shown, and a
     * recreated fragment dismisses it if it is still showing.
     */
    static AlertDialog activeDialog;
    /**
     * Backs the option spinner. Each placeholder or error list that the loaders set replaces it,
     * and onSaveInstanceState stores it as a string list.
     */
    List signatureList;
    /**
     * Maps a displayed signature to the value that the OK handler passes on. It is saved as a
     * Serializable and restored only if it comes back as a HashMap.
     */
    Map novaSignatures;
    /**
     * Maps a displayed name to its ListDataItemDTO. When the item has a guid, the OK handler
     * prefers its fields over novaSignatures.
     */
    Map dataItemsByName = new HashMap<String, ListDataItemDTO>();
    /**
     * Set at the start of each load. It is cleared by the posted UI runnable, on the synchronous
     * offline path of loadSchoolDataAsync, or in a catch block.
     */
    boolean loading = false;
    /**
     * Counts calls to loadSchoolDataAsync. It rises once per call whatever the outcome.
     */
    long busyCount = 0;

    private final int sentinel = 99911999;
    private TextView laterInfoView;

    int signatureModeIndex = 0;

    SourceDialogListener listener;

    ListDTO selectedListData = null;
    TextView signatureInfoView;
    TextView typeInfoView;
    EditText signatureEditText;
    boolean dataReady, showHints;
    /**
     * True while refillSignatureSpinner rewrites a spinner's adapter, so okButtonUpdater ignores
     * the selection events that the rewrite fires. A posted runnable clears it 100 ms later.
     */
    boolean spinnerUpdating;
    String countyName;
    String countyCode;
    String pendingText;
    School school;
    Spinner schoolSpinner, signatureModeSpinner, signatureSpinner;

    /**
     * Copied from the "firstLaunch" argument in onCreateDialog.
     */
    boolean firstLaunch = false;
    AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Takes no arguments, since a fragment must be re-creatable by the framework. All inputs
     * arrive through getArguments or the saved bundle.
     */
    public SourceDialogFragment() {
        spinnerUpdating = false;
        pendingText = "";
        showHints = true;
    }

    /**
     * Maps a label to its mode by its position in R.array.signature_mode. Positions 0 to 7 give
     * CLASS through COURSE, and position 8 or any text that matches none of them gives ID. A label
     * that matches no earlier entry needs the array to hold at least nine entries, or indexing
     * throws.
     */
    final SignatureMode signatureModeFromString(String text) {
        String[] signatureModeArray = getResources().getStringArray(R.array.signature_mode);

        if (text.equals(signatureModeArray[0]))
            return SignatureMode.CLASS;
        else if (text.equals(signatureModeArray[1]))
            return SignatureMode.GROUP;
        else if (text.equals(signatureModeArray[2]))
            return SignatureMode.STUDENT;
        else if (text.equals(signatureModeArray[3]))
            return SignatureMode.TEACHER;
        else if (text.equals(signatureModeArray[4]))
            return SignatureMode.ROOM;
        else if (text.equals(signatureModeArray[5]))
            return SignatureMode.RESOURCE;
        else if (text.equals(signatureModeArray[6]))
            return SignatureMode.SUBJECT;
        else if (text.equals(signatureModeArray[7]))
            return SignatureMode.COURSE;
        else if (text.equals(signatureModeArray[8]))
            return SignatureMode.ID;
        else
            return SignatureMode.ID;
    }

    /**
     * Pairs with toPreferenceIndex as inverse permutations of 0 to 8. For example, preference 5
     * gives spinner 2, and spinner 2 gives preference 5 again. Preference 3 and any unlisted value
     * fall to spinner 8, the last label, which the rest of the dialog treats as typed-text mode.
     */
    private int toSpinnerIndex(int prefIndex) {
        /*
         * Converts a preference index to a spinner index
         */
        switch (prefIndex) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 4;
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 7;
            case 7:
                return 6;
            case 8:
                return 5;
        }
        return 8;
    }

    /**
     * Any spinner index not listed, including 8, returns preference 3. This makes the typed-text
     * position round-trip to preference 3.
     */
    private int toPreferenceIndex(int spinnerIndex) {
        /*
         * Converts spinner-index to pref-index
         */
        switch (spinnerIndex) {
            case 0:
                return 0;
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 8;
            case 6:
                return 7;
            case 7:
                return 6;
        }
        return 3;
    }

    /**
     * Reports a network only when an active network exists and is connected. A null manager, a
     * missing permission or any other exception makes it report false instead of throwing.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nfo = cm.getActiveNetworkInfo();
            if (nfo != null && nfo.isConnected()) {
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Rebuilds the spinner from the labels whose modes flag is set, keeping their order, and
     * always appends the last label of the array. Returns the new item count. It returns the
     * passed-in count unchanged when the adapter is not an ArrayAdapter or the fragment is
     * detached. For example, with flags {true, false, true} and nine labels, it adds labels 0, 2
     * and 8 and returns 3. modes must not be longer than the label array.
     */
    final int refillSignatureSpinner(boolean[] modes, int itemCount, Spinner spinner) {
        if (!(spinner.getAdapter() instanceof ArrayAdapter) || getContext() == null)
            return itemCount;

        boolean lastItemSelected;

        try {
            // Stays -1 when the previously selected label is not among the new items. In that case
            // selection falls back to position 0.
            int numFound = -1;
            String[] signatureArray = getResources().getStringArray(R.array.signature_mode);

            String prevValue = (String) spinner.getSelectedItem();
            // Read before clear(), because clearing changes both the count and the selected
            // position.
            lastItemSelected = spinner.getSelectedItemPosition() == (spinner.getCount() - 1);

            // Raised before clear() so that the OK-button listener skips the selection events the
            // rebuild causes.
            spinnerUpdating = true;
            ((ArrayAdapter) spinner.getAdapter()).clear();

            int num = 0;

            for (int i = 0; i < modes.length; i++) {
                if (modes[i]) {
                    ((ArrayAdapter) spinner.getAdapter()).add(signatureArray[i]);

                    // Records the new position of the old label. With flags {true,false,true} and
                    // label 2 previously selected, numFound becomes 1.
                    if (signatureArray[i].equals(prevValue))
                        numFound = num;
                    num++;
                }
            }

            ((ArrayAdapter) spinner.getAdapter()).add(signatureArray[signatureArray.length - 1]);
            ((ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();

            itemCount = spinner.getCount();

            // A previous pick that was not the last item is kept by label if it survived;
            // otherwise the spinner goes back to the first item.
            if (!lastItemSelected) {
                if (numFound > -1)
                    spinner.setSelection(numFound);
                else
                    spinner.setSelection(0);
            } else {
                // In this branch the flag is dropped before the last entry is selected, so that
                // selection is not masked. The other branch stays masked until the delayed reset
                // runs.
                spinnerUpdating = false;
                spinner.setSelection(itemCount - 1);
            }
        } finally {
            // Sits in finally, so the flag is cleared even if the rebuild throws. The 100 ms delay
            // lets queued selection callbacks pass while the flag is still set.
            spinner.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   spinnerUpdating = false;
                               }
                           },
                    100);
        }
        return itemCount;
    }

    /**
     * Delegates to loadSignatures with no completion callback.
     */
    final void updateSpinners(final Spinner countySpinner, final Spinner schoolSpinner, final Spinner modeSpinner, final Spinner optionSpinner,
                        final Context context, final int schoolId, final int code, final boolean lPrefixed) {
        loadSignatures(countySpinner, schoolSpinner, modeSpinner, optionSpinner, context, schoolId, code, lPrefixed, null);
    }

    /**
     * Position 0 of the school spinner and an id or code of 0 are placeholders. Unless school,
     * schoolId and code are all past them, the option spinner only gets a lone "choose" entry.
     */
    final void loadSignatures(final Spinner countySpinner, final Spinner schoolSpinner, final Spinner modeSpinner, final Spinner optionSpinner,
                        final Context context, final int schoolId, final int code, final boolean lPrefixed, final Runnable then) {
        // The placeholder and offline branches return without resetting this flag. Only the posted
        // runnable and the catch block clear it.
        loading = true;
        try {
            if (schoolSpinner.getSelectedItemPosition() < 1 || schoolId <= 0 || code <= 0) {
                ArrayList buffer;
                buffer = new ArrayList();
                buffer.add(0, context.getString(R.string.choose));
                optionSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, buffer));
                signatureList = buffer;
                return;
            }

            // The controls are disabled before the network check, so both later branches start
            // from a locked form.
            countySpinner.setEnabled(false);
            schoolSpinner.setEnabled(false);
            modeSpinner.setEnabled(false);
            setViewEnabled(signatureEditText, false);
            signatureEditText.setHint("");
            optionSpinner.setEnabled(false);

            // Offline, fetchSignatures replaces the options with the error entry and shows a
            // message. The controls are then unlocked at once, because no thread will post the
            // unlock.
            if (!isNetworkAvailable(context)) {
                fetchSignatures(modeSpinner, optionSpinner, context, null, false);
                countySpinner.setEnabled(true);
                schoolSpinner.setEnabled(true);
                modeSpinner.setEnabled(true);
                setViewEnabled(signatureEditText, true);
                signatureEditText.setHint(getString(R.string.type));
                optionSpinner.setEnabled(true);
                return;
            }

            // Shows a single "loading" entry until the background task fills the option spinner.
            ArrayList buffer = new ArrayList();
            buffer.add(0, context.getString(R.string.loading));
            optionSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, buffer));

            // SignatureLoadTask runs synchronously on this new thread and receives the then
            // callback itself. Here, unlike in loadSchoolDataAsync, then is not run after the
            // unlock.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new SignatureLoadTask(SourceDialogFragment.this, lPrefixed, schoolId, code, context, modeSpinner, countySpinner, schoolSpinner, optionSpinner, then).run();
                    // Restores the controls on the UI thread once the background work is done
                    optionSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            countySpinner.setEnabled(true);
                            schoolSpinner.setEnabled(true);
                            modeSpinner.setEnabled(true);
                            setViewEnabled(signatureEditText, true);
                            signatureEditText.setHint(getString(R.string.type));
                            optionSpinner.setEnabled(true);
                            loading = false;
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            Common.logException(e);
            loading = false;
        }
    }

    /**
     * Position 0 is always a placeholder: "choose" when a map is given, "no schools" when it is
     * empty, or a lone "choose" when it is null. For this reason the rest of the code treats
     * school position < 1 as no school chosen.
     */
    final void fillSchoolSpinner(Spinner schoolsSpinner, Context context, Map schools) {
        if (schools == null) {
            ArrayList buffer;
            buffer = new ArrayList();
            buffer.add(0, context.getString(R.string.choose));
            schoolsSpinner.setAdapter(new SuperArrayAdapter<>(context, R.layout.spinner_item, buffer));
            return;
        }

        // The school names are the map's keys, in the map's own iteration order. The OK handler
        // later looks the school up by this displayed name.
        ArrayList schoolList = new ArrayList(schools.keySet());
        if (schoolList.size() > 0)
            schoolList.add(0, context.getString(R.string.choose));
        else
            schoolList.add(0, context.getString(R.string.no_schools));

        schoolsSpinner.setAdapter(new SuperArrayAdapter<>(context, R.layout.spinner_item, schoolList));
    }

    /**
     * Uses no callback and refreshList false. onCreateDialog calls it with a null guid, which
     * takes the early placeholder branch.
     */
    final void loadSchoolData(Spinner countySpinner, Spinner schoolSpinner, Spinner modeSpinner, final Spinner optionSpinner,
        Context context, String unitGuid, String hostName) {

        loadSchoolDataAsync(countySpinner, schoolSpinner, modeSpinner, optionSpinner, context, unitGuid, hostName, null, false);
    }

    /**
     * An early branch runs when the unit guid is null or no school is chosen. busyCount is incremented
     * in finally on every call, including early returns and exceptions.
     */
    final void loadSchoolDataAsync(final Spinner countySpinner, final Spinner schoolSpinner, final Spinner modeSpinner,
                             final Spinner optionSpinner, final Context context, String unitGuid, String hostName, final Runnable then, boolean refreshList) {
        try {
            loading = true;
            try {
                if (unitGuid == null || schoolSpinner.getSelectedItemPosition() < 1) {
                    ArrayList buffer;
                    buffer = new ArrayList();
                    buffer.add(0, context.getString(R.string.choose));
                    optionSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, buffer));
                    signatureList = buffer;

                    loading = false;
                    // Controls are enabled only if they were disabled. The last three controls are
                    // enabled only when a school is chosen.
                    if (!countySpinner.isEnabled())
                        setSpinnersEnabled(true, schoolSpinner.getSelectedItemPosition() > 0, countySpinner, schoolSpinner, modeSpinner, optionSpinner);
                    return;
                }

                setSpinnersEnabled(false, false, countySpinner, schoolSpinner, modeSpinner, optionSpinner);

                // hostName is read only after the early branch, so a null host is allowed there.
                // Past that branch, a null host throws, and the exception is caught and logged
                // below.
                final boolean isFns = hostName.equals("fns.stockholm.se");

                // Online, the work moves to a thread and a "loading" entry is shown in the
                // meantime. Offline, the code falls through to the synchronous error path below.
                if (isNetworkAvailable(context)) {
                    ArrayList buffer;
                    buffer = new ArrayList();
                    buffer.add(0, context.getString(R.string.loading));
                    optionSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, buffer));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The domain is the host name and the guid the unit. A preselected
                            // school (refreshList) checks its sign-in first.
                            new SelectionLoadRunnable(SourceDialogFragment.this, refreshList, context, isFns, hostName, unitGuid, countySpinner, modeSpinner, optionSpinner, schoolSpinner, then).run();
                            // Restores the controls on the UI thread once the background work is done
                            optionSpinner.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The school is read when loading finishes, so a change made
                                    // during the load is respected.
                                    boolean schoolSelected = schoolSpinner.getSelectedItemPosition() > 0;
                                    setSpinnersEnabled(true, schoolSelected, countySpinner, schoolSpinner, modeSpinner, optionSpinner);
                                    loading = false;

                                    // then runs only after the controls are unlocked and loading
                                    // is cleared, so a callback sees a usable form.
                                    if (then != null)
                                        then.run();
                                }
                            });
                        }
                    }).start();
                    return;
                }

                // Offline, the error state is shown and the controls are unlocked synchronously.
                // The school choice is read afterwards, because showFetchError resets the school
                // spinner to position 0.
                fetchSignatures(modeSpinner, optionSpinner, context, null, isFns);
                boolean schoolSelected = schoolSpinner.getSelectedItemPosition() > 0;
                setSpinnersEnabled(true, schoolSelected, countySpinner, schoolSpinner, modeSpinner, optionSpinner);

                loading = false;
            } catch (Exception e) {
                Common.logException(e);
                loading = false;
            }
        } finally {
            busyCount++;
        }
    }

    /**
     * With enabled false, all five controls are disabled whatever schoolSelected is. With enabled
     * true and schoolSelected false, the last three keep their current state.
     */
    final void setSpinnersEnabled(boolean enabled, boolean schoolSelected, Spinner countySpinner, Spinner schoolSpinner, Spinner modeSpinner, Spinner optionSpinner) {
        if (!enabled) {
            countySpinner.setEnabled(false);
            schoolSpinner.setEnabled(false);
            modeSpinner.setEnabled(false);
            // The text field is dimmed and its hint cleared, so a disabled field shows no prompt.
            setViewEnabled(signatureEditText, false);
            signatureEditText.setHint("");
            optionSpinner.setEnabled(false);
        } else {
            countySpinner.setEnabled(true);
            schoolSpinner.setEnabled(true);

            if (schoolSelected) {
                modeSpinner.setEnabled(true);
                setViewEnabled(signatureEditText, true);
                signatureEditText.setHint(getString(R.string.type));
                optionSpinner.setEnabled(true);
            }
        }
    }

    /**
     * Pairs the enabled state with opacity: full when enabled and 0.3 when disabled, giving every
     * text field the same disabled look.
     */
    final void setViewEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
        v.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * No setting in the app routes the services through a proxy, so load messages never mention
     * one.
     */
    boolean isServiceProxyUrlEnabled() {
        return false;
    }

    /**
     * Shows the fetch-error state rather than fetching anything. With both flags false and no
     * exception, the message comes from the error-code branch of showFetchError.
     */
    final void fetchSignatures(Spinner modeSpinner, Spinner optionSpinner, Context context, Long code, boolean isFns) {
        fetchSignaturesWithFlags(modeSpinner, optionSpinner, context, code, isFns, false, false);
    }

    final void fetchSignaturesWithFlags(final Spinner modeSpinner, final Spinner optionSpinner, final Context context, final Long code, final boolean isFns, final boolean show2, final boolean skolaDown) {
        showFetchError(modeSpinner, optionSpinner, context, code, isFns, show2, skolaDown, null);
    }

    final void showFetchError(Spinner modeSpinner, Spinner optionSpinner, Context context,
                        final Long code, final boolean isFns, final boolean show2, final boolean skolaDown,
                        final Exception error) {
        // Does nothing once the fragment is detached, since the resources and the dialog need an
        // activity.
        if (getActivity() == null)
            return;

        boolean isNetworkAvailable = Helpers.isNetworkAvailable(context);

        // The option spinner is reduced to one error entry. The OK handler compares the chosen
        // value against this same text so that it never reports it as a signature.
        ArrayList stringList = new ArrayList();
        stringList.add(0, context.getString(R.string.data_fetch_error));
        optionSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, stringList));
        signatureList = stringList;

        CharSequence message;
        // Message priority: no network, then skolaDown, then show2, then a coded message. The
        // flags only matter when the network check passes.
        if (!isNetworkAvailable) {
            message = (new SpannableString(context.getString(R.string.no_network)));
        } else if (skolaDown) {
            message = (new SpannableString(context.getString(R.string.skola24_down)));
        } else if (show2) {
            try {
                message = context.getText(R.string.skola24_down_2);
            } catch (Exception e) {
                Common.logException(e);
                message = context.getString(R.string.skola24_down_2);
            }
        } else {
            // The code is code's digits if given; otherwise "N1 (...)" with the exception's
            // message; otherwise "N2". For example, code 1005 is looked up as "1005" and shown as
            // "R1005", and with no code and no error the text shows "RN2".
            String errorCode = code != null ? code.toString() : (error != null ? ("N1 (" + context.getString(R.string.further_error) + ": " + error.getMessage() + ")") : "N2");
            String errorString = SchoolManager.getErrorString(errorCode, isFns, false, school);

            if (errorString != null) {
                try {
                    // SpanFormatter keeps the styling and links of the getText resource. The
                    // getString fallback yields plain text.
                    message = SpanFormatter.format(context.getText(R.string.skola24_down_c), errorString, "R" + errorCode);
                } catch (Exception e) {
                    Common.logException(e);
                    message = context.getString(R.string.skola24_down_c, errorString, "R" + errorCode);
                }
            } else {
                try {
                    message = SpanFormatter.format(context.getText(R.string.skola24_down_3), "R" + errorCode);
                } catch (Exception e) {
                    Common.logException(e);
                    message = context.getString(R.string.skola24_down_3, "R" + errorCode);
                }
            }
        }

        // Resets the school to its placeholder and locks the signature controls, since no list is
        // available. Errors here are logged so that the message dialog is still shown.
        try {
            this.schoolSpinner.setSelection(0);

            signatureModeSpinner.setEnabled(false);
            signatureSpinner.setEnabled(false);
            setViewEnabled(signatureEditText, false);
            signatureEditText.setHint("");
            signatureEditText.setText("");
        } catch (Exception e) {
            Common.logException(e);
        }

        // The OK button's listener is empty, so the button only closes this message dialog.
        AppCompatDialog dialog = (new MaterialAlertDialogBuilder(context)).setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                }).show();

        // Makes links in the message clickable. A missing message view is logged, not thrown.
        try {
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            Common.logException(e);
        }
    }

    /**
     * OK is enabled only when the county and school are past their placeholders and, in the last
     * mode (typed text), the text is non-empty; in any other mode, the option must be past
     * position 0. For example, with nine modes, position 8 and empty text, OK stays disabled.
     */
    final void updateOkButton(AlertDialog alertDialog, Spinner countySpinner, Spinner schoolSpinner, Spinner modeSpinner, Spinner optionSpinner, EditText signatureEditText) {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(countySpinner.getSelectedItemPosition() > 0
                && schoolSpinner.getSelectedItemPosition() > 0
                && (modeSpinner.getSelectedItemPosition() == modeSpinner.getAdapter().getCount() - 1 ? signatureEditText.length() > 0 : optionSpinner.getSelectedItemPosition() > 0));
    }

    /**
     * The keys written here must match those read in the restore branch of onCreateDialog. They
     * store the current picks, the signature list and each control's enabled and visible state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("currentCounty", countyName);
        savedInstanceState.putString("currentCountyCode", countyCode);
        savedInstanceState.putParcelable("currentSchool", school);
        savedInstanceState.putStringArrayList("currentSignatures", (ArrayList<String>) signatureList);
        savedInstanceState.putInt("currentSpinnerSignature", signatureSpinner.getSelectedItemPosition());
        savedInstanceState.putString("currentSignatureMode", (String) signatureModeSpinner.getSelectedItem());
        savedInstanceState.putBoolean("schoolEnabled", schoolSpinner.isEnabled());
        savedInstanceState.putBoolean("signatureModeEnabled", signatureModeSpinner.isEnabled());
        savedInstanceState.putBoolean("signatureSpinnerEnabled", signatureSpinner.isEnabled());
        savedInstanceState.putBoolean("signatureEnabled", signatureEditText.isEnabled());
        savedInstanceState.putBoolean("signatureSpinnerVisible", signatureSpinner.getVisibility() == View.VISIBLE);
        savedInstanceState.putSerializable("novaSignatureList", (Serializable) novaSignatures);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String appTheme;
        int dialogTheme;

        // An appTheme value starting with "DARK" picks the dark variant. A first launch uses
        // full-screen themes, and later launches use dialog themes.
        if (getArguments().getBoolean("firstLaunch")) {
            appTheme = getArguments().getString("appTheme");
            dialogTheme = appTheme.startsWith("DARK") ? R.style.AppTheme_Dark_FullScreenDialog : R.style.AppTheme_FullScreenDialog;
        } else {
            appTheme = getArguments().getString("appTheme");
            dialogTheme = appTheme.startsWith("DARK") ? R.style.DialogTheme_Dark : R.style.DialogTheme;
        }

        boolean isFirstTimeSetup = firstLaunch = getArguments().getBoolean("firstLaunch");
        // A first launch uses the plain AlertDialog builder with the full-screen theme. Other
        // launches use the Material builder.
        final AlertDialog.Builder builder = isFirstTimeSetup ? new AlertDialog.Builder(getActivity(), dialogTheme) : new MaterialAlertDialogBuilder (getActivity(), dialogTheme);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_source, null);
        builder.setView(dialogView);

        if (isFirstTimeSetup)
            Common.applyInsets(dialogView);

        TextView schoolInfoTextView = (TextView) dialogView.findViewById(R.id.school_info);
        schoolInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final Spinner countySpinner = (Spinner) dialogView.findViewById(R.id.counties_spinner);
        final SearchableSpinner schoolsSpinner = (SearchableSpinner) dialogView.findViewById(R.id.schools_spinner);
        final Spinner signatureModeSpinner = (Spinner) dialogView.findViewById(R.id.signature_mode_spinner);
        final Spinner signatureSpinner = (Spinner) dialogView.findViewById(R.id.signature_spinner);
        final EditText signatureEditText = (EditText) dialogView.findViewById(R.id.signature);
        TextView signatureInfoView = (TextView) dialogView.findViewById(R.id.signature_info);
        typeInfoView = (TextView) dialogView.findViewById(R.id.type_info);
        laterInfoView = (TextView) dialogView.findViewById(R.id.later_info);

        schoolsSpinner.setTitle(getString(R.string.select_school));

        if (isFirstTimeSetup)
            schoolsSpinner.setText(getText(R.string.school_info_short));

        schoolsSpinner.setNegativeButton(getString(R.string.cancel));
        schoolsSpinner.setQueryHint(getString(R.string.search));

        // The fields must be assigned before any loader call, because setSpinnersEnabled and
        // showFetchError read these fields rather than their arguments.
        schoolSpinner = schoolsSpinner;
        this.signatureModeSpinner = signatureModeSpinner;
        this.signatureSpinner = signatureSpinner;
        this.signatureEditText = signatureEditText;
        this.signatureInfoView = signatureInfoView;

        // The null guid takes the placeholder branch, which leaves a lone "choose" entry in the
        // option spinner.
        loadSchoolData(countySpinner, schoolsSpinner, signatureModeSpinner, signatureSpinner, getContext(), null, null);

        ArrayList<String> countiesList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.counties_array)));
        // Placing "choose" at position 0 shifts every county by one, so county index i sits at
        // spinner position i + 1.
        countiesList.add(0, getString(R.string.choose));
        countySpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item, countiesList));

        // The mode spinner starts with every label. refillSignatureSpinner may later narrow it
        // while still keeping the last label.
        ArrayList<String> signatureModeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.signature_mode)));
        signatureModeSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item, signatureModeList));

        if (isFirstTimeSetup) {
            try {
                // Set type-info
                String type = signatureModeList.get(0);
                // Drops the last character of the first mode label; a six-character label becomes
                // its first five characters. An empty label throws, and the exception is logged.
                type = type.substring(0, type.length() - 1);

                typeInfoView.setText(getString(R.string.type_info, type));

                typeInfoView.setVisibility(View.VISIBLE);
                laterInfoView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Common.logException(e);
            }
        }

        boolean signatureSpinnerEnabled, signatureEnabled;
        if (savedInstanceState != null) {
            countyName = savedInstanceState.getString("currentCounty");
            countyCode = savedInstanceState.getString("currentCountyCode");

            school = savedInstanceState.getParcelable("currentSchool");

            signatureList = savedInstanceState.getStringArrayList("currentSignatures");

            signatureSpinnerEnabled = savedInstanceState.getBoolean("signatureSpinnerEnabled");
            signatureEnabled = savedInstanceState.getBoolean("signatureEnabled");

            // The school spinner is also enabled whenever a county code was restored, even if it
            // was saved as disabled.
            schoolsSpinner.setEnabled(savedInstanceState.getBoolean("schoolEnabled") || countyCode != null);
            signatureModeSpinner.setEnabled(savedInstanceState.getBoolean("signatureModeEnabled"));
            signatureSpinner.setEnabled(signatureSpinnerEnabled);
            setViewEnabled(signatureEditText, signatureEnabled);
            signatureEditText.setHint(savedInstanceState.getBoolean("signatureEnabled") ? getString(R.string.type) : "");

            // Exactly one of the option spinner and the text field is visible, and the info view
            // follows the text field.
            signatureSpinner.setVisibility(savedInstanceState.getBoolean("signatureSpinnerVisible") ? View.VISIBLE : View.GONE);
            signatureEditText.setVisibility(savedInstanceState.getBoolean("signatureSpinnerVisible") ? View.GONE : View.VISIBLE);
            signatureInfoView.setVisibility(savedInstanceState.getBoolean("signatureSpinnerVisible") ? View.GONE : View.VISIBLE);

            try {
                if (school != null) {
                    final Spinner modeRef = signatureModeSpinner;
                    // Posted, so the saved mode label is looked up and selected later on the UI
                    // thread, after the current setup has run. This happens only when a school was
                    // restored.
                    signatureModeSpinner.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      try {
                                                          modeRef.setSelection(((ArrayAdapter) modeRef.getAdapter()).getPosition(savedInstanceState.getString("currentSignatureMode")));
                                                      } catch (Exception e) {
                                                          Common.logException(e);
                                                      }
                                                  }
                                              }
                    );
                }
            } catch (Exception e) {
                Common.logException(e);
            }

            try {
                Serializable novaSignatureList = savedInstanceState.getSerializable("novaSignatureList");
                if (novaSignatureList instanceof HashMap)
                    novaSignatures = (HashMap) novaSignatureList;
            } catch (Exception e) {
                Common.logException(e);
            }

            // Closes a dialog from an earlier instance that is still showing, through the shared
            // static reference.
            try {
                if (activeDialog != null && activeDialog.isShowing())
                    activeDialog.dismiss();
            } catch (Exception e) {
                Common.logException(e);
            }
        } else {
            countyCode = getArguments().getString("county");
            countyName = CountyManager.getCountyName(getContext(), countyCode);

            // A placeholder school with id -1. Every id <= 0 is treated as "no real school".
            school = new School("-", -1);

            // Converts the stored preference index to a spinner index, then selects that label by
            // its position in the adapter. For example, preference 1 gives spinner label 3.
            int signatureModeSpinnerIndex = toSpinnerIndex(getArguments().getInt("signatureMode"));
            signatureModeSpinner.setSelection(((ArrayAdapter) signatureModeSpinner.getAdapter()).getPosition(getResources().getStringArray(R.array.signature_mode)[signatureModeSpinnerIndex]));

            // Preference 3 maps to the last spinner label, so the typed-text field is shown. Other
            // modes lock the controls until a load unlocks them.
            if (getArguments().getInt("signatureMode") == 3) {
                signatureSpinner.setVisibility(View.GONE);
                signatureEditText.setVisibility(View.VISIBLE);
                signatureInfoView.setVisibility(View.VISIBLE);
            } else {
                schoolsSpinner.setEnabled(false);
                signatureModeSpinner.setEnabled(false);
                signatureSpinner.setEnabled(false);
                setViewEnabled(signatureEditText, false);
                signatureEditText.setHint("");
            }
            // A school id given without a school code keeps the mode spinner locked.
            if (getArguments().getInt("schoolId") > 0 && getArguments().getInt("schoolCode") <= 0) {
                signatureModeSpinner.setEnabled(false);
            }

            signatureEditText.setText(getArguments().getString("signature"));

            signatureSpinnerEnabled = signatureEnabled = true;
        }

        Map schools;
        try {
            // If the school list cannot be built, the activity restarts without transitions and an
            // empty dialog is returned in place of the form.
            schools = SchoolManager.getSchoolsByType(getContext(), countyCode);
        } catch (Exception e) {
            Common.logException(e);

            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            startActivity(getActivity().getIntent());
            getActivity().overridePendingTransition(0, 0);

            MaterialAlertDialogBuilder new_builder = new MaterialAlertDialogBuilder(getActivity(), dialogTheme);
            return new_builder.create();
        }

        String[] countyArray = getResources().getStringArray(R.array.counties_array);
        int i = 0;
        for (; i < countyArray.length; i++) {
            if (countyArray[i].equals(countyName)) {
                break;
            }
        }
        // An unknown county name gives -1, so the selection lands on position 0, the placeholder.
        // A name at index 2 selects position 3.
        if (i == countyArray.length)
            i = -1;
        countySpinner.setSelection(i + 1);

        fillSchoolSpinner(schoolsSpinner, dialogView.getContext(), schools);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The county and its schools are read again here, so the lookup matches the county
                // shown when OK is pressed.
                String selectedCountyName = countySpinner.getSelectedItem().toString();
                Map schools = SchoolManager.getSchoolsByType(getContext(), CountyManager.getCountyCode(getContext(), selectedCountyName));

                // The school is found by its displayed name. OK is only enabled past the
                // placeholder, so a real key is expected.
                School school = (School) schools.get(schoolsSpinner.getSelectedItem().toString());
                int currentSignatureModeIndex = signatureModeFromString((String) signatureModeSpinner.getSelectedItem()).getValue();

                String signatureName, signatureValue;
                // Three cases. A real school in list mode takes its value from novaSignatures. A
                // school with id <= 0 in group, subject, course or resource mode prefers the guid
                // of the data item, falling back to novaSignatures. All other cases send the
                // selected text, or the typed text in the last mode, with no name.
                if (school.id > 0 && signatureModeSpinner.getSelectedItemPosition() != signatureModeSpinner.getAdapter().getCount() - 1) {
                    signatureValue = (String) novaSignatures.get(signatureSpinner.getSelectedItem().toString());
                    signatureName = signatureSpinner.getSelectedItem().toString();
                } else if (school.id <= 0 && (
                        currentSignatureModeIndex == SignatureMode.GROUP.getValue()
                        || currentSignatureModeIndex == SignatureMode.SUBJECT.getValue()
                        || currentSignatureModeIndex == SignatureMode.COURSE.getValue()
                        || currentSignatureModeIndex == SignatureMode.RESOURCE.getValue())) {
                    ListDataItemDTO item = null;
                    boolean handled = false;

                    try {
                        item = (ListDataItemDTO) dataItemsByName.get(signatureSpinner.getSelectedItem().toString());
                        if (item != null && item.guid != null) {
                            signatureName = signatureSpinner.getSelectedItem().toString();
                            signatureValue = item.guid;

                            handled = true;
                        } else
                            signatureName = signatureValue = null;
                    } catch (Exception e) {
                        Common.logException(e);
                        signatureName = signatureValue = null;
                    }

                    // Also covers a thrown lookup, because handled is still false after the catch.
                    if (!handled) {
                        signatureValue = (String) novaSignatures.get(signatureSpinner.getSelectedItem().toString());
                        signatureName = signatureSpinner.getSelectedItem().toString();
                    }
                } else {
                    signatureValue = signatureModeSpinner.getSelectedItemPosition() != signatureModeSpinner.getAdapter().getCount() - 1 ? signatureSpinner.getSelectedItem().toString() : signatureEditText.getText().toString();
                    signatureName = null;
                }

                ListDataItemDTO selectedDataItem = null;

                try {
                    // A second pass over the list modes. A data item with a guid overrides the
                    // value by mode, and the first matching branch wins: id for class, group,
                    // course and subject; signature for teacher; name for room and resource; and
                    // name for student when timetableViewerId is set. ID mode keeps the value from
                    // the first pass.
                    if (signatureModeSpinner.getSelectedItemPosition() != signatureModeSpinner.getAdapter().getCount() - 1) {
                        selectedDataItem = (ListDataItemDTO) dataItemsByName.get(signatureSpinner.getSelectedItem().toString());

                        if (selectedDataItem != null && selectedDataItem.guid != null) {
                            if (selectedDataItem.id != null &&
                                    (currentSignatureModeIndex == SignatureMode.CLASS.getValue()
                                            || currentSignatureModeIndex == SignatureMode.GROUP.getValue()
                                            || currentSignatureModeIndex == SignatureMode.COURSE.getValue()
                                            || currentSignatureModeIndex == SignatureMode.SUBJECT.getValue()))
                                signatureValue = selectedDataItem.id;
                            else if (selectedDataItem.signature != null && currentSignatureModeIndex == SignatureMode.TEACHER.getValue())
                                signatureValue = selectedDataItem.signature;
                            else if (selectedDataItem.name != null &&
                                    (currentSignatureModeIndex == SignatureMode.ROOM.getValue()
                                            || currentSignatureModeIndex == SignatureMode.RESOURCE.getValue()))
                                signatureValue = selectedDataItem.name;
                            else if (selectedDataItem.timetableViewerId != null && currentSignatureModeIndex == SignatureMode.STUDENT.getValue())
                                signatureValue = selectedDataItem.name;
                        }
                    }
                } catch (Exception e) {
                    Common.logException(e);
                }

                try {
                    String errorSignature;

                    try {
                        errorSignature = getString(R.string.data_fetch_error);
                    } catch (Exception e) {
                        Common.logException(e);
                        errorSignature = "Datahämtningsfel";
                    }

                    // When the value or the name is the error entry shown by showFetchError, the
                    // handler returns before the listener is called.
                    if ((signatureValue != null && signatureValue.equals(errorSignature)) ||
                        (signatureName != null && signatureName.equals(errorSignature))) {
                        return;
                    }
                } catch (Exception e) {
                    Common.logException(e);
                }

                // The last argument is the chosen mode's preference index, as the third: the mode
                // spinner may list only some modes, so its position is no preference index.
                listener.onSourceSelected(CountyManager.getCountyCode(getContext(), selectedCountyName),
                        school,
                        currentSignatureModeIndex,
                        signatureValue, signatureName,
                        selectedDataItem,
                        currentSignatureModeIndex
                );
            }
        });

        builder.setNeutralButton(getString(R.string.code_import_btn), null);

        if (!isFirstTimeSetup) {
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
        } else {
            ((TextView) dialogView.findViewById(R.id.first_time_setup)).setVisibility(View.VISIBLE);
            TextView firstTimeWarning = ((TextView) dialogView.findViewById(R.id.first_time_warning));
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // On the first launch the dialog cannot be cancelled. Back sends the user to
                    // the home screen on key-up and consumes that event, while key-down returns
                    // false.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        // Minimize app
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            Intent mainActivity = new Intent(Intent.ACTION_MAIN);
                            mainActivity.addCategory(Intent.CATEGORY_HOME);
                            mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainActivity);
                            return true;
                        }
                    }
                    return false;
                }
            });
        } dialogView.findViewById(R.id.source_dialog_scroll_view).requestFocus();

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Recorded here, so a later recreation can find this dialog and dismiss it.
                activeDialog = alertDialog;

                AdapterView.OnItemSelectedListener okButtonUpdater = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Skips events caused by refillSignatureSpinner rebuilding an adapter;
                        // otherwise those events would recompute OK mid-rebuild.
                        if (spinnerUpdating)
                            return;

                        updateOkButton(alertDialog, countySpinner, schoolsSpinner, signatureModeSpinner, signatureSpinner, signatureEditText);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                };

                schoolsSpinner.setOnItemSelectedListener(okButtonUpdater);
                signatureModeSpinner.setOnItemSelectedListener(okButtonUpdater);
                signatureSpinner.setOnItemSelectedListener(okButtonUpdater);

                signatureEditText.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    // The text field feeds the same check, since in typed-text mode OK depends on
                    // the text length.
                    public void afterTextChanged(Editable s) {
                        updateOkButton(alertDialog, countySpinner, schoolsSpinner, signatureModeSpinner, signatureSpinner, signatureEditText);
                    }
                });

                // A field saved as disabled is disabled again now that the dialog is shown.
                if (savedInstanceState != null && !savedInstanceState.getBoolean("signatureEnabled")) {
                    setViewEnabled(signatureEditText, false);
                }

                // Sets the first OK state, before any selection or text event has fired.
                updateOkButton(alertDialog, countySpinner, schoolsSpinner, signatureModeSpinner, signatureSpinner, signatureEditText);

                // The rest of the setup: preselection, the per-control listeners, cookie consent,
                // the neutral button's menu and the reload entry of the school search.
                new SourceDialogShowListener(SourceDialogFragment.this, alertDialog, savedInstanceState, schools, schoolsSpinner, signatureEditText,
                        countySpinner, signatureModeSpinner, signatureSpinner, dialogView, dialogTheme, signatureInfoView,
                        countyCode != null, school != null).onShow(dialog);
            }
        });

        return alertDialog;
    }

    /**
     * Notifies the listener on every dismissal, whether it follows OK, cancel or the back key.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onSourceDismissed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves the listener unset.
        if (!(context instanceof Activity))
            return;

        Activity activity = (Activity) context;

        try {
            listener = (SourceDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity that does not implement the interface.
            throw new ClassCastException(activity.toString() + " must implement SourceDialogListener");
        }
    }

    /**
     * In the only call shown, signatureMode and signatureModeIndex both receive the same mode
     * value. signatureName is null when the value was read from the selected text or typed text.
     */
    public interface SourceDialogListener {
        void onSourceSelected(String selectedCounty, School school, int signatureMode, String signature, String signatureName, ListDataItemDTO selectedDataItem, int signatureModeIndex);

        void onSourceDismissed();
    }
}
