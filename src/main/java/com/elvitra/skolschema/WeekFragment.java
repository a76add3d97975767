/*
 * Shows one week of a timetable as a rendered image and, depending on MainActivity's design flags,
 * a restaurant menu either in a bottom sheet or in an inline view. onCreateView wires the views,
 * click handlers and sheet callbacks, and registers the fragment with EventBus. onActivityCreated
 * then calls reloadSchedule, which goes through drawSchedule and a posted runnable to
 * drawScheduleImage; that starts a DrawWeek task on the thread pool, sized from the image view and
 * the screen density. The menu is fetched on a background thread by loadRestaurantMenuAsync and
 * displayed on the UI thread by showRestaurantMenu. Much of the state is read from and written to
 * MainActivity's static fields, and the flags below keep the sheet callbacks in step with
 * updateRestaurantSheet.
 */
package com.elvitra.skolschema;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeekFragment extends Fragment {

    MyPhotoView scheduleImage;
    ProgressBar scheduleLoading;
    private TextView scheduleError;
    private View loginButton;
    private View loadCacheButton;
    private View reloadButton;
    private View scheduleErrorWrapper;
    /**
     * Latest draw task. It is cancelled before a replacement starts and in onDestroyView, so an
     * older task can be cancelled while a newer one runs.
     */
    private DrawWeek drawTask;
    /**
     * Set to true when the image was drawn at the display size because the view never got a size.
     * onSDrawIfBadEvent checks it and redraws. drawSchedule and drawScheduleImage clear it.
     */
    public boolean needsRedraw = false;
    /**
     * Set when updateRestaurantSheet animates the sheet open. The next STATE_EXPANDED callback
     * clears it and returns early, so an expansion started by code does not trigger another week
     * load.
     */
    boolean sheetExpanding = false;

    private LinearLayout restaurantSheet;
    MyBottomSheetBehavior bottomSheet;

    RecyclerView restaurantMenu;
    ProgressBar restaurantLoading;
    TextView restaurantMenuError;
    private View restaurantMenuReload;

    /**
     * Identifier of the school used in the last draw: its guid when non-empty, otherwise its
     * numeric id as a string. drawSchedule compares against it to spot a school change.
     */
    private String lastScheduleId = "";
    /**
     * False until the first drawSchedule, so the first draw skips the school-change comparison.
     */
    private boolean hasLoadedSchedule = false;
    /**
     * One flag object handed to every DrawWeek task this fragment creates, so those tasks share
     * it.
     */
    private AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * Marks that a background week load for restaurant mode was already requested, so onSlide
     * starts only one. In the old design, reloadRestaurantMenu resets it.
     */
    boolean restaurantModeSet = false;
    /**
     * True once showRestaurantMenu has displayed a menu or an error. onPause and the old-design
     * reload clear it. updateRestaurantSheet returns its negation.
     */
    private boolean menuLoaded = false;
    /**
     * While true, the next collapse or expand callback skips updateWeekFragments. That callback
     * resets it to false, and so does updateRestaurantSheet.
     */
    boolean skipNextSheetLoad = false;
    /**
     * Top of the restaurant sheet, read after the first layout pass in the runnable posted from
     * onCreateView.
     */
    int sheetTop = 0;
    private School school;

    private View restaurantView;
    private View fragmentContent;

    /**
     * section_number is the 1-based tab position. Later code subtracts 1 before passing it to
     * MainActivity.positionToWeek.
     */
    public static WeekFragment newInstance(int sectionNumber) {
        WeekFragment fragment = new WeekFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only some layouts have the restaurant bottom sheet. When findViewById finds none,
        // restaurantSheet stays null and all sheet setup is skipped.
        View rootView = inflater.inflate(
                MainActivity.newTabsDesign ? R.layout.fragment_main2 : R.layout.fragment_main,
                container,
                false);

        MainActivity activity = (MainActivity)getActivity();

        // Without a host activity, the inflated view is returned with no views bound and no
        // listeners, and the fields stay null.
        if (activity == null) {
            return rootView;
        }

        fragmentContent = rootView.findViewById(R.id.fragment_content);
        fragmentContent.setOnTouchListener(MainActivity.sheetTouchListener);


        scheduleImage = rootView.findViewById(R.id.schedule_image);

        scheduleImage.setBottomSheetBehavior(MainActivity.favouritesSheet);

        scheduleLoading = rootView.findViewById(R.id.schedule_loading);
        scheduleError = rootView.findViewById(R.id.schedule_error);
        loginButton = rootView.findViewById(R.id.login_button);
        loadCacheButton = rootView.findViewById(R.id.load_cache_button);
        reloadButton = rootView.findViewById(R.id.reload_button);
        scheduleErrorWrapper = rootView.findViewById(R.id.schedule_error_wrapper);

        restaurantView = rootView.findViewById(R.id.res_main2);

        // The activity's dialogShowing flag allows only one login dialog at a time. The dialog
        // theme is dark when the app_theme preference starts with "DARK".
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final MainActivity a = (MainActivity)getActivity();
                    if (a != null && !a.dialogShowing.get()) {
                        int themeId = PreferenceManager.getDefaultSharedPreferences(a).getString("app_theme", "STANDARD").startsWith("DARK") ? R.style.DialogTheme_Dark : R.style.DialogTheme;
                        MainActivity.loadingDialog = LoginManager.createLoginDialog(getActivity(), new LoginManager.LoginDialogListener() {
                            @Override
                            public void onLoginCancelled() {
                                a.dialogShowing.set(false);
                            }

                            @Override
                            public void onLoginSuccess(final String loginPage) {
                                // The login itself is posted to the UI thread with the activity's
                                // dialogShowing flag, then every week is reloaded through the
                                // activity.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginManager.performLogin(getContext(), loginPage, a.dialogShowing);
                                    }
                                });
                                MainActivity.reloadAllWeeks(getActivity());
                            }
                        }, themeId);

                        // dialogShowing is set only when a dialog was actually created and shown.
                        // It blocks further clicks until onLoginCancelled clears it.
                        if (MainActivity.loadingDialog != null) {
                            MainActivity.loadingDialog.show();
                            a.dialogShowing.set(true);
                        }
                    }
                } catch (Exception e) {
                    Common.logException(e);
                }
            }
        });

        loadCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.reloadAllWeeksWith(getActivity(), true, true, false);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadSchedule();
            }
        });

        restaurantMenu = rootView.findViewById(R.id.restaurant_menu);
        // The adapter starts with a null menu. showRestaurantMenu or reloadRestaurantMenu later
        // swaps the contents through setMenu instead of creating a new adapter.
        MainActivity.PreCachingLayoutManager llm = new MainActivity.PreCachingLayoutManager(this.getContext());
        restaurantMenu.setLayoutManager(llm);
        restaurantMenu.setAdapter(new MainActivity.RestaurantMenuRecyclerViewAdapter(null, this.restaurantMenu));
        restaurantLoading = rootView.findViewById(R.id.restaurant_loading);
        restaurantMenuError = rootView.findViewById(R.id.restaurant_menu_error);
        restaurantMenuReload = rootView.findViewById(R.id.restaurant_menu_reload);

        // Lets links inside the menu error text be tapped.
        restaurantMenuError.setMovementMethod(LinkMovementMethod.getInstance());

        restaurantMenuReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadRestaurantMenu();
            }
        });

        restaurantSheet = rootView.findViewById(R.id.bottom_sheet_restaurant);
        final LinearLayout transparent = rootView.findViewById(R.id.restaurant_transparent);

        if (restaurantSheet != null) {
            bottomSheet = MyBottomSheetBehavior.from(restaurantSheet);

            bottomSheet.setSwipeToRefresh(null);

            bottomSheet.setBottomSheetCallback(new BottomSheetBehaviorF.BottomSheetCallback() {


                @Override
                public void onSlide(View bottomSheet, final float slideOffset) {
                    // When settling is enabled and the sheet is not moving down, sliding switches
                    // the app into restaurant mode. It then syncs the pager, and the favourites
                    // sheet when the old favourites design is in use.
                    if (WeekFragment.this.bottomSheet.isSettleEnabled() && !WeekFragment.this.bottomSheet.isMovingDown()) {
                        MainActivity.restaurantMode = true;
                        if (!MainActivity.newFavsDesign) {
                            MainActivity.favouritesSheet.setConsumeOnScroll(MainActivity.restaurantMode);
                        }
                        activity.weekPager.setRestaurantMode(MainActivity.restaurantMode);
                    }

                    // The transparent spacer shrinks as the sheet opens: its height is 64 dp × (1
                    // − slideOffset). An offset of 0 gives 64 dp, 0.5 gives 32 dp and 1 gives 0
                    // dp.
                    transparent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Helpers.dpToPx(rootView.getContext(), Math.round(64 * (1f - slideOffset)))));

                    // Posted to the main looper. restaurantModeSet makes sure only the first
                    // positive offset starts a background week load.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (slideOffset > 0f && !restaurantModeSet)
                            {
                                restaurantModeSet = true;
                                activity.loadWeeksInBackground(getContext(), false, true, false);
                            }
                        }
                    });
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // If the menu list shows no items and no error is visible, the list is hidden
                    // and the spinner shown while the sheet changes state.
                    if ((restaurantMenu.getVisibility() != View.VISIBLE || restaurantMenu.getAdapter() == null || restaurantMenu.getAdapter().getItemCount() < 1) && restaurantMenuError.getVisibility() != View.VISIBLE) {
                        restaurantMenu.setVisibility(View.GONE);
                        restaurantLoading.setVisibility(View.VISIBLE);
                    }

                    // Restaurant mode is left only when the sheet is collapsed, hidden or settling
                    // downward, still has a top below 0, and settling is disabled. The selected
                    // tab's weeks are then reloaded unless skipNextSheetLoad is set, and the 64 dp
                    // spacer is restored.
                    if ((newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN || (newState == BottomSheetBehavior.STATE_SETTLING && WeekFragment.this.bottomSheet.isMovingDown())) && bottomSheet.getTop() > 0 && !WeekFragment.this.bottomSheet.isSettleEnabled()) {
                        MainActivity.restaurantMode = false;
                        if (!MainActivity.newFavsDesign) {
                            MainActivity.favouritesSheet.setConsumeOnScroll(MainActivity.restaurantMode);
                        }
                        activity.weekPager.setRestaurantMode(MainActivity.restaurantMode);

                        if (!skipNextSheetLoad) {
                            activity.updateWeekFragments(MainActivity.tabLayout.getSelectedTabPosition(), false, true, false);
                        }

                        transparent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Helpers.dpToPx(rootView.getContext(), 64)));
                        skipNextSheetLoad = false;
                    }
                    else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        // A programmatic expansion consumes sheetExpanding here and skips the
                        // spacer change and the reload below.
                        if (sheetExpanding) {
                            sheetExpanding = false;
                            return;
                        }

                        transparent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

                        if (!skipNextSheetLoad) {
                            // When updateWeekFragments returns false, the weeks are loaded in the
                            // background instead, and restaurantModeSet blocks a repeat from
                            // onSlide.
                            if (!activity.updateWeekFragments(MainActivity.tabLayout.getSelectedTabPosition(), false, true, false)) {
                                restaurantModeSet = true;
                                activity.loadWeeksInBackground(getContext(), true, true, false);
                            }
                        }
                        skipNextSheetLoad = false;
                    }
                }
            });
        }

        // Only the fragment for the selected tab (selected position + 1 equals its section number)
        // registers its image view with the pager.
        if (getArguments().getInt("section_number") == MainActivity.tabLayout.getSelectedTabPosition() + 1) {
            activity.weekPager.setCurrentPhotoView(scheduleImage);

            if (!MainActivity.newFavsDesign) {
                MainActivity.favouritesSheet.setSwipeToRefresh(null);
            }
        }

        if (restaurantSheet != null) {
            // Posted so it runs after layout, when getTop returns the real position. If restaurant
            // mode is already on, the sheet is opened at once, the spacer is removed and the menu
            // fetch starts.
            restaurantSheet.post(new Runnable() {
                @Override
                public void run() {
                    sheetTop = restaurantSheet.getTop();
                    if (MainActivity.restaurantMode) {
                        updateRestaurantSheet(true, true, false);
                        transparent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

                        loadRestaurantMenuAsync();
                    }
                }
            });
        }

        // In the new tabs design, the inline restaurant view follows the current restaurant mode
        // instead of a sheet.
        if (MainActivity.newTabsDesign) {
            setRestaurantVisible(MainActivity.restaurantMode);
        }

        EventBus eventBus = EventBus.getDefault();
        // Checked first because onCreateView can run again for the same fragment instance, and
        // registering twice would throw.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters first so no event reaches views that are being torn down. The draw task is
        // cancelled without interrupting its thread, and the image's bitmap is recycled.
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        if (drawTask != null) {
            drawTask.cancel(false);
        }

        if (scheduleImage != null) {
            scheduleImage.recycleBitmap();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Clearing this makes the next setRestaurantVisible(true) fetch the menu again.
        menuLoaded = false;

        super.onPause();
    }

    public void reloadSchedule() {
        reloadSchedule(false, false);
    }
    public void reloadSchedule(boolean useStaleCache, boolean overrideShouldForceCache) {
        drawSchedule(useStaleCache, overrideShouldForceCache, false);
    }
    @SuppressWarnings("deprecation")
    public void drawSchedule(final boolean useStaleCache, final boolean overrideShouldForceCache, boolean drawRestaurantMenu) {
        needsRedraw = false;

        final MainActivity activity = (MainActivity)getActivity();

        if (activity == null) {
            return;
        }

        if (drawRestaurantMenu) {
            reloadRestaurantMenu();
        }
        else if (hasLoadedSchedule) {
            // School identity check. Example: guid null and id 42 gives "42". If the last draw
            // used a guid and the new school has a different value, the menu is reloaded.
            if (!lastScheduleId.equals(MainActivity.selectedSchool.guid != null && !MainActivity.selectedSchool.guid.equals("") ? MainActivity.selectedSchool.guid : Integer.toString(MainActivity.selectedSchool.id))) {
                reloadRestaurantMenu();
            }
        }
        hasLoadedSchedule = true;
        school = MainActivity.selectedSchool;
        lastScheduleId = school.guid != null && !school.guid.equals("") ? MainActivity.selectedSchool.guid : Integer.toString(MainActivity.selectedSchool.id);

        try {
            // The app name becomes the title when id_as_title is off and either the signature mode
            // is ID, or both alias and signature are longer than 15 characters.
            if (MainActivity.signatureMode == SignatureMode.ID.getValue() && !MainActivity.defaultPrefs.getBoolean("id_as_title", false) || MainActivity.signatureAlias.length() > 15 && MainActivity.signature.length() > 15 && !MainActivity.defaultPrefs.getBoolean("id_as_title", false)) {
                // Show the app name as action bar title
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));

                // hide extra title
                TextView extraTitle = getActivity().findViewById(R.id.extra_title);

                if (extraTitle != null) {
                    extraTitle.setVisibility(View.GONE);
                }

                ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

                if (MainActivity.tabLayout != null) {
                    MainActivity.tabLayout.setPadding(0, 0, 0, 0);
                }
            }
            else {
                // The signature is shown instead of the alias only when id_as_title is off, the
                // alias is longer than 15 characters and the mode is not GROUP, SUBJECT, COURSE or
                // RESOURCE. Example: a 20-character alias, signature "ABC" and another mode give
                // "ABC". Otherwise the alias is shown in upper case.
                String text = (!MainActivity.defaultPrefs.getBoolean("id_as_title", false) && MainActivity.signatureAlias.length() > 15 && MainActivity.signatureMode != SignatureMode.GROUP.getValue() && MainActivity.signatureMode != SignatureMode.SUBJECT.getValue() && MainActivity.signatureMode != SignatureMode.COURSE.getValue() && MainActivity.signatureMode != SignatureMode.RESOURCE.getValue()) ? MainActivity.signature.toUpperCase() : MainActivity.signatureAlias.toUpperCase();
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(text);

                TextView extraTitle = getActivity().findViewById(R.id.extra_title);

                // When the activity has an extra title view, the text goes there, the action bar
                // title is hidden and the tab layout gets 8 dp of side padding.
                if (extraTitle != null) {
                    extraTitle.setText(text);
                    extraTitle.setVisibility(View.VISIBLE);

                    if (MainActivity.tabLayout != null) {
                        int padding = Helpers.dpToPx(getContext(), 8);
                        MainActivity.tabLayout.setPadding(padding, 0, padding, 0);
                    }

                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                } else {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

                    if (MainActivity.tabLayout != null) {
                        MainActivity.tabLayout.setPadding(0, 0, 0, 0);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while setting the title is logged, and the draw still continues.
            Common.logException(e);
        }

        activity.showWeekTabs();

        activity.showXrTabs();

        if (bottomSheet != null) {
            // The sheet can scroll only when MainActivity.restaurantMenuFound is set.
            bottomSheet.setAllowScroll(MainActivity.restaurantMenuFound);
        }

        scheduleImage.setEnabled(false);

        final Bundle bundle = getArguments();

        // With no school selected, the title and tabs have been updated but no image is drawn.
        if (MainActivity.noSchool) {
            return;
        }

        scheduleImage.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable may run after the fragment has been detached. In that case
                // it does nothing.
                if (!isAdded()) {
                    return;
                }

                final Runnable drawTheWeek = new Runnable() {
                    @Override
                    public void run() {
                        scheduleLoading.setVisibility(View.VISIBLE);

                        final int imageWidth = scheduleImage.getWidth();
                        final int imageHeight = scheduleImage.getHeight();

                        // If the view has no size yet, a worker thread checks once a second for up
                        // to 30 seconds. If a width appears, the real size is drawn on the UI
                        // thread. Otherwise the display size is used and needsRedraw is set so a
                        // later event redraws.
                        if (imageWidth < 1 || imageHeight < 1) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Wait up to 30 seconds for the image view to get a size
                                    boolean ok = false;
                                    try {
                                        for (int i = 0; i < 30; i++) {
                                            Thread.sleep(1000);
                                            // Stops quietly when the fragment has lost its
                                            // activity.
                                            if (scheduleImage == null || getActivity() == null) {
                                                // Fragment already finished - ignore
                                                return;
                                            }
                                            else if (scheduleImage.getWidth() > 0) {
                                                ok = true;
                                                break;
                                            }
                                        }

                                        // Looked up once: the fragment may detach meanwhile.
                                        final FragmentActivity host = getActivity();
                                        if (host == null) {
                                            return;
                                        }

                                        if (ok) {
                                            host.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final int imageWidth = scheduleImage.getWidth();
                                                    final int imageHeight = scheduleImage.getHeight();

                                                    drawScheduleImage(bundle, imageWidth, imageHeight, useStaleCache, overrideShouldForceCache);
                                                }
                                            });
                                        } else {
                                            // getResources throws IllegalStateException once the
                                            // fragment is detached. It is logged, and needsRedraw
                                            // is still set.
                                            host.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                                                        drawScheduleImage(bundle, metrics.widthPixels, metrics.heightPixels, useStaleCache, overrideShouldForceCache);
                                                    }
                                                    catch (IllegalStateException e) {
                                                        Common.logException(e);
                                                    }

                                                    needsRedraw = true;
                                                }
                                            });
                                        }
                                    } catch (InterruptedException e) {
                                        Common.logException(e);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getActivity() == null) {
                                                        return;
                                                    }

                                                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                                                    drawScheduleImage(bundle, metrics.widthPixels, metrics.heightPixels, useStaleCache, overrideShouldForceCache);

                                                    needsRedraw = true;
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            drawScheduleImage(bundle, imageWidth, imageHeight, useStaleCache, overrideShouldForceCache);
                        }
                    }
                };

                // In landscape with a pager shorter than 260 px, the ad is hidden and the padding
                // removed. The draw is then posted so it measures the view after relayout.
                if (activity.weekPager.getHeight() < 260 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.adView.setVisibility(View.GONE);
                    activity.weekPager.setPadding(0, 0, 0, 0);

                    // we need to wait a bit and then draw
                    scheduleImage.post(drawTheWeek);

                    return;
                }

                drawTheWeek.run();
            }
        });
    }
    void drawScheduleImage(Bundle bundle, int imageWidth, int imageHeight, boolean useStaleCache, boolean overrideShouldForceCache) {
        // Turns the tab into a week: pos = section_number − 1, then MainActivity.positionToWeek.
        // The week and its school year go into the DrawWeek options.
        needsRedraw = false;

        int pos = bundle.getInt("section_number") - 1;
        int week = MainActivity.positionToWeek(pos);
        String sig = MainActivity.signature;
        String alias = MainActivity.signatureAlias;
        int mode = MainActivity.signatureMode;
        // Default of 440 is used when the metrics lookup throws.
        float dpi = 220 * 2;

        boolean useLegacyNovaRenderer = MainActivity.defaultPrefs.getBoolean("use_legacy_nova_renderer", false);

        String theme = MainActivity.defaultPrefs.getString("app_theme", "STANDARD");

        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            dpi = metrics.xdpi;
            // An xdpi below 20 is treated as unusable and replaced with density × 160. Example: a
            // density of 2.75 gives 440.
            if (dpi < 20) {
                dpi = metrics.density * DisplayMetrics.DENSITY_DEFAULT;
            }
        } catch (Exception e) {
            Common.logException(e);
        }

        // Cancelling the previous task keeps an older, slower task from being the only one left
        // running for this view.
        if (drawTask != null) {
            drawTask.cancel(false);
        }
        // DrawWeek gets the image, loading, error and button views so it can show the result or an
        // error state. The null slots are views this fragment does not pass.
        drawTask = new DrawWeek(this.getActivity(), scheduleImage, scheduleLoading, scheduleError, null, null, null, null, null, loginButton, loadCacheButton, reloadButton, scheduleErrorWrapper, loadingFlag, theme, null);

        // True only when the selected school's domain equals one fixed domain. Together with
        // overrideShouldForceCache, it decides whether SchoolManager forces the cache.
        boolean isStockholm = MainActivity.selectedSchool != null && MainActivity.selectedSchool.domain != null && MainActivity.selectedSchool.domain.equals("fns.stockholm.se");

        // The last option is true only when Common.enabled is off and this week is the one on the
        // selected tab.
        drawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DrawWeekOptions(
                imageWidth,
                imageHeight,
                dpi,
                -1,
                week,
                MainActivity.getSchoolYear(week),
                -100, -100, -100, -100,
                MainActivity.selectedSchool,
                sig,
                alias,
                MainActivity.selectedItem,
                mode,
                false,
                useLegacyNovaRenderer,
                MainActivity.hasCachedWeek(week, MainActivity.selectedSchool, sig, true, true),
                useStaleCache,
                overrideShouldForceCache || SchoolManager.shouldForceCache(isStockholm),
                !Common.enabled && week == MainActivity.positionToWeek(MainActivity.tabLayout.getSelectedTabPosition())
                ));

        try {
            ((MainActivity)getActivity()).findViewById(R.id.main_loading).setVisibility(View.GONE);
        } catch (Exception e) {
            Common.logException(e);
        }
    }

    private void loadRestaurantMenuAsync()
    {
        // Posted to the content view, then run on a new thread so the fetch stays off the UI
        // thread. The result is applied through runOnUiThread.
        fragmentContent.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int sectionNumber = getArguments().getInt("section_number");
                        int week = MainActivity.positionToWeek(sectionNumber - 1);
                        int weekGlobal = MainActivity.positionToWeek(sectionNumber);
                        int currentWeekGlobal = MainActivity.getCurrentWeek();
                        // weekNumber is the offset of weekGlobal from the current week. weekGlobal
                        // uses section_number without the −1 applied to week.
                        int weekNumber = weekGlobal - currentWeekGlobal;

                        // Corrects for the year boundary at week 27. Example: with weekCount 52,
                        // weekGlobal 3 and current week 50, the offset is 3 − 50 = −47, plus 52 =
                        // 5. The opposite case subtracts weekCount.
                        if (weekGlobal - 1 >= 27 && currentWeekGlobal < 27) {
                            weekNumber -= MainActivity.weekCount;
                        }
                        else if (weekGlobal - 1 < 27 && currentWeekGlobal >= 27) {
                            weekNumber += MainActivity.weekCount;
                        }

                        School currentSchool = MainActivity.selectedSchool;
                        final RestaurantMenuManager.RestaurantMenuDTO menu = RestaurantMenuManager.getMenu(getContext(), currentSchool, 1, weekNumber, week, MainActivity.hasCachedWeek(week, currentSchool, MainActivity.signature, true, false));
                        // If the fragment detached during the fetch, the result is dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first week of the returned menu is shown. A null
                                    // result, or one with no weeks, passes null and shows the
                                    // empty or error state.
                                    showRestaurantMenu(menu != null && menu.weeks != null && menu.weeks.length >= 1 ? menu.weeks[0] : null);
                                }
                            });
                        }
                    }
                }).start();

            }
        });
    }

    /**
     * In the new tabs design, the spinner is shown and the menu is fetched at once. In the old
     * design, the adapter and the flags are cleared and the spinner shown. The next onSlide then
     * starts a load because restaurantModeSet is false again.
     */
    void reloadRestaurantMenu() {
        if (MainActivity.newTabsDesign) {
            restaurantMenu.setVisibility(View.GONE);
            restaurantMenuError.setVisibility(View.GONE);
            restaurantMenuReload.setVisibility(View.GONE);
            restaurantLoading.setVisibility(View.VISIBLE);

            loadRestaurantMenuAsync();
        }
        else {

            menuLoaded = false;
            restaurantModeSet = false;
            if (restaurantMenu.getAdapter() != null && restaurantMenu.getAdapter() instanceof MainActivity.RestaurantMenuRecyclerViewAdapter)
                ((MainActivity.RestaurantMenuRecyclerViewAdapter)restaurantMenu.getAdapter()).setMenu(null, restaurantMenu, true);
            else
                restaurantMenu.setAdapter(new MainActivity.RestaurantMenuRecyclerViewAdapter(null, this.restaurantMenu));
            restaurantMenuError.setVisibility(View.GONE);
            restaurantMenuReload.setVisibility(View.GONE);
            restaurantLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The event's three flags become useStaleCache, overrideShouldForceCache and
     * drawRestaurantMenu, in that order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDrawEvent(MainActivity.SDrawEvent e) {
        drawSchedule(e.drawWeek, e.drawTabs, e.drawFood);
    }

    /**
     * A redraw happens only when the last draw fell back to the display size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDrawIfBadEvent(MainActivity.SDrawIfBadEvent e) {
        if (needsRedraw) {
            reloadSchedule();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSShowFood2Event(MainActivity.SShowFood2Event e) {
        setRestaurantVisible(e.showFood);
    }

    /**
     * Does nothing in the new tabs design. In restaurant mode, it shows the spinner if nothing is
     * displayed, and opens the sheet unless it is being dragged, setting sheetExpanding so the
     * callback skips its reload. Otherwise it collapses the sheet unless it is being dragged or
     * already settling downward. Returns true while no menu has been shown.
     */
    public boolean updateRestaurantSheet(boolean largeAction, boolean important, boolean hide) {
        if (MainActivity.newTabsDesign)
            return false;

        skipNextSheetLoad = false;

        if (MainActivity.restaurantMode) {
            restaurantModeSet = true;
            if (!menuLoaded && restaurantMenu.getVisibility() == View.GONE && restaurantMenuError.getVisibility() == View.GONE) {
                restaurantLoading.setVisibility(View.VISIBLE);
            }

            if (largeAction && bottomSheet.getState() != BottomSheetBehavior.STATE_DRAGGING) {
                bottomSheet.setStateAnimated(BottomSheetBehavior.STATE_EXPANDED, hide);

                sheetExpanding = true;
            }
            else {
                sheetExpanding = false;
            }
        }
        else {
            sheetExpanding = false;

            if (bottomSheet.getState() != BottomSheetBehavior.STATE_DRAGGING && !(bottomSheet.getState() == BottomSheetBehavior.STATE_SETTLING && bottomSheet.isMovingDown())) {
                bottomSheet.settleToState(BottomSheetBehavior.STATE_COLLAPSED, hide, important);
            }
        }

        return !menuLoaded;
    }

    /**
     * Shows or hides the inline restaurant view. Making it visible fetches the menu when none has
     * been shown since the last pause or reload, or when neither list nor error is visible.
     */
    public void setRestaurantVisible(boolean visible) {

        restaurantView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && (!menuLoaded || (restaurantMenu.getVisibility() != View.VISIBLE && restaurantMenuError.getVisibility() != View.VISIBLE))) {
            restaurantLoading.setVisibility(View.VISIBLE);
            loadRestaurantMenuAsync();
        }
    }

    public void showRestaurantMenu(RestaurantMenuManager.RestaurantMenuWeekDTO menu) {
        restaurantLoading.setVisibility(View.GONE);
        // noNetwork is true only when there is no menu and no connection. A missing menu while
        // online falls through to the empty placeholder.
        boolean noNetwork = menu == null && !Helpers.isNetworkAvailable(getActivity());
        if (noNetwork || school == null || !RestaurantMenuManager.hasRestaurant(this.getContext(), school)) {
            restaurantMenu.setVisibility(View.GONE);
            if (!noNetwork) {
                // Error text: school_no_restaurant_menu when a school is set but has no
                // restaurant, no_restaurant_menu when no school is set, and no_network with a
                // reload button when offline.
                restaurantMenuError.setText(school != null && !RestaurantMenuManager.hasRestaurant(this.getContext(), school) ? R.string.school_no_restaurant_menu : R.string.no_restaurant_menu);
                restaurantMenuReload.setVisibility(View.GONE);
            } else {
                restaurantMenuError.setText(R.string.no_network);
                restaurantMenuReload.setVisibility(View.VISIBLE);
            }
            restaurantMenuError.setVisibility(View.VISIBLE);
        }
        else {
            // Passed to setMenu, so the adapter knows whether the list was hidden before this
            // update.
            boolean wasHidden = restaurantMenu.getVisibility() != View.VISIBLE;

            // Builds a placeholder week of five days, Monday to Friday, each with a date in epoch
            // seconds and no meals, so the list still shows the week's dates.
            if (menu == null || menu.days == null) {
                int week = MainActivity.positionToWeek(this.getArguments().getInt("section_number") - 1);
                MainActivity.getSchoolWeek(true);
                int year = MainActivity.getSchoolYear(week);
                RestaurantMenuManager.RestaurantMenuWeekDTO emptyMenu = new RestaurantMenuManager.RestaurantMenuWeekDTO();
                emptyMenu.days = new RestaurantMenuManager.RestaurantMenuDayDTO[5];
                for (int i = 0; i < emptyMenu.days.length; i++) {
                    // The German locale numbers weeks with Monday as the first day, so
                    // WEEK_OF_YEAR matches the week numbers used elsewhere.
                    Calendar calendar = Calendar.getInstance(Locale.GERMANY);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.WEEK_OF_YEAR, week);
                    // forces the calendar to recompute its fields before the day is set
                    calendar.get(Calendar.WEEK_OF_YEAR);
                    // Calendar.MONDAY is 2, so i = 0 gives Monday and i = 4 gives Friday.
                    calendar.set(Calendar.DAY_OF_WEEK, i + Calendar.MONDAY);
                    emptyMenu.days[i] = new RestaurantMenuManager.RestaurantMenuDayDTO();
                    emptyMenu.days[i].date = (int)(calendar.getTimeInMillis() / 1000);
                    emptyMenu.days[i].meals = null;
                }
                menu = emptyMenu;
            }

            restaurantMenuError.setVisibility(View.GONE);
            restaurantMenuReload.setVisibility(View.GONE);
            restaurantMenu.setVisibility(View.VISIBLE);
            if (restaurantMenu.getAdapter() != null && restaurantMenu.getAdapter() instanceof MainActivity.RestaurantMenuRecyclerViewAdapter)
                ((MainActivity.RestaurantMenuRecyclerViewAdapter)restaurantMenu.getAdapter()).setMenu(menu, restaurantMenu, wasHidden);
            else
                restaurantMenu.setAdapter(new MainActivity.RestaurantMenuRecyclerViewAdapter(menu, this.restaurantMenu));
        }

        // Set even when an error was shown, so callers treat the menu as handled until the next
        // pause or reload.
        menuLoaded = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadSchedule();
    }
}
