/*
 * Gives tests a WebView cookie store in which a cookie that names a Domain is filed under that
 * domain and sent to each host below it. getInstance lazily builds one Store that every caller
 * shares until the resetter drops it between tests. setCookie records each domain it sees and
 * stores such a cookie under an https root URL for that domain. getCookie joins the host's own
 * cookies with those of each recorded domain the host ends in.
 */
package com.elvitra.skolschema;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The WebView cookie store for tests, honouring a cookie's Domain as the real store does
 * (Robolectric's keeps every cookie on the host that set it, so a sign-in cookie for .stockholm.se
 * would never reach fns.stockholm.se).
 */
@Implements(CookieManager.class)
public class ShadowDomainCookieManager {
    /**
     * Case-insensitive, skips one leading dot and captures up to the next semicolon or whitespace:
     * "a=1; Domain=.Example.org; Path=/" captures "Example.org", which setCookie then lowercases.
     */
    private static final Pattern DOMAIN = Pattern.compile("(?i);\\s*domain=\\.?([^;\\s]+)");
    private static Store store;

    @Implementation
    protected static CookieManager getInstance() {
        if (store == null) store = new Store();
        return store;
    }

    /**
     * Dropping the store makes the next getInstance build an empty Store, with no cookies and no
     * recorded domains from an earlier test.
     */
    @Resetter
    public static void reset() {
        store = null;
    }

    static class Store extends RoboCookieManager {
        /**
         * A set, so a domain set twice is kept once; insertion order fixes the order in which
         * getCookie appends the shared cookies.
         */
        private final Set<String> domains = new LinkedHashSet<>();

        @Override
        public void setCookie(String url, String value) {
            Matcher m = DOMAIN.matcher(value);
            // Only the first Domain attribute counts; a cookie without one stays on the URL it was
            // set for.
            if (m.find()) {
                String domain = m.group(1).toLowerCase(Locale.ROOT);
                domains.add(domain);
                // Filed under the domain's root rather than the caller's URL, so other hosts reach
                // it only through the domain loop in getCookie.
                super.setCookie("https://" + domain + "/", value);
            } else {
                super.setCookie(url, value);
            }
        }

        @Override
        public String getCookie(String url) {
            String host = Uri.parse(url).getHost();
            List<String> found = new ArrayList<>();
            String own = super.getCookie(url);
            if (own != null) found.add(own);
            for (String domain : domains) {
                // The dot before the domain is required: host "a.example.org" matches
                // "example.org", while "notexample.org" does not.
                if (host != null && host.endsWith("." + domain)) {
                    String shared = super.getCookie("https://" + domain + "/");
                    if (shared != null) found.add(shared);
                }
            }
            // Own cookies come first, then each matching domain's, joined with "; ". Nothing found
            // gives null, not an empty string.
            return found.isEmpty() ? null : String.join("; ", found);
        }
    }
}
