// Stands in for the lunch-menu providers (skolmaten, FoodIT, Mashie, Aivo, Matilda, Mateo, Menugo, skolmat.info, app menu.json), computed from data/menus.json.
package stubs.server;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.*;
import java.util.function.Predicate;

/*
 * The restaurant is found in data/restaurants.json from the request's own identifiers (as the app builds them);
 * its dishes come from data/menus.json (by schoolKey, else "default"): every weekday d gets
 * dishes[d.toEpochDay() % n] and veg[...]; dates in "closed" (MM-dd) have no meals but a reason.
 * Unknown restaurant -> 404.
 */
final class Menus {
    private static final DateTimeFormatter D = DateTimeFormatter.ISO_LOCAL_DATE;

    static void handle(StubServers.Ex x) throws Exception {
        String h = x.host, p = x.path;
        if (h.equals("skolmaten.se") && p.equals("/api/3/menu/")) skolmaten3(x);
        else if (h.equals("skolmaten.se") && p.startsWith("/api/4/menu/school/")) skolmaten4(x, p.substring(19));
        else if (h.equals("webmenu.foodit.se") && p.equals("/")) foodit(x);
        else if (h.endsWith(".mashie.com") && p.startsWith("/public/icalendar/")) mashie(x, h.substring(0, h.indexOf('.')), p.substring(18));
        else if (h.equals("www.aivomenu.se") && p.equalsIgnoreCase("/PrintMenu.aspx")) aivo(x);
        else if (h.equals("menu.matildaplatform.com")) matilda(x, p);
        else if (h.equals("objects.dc-fbg1.glesys.net")) mateoFile(x, p);
        else if (h.equals("meny-api.mateo.se") && p.startsWith("/api/v1/days/")) mateoApi(x, p.substring(13));
        else if (h.equals("menugo.se") && p.startsWith("/FetchTheMenu/")) menugo(x, p.substring(14));
        else if (h.equals("meny.skolmat.info")) skolmat(x, p.substring(1));
        else x.notFound();
    }

    // ---------- data ----------

