/*
 * Posts the selected signature mode to the Nova web viewer page, cuts the ScheduleIDDropDownList
 * options out of the returned HTML and hands them to the UI thread as NovaSignatureItem objects.
 * An error status queues SignatureFetchRetryRunnable, and any exception queues
 * SignatureFetchFallbackRunnable. The finally block then queues SignatureUiResetRunnable in every
 * case, including the retry return. Because each is queued with runOnUiThread, the reset runs
 * after whichever runnable was queued first. Settings are read from parent.parent.parent, the
 * SignatureLoadTask, and the page id, school id and HTTP client from parent.parent.
 */
package com.elvitra.skolschema;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.text.StringEscapeUtils;

class SignatureFetchRunnable implements Runnable {
    final SignatureFetchStartRunnable parent;

    SignatureFetchRunnable(SignatureFetchStartRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            try {
                SignatureLoadTask task = parent.parent.parent;
                // The spinner text is mapped to a mode enum whose integer value is then remapped
                // below.
                int mode = task.owner.signatureModeFromString((String) task.modeSpinner.getSelectedItem()).getValue();
                // Translate the signature mode into the web viewer's TypeDropDownList index
                if (mode == 0) {
                    // Values 0/1 and 2/4 swap; for example, mode 2 is sent as 4. Values 3, 6 and
                    // any other value are sent unchanged.
                    mode = 1;
                } else if (mode == 1) {
                    mode = 0;
                } else if (mode == 2) {
                    mode = 4;
                } else if (mode == 4) {
                    mode = 2;
                } else if (mode == 5) {
                    mode = 3;
                } else if (mode == 7) {
                    mode = 6;
                }
                // Simulates a postback of the TypeDropDownList, so the response holds the schedule
                // list for the chosen type.
                MultipartBody body1 = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("__EVENTTARGET", "TypeDropDownList")
                        .addFormDataPart("__EVENTARGUMENT", "")
                        .addFormDataPart("__LASTFOCUS", "")
                        .addFormDataPart("__VIEWSTATE", "")
                        .addFormDataPart("TypeDropDownList", String.valueOf(mode))
                        .addFormDataPart("ScheduleIDDropDownList", "0")
                        .addFormDataPart("FreeTextBox", "").build();
                // The code query parameter is omitted only when code equals 99911999.
                Request request = new Request.Builder()
                        .url(
                                "https://www.novasoftware.se/webviewer/" + parent.parent.pageId +
                                        "/MZDesign1.aspx?schoolid=" + parent.parent.schoolId +
                                        (parent.parent.parent.code != 99911999 ? ("&code=" + parent.parent.parent.code) : "")
                        ).post(body1).build();
                Response response = DataFetcher.executeRequest(parent.parent.parent.context, parent.parent.client, request);
                // These statuses skip parsing and hand control to the retry runnable. The finally
                // block still queues the UI reset.
                if (response.code() == 403 || response.code() == 404 ||
                        (response.code() >= 500 && response.code() <= 511)) {
                    response.close();
                    parent.parent.parent.owner.getActivity().runOnUiThread(
                            new SignatureFetchRetryRunnable(this));
                    return;
                }
                // Extract the <option> entries of ScheduleIDDropDownList, skipping the first one
                String responseText = response.body().string();
                // The text after the id="ScheduleIDDropDownList"> marker; a page without it has no
                // second part.
                String scheduleList = responseText.split("id=\"ScheduleIDDropDownList\">", 2)[1];
                // The +9 is the length of "</option>", so this drops the first option entry
                // together with everything before it.
                String options = scheduleList.substring(scheduleList.indexOf("</option>") + 9);
                // Removes the option markup and tabs, decodes HTML entities and splits on CRLF.
                // Each remaining line reads like 12">ABC.
                String[] arr = StringEscapeUtils.unescapeHtml4(
                        options.substring(
                                0,
                                options.indexOf("</select>")
                        ).replace("<option value=\"", "")
                                .replace("</option>", "")
                                .replace("\t", "")
                                .trim()
                ).split("\r\n");

                ArrayList<NovaSignatureItem> data = new ArrayList<>(arr.length);
                for (String item : arr) {
                    // A line without the "> separator gives one part and is skipped. A line such
                    // as 12">ABC passes 12 and ABC to NovaSignatureItem.
                    String[] parts = item.trim().split("\">");
                    if (parts.length != 1) {
                        data.add(new NovaSignatureItem(parts[0], parts[1]));
                    }
                }
                // The list is delivered only while the owner still has an activity.
                if (parent.parent.parent.owner.getActivity() != null) {
                    parent.parent.parent.owner.getActivity().runOnUiThread(
                            new SignatureListUpdateRunnable(this, data));
                }
            } catch (Exception ex) {
                // A missing marker makes the split give one part, and that ends here as well, as do
                // all other errors.
                Common.logException(ex);
                if (parent.parent.parent.owner.getActivity() != null) {
                    parent.parent.parent.owner.getActivity().runOnUiThread(
                            new SignatureFetchFallbackRunnable(this));
                }
            }
        } finally {
            // This runs after success, retry and failure alike, so the spinners and text field are
            // always re-enabled.
            if (parent.parent.parent.owner.getActivity() != null) {
                parent.parent.parent.owner.getActivity().runOnUiThread(
                        new SignatureUiResetRunnable(this));
            }
        }
    }
}
