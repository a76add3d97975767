// Stands in for the app's own servers: schools_v6.json, restaurants_v6.json (conditional GET), selection.json and menu.json.
package stubs.server;

import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;

/*
 * GET https://objects.storage.example/timetables/schools_v6.json, https://schools.timetables.example/schools_v6.json
 *     -> data/schools.json;  GET https://objects.dc-sto1.glesys.net/example/app/restaurants_v6.json,
 *     https://app.example/restaurants_v6.json -> data/restaurants.json. Last-Modified = file time; 304 when
 *     If-Modified-Since is not older.
 * GET https://timetable-api.example/selection.json?unitGuid=&hostName=&... -> the ListDTO the Skola24 stub gives.
 * GET https://app.example/menu.json?id=&week=&around= -> see Menus.custom.
 */
final class Catalogue {
    static void handle(StubServers.Ex x) throws Exception {
        String hp = x.host + x.path;
        switch (hp) {
            case "objects.storage.example/timetables/schools_v6.json":
            case "schools.timetables.example/schools_v6.json":
                file(x, "schools.json"); break;
            case "objects.dc-sto1.glesys.net/example/app/restaurants_v6.json":
            case "app.example/restaurants_v6.json":
                file(x, "restaurants.json"); break;
            case "timetable-api.example/selection.json": {
                String guid = x.q.getOrDefault("unitGuid", "");
                java.util.Map<String, Object> s = Timetable.school("guid", guid);
                Timetable t = s != null && x.q.getOrDefault("hostName", "").equals(s.get("domain")) ? Timetable.unit(guid) : null;
                x.json(t == null ? Timetable.noUnit() : t.lists());
                break;
            }
            case "app.example/menu.json": Menus.custom(x); break;
            default: x.notFound();
        }
    }

    private static void file(StubServers.Ex x, String name) throws Exception {
        long mod = Files.getLastModifiedTime(StubServers.path(name)).toMillis() / 1000;
        String ims = x.header("If-Modified-Since");
        x.set("Last-Modified", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US).format(Instant.ofEpochSecond(mod).atZone(ZoneOffset.UTC)));
        try {
            if (ims != null && ZonedDateTime.parse(ims, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= mod) {
                x.send(304, null, null);
                return;
            }
        } catch (Exception unparsable) { // answer in full
        }
        x.send(200, "application/json; charset=utf-8", Files.readAllBytes(StubServers.path(name)));
    }
}
