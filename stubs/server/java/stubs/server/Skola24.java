// Stands in for the Skola24 timetable API (web.skola24.se/api) and Stockholm's FNS copy of it (fns.stockholm.se/ng/api, session cookie required).
package stubs.server;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.*;

/*
 * Accepted requests (all POST, JSON body, answers application/json; FNS paths have the /ng prefix):
 *
 * E5 /api/get/active/school/years  {"hostName":"<School.domain>","checkSchoolYearsFeatures":false}
 *    -> {"data":{"activeSchoolYears":[{"guid","name","from","to"}]},"error":null,"validation":[]}
 * E3 /api/get/timetable/selection   {"hostName":"<domain>","unitGuid":"<guid>","filters":{...}}  -> ListDTO
 * E6 /api/get/timetable/render/key  any body (or none) -> {"data":{"key":"<renderKey>"}}; a key is valid 24 h
 * E7 /api/encrypt/signature         {"signature":"<plain signature: class/group name, teacher id, room name, subject>"}
 *    -> {"data":{"signature":"<encrypted>"}}
 * E8 /api/render/timetable
 *    {"renderKey":"<E6 key>","host":"<School.domain>","unitGuid":"<School.guid>","schoolYear":"<E5 guid or empty>",
 *     "selection":"<E7 signature; a list item guid is also accepted>","selectionType":<SignatureMode value:
 *     0 class, 1 teacher, 2 room, 3 ID (any kind), 4 group, 6 course, 7 subject>,
 *     "week":<ISO week>,"year":<ISO week-year>,"scheduleDay":<0 whole week | 1-5 Mon-Fri>,"width":<px>,"height":<px>}
 *    Other keys (startDate, endDate, blackAndWhite, showHeader, periodText, privateFreeTextMode, customerKey ...) are ignored.
 *    Missing week/year = current; width/height default 800x600.
 *    -> {"data":{"boxList","lineList","textList","lessonInfo","timetableJson":null},"error":null,"validation":[],"exception":null}
 *    Errors come back as HTTP 200 with "validation":[{"code":n,"message":...}]: 4001 bad/missing render key,
 *    4002 unknown unit or host, 4003 wrong school year, 4004 selection not found.
 * FNS: every /ng/api call without a valid SMSESSION cookie (see StockholmLogin) gets 401 with error.id -1.
 */
final class Skola24 {
    private static final byte[] SECRET = "skola24-stub-secret".getBytes(StandardCharsets.UTF_8);

    static void handle(StubServers.Ex x) throws Exception {
        boolean fns = x.host.equals("fns.stockholm.se");
        String p = x.path;
        if (fns) {
            if (!p.startsWith("/ng/")) { x.notFound(); return; }
            p = p.substring(3);
            String user = StockholmLogin.user(x);
            if (p.startsWith("/timetable/timetable-viewer")) { // the sign-in TARGET page
                if (user == null) x.redirect(StockholmLogin.FORM + "&TARGET=-SM-https://fns.stockholm.se" + x.path);
                else x.text(200, "text/html", "<html><body><h1>Schemavisare</h1><p>Inloggad som " + user + "</p></body></html>");
                return;
            }
            if (user == null) {
                x.text(401, "application/json", Json.write(Json.map("data", null, "error", Json.map("id", -1, "code", 401),
                        "validation", List.of(), "exception", Json.map("code", 401, "message", "Not signed in"))));
                return;
            }
        }
        if (!x.method.equals("POST")) { x.notFound(); return; }
        Map<String, Object> req = Json.obj(x.body);
        if (req == null) req = new HashMap<>();
        switch (p) {
            case "/api/get/active/school/years": years(x, str(req, "hostName"), fns); break;
            case "/api/get/timetable/selection": {
                Timetable t = unit(str(req, "unitGuid"), str(req, "hostName"), fns);
                x.json(t == null ? Timetable.noUnit() : t.lists());
                break;
            }
            case "/api/get/timetable/render/key": {
                String k = Long.toString(System.currentTimeMillis(), 36);
                x.json(Json.map("data", Json.map("key", k + "." + mac(k)), "error", null, "validation", List.of()));
                break;
            }
            case "/api/encrypt/signature": {
                String s = str(req, "signature");
                x.json(s.isEmpty() ? invalid(4004, "signature missing")
                        : Json.map("data", Json.map("signature", crypt(Cipher.ENCRYPT_MODE, s)), "error", null, "validation", List.of()));
                break;
            }
            case "/api/render/timetable": render(x, req, fns); break;
            default: x.notFound();
        }
    }

