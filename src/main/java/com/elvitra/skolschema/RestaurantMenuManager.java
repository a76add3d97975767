/*
 * Looks up a school in a downloaded restaurant directory and picks one of several menu sources
 * from the entry's id. It then fetches that source's week menu over HTTP, or reads it from files
 * when offline, and turns the JSON, HTML or iCalendar reply into the shared RestaurantMenuDTO with
 * weeks, days and meals. fetchRestaurants and loadRestaurantsFromCache fill the static per-source
 * maps, all keyed by the school's guid or id plus rExt. hasRestaurant triggers that load, and
 * getMenu and getRestaurantType read the maps after it. getMenu runs one call per school and week
 * at a time, using a lock taken from keyLocks under a global lock. It writes the replies to paired
 * r_ and ir_ files, and keeps recent parsed weeks in weekCache, which its finally block trims.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.text.TextUtils;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.ValuedProperty;

import com.squareup.moshi.Json;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import java.io.File;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Holds only static members, so every caller in the process shares the directory maps, the locks
 * and the week cache; nothing needs an instance.
 */
public class RestaurantMenuManager
{
    /**
     * Element ids searched for in a FOODIT page, in weekday order: meals under the element at
     * index i go to day i, Monday being 0, so five ids cover Monday to Friday.
     */
    private static final String[] weekListNames = { "weekList_0", "weekList_1", "weekList_2", "weekList_3", "weekList_4" };
    /**
     * Set only after a load that parsed a directory with at least one school; while false, each
     * hasRestaurant call goes back through fetchRestaurants and downloads again.
     */
    private static boolean restaurantsLoaded = false;
    /**
     * The directory every lookup starts from: a school counts as having a menu only if its key is
     * here, and the entry's id picks the source type. Keys are the school guid, or its numeric id
     * when the guid is null or empty, followed by rExt when present.
     */
    private static Map<String, Egerup2RestaurantDTO> egerup2Restaurants = new LinkedHashMap();
    /**
     * Source-specific detail maps share that key; getMenu reads the one matching the chosen type
     * to build the file id and the request URL. Both loaders replace every map at once, so no map
     * is merged with an older copy.
     */
    private static Map<String, FooditRestaurantDTO> foodItRestaurants = new LinkedHashMap();
    private static Map<String, MashieRestaurantDTO> mashieRestaurants = new LinkedHashMap();
    private static Map<String, AivoRestaurantDTO> aivoRestaurants = new LinkedHashMap();
    private static Map<String, Matilda2RestaurantDTO> matilda2Restaurants = new LinkedHashMap();
    private static Map<String, MateoRestaurantDTO> mateoRestaurants = new LinkedHashMap();
    private static Map<String, MenugoRestaurantDTO> menugoRestaurants = new LinkedHashMap();
    private static Map<String, SkolmatRestaurantDTO> skolmatRestaurants = new LinkedHashMap();
    private static Map<String, CustomRestaurantDTO> customRestaurants = new LinkedHashMap();
    /**
     * Extra EGERUP2 request headers taken from the directory's info block; replaced on each load
     * and checked for null before use.
     */
    private static RestaurantMenuManager.InfoDTO restaurantInfo = new RestaurantMenuManager.InfoDTO();
    /**
     * Sent on every EGERUP2 request before the directory headers; because the builder's header()
     * replaces a value of the same name, a directory header can override one of these.
     */
    private static Map<String, String> defaultHeaders = new HashMap<String, String>() {
        {
            put("Client-Token", "YOUR_CLIENT_TOKEN");
        }
    };
    /**
     * Process-wide lock held only briefly: to get or create a per-key lock, and while clearing or
     * trimming weekCache. No network or parsing happens while it is held.
     */
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * One lock per cacheKey, created on first use under the global lock, so two getMenu calls for
     * the same school and week run one after the other while calls for other keys go on in
     * parallel.
     */
    private static Map<String, ReentrantLock> keyLocks = new LinkedHashMap();
    /**
     * Holds at most three weeks after each getMenu, with the oldest evicted first; keyed by
     * cacheKey. Synchronized, since getMenu calls for other keys use it at the same time.
     */
    private static Map<String, RestaurantMenuManager.RestaurantMenuWeekDTO> weekCache = Collections.synchronizedMap(new LinkedHashMap());

    /**
     * Returns at once; the clear runs on its own thread after it gets the global lock. getMenu
     * reads and fills the cache without that lock, so a call running meanwhile may still see or
     * add entries around the clear.
     */
    static void clearWeekCacheAsync() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                RestaurantMenuManager.lock.lock();

