package com.elvitra.skolschema;

import okhttp3.OkHttpClient;

/**
 * What SignatureLoadTask found on the web viewer page: the session path segment, the school id as
 * sent in the URL and the client that loaded the page. The postback goes to the same page.
 */
class SignaturePage {
    final SignatureLoadTask parent;
    final String pageId;
    final String schoolId;
    final OkHttpClient client;

    SignaturePage(SignatureLoadTask parent, String pageId, String schoolId, OkHttpClient client) {
        this.parent = parent;
        this.pageId = pageId;
        this.schoolId = schoolId;
        this.client = client;
    }
}
