package com.elvitra.skolschema.interceptingwebview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bridge the injected page script calls as "interception" before a form is sent or an ajax
 * request goes out, so the client can see what a POST carried.
 */
public class PostInterceptJavascriptInterface {

    /**
     * Reports each form as a JSON array of {name, value} just before it is sent (submit event or
     * form.submit()), and each XMLHttpRequest as method, url and body.
     */
    private static final String INTERCEPT_SCRIPT = "<script type=\"text/javascript\">(function(){"
            + "if(window.__interception)return;window.__interception=true;"
            + "function fields(f){var a=[];for(var i=0;i<f.elements.length;i++){var e=f.elements[i];"
            + "if(!e.name||e.disabled)continue;if((e.type=='checkbox'||e.type=='radio')&&!e.checked)continue;"
            + "a.push({name:e.name,value:e.value});}return JSON.stringify(a);}"
            + "function report(f){try{interception.customSubmit(fields(f));}catch(x){}}"
            + "document.addEventListener('submit',function(ev){report(ev.target);},true);"
            + "var submit=HTMLFormElement.prototype.submit;"
            + "HTMLFormElement.prototype.submit=function(){report(this);return submit.apply(this,arguments);};"
            + "var open=XMLHttpRequest.prototype.open,send=XMLHttpRequest.prototype.send;"
            + "XMLHttpRequest.prototype.open=function(m,u){this.__m=m;this.__u=u;return open.apply(this,arguments);};"
            + "XMLHttpRequest.prototype.send=function(b){try{interception.customAjax(String(this.__m),String(this.__u),b==null?null:String(b));}catch(x){}"
            + "return send.apply(this,arguments);};"
            + "})();</script>";

    private static final Pattern HEAD = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML = Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE);

    private final InterceptingWebViewClient client;

    public PostInterceptJavascriptInterface(InterceptingWebViewClient client) {
        this.client = client;
    }

    /**
     * Returns the page with the script placed first in its head (or after the html tag, or in
     * front of everything when the page has neither).
     */
    public static String enableIntercept(Context context, byte[] data) {
        String html = new String(data, StandardCharsets.UTF_8);
        Matcher m = HEAD.matcher(html);
        if (!m.find()) {
            m = HTML.matcher(html);
            if (!m.find()) {
                return INTERCEPT_SCRIPT + html;
            }
        }
        return html.substring(0, m.end()) + INTERCEPT_SCRIPT + html.substring(m.end());
    }

    @JavascriptInterface
    public void customSubmit(String json) {
        client.nextMessageIsFormRequest(new FormRequestContents(json));
    }

    @JavascriptInterface
    public void customAjax(String method, String url, String body) {
        client.nextMessageIsAjaxRequest(new AjaxRequestContents(method, url, body));
    }

    public static class FormRequestContents {
        public String json;

        public FormRequestContents(String json) {
            this.json = json;
        }
    }

    public static class AjaxRequestContents {
        public String method;
        public String url;
        public String body;

        public AjaxRequestContents(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }
    }
}
