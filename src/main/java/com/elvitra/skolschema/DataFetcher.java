package com.elvitra.skolschema;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The shared OkHttp clients and the blocking call every network caller goes through. Callers run
 * it off the main thread, set their own headers, and read the status, headers and body of the
 * returned response themselves.
 */
public class DataFetcher {
    private static OkHttpClient defaultClient;
    private static OkHttpClient appServerClient;

    /**
     * Base settings of every client. Redirects are followed, so a response's request is the final
     * one; followSslRedirects false stops at a redirect between https and http. The builder has no
     * cookie jar: callers that need the WebView's cookies add a WebviewCookieHandler.
     */
    static OkHttpClient.Builder newClientBuilder(boolean followSslRedirects) {
        return new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(followSslRedirects);
    }

    /**
     * Client for the catalogue on object storage, the timetable and login hosts and the menu
     * providers.
     */
    static synchronized OkHttpClient getDefaultClient() {
        if (defaultClient == null)
            defaultClient = newClientBuilder(true).build();
        return defaultClient;
    }

    /**
     * Client for the app's own servers (fallback catalogue, selection mirror, custom menus).
     */
    static synchronized OkHttpClient getAppServerClient() {
        if (appServerClient == null)
            appServerClient = newClientBuilder(true).build();
        return appServerClient;
    }

    /**
     * Runs the request on the calling thread and returns the response whatever its status, body
     * left open. Only a network failure throws.
     */
    static Response executeRequest(Context context, OkHttpClient client, Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