    /** First schoolKey of restaurants.json map `map` whose entry satisfies test, or null. */
    @SuppressWarnings("unchecked")
    static String key(String map, Predicate<Map<String, Object>> test) throws Exception {
        Object m = StubServers.json("restaurants.json").get(map);
        if (m instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) m).entrySet())
            if (test.test((Map<String, Object>) e.getValue())) return e.getKey();
        return null;
    }

    static boolean eq(Map<String, Object> m, String k, String v) { return m.get(k) != null && String.valueOf(m.get(k)).equals(v); }

    static String closed(Map<String, Object> data, LocalDate d) {
        Object c = ((Map<?, ?>) data.get("closed")).get(d.format(DateTimeFormatter.ofPattern("MM-dd")));
        return c == null ? null : c.toString();
    }

    /** Meals of one day: {name, allergens (comma separated), category}; empty on weekends and closed days. */
    @SuppressWarnings("unchecked")
    static List<String[]> meals(Map<String, Object> data, String key, LocalDate d) {
        List<String[]> out = new ArrayList<>();
        if (d.getDayOfWeek().getValue() > 5 || closed(data, d) != null) return out;
        Map<String, Object> r = (Map<String, Object>) data.getOrDefault(key, data.get("default"));
        String[] cats = {"Lunch", "Vegetarisk"};
        int i = 0;
        for (String list : new String[]{"dishes", "veg"}) {
            List<String> l = (List<String>) r.get(list);
            // Each weekday's dishes are picked from fixed lists rather than from menus a kitchen
            // publishes, as the real menu services serve: the lunch comes from index epochDay mod
            // the "dishes" size, and the vegetarian dish from epochDay times 3 mod the "veg" size.
            // For example, epoch day 19000 with 7 dishes gives index 2, and with 5 veg dishes
            // gives 57000 mod 5 = 0. An entry without a "|" gets an empty allergen field from the
            // appended bar.
            String[] dish = (l.get((int) Math.floorMod(d.toEpochDay() * (i * 2 + 1), (long) l.size())) + "|").split("\\|", -1);
            out.add(new String[]{dish[0], dish[1], cats[i++]});
        }
        return out;
    }

    static Map<String, Object> data() throws Exception { return StubServers.json("menus.json"); }

    static LocalDate monday(int week) { return Timetable.monday(Timetable.yearForWeek(week), week); }

    static LocalDate thisMonday() { return LocalDate.now().with(DayOfWeek.MONDAY); }

    static int week(LocalDate d) { return d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR); }

    static long epoch(LocalDate d) { return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(); }

    // ---------- the app's own format (skolmaten API 3, app.example/menu.json) ----------

    static Map<String, Object> appWeek(Map<String, Object> data, String key, LocalDate mon) {
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalDate d = mon.plusDays(i);
            List<Object> meals = new ArrayList<>();
            for (String[] m : meals(data, key, d)) meals.add(Json.map("value", m[0]));
            days.add(Json.map("date", epoch(d), "meals", meals, "reason", closed(data, d)));
        }
        return Json.map("days", days);
    }

    private static void skolmaten3(StubServers.Ex x) throws Exception {
        String id = x.q.getOrDefault("school", "");
        String key = key("S", s -> eq(s, "id", id) && id.matches("\\d{1,15}"));
        if (key == null) { x.text(404, "application/json", "{\"error\":\"unknown school\"}"); return; }
        int limit = Math.max(1, Math.min(10, Skola24.num(new HashMap<>(x.q), "limit", 1)));
        LocalDate mon = thisMonday().plusWeeks(Skola24.num(new HashMap<>(x.q), "offset", 0));
        Map<String, Object> data = data();
        List<Object> weeks = new ArrayList<>();
        for (int i = 0; i < limit; i++) weeks.add(appWeek(data, key, mon.plusWeeks(i)));
        x.json(Json.map("weeks", weeks));
    }

    /** app.example/menu.json?id=<scId>&week=<w>&around=<bool>: 1 or 3 weeks (previous, asked, next). */
    static void custom(StubServers.Ex x) throws Exception {
        String id = x.q.getOrDefault("id", "");
        String key = key("C", c -> eq(c, "scId", id));
        int week = Skola24.num(new HashMap<>(x.q), "week", -1);
        if (key == null || week < 1 || week > 53) { x.text(404, "application/json", "null"); return; }
        boolean around = "true".equals(x.q.get("around"));
        Map<String, Object> data = data();
        List<Object> weeks = new ArrayList<>();
        for (int i = around ? -1 : 0; i <= (around ? 1 : 0); i++) weeks.add(appWeek(data, key, monday(week).plusWeeks(i)));
        x.json(Json.map("weeks", weeks));
    }

    // ---------- providers ----------

    private static void skolmaten4(StubServers.Ex x, String urlName) throws Exception {
        String key = key("S", s -> eq(s, "urlName", urlName));
        Object tok = ((Map<?, ?>) ((Map<?, ?>) StubServers.json("restaurants.json").get("info")).get("headersE2")).get("Client-Token");
        if (tok != null && !tok.equals(x.header("Client-Token"))) { x.text(401, "application/json", "{\"error\":\"bad client token\"}"); return; }
        int week = Skola24.num(new HashMap<>(x.q), "week", -1), year = Skola24.num(new HashMap<>(x.q), "year", -1);
        if (key == null || week < 1) { x.text(404, "application/json", "{\"error\":\"not found\"}"); return; }
        Map<String, Object> data = data();
        LocalDate mon = year > 0 ? Timetable.monday(year, week) : monday(week);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalDate d = mon.plusDays(i);
            List<Object> meals = new ArrayList<>();
            for (String[] m : meals(data, key, d)) meals.add(Json.map("id", Timetable.guid(key, d, m[0]), "name", m[0]));
            days.add(Json.map("id", Timetable.guid(key, d), "date", d.format(D), "cancelled", closed(data, d), "Meals", meals));
        }
        x.json(Json.map("School", Json.map("id", Timetable.guid(key), "name", urlName), "id", Timetable.guid(key, "menu"), "name", urlName,
                "WeekState", Json.map("id", Timetable.guid(key, mon), "week", week, "Days", days)));
    }

    private static void foodit(StubServers.Ex x) throws Exception {
        String key = key("G", g -> eq(g, "r", x.q.get("r")) && eq(g, "m", x.q.get("m")) && eq(g, "p", x.q.get("p")) && eq(g, "c", x.q.get("c")));
        if (key == null) { x.notFound(); return; }
        Map<String, Object> data = data();
        LocalDate mon = thisMonday().plusWeeks(Skola24.num(new HashMap<>(x.q), "w", 0));
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><body><h1>Vecka " + week(mon) + "</h1>");
        for (int i = 0; i < 5; i++) {
            LocalDate d = mon.plusDays(i);
            b.append("<div class=\"day\" id=\"weekList_").append(i).append("\"><h2>").append(Timetable.DAYS[i]).append(' ').append(d).append("</h2>");
            for (String[] m : meals(data, key, d)) b.append("<div class=\"meal\"><span class=\"meal-text\">").append(m[0]).append("</span></div>");
            if (closed(data, d) != null) b.append("<p>").append(closed(data, d)).append("</p>");
            b.append("</div>");
        }
        x.text(200, "text/html", b.append("</body></html>").toString());
    }

    private static void mashie(StubServers.Ex x, String domain, String rest) throws Exception {
        String[] lp = rest.split("/");
        if (lp.length != 2 || !lp[1].endsWith(".ics")) { x.notFound(); return; }
        String id = lp[1].substring(0, lp[1].length() - 4);
        String key = key("M", m -> eq(m, "loc", lp[0]) && eq(m, "id", id)
                && domain.equals(m.get("domain") == null || "".equals(m.get("domain")) ? "mpi" : m.get("domain")));
        if (key == null) { x.notFound(); return; }
        Map<String, Object> data = data();
        StringBuilder b = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//stubs//menu//SV\r\nX-WR-CALNAME:" + ical(key) + "\r\n");
        String stamp = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "T000000Z";
        for (LocalDate d = thisMonday().minusWeeks(4); d.isBefore(thisMonday().plusWeeks(9)); d = d.plusDays(1)) {
            List<String> lines = new ArrayList<>();
            for (String[] m : meals(data, key, d)) lines.add(m[0]);
            if (lines.isEmpty()) continue;
            b.append("BEGIN:VEVENT\r\nUID:").append(Timetable.guid(key, d)).append("\r\nDTSTAMP:").append(stamp)
                    .append("\r\nDTSTART;VALUE=DATE:").append(d.format(DateTimeFormatter.BASIC_ISO_DATE))
                    .append("\r\nSUMMARY:").append(ical(String.join("\n", lines))).append("\r\nEND:VEVENT\r\n");
        }
        x.text(200, "text/calendar", b.append("END:VCALENDAR\r\n").toString());
    }

    private static String ical(String s) {
        return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    private static void aivo(StubServers.Ex x) throws Exception {
        String id = x.q.getOrDefault("MenuId", "");
        String key = key("A", a -> eq(a, "id", id));
        LocalDate mon;
        try { mon = LocalDate.parse(x.q.getOrDefault("date", "")).with(DayOfWeek.MONDAY); } catch (Exception e) { mon = thisMonday(); }
        if (key == null) { x.notFound(); return; }
        Map<String, Object> data = data();
        StringBuilder b = new StringBuilder("<html><body><table><tbody>\r\n");
        for (int i = 0; i < 5; i++) {
            LocalDate d = mon.plusDays(i);
            b.append("<tr><td><div style=\"background-color:#FFCC99\">").append(Timetable.DAYS[i]).append(' ').append(d).append("</div></td></tr>\r\n");
            for (String[] m : meals(data, key, d)) b.append("<tr><td>").append(m[2]).append(":</td><td>").append(m[0]).append("</td></tr>\r\n");
            if (closed(data, d) != null) b.append("<tr><td>Stängt:</td><td>").append(closed(data, d)).append("</td></tr>\r\n");
        }
        x.text(200, "text/html", b.append("</tbody></table></body></html>").toString());
    }

    private static void matilda(StubServers.Ex x, String p) throws Exception {
        String build = "stub" + Skola24.mac("build").substring(0, 8);
        if (p.startsWith("/meals/week/")) {
            String name = p.substring(12), key = key("N", n -> eq(n, "m2name", name));
            if (key == null) { x.notFound(); return; }
            String next = Json.write(Json.map("props", Json.map("pageProps", Json.map("baseURL", "https://menu.matildaplatform.com/meals/week/" + matildaId(name), "name", name)),
                    "page", "/meals/week/[id]", "buildId", build));
            x.text(200, "text/html", "<!DOCTYPE html><html><head><title>Matsedel</title></head><body><div id=\"__next\"></div>"
                    + "<script id=\"__NEXT_DATA__\" type=\"application/json\">" + next + "</script></body></html>");
            return;
        }
        String pre = "/_next/data/" + build + "/sv/meals/week/";
        if (!p.startsWith(pre) || !p.endsWith(".json")) { x.notFound(); return; }
        String id = p.substring(pre.length(), p.length() - 5);
        String key = key("N", n -> matildaId(String.valueOf(n.get("m2name"))).equals(id));
        LocalDate from, to;
        try { from = LocalDate.parse(x.q.get("startDate")); to = LocalDate.parse(x.q.get("endDate")); } catch (Exception e) { from = null; to = null; }
        if (key == null || from == null) { x.notFound(); return; }
        Map<String, Object> data = data();
        List<Object> meals = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to) && meals.size() < 31; d = d.plusDays(1)) {
            List<Object> courses = new ArrayList<>();
            for (String[] m : meals(data, key, d)) courses.add(Json.map("name", m[0], "optionName", m[2]));
            if (!courses.isEmpty()) meals.add(Json.map("date", d + "T00:00:00", "name", "Lunch", "courses", courses));
        }
        x.json(Json.map("pageProps", Json.map("meals", meals), "__N_SSP", true));
    }

    private static String matildaId(String name) { return Skola24.mac("matilda:" + name) + "_" + name; }

    /** Mateo day entries for Monday..Friday of one week (or from..to), dates as local midnight with a literal Z. */
    private static List<Object> mateoDays(String key, LocalDate from, LocalDate to) throws Exception {
        Map<String, Object> data = data();
        List<Object> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to) && out.size() < 5; d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() > 5) continue;
            List<Object> meals = new ArrayList<>();
            for (String[] m : meals(data, key, d))
                meals.add(Json.map("name", m[0], "categories", m[2].equals("Lunch") ? List.of() : List.of(m[2]),
                        "allergens", m[1].isEmpty() ? List.of() : List.of(m[1].split(",")), "description", "", "image", null, "type", m[2]));
            out.add(Json.map("date", d + "T00:00:00.000Z", "deviation", closed(data, d), "meals", meals));
        }
        return out;
    }

    private static void mateoFile(StubServers.Ex x, String p) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/(.+)/menus/app/(.+)_(\\d{1,2})\\.json").matcher(p);
        String key = m.matches() ? key("T", t -> eq(t, "tLoc", m.group(1)) && eq(t, "tId", m.group(2)) && eq(t, "tMode", "0")) : null;
        if (key == null) { x.text(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>"); return; }
        LocalDate mon = monday(Integer.parseInt(m.group(3)));
        x.text(200, "application/json", Json.write(mateoDays(key, mon, mon.plusDays(4))));
    }

    private static void mateoApi(StubServers.Ex x, String tId) throws Exception {
        String key = key("T", t -> eq(t, "tId", tId) && !eq(t, "tMode", "0"));
        LocalDate from, to;
        try { from = LocalDate.parse(x.q.get("from")); to = LocalDate.parse(x.q.get("to")); } catch (Exception e) { from = null; to = null; }
        if (key == null || from == null) { x.text(404, "application/json", "[]"); return; }
        x.text(200, "application/json", Json.write(mateoDays(key, from, to)));
    }

    private static void menugo(StubServers.Ex x, String params) throws Exception {
        String key = key("U", u -> eq(u, "uParams", params));
        if (key == null) { x.notFound(); return; }
        Map<String, Object> data = data();
        List<Object> dates = new ArrayList<>();
        for (LocalDate d = thisMonday().minusWeeks(1); d.isBefore(thisMonday().plusWeeks(3)); d = d.plusDays(1)) {
            List<Object> dishes = new ArrayList<>();
            for (String[] m : meals(data, key, d))
                dishes.add(Json.map("Namn", m[0], "Matgrupp", m[2].equals("Lunch") ? List.of() : List.of(m[2])));
            if (!dishes.isEmpty()) dates.add(Json.map("Datum", d.format(D), "Maträtt", dishes));
        }
        x.json(Json.map("CacheObjekt", Json.map("DatumObjekt", dates)));
    }

    private static void skolmat(StubServers.Ex x, String path) throws Exception {
        String key = key("K", k -> eq(k, "kPath", path));
        int week = Skola24.num(new HashMap<>(x.q), "week", week(LocalDate.now())), year = Skola24.num(new HashMap<>(x.q), "year", -1);
        if (key == null || week < 1 || week > 53) { x.notFound(); return; }
        LocalDate mon = year > 0 ? Timetable.monday(year, week) : monday(week);
        Map<String, Object> data = data();
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><body><main><h1>Vecka " + week + "</h1><div class=\"space-y-10\">");
        for (int i = 0; i < 5; i++) {
            LocalDate d = mon.plusDays(i);
            List<String> lines = new ArrayList<>();
            for (String[] m : meals(data, key, d)) lines.add(m[0].replace("&", "&amp;"));
            if (closed(data, d) != null) lines.add(closed(data, d));
            b.append("<div class=\"flex gap-4\"><div><span class=\"block text-lg font-bold\">").append(Timetable.DAYS[i])
                    .append("</span><time datetime=\"").append(d).append("\">").append(d.getDayOfMonth()).append('/').append(d.getMonthValue())
                    .append("</time></div><p>").append(String.join("<br>", lines)).append("</p></div>");
        }
        x.text(200, "text/html", b.append("</div></main></body></html>").toString());
    }
}