                try {
                    RestaurantMenuManager.weekCache.clear();
                } catch (Exception e) {
                    // A failure is only logged; the finally still releases the global lock so
                    // later trims in getMenu are not blocked.
                    Common.logException(e);
                } finally {
                    RestaurantMenuManager.lock.unlock();
                }

            }
        })).start();
    }

    /**
     * Returns null when the school is not in the directory, when offline without usable files, or
     * on any exception; otherwise a menu whose shape depends on the source. weeksCount is treated
     * specially only for 1 and 3, today feeds the EGERUP and FOODIT request offsets, and
     * useFileCache allows both reading and writing the week files. The per-key lock is held for
     * the whole call, network included.
     */
    public static RestaurantMenuManager.RestaurantMenuDTO getMenu(Context context, School school, int weeksCount, int today, int weekOfYear, boolean useFileCache) {
        if (!hasRestaurant(context, school)) {
            return null;
        }
        // For example guid "abc" with rExt "-2" gives "abc-2", and an empty guid with id 42 and no
        // rExt gives "42"; the same expression appears in hasRestaurant and getRestaurantType and
        // must stay identical.
        String idStr = (school.guid != null && !school.guid.equals("") ? school.guid : Integer.toString(school.id)) + (school.rExt != null ? school.rExt : "");
        // The key leaves out weeksCount and the school year, so only weekOfYear separates weeks:
        // "42:37" serves every call for that school and week number.
        String cacheKey = idStr + ":" + weekOfYear;
        ReentrantLock keyLock;
        // Only the map lookup runs under the global lock; it is released before keyLock is taken,
        // so a slow fetch for one key never blocks other keys from getting theirs.
        lock.lock();

        try {
            if (!keyLocks.containsKey(cacheKey)) {
                keyLocks.put(cacheKey, new ReentrantLock());
            }
            keyLock = keyLocks.get(cacheKey);
        } finally {
            lock.unlock();
        }

        // Released only in the outer finally, after the cache trim; a second caller for the same
        // key waits here and then usually hits the week the first one cached.
        keyLock.lock();

        try {
            RestaurantMenuManager.RestaurantMenuWeekDTO cachedWeek = weekCache.get(cacheKey);
            // A hit is used only for single-week calls; a three-week call always fetches or reads
            // files, because the cache keeps one week per key.
            if (cachedWeek != null && weeksCount == 1) {
                RestaurantMenuManager.RestaurantMenuDTO cachedMenu = new RestaurantMenuManager.RestaurantMenuDTO();
                cachedMenu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[]{cachedWeek};
                return cachedMenu;
            }

            // EGERUP2 is the default and stays when the entry's id is null or passes none of the
            // tests below. An all-digit id shorter than 16 characters, such as "1234", switches to
            // EGERUP; one of the fixed 16-digit ids compared below picks another source instead.
            RestaurantMenuManager.RestaurantType type = RestaurantMenuManager.RestaurantType.EGERUP2;
            Egerup2RestaurantDTO egerupRest = egerup2Restaurants.get(idStr);
            String sid = egerupRest != null ? egerupRest.id : null;
            String id;
            // matches() needs the whole string to be digits, and at least one of them, so "" and
            // "12a" stay EGERUP2.
            if (sid != null && sid.length() < 16 && sid.matches("[0-9]+")) {
                type = RestaurantMenuManager.RestaurantType.EGERUP;
            }

            FooditRestaurantDTO foodItMenu = null;
            MashieRestaurantDTO mashieMenu = null;
            AivoRestaurantDTO aivoMenu = null;
            Matilda2RestaurantDTO matilda2Menu = null;
            MateoRestaurantDTO mateoMenu = null;
            MenugoRestaurantDTO menugoMenu = null;
            SkolmatRestaurantDTO skolmatMenu = null;
            CustomRestaurantDTO customMenu = null;
            // Each branch also builds id, which becomes part of the cache file name and so must
            // stay the same for one source entry across runs. When the detail map has no entry,
            // sid plus "-X" is used for the name.
            if (Objects.equals(sid, "7011111100105119")) {
                type = RestaurantMenuManager.RestaurantType.FOODIT;
                foodItMenu = foodItRestaurants.get(idStr);
                if (foodItMenu != null) {
                    id = sid + "G-" + foodItMenu.r + "-" + foodItMenu.m + "-" + foodItMenu.p + "-" + foodItMenu.c;
                } else {
                    id = sid + "-X";
                }
            } else if (Objects.equals(sid, "7011111100105117")) {
                type = RestaurantMenuManager.RestaurantType.MASHIE;
                mashieMenu = mashieRestaurants.get(idStr);
                if (mashieMenu != null) {
                    id = "M-" + mashieMenu.loc + "-" + mashieMenu.id;
                    if (mashieMenu.domain != null && mashieMenu.domain.length() > 0) {
                        id = id + "-" + mashieMenu.domain;
                    }
                } else {
                    id = sid + "-X";
                }
            } else if (!Objects.equals(sid, "7011111100105120") && !Objects.equals(sid, "7011111100105121")) {
                if (Objects.equals(sid, "7011111100105122")) {
                    type = RestaurantMenuManager.RestaurantType.MATILDA2;
                    matilda2Menu = matilda2Restaurants.get(idStr);
                    if (matilda2Menu != null) {
                        id = "N-" + matilda2Menu.m2name;
                    } else {
                        id = sid + "-X";
                    }
                } else if (Objects.equals(sid, "7011111100105123")) {
                    type = RestaurantMenuManager.RestaurantType.MATEO;
                    mateoMenu = mateoRestaurants.get(idStr);
                    if (mateoMenu != null) {
                        // tLoc enters the name only through its hashCode, giving for example
                        // "T-<hash>-<tId>"; MENUGO and SKOLMAT likewise use the hashCode of their
                        // parameter string.
                        id = "T-" + mateoMenu.tLoc.hashCode() + "-" + mateoMenu.tId;
                    } else {
                        id = sid + "-X";
                    }
                } else if (Objects.equals(sid, "7011111100105124")) {
                    type = RestaurantMenuManager.RestaurantType.MENUGO;
                    menugoMenu = menugoRestaurants.get(idStr);
                    if (menugoMenu != null) {
                        id = "U-" + menugoMenu.uParams.hashCode();
                    } else {
                        id = sid + "-X";
                    }
                } else if (Objects.equals(sid, "7011111100105125")) {
                    type = RestaurantMenuManager.RestaurantType.SKOLMAT;
                    skolmatMenu = skolmatRestaurants.get(idStr);
                    if (skolmatMenu != null) {
                        id = "K-" + skolmatMenu.kPath.hashCode();
                    } else {
                        id = sid + "-X";
                    }
                } else if (Objects.equals(sid, "7011111100105118")) {
                    type = RestaurantMenuManager.RestaurantType.CUSTOM;
                    customMenu = customRestaurants.get(idStr);
                    if (customMenu != null) {
                        id = "C-" + customMenu.scId;
                    } else {
                        id = sid + "-X";
                    }
                } else {
                    // EGERUP and EGERUP2 both end here; the name uses urlName when present, else
                    // sid, and String.valueOf turns a null sid into "null".
                    id = egerupRest != null && egerupRest.urlName != null ? egerupRest.urlName : String.valueOf(sid);
                }
            } else {
                type = RestaurantMenuManager.RestaurantType.AIVO;
                aivoMenu = aivoRestaurants.get(idStr);
                if (aivoMenu != null) {
                    id = "A-" + aivoMenu.id;
                } else {
                    id = sid + "-X";
                }
            }

            Thread.yield();
            int schoolYear = MainActivity.getSchoolYear(weekOfYear);
            // Example: week 37 with school year 2023 and id "abc" gives "37Z2023_abc_1"; with
            // school year 2021 the year part is added only from week 27 on, so week 10 gives
            // "10_abc_1". The trailing "_1" is constant.
            String fileKey = weekOfYear + (schoolYear >= 2022 || schoolYear >= 2021 && weekOfYear >= 27 ? "Z" + schoolYear : "") + "_" + id + "_" + 1;
            String fileName = "r_" + fileKey;
            String infoFileName = "ir_" + fileKey;
            // The r_ file holds the response text and the ir_ file the write time in milliseconds;
            // both must exist and be non-empty for the offline single-week check below to pass.
            File cacheFile = new File(context.getFilesDir(), fileName);
            File infoFile = new File(context.getFilesDir(), infoFileName);
            boolean noNetwork = false;
            if (!Helpers.isNetworkAvailable(context)) {
                // offline: only go on when the file cache may be used and, for a single week, holds that week
                if (!useFileCache || weeksCount == 1 && !(cacheFile.isFile() && cacheFile.length() > 0L && infoFile.isFile() && infoFile.length() > 0L)) {
                    return null;
                }
                // From here noNetwork switches the fetch to file reads and keeps the parsers that
                // check it from adding the result to weekCache.
                noNetwork = true;
            }

            // The German locale makes weeks start on Monday with at least four days in week 1,
            // matching ISO week numbers; the year comes from getSchoolYear. For year 2024 and week
            // 37 this gives mondateStr "2024-09-09".
            Calendar monday = new GregorianCalendar(Locale.GERMANY);
            monday.set(Calendar.YEAR, MainActivity.getSchoolYear(weekOfYear));
            monday.set(Calendar.WEEK_OF_YEAR, weekOfYear);
            // get() makes the calendar resolve the week before the weekday is set
            monday.get(Calendar.WEEK_OF_YEAR);
            monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // SimpleDateFormat uses the default time zone, so the strings are local calendar
            // dates.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String mondateStr = sdf.format(monday.getTime());
            Calendar friday = new GregorianCalendar(Locale.GERMANY);
            friday.set(Calendar.YEAR, MainActivity.getSchoolYear(weekOfYear));
            friday.set(Calendar.WEEK_OF_YEAR, weekOfYear);
            friday.get(Calendar.WEEK_OF_YEAR);
            // fridateStr holds the Friday of the requested week, e.g. 2024-01-05 when Monday is
            // 2024-01-01.
            friday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            String fridateStr = sdf.format(friday.getTime());

            // menu is filled before the second switch only by the EGERUP and CUSTOM parses and by
            // the offline three-week read; for every other source, json carries the raw text to
            // its parser.
            RestaurantMenuManager.RestaurantMenuDTO menu = null;
            String json = null;
            // Offline, weeksCount 3 reads three separate week files. Any other count reads the
            // single file named by fileKey.
            if (noNetwork) {
                if (weeksCount == 3) {
                    menu = new RestaurantMenuManager.RestaurantMenuDTO();
                    menu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[3];
                    int missing = 0;

                    for (int i = 0; i < weeksCount; ++i) {
                        try {
                            // The three files are the previous, requested and next week, e.g. 36,
                            // 37 and 38 for week 37. These names have no "Z" year part, and they
                            // are the same names the online three-week write produces.
                            String weekFileKey = weekOfYear - 1 + i + "_" + id + "_" + 1;
                            fileName = "r_" + weekFileKey;
                            String weekInfoFileName = "ir_" + weekFileKey;
                            File cacheFile2 = new File(context.getFilesDir(), fileName);
                            File infoFile2 = new File(context.getFilesDir(), weekInfoFileName);
                            // A missing or empty file leaves that slot null, so callers must
                            // accept null weeks inside a three-week menu.
                            if (!cacheFile2.isFile() || cacheFile2.length() <= 0L || !infoFile2.isFile() || infoFile2.length() <= 0L) {
                                ++missing;
                                menu.weeks[i] = null;
                            } else {
                                Scanner s = new Scanner(cacheFile2);
                                String weekJson = s.useDelimiter("\\A").next();
                                s.close();
                                RestaurantMenuManager.RestaurantMenuDTO menuTmp = new Moshi.Builder().build().adapter(RestaurantMenuManager.RestaurantMenuDTO.class).fromJson(weekJson);
                                // Each such file holds a one-week RestaurantMenuDTO written by the
                                // online path, so weeks[0] is that file's week.
                                menu.weeks[i] = menuTmp.weeks[0];
                            }
                        } catch (Exception e) {
                            Common.logException(e);
                            ++missing;
                            menu.weeks[i] = null;
                        }
                    }

                    // Null only when none of the three files could be read; one or two readable
                    // files give a partial menu.
                    if (missing == 3) {
                        return null;
                    }
                } else {
                    // The "\\A" delimiter makes next() return the whole file as one token; an
                    // empty file throws here and the outer catch returns null.
                    Scanner s = new Scanner(cacheFile);
                    json = s.useDelimiter("\\A").next();
                    s.close();
                    // For any other type the file holds raw server text, which the second switch
                    // parses just as it would a fresh reply.
                    if (type == RestaurantMenuManager.RestaurantType.EGERUP || type == RestaurantMenuManager.RestaurantType.CUSTOM) {
                        menu = new Moshi.Builder().build().adapter(RestaurantMenuManager.RestaurantMenuDTO.class).fromJson(json);
                    }
                }
            } else {
                Request request;
                switch (type) {
                    case EGERUP: {
                        try {
                            // on Sunday in UTC while it is already Monday locally, the offset moves one week ahead
                            TimeZone tz = TimeZone.getTimeZone("UTC");
                            Calendar utcCalendar = Calendar.getInstance(tz);
                            if (utcCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && new GregorianCalendar(Locale.GERMANY).get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                                ++today;
                            }
                        } catch (Exception e) {
                            Common.logException(e);
                        }

                        // The offset is today minus one, taken after the possible bump above:
                        // today 0 gives offset -1, or 0 when UTC still shows Sunday while local
                        // time is Monday.
                        --today;
                        // limit carries weeksCount, and the three-week write below indexes weeks 0
                        // to 2 of the parsed reply.
                        request = (new Request.Builder()).url("https://skolmaten.se/api/3/menu/?limit=" + weeksCount + "&offset=" + today + "&school=" + sid).addHeader("Client", "YOUR_CLIENT_ID").addHeader("ClientVersion", "YOUR_CLIENT_VERSION").addHeader("Country", "SE").addHeader("User-Agent", Helpers.getUserAgent(context)).get().build();
                        break;
                    }
                    case EGERUP2: {
                        // year and week select the requested week; the referer is the school's
                        // page under the same urlName.
                        Request.Builder builder = (new Request.Builder()).url("https://skolmaten.se/api/4/menu/school/" + egerupRest.urlName + "?year=" + schoolYear + "&week=" + weekOfYear).addHeader("User-Agent", Helpers.getUserAgent(context)).addHeader("Referer", "https://skolmaten.se/" + egerupRest.urlName);
                        // Default headers go first and directory headers second; header() replaces
                        // an earlier value with the same name, so the directory wins on a clash.
                        for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }

                        if (restaurantInfo != null && restaurantInfo.headersE2 != null) {
                            for (Map.Entry<String, String> header : restaurantInfo.headersE2.entrySet()) {
                                builder.header(header.getKey(), header.getValue());
                            }
                        }

                        request = builder.get().build();
                        break;
                    }
                    case FOODIT: {
                        // w carries today minus one; no week number or year is sent, so the week
                        // is chosen by the offset alone.
                        String url2 = "https://webmenu.foodit.se/?r=" + foodItMenu.r + "&m=" + foodItMenu.m + "&p=" + foodItMenu.p + "&c=" + foodItMenu.c + "&w=" + (today - 1) + "&v=Week";
                        request = (new Request.Builder()).url(url2).addHeader("User-Agent", Helpers.getUserAgent(context)).get().build();
                        break;
                    }
                    case MASHIE: {
                        // "mpi" is used as the subdomain unless the entry gives its own domain.
                        // The request names no week; the MASHIE parser keeps only events in
                        // weekOfYear.
                        String domain = "mpi";
                        if (mashieMenu.domain != null && mashieMenu.domain.length() > 0) {
                            domain = mashieMenu.domain;
                        }

                        String url2 = "https://" + domain + ".mashie.com/public/icalendar/" + mashieMenu.loc + "/" + mashieMenu.id + ".ics";
                        request = (new Request.Builder()).url(url2).addHeader("User-Agent", Helpers.getUserAgent(context)).get().build();
                        break;
                    }
                    case AIVO: {
                        // Only the Monday date is sent; the AIVO parser returns an empty menu
                        // unless the first day heading in the reply shows that same date.
                        String url2 = "http://www.aivomenu.se/PrintMenu.aspx?MenuId=" + aivoMenu.id + "&date=" + mondateStr + "&lang=sv-SE";
                        request = (new Request.Builder()).url(url2).addHeader("User-Agent", Helpers.getUserAgent(context)).get().build();
                        break;
                    }
                    // Two requests: the week page is fetched first to pull buildId and baseURL out
                    // of its text, then the JSON data URL built from them is the request sent
                    // below. If either pattern is not found, group(1) throws IllegalStateException
                    // and getMenu returns null.
                    case MATILDA2: {
                        String url2 = "https://menu.matildaplatform.com/meals/week/" + matilda2Menu.m2name;
                        Request pageRequest = (new Request.Builder()).url(url2).addHeader("User-Agent", Helpers.getUserAgent(context)).get().build();
                        Response response2 = DataFetcher.executeRequest(context, DataFetcher.getDefaultClient(), pageRequest);
                        Thread.yield();
                        String responseString = response2.body().string();
                        Matcher buildIdMatcher = Pattern.compile("\"buildId\":\"(.+?)\"").matcher(responseString);
                        buildIdMatcher.find();
                        String buildId = buildIdMatcher.group(1);
                        // The lazy prefix stops at the first slash followed by letters or digits
                        // and an underscore, so a value "/x/ab12_school" captures "ab12_school".
                        Matcher baseUrlMatcher = Pattern.compile("\"baseURL\":\".*?/([A-Za-z0-9]+_.+?)\"").matcher(responseString);
                        baseUrlMatcher.find();
                        String baseUrl = baseUrlMatcher.group(1);
                        // The same Monday and Friday as mondateStr and fridateStr, computed again
                        // for this request.
                        Calendar weekDay = new GregorianCalendar(Locale.GERMANY);
                        weekDay.set(Calendar.YEAR, MainActivity.getSchoolYear(weekOfYear));
                        weekDay.set(Calendar.WEEK_OF_YEAR, weekOfYear);
                        weekDay.get(Calendar.WEEK_OF_YEAR);
                        weekDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        Date monDate = new Date(weekDay.getTimeInMillis());
                        // As with fridateStr, endDate is the Friday of the week.
                        weekDay.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        Date friDate = new Date(weekDay.getTimeInMillis());

                        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                        String monStr = sdf2.format(monDate);
                        String friStr = sdf2.format(friDate);
                        String urlJSON = "https://menu.matildaplatform.com/_next/data/" + buildId + "/sv/meals/week/" + baseUrl + ".json?startDate=" + monStr + "&endDate=" + friStr + "&id=" + baseUrl;
                        request = (new Request.Builder()).url(urlJSON).addHeader("User-Agent", Helpers.getUserAgent(context)).get().build();
                        break;
                    }
                    case MATEO: {
                        // tMode 0 fetches a stored JSON file named by tId and the bare week
                        // number; any other value asks the day API for Monday to Friday. Both
                        // replies are parsed as a JSON array of days.
                        if (mateoMenu.tMode == 0) {
                            request = (new Request.Builder()).url("https://objects.dc-fbg1.glesys.net/" + mateoMenu.tLoc + "/menus/app/" + mateoMenu.tId + "_" + weekOfYear + ".json").get().build();
                        } else {
                            String mateoURL = "https://meny-api.mateo.se/api/v1/days/" + mateoMenu.tId + "?from=" + mondateStr + "&to=" + fridateStr;
                            request = (new Request.Builder()).url(mateoURL).get().build();
                        }
                        break;
                    }
                    case MENUGO: {
                        String menugoURL = "https://menugo.se/FetchTheMenu/" + menugoMenu.uParams;
                        request = (new Request.Builder()).url(menugoURL).get().build();
                        break;
                    }
                    case SKOLMAT: {
                        String skolmatURL = "https://meny.skolmat.info/" + skolmatMenu.kPath + "?year=" + schoolYear + "&week=" + weekOfYear;
                        request = (new Request.Builder()).url(skolmatURL).get().build();
                        break;
                    }
                    case CUSTOM: {
                        // around is true only for three-week calls; the CUSTOM reply is parsed as
                        // a full RestaurantMenuDTO, so it can carry several weeks.
                        String url2 = "https://app.example/menu.json?id=" + customMenu.scId + "&week=" + weekOfYear + "&around=" + (weeksCount == 3 ? "true" : "false");
                        request = (new Request.Builder()).url(url2).get().build();
                        break;
                    }
                    // Every RestaurantType has a case above, so this branch is not reached.
                    default:
                        request = null;
                        break;
                }

                Thread.yield();
                OkHttpClient client;
                // CUSTOM goes through the app-server client; all other sources use the default
                // client.
                if (type != RestaurantMenuManager.RestaurantType.CUSTOM) {
                    client = DataFetcher.getDefaultClient();
                } else {
                    client = DataFetcher.getAppServerClient();
                }

                Response response = DataFetcher.executeRequest(context, client, request);
                Thread.yield();
                // The body is read in full as text and kept in json for both the file write and
                // the parsers.
                json = response.body().string();
                Thread.yield();
                if (type == RestaurantMenuManager.RestaurantType.EGERUP || type == RestaurantMenuManager.RestaurantType.CUSTOM) {
                    menu = new Moshi.Builder().build().adapter(RestaurantMenuManager.RestaurantMenuDTO.class).fromJson(json);
                }

                // Three-week replies that were already parsed, from EGERUP or CUSTOM, are split
                // into one file per week; anything else, including a three-week reply from another
                // source, is written raw under fileKey.
                if (useFileCache) {
                    if (menu != null && weeksCount == 3) {
                        try {
                            for (int i = 0; i < weeksCount; ++i) {
                                String weekFileKey = weekOfYear - 1 + i + "_" + id + "_" + 1;
                                RestaurantMenuManager.RestaurantMenuDTO menuTmp = new RestaurantMenuManager.RestaurantMenuDTO();
                                // Each week is wrapped in its own one-week DTO so the offline
                                // reader can take weeks[0]. With fewer than three weeks in the
                                // reply the index throws, the catch below logs it, and the files
                                // already written stay.
                                menuTmp.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[]{menu.weeks[i]};
                                fileName = "r_" + weekFileKey;
                                String weekInfoFileName = "ir_" + weekFileKey;
                                File cacheFile2 = new File(context.getFilesDir(), fileName);
                                File infoFile2 = new File(context.getFilesDir(), weekInfoFileName);
                                PrintWriter out = new PrintWriter(cacheFile2);
                                out.write(new Moshi.Builder().build().adapter(RestaurantMenuManager.RestaurantMenuDTO.class).toJson(menuTmp));
                                out.flush();
                                out.close();
                                PrintWriter out2 = new PrintWriter(infoFile2);
                                // The offline checks only need this file to be non-empty.
                                out2.write(Long.toString(System.currentTimeMillis()));
                                out2.flush();
                                out2.close();
                            }
                        } catch (Exception e) {
                            Common.logException(e);
                        }
                    } else {
                        try {
                            // Overwrites the earlier file for the same fileKey; a write error is
                            // logged, and the menu is still parsed and returned.
                            PrintWriter out = new PrintWriter(cacheFile);
                            out.write(json);
                            out.flush();
                            out.close();
                            PrintWriter out2 = new PrintWriter(infoFile);
                            out2.write(Long.toString(System.currentTimeMillis()));
                            out2.flush();
                            out2.close();
                        } catch (Exception e) {
                            Common.logException(e);
                        }
                    }
                }
            }

            Thread.yield();
            // EGERUP and CUSTOM arrive here already parsed into menu; every other type still holds
            // the raw response text in json and is parsed in its own case.
            switch (type) {
                case EGERUP:
                case CUSTOM: {
                    if (menu != null && menu.weeks != null) {
                        for (int w = 0; w < menu.weeks.length; ++w) {
                            if (menu.weeks[w] != null) {
                                // Marks weeks from EGERUP and CUSTOM replies, including those read
                                // from files.
                                menu.weeks[w]._isEgerup = true;
                            }
                        }

                        // Only fresh replies feed weekCache; data read from files is returned but
                        // not cached.
                        if (!noNetwork) {
                            for (int w = 0; w < menu.weeks.length; ++w) {
                                boolean hasMeals = false;
                                if (menu.weeks[w] != null && menu.weeks[w].days != null) {
                                    for (int d = 0; d < menu.weeks[w].days.length; ++d) {
                                        if (menu.weeks[w].days[d] != null && menu.weeks[w].days[d].meals != null && menu.weeks[w].days[d].meals.length > 0) {
                                            hasMeals = true;
                                            break;
                                        }
                                    }
                                }

                                if (hasMeals) {
                                    // With one week the only entry is the requested week. With
                                    // three, index 1 is the middle, requested week, kept only when
                                    // it has meals itself. Other lengths are not cached.
                                    if (weeksCount == 1) {
                                        weekCache.put(cacheKey, menu.weeks[0]);
                                    } else if (weeksCount == 3 && menu.weeks.length == 3 && w == 1) {
                                        weekCache.put(cacheKey, menu.weeks[1]);
                                    }
                                }
                            }
                        }
                    }
                    return menu;
                }
                case EGERUP2: {
                    // The RFC 3339 adapter turns the day date strings into Date values; a null
                    // parse result throws here, and getMenu returns null.
                    RestaurantMenuManager.RestaurantMenuDTO egerupMenu = new Moshi.Builder().add(Date.class, new Rfc3339DateJsonAdapter().nullSafe()).build().adapter(RestaurantMenuManager.Egerup2MenuDTO.class).fromJson(json).toRestaurantMenuDTO();
                    if (egerupMenu != null) {
                        // toRestaurantMenuDTO never returns null, so the week is put into
                        // weekCache on each successful parse.
                        weekCache.put(cacheKey, egerupMenu.weeks[0]);
                    }
                    return egerupMenu;
                }
                case FOODIT: {
                    // Meals are the texts of "meal-text" elements under each weekList_ element; a
                    // missing list element leaves that day empty.
                    Element doc = Jsoup.parse(json);
                    menu = new RestaurantMenuManager.RestaurantMenuDTO();
                    boolean got = false;
                    if (doc != null) {
                        Calendar.getInstance();
                        menu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[1];
                        menu.weeks[0] = new RestaurantMenuManager.RestaurantMenuWeekDTO();
                        menu.weeks[0].days = new RestaurantMenuManager.RestaurantMenuDayDTO[5];
                        ArrayList<RestaurantMenuManager.RestaurantMenuMealDTO>[] weekMeals = new ArrayList[5];

                        for (int i = 0; i < 5; ++i) {
                            menu.weeks[0].days[i] = new RestaurantMenuManager.RestaurantMenuDayDTO();
                            weekMeals[i] = new ArrayList();
                        }

                        for (int i = 0; i < weekListNames.length; ++i) {
                            Element weekList = doc.getElementById(weekListNames[i]);
                            if (weekList != null) {
                                for (String mealStr : weekList.getElementsByClass("meal-text").eachText()) {
                                    RestaurantMenuManager.RestaurantMenuMealDTO meal = new RestaurantMenuManager.RestaurantMenuMealDTO();
                                    meal.value = mealStr;
                                    weekMeals[i].add(meal);
                                    got = true;
                                }
                            }
                        }

                        // Every day still has date 0 here, so each gets Monday plus i days. The
                        // calendar starts at the current time and only year, week and weekday are
                        // set, so the timestamp keeps the current time of day; e.g. i = 2 gives
                        // Wednesday of weekOfYear.
                        for (int i = 0; i < menu.weeks[0].days.length; ++i) {
                            if (menu.weeks[0].days[i].date == 0) {
                                Calendar mon = new GregorianCalendar(Locale.GERMANY);
                                mon.set(Calendar.YEAR, MainActivity.getSchoolYear(weekOfYear));
                                mon.set(Calendar.WEEK_OF_YEAR, weekOfYear);
                                mon.get(Calendar.WEEK_OF_YEAR);
                                // Calendar.MONDAY is 2, so i from 0 to 4 gives 2 to 6, Monday to
                                // Friday.
                                mon.set(Calendar.DAY_OF_WEEK, i + Calendar.MONDAY);
                                menu.weeks[0].days[i].date = (int) (mon.getTimeInMillis() / 1000L);
                            }
                        }

                        for (int i = 0; i < 5; ++i) {
                            menu.weeks[0].days[i].meals = weekMeals[i].toArray(new RestaurantMenuManager.RestaurantMenuMealDTO[weekMeals[i].size()]);
                        }
                    }

                    // got is set once any meal text was found, so pages with no meals are returned
                    // without being cached.
                    if (got && !noNetwork) {
                        weekCache.put(cacheKey, menu.weeks[0]);
                    }
                    return menu;
                }
                case MASHIE: {
                    RestaurantMenuManager.RestaurantMenuDTO icalMenu = new RestaurantMenuManager.RestaurantMenuDTO();
                    boolean got = false;
                    // first() gives the first calendar in the text, or null when none parses; in
                    // that case an empty menu with no weeks is returned.
                    ICalendar ical = Biweekly.parse(json).first();
                    if (ical != null) {
                        icalMenu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[1];
                        icalMenu.weeks[0] = new RestaurantMenuManager.RestaurantMenuWeekDTO();
                        icalMenu.weeks[0].days = new RestaurantMenuManager.RestaurantMenuDayDTO[5];
                        ArrayList<RestaurantMenuManager.RestaurantMenuMealDTO>[] weekMeals = new ArrayList[5];

                        for (int i = 0; i < 5; ++i) {
                            icalMenu.weeks[0].days[i] = new RestaurantMenuManager.RestaurantMenuDayDTO();
                            // Day dates are set before the events are read, using the same
                            // Monday-plus-i rule as FOODIT, current time of day included.
                            Calendar mon = new GregorianCalendar(Locale.GERMANY);
                            mon.set(Calendar.YEAR, MainActivity.getSchoolYear(weekOfYear));
                            mon.set(Calendar.WEEK_OF_YEAR, weekOfYear);
                            mon.get(Calendar.WEEK_OF_YEAR);
                            mon.set(Calendar.DAY_OF_WEEK, i + Calendar.MONDAY);
                            icalMenu.weeks[0].days[i].date = (int) (mon.getTimeInMillis() / 1000L);
                        }

                        Iterator eventIterator = ical.getEvents().iterator();

                        while (eventIterator.hasNext()) {
                            VEvent event = (VEvent) eventIterator.next();
                            Calendar mon = new GregorianCalendar(Locale.GERMANY);
                            mon.setTime(event.getDateStart().getValue().getRawComponents().toDate(mon));
                            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Monday gives 0, Friday
                            // 4 and Saturday 5, and Sunday gives (1 - 2) % 7 = -1, moved to 6, so
                            // weekend events fail the test below.
                            int dayOfWeek = (mon.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY) % 7;
                            if (dayOfWeek < 0) {
                                dayOfWeek += 7;
                            }

                            if (dayOfWeek < 5) {
                                ValuedProperty summary = event.getSummary();
                                ValuedProperty description = event.getDescription();
                                String text = null;
                                // The summary is preferred, and the description is used only when
                                // the summary is absent; each line of the text becomes one meal.
                                if (summary != null && summary.getValue() != null) {
                                    text = (String) summary.getValue();
                                } else if (description != null && description.getValue() != null) {
                                    text = (String) description.getValue();
                                }

                                // The event's own week number must equal weekOfYear, so events
                                // from other weeks in the feed are skipped; the year is not
                                // compared.
                                if (text != null && mon.get(Calendar.WEEK_OF_YEAR) == weekOfYear && dayOfWeek >= 0 && dayOfWeek <= 5) {
                                    for (String oneMeal : text.split("\n")) {
                                        // Lists are made only for days with meals, so a day with
                                        // no events keeps meals null instead of an empty array.
                                        if (weekMeals[dayOfWeek] == null) {
                                            weekMeals[dayOfWeek] = new ArrayList();
                                        }

                                        RestaurantMenuManager.RestaurantMenuMealDTO meal = new RestaurantMenuManager.RestaurantMenuMealDTO();
                                        meal.value = oneMeal;
                                        weekMeals[dayOfWeek].add(meal);
                                        got = true;
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < 5; ++i) {
                            if (weekMeals[i] != null) {
                                icalMenu.weeks[0].days[i].meals = weekMeals[i].toArray(new RestaurantMenuManager.RestaurantMenuMealDTO[weekMeals[i].size()]);
                            }
                        }
                    }

                    if (got && !noNetwork) {
                        weekCache.put(cacheKey, icalMenu.weeks[0]);
                    }
                    return icalMenu;
                }
                case AIVO: {
                    // The page is a printed menu in the last table body. Two passes run over its
                    // rows: the first only learns whether more than one category heading exists,
                    // and the second reads day headings and meal rows.
                    Element doc2 = Jsoup.parse(json);
                    RestaurantMenuManager.RestaurantMenuDTO htmlMenu = new RestaurantMenuManager.RestaurantMenuDTO();
                    boolean gotA = false;
                    if (doc2 != null) {
                        // Used only to find the weekday of each parsed heading date.
                        Calendar mon = Calendar.getInstance();
                        htmlMenu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[1];
                        htmlMenu.weeks[0] = new RestaurantMenuManager.RestaurantMenuWeekDTO();
                        htmlMenu.weeks[0].days = new RestaurantMenuManager.RestaurantMenuDayDTO[5];
                        ArrayList<RestaurantMenuManager.RestaurantMenuMealDTO>[] weekMeals = new ArrayList[5];

                        for (int i = 0; i < 5; ++i) {
                            htmlMenu.weeks[0].days[i] = new RestaurantMenuManager.RestaurantMenuDayDTO();
                            weekMeals[i] = new ArrayList();
                        }

                        // true when the menu has more than one category heading
                        boolean multipleCategories = false;
                        String category = null;
                        // last() gives null when the page has no tbody, and the resulting
                        // exception makes getMenu return null.
                        Elements rows = doc2.getElementsByTag("tbody").last().getElementsByTag("tr");

                        for (Element row : rows) {
                            if (row != null) {
                                Elements tds = row.getElementsByTag("td");
                                if (tds != null && tds.size() == 1) {
                                    Elements divs = tds.first().getElementsByTag("div");
                                    if (divs != null && divs.size() > 0) {
                                        String sDiv = divs.first().attr("style");
                                        // Single-cell rows whose div style has this grey colour
                                        // are category headings; the pass stops at the first
                                        // heading whose text differs from the one before.
                                        if (sDiv != null && sDiv.contains("#E0E0E0")) {
                                            String sStr = divs.first().text();
                                            if (category != null && !category.equals(sStr)) {
                                                multipleCategories = true;
                                                break;
                                            }

                                            category = sStr;
                                        }
                                    }
                                }
                            }
                        }

                        // dayOfWeekA counts day headings, starting at -1 before the first, and
                        // indexes weekMeals. Meals therefore go by the order of the headings,
                        // while each date goes to the weekday computed from its heading text.
                        int dayOfWeekA = -1;
                        String prefix = "";
                        rows = doc2.getElementsByTag("tbody").last().getElementsByTag("tr");

                        for (Element day : rows) {
                            if (day == null) {
                                continue;
                            }

                            Elements tds = day.getElementsByTag("td");
                            if (tds != null && tds.size() == 1) {
                                Elements divs = tds.first().getElementsByTag("div");
                                if (divs != null && divs.size() > 0) {
                                    String sDiv = divs.first().attr("style");
                                    // Day headings are single-cell rows with this colour, and
                                    // their text is a day name, a space and a date: "Monday
                                    // 2024-09-09" gives weekDate "2024-09-09".
                                    if (sDiv != null && sDiv.contains("#FFCC99")) {
                                        String dayStr = divs.first().text();
                                        String weekDate = dayStr.substring(dayStr.indexOf(' ') + 1);
                                        // A first heading that is not the requested Monday means
                                        // the reply covers another week, so an empty menu with no
                                        // weeks is returned and nothing is cached.
                                        if (dayOfWeekA == -1 && !weekDate.equals(mondateStr)) {
                                            return new RestaurantMenuManager.RestaurantMenuDTO();
                                        }

                                        // A heading whose date cannot be parsed throws, and
                                        // getMenu returns null.
                                        Date monDate = new SimpleDateFormat("yyyy-MM-dd").parse(weekDate);
                                        mon.setTime(monDate);
                                        int dayOfWeekA2 = (mon.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY) % 7;
                                        if (dayOfWeekA2 < 0) {
                                            dayOfWeekA2 += 7;
                                        }

                                        htmlMenu.weeks[0].days[dayOfWeekA2].date = (int) (monDate.getTime() / 1000L);
                                        ++dayOfWeekA;
                                        // The fifth heading brings the count to 4; a sixth makes
                                        // it 5 and ends the walk, so at most five days receive
                                        // meals.
                                        if (dayOfWeekA >= 5) {
                                            break;
                                        }

                                        prefix = "";
                                        continue;
                                    }

                                    // Category text becomes a prefix for the following meals, but
                                    // only when the first pass found several categories; the next
                                    // day heading clears it.
                                    if (sDiv != null && sDiv.contains("#E0E0E0") && multipleCategories) {
                                        prefix = divs.first().text() + ": ";
                                    }
                                }
                                continue;
                            }

                            // Two-cell rows after the first day heading become meals when the
                            // right cell has text that does not contain "ej fastställt" in any
                            // letter case.
                            if (tds != null && tds.size() == 2 && dayOfWeekA > -1 && !TextUtils.isEmpty(tds.last().text()) && !tds.last().text().toLowerCase().contains("ej fastställt")) {
                                String alt = tds.first().text();
                                if (alt != null) {
                                    // Trailing colons are stripped so the separator is not
                                    // doubled: left cell "Alt 1::" and right cell "Fish" with
                                    // prefix "Lunch: " give "Lunch: Alt 1: Fish".
                                    alt = alt.replaceAll(":+$", "");
                                }

                                RestaurantMenuManager.RestaurantMenuMealDTO meal = new RestaurantMenuManager.RestaurantMenuMealDTO();
                                meal.value = prefix + (TextUtils.isEmpty(alt) ? "" : alt + ": ") + tds.last().text();
                                weekMeals[dayOfWeekA].add(meal);
                                gotA = true;
                            }
                        }

                        int undatedDays = 0;

                        for (int z = 0; z < 5; ++z) {
                            if (htmlMenu.weeks[0].days[z].date == 0) {
                                ++undatedDays;
                            }
                        }

                        // No heading produced a date, so an empty menu with no weeks is returned.
                        if (undatedDays == 5) {
                            return new RestaurantMenuManager.RestaurantMenuDTO();
                        }

                        // days without a date get one derived from the nearest dated day
                        for (int z = 0; z < htmlMenu.weeks[0].days.length; ++z) {
                            if (htmlMenu.weeks[0].days[z].date == 0) {
                                for (int other = 0; other < 5; ++other) {
                                    if (z != other && htmlMenu.weeks[0].days[other].date > 0) {
                                        // other is scanned from 0, so the first dated day by index
                                        // is used, not the closest one: if day 0 has date D and
                                        // day 3 has none, day 3 gets D - (0 - 3) * 86400 = D plus
                                        // three days.
                                        htmlMenu.weeks[0].days[z].date = htmlMenu.weeks[0].days[other].date - (other - z) * 24 * 60 * 60;
                                        break;
                                    }
                                }
                            }
                        }

                        for (int z = 0; z < 5; ++z) {
                            htmlMenu.weeks[0].days[z].meals = weekMeals[z].toArray(new RestaurantMenuManager.RestaurantMenuMealDTO[weekMeals[z].size()]);
                        }
                    }

                    // Cached only when a meal row was found while online.
                    if (gotA && !noNetwork) {
                        weekCache.put(cacheKey, htmlMenu.weeks[0]);
                    }
                    return htmlMenu;
                }
                case MATILDA2: {
                    menu = new RestaurantMenuManager.RestaurantMenuDTO();
                    ArrayList<RestaurantMenuManager.RestaurantMenuMealDTO>[] weekMeals = new ArrayList[5];
                    // A null result, or a missing pageProps or meals list, returns a menu with no
                    // weeks.
                    RestaurantMenuManager.Matilda2RootDTO root = new Moshi.Builder().add(Date.class, new Rfc3339DateJsonAdapter().nullSafe()).build().adapter(RestaurantMenuManager.Matilda2RootDTO.class).fromJson(json);
                    if (root == null || root.pageProps == null || root.pageProps.meals == null) {
                        return menu;
                    }

                    List<RestaurantMenuManager.Matilda2MealDTO> matildaMeals = root.pageProps.meals;
                    // The pattern has no zone, so the date text is read in the device's default
                    // time zone.
                    DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    menu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[1];
                    menu.weeks[0] = new RestaurantMenuManager.RestaurantMenuWeekDTO();
                    menu.weeks[0].days = new RestaurantMenuManager.RestaurantMenuDayDTO[5];

                    // Unlike FOODIT and MASHIE, these dates are cut to local midnight, which the
                    // two-hour matching below relies on.
                    for (int i = 0; i < 5; ++i) {
                        menu.weeks[0].days[i] = new RestaurantMenuManager.RestaurantMenuDayDTO();
                        Calendar mon = new GregorianCalendar(Locale.GERMANY);
                        mon.set(Calendar.YEAR, MainActivity.getSchoolYear(weekOfYear));
                        mon.set(Calendar.WEEK_OF_YEAR, weekOfYear);
                        mon.get(Calendar.WEEK_OF_YEAR);
                        mon.set(Calendar.DAY_OF_WEEK, i + Calendar.MONDAY);
                        mon.set(Calendar.HOUR_OF_DAY, 0);
                        mon.set(Calendar.MINUTE, 0);
                        mon.set(Calendar.SECOND, 0);
                        menu.weeks[0].days[i].date = (int) (mon.getTimeInMillis() / 1000L);
                    }

                    // Every day is compared with every meal entry, and an entry counts for a day
                    // when its time lies within 7201 seconds of that day's midnight. Example: a
                    // Tuesday date ending "T01:00:00" is 3600 seconds after Tuesday midnight, a
                    // difference of -3600, so it lands on Tuesday. An unparsable date is logged
                    // and skipped.
                    for (int idx = 0; idx < 5; ++idx) {
                        for (RestaurantMenuManager.Matilda2MealDTO y : matildaMeals) {
                            if (y.date == null || y.date.isEmpty()) {
                                continue;
                            }

                            long dateMs;
                            try {
                                dateMs = isoDateFormat.parse(y.date).getTime() / 1000L;
                            } catch (Exception e) {
                                Common.logException(e);
                                continue;
                            }

                            long dowMs = menu.weeks[0].days[idx].date - dateMs;
                            if (dowMs >= -7201L && dowMs <= 7201L && y.courses != null) {
                                for (RestaurantMenuManager.Matilda2CourseDTO c : y.courses) {
                                    if (weekMeals[idx] == null) {
                                        weekMeals[idx] = new ArrayList();
                                    }

                                    String optionName = c.optionName != null ? c.optionName : "";
                                    String name = c.name != null ? c.name : "";
                                    // A non-empty option name becomes a prefix, as in "Vegetarian:
                                    // Lentil stew"; without one, the course name stands alone.
                                    if (!optionName.isEmpty()) {
                                        name = optionName + ": " + name;
                                    }

                                    RestaurantMenuManager.RestaurantMenuMealDTO meal = new RestaurantMenuManager.RestaurantMenuMealDTO();
                                    meal.value = name;
                                    weekMeals[idx].add(meal);
                                }
                            }
                        }
                    }

                    for (int i = 0; i < 5; ++i) {
                        if (weekMeals[i] != null) {
                            menu.weeks[0].days[i].meals = weekMeals[i].toArray(new RestaurantMenuManager.RestaurantMenuMealDTO[weekMeals[i].size()]);
                        }
                    }

                    // days[0].date is a local midnight after 1970, so this holds for any online
                    // reply that got this far, even one with no meals.
                    if (menu.weeks[0].days[0].date > 0 && !noNetwork) {
                        weekCache.put(cacheKey, menu.weeks[0]);
                    }
                    return menu;
                }
                case MATEO: {
                    menu = new RestaurantMenuManager.RestaurantMenuDTO();
                    ArrayList<RestaurantMenuManager.RestaurantMenuMealDTO>[] weekMeals = new ArrayList[5];
                    // The reply must be a JSON array of days; null or an empty array returns a
                    // menu with no weeks.
                    RestaurantMenuManager.MateoRootDTO[] mateoDays = new Moshi.Builder().add(Date.class, new Rfc3339DateJsonAdapter().nullSafe()).build().adapter(RestaurantMenuManager.MateoRootDTO[].class).fromJson(json);
                    if (mateoDays == null || mateoDays.length < 1) {
                        return menu;
                    }

                    // The 'Z' is matched as a literal character, so the time is read in the
                    // device's default zone rather than as UTC.
                    DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    menu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[1];
                    menu.weeks[0] = new RestaurantMenuManager.RestaurantMenuWeekDTO();
                    menu.weeks[0].days = new RestaurantMenuManager.RestaurantMenuDayDTO[5];

                    for (int i = 0; i < 5; ++i) {
                        menu.weeks[0].days[i] = new RestaurantMenuManager.RestaurantMenuDayDTO();
                        Calendar mon = new GregorianCalendar(Locale.GERMANY);
                        mon.set(Calendar.YEAR, MainActivity.getSchoolYear(weekOfYear));
                        mon.set(Calendar.WEEK_OF_YEAR, weekOfYear);
                        mon.get(Calendar.WEEK_OF_YEAR);
                        mon.set(Calendar.DAY_OF_WEEK, i + Calendar.MONDAY);
                        mon.set(Calendar.HOUR_OF_DAY, 0);
                        mon.set(Calendar.MINUTE, 0);
                        mon.set(Calendar.SECOND, 0);
                        menu.weeks[0].days[i].date = (int) (mon.getTimeInMillis() / 1000L);
                    }

                    // Entry i is compared only with weekday i, so the array's order decides which
                    // day it can fill; it is kept when it lies within 7201 seconds of that day's
                    // midnight.
                    for (int i = 0; i < mateoDays.length; ++i) {
                        if (mateoDays[i].date == null || mateoDays[i].date.isEmpty()) {
                            continue;
                        }

                        long dateMs;
                        try {
                            dateMs = sdf2.parse(mateoDays[i].date).getTime() / 1000L;
                        } catch (Exception e) {
                            Common.logException(e);
                            continue;
                        }

                        long dowMs = menu.weeks[0].days[i].date - dateMs;
                        if (dowMs >= -7201L && dowMs <= 7201L) {
                            for (RestaurantMenuManager.MateoMealDTO k : mateoDays[i].meals) {
                                if (weekMeals[i] == null) {
                                    weekMeals[i] = new ArrayList();
                                }

                                String mealName = k.name;
                                // Categories and then allergens are added in parentheses: name
                                // "Soup" with categories [Veg] and allergens [Milk, Egg] gives
                                // "Soup (Veg) (Milk, Egg)".
                                if (k.categories != null && !k.categories.isEmpty()) {
                                    mealName = mealName + " (" + String.join(", ", k.categories) + ")";
                                }

                                if (k.allergens != null && !k.allergens.isEmpty()) {
                                    mealName = mealName + " (" + String.join(", ", k.allergens) + ")";
                                }

                                RestaurantMenuManager.RestaurantMenuMealDTO meal = new RestaurantMenuManager.RestaurantMenuMealDTO();
                                meal.value = mealName;
                                weekMeals[i].add(meal);
                            }
                        }
                    }

                    for (int i = 0; i < 5; ++i) {
                        if (weekMeals[i] != null) {
                            menu.weeks[0].days[i].meals = weekMeals[i].toArray(new RestaurantMenuManager.RestaurantMenuMealDTO[weekMeals[i].size()]);
                        }
                    }

                    if (menu.weeks[0].days[0].date > 0 && !noNetwork) {
                        weekCache.put(cacheKey, menu.weeks[0]);
                    }
                    return menu;
                }
                case MENUGO: {
                    menu = new RestaurantMenuManager.RestaurantMenuDTO();
                    ArrayList<RestaurantMenuManager.RestaurantMenuMealDTO>[] weekMeals = new ArrayList[5];
                    RestaurantMenuManager.MenugoRootDTO root = new Moshi.Builder().add(Date.class, new Rfc3339DateJsonAdapter().nullSafe()).build().adapter(RestaurantMenuManager.MenugoRootDTO.class).fromJson(json);
                    // Any missing level, or an empty date list, returns a menu with no weeks.
                    if (root == null || root.CacheObjekt == null || root.CacheObjekt.DatumObjekt == null || root.CacheObjekt.DatumObjekt.isEmpty()) {
                        return menu;
                    }

                    DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    menu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[1];
                    menu.weeks[0] = new RestaurantMenuManager.RestaurantMenuWeekDTO();
                    menu.weeks[0].days = new RestaurantMenuManager.RestaurantMenuDayDTO[5];

                    for (int i = 0; i < 5; ++i) {
                        menu.weeks[0].days[i] = new RestaurantMenuManager.RestaurantMenuDayDTO();
                        Calendar mon = new GregorianCalendar(Locale.GERMANY);
                        mon.set(Calendar.YEAR, MainActivity.getSchoolYear(weekOfYear));
                        mon.set(Calendar.WEEK_OF_YEAR, weekOfYear);
                        mon.get(Calendar.WEEK_OF_YEAR);
                        mon.set(Calendar.DAY_OF_WEEK, i + Calendar.MONDAY);
                        mon.set(Calendar.HOUR_OF_DAY, 0);
                        mon.set(Calendar.MINUTE, 0);
                        mon.set(Calendar.SECOND, 0);
                        menu.weeks[0].days[i].date = (int) (mon.getTimeInMillis() / 1000L);
                    }

                    // Unlike MATEO, each dated entry is compared with all five days. A
                    // "yyyy-MM-dd" date parses to local midnight, so its own weekday gives a
                    // difference of 0, and dates outside the week match no day.
                    for (int i = 0; i < root.CacheObjekt.DatumObjekt.size(); ++i) {
                        String dstr = root.CacheObjekt.DatumObjekt.get(i).Datum;
                        if (dstr == null || dstr.isEmpty()) {
                            continue;
                        }

                        long dateMs;
                        try {
                            dateMs = sdf2.parse(dstr).getTime() / 1000L;
                        } catch (Exception e) {
                            Common.logException(e);
                            continue;
                        }

                        for (int d = 0; d < 5; ++d) {
                            long dowMs = menu.weeks[0].days[d].date - dateMs;
                            if (dowMs >= -7201L && dowMs <= 7201L) {
                                for (RestaurantMenuManager.MenugoMatrattDTO mlt : root.CacheObjekt.DatumObjekt.get(i).Matratt) {
                                    if (weekMeals[d] == null) {
                                        weekMeals[d] = new ArrayList();
                                    }

                                    String mealName = mlt.Namn;
                                    // Food groups follow the dish name in parentheses, joined by
                                    // commas.
                                    if (mlt.Matgrupp != null && !mlt.Matgrupp.isEmpty()) {
                                        mealName = mealName + " (" + String.join(", ", mlt.Matgrupp) + ")";
                                    }

                                    RestaurantMenuManager.RestaurantMenuMealDTO meal = new RestaurantMenuManager.RestaurantMenuMealDTO();
                                    meal.value = mealName;
                                    weekMeals[d].add(meal);
                                }
                            }
                        }
                    }

                    for (int i = 0; i < 5; ++i) {
                        if (weekMeals[i] != null) {
                            menu.weeks[0].days[i].meals = weekMeals[i].toArray(new RestaurantMenuManager.RestaurantMenuMealDTO[weekMeals[i].size()]);
                        }
                    }

                    if (menu.weeks[0].days[0].date > 0 && !noNetwork) {
                        weekCache.put(cacheKey, menu.weeks[0]);
                    }
                    return menu;
                }
                case SKOLMAT: {
                    // Day blocks are the flex divs directly inside the "space-y-10" container. The
                    // weekday comes from a name span, the date from a time element and the meals
                    // from the first paragraph.
                    Element doc = Jsoup.parse(json);
                    menu = new RestaurantMenuManager.RestaurantMenuDTO();
                    RestaurantMenuManager.RestaurantMenuWeekDTO weekTmp = new RestaurantMenuManager.RestaurantMenuWeekDTO();
                    menu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[1];
                    menu.weeks[0] = weekTmp;
                    weekTmp.days = new RestaurantMenuManager.RestaurantMenuDayDTO[5];
                    ArrayList<RestaurantMenuManager.RestaurantMenuMealDTO>[] weekMeals = new ArrayList[5];

                    for (int i = 0; i < 5; ++i) {
                        weekTmp.days[i] = new RestaurantMenuManager.RestaurantMenuDayDTO();
                        weekMeals[i] = new ArrayList();
                    }

                    Elements days = doc.select("div.space-y-10 > div.flex");

                    for (Element day : days) {
                        Element dayName = day.selectFirst("span.block.text-lg");
                        if (dayName == null) {
                            continue;
                        }

                        // Lower-casing uses the default locale. The name is matched against
                        // day-name stems in the order shown, and a block that matches none of them
                        // is skipped.
                        String dayNameStr = dayName.text().trim().toLowerCase().trim();
                        int dayOfWeek;
                        if (dayNameStr.contains("mån")) {
                            dayOfWeek = 0;
                        } else if (dayNameStr.contains("tis")) {
                            dayOfWeek = 1;
                        } else if (dayNameStr.contains("ons")) {
                            dayOfWeek = 2;
                        } else if (dayNameStr.contains("tor")) {
                            dayOfWeek = 3;
                        } else {
                            if (!dayNameStr.contains("fre")) {
                                continue;
                            }

                            dayOfWeek = 4;
                        }

                        Node dateEl = day.selectFirst("time[datetime]");
                        if (dateEl != null) {
                            String dateStr = dateEl.attr("datetime").trim();
                            if (!dateStr.isEmpty()) {
                                try {
                                    DateFormat sdfk = new SimpleDateFormat("yyyy-MM-dd");
                                    Date dayDate = sdfk.parse(dateStr);
                                    weekTmp.days[dayOfWeek].date = (int) (dayDate.getTime() / 1000L);
                                } catch (ParseException e) {
                                    // the day keeps no date when it cannot be parsed
                                }
                            }
                        }

                        Element mealsP = day.selectFirst("p");
                        if (mealsP != null) {
                            // Line breaks in the paragraph's HTML split the meals; each line is
                            // trimmed and its entities unescaped, so "Fish &amp; chips<br>Soup"
                            // gives "Fish & chips" and "Soup". Other inline tags stay in the text.
                            String[] lines = mealsP.html().replace("<br>", "\n").replace("<br/>", "\n").replace("<br />", "\n").split("\n");

                            for (String line : lines) {
                                String mealStr = line.trim();
                                if (!mealStr.isEmpty()) {
                                    RestaurantMenuManager.RestaurantMenuMealDTO mealOut = new RestaurantMenuManager.RestaurantMenuMealDTO();
                                    mealOut.value = Parser.unescapeEntities(mealStr, false);
                                    weekMeals[dayOfWeek].add(mealOut);
                                }
                            }
                        }
                    }

                    // Meal arrays are set only when some day has meals; otherwise the week is
                    // returned with each day's meals null.
                    boolean gotK = false;

                    for (int i = 0; i < 5; ++i) {
                        if (!weekMeals[i].isEmpty()) {
                            gotK = true;
                            break;
                        }
                    }

                    if (gotK) {
                        for (int i = 0; i < 5; ++i) {
                            weekTmp.days[i].meals = weekMeals[i].toArray(new RestaurantMenuManager.RestaurantMenuMealDTO[0]);
                        }

                        // Cached whenever at least one day has meals.
                        weekCache.put(cacheKey, weekTmp);
                    }
                    return menu;
                }
                default:
                    return null;
            }
        } catch (Exception e) {
            Common.logException(e);
            return null;
        } finally {
            // Runs on every exit, returns included. The map keeps insertion order, and a put for
            // an existing key does not move it, so the entries put longest ago go first: with five
            // entries, the first two are removed. Iterating a synchronized map needs a block on
            // the map itself.
            if (weekCache.size() > 3) {
                lock.lock();

                try {
                    synchronized (weekCache) {
                        while (weekCache.size() > 3) {
                            weekCache.remove(weekCache.keySet().iterator().next());
                        }
                    }
                } catch (Exception e) {
                    Common.logException(e);
                } finally {
                    lock.unlock();
                }
            }

            // Released last, so a waiting caller for this key finds an already trimmed cache.
            keyLock.unlock();
        }
    }

    /**
     * Picks the type with the same tests as getMenu but reads no detail map, so a type is returned
     * even when the source's own entry is missing. Returns null when the school is not in the
     * directory or on an exception.
     */
    public static RestaurantMenuManager.RestaurantType getRestaurantType(Context context, School school) {
        if (!hasRestaurant(context, school)) {
            return null;
        } else {
            try {
                RestaurantMenuManager.RestaurantType type = RestaurantMenuManager.RestaurantType.EGERUP2;
                Egerup2RestaurantDTO egerupRest = egerup2Restaurants.get((school.guid != null && !school.guid.equals("") ? school.guid : Integer.toString(school.id)) + (school.rExt != null ? school.rExt : ""));
                String sid = egerupRest != null ? egerupRest.id : null;
                // The anchors change nothing under matches(), which already needs the whole
                // string, so both methods accept the same ids.
                if (sid != null && sid.length() < 16 && sid.matches("^[0-9]+$")) {
                    type = RestaurantMenuManager.RestaurantType.EGERUP;
                }

                if (Objects.equals(sid, "7011111100105119")) {
                    return RestaurantMenuManager.RestaurantType.FOODIT;
                } else if (Objects.equals(sid, "7011111100105117")) {
                    return RestaurantMenuManager.RestaurantType.MASHIE;
                } else if (!Objects.equals(sid, "7011111100105120") && !Objects.equals(sid, "7011111100105121")) {
                    if (Objects.equals(sid, "7011111100105122")) {
                        return RestaurantMenuManager.RestaurantType.MATILDA2;
                    } else if (Objects.equals(sid, "7011111100105123")) {
                        return RestaurantMenuManager.RestaurantType.MATEO;
                    } else if (Objects.equals(sid, "7011111100105124")) {
                        return RestaurantMenuManager.RestaurantType.MENUGO;
                    } else if (Objects.equals(sid, "7011111100105125")) {
                        return RestaurantMenuManager.RestaurantType.SKOLMAT;
                    } else {
                        return Objects.equals(sid, "7011111100105118") ? RestaurantMenuManager.RestaurantType.CUSTOM : type;
                    }
                } else {
                    return RestaurantMenuManager.RestaurantType.AIVO;
                }
            } catch (Exception e) {
                Common.logException(e);
                return null;
            }
        }
    }

    /**
     * Loads the directory first; with isSilent false, the download happens only while nothing is
     * loaded yet. It then checks the same key that getMenu builds.
     */
    public static boolean hasRestaurant(Context context, School school) {
        loadRestaurants(context, false);
        return egerup2Restaurants.get((school.guid != null && !school.guid.equals("") ? school.guid : Integer.toString(school.id)) + (school.rExt != null ? school.rExt : "")) != null;
    }

    /**
     * isSilent is passed as both flags, so a silent load always downloads and sends no
     * If-Modified-Since header.
     */
    static void loadRestaurants(Context context, boolean isSilent) {
        fetchRestaurants(context, isSilent, isSilent);
    }

    /**
     * Downloads the directory with a conditional request from the first host, falls back to a
     * second host on any exception, and falls back to the saved file when both fail. A fresh body
     * replaces every static map and is saved with its Last-Modified time for the next conditional
     * request.
     */
    static void fetchRestaurants(Context context, boolean isSilent, boolean forceFetch) {
        if (isSilent || !restaurantsLoaded || egerup2Restaurants == null) {
            RestaurantsDTO restaurants = null;
            boolean loadOK = false;

            try {
                String lastModStr = null;
                if (!forceFetch) {
                    // The saved time is sent back unless forceFetch is set.
                    lastModStr = Common.readLastModified(context, "c_restaurants_v6.info");
                }

                String body = null;
                String lastMod = null;

                try {
                    Request.Builder request = (new Request.Builder()).url("https://objects.dc-sto1.glesys.net/example/app/restaurants_v6.json");
                    if (lastModStr != null) {
                        request.header("If-Modified-Since", lastModStr);
                    }

                    Request request2 = request.get().build();
                    Response response = DataFetcher.executeRequest(context, DataFetcher.getDefaultClient(), request2);
                    // 304 means the directory is unchanged, so the maps already loaded or the
                    // saved copy are used; if neither is available, the request is sent again
                    // without the header to get the full body.
                    if (response.code() == 304 && !loadRestaurantsFromCache(context, false)) {
                        request.removeHeader("If-Modified-Since");
                        request2 = request.get().build();
                        response = DataFetcher.executeRequest(context, DataFetcher.getDefaultClient(), request2);
                    }

                    // After a 304 that was served from memory or the file, restaurants stays null,
                    // and the early return below keeps those maps.
                    if (response.code() != 304) {
                        body = response.body().string();
                        lastMod = response.header("Last-Modified");
                        restaurants = new Moshi.Builder().build().adapter(RestaurantsDTO.class).fromJson(body);
                    }
                } catch (Exception e) {
                    Common.logException(e);

                    try {
                        Request.Builder request = (new Request.Builder()).url("https://app.example/restaurants_v6.json");
                        if (!forceFetch && lastModStr != null) {
                            request.header("If-Modified-Since", lastModStr);
                        }

                        Request request2 = request.get().build();
                        Response response = DataFetcher.executeRequest(context, DataFetcher.getAppServerClient(), request2);
                        if (response.code() == 304 && !loadRestaurantsFromCache(context, false)) {
                            request.removeHeader("If-Modified-Since");
                            request2 = request.get().build();
                            response = DataFetcher.executeRequest(context, DataFetcher.getAppServerClient(), request2);
                        }

                        if (response.code() != 304) {
                            body = response.body().string();
                            lastMod = response.header("Last-Modified");
                            restaurants = new Moshi.Builder().build().adapter(RestaurantsDTO.class).fromJson(body);
                        }
                    } catch (Exception e2) {
                        Common.logException(e2);
                        // With both hosts failing, the saved file is the last source; the method
                        // returns here whether or not that file loads.
                        loadRestaurantsFromCache(context, false);
                        return;
                    }
                }

                // Also reached when the body parses to JSON null.
                if (restaurants == null) {
                    return;
                }

                // All maps are replaced together from one reply, so they never mix two versions of
                // the directory.
                egerup2Restaurants = restaurants.S;
                foodItRestaurants = restaurants.G;
                mashieRestaurants = restaurants.M;
                aivoRestaurants = restaurants.A;
                matilda2Restaurants = restaurants.N;
                mateoRestaurants = restaurants.T;
                menugoRestaurants = restaurants.U;
                skolmatRestaurants = restaurants.K;
                customRestaurants = restaurants.C;
                restaurantInfo = restaurants.info;
                loadOK = true;
                // Bodies of 2048 characters or fewer are not saved, which matches the size test
                // loadRestaurantsFromCache applies when reading.
                if (body != null && body.length() > 2048) {
                    try {
                        File infoFile = new File(context.getFilesDir(), "c_restaurants_v6.info");
                        File cacheFile = new File(context.getFilesDir(), "c_restaurants_v6.json");
                        if (!infoFile.exists()) {
                            infoFile.createNewFile();
                        }

                        if (!cacheFile.exists()) {
                            cacheFile.createNewFile();
                        }

                        PrintWriter out = new PrintWriter(cacheFile);
                        out.write(body);
                        out.flush();
                        out.close();
                        out = new PrintWriter(infoFile);
                        // The Last-Modified header is stored as seconds since the epoch.
                        out.write(String.valueOf(Common.parseHttpDate(lastMod) / 1000L));
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        Common.logException(e);
                    }
                }
            } catch (Exception e) {
                Common.logException(e);
            }

            // loadOK is set only after a fresh parse, so only then can the loaded flag be set
            // here; otherwise the next call tries again.
            if (egerup2Restaurants != null && egerup2Restaurants.size() > 0 && loadOK) {
                restaurantsLoaded = true;
            }

        }
    }

    static boolean isLoaded() {
        return restaurantsLoaded;
    }

    /**
     * Returns true at once when already loaded and forceReload is false. Otherwise it reads the
     * saved directory if it is larger than 2048 bytes, and returns true only when it holds at
     * least one school; the maps are replaced even when the result turns out false.
     */
    static boolean loadRestaurantsFromCache(Context context, boolean forceReload) {
        if (restaurantsLoaded && !forceReload) {
            return true;
        } else {
            File cacheFile = new File(context.getFilesDir(), "c_restaurants_v6.json");

            try {
                if (cacheFile.isFile() && cacheFile.length() > 2048L) {
                    Scanner s = new Scanner(cacheFile);
                    String json = s.useDelimiter("\\A").next();
                    s.close();
                    RestaurantsDTO restaurants = new Moshi.Builder().build().adapter(RestaurantsDTO.class).fromJson(json);
                    egerup2Restaurants = restaurants.S;
                    mashieRestaurants = restaurants.M;
                    foodItRestaurants = restaurants.G;
                    aivoRestaurants = restaurants.A;
                    matilda2Restaurants = restaurants.N;
                    mateoRestaurants = restaurants.T;
                    menugoRestaurants = restaurants.U;
                    skolmatRestaurants = restaurants.K;
                    customRestaurants = restaurants.C;
                    restaurantInfo = restaurants.info;
                    if (egerup2Restaurants != null && egerup2Restaurants.size() > 0) {
                        restaurantsLoaded = true;
                        return true;
                    }
                }
            } catch (Exception e) {
                Common.logException(e);
            }

            return false;
        }
    }

    /**
     * JSON root of the directory. Moshi maps each JSON key to the field of the same name, and both
     * loaders copy each map field to the static map with the same value type, and info to
     * restaurantInfo.
     */
    private static class RestaurantsDTO {
        Map<String, AivoRestaurantDTO> A;
        Map<String, CustomRestaurantDTO> C;
        Map<String, FooditRestaurantDTO> G;
        Map<String, SkolmatRestaurantDTO> K;
        Map<String, MashieRestaurantDTO> M;
        Map<String, Matilda2RestaurantDTO> N;
        Map<String, Egerup2RestaurantDTO> S;
        Map<String, MateoRestaurantDTO> T;
        Map<String, MenugoRestaurantDTO> U;
        RestaurantMenuManager.InfoDTO info;
    }

    /**
     * Holds directory-wide settings; headersE2 supplies the headers added to every EGERUP2
     * request.
     */
    private static class InfoDTO {
        public Map<String, String> headersE2;
    }

    /**
     * Chosen from the directory entry's id. EGERUP and CUSTOM replies arrive already in
     * RestaurantMenuDTO form, while every other type is parsed by its own case in getMenu.
     */
    public enum RestaurantType {
        EGERUP,
        EGERUP2,
        FOODIT,
        MASHIE,
        AIVO,
        MATILDA2,
        MATEO,
        MENUGO,
        SKOLMAT,
        CUSTOM
    }

    /**
     * _isEgerup is set only for weeks from EGERUP and CUSTOM replies. The types built from page,
     * feed or day data give five days, Monday to Friday, and EGERUP2 gives one day per entry in
     * the reply.
     */
    public static class RestaurantMenuWeekDTO {
        public boolean _isEgerup;
        public RestaurantMenuManager.RestaurantMenuDayDTO[] days;
    }

    /**
     * weeks is null when a parser returned early with nothing usable, and single slots can be null
     * in an offline three-week menu.
     */
    public static class RestaurantMenuDTO {
        public RestaurantMenuManager.RestaurantMenuWeekDTO[] weeks;
    }

    /**
     * date is in seconds since the epoch, and meals may be null for a day with nothing found.
     * reason is filled only by EGERUP2, for a cancelled day without meals.
     */
    public static class RestaurantMenuDayDTO {
        public int date;
        public RestaurantMenuManager.RestaurantMenuMealDTO[] meals;
        public String reason;
    }

    public static class RestaurantMenuMealDTO {
        public String value;
    }

    public static class Egerup2MenuDTO {
        public RestaurantMenuManager.Egerup2SchoolDTO School;
        public RestaurantMenuManager.Egerup2WeekStateDTO WeekState;
        public String id;
        public String name;

        /**
         * Always returns one week; without WeekState it is an empty week whose days is null.
         */
        public RestaurantMenuManager.RestaurantMenuDTO toRestaurantMenuDTO() {
            RestaurantMenuManager.RestaurantMenuDTO menu = new RestaurantMenuManager.RestaurantMenuDTO();
            menu.weeks = new RestaurantMenuManager.RestaurantMenuWeekDTO[1];
            if (this.WeekState != null) {
                menu.weeks[0] = this.WeekState.toRestaurantMenuWeekDTO();
            } else {
                menu.weeks[0] = new RestaurantMenuManager.RestaurantMenuWeekDTO();
            }

            return menu;
        }
    }

    public static class Matilda2RootDTO {
        public RestaurantMenuManager.Matilda2PagePropsDTO pageProps;
    }

    public static class Matilda2PagePropsDTO {
        public List<RestaurantMenuManager.Matilda2MealDTO> meals;
    }

    public static class Matilda2MealDTO {
        public List<RestaurantMenuManager.Matilda2CourseDTO> courses;
        /**
         * Read with a zone-less ISO pattern, in the device's default zone.
         */
        public String date;
    }

    public static class Matilda2CourseDTO {
        public String name;
        /**
         * When non-empty, it is put before the course name, followed by ": ".
         */
        public String optionName;
    }

    public static class MateoRootDTO {
        /**
         * Parsed with a literal Z, so it is read in the default zone.
         */
        public String date;
        public String deviation;
        public List<RestaurantMenuManager.MateoMealDTO> meals;
    }

    public static class MateoMealDTO {
        public List<String> allergens;
        public List<String> categories;
        public String description;
        public Object image;
        public String name;
        public String type;
    }

    public static class MenugoRootDTO {
        public RestaurantMenuManager.MenugoCacheObjektDTO CacheObjekt;
    }

    public static class MenugoCacheObjektDTO {
        public List<RestaurantMenuManager.MenugoDatumObjektDTO> DatumObjekt;
    }

    public static class MenugoDatumObjektDTO {
        public String Datum;
        /**
         * Maps the JSON key "Maträtt" to this field.
         */
        @Json(
                name = "Maträtt"
        )
        public List<RestaurantMenuManager.MenugoMatrattDTO> Matratt;
    }

    public static class MenugoMatrattDTO {
        public List<String> Matgrupp;
        public String Namn;
    }

    public static class Egerup2MealDTO {
        public String id;
        public String name;

        /**
         * Only the name is kept; id is dropped.
         */
        public RestaurantMenuManager.RestaurantMenuMealDTO toRestaurantMenuMealDTO() {
            RestaurantMenuManager.RestaurantMenuMealDTO meal = new RestaurantMenuManager.RestaurantMenuMealDTO();
            meal.value = this.name;
            return meal;
        }
    }

    public static class Egerup2DayDTO {
        public List<RestaurantMenuManager.Egerup2MealDTO> Meals;
        public String cancelled;
        public Date date;
        public String id;

        /**
         * date must be present, or the exception makes getMenu return null. With two meals and
         * cancelled "Closed", the array has three entries and the last is "Closed". With no meals,
         * the text goes to reason and meals stays null.
         */
        public RestaurantMenuManager.RestaurantMenuDayDTO toRestaurantMenuDayDTO() {
            RestaurantMenuManager.RestaurantMenuDayDTO day = new RestaurantMenuManager.RestaurantMenuDayDTO();
            day.date = (int) (this.date.getTime() / 1000L);
            if (this.Meals != null && !this.Meals.isEmpty()) {
                // one extra slot holds the cancellation note
                day.meals = new RestaurantMenuManager.RestaurantMenuMealDTO[this.Meals.size() + (this.cancelled != null ? 1 : 0)];

                for (int i = 0; i < this.Meals.size(); ++i) {
                    day.meals[i] = this.Meals.get(i).toRestaurantMenuMealDTO();
                }
            }

            if (this.cancelled != null) {
                if (this.Meals != null && !this.Meals.isEmpty()) {
                    day.meals[day.meals.length - 1] = new RestaurantMenuManager.RestaurantMenuMealDTO();
                    day.meals[day.meals.length - 1].value = this.cancelled;
                } else {
                    day.reason = this.cancelled;
                }
            }

            return day;
        }
    }

    public static class Egerup2WeekStateDTO {
        public List<RestaurantMenuManager.Egerup2DayDTO> Days;
        public String id;
        public int week;

        /**
         * One day per entry, in reply order, so a week is not padded to five days; Days must be
         * non-null.
         */
        public RestaurantMenuManager.RestaurantMenuWeekDTO toRestaurantMenuWeekDTO() {
            RestaurantMenuManager.RestaurantMenuWeekDTO week = new RestaurantMenuManager.RestaurantMenuWeekDTO();
            week.days = new RestaurantMenuManager.RestaurantMenuDayDTO[this.Days.size()];

            for (int i = 0; i < this.Days.size(); ++i) {
                week.days[i] = this.Days.get(i).toRestaurantMenuDayDTO();
            }

            return week;
        }
    }

    public static class Egerup2SchoolDTO {
        public String id;
        public String name;
    }

    public static class FooditMenuRowDTO {
        public String MealName;
        public String ServingDateStr;
    }

    public static class FooditDTO {
        public RestaurantMenuManager.FooditMenuRowDTO[] MenuRows;
    }
}
