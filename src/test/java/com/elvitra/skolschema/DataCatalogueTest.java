/*
 * Runs SchoolManager, CountyManager, RestaurantMenuManager and SchoolYearCache under Robolectric
 * against stub servers that start once per class. Their static state is cleared by reflection
 * around every test, so no catalogue, flag or cached year carries over. Tests either let the data
 * come from the served catalogue or write cache files into the app's files directory by hand. They
 * then cut the network by swapping DataFetcher's OkHttp clients for ones whose DNS lookup always
 * throws, which checks what is read back from disk.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** School and restaurant catalogues, counties and school years against the replacement servers. */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DataCatalogueTest {
    /**
     * The char array starts as 11,000 NUL characters, replaced by 'x', so each hand-written cache
     * file is longer than the 10,240 characters the first test checks the real cache against.
     */
    private static final String PAD = new String(new char[11000]).replace('\0', 'x');
    private Context ctx;

    /**
     * The stub servers live for the whole class; reset only clears the managers' state, never the
     * servers.
     */
    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    /**
     * Runs both before and after each test, so a test's loaded flags, catalogue, year cache and
     * dead clients never reach the next one, whatever order JUnit picks.
     */
    @Before
    @After
    public void reset() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        set(SchoolManager.class, "loaded", false);
        set(SchoolManager.class, "schoolsByType", null);
        set(SchoolManager.class, "infoDto", null);
        set(RestaurantMenuManager.class, "restaurantsLoaded", false);
        // Without this, a GUID cached by an earlier test could make the fetch-once check pass
        // without any fetch.
        SchoolYearCache.clearCache();
        // Writes null into both client fields, which undoes a hostsDown(true) left by a test that
        // failed midway.
        hostsDown(false);
    }

    @Test
    public void catalogueLoadsAndFillsACountysSchools() {
        SchoolManager.reload(ctx, true);
        assertTrue(SchoolManager.isLoaded());
        // Entry 11 of the county names array is expected to map to code "AB", the county the stub
        // catalogue fills.
        String code = CountyManager.getCountyCode(ctx, ctx.getResources().getStringArray(R.array.counties_array)[11]);
        assertEquals("AB", code);
        School hb = (School) SchoolManager.getSchoolsByType(ctx, code).get("Norrbyskolan Hus B");
        assertEquals("_B", hb.rExt);
        assertEquals("norrby.skola24.se", hb.domain);
        // kept on disk for starts without network, as a body over 10,240 characters is
        assertTrue(new File(ctx.getFilesDir(), "c_schools_v6.json").length() > 10240);
        // With the third argument true the general error strings are used, as the third test
        // shows; the served settings give "Okänt fel" for 4002.
        assertEquals("Okänt fel", SchoolManager.getErrorString("4002", false, true, hb));

        RestaurantMenuManager.loadRestaurants(ctx, true);
        assertTrue(RestaurantMenuManager.isLoaded());
        assertEquals(RestaurantMenuManager.RestaurantType.EGERUP2, RestaurantMenuManager.getRestaurantType(ctx, hb));
        // School 999 is in no restaurant list, so it has no restaurant.
        assertFalse(RestaurantMenuManager.hasRestaurant(ctx, new School("Ingen", 999)));
    }

    @Test
    public void notModifiedAndUnreachableHostsFallBackToTheCachedCatalogue() throws Exception {
        writeCache("https://web.skola24.se/api/get/active/school/years", "{\"errstrsSel\":{}}");
        SchoolManager.load(ctx, true, false); // If-Modified-Since in the future: 304
        assertTrue(SchoolManager.isLoaded());
        // Cacheskolan exists only in the hand-written file and Norrbyskolan only on the server, so
        // these two checks prove the disk copy was used.
        assertNotNull(SchoolManager.getSchoolsByType(ctx, "AB").get("Cacheskolan"));
        assertNull(SchoolManager.getSchoolsByType(ctx, "AB").get("Norrbyskolan"));
        assertEquals("y", SchoolManager.getChanges(ctx).get("x"));
        // settings without the general error strings give no text, so the code is shown alone
        assertNull(SchoolManager.getErrorString("4002", false, false, (School) SchoolManager.getSchoolsByType(ctx, "AB").get("Cacheskolan")));

        set(SchoolManager.class, "loaded", false);
        set(SchoolManager.class, "schoolsByType", null);
        // Loaded flag and catalogue are cleared and no host resolves, so this second load can only
        // succeed from c_schools_v6.json.
        hostsDown(true);
        SchoolManager.load(ctx, true, true);
        assertTrue(SchoolManager.isLoaded());
        assertNotNull(SchoolManager.getSchoolsByType(ctx, "AB").get("Cacheskolan"));

        // restaurants: same fallback, but loaded only with a non-empty S
        writeFile("c_restaurants_v6.json", "{\"S\":{},\"_pad\":\"" + PAD + "\"}");
        RestaurantMenuManager.loadRestaurants(ctx, true);
        // The file is there and long enough, yet an empty S map still leaves restaurants unloaded.
        assertFalse(RestaurantMenuManager.isLoaded());
        writeFile("c_restaurants_v6.json", "{\"S\":{\"999\":{\"id\":\"7011111100105118\"},\"998\":{\"id\":\"1234567890123456\"}},\"C\":{\"999\":{\"scId\":\"z\"}},\"_pad\":\"" + PAD + "\"}");
        RestaurantMenuManager.loadRestaurants(ctx, true);
        assertTrue(RestaurantMenuManager.isLoaded());
        // School 999 has an entry under C as well as S and comes back CUSTOM.
        assertEquals(RestaurantMenuManager.RestaurantType.CUSTOM, RestaurantMenuManager.getRestaurantType(ctx, new School("Z", 999)));
        // 16 digits are too long for the week-offset provider: getMenu asks for it week by week
        assertEquals(RestaurantMenuManager.RestaurantType.EGERUP2, RestaurantMenuManager.getRestaurantType(ctx, new School("Y", 998)));
    }

    @Test
    public void infoOverridesAreUsedAndTheSchoolYearIsFetchedOnce() throws Exception {
        // the override points the years request at a host that has no such API
        writeCache("https://app.example/years", "{\"errstrs\":{\"_catchAll\":\"Allm\"},\"errstrsSel\":{\"4002_norrby.skola24.se\":\"Dom\"},\"errstrsSelS\":{}}");
        // The cached info's per-domain strings are keyed by code, "_" and the school's domain, so
        // "4002_norrby.skola24.se" gives "Dom", while errstrs' _catchAll gives "Allm" when the
        // general strings are asked for.
        SchoolManager.load(ctx, true, false);
        School s = (School) SchoolManager.getSchoolsByType(ctx, "AB").get("Cacheskolan");
        assertEquals("Dom", SchoolManager.getErrorString("4002", false, false, s));
        assertEquals("Allm", SchoolManager.getErrorString("4002", false, true, s));
        // The overridden years host has no such API, so the lookup yields an empty GUID rather
        // than failing.
        assertEquals("", SchoolYearCache.getSchoolYearGuid(ctx, "norrby.skola24.se", false));

        SchoolManager.reload(ctx, true); // the served catalogue has no override
        String guid = SchoolYearCache.getSchoolYearGuid(ctx, "norrby.skola24.se", false);
        assertFalse(guid.isEmpty());
        hostsDown(true);
        // Every host is down now, so an equal GUID proves the value fetched after reload was kept
        // and not asked for again.
        assertEquals(guid, SchoolYearCache.getSchoolYearGuid(ctx, "norrby.skola24.se", false));
    }

    private void writeCache(String yearsUrl, String infoRest) throws Exception {
        // infoRest must be a JSON object: its opening brace is dropped and yearsUrl spliced in
        // front, so "{\"a\":1}" becomes {"yearsUrl":"...","a":1}.
        String info = "{\"yearsUrl\":\"" + yearsUrl + "\"," + infoRest.substring(1);
        writeFile("c_schools_v6.json", "{\"AB\":{\"Cacheskolan\":{\"name\":\"Cacheskolan\",\"guid\":\"g1\",\"domain\":\"norrby.skola24.se\"}},"
                + "\"_changes\":{\"x\":\"y\"},\"_info\":" + info + ",\"_pad\":\"" + PAD + "\"}");
        writeFile("c_schools_v6.info", "4102444800");
    }

    private void writeFile(String name, String text) throws Exception {
        // Written as UTF-8 so names with å, ä and ö survive; try-with-resources flushes and closes
        // the file, replacing any earlier one, before a manager reads it.
        try (PrintWriter out = new PrintWriter(new File(ctx.getFilesDir(), name), "UTF-8")) {
            out.write(text);
        }
    }

    /** Swaps DataFetcher's clients for ones that cannot resolve any host (or back to the real ones). */
    static void hostsDown(boolean down) throws Exception {
        // The DNS lambda throws UnknownHostException for every host name, so each request fails
        // before any connection is made.
        OkHttpClient dead = down ? new OkHttpClient.Builder().dns(h -> { throw new UnknownHostException(h); }).build() : null;
        set(DataFetcher.class, "defaultClient", dead);
        set(DataFetcher.class, "appServerClient", dead);
    }

    static void set(Class<?> c, String field, Object value) throws Exception {
        // Only static fields work, as the receiver is null; a wrong name throws
        // NoSuchFieldException and fails the test at once.
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
