/*
 * Intercepts each http or https load in a WebView, pairs it with the last form contents reported
 * from page script, and hands both to a hook that subclasses override to supply a response. Both
 * WebViewClient callbacks, the request-based one and the older URL-only one, wrap the request in
 * an InterceptingWebResourceRequest carrying the form JSON and the original URI. Any non-null
 * response then goes through rewriteResponse, which buffers the body and runs HTML through
 * PostInterceptJavascriptInterface.enableIntercept. formRequest is shared with the script bridge
 * registered in the constructor, and certain page paths clear it before the hook sees it.
 */
package com.elvitra.skolschema.interceptingwebview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

public class InterceptingWebViewClient extends WebViewClient {
    
    
    /**
     * Final, so subclasses cannot replace this flow and override the
     * InterceptingWebResourceRequest overload instead.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
        final Uri originalUri = request.getUrl();
        // Non-http schemes have no path; they go straight to the default handling, as in the
        // String overload.
        if (!originalUri.toString().startsWith("http")) {
            return super.shouldInterceptRequest(view, request);
        }
        
        // A path containing either .jsp name, or starting with /NECS, drops the pending form.
        // Otherwise a stored form is attached to every later intercepted request until the bridge
        // replaces it or one of these paths clears it.
        if (originalUri.getPath().contains("amedborgare.jsp") ||
                originalUri.getPath().contains("amedarbetare.jsp") ||
                originalUri.getPath().startsWith("/NECS")) {
            formRequest = null;
        }
        
        // Read once: the script bridge thread may replace or clear it meanwhile.
        final PostInterceptJavascriptInterface.FormRequestContents form = formRequest;
        // The anonymous request forwards each call to the platform request, so the hook sees the
        // real request wrapped with the form JSON and the original URI.
        WebResourceResponse response = shouldInterceptRequest(view, new InterceptingWebResourceRequest(
                new WebResourceRequest() {
                    
                    @Override
                    public String getMethod() {
                        return request.getMethod();
                    }
                    
                    @Override
                    public Map<String, String> getRequestHeaders() {
                        return request.getRequestHeaders();
                    }
                    
                    @Override
                    public Uri getUrl() {
                        return request.getUrl();
                    }
                    
                    @Override
                    public boolean hasGesture() {
                        return request.hasGesture();
                    }
                    
                    @Override
                    public boolean isForMainFrame() {
                        return request.isForMainFrame();
                    }
                    
                    @Override
                    public boolean isRedirect() {
                        // WebResourceRequest.isRedirect exists only from API 24, so older devices
                        // report false.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            return request.isRedirect();
                        } else {
                            return false;
                        }
                    }
                }, (form != null) ? form.json : null, originalUri));
        
        // A null response means the WebView loads the resource itself, so there is nothing to
        // rewrite.
        if (response != null) {
            response = rewriteResponse(response, view.getContext());
        }
        
        return response;
    }
    
    /**
     * Callback that gets only the URL; it runs the same flow with a request built from that URL.
     */
    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
        if (!url.startsWith("http")) {
            return super.shouldInterceptRequest(view, url);
        }
        final Uri originalUri = Uri.parse(url);
        
        // Here a path containing /NECS anywhere clears the form, not only one that starts with it.
        if (originalUri.getPath().contains("amedborgare.jsp") ||
                originalUri.getPath().contains("amedarbetare.jsp") ||
                originalUri.getPath().contains("/NECS")) {
            formRequest = null;
        }
        
        final PostInterceptJavascriptInterface.FormRequestContents form = formRequest;
        WebResourceResponse response = shouldInterceptRequest(view, new InterceptingWebResourceRequest(
                new WebResourceRequest() {
                    @Override
                    public String getMethod() {
                        return "METHOD_OLD_API";
                    }
                    
                    @Override
                    public Uri getUrl() {
                        return originalUri;
                    }
                    
                    // Headers are null for this request, so a hook that reads them must handle
                    // null.
                    @Override
                    public Map<String, String> getRequestHeaders() {
                        return null;
                    }
                    
                    @Override
                    public boolean hasGesture() {
                        return false;
                    }
                    
                    @Override
                    public boolean isForMainFrame() {
                        return false;
                    }
                    
                    @Override
                    public boolean isRedirect() {
                        return false;
                    }
                }, (form != null) ? form.json : null, originalUri));
        
        if (response != null) {
            response = rewriteResponse(response, view.getContext());
        }
        
        return response;
    }
    
    
    /**
     * Written by nextMessageIsFormRequest and read once per intercepted request; its json goes to
     * the hook.
     */
    protected PostInterceptJavascriptInterface.FormRequestContents formRequest = null;
    protected PostInterceptJavascriptInterface.AjaxRequestContents ajaxRequest = null;
    
    /**
     * addJavascriptInterface exposes the bridge to page scripts under the name interception, and
     * the bridge is given this client.
     */
    public InterceptingWebViewClient(WebView webView) {
        webView.addJavascriptInterface(new PostInterceptJavascriptInterface(this), "interception");
    }
    
    public void nextMessageIsFormRequest(PostInterceptJavascriptInterface.FormRequestContents content) {
        formRequest = content;
    }
    
    public void nextMessageIsAjaxRequest(PostInterceptJavascriptInterface.AjaxRequestContents content) {
        ajaxRequest = content;
    }
    
    
    
    /**
     * Hook for subclasses: returning null, as here, lets the WebView load the request normally,
     * and a non-null result is rewritten before use.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, InterceptingWebResourceRequest request) {
        return null;
    }
    
    /**
     * Only the MIME type, the encoding and the rewritten body go into the new response.
     */
    private WebResourceResponse rewriteResponse(WebResourceResponse response, Context context) {
        final String encoding = response.getEncoding();
        final String responseType = response.getMimeType();
        
        return new WebResourceResponse(responseType, encoding, injectInterceptStream(
                context, response.getData(), responseType, encoding));
    }
    
    /**
     * The whole body is buffered in memory and the source closed. Only text/html is re-encoded
     * with the response's own encoding (UTF-8, as read, when it names none), and other or unknown
     * types are passed through byte for byte. Any failure becomes an unchecked exception.
     */
    private InputStream injectInterceptStream(Context context, InputStream source, String responseType, String encoding) {
        // try-with-resources closes the original body even when reading or rewriting throws.
        try (InputStream in = source) {
            byte[] sourceData = IOUtils.readFully(in);
            byte[] resultData = sourceData;
            
            if (responseType != null && responseType.startsWith("text/html")) {
                String stringSourceData = PostInterceptJavascriptInterface.enableIntercept(context, sourceData);
                // getBytes throws for an encoding name Java does not support, and that ends in the
                // RuntimeException below.
                resultData = stringSourceData.getBytes(encoding != null ? encoding : "UTF-8");
            }
            
            return new ByteArrayInputStream(resultData);
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }
}
