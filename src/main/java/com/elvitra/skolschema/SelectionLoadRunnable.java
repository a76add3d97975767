/*
 * Loads the selectable names for one school unit (classes, groups, teachers, rooms, resources,
 * subjects and courses) and hands them back to the dialog that started the load. run checks the
 * session, posts a JSON request to the school server, and falls back to a GET on a second server.
 * It parses the body with Moshi into ListDTO, reshapes it into flat items, and caches both the raw
 * text and the result on owner. Views are touched only through runOnUiThread, each outcome as a
 * toast plus a follow-up Runnable that reads its spinners and flags from this task.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class SelectionLoadRunnable implements Runnable {
    /**
     * When true, run checks for a session before any request and stops early if none is found.
     */
    final boolean loginRequired;
    final String hostName;
    final String unitGuid;
    /**
     * Chooses the FNS URL, headers and a new client with a WebView cookie jar, and makes run read
     * the signature mode spinner first.
     */
    final boolean isFns;
    final Context context;
    final Spinner countySpinner;
    final Spinner typeSpinner;
    final Spinner signatureSpinner;
    final Spinner schoolSpinner;
    /**
     * Holds the caches pendingText and selectedListData that run reads and fills, plus the views
     * and the loading flag.
     */
    final SourceDialogFragment owner;
    /**
     * May be null; it is posted to the UI thread after every outcome, provided the fragment still
     * has an activity.
     */
    final Runnable onComplete;

    /**
     * The session-error path null-checks the type, county and school spinners, but the success path
     * uses all four spinners directly, so they must be non-null when loading succeeds.
     */
    SelectionLoadRunnable(SourceDialogFragment owner, boolean loginRequired, Context context, boolean isFns, String hostName, String unitGuid, Spinner countySpinner, Spinner typeSpinner, Spinner signatureSpinner, Spinner schoolSpinner, Runnable onComplete) {
        this.owner = owner;
        this.loginRequired = loginRequired;
        this.context = context;
        this.isFns = isFns;
        this.hostName = hostName;
        this.unitGuid = unitGuid;
        this.countySpinner = countySpinner;
        this.typeSpinner = typeSpinner;
        this.signatureSpinner = signatureSpinner;
        this.schoolSpinner = schoolSpinner;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        // Exceptions that escape the inner handlers, such as a failing request, lead to the
        // fetch-error path; the finally block runs on every exit.
        try {
            // An exception during the session check is only logged, and loading continues as if a
            // session were present.
            try {
                boolean cookieFoundIfRequired = true;
                if (loginRequired) {
                    cookieFoundIfRequired = LoginManager.isLoggedIn(context, true);
                }
                // Without a session the controls are re-enabled and the name list is emptied on
                // the UI thread, and no request is made.
                if (!cookieFoundIfRequired) {
                    owner.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Common.showToast(context, context.getString(R.string.session_error), false);
                            if (typeSpinner != null) {
                                typeSpinner.setEnabled(true);
                            }
                            if (countySpinner != null) {
                                countySpinner.setEnabled(true);
                            }
                            // A hidden school spinner stays disabled.
                            if (schoolSpinner != null && schoolSpinner.getVisibility() == View.VISIBLE) {
                                schoolSpinner.setEnabled(true);
                            }
                            // The empty adapter clears names left over from an earlier school.
                            ArrayAdapter<String> emptyAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, new ArrayList<>());
                            signatureSpinner.setAdapter(emptyAdapter);
                            signatureSpinner.setEnabled(true);
                            owner.setViewEnabled(owner.signatureEditText, true);
                            owner.signatureEditText.setHint(owner.getString(R.string.type));
                        }
                    });
                    // Returning here still runs the finally block, so loading is cleared and
                    // onComplete is posted.
                    return;
                }
            } catch (Exception e) {
                Common.logException(e);
            }
            if (isFns) {
                // The cast assumes the items of the signature mode spinner are Strings.
                owner.signatureModeFromString((String) owner.signatureModeSpinner.getSelectedItem());
            }
            // FNS requests use a fresh client whose cookies come from WebviewCookieHandler.
            // Otherwise the shared client is used.
            OkHttpClient httpClient = !isFns ? DataFetcher.getDefaultClient() : DataFetcher.newClientBuilder(false).cookieJar(new WebviewCookieHandler()).build();
            Response response = null;
            // A non-empty cached body means no request is made at all, so response stays null and
            // the cached text is used below.
            if (owner.pendingText == null || owner.pendingText.equals("")) {
                String url = !isFns ? SchoolManager.getSelectionUrl() : SchoolManager.getFnsSelectionUrl();
                Request.Builder builder = new Request.Builder().url(url);
                for (Map.Entry<String, String> entry :
                        SchoolManager.getHeaders(context, isFns, SHeaderType.DEF).entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, String> entry :
                        SchoolManager.getHeaders(context, isFns, SHeaderType.SEL).entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
                // The filters ask for every category except period.
                RequestBody sr = RequestBody.create(
                        MediaType.parse("application/json"), "{\"hostName\":\"" + hostName + "\",\"unitGuid\":\"" + unitGuid + "\",\"filters\":{\"class\":true,\"course\":true,\"group\":true,\"period\":false,\"resource\":true,\"room\":true,\"student\":true,\"subject\":true,\"teacher\":true}}");
                builder.post(sr);
                Request selectionRequest = builder.build();
                // When shouldForceServer is true, the school request is skipped; response stays
                // null and the fallback below is used.
                if (!SchoolManager.shouldForceServer(isFns, false)) {
                    response = DataFetcher.executeRequest(context, httpClient, selectionRequest);
                }
                // Fall back to the mirrored selection list when the school server fails
                if (response == null || response.code() == 403 || response.code() == 404 ||
                        (response.code() >= 500 && response.code() <= 511)) {
                    try {
                        // The current time in the query makes every fallback URL unique.
                        url = "https://timetable-api.example/selection.json?unitGuid=" + unitGuid + "&hostName=" + hostName +
                                "&_=" + System.currentTimeMillis() + "&platform=android&version=102030012";
                        selectionRequest = new Request.Builder().url(url).build();
                        // If this request throws, response keeps the school server's failed
                        // (closed) response, or null.
                        if (response != null) response.close();
                        // The fallback GET goes through the app-server client, not the school
                        // client.
                        httpClient = DataFetcher.getAppServerClient();
                        response = DataFetcher.executeRequest(context, httpClient, selectionRequest);
                    } catch (Exception ee) {
                        Common.logException(ee);
                    }
                }
            }
            try {
                // A failing status here means both the school request and the fallback failed, or
                // the fallback threw. The response is closed, a toast shows, and
                // SelectionHttpErrorRunnable fetches the signatures again.
                if (response != null && (response.code() == 403 || response.code() == 404 ||
                        (response.code() >= 500 && response.code() <= 511))) {
                    response.close();
                    owner.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Common.showWebToast(context, context.getString(R.string.long_load_schedule_msg3), false, true, true, owner.isServiceProxyUrlEnabled());
                        }
                    });
                    owner.getActivity().runOnUiThread(new SelectionHttpErrorRunnable(this));
                } else {
                    String pt;
                    // body().string() can be read once only, so the text is cached in pendingText
                    // and later runs skip the network.
                    if (owner.pendingText != null && !owner.pendingText.equals("")) {
                        pt = owner.pendingText;
                    } else {
                        pt = response.body().string();
                        owner.pendingText = pt;
                    }
                    // The load counts as a service outage if the request ended on a host
                    // containing "sorry", or if the body contains one of the three outage or
                    // maintenance phrases. Either one sends control to
                    // SelectionServiceDownRunnable instead of parsing.
                    if (response != null && (response.request().url().host() != null && response.request().url().host().contains("sorry") || pt.contains("Driftstörning") || pt.contains("Vår tjänst är nere för underhåll") || pt.contains("Our service is down for maintenance"))) {
                        owner.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Common.showWebToast(context, context.getString(R.string.issplus_unavailable_info), false, true, true, owner.isServiceProxyUrlEnabled());
                            }
                        });
                        owner.getActivity().runOnUiThread(new SelectionServiceDownRunnable(this));
                    } else {
                        // A list parsed earlier is reused as it is, which skips parsing, the
                        // fallback and the reshaping.
                        ListDTO data = owner.selectedListData;
                        if (data == null) {
                            try {
                                // A body that cannot be parsed leaves data null, which triggers
                                // the fallback fetch below.
                                data = new Moshi.Builder().build().adapter(ListDTO.class).fromJson(pt);
                            } catch (Exception e) {
                                Common.logException(e);
                                data = null;
                            }
                            try {
                                // An error id of -1 means the list has to be fetched from the fallback server
                                if (data == null || (data.error != null && data.error.id == -1L) || data.exception != null) {
                                    String newUrl = "https://timetable-api.example/selection.json?unitGuid=" + unitGuid + "&hostName=" + hostName +
                                            "&_=" + System.currentTimeMillis() + "&platform=android&version=102030012";
                                    Request selectionRequest2 = new Request.Builder().url(newUrl).build();
                                    // This second fetch always goes to the fallback server, even
                                    // if the first response already came from it.
                                    Response response2 = DataFetcher.executeRequest(context, DataFetcher.getAppServerClient(), selectionRequest2);
                                    String pt2 = response2.body().string();
                                    try {
                                        data = new Moshi.Builder().build().adapter(ListDTO.class).fromJson(pt2);
                                        // pendingText is replaced only when the fallback body
                                        // parses, so a bad body is not cached.
                                        owner.pendingText = pt2;
                                    } catch (Exception e) {
                                        Common.logException(e);
                                        owner.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Common.showWebToast(context, context.getString(R.string.issplus_incorrect_schedule), false, true, true, owner.isServiceProxyUrlEnabled());
                                            }
                                        });
                                        // When the fallback body cannot be parsed, the error is
                                        // shown and the method returns; the finally block still
                                        // clears loading.
                                        owner.getActivity().runOnUiThread(new SelectionFallbackErrorRunnable(this));
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                // Failures in the fallback fetch itself are only logged, and data
                                // keeps its earlier value, which may be null.
                                Common.logException(e);
                            }
                            try {
                                if (data != null && data.data != null) {
                                    ListDataDTO d = new ListDataDTO();
                                    // Missing arrays become empty ones so the emptiness test and
                                    // the copy loops below need no null checks.
                                    if (data.data.classes == null) {
                                        data.data.classes = new ListDataItemDTO[0];
                                    }
                                    if (data.data.groups == null) {
                                        data.data.groups = new ListDataItemDTO[0];
                                    }
                                    if (data.data.teachers == null) {
                                        data.data.teachers = new ListDataItemDTO[0];
                                    }
                                    if (data.data.rooms == null) {
                                        data.data.rooms = new ListDataItemDTO[0];
                                    }
                                    if (data.data.resources == null) {
                                        data.data.resources = new ListDataItemDTO[0];
                                    }
                                    if (data.data.subjects == null) {
                                        data.data.subjects = new ListDataItemDTO[0];
                                    }
                                    if (data.data.courses == null) {
                                        data.data.courses = new ListDataItemDTO[0];
                                    }
                                    if (data.validation == null) {
                                        data.validation = new ListValidationDTO[0];
                                    }
                                    // When all seven lists are empty and validation has entries,
                                    // the first validation code becomes the error id of a new
                                    // ListDTO without data. Example: no items and validation
                                    // [{code: 7}] give data.error.id = 7 and data.data = null.
                                    if (data.data.classes.length < 1 && data.data.groups.length < 1 && data.data.teachers.length < 1 && data.data.rooms.length < 1 && data.data.resources.length < 1 && data.data.subjects.length < 1 && data.data.courses.length < 1 && data.validation.length > 0) {
                                        long errorCode = data.validation[0].code;
                                        data = new ListDTO();
                                        data.error = new ListDataErrorDTO();
                                        data.error.id = errorCode;
                                    } else {
                                        // Rooms and resources take eid as guid and get an empty
                                        // unitShortName.
                                        d.rooms = new ListDataItemDTO[data.data.rooms.length];
                                        for (int j = 0; j < data.data.rooms.length; j++) {
                                            d.rooms[j] = new ListDataItemDTO();
                                            d.rooms[j].name = data.data.rooms[j].name;
                                            d.rooms[j].guid = data.data.rooms[j].eid;
                                            d.rooms[j].unitShortName = "";
                                            d.rooms[j].external = data.data.rooms[j].external;
                                        }
                                        d.resources = new ListDataItemDTO[data.data.resources.length];
                                        for (int j = 0; j < data.data.resources.length; j++) {
                                            d.resources[j] = new ListDataItemDTO();
                                            d.resources[j].name = data.data.resources[j].name;
                                            d.resources[j].guid = data.data.resources[j].eid;
                                            d.resources[j].unitShortName = "";
                                            d.resources[j].external = data.data.resources[j].external;
                                        }
                                        d.teachers = new ListDataItemDTO[data.data.teachers.length];
                                        for (int j = 0; j < data.data.teachers.length; j++) {
                                            d.teachers[j] = new ListDataItemDTO();
                                            // A teacher's id becomes its signature, and personGuid
                                            // becomes its guid.
                                            d.teachers[j].signature = data.data.teachers[j].id;
                                            d.teachers[j].firstName = data.data.teachers[j].firstName;
                                            d.teachers[j].lastName = data.data.teachers[j].lastName;
                                            d.teachers[j].fullName = data.data.teachers[j].fullName;
                                            d.teachers[j].guid = data.data.teachers[j].personGuid;
                                            d.teachers[j].integrity = data.data.teachers[j].integrity;
                                        }
                                        // Classes and groups are merged into one array, classes
                                        // first with isClass true, then groups after them.
                                        // Example: 3 classes and 2 groups put the classes at 0 to
                                        // 2 and the groups at 3 to 4.
                                        d.groups = new ListDataItemDTO[data.data.classes.length + data.data.groups.length];
                                        for (int j = 0; j < data.data.classes.length; j++) {
                                            d.groups[j] = new ListDataItemDTO();
                                            d.groups[j].id = data.data.classes[j].groupName;
                                            d.groups[j].guid = data.data.classes[j].groupGuid;
                                            d.groups[j].isClass = true;
                                        }
                                        for (int j = 0; j < data.data.groups.length; j++) {
                                            d.groups[data.data.classes.length + j] = new ListDataItemDTO();
                                            d.groups[data.data.classes.length + j].id = data.data.groups[j].groupName;
                                            d.groups[data.data.classes.length + j].guid = data.data.groups[j].groupGuid;
                                            d.groups[data.data.classes.length + j].isClass = false;
                                        }
                                        d.courses = new ListDataItemDTO[data.data.courses.length];
                                        for (int j = 0; j < data.data.courses.length; j++) {
                                            d.courses[j] = new ListDataItemDTO();
                                            d.courses[j].id = data.data.courses[j].id;
                                            // For courses, and subjects below, id serves as both
                                            // id and display name, and eid becomes guid.
                                            d.courses[j].name = data.data.courses[j].id;
                                            d.courses[j].guid = data.data.courses[j].eid;
                                        }
                                        d.subjects = new ListDataItemDTO[data.data.subjects.length];
                                        for (int j = 0; j < data.data.subjects.length; j++) {
                                            d.subjects[j] = new ListDataItemDTO();
                                            d.subjects[j].id = data.data.subjects[j].id;
                                            d.subjects[j].name = data.data.subjects[j].id;
                                            d.subjects[j].guid = data.data.subjects[j].eid;
                                        }
                                        // Only data.data is swapped for the reshaped copy; error
                                        // and validation stay on data.
                                        data.data = d;
                                    }
                                }
                            } catch (Exception e) {
                                // If reshaping throws partway through, data keeps its raw
                                // data.data, possibly with some arrays already replaced by empty
                                // ones.
                                Common.logException(e);
                            }
                            // The result is cached even when it is null or carries only an error,
                            // so the next run hands it on without parsing again.
                            owner.selectedListData = data;
                        }
                        // Once the fragment is detached nothing is applied, though the cache above
                        // is already filled.
                        if (owner.getActivity() != null) {
                            final ListDTO finalData = data;

                            // This re-enables the controls and passes the list through
                            // SListDataRetriever to SelectionApplyRunnable, all within one
                            // UI-thread task.
                            owner.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countySpinner.setEnabled(true);
                                    schoolSpinner.setEnabled(true);
                                    typeSpinner.setEnabled(true);
                                    signatureSpinner.setEnabled(true);
                                    owner.setViewEnabled(owner.signatureEditText, true);
                                    owner.signatureEditText.setHint(owner.getString(R.string.type));
                                    (new SListDataRetriever()).parseAndSet(context, finalData, true);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from reading the body, the outage check or posting the result arrive
                // here. They show the incompatible-data toast and run SelectionParseErrorRunnable.
                Common.logException(e);
                if (owner.getActivity() != null) {
                    owner.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Common.showWebToast(context, context.getString(R.string.issplus_incompatible_error), false, true, true, owner.isServiceProxyUrlEnabled());
                        }
                    });
                    owner.getActivity().runOnUiThread(new SelectionParseErrorRunnable(this));
                }
            }
        } catch (Exception ex) {
            // Exceptions from building or sending the first requests arrive here. They show the
            // staff-unavailable toast, and SelectionFetchErrorRunnable receives the exception.
            Common.logException(ex);
            if (owner.getActivity() != null) {
                owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.showWebToast(context, context.getString(R.string.issplus_unavailable_staff), true, false, true, owner.isServiceProxyUrlEnabled());
                    }
                });
                owner.getActivity().runOnUiThread(new SelectionFetchErrorRunnable(this, ex));
            }
        } finally {
            // loading is cleared on this thread on every exit, including the early return, before
            // onComplete is posted.
            owner.loading = false;

            if (owner.getActivity() != null) {
                owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hands a loaded list to the dialog on the UI thread: SelectionApplyRunnable enables the
     * types that have entries, fills the name spinner, or shows the list's error.
     */
    class SListDataRetriever {
        /**
         * Runs SelectionApplyRunnable at once on the calling thread, which here is the UI thread,
         * using this load as its task.
         */
        void parseAndSet(Context context, ListDTO listDto, boolean fromLoad) {
            new SelectionApplyRunnable(SelectionLoadRunnable.this, listDto).run();
        }
    }
}