    private static void render(StubServers.Ex x, Map<String, Object> q, boolean fns) throws Exception {
        String key = str(q, "renderKey");
        int dot = key.indexOf('.');
        if (dot < 0 || !mac(key.substring(0, dot)).equals(key.substring(dot + 1))
                || System.currentTimeMillis() - Long.parseLong(key.substring(0, dot), 36) > 86_400_000L) {
            x.json(invalid(4001, "invalid render key"));
            return;
        }
        String host = str(q, "host");
        Timetable t = unit(str(q, "unitGuid"), host, fns);
        if (t == null) { x.json(invalid(4002, "unknown unit")); return; }
        String sy = str(q, "schoolYear");
        if (!sy.isEmpty() && !sy.equals(yearGuid(host))) { x.json(invalid(4003, "wrong school year")); return; }
        int mode = num(q, "selectionType", Timetable.ANY);
        String sel = str(q, "selection");
        String plain = crypt(Cipher.DECRYPT_MODE, sel);
        String name = t.resolve(mode, plain != null ? plain : sel);
        if (name == null) { x.json(invalid(4004, "selection not found")); return; }
        LocalDate now = LocalDate.now();
        int week = num(q, "week", now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        int year = num(q, "year", now.get(IsoFields.WEEK_BASED_YEAR));
        int day = num(q, "scheduleDay", 0);
        int w = num(q, "width", 800), h = num(q, "height", 600);
        Map<String, Object> data = t.render(t.select(mode, name, week, day), mode, name, year, week, day, w, h);
        x.json(Json.map("data", data, "error", null, "validation", List.of(), "exception", null));
    }

    private static void years(StubServers.Ex x, String host, boolean fns) throws Exception {
        Map<String, Object> s = Timetable.school("domain", host);
        if (s == null || fns != host.equals("fns.stockholm.se")) {
            x.json(Json.map("data", Json.map("activeSchoolYears", List.of()), "error", null, "validation", List.of(Json.map("code", 4002))));
            return;
        }
        int y = schoolYearStart();
        x.json(Json.map("data", Json.map("activeSchoolYears", List.of(Json.map("guid", yearGuid(host), "name", y + "/" + (y + 1),
                "from", y + "-08-01", "to", (y + 1) + "-07-31"))), "error", null, "validation", List.of()));
    }

    static int schoolYearStart() {
        LocalDate d = LocalDate.now();
        return d.getMonthValue() >= 7 ? d.getYear() : d.getYear() - 1;
    }

    static String yearGuid(String host) { return Timetable.guid("year", host, schoolYearStart()); }

    /** The unit of a catalogue school with this guid and domain, served on the matching API host. */
    private static Timetable unit(String guid, String host, boolean fns) throws Exception {
        Map<String, Object> s = Timetable.school("guid", guid);
        if (s == null || !host.equals(s.get("domain")) || fns != host.equals("fns.stockholm.se")) return null;
        return Timetable.unit(guid);
    }

    private static Map<String, Object> invalid(int code, String msg) {
        return Json.map("data", null, "error", null, "validation", List.of(Json.map("code", code, "message", msg)), "exception", null);
    }

    static String str(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? "" : String.valueOf(v); }

    static int num(Map<String, Object> m, String k, int def) {
        Object v = m.get(k);
        try { return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim()); } catch (Exception e) { return def; }
    }

    static String mac(String s) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return HexFormat.of().formatHex(m.doFinal(s.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** AES of a signature, URL-safe base64; decrypting something that is not ours gives null. */
    private static String crypt(int mode, String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(Arrays.copyOf(SECRET, 16), "AES"));
            if (mode == Cipher.ENCRYPT_MODE)
                return Base64.getUrlEncoder().withoutPadding().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getUrlDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) { return null; }
    }
}
