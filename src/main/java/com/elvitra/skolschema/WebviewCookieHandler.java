package com.elvitra.skolschema;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar backed by the WebView CookieManager, so HTTP requests and web views share one
 * cookie store.
 */
public final class WebviewCookieHandler implements CookieJar {

    private android.webkit.CookieManager cookieManager = CookieManager.getInstance();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();

        String cookiesString = cookieManager.getCookie(urlString);

        if (cookiesString != null && !cookiesString.isEmpty()) {
            //We can split on the ';' char as the cookie manager only returns cookies
            //that match the url and haven't expired, so the cookie attributes aren't included
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                // A cookie that does not parse, such as one without a name=value pair, is left out.
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null) cookies.add(cookie);
            }

            return cookies;
        }

        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();

        for (Cookie cookie : cookies) {
            // Cookie.toString gives a Set-Cookie style string including attributes, which is the
            // form setCookie takes.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }

}
