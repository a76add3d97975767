// Stands in for Nova Software's schedule web viewer (www.novasoftware.se): MZDesign1.aspx pages and the schedule picture.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.*;
import java.util.regex.*;

/*
 * E9  GET  /webviewer/MZDesign1.aspx?schoolid=<id | L%06d>[&code=<code>]
 *          -> 302 to /webviewer/(S(<session>))/MZDesign1.aspx?<same query>, which shows the type select.
 * E10 POST /webviewer/(S(<session>))/MZDesign1.aspx?schoolid=..[&code=..], multipart (or urlencoded) field
 *          TypeDropDownList=<n> -> page whose ScheduleIDDropDownList lists that type, CRLF lines, values "{GUID}".
 * E11 GET  /ImgGen/schedulegenerator.aspx?schoolid=<as E9>[&code=<code>]&type=<n>&id=<value>&week=<ISO week>
 *          [&year=<ISO week-year>][&day=<0 week | 1-5 Mon-Fri>][&width=<px>][&height=<px>]  -> image/png
 *          type: Nova type number (0 teacher, 1 class, 2 group, 3 student, 4 room, 6 course); omitted or -1 = any kind
 *          (for an ID typed by hand). id: an E10 value ("{GUID}", braces optional) or a plain name / teacher signature.
 *          Defaults: week/year current (year otherwise from the week, within the school year around today), day 0, 800x600.
 *          Unknown id -> 404 text; wrong code -> 403 text.
 * Code check: a school whose effective code (code2 or code) is >0 and not 99911999 needs that code; others need none.
 */
final class Nova {
    private static final String[] TYPE_LABEL = {"Lärare", "Klass", "Grupp", "Elev", "Sal", "", "Kurskod"};
    private static final int[] TYPE_TO_MODE = {Timetable.TEACHER, Timetable.CLASS, Timetable.GROUP, Timetable.STUDENT, Timetable.ROOM, Timetable.ANY, Timetable.COURSE};

    static void handle(StubServers.Ex x) throws Exception {
        Matcher m = Pattern.compile("/webviewer(/\\(S\\([a-z0-9]+\\)\\))?/MZDesign1\\.aspx").matcher(x.path);
        boolean page = m.matches();
        if (!page && !x.path.equals("/ImgGen/schedulegenerator.aspx")) { x.notFound(); return; }
        Map<String, Object> school = school(x.q.getOrDefault("schoolid", ""));
        if (school == null) { x.text(404, "text/html", "<html><body>Skolan finns inte.</body></html>"); return; }
        long code = ((Number) school.getOrDefault("code2", 0L)).longValue();
        if (code == 0) code = ((Number) school.getOrDefault("code", 0L)).longValue();
        boolean codeOk = code <= 0 || code == 99911999 || String.valueOf(code).equals(x.q.get("code"));
        Timetable t = Timetable.unit("nova:" + school.get("id"));
        if (!page) { picture(x, t, codeOk); return; }
        if (m.group(1) == null) {
            String s = Skola24.mac("nova:" + x.q.get("schoolid") + LocalDate.now()).toLowerCase(Locale.ROOT);
            x.redirect("/webviewer/(S(" + s + "))/MZDesign1.aspx?" + x.hx.getRequestURI().getRawQuery());
            return;
        }
        if (!codeOk || t == null) { x.text(200, "text/html", html("<p>Felaktig kod eller inget schema.</p>")); return; }
        int type = -1;
        Matcher f = Pattern.compile("name=\"TypeDropDownList\"\\r?\\n(?:.*\\r?\\n)*?\\r?\\n(\\d+)|TypeDropDownList=(\\d+)").matcher(x.body);
        if (x.method.equals("POST") && f.find()) type = Integer.parseInt(f.group(1) != null ? f.group(1) : f.group(2));
        StringBuilder b = new StringBuilder("<select name=\"TypeDropDownList\" id=\"TypeDropDownList\" onchange=\"__doPostBack('TypeDropDownList','')\">\r\n");
        for (int n : new int[]{1, 2, 3, 0, 4, 6})
            if (!t.names(TYPE_TO_MODE[n]).isEmpty() && TYPE_TO_MODE[n] != Timetable.STUDENT)
                b.append("\t<option ").append(n == type ? "selected=\"selected\" " : "").append("value=\"").append(n).append("\">").append(TYPE_LABEL[n]).append("</option>\r\n");
        b.append("</select>\r\n<select name=\"ScheduleIDDropDownList\" id=\"ScheduleIDDropDownList\">\r\n\t<option value=\"\">(Välj)</option>\r\n");
        int mode = type >= 0 && type < TYPE_TO_MODE.length ? TYPE_TO_MODE[type] : Timetable.ANY;
        if (mode != Timetable.ANY)
            t.names(mode).forEach((name, guid) -> b.append("\t<option value=\"{").append(guid.toUpperCase(Locale.ROOT)).append("}\">")
                    .append(esc(label(t, mode, name))).append("</option>\r\n"));
        b.append("</select>\r\n<input name=\"FreeTextBox\" type=\"text\" id=\"FreeTextBox\" />\r\n");
        x.text(200, "text/html", html(b.toString()));
    }

    private static void picture(StubServers.Ex x, Timetable t, boolean codeOk) throws Exception {
        if (!codeOk) { x.text(403, "text/plain", "wrong code"); return; }
        int type = Skola24.num(new HashMap<>(x.q), "type", -1);
        int mode = type >= 0 && type < TYPE_TO_MODE.length ? TYPE_TO_MODE[type] : Timetable.ANY;
        String name = t == null ? null : t.resolve(mode, x.q.get("id"));
        if (name == null) { x.text(404, "text/plain", "no schedule for " + x.q.get("id")); return; }
        Map<String, Object> q = new HashMap<>(x.q);
        int week = Skola24.num(q, "week", LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        int year = Skola24.num(q, "year", Timetable.yearForWeek(week)), day = Skola24.num(q, "day", 0);
        int w = Math.min(4000, Skola24.num(q, "width", 800)), h = Math.min(4000, Skola24.num(q, "height", 600));
        Map<String, Object> r = t.render(t.select(mode, name, week, day), mode, label(t, mode, name), year, week, day, w, h);
        x.send(200, "image/png", Timetable.png(r, w, h));
    }

    private static String label(Timetable t, int mode, String name) {
        String full = t.teachers().get(name);
        return mode == Timetable.TEACHER && full != null ? full + " (" + name + ")" : name;
    }

    /** Catalogue school for a schoolid parameter: plain decimal, or "L" + six digits for schools flagged l. */
    private static Map<String, Object> school(String id) throws Exception {
        boolean l = id.startsWith("L");
        if (!id.matches("L?\\d+")) return null;
        Map<String, Object> s = Timetable.school("id", Long.parseLong(id.substring(l ? 1 : 0)));
        return s != null && Boolean.TRUE.equals(s.get("l")) == (l && id.length() == 7) ? s : null;
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c > 127 || c == '&' || c == '<' || c == '"' ? "&#" + (int) c + ";" : String.valueOf(c));
        return b.toString();
    }

    private static String html(String body) {
        return "<!DOCTYPE html>\r\n<html><head><title>Schema</title></head><body><form name=\"form1\" method=\"post\" action=\"MZDesign1.aspx\" id=\"form1\">\r\n"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"\" />\r\n" + body + "</form></body></html>";
    }
}
