/*
 * Runs the main timetable screen. It restores the saved selection and favourites from prefs.xml,
 * then starts the first-launch or normal loading thread; once the catalogues are in, setUpPagers
 * builds the week pager, whose tabs run through the school year from week 27, and a five-page
 * weekday pager that is visible only in day mode. Picks from the source dialog or the favourites
 * sheet go through onSourceSelected, which updates the static selection, saves it, and then either
 * starts the first load or posts a redraw. In day mode a one-minute timer posts clock ticks.
 * Static helpers convert between tab positions and ISO week numbers using weekCount.
 */
package com.elvitra.skolschema;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main screen: the week pager (one WeekFragment per week of the school year) and the day pager
 * (one DayFragment per weekday). The selection and flags live in static fields that the fragments
 * read; redraws reach the fragments through EventBus.
 */
public class MainActivity extends BaseActivity implements SourceDialogFragment.SourceDialogListener {

    // Weeks from this one on belong to the autumn term, the lower ones to the spring term.
    private static final int FIRST_AUTUMN_WEEK = 27;
    // Number of weekday tabs in the day pager, Monday to Friday.
    private static final int DAY_COUNT = 5;

    /**
     * Set as the first step of onCreate; hasCachedWeek skips its settings checks while this is
     * still null.
     */
    static SharedPreferences defaultPrefs;
    static String county;
    /**
     * A placeholder school named "-" with id -1 stands for no selection; restoreSettings puts the
     * same placeholder back when nothing valid is saved.
     */
    static School selectedSchool = new School("-", -1);
    static ListDataItemDTO selectedItem;
    /**
     * Never null after a selection: onSourceSelected and restoreSettings turn a missing signature
     * into the empty string.
     */
    static String signature = "";
    static String signatureAlias = "";
    static int signatureMode = 0;
    /**
     * A mutable list restored from prefs.xml; each change here is followed by saveSettings and
     * refreshFavouriteGroups, so the stored copy and the sheet match it.
     */
    static List<Favourite> favourites;
    /**
     * The last snackbar shown by the favourites actions, kept so that onDestroy can dismiss it.
     */
    static Snackbar snackbar;
    /**
     * Cleared whenever a new source is chosen.
     */
    static boolean needsSync = false;
    static boolean restaurantMode = false;
    static boolean restaurantMenuFound = false;
    /**
     * True until a school and a signature are restored or chosen; it decides between the
     * first-launch path and normal loading in onCreate, and it reaches the source dialog as
     * firstLaunch.
     */
    static boolean noSchool = true;
    static boolean newFavsDesign = false;
    static boolean newTabsDesign = false;
    /**
     * The number of week tabs; 52 holds only until onCreate replaces it with getWeekCount, and the
     * position and week conversions wrap modulo this value.
     */
    static int weekCount = 52;
    static TabLayout tabLayout;
    static TabLayout xrTabLayout;
    static MyBottomSheetBehavior favouritesSheet;
    static View.OnTouchListener sheetTouchListener;
    /**
     * Dismissed in onDestroy if it is still showing.
     */
    static Dialog loadingDialog;

    // Application context for the cache look-ups of the static helpers.
    private static Context appContext;

    /**
     * True while the source dialog is open; it is set only after show succeeds and cleared by
     * onSourceDismissed, so the menu item does nothing in the meantime.
     */
    final AtomicBoolean dialogShowing = new AtomicBoolean(false);
    ViewPagerFixed weekPager;
    ViewPagerFixed xrPager;
    View adView;
    int viewType = 1;
    /**
     * The ISO week the day pages show, taken from SSetXRWeekEvent; null until the first such event
     * and reset on each new selection.
     */
    Integer selectedWeek;

    /**
     * Toggled from the menu; it controls which pager is visible and whether the clock timer runs.
     */
    private boolean dayMode = false;
    /**
     * Null until setUpPagers runs for the first time; several methods check it to tell whether the
     * pagers exist yet.
     */
    private WeekPagerAdapter weekPagerAdapter;
    /**
     * The force_update_id seen at the last check; a different value in onResume starts a full
     * reload.
     */
    private String forceUpdateId;
    private boolean idAsTitle;
    /**
     * Calls postMiniRefresh once a minute while day mode is on and the activity is resumed.
     */
    private TimedHandlerUtil miniRefreshTimer;
    /**
     * The weekday of the previous tick, or -1 before the first tick, so the first tick never
     * reports a day change.
     */
    private int lastMiniRefreshWeekday = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before the theme is chosen, because the theme comes from app_theme.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme must be set before the views are inflated. Any value starting with "DARK"
        // selects the dark theme.
        if (defaultPrefs.getString("app_theme", "STANDARD").startsWith("DARK")) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        // The application context rather than this activity, so the static cache helpers do not
        // hold on to a destroyed screen.
        appContext = getApplicationContext();

