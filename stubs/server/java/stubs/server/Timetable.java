// Stands in for the schools' timetable databases: reads data/timetable.json, selects lessons, lays out boxes/lines/texts and paints PNGs.
package stubs.server;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.temporal.IsoFields;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

final class Timetable {
    /** Selection modes, numbered like the app's SignatureMode. */
    static final int CLASS = 0, TEACHER = 1, ROOM = 2, ANY = 3, GROUP = 4, STUDENT = 5, COURSE = 6, SUBJECT = 7;
    static final String[] DAYS = {"Måndag", "Tisdag", "Onsdag", "Torsdag", "Fredag"};

    final String id;
    final Map<String, Object> u;

    private Timetable(String id, Map<String, Object> u) { this.id = id; this.u = u; }

    @SuppressWarnings("unchecked")
    static Timetable unit(String id) throws IOException {
        Object u = id == null ? null : StubServers.json("timetable.json").get(id);
        return u instanceof Map ? new Timetable(id, (Map<String, Object>) u) : null;
    }

    /** The catalogue entry (schools.json) whose field equals value, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> school(String field, Object value) throws IOException {
        for (Map.Entry<String, Object> county : StubServers.json("schools.json").entrySet()) {
            if (county.getKey().startsWith("_")) continue;
            for (Object s : ((Map<String, Object>) county.getValue()).values())
                if (String.valueOf(value).equals(String.valueOf(((Map<String, Object>) s).get(field)))) return (Map<String, Object>) s;
        }
        return null;
    }

    static String guid(Object... parts) {
        return UUID.nameUUIDFromBytes(Arrays.toString(parts).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @SuppressWarnings("unchecked") List<String> classes() { return (List<String>) u.get("classes"); }
    @SuppressWarnings("unchecked") Map<String, List<String>> groups() { return (Map<String, List<String>>) u.getOrDefault("groups", Map.of()); }
    @SuppressWarnings("unchecked") Map<String, String> teachers() { return (Map<String, String>) u.get("teachers"); }
    @SuppressWarnings("unchecked") List<String> rooms() { return (List<String>) u.get("rooms"); }
    @SuppressWarnings("unchecked") List<String> hidden() { return (List<String>) u.getOrDefault("hidden", List.of()); }
    @SuppressWarnings("unchecked") List<String> footer() { return (List<String>) u.getOrDefault("footer", List.of()); }

    List<String> subjects() {
        TreeSet<String> s = new TreeSet<>();
        for (Lesson l : lessons()) s.add(l.subject);
        return new ArrayList<>(s);
    }

    static final class Lesson {
        int index, day;
        String subject, start, end, weeks;
        List<String> teachers, rooms, groups;
        boolean hidden;
    }

    @SuppressWarnings("unchecked")
    List<Lesson> lessons() {
        List<Lesson> out = new ArrayList<>();
        List<List<Object>> raw = (List<List<Object>>) u.get("lessons");
        for (int i = 0; i < raw.size(); i++) {
            List<Object> r = raw.get(i);
            Lesson l = new Lesson();
            l.index = i;
            l.subject = (String) r.get(0);
            l.teachers = List.of(((String) r.get(1)).split(","));
            l.rooms = List.of(((String) r.get(2)).split(","));
            l.groups = List.of(((String) r.get(3)).split(","));
            l.day = ((Long) r.get(4)).intValue();
            l.start = (String) r.get(5);
            l.end = (String) r.get(6);
            for (Object flag : r.subList(Math.min(7, r.size()), r.size())) {
                if ("hidden".equals(flag)) l.hidden = true;
                else l.weeks = (String) flag;
            }
            out.add(l);
        }
        return out;
    }

    /** Names of one kind (by mode) paired with their guids; ANY merges all kinds. */
    Map<String, String> names(int mode) {
        Map<String, String> m = new LinkedHashMap<>();
        if (mode == CLASS || mode == ANY) for (String c : classes()) m.put(c, guid(id, "class", c));
        if (mode == GROUP || mode == ANY) for (String g : groups().keySet()) m.put(g, guid(id, "group", g));
        if (mode == TEACHER || mode == ANY) for (String t : teachers().keySet()) m.put(t, guid(id, "teacher", t));
        if (mode == ROOM || mode == ANY) for (String r : rooms()) m.put(r, guid(id, "room", r));
        if (mode == SUBJECT || mode == COURSE || mode == ANY) for (String s : subjects()) m.put(s, guid(id, "subject", s));
        return m;
    }

    /** Canonical name for a name or guid (braces and case ignored), or null. */
    String resolve(int mode, String value) {
        if (value == null) return null;
        String v = value.replaceAll("[{}]", "").trim();
        for (Map.Entry<String, String> e : names(mode).entrySet())
            if (e.getKey().equalsIgnoreCase(v) || e.getValue().equalsIgnoreCase(v)) return e.getKey();
        return null;
    }

