// Stands in for Stockholm's sign-in (login001.stockholm.se): a plain form, accounts from data/accounts.txt, and the SMSESSION cookie FNS checks.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.*;

/*
 * GET  /siteminderagent/forms/aelever.jsp?...&TARGET=-SM-<url>   sign-in form (text/html); with TYPE=... it is the failure page
 * POST /siteminderagent/forms/login.fcc   form fields USER, PASSWORD, TARGET (application/x-www-form-urlencoded)
 *      ok    -> Set-Cookie SMSESSION=<user>.<mac>; Domain=.stockholm.se; Path=/; Secure; HttpOnly, 302 to TARGET without "-SM-"
 *      wrong -> 302 to aelever.jsp?TYPE=33554433&... (the app shows "login failed" for aelever.jsp?TYPE=)
 * GET  /siteminderagent/forms/logout.jsp  clears the cookie
 */
final class StockholmLogin {
    static final String FORM = "https://login001.stockholm.se/siteminderagent/forms/aelever.jsp?SMAUTHREASON=0&SMAGENTNAME=login001-ext.stockholm.se&SMQUERYDATA=null";
    private static final String VIEWER = "https://fns.stockholm.se/ng/timetable/timetable-viewer/fns.stockholm.se/";

    static void handle(StubServers.Ex x) throws Exception {
        switch (x.path) {
            case "/siteminderagent/forms/aelever.jsp": form(x); break;
            case "/siteminderagent/forms/login.fcc": login(x); break;
            case "/siteminderagent/forms/logout.jsp":
                x.set("Set-Cookie", "SMSESSION=; Domain=.stockholm.se; Path=/; Max-Age=0; Secure").text(200, "text/html", "<html><body>Utloggad</body></html>");
                break;
            default: x.notFound();
        }
    }

    private static void form(StubServers.Ex x) {
        String target = x.q.getOrDefault("TARGET", "-SM-" + VIEWER);
        String err = x.q.containsKey("TYPE") ? "<p class=\"error\">Felaktigt användarnamn eller lösenord.</p>" : "";
        x.text(200, "text/html", "<!DOCTYPE html><html><head><title>Logga in</title></head><body><h1>Logga in – elever</h1>" + err
                + "<form method=\"post\" action=\"/siteminderagent/forms/login.fcc\">"
                + "<label>Användarnamn <input name=\"USER\" id=\"user\"></label><label>Lösenord <input type=\"password\" name=\"PASSWORD\" id=\"password\"></label>"
                + "<input type=\"hidden\" name=\"TARGET\" value=\"" + target.replace("\"", "&quot;") + "\">"
                + "<button type=\"submit\">Logga in</button></form></body></html>");
    }

    private static void login(StubServers.Ex x) throws Exception {
        Map<String, String> f = new HashMap<>();
        for (String kv : x.body.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) f.put(StubServers.Ex.dec(kv.substring(0, e)), StubServers.Ex.dec(kv.substring(e + 1)));
        }
        String user = f.getOrDefault("USER", ""), target = f.getOrDefault("TARGET", "-SM-" + VIEWER);
        if (!user.isEmpty() && (user + " " + f.get("PASSWORD")).equals(account(user))) {
            x.set("Set-Cookie", "SMSESSION=" + user + "." + Skola24.mac("session:" + user) + "; Domain=.stockholm.se; Path=/; Secure; HttpOnly")
                    .redirect(target.replaceFirst("^-SM-", ""));
        } else {
            x.redirect("/siteminderagent/forms/aelever.jsp?TYPE=33554433&SMAUTHREASON=0&SMAGENTNAME=login001-ext.stockholm.se&TARGET="
                    + java.net.URLEncoder.encode(target, StandardCharsets.UTF_8));
        }
    }

    private static String account(String user) throws Exception {
        for (String line : StubServers.data("accounts.txt").split("\n"))
            if (line.startsWith(user + " ")) return line.trim();
        return null;
    }

    /** The signed-in user of this request's SMSESSION cookie, or null. */
    static String user(StubServers.Ex x) throws Exception {
        String c = x.cookie("SMSESSION");
        if (c == null || c.indexOf('.') < 0) return null;
        String u = c.substring(0, c.lastIndexOf('.'));
        return c.equals(u + "." + Skola24.mac("session:" + u)) && account(u) != null ? u : null;
    }
}
