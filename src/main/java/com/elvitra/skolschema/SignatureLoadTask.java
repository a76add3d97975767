/*
 * Loads a school's schedule viewer page on a worker thread, works out which of the known view
 * types its first select list offers, and hands the seven resulting flags to the owning dialog
 * fragment on the UI thread to refill the mode spinner. If the mode spinner then rests on any
 * entry but its last, a SignatureRetryRunnable is started on a new thread with this task, so it
 * can read schoolIdStr and pageId from it; otherwise the controls are re-enabled. Any failure
 * makes the owner's fetchSignatures run instead and re-enables the controls. The owner's loading
 * flag is cleared when run ends.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.widget.Spinner;

import java.io.IOException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * run() blocks on network I/O, so it must run off the UI thread; it touches views only through
 * runOnUiThread.
 */
class SignatureLoadTask implements Runnable {
    final Context context;
    final boolean lPrefixed;
    final Spinner modeSpinner, countySpinner, schoolSpinner, optionSpinner;
    final SourceDialogFragment owner;
    final Runnable onComplete;
    final int schoolId, code;
    // Found by run() for the postback that SignatureRetryRunnable sends.
    String schoolIdStr, pageId;
    OkHttpClient client;

    SignatureLoadTask(SourceDialogFragment owner, boolean lPrefixed, int schoolId, int code, Context context,
                      Spinner modeSpinner, Spinner countySpinner, Spinner schoolSpinner,
                      Spinner optionSpinner, Runnable onComplete) {
        this.owner = owner;
        this.lPrefixed = lPrefixed;
        this.schoolId = schoolId;
        this.code = code;
        this.context = context;
        this.modeSpinner = modeSpinner;
        this.countySpinner = countySpinner;
        this.schoolSpinner = schoolSpinner;
        this.optionSpinner = optionSpinner;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        Response resp = null;
        try {
            if (lPrefixed) {
                // Example: schoolId 1234 gives "L001234" when prefixed and "1234" otherwise; an id
                // longer than six digits is printed in full, not cut.
                schoolIdStr = "L" + String.format(Locale.US, "%06d", this.schoolId);
            } else {
                schoolIdStr = String.format(Locale.US, "%d", this.schoolId);
            }
            client = DataFetcher.getDefaultClient();
            // The code query parameter is left out only when code equals 99911999.
            Request req = new Request.Builder()
                    .url("https://www.novasoftware.se/webviewer/MZDesign1.aspx?schoolid=" + schoolIdStr + "" + (this.code != 99911999 ? "&code=" + this.code : ""))
                    .build();
            resp = DataFetcher.executeRequest(this.context, client, req);
            // In OkHttp, resp.request() is the request that produced this final response, so after
            // a redirect pageId comes from the redirected URL; it is the second path segment
            // (index 1). A path with fewer than two segments throws and lands in the catch block.
            pageId = resp.request().url().pathSegments().get(1);
            // On 403, 404 or 500–511 nothing is parsed; the catch block recovers as on any other
            // failure.
            if (resp.code() != 403 && resp.code() != 404 && (resp.code() < 500 || resp.code() > 511)) {
                String content = resp.body().string();
                String contentLowercase = content.toLowerCase();

                // Slots 0 to 6 stand for option values 1, 2, 3, 0, 4, none and 6 in that order, so
                // slot index and option value differ; slot 5 is always false.
                boolean[] addedSignatures = new boolean[7];

                // Only the range from the first "<select" to the first "</select" is searched; if
                // the closing tag comes first or either is absent, the whole-page fallback below
                // is used.
                int mainSelectStartIndex = contentLowercase.indexOf("<select");
                int mainSelectEndIndex = contentLowercase.indexOf("</select");
                String mainSelect;
                if (mainSelectStartIndex > -1 && mainSelectEndIndex > mainSelectStartIndex) {
                    try {
                        mainSelect = (content.substring(mainSelectStartIndex, mainSelectEndIndex)).toLowerCase();
                        addedSignatures[0] = mainSelect.contains("<option value=\"1\">");
                        addedSignatures[1] = mainSelect.contains("<option value=\"2\">");
                        addedSignatures[2] = mainSelect.contains("<option value=\"3\">");
                        addedSignatures[3] = mainSelect.contains("<option value=\"0\">");
                        addedSignatures[4] = mainSelect.contains("<option value=\"4\">");
                        addedSignatures[5] = false;
                        addedSignatures[6] = mainSelect.contains("<option value=\"6\">");
                    } catch (Exception e) {
                        Common.logException(e);
                        mainSelect = null;
                    }
                } else {
                    mainSelect = null;
                }

                if (mainSelect == null) { // if stuff went wrong, check for it in entire page
                    // The fallback needs the value and its exact label together, in one of two
                    // spellings for most types (literal or entity-encoded for slot 3), so an
                    // option of some other list with the same value does not count.
                    addedSignatures[0] = contentLowercase.contains("<option value=\"1\">klass</option>") || contentLowercase.contains("<option value=\"1\">klasse</option>");
                    addedSignatures[1] = contentLowercase.contains("<option value=\"2\">grupp</option>") || contentLowercase.contains("<option value=\"2\">gruppe</option>");
                    addedSignatures[2] = contentLowercase.contains("<option value=\"3\">elev</option>");
                    addedSignatures[3] = contentLowercase.contains("<option value=\"0\">l&#228;rare</option>") || contentLowercase.contains("<option value=\"0\">lärare</option>") ||
                            contentLowercase.contains("<option value=\"0\">l&#230;rer</option>") || contentLowercase.contains("<option value=\"0\">lærer</option>");
                    addedSignatures[4] = contentLowercase.contains("<option value=\"4\">sal</option>") || contentLowercase.contains("<option value=\"4\">rom</option>");
                    addedSignatures[5] = false;
                    addedSignatures[6] = contentLowercase.contains("<option value=\"6\">kurskod</option>") || contentLowercase.contains("<option value=\"6\">kurskode</option>");
                }

                // Copied into a final local so the UI-thread runnable can capture it.
                final boolean[] flags = addedSignatures;

                // If the fragment is no longer attached to an activity, the flags are dropped and
                // the controls are left as they are.
                if (this.owner.getActivity() != null) {
                    this.owner.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int oldCount = SignatureLoadTask.this.modeSpinner.getCount();
                            SignatureLoadTask.this.owner.refillSignatureSpinner(flags, oldCount, modeSpinner);
                            int selectedType = SignatureLoadTask.this.modeSpinner.getSelectedItemPosition();
                            // Any selection but the last entry starts a SignatureRetryRunnable for
                            // this task on a new thread; posting to the spinner first defers that
                            // start until this UI callback has finished. Selecting the last entry
                            // instead ends loading by re-enabling the four spinners and the
                            // signature field.
                            if (selectedType != SignatureLoadTask.this.modeSpinner.getCount() - 1) {
                                SignatureLoadTask.this.modeSpinner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Thread(new SignatureRetryRunnable(SignatureLoadTask.this)).start();
                                    }
                                });
                            } else {
                                SignatureLoadTask.this.countySpinner.setEnabled(true);
                                SignatureLoadTask.this.schoolSpinner.setEnabled(true);
                                SignatureLoadTask.this.modeSpinner.setEnabled(true);
                                SignatureLoadTask.this.optionSpinner.setEnabled(true);
                                SignatureLoadTask.this.owner.setViewEnabled(SignatureLoadTask.this.owner.signatureEditText, true);
                                SignatureLoadTask.this.owner.signatureEditText.setHint(SignatureLoadTask.this.owner.getString(R.string.type));
                            }
                        }
                    });
                }
            } else {
                throw new IOException("HTTP " + resp.code());
            }
        } catch (Exception e) {
            Common.logException(e);
            if (this.owner.getActivity() != null) {
                this.owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SignatureLoadTask.this.owner.getActivity() != null) {
                            SignatureLoadTask.this.owner.fetchSignatures(SignatureLoadTask.this.modeSpinner, SignatureLoadTask.this.optionSpinner, (context), null, false);
                            SignatureLoadTask.this.countySpinner.setEnabled(true);
                            SignatureLoadTask.this.schoolSpinner.setEnabled(true);
                            SignatureLoadTask.this.modeSpinner.setEnabled(true);
                            SignatureLoadTask.this.optionSpinner.setEnabled(true);
                            SignatureLoadTask.this.owner.setViewEnabled(SignatureLoadTask.this.owner.signatureEditText, true);
                            SignatureLoadTask.this.owner.signatureEditText.setHint(SignatureLoadTask.this.context.getString(R.string.type));
                        }
                    }
                });
            }
        } finally {
            // This runs on the worker thread on every path, so loading can turn false before the
            // posted UI work has run. The response is closed on every path too.
            if (resp != null) resp.close();
            this.owner.loading = false;
        }
    }
}