    private boolean matches(Lesson l, int mode, String name) {
        boolean cls = false;
        for (String g : l.groups) if (g.equals(name) || groups().getOrDefault(g, List.of()).contains(name)) cls = true;
        switch (mode) {
            case CLASS: return cls;
            case GROUP: return l.groups.contains(name);
            case TEACHER: return l.teachers.contains(name);
            case ROOM: return l.rooms.contains(name);
            case SUBJECT: case COURSE: return l.subject.equals(name);
            default: return cls || l.teachers.contains(name) || l.rooms.contains(name) || l.subject.equals(name);
        }
    }

    /** Lessons of one selection in one ISO week; day 0 = whole week, 1-5 = that weekday. */
    List<Lesson> select(int mode, String name, int week, int day) {
        List<Lesson> out = new ArrayList<>();
        for (Lesson l : lessons()) {
            if (l.weeks != null && (week % 2 == 1) != l.weeks.equals("odd")) continue;
            if (day > 0 && l.day != day) continue;
            if (matches(l, mode, name)) out.add(l);
        }
        return out;
    }

    static LocalDate monday(int year, int week) {
        return LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
    }

    static int min(String hhmm) { return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5)); }

    static String color(String subject) {
        return String.format("#%06X", Color.HSBtoRGB((subject.hashCode() & 0xff) / 255f, 0.3f, 1f) & 0xffffff);
    }

    private static Map<String, Object> text(String type, String s, int x, int y, float size, boolean bold) {
        return Json.map("type", type, "fColor", "#000000", "text", s, "fontsize", size, "bold", bold, "italic", false, "x", x, "y", y);
    }

    private static Map<String, Object> line(int x1, int y1, int x2, int y2) {
        return Json.map("p1x", x1, "p1y", y1, "p2x", x2, "p2y", y2, "color", "#808080");
    }

    /**
     * Lays out one week (day 0) or one day (1-5) in width x height pixels, as a skola24-style render
     * result: boxList, lineList, textList, lessonInfo. lessonInfo texts: subject, then the two other
     * dimensions of the selection (teachers, rooms, groups). A hidden lesson is in lessonInfo only.
     */
    Map<String, Object> render(List<Lesson> ls, int mode, String title, int year, int week, int day, int width, int height) {
        int t0 = 8 * 60, t1 = 16 * 60;
        for (Lesson l : lessons()) { t0 = Math.min(t0, min(l.start) / 60 * 60); t1 = Math.max(t1, (min(l.end) + 59) / 60 * 60); }
        List<String> foot = footer();
        int left = 44, top = 24, footH = foot.isEmpty() ? 0 : 8 + 16 * foot.size();
        int gridH = Math.max(60, height - top - footH - 2);
        int cols = day == 0 ? 5 : 1, colW = Math.max(20, (width - left) / cols);
        List<Object> boxes = new ArrayList<>(), lines = new ArrayList<>(), texts = new ArrayList<>(), infos = new ArrayList<>();
        LocalDate mon = monday(year, week);
        texts.add(text("HeadingTitle", "v." + week, 2, 16, 11, true));
        for (int c = 0; c < cols; c++) {
            int d = day == 0 ? c + 1 : day, x = left + c * colW;
            LocalDate date = mon.plusDays(d - 1);
            boxes.add(Json.map("id", boxes.size() + 1, "x", x, "y", 0, "width", colW, "height", top, "type", "Header",
                    "lessonGuids", List.of(), "bColor", "#E0E0E0", "fColor", "#000000"));
            texts.add(text("HeadingDay", DAYS[d - 1] + " " + date.getDayOfMonth() + "/" + date.getMonthValue(), x + 4, 16, 11, true));
            lines.add(line(x, 0, x, top + gridH));
        }
        lines.add(line(left + cols * colW, 0, left + cols * colW, top + gridH));
        for (int t = t0; t <= t1; t += 60) {
            int y = top + (t - t0) * gridH / (t1 - t0);
            lines.add(line(0, y, left + cols * colW, y));
            texts.add(text("ClockAxisText", String.format("%02d:00", t / 60), 2, y + 12, 10, false));
        }
        String[] dims = mode == TEACHER ? new String[]{"groups", "rooms"} : mode == ROOM ? new String[]{"teachers", "groups"} : new String[]{"teachers", "rooms"};
        for (int c = 0; c < cols; c++) {
            int d = day == 0 ? c + 1 : day;
            List<Lesson> col = new ArrayList<>();
            for (Lesson l : ls) if (l.day == d) col.add(l);
            col.sort(Comparator.comparing(l -> l.start));
            List<Integer> laneEnd = new ArrayList<>();
            int[] lane = new int[col.size()];
            for (int i = 0; i < col.size(); i++) {
                if (col.get(i).hidden) continue;
                int k = 0;
                while (k < laneEnd.size() && laneEnd.get(k) > min(col.get(i).start)) k++;
                if (k == laneEnd.size()) laneEnd.add(0);
                laneEnd.set(k, min(col.get(i).end));
                lane[i] = k;
            }
            for (int i = 0; i < col.size(); i++) {
                Lesson l = col.get(i);
                String g = guid(id, l.index, year, week);
                int w = colW / Math.max(1, laneEnd.size()), x = left + c * colW + lane[i] * w;
                int y = top + (min(l.start) - t0) * gridH / (t1 - t0), h = (min(l.end) - min(l.start)) * gridH / (t1 - t0);
                List<String> tx = new ArrayList<>(List.of(l.subject));
                for (String dim : dims) {
                    List<String> v = new ArrayList<>(dim.equals("teachers") ? l.teachers : dim.equals("rooms") ? l.rooms : l.groups);
                    if (dim.equals("teachers")) v.removeAll(hidden());
                    tx.add(String.join(", ", v));
                }
                infos.add(Json.map("guidId", g, "dayOfWeekNumber", l.day, "texts", tx,
                        "timeStart", l.start + ":00", "timeEnd", l.end + ":00", "blockName", null));
                if (l.hidden) continue; // listed in lessonInfo only: no box refers to it, no text draws it
                boxes.add(Json.map("id", boxes.size() + 1, "x", x, "y", y, "width", w, "height", h, "type", "Lesson",
                        "lessonGuids", List.of(g), "bColor", color(l.subject), "fColor", "#000000"));
                texts.add(text("Lesson", l.start + "-" + l.end + " " + l.subject, x + 3, y + 12, 10, false));
                if (h >= 26) texts.add(text("Lesson", tx.get(1) + " " + tx.get(2), x + 3, y + 24, 10, false));
            }
        }
        for (int i = 0; i < foot.size(); i++) texts.add(text("Footer", foot.get(i), 4, top + gridH + 16 * (i + 1), 10, false));
        if (title != null) texts.add(text("HeadingTitle", title, 2, 6, 8, false));
        return Json.map("boxList", boxes, "lineList", lines, "textList", texts, "lessonInfo", infos, "timetableJson", null);
    }

    /** Paints a render result as PNG with java.awt. */
    @SuppressWarnings("unchecked")
    static byte[] png(Map<String, Object> r, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        for (Map<String, Object> l : (List<Map<String, Object>>) r.get("lineList"))
            g.drawLine(n(l, "p1x"), n(l, "p1y"), n(l, "p2x"), n(l, "p2y"));
        for (Map<String, Object> b : (List<Map<String, Object>>) r.get("boxList")) {
            int x = n(b, "x"), y = n(b, "y"), w = n(b, "width"), h = n(b, "height");
            g.setColor(Color.decode((String) b.get("bColor")));
            g.fillRect(x, y, w, h);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, w, h);
        }
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            for (Map<String, Object> t : (List<Map<String, Object>>) r.get("textList")) {
                g.setColor(Color.BLACK);
                g.setFont(new Font(Font.SANS_SERIF, Boolean.TRUE.equals(t.get("bold")) ? Font.BOLD : Font.PLAIN, Math.round((Float) t.get("fontsize"))));
                g.drawString((String) t.get("text"), n(t, "x"), n(t, "y"));
            }
        } catch (Throwable noFonts) { // a JDK without fonts still gets the boxes
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int n(Map<String, Object> m, String k) { return ((Number) m.get(k)).intValue(); }

    /** skola24-style selection lists (the app's ListDTO) for one unit. */
    Map<String, Object> lists() {
        List<Object> cls = new ArrayList<>(), grp = new ArrayList<>(), tch = new ArrayList<>(), rms = new ArrayList<>(), sub = new ArrayList<>();
        names(CLASS).forEach((n, g) -> cls.add(Json.map("groupName", n, "groupGuid", g, "isClass", true)));
        names(GROUP).forEach((n, g) -> grp.add(Json.map("groupName", n, "groupGuid", g, "isClass", false)));
        names(TEACHER).forEach((n, g) -> {
            String full = teachers().get(n);
            int sp = full.indexOf(' ');
            tch.add(Json.map("id", n, "firstName", full.substring(0, Math.max(0, sp)), "lastName", full.substring(sp + 1),
                    "fullName", full, "personGuid", g, "integrity", hidden().contains(n)));
        });
        names(ROOM).forEach((n, g) -> rms.add(Json.map("name", n, "eid", g, "external", false)));
        names(SUBJECT).forEach((n, g) -> sub.add(Json.map("id", n, "eid", g)));
        return Json.map("data", Json.map("classes", cls, "groups", grp, "teachers", tch, "rooms", rms, "subjects", sub,
                "courses", List.of(), "resources", List.of(), "students", List.of()),
                "error", null, "validation", List.of(), "exception", null);
    }

    /** The ListDTO for an unknown unit: empty lists and one validation code. */
    static Map<String, Object> noUnit() {
        return Json.map("data", Json.map("classes", List.of(), "groups", List.of(), "teachers", List.of(), "rooms", List.of(),
                "subjects", List.of(), "courses", List.of(), "resources", List.of(), "students", List.of()),
                "error", null, "validation", List.of(Json.map("code", 3001, "message", "Unknown unit")), "exception", null);
    }

    /** Year of an ISO week within the school year around today (week far ahead = last year, far behind = next). */
    static int yearForWeek(int week) {
        LocalDate now = LocalDate.now();
        int y = now.get(IsoFields.WEEK_BASED_YEAR), cur = now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        return week - cur > 26 ? y - 1 : cur - week > 26 ? y + 1 : y;
    }
}