        restoreSettings();
        // Fixed for the lifetime of this instance; positionToWeek and weekToPosition depend on it,
        // so it is set before any pager or tab title is created.
        weekCount = getWeekCount();
        forceUpdateId = defaultPrefs.getString("force_update_id", "");
        idAsTitle = defaultPrefs.getBoolean("id_as_title", false);
        ((Skolschema) getApplication()).setCookieAccepted(getSharedPreferences("prefs_c", MODE_PRIVATE).getBoolean("agreed", false));

        setContentView(R.layout.activity_main);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        Common.applyWindowInsets(findViewById(R.id.main_content), appBarLayout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = findViewById(R.id.tabs);
        xrTabLayout = findViewById(R.id.xr_tabs);
        weekPager = findViewById(R.id.week_pager);
        xrPager = findViewById(R.id.xr_pager);
        adView = findViewById(R.id.ad_view);

        // The same swipe setting is applied to both pagers here and again in onResume, since
        // SettingsActivity can change it while this screen is paused.
        boolean swipeDisabled = defaultPrefs.getBoolean("disable_swipe", false);
        weekPager.setSwipeDisabled(swipeDisabled);
        xrPager.setSwipeDisabled(swipeDisabled);

        favouritesSheet = MyBottomSheetBehavior.from(findViewById(R.id.favourites_sheet));
        // The sheet starts hidden, without animation; the favourites toolbar action opens it.
        favouritesSheet.setStateAnimated(BottomSheetBehavior.STATE_HIDDEN, false);
        // A touch on the schedule closes an open favourites sheet and is then handled as usual.
        sheetTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Reacts only to the first touch of a gesture, and only when the sheet is fully
                // expanded.
                if (event.getAction() == MotionEvent.ACTION_DOWN && favouritesSheet != null && favouritesSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    favouritesSheet.settleToState(BottomSheetBehavior.STATE_HIDDEN, true, false);
                }
                // Returning false leaves the touch unconsumed, so the schedule still receives it.
                return false;
            }
        };

        findViewById(R.id.favourites_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFavourite();
            }
        });
        // Fills the sheet from the favourites that restoreSettings has just loaded.
        refreshFavouriteGroups();

        // The tick reschedules itself after each run, which gives one event a minute until cancel
        // is called.
        miniRefreshTimer = new TimedHandlerUtil(new Runnable() {
            @Override
            public void run() {
                postMiniRefresh();
                miniRefreshTimer.restart(60000);
            }
        }, new Handler(Looper.getMainLooper()));

        // Registered before any loading thread starts, so this instance receives the events posted
        // from then on; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Without a saved selection this is a first launch: the catalogues load and the source
        // dialog opens. Otherwise the saved selection loads and the pagers are set up.
        if (noSchool) {
            startBackgroundTask(this, false);
        } else {
            startLoading(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Settings written by SettingsActivity that only this screen acts on.
        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        // The flag is cleared before recreate so the new instance does not find it set and
        // recreate again; the early return skips the rest, which the new instance does in its own
        // onResume.
        if (prefs.getBoolean("theme_modified", false)) {
            prefs.edit().putBoolean("theme_modified", false).commit();
            recreate();
            return;
        }

        boolean swipeDisabled = defaultPrefs.getBoolean("disable_swipe", false);
        weekPager.setSwipeDisabled(swipeDisabled);
        xrPager.setSwipeDisabled(swipeDisabled);

        String newForceUpdateId = defaultPrefs.getString("force_update_id", "");
        // Compared with the value remembered in onCreate or in the previous onResume, so each new
        // id causes a single full reload.
        if (!newForceUpdateId.equals(forceUpdateId)) {
            forceUpdateId = newForceUpdateId;
            // The school list was updated: redraw everything, menus included.
            if (weekPagerAdapter != null) {
                // Skipped while the pagers have not been built yet.
                reloadAllWeeksWith(this, false, false, true);
            }
        }

        // The title is drawn with the schedule.
        if (defaultPrefs.getBoolean("id_as_title", false) != idAsTitle) {
            // Flips the cached flag to match the preference; an SDrawEvent with every flag false
            // then reaches the fragments.
            idAsTitle = !idAsTitle;
            if (weekPagerAdapter != null) {
                EventBus.getDefault().post(new SDrawEvent(false, false, false));
            }
        }

        // The timer is cancelled in onPause, so day mode restarts it here.
        if (dayMode) {
            miniRefreshTimer.restart(60000);
        }
    }

    @Override
    protected void onPause() {
        // Stops the clock ticks while the screen is not in the foreground.
        miniRefreshTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        miniRefreshTimer.cancel();
        EventBus.getDefault().unregister(this);
        // The static dialog and snackbar references outlive this instance, so both are dismissed
        // here and the snackbar reference is dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views have their real size now; fragments that drew with the fallback size redraw.
        if (hasFocus) {
            EventBus.getDefault().post(new SDrawIfBadEvent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_day_view).setChecked(dayMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_source) {
            showSourceDialog();
            return true;
        } else if (id == R.id.action_favourites) {
            // The action toggles the sheet: an expanded sheet is hidden, and any other state
            // expands it.
            if (favouritesSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                favouritesSheet.settleToState(BottomSheetBehavior.STATE_HIDDEN, true, false);
            } else {
                favouritesSheet.setStateAnimated(BottomSheetBehavior.STATE_EXPANDED, true);
            }
            return true;
        } else if (id == R.id.action_day_view) {
            // setDayMode switches the pagers first; the check mark then follows the new value.
            setDayMode(!dayMode);
            item.setChecked(dayMode);
            return true;
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            Bundle favBundle = new Bundle();
            // The favourites reach SettingsActivity as a Parcelable array inside a bundle stored
            // under "favsB", or as an empty array when the list is null.
            favBundle.putParcelableArray("favourites", favourites != null ? favourites.toArray(new Favourite[0]) : new Favourite[0]);
            intent.putExtra("favsB", favBundle);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the source dialog with the current selection.
     */
    void showSourceDialog() {
        // Prevents a second source dialog from being stacked on an open one.
        if (dialogShowing.get()) {
            return;
        }
        SourceDialogFragment sourceDialogFragment = new SourceDialogFragment();
        Bundle args = new Bundle();
        // firstLaunch tells the dialog that no selection exists yet; the other arguments prefill
        // it with the current selection.
        args.putBoolean("firstLaunch", noSchool);
        args.putString("appTheme", defaultPrefs.getString("app_theme", "STANDARD"));
        args.putString("county", county);
        args.putInt("signatureMode", signatureMode);
        args.putInt("schoolId", selectedSchool.id);
        args.putInt("schoolCode", selectedSchool.getCode());
        args.putString("schoolGuid", selectedSchool.guid);
        args.putString("schoolName", selectedSchool.name);
        args.putString("schoolRExt", selectedSchool.rExt);
        args.putString("signature", signature);
        args.putString("signatureAlias", signatureAlias);
        sourceDialogFragment.setArguments(args);
        try {
            sourceDialogFragment.show(getSupportFragmentManager(), "source");
            // Set only after show returns, so a failed show leaves the guard open.
            dialogShowing.set(true);
        } catch (IllegalStateException e) {
            Common.logException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Loading

    void startLoading(Context context, boolean refresh) {
        // Both load paths show the loading view on the UI thread before the work moves to a new
        // thread.
        findViewById(R.id.main_loading).setVisibility(View.VISIBLE);
        new Thread(new LoadingRunnable(this, context, refresh)).start();
    }

    void startBackgroundTask(Context context, boolean refresh) {
        findViewById(R.id.main_loading).setVisibility(View.VISIBLE);
        new Thread(new FirstLaunchLoadRunnable(this, context, refresh)).start();
    }

    /**
     * Unlike the two methods above, this one leaves the loading view alone.
     */
    void loadWeeksInBackground(Context context, boolean reloadWeeks, boolean redrawTabs, boolean redrawWeeks) {
        new Thread(new WeekMenuLoadRunnable(this, reloadWeeks, redrawTabs, redrawWeeks, context)).start();
    }

    static void reloadAllWeeks(FragmentActivity a) {
        // A shorthand for reloadAllWeeksWith with every flag false.
        reloadAllWeeksWith(a, false, false, false);
    }

    static void reloadAllWeeksWith(FragmentActivity a, boolean drawWeek, boolean drawTabs, boolean reloadAll) {
        new Thread(new AllWeeksReloadRunnable(a, drawWeek, drawTabs, reloadAll)).start();
    }

    /**
     * Builds the week pager (tabs in school-year order) and the day pager, and selects the
     * current week and weekday. Called once both catalogues are loaded.
     */
    void setUpPagers() {
        // Computed before the early return so that both paths refresh it; false while no school is
        // chosen.
        restaurantMenuFound = !noSchool && RestaurantMenuManager.hasRestaurant(this, selectedSchool);

        if (weekPagerAdapter != null) {
            // Already set up: only the selection changed.
            EventBus.getDefault().post(new SDrawEvent(false, false, true));
            return;
        }

        // Created once per activity; from here on its presence marks the pagers as built.
        weekPagerAdapter = new WeekPagerAdapter(getSupportFragmentManager());
        weekPager.setAdapter(weekPagerAdapter);
        tabLayout.setupWithViewPager(weekPager);
        // On a weekend the next week's tab is selected, e.g. a Saturday in week 40 opens tab
        // weekToPosition(41) = (41 - 27 + 52) % 52 = 14.
        weekPager.setCurrentItem(weekToPosition(getSchoolWeek(true)), false);

        xrPager.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
        xrTabLayout.setupWithViewPager(xrPager);
        // getWeekdayIndex(true) already maps weekends to Monday, so the index is 0 to 4; the min
        // keeps it within the five pages.
        xrPager.setCurrentItem(Math.min(getWeekdayIndex(true), DAY_COUNT - 1), false);

        // Added only after both initial selections have been made.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The zoom guard of the pager reads the selected page's picture.
                WeekFragment fragment = weekPagerAdapter.getFragment(tab.getPosition());
                if (fragment != null) {
                    weekPager.setCurrentPhotoView(fragment.scheduleImage);
                }
                // In the day view the week tabs choose the week the day pages show.
                if (dayMode) {
                    EventBus.getDefault().post(new SSetXRWeekEvent(positionToWeek(tab.getPosition())));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The visibility of both pagers now follows dayMode.
        showWeekTabs();
        showXrTabs();
    }

    void showWeekTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        // The week tabs stay visible in both modes; in day mode the week pager only turns
        // INVISIBLE and keeps its layout.
        weekPager.setVisibility(dayMode ? View.INVISIBLE : View.VISIBLE);
    }

    void showXrTabs() {
        // Outside day mode the weekday tabs are GONE and take no space, while the day pager is
        // only INVISIBLE.
        xrTabLayout.setVisibility(dayMode ? View.VISIBLE : View.GONE);
        xrPager.setVisibility(dayMode ? View.VISIBLE : View.INVISIBLE);
    }

    private void setDayMode(boolean enabled) {
        dayMode = enabled;
        // When day mode is switched on, the day pages receive the week of the selected week tab;
        // before the pagers exist there is no tab to read from.
        if (enabled && weekPagerAdapter != null) {
            EventBus.getDefault().post(new SSetXRWeekEvent(positionToWeek(tabLayout.getSelectedTabPosition())));
        }
        showWeekTabs();
        showXrTabs();
        if (enabled) {
            // One tick right away, so the day pages get the current time without waiting a minute.
            postMiniRefresh();
            miniRefreshTimer.restart(60000);
        } else {
            miniRefreshTimer.cancel();
        }
    }

    /**
     * Clock tick for the day view: the current year, week, weekday (Monday = 0) and time (HHMM).
     */
    private void postMiniRefresh() {
        // Locale.GERMANY gives Monday-first ISO weeks, the same numbering the week tabs use.
        Calendar calendar = new GregorianCalendar(Locale.GERMANY);
        SMiniRefreshEvent event = new SMiniRefreshEvent();
        event.year = calendar.getWeekYear();
        event.week = calendar.get(Calendar.WEEK_OF_YEAR);
        event.weekday = getWeekdayIndex(false);
        // For example, 14:05 gives 1405.
        event.time = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        // False on the first tick; after that it is true only on a tick whose weekday differs from
        // the previous one, such as the first tick after midnight.
        event.dayChanged = lastMiniRefreshWeekday != -1 && lastMiniRefreshWeekday != event.weekday;
        lastMiniRefreshWeekday = event.weekday;
        EventBus.getDefault().post(event);
    }

    // ---------------------------------------------------------------------------------------
    // Restaurant menus on the week fragments

    /**
     * Brings the restaurant sheets of the selected week and its neighbours in line with
     * restaurantMode. Returns false while the selected week's fragment is not there yet.
     */
    boolean updateWeekFragments(int selectedTab, boolean reloadWeeks, boolean redrawTabs, boolean redrawWeeks) {
        // Without the selected fragment nothing is touched, not even the neighbours.
        if (weekPagerAdapter == null || weekPagerAdapter.getFragment(selectedTab) == null) {
            return false;
        }
        // Positions such as -1, or positions past the end, find no fragment in the SparseArray and
        // are skipped like pages without a view.
        for (int pos = selectedTab - 1; pos <= selectedTab + 1; pos++) {
            WeekFragment fragment = weekPagerAdapter.getFragment(pos);
            if (fragment == null || fragment.getView() == null) {
                continue;
            }
            // With reloadWeeks, each menu is reloaded before its sheet is updated.
            if (reloadWeeks) {
                fragment.reloadRestaurantMenu();
            }
            // The selected sheet is the one being moved; the neighbours follow without animation.
            if (pos != selectedTab) {
                fragment.updateRestaurantSheet(true, false, false);
            }
            if (redrawWeeks) {
                fragment.reloadSchedule();
            }
        }
        if (redrawTabs) {
            showWeekTabs();
        }
        return true;
    }

    void applyRestaurantMenus(RestaurantMenuManager.RestaurantMenuDTO current, RestaurantMenuManager.RestaurantMenuDTO prev, RestaurantMenuManager.RestaurantMenuDTO next, int selectedTab) {
        if (weekPagerAdapter == null) {
            return;
        }
        // Ordered to match the loop: index 0 goes to selectedTab - 1, index 1 to the selected tab
        // and index 2 to selectedTab + 1.
        RestaurantMenuManager.RestaurantMenuDTO[] menus = {prev, current, next};
        for (int i = 0; i < 3; i++) {
            WeekFragment fragment = weekPagerAdapter.getFragment(selectedTab - 1 + i);
            if (fragment == null || fragment.getView() == null) {
                continue;
            }
            RestaurantMenuManager.RestaurantMenuDTO menu = menus[i];
            // Each fragment gets the first week of its menu, or null when the menu or its weeks
            // are missing or empty.
            fragment.showRestaurantMenu(menu != null && menu.weeks != null && menu.weeks.length >= 1 ? menu.weeks[0] : null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Selection, favourites and settings

    @Override
    public void onSourceSelected(String selectedCounty, School school, int signatureMode, String signature, String signatureName, ListDataItemDTO selectedDataItem, int signatureModeIndex) {
        county = selectedCounty;
        selectedSchool = school;
        MainActivity.signatureMode = signatureMode;
        // A null signature is stored as the empty string.
        MainActivity.signature = signature != null ? signature : "";
        // Free text has no display name; the signature stands in for it.
        signatureAlias = signatureName != null ? signatureName : MainActivity.signature;
        selectedItem = selectedDataItem;
        // The new selection ends the first-launch state, and the day view's week is cleared until
        // the tabs set it again.
        noSchool = false;
        needsSync = false;
        selectedWeek = null;

        // Persisted before the load or redraw below starts.
        saveSettings();

        // The first selection after a first launch has no pagers yet and needs the full load;
        // later selections only refresh the restaurant flag and redraw.
        if (weekPagerAdapter == null) {
            startLoading(this, false);
        } else {
            restaurantMenuFound = RestaurantMenuManager.hasRestaurant(this, selectedSchool);
            EventBus.getDefault().post(new SDrawEvent(false, false, true));
        }
    }

    @Override
    public void onSourceDismissed() {
        dialogShowing.set(false);
    }

    /**
     * Finds the school again in the loaded catalogue of its county, following a rename listed in
     * the catalogue's changes. The school is updated in place. Returns true when the catalogue
     * entry differs from the saved one (another guid, id or name).
     */
    boolean resolveSchool(Context context, String county, School school, ListDataItemDTO item) {
        if (county == null || school == null) {
            return false;
        }
        // Raw maps keyed by school name; without a loaded catalogue for the county, false is
        // returned and the school is left unchanged.
        Map schools = SchoolManager.getSchoolsByType(context, county);
        if (schools == null) {
            return false;
        }
        String name = school.name;
        Map changes = SchoolManager.getChanges(context);
        // The changes map an old name to a new one, e.g. a school saved as "A" with a change "A"
        // to "B" is looked up under "B".
        if (changes != null && changes.get(name) != null) {
            name = (String) changes.get(name);
        }
        School found = (School) schools.get(name);
        if (found == null) {
            return false;
        }
        // The guids are compared in a null-safe way; in the rename example the names differ, so
        // the result is true even when the id and guid match.
        boolean changed = found.id != school.id
                || (found.guid != null ? !found.guid.equals(school.guid) : school.guid != null)
                || !name.equals(school.name);
        // After a match the catalogue entry is copied into the given school even when nothing
        // differs.
        school.setFrom(found);
        return changed;
    }

    /**
     * Saves the selection and the favourites to prefs.xml. The favourites are a JSON array of
     * Favourite, the form SettingsActivity reads.
     */
    void saveSettings() {
        Moshi moshi = new Moshi.Builder().build();
        SharedPreferences.Editor editor = getSharedPreferences("prefs.xml", MODE_PRIVATE).edit();
        // Without a selection the stored selection keys are left as they are; the favourites are
        // written in both cases.
        if (!noSchool) {
            editor.putString("county", county);
            editor.putString("school", moshi.adapter(School.class).toJson(selectedSchool));
            editor.putString("signature", signature);
            editor.putString("signatureAlias", signatureAlias);
            editor.putInt("signatureMode", signatureMode);
            // Writing null removes the key, so restoreSettings then reads no item back.
            editor.putString("selectedItem", selectedItem != null ? moshi.adapter(ListDataItemDTO.class).toJson(selectedItem) : null);
        }
        Favourite[] favs = favourites != null ? favourites.toArray(new Favourite[0]) : new Favourite[0];
        editor.putString("favourites", moshi.adapter(Favourite[].class).toJson(favs));
        // apply writes to disk asynchronously; the in-memory preferences see the change at once.
        editor.apply();
    }

    private void restoreSettings() {
        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        Moshi moshi = new Moshi.Builder().build();
        try {
            // A missing entry reads as an empty array; unparsable JSON, or a stored JSON null that
            // Arrays.asList rejects, ends in the catch with an empty list.
            Favourite[] favs = moshi.adapter(Favourite[].class).fromJson(prefs.getString("favourites", "[]"));
            // Wrapped in an ArrayList because the list from Arrays.asList cannot grow, and
            // addFavourite adds to this one.
            favourites = new ArrayList<>(Arrays.asList(favs));
        } catch (Exception e) {
            Common.logException(e);
            favourites = new ArrayList<>();
        }

        String schoolJson = prefs.getString("school", null);
        String savedSignature = prefs.getString("signature", null);
        School school = null;
        try {
            if (schoolJson != null) {
                school = moshi.adapter(School.class).fromJson(schoolJson);
            }
        } catch (Exception e) {
            Common.logException(e);
        }
        // Both the school and the signature must be present; if either is missing, the whole
        // selection is reset to the no-school placeholder.
        if (school == null || savedSignature == null) {
            noSchool = true;
            selectedSchool = new School("-", -1);
            signature = "";
            signatureAlias = "";
            signatureMode = 0;
            selectedItem = null;
            county = null;
            return;
        }

        noSchool = false;
        selectedSchool = school;
        county = prefs.getString("county", null);
        signature = savedSignature;
        // A missing alias falls back to the signature.
        signatureAlias = prefs.getString("signatureAlias", savedSignature);
        signatureMode = prefs.getInt("signatureMode", 0);
        // Reset first, so a failed parse leaves it null rather than holding an earlier value.
        selectedItem = null;
        try {
            String itemJson = prefs.getString("selectedItem", null);
            if (itemJson != null) {
                selectedItem = moshi.adapter(ListDataItemDTO.class).fromJson(itemJson);
            }
        } catch (Exception e) {
            Common.logException(e);
        }
    }

    private void addFavourite() {
        // There is nothing to save while no school is chosen.
        if (noSchool) {
            return;
        }
        // The default display name, e.g. alias "7B" at school "North" gives "7B (North)".
        String name = signatureAlias + " (" + selectedSchool.name + ")";
        if (favourites == null) {
            favourites = new ArrayList<>();
        }
        favourites.add(new Favourite(county, selectedSchool, signatureMode, signature, signatureAlias, selectedItem, name));
        saveSettings();
        refreshFavouriteGroups();
        snackbar = Common.showSnackbar(findViewById(R.id.container), getString(R.string.favourite_saved), Snackbar.LENGTH_SHORT, false);
    }

    private void selectFavourite(Favourite favourite) {
        // The sheet closes first, then the favourite is applied as if it had been picked in the
        // source dialog.
        favouritesSheet.settleToState(BottomSheetBehavior.STATE_HIDDEN, true, false);
        onSourceSelected(favourite.county, favourite.school, favourite.signatureMode, favourite.signature, favourite.signatureAlias, favourite.listDataItemDTO, favourite.signatureMode);
    }

    /**
     * Fills the favourites sheet; a tap picks a favourite, a long tap removes it. May be called
     * from a worker thread.
     */
    void refreshFavouriteGroups() {
        // All view work is posted to the UI thread, since callers may be on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout list = findViewById(R.id.favourites_list);
                if (list == null) {
                    return;
                }
                list.removeAllViews();
                // A copy is iterated, so the live list can change without affecting this loop.
                final List<Favourite> favs = favourites != null ? new ArrayList<>(favourites) : new ArrayList<Favourite>();
                if (favs.isEmpty()) {
                    TextView empty = new TextView(MainActivity.this);
                    empty.setText(R.string.favourites_empty);
                    list.addView(empty);
                    return;
                }
                int padding = Helpers.dpToPx(MainActivity.this, 12);
                for (final Favourite favourite : favs) {
                    TextView row = new TextView(MainActivity.this);
                    // A favourite without a stored name shows the upper-cased signature and the
                    // school name.
                    row.setText(favourite.name != null ? favourite.name : favourite.signature.toUpperCase() + " (" + favourite.school.name + ")");
                    row.setPadding(0, padding, 0, padding);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectFavourite(favourite);
                        }
                    });
                    row.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Removes the first entry equal to this favourite, then saves and
                            // rebuilds the whole list.
                            favourites.remove(favourite);
                            saveSettings();
                            refreshFavouriteGroups();
                            snackbar = Common.showSnackbar(findViewById(R.id.container), getString(R.string.favourite_removed), Snackbar.LENGTH_SHORT, false);
                            return true;
                        }
                    });
                    list.addView(row);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSetXRWeekEvent(SSetXRWeekEvent e) {
        // Both setDayMode and the week tab listener post this event; the week is stored on the UI
        // thread.
        selectedWeek = e.week;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSetXRTypeEvent(SSetXRTypeEvent e) {
        // Stays 1 until the first SSetXRTypeEvent arrives.
        viewType = e.viewType;
    }

    // ---------------------------------------------------------------------------------------
    // Weeks

    /**
     * Week tab position to ISO week: the tabs run through the school year, week 27 first.
     */
    static int positionToWeek(int tabPosition) {
        // With 52 weeks, position 0 gives week 27, position 25 gives 52 and position 26 wraps to
        // 1; with 53 weeks, position 26 gives 53.
        return (tabPosition + FIRST_AUTUMN_WEEK - 1) % weekCount + 1;
    }

    static int weekToPosition(int week) {
        // The inverse of positionToWeek; adding weekCount keeps the sum non-negative for spring
        // weeks, e.g. week 1 gives (1 - 27 + 52) % 52 = 26.
        return (week - FIRST_AUTUMN_WEEK + weekCount) % weekCount;
    }

    static int getCurrentWeek() {
        // The ISO week number under the German locale's Monday-first rules.
        return new GregorianCalendar(Locale.GERMANY).get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Year of today's week (the ISO week-based year, so the last days of December in week 1
     * count to the new year).
     */
    static int getCalendarYear() {
        return new GregorianCalendar(Locale.GERMANY).getWeekYear();
    }

    /**
     * The calendar year in which the given week of the current school year falls.
     */
    static int getSchoolYear(int week) {
        // The autumn year is the current week-year from week 27 on and the year before in spring;
        // e.g. in week 10 of year Y, week 40 belongs to Y - 1 and week 5 to Y.
        int autumnYear = getCurrentWeek() >= FIRST_AUTUMN_WEEK ? getCalendarYear() : getCalendarYear() - 1;
        return week >= FIRST_AUTUMN_WEEK ? autumnYear : autumnYear + 1;
    }

    /**
     * Today's week; with nextOnWeekend, Saturday and Sunday already count to the next week.
     */
    static int getSchoolWeek(boolean nextOnWeekend) {
        int week = getCurrentWeek();
        // Wraps past the last week: week 52 on a Saturday, with weekCount 52, gives 1.
        if (nextOnWeekend && getWeekdayIndex(false) >= 5) {
            week = week % weekCount + 1;
        }
        return week;
    }

    /**
     * Today's weekday, Monday = 0; with nextOnWeekend, Saturday and Sunday give the next Monday.
     */
    static int getWeekdayIndex(boolean nextOnWeekend) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 modulo 7 maps Monday 2 to 0,
        // Friday 6 to 4, Saturday 7 to 5 and Sunday 1 to 6.
        int weekday = (new GregorianCalendar(Locale.GERMANY).get(Calendar.DAY_OF_WEEK) + 5) % 7;
        if (nextOnWeekend && weekday >= 5) {
            return 0;
        }
        return weekday;
    }

    /**
     * ISO weeks in the autumn year of the current school year, 52 or 53.
     */
    private static int getWeekCount() {
        // getSchoolYear(27) returns the autumn year of the current school year.
        int autumnYear = getSchoolYear(FIRST_AUTUMN_WEEK);
        Calendar calendar = new GregorianCalendar(Locale.GERMANY);
        // clear drops the fields of today's date and time, so only the date set below counts.
        calendar.clear();
        // 28 December always falls in the last ISO week of its year, so its week number is that
        // year's week count.
        calendar.set(autumnYear, Calendar.DECEMBER, 28);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Whether a cached copy of the week may be used for this school and signature. With
     * checkSettings, caching must be on and not switched off for this school and signature. With
     * checkFiles, a cache file of that week (named as CacheFile parses it) must exist for the
     * signature, school and county, not expired.
     */
    static boolean hasCachedWeek(int week, School school, String signature, boolean checkSettings, boolean checkFiles) {
        if (school == null) {
            return false;
        }
        // While the default prefs are not loaded, the settings checks are skipped rather than
        // failed.
        if (checkSettings && defaultPrefs != null) {
            if (!defaultPrefs.getBoolean("cache_schedules2", true)) {
                return false;
            }
            // A switch per school and signature, which counts as on when it has never been set.
            String key = "cache_" + DrawWeek.schoolKey(school) + "_" + signature;
            if (!defaultPrefs.getBoolean(key, true)) {
                return false;
            }
        }
        if (!checkFiles) {
            return true;
        }
        // Before onCreate has run there is no context to list files with.
        if (appContext == null) {
            return false;
        }
        String[] names = appContext.getFilesDir().list();
        if (names == null) {
            return false;
        }
        // Names as DrawWeek writes them: "s<signature>_<week>[-<day>]Z<year>_<school>_<county>[_A]".
        String prefix = "s" + DrawWeek.signatureKey(signature);
        int currentYear = DrawWeek.currentSchoolYear();
        for (String name : names) {
            // The county passed here is the static current county, not one taken from the school
            // argument.
            CacheFile file = CacheFile.parse(DrawWeek.CACHE_VERSION, currentYear, name, school, county);
            // A file counts only if it parsed, has this signature's prefix and this week, matches
            // the school, has not expired and is not empty; the first such file ends the search.
            if (file != null && !file.parseFailed && prefix.equals(file.prefix) && file.number == week && file.matchesSchool
                    && !file.isExpired && new File(appContext.getFilesDir(), name).length() > 0) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Pager adapters

    private class WeekPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the live fragments by position: filled in instantiateItem and emptied in
         * destroyItem, so getFragment returns null for pages the pager has released.
         */
        private final SparseArray<WeekFragment> fragments = new SparseArray<>();

        WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A one-based page index, not the ISO week; the titles use positionToWeek.
            return WeekFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return weekCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(R.string.week_tab, positionToWeek(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The state adapter can return a restored fragment instead of one from getItem, so the
            // map is filled here, where both cases pass.
            Object fragment = super.instantiateItem(container, position);
            fragments.put(position, (WeekFragment) fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the super call releases the fragment.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        WeekFragment getFragment(int position) {
            return fragments.get(position);
        }
    }

    private class DayPagerAdapter extends FragmentStatePagerAdapter {
        DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Day sections are zero-based, Monday = 0.
            return DayFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return DAY_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Calendar calendar = new GregorianCalendar(Locale.GERMANY);
            // Calendar.MONDAY is 2, so position 0 maps to 2 (Monday) and position 4 to 6 (Friday).
            calendar.set(Calendar.DAY_OF_WEEK, (position + 2) % 7);
            Locale locale = LocaleUtils.currentLocale != null ? LocaleUtils.currentLocale : Locale.getDefault();
            // A short weekday name in the app's chosen locale, or in the device locale when none
            // is set.
            return new SimpleDateFormat("EEE", locale).format(calendar.getTime());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Events and helpers used by the fragments

    static class SDrawEvent {
        /**
         * MainActivity itself posts these flags either all false or with only drawFood set.
         */
        final boolean drawWeek;
        final boolean drawTabs;
        final boolean drawFood;

        SDrawEvent(boolean drawWeek, boolean drawTabs, boolean drawFood) {
            this.drawWeek = drawWeek;
            this.drawTabs = drawTabs;
            this.drawFood = drawFood;
        }
    }

    static class SDrawIfBadEvent {
    }

    /**
     * Filled by postMiniRefresh: the ISO week-year and week, the weekday with Monday = 0, and the
     * time as HHMM.
     */
    static class SMiniRefreshEvent {
        boolean dayChanged;
        int year;
        int week;
        int weekday;
        int time;
    }

    static class SSetXRTypeEvent {
        final int viewType;

        SSetXRTypeEvent(int viewType) {
            this.viewType = viewType;
        }
    }

    static class SSetXRWeekEvent {
        final int week;

        SSetXRWeekEvent(int week) {
            this.week = week;
        }
    }

    static class SShowFood2Event {
        final boolean showFood;

        SShowFood2Event(boolean showFood) {
            this.showFood = showFood;
        }
    }

    /**
     * Lays out a screen's height beyond the visible part, so menu rows are ready before they
     * scroll in.
     */
    static class PreCachingLayoutManager extends LinearLayoutManager {
        /**
         * One screen height in pixels, read once at construction.
         */
        private final int extraLayoutSpace;

        PreCachingLayoutManager(Context context) {
            super(context);
            extraLayoutSpace = context.getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            return extraLayoutSpace;
        }
    }

    /**
     * One row per day of a restaurant menu week: the date, then the meals or the reason there are
     * none.
     */
    static class RestaurantMenuRecyclerViewAdapter extends RecyclerView.Adapter<RestaurantMenuRecyclerViewAdapter.DayViewHolder> {
        private RestaurantMenuManager.RestaurantMenuWeekDTO menu;

        RestaurantMenuRecyclerViewAdapter(RestaurantMenuManager.RestaurantMenuWeekDTO menu, RecyclerView recyclerView) {
            this.menu = menu;
        }

        void setMenu(RestaurantMenuManager.RestaurantMenuWeekDTO menu, RecyclerView recyclerView, boolean wasHidden) {
            this.menu = menu;
            notifyDataSetChanged();
            // A sheet that was hidden starts again at the first day; a visible one keeps its
            // scroll position.
            if (wasHidden && getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = Helpers.dpToPx(context, 8);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView date = new TextView(context);
            date.setTypeface(Typeface.DEFAULT_BOLD);
            TextView meals = new TextView(context);
            row.addView(date);
            row.addView(meals);
            return new DayViewHolder(row, date, meals);
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            RestaurantMenuManager.RestaurantMenuDayDTO day = menu.days[position];
            Locale locale = LocaleUtils.currentLocale != null ? LocaleUtils.currentLocale : Locale.getDefault();
            // The date is in seconds; multiplying by 1000L turns it into milliseconds in long
            // arithmetic, and a zero date shows no text.
            String date = day != null && day.date != 0 ? new SimpleDateFormat("EEEE d MMM", locale).format(new Date(day.date * 1000L)) : "";
            // Upper-cases the first letter in the same locale, so a weekday name formatted in
            // lower case starts with a capital; strings of one character or fewer stay as they
            // are.
            holder.date.setText(date.length() > 1 ? date.substring(0, 1).toUpperCase(locale) + date.substring(1) : date);

            StringBuilder text = new StringBuilder();
            if (day != null && day.meals != null) {
                for (RestaurantMenuManager.RestaurantMenuMealDTO meal : day.meals) {
                    // Null meals and meals without text are skipped; the rest are joined with
                    // newlines.
                    if (meal == null || meal.value == null) {
                        continue;
                    }
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(meal.value);
                }
            }
            // The reason is shown only when no meal text was found.
            if (text.length() == 0 && day != null && day.reason != null) {
                text.append(day.reason);
            }
            holder.meals.setText(text);
            // The meals line takes no space when there is nothing to show.
            holder.meals.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // A missing menu or missing days give zero rows, so onBindViewHolder is never reached
            // for them.
            return menu == null || menu.days == null ? 0 : menu.days.length;
        }

        static class DayViewHolder extends RecyclerView.ViewHolder {
            final TextView date;
            final TextView meals;

            DayViewHolder(View itemView, TextView date, TextView meals) {
                super(itemView);
                this.date = date;
                this.meals = meals;
            }
        }
    }
}
