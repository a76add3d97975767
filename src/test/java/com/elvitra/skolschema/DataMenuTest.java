/*
 * Checks that each restaurant provider type in the served catalogue yields weeks of five dated
 * days whose first meals come from the stub menu data. It also covers multi-week requests and the
 * in-memory and on-disk week caches once the device is offline. Every dish name in
 * stubs/server/data/menus.json is collected once per class. Before each test the static weekCache
 * is cleared by reflection and the schools and restaurants are reloaded from the stub servers.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuDTO;
import com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuDayDTO;
import com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuWeekDTO;
import com.elvitra.skolschema.RestaurantMenuManager.RestaurantType;
import com.squareup.moshi.Moshi;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** Lunch menus of every provider type through RestaurantMenuManager.getMenu, and its caches. */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DataMenuTest {
    /**
     * LocalDate.with(DayOfWeek.MONDAY) stays within the ISO week, so on a Sunday it goes six days
     * back; WEEK is that Monday's ISO week number, the week every getMenu call here is built
     * around.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);
    private static final int WEEK = MONDAY.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    /**
     * Filled once in servers() and only read afterwards, so it is shared by all tests.
     */
    private static final List<String> DISHES = new ArrayList<>();
    private Context ctx;

    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void servers() throws Exception {
        StubServers.start();
        Map<String, Object> menus = (Map<String, Object>) new Moshi.Builder().build().adapter(Object.class)
                .fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data/menus.json")), "UTF-8"));
        // Only map entries with a "dishes" key count, and each is expected to carry a "veg" list
        // too; the text before the first "|" is kept, so an entry "A|B" adds "A".
        for (Object r : menus.values())
            if (r instanceof Map && ((Map<?, ?>) r).containsKey("dishes"))
                for (String list : new String[]{"dishes", "veg"})
                    for (Object d : (List<Object>) ((Map<?, ?>) r).get(list)) DISHES.add(d.toString().split("\\|")[0]);
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // clearWeekCache also runs after each test; calling it here keeps a week cached in memory
        // from surviving into the next test.
        clearWeekCache();
        DataCatalogueTest.hostsDown(false);
        SchoolManager.reload(ctx, true);
        RestaurantMenuManager.loadRestaurants(ctx, true);
    }

    @Test
    public void eachProviderWeekIsParsedIntoDaysAndMeals() {
        // Each row holds a county code, a school name and the type its restaurant must resolve to;
        // two schools share MATEO, so the map is per school, not per type.
        Object[][] cases = {
                {"AB", "Norrbyskolan", RestaurantType.EGERUP}, {"AB", "Norrbyskolan Hus B", RestaurantType.EGERUP2},
                {"AB", "Norrbyskolan Hus C", RestaurantType.FOODIT}, {"AB", "Kungsholmens grundskola", RestaurantType.MASHIE},
                {"AB", "Västerskolan", RestaurantType.AIVO}, {"M", "Ekbackens skola", RestaurantType.MATILDA2},
                {"M", "Ekbackens skola Matsal 2", RestaurantType.MATEO}, {"M", "Lundagymnasiet", RestaurantType.MATEO},
                {"O", "Hamnskolan", RestaurantType.MENUGO}, {"O", "Hamnskolan Annex", RestaurantType.SKOLMAT},
                {"O", "Älvskolan", RestaurantType.CUSTOM}};
        for (Object[] c : cases) {
            School s = school((String) c[0], (String) c[1]);
            assertEquals(c[1].toString(), c[2], RestaurantMenuManager.getRestaurantType(ctx, s));
            // A single week is requested, so the result must hold exactly one week, dated from
            // this Monday.
            RestaurantMenuDTO menu = RestaurantMenuManager.getMenu(ctx, s, 1, 1, WEEK, false);
            assertNotNull(c[1].toString(), menu);
            assertEquals(c[1].toString(), 1, menu.weeks.length);
            assertWeek(c[1].toString(), menu.weeks[0], MONDAY);
        }
    }

    @Test
    public void severalWeeksInOneRequestAndTheWeekCaches() {
        School skolmat = school("O", "Hamnskolan Annex"), custom = school("O", "Älvskolan");
        // The true flag keeps this week on disk, which the offline reads further down depend on.
        assertNotNull(RestaurantMenuManager.getMenu(ctx, skolmat, 1, 1, WEEK, true)); // kept as a week file
        for (School s : new School[]{custom, school("AB", "Norrbyskolan")}) {
            RestaurantMenuDTO menu = RestaurantMenuManager.getMenu(ctx, s, 3, 0, WEEK, true);
            assertEquals(s.name, 3, menu.weeks.length);
            // Three weeks from this call come back in order as last, this and next week, so week i
            // starts i - 1 weeks from MONDAY.
            for (int i = 0; i < 3; i++) assertWeek(s.name, menu.weeks[i], MONDAY.plusWeeks(i - 1));
        }
        School hb = school("AB", "Norrbyskolan Hus B");
        assertNotNull(RestaurantMenuManager.getMenu(ctx, hb, 1, 1, WEEK, false));

        // With no active network the manager can only answer from memory or from the week files.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the memory holds the last three weeks: the skolmat week is gone, the skolmaten 4 one is there
        assertNull(RestaurantMenuManager.getMenu(ctx, skolmat, 1, 1, WEEK, false));
        assertWeek(hb.name, RestaurantMenuManager.getMenu(ctx, hb, 1, 1, WEEK, false).weeks[0], MONDAY);
        // offline, the week files are read and parsed
        assertWeek(skolmat.name, RestaurantMenuManager.getMenu(ctx, skolmat, 1, 1, WEEK, true).weeks[0], MONDAY);
        // Offline, this week and next come from the earlier three-week fetch, while the week after
        // that was never fetched and stays null.
        RestaurantMenuDTO next = RestaurantMenuManager.getMenu(ctx, custom, 3, 1, WEEK + 1, true);
        assertWeek(custom.name, next.weeks[0], MONDAY);
        assertWeek(custom.name, next.weeks[1], MONDAY.plusWeeks(1));
        assertNull(next.weeks[2]);
    }

    @After
    public void clearWeekCache() throws Exception {
        // The map object itself is cleared rather than replaced, so the manager keeps the
        // reference it holds.
        Field f = RestaurantMenuManager.class.getDeclaredField("weekCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    private School school(String county, String name) {
        // Gives null when the county has no school of that name.
        return (School) SchoolManager.getSchoolsByType(ctx, county).get(name);
    }

    /** Five days from the given Monday; at least three of them open with a dish of the served menus. */
    private static void assertWeek(String what, RestaurantMenuWeekDTO week, LocalDate monday) {
        assertEquals(what, 5, week.days.length);
        int served = 0;
        for (int i = 0; i < 5; i++) {
            RestaurantMenuDayDTO day = week.days[i];
            // day.date is epoch seconds, turned into a date in the JVM's default zone, so each day
            // must fall on Monday plus i there.
            assertEquals(what, monday.plusDays(i), Instant.ofEpochSecond(day.date).atZone(ZoneId.systemDefault()).toLocalDate());
            if (day.meals != null && day.meals.length > 0) {
                String first = day.meals[0].value;
                // A day counts when its first meal contains any collected dish, so "Dagens: X"
                // counts if "X" was collected; requiring three of five tolerates two days without
                // a matching dish.
                if (DISHES.stream().anyMatch(first::contains)) served++;
            }
        }
        assertTrue(what + " has too few dishes", served >= 3);
    }
}
