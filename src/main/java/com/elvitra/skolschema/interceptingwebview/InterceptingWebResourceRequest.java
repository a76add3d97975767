package com.elvitra.skolschema.interceptingwebview;

import android.net.Uri;
import android.webkit.WebResourceRequest;

/**
 * A request as the WebView asks for it, plus the form fields the page reported just before it
 * (null when none were reported).
 */
public class InterceptingWebResourceRequest {
    private final WebResourceRequest request;
    private final String formJson;
    private final Uri originalUri;

    public InterceptingWebResourceRequest(WebResourceRequest request, String formJson, Uri originalUri) {
        this.request = request;
        this.formJson = formJson;
        this.originalUri = originalUri;
    }

    public String getFormJson() {
        return formJson;
    }

    /**
     * "METHOD_OLD_API" for requests from the pre-Lollipop callback, which does not tell the method.
     */
    public String getMethod() {
        return request.getMethod();
    }

    public Uri getUrl() {
        return originalUri;
    }
}
