/*
 * Shows one weekday's schedule page, picked by the zero-based section number (Monday = 0) stored
 * in the fragment's arguments. drawIfReady sets the action bar title and waits until the schedule
 * view has a size. drawSchedule then gathers the week, preferences, school, signature, screen
 * density and current time into a DrawWeekOptions and runs a DrawWeek task on the thread pool. The
 * week is kept in sectionWeek once it is resolved. Main-thread EventBus events from the activity
 * trigger redraws, switch view type or week, or move the time marker. The fragment registers with
 * EventBus in onCreateView and unregisters in onDestroyView, where it also cancels the task and
 * frees the bitmap.
 */
package com.elvitra.skolschema;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Create instances through newInstance so the section-number argument exists: onCreateView,
 * updateDateHeader and drawSchedule read getArguments() with no null check.
 */
public class DayFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private View fragmentContentView;

    /**
     * View types 1 and 2 each show one XR view and 3 shows neither (see setXrViewType).
     * onCreateView and onSSetXRTypeEvent keep this field within 1 to 3.
     */
    private int xrViewType = 1;

    /**
     * The most recent DrawWeek. Each new draw calls cancel(false) on it, which marks it cancelled
     * without interrupting a running background step.
     */
    private DrawWeek drawTask;
    private String guidOrIdTitle = "";
    private boolean loading = false;
    private School lastSchool;

    /**
     * Shared with every DrawWeek this fragment starts, so all of its tasks see the same flag.
     */
    private AtomicBoolean drawing = new AtomicBoolean(false);
    /**
     * Guards the view-type dialog and the info dialog so only one of them is open at a time. Each
     * button and dismiss listener clears it. Login dialogs use the activity's own flag instead.
     */
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);
    /**
     * Text for the info dialog. When null, the dialog shows the default message string.
     */
    public String xrInfoMessage = null;

    /**
     * Stays null until the first draw or a week event. Once set, drawSchedule keeps using it and
     * ignores the activity's current week. updateDateHeader unboxes it, so it must be non-null
     * there.
     */
    private Integer sectionWeek = null;

    private TextView xrInfoFromSchoolView;
    private TextView xrCacheInfoView;
    private TextView xrDayView;
    MyPhotoView schedulePhotoView;
    ProgressBar scheduleLoadingBar;
    private TextView scheduleErrorView;
    private View loginButton;
    private View loadCacheButton;
    private View reloadButton;
    private View scheduleErrorWrapper;
    /**
     * The XR view handed to DrawWeek and updated on each mini refresh. It is null under view type
     * 3.
     */
    private View currentXrView;
    private View xrSchedule1View;
    private View xrSchedule1ScrollView;
    private View xrSchedule2View;
    private View xrScheduleContainer;
    private Spinner xrViewTypeSpinner;
    private View xrViewTypeInfoView;

    /**
     * Set when the last draw had to use the display size because the view had no size.
     * onSDrawIfBadEvent redraws only while it is true. drawIfReady and drawSchedule clear it when
     * they start.
     */
    public boolean needsRedraw = false;


    /**
     * Width and height are the target pixel size. The method must run on the UI thread, because it
     * changes view visibility and starts an AsyncTask.
     */
    final void drawSchedule(final Bundle args, final int width, final int height, final boolean drawWeek, final boolean drawTabs) {
        needsRedraw = false;
        int section_number = args.getInt(ARG_SECTION_NUMBER);

        int week;
        // On the first draw, the week comes from the activity's selectedWeek if set, otherwise
        // from the selected main tab. Later draws reuse it.
        if (sectionWeek == null) {
            // Check if it has been set and use that. Otherwise use today's week
            if (((MainActivity)getActivity()).selectedWeek != null) {
                week = ((MainActivity)getActivity()).selectedWeek;
                sectionWeek = week;
            } else {
                week = MainActivity.positionToWeek(MainActivity.tabLayout.getSelectedTabPosition());
                sectionWeek = week;
            }
        } else {
            week = sectionWeek;
        }
        // Must come after the week is resolved, because updateDateHeader reads sectionWeek.
        updateDateHeader();


        String sign = MainActivity.signature;
        String signAlias = MainActivity.signatureAlias;
        int signMode = MainActivity.signatureMode;

        boolean showhiddenlessons = MainActivity.defaultPrefs.getBoolean("show_hidden_lessons", false);
        boolean useLegacyRenderer = MainActivity.defaultPrefs.getBoolean("use_legacy_nova_renderer", false);
        String theme = MainActivity.defaultPrefs.getString("app_theme", "STANDARD");

        // 440 is used when getResources throws, for example when the fragment is detached. An xdpi
        // below 20 is treated as unusable and replaced by 160 times density, so density 2.75 gives
        // 440.
        float dpi = 440;
        try {
            android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
            dpi = metrics.xdpi;

            if (dpi < 20) {
                dpi = DisplayMetrics.DENSITY_DEFAULT * metrics.density;
            }
        } catch (Exception e) { Common.logException(e); }

        // A new draw cancels the previous task so an older result does not compete with this one.
        if (drawTask != null)
            drawTask.cancel(false);

        School school = MainActivity.selectedSchool;
        ListDataItemDTO item = MainActivity.selectedItem;

        boolean forceXrOff = false;
        // True only for one school domain. SchoolManager uses this to decide whether to force XR
        // off and whether to force the cache.
        boolean isStockholm = school != null && school.domain != null && school.domain.equals("fns.stockholm.se");

        // forceXrOff forces view type 3 when there is no school, the school has no usable guid, or
        // SchoolManager forces XR off for this school.
        if (school == null || school.guid == null || school.guid.length() < 1
                || SchoolManager.shouldForceXrOff(isStockholm)) {
            // Examples: a null school, a null guid or an empty guid all force view type 3.
            forceXrOff = true;
        }

        // This must run before DrawWeek is built, because it replaces currentXrView, which is
        // passed to the task. When forceXrOff is true, view type 3 leaves currentXrView null.
        setXrModeVisibility(forceXrOff);

        // currentXrView is read here, after setXrModeVisibility has replaced it.
        drawTask = new DrawWeek(getActivity(), schedulePhotoView, scheduleLoadingBar, scheduleErrorView,
                null, currentXrView, xrScheduleContainer,
                xrInfoFromSchoolView, xrCacheInfoView,
                loginButton, loadCacheButton, reloadButton, scheduleErrorWrapper,
                drawing, theme, this);
        // Locale.GERMANY gives Monday-first weeks with at least four days in week one, so
        // WEEK_OF_YEAR follows ISO numbering. YEAR is still the calendar year, so near New Year
        // the year and week can come from different years.
        Calendar calendar = new GregorianCalendar(Locale.GERMANY);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int currentWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Shifts Calendar's Sunday=1..Saturday=7 to Monday=0. Sunday gives (1 - 2) % 7 = -1, which
        // the next line turns into 6.
        currentWeekday = (currentWeekday - Calendar.MONDAY) % 7; // [0;6], Monday = 0
        if (currentWeekday < 0) currentWeekday += 7;
        // Packed as HHMM, so 14:05 becomes 1405.
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

        // The final flag is true only when Common.enabled is false and this page's week is the one
        // on the selected main tab. The drawTabs option is also forced on when SchoolManager
        // forces the cache.
        drawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DrawWeekOptions(
                width, height, dpi, section_number, week, MainActivity.getSchoolYear(week),
                currentWeekday, currentWeek, currentYear, time,
                school, sign, signAlias, item, signMode, showhiddenlessons, useLegacyRenderer,
                MainActivity.hasCachedWeek(week, school, sign, true, true), drawWeek,
                drawTabs || SchoolManager.shouldForceCache(isStockholm),
                !Common.enabled && week == MainActivity.positionToWeek(MainActivity.tabLayout.getSelectedTabPosition())));
        // Hides the activity's loading overlay once a draw has started. A missing activity or view
        // is logged.
        try {
            getActivity().findViewById(R.id.main_loading).setVisibility(View.GONE);
        } catch (Exception e) { Common.logException(e); }
    }

    /**
     * Stores the section number in the argument bundle, so the day index survives fragment
     * re-creation.
     */
    public static DayFragment newInstance(int sectionNumber) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a "Weekday d MMM" header from sectionWeek and the section number. It colours today
     * with the theme accent, dims past days and leaves future days at full opacity.
     */
    private void updateDateHeader() {
        Calendar calendar = new GregorianCalendar(Locale.GERMANY);
        // The year comes from getSchoolYear rather than the clock, so it can differ from the
        // current calendar year.
        calendar.set(Calendar.YEAR, MainActivity.getSchoolYear(sectionWeek));
        calendar.set(Calendar.WEEK_OF_YEAR, sectionWeek);

        // Forces the calendar to recompute its fields
        calendar.get(Calendar.WEEK_OF_YEAR);

        int section_number = getArguments().getInt(ARG_SECTION_NUMBER);
        // Maps the section number to a Calendar weekday: 0 gives 2 (Monday), 5 gives 7 (Saturday)
        // and 6 gives 8 % 7 = 1 (Sunday).
        calendar.set(Calendar.DAY_OF_WEEK, (section_number + Calendar.MONDAY) % 7);

        // Uses the app's chosen locale when one is set, otherwise the device default.
        Locale locale = LocaleUtils.currentLocale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String day = new SimpleDateFormat("EEEE", locale).format(calendar.getTime()) + " ";

        SpannableStringBuilder str = new SpannableStringBuilder();
        // Upper-cases only the first letter, so "måndag " becomes "Måndag ". The trailing space
        // separates the name from the date.
        str.append(day.length() > 1 ? day.substring(0,1).toUpperCase() + day.substring(1) : day); // Capitalise
        // The span is added before the date is appended, so only the weekday name is bold.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Bold

        String dateStr = new SimpleDateFormat("d MMM", locale).format(calendar.getTime());
        // Drops one trailing period from abbreviated months, so "5 sep." becomes "5 sep".
        if (dateStr.endsWith("."))
            dateStr = dateStr.substring(0, dateStr.length() - 1);
        str.append(dateStr);
        try {
            int currentYear = MainActivity.getCalendarYear();
            int currentWeek = MainActivity.getSchoolWeek(true);
            int currentWeekday = MainActivity.getWeekdayIndex(true);

            int year = MainActivity.getSchoolYear(sectionWeek);

            // Today means the activity's school week and weekday index both match this page.
            if (currentWeek == sectionWeek && currentWeekday == section_number) {
                TypedValue typedValue = new TypedValue();

                Resources.Theme theme = getContext().getTheme();
                theme.resolveAttribute(R.attr.colorAccent, typedValue, true);

                xrDayView.setTextColor(typedValue.data);
                xrDayView.setAlpha(1);
            } else {
                xrDayView.setTextColor(AppCompatResources.getColorStateList(getContext(), R.color.material_on_surface_emphasis_high_type));

                // Compares year, then week, then weekday. With the current week 10 on weekday 2,
                // the week-10 page with section number 1 counts as past and is dimmed.
                if (currentYear > year || (currentYear == year && (currentWeek > sectionWeek
                        || (currentWeek == sectionWeek && currentWeekday > section_number)))) {

                    // Past
                    xrDayView.setAlpha(0.67499995f);
                } else {
                    // Future
                    xrDayView.setAlpha(1);
                }
            }
        } catch (Exception e) {
            // Failures here, such as a null context, are only logged. The text is still set below,
            // with whatever colour it had.
            Common.logException(e);
        }
        xrDayView.setText(str);
    }

    /**
     * The spinner position is the view type minus one. Type 1 shows the scroll wrapper of the
     * first view, type 2 shows the second view, and any other value hides both and clears
     * currentXrView.
     */
    private void setXrViewType(int viewType) {
        xrViewTypeSpinner.setSelection(viewType - 1);
        if (viewType == 1) {
            currentXrView = xrSchedule1View;
            xrSchedule2View.setVisibility(View.GONE);
            xrSchedule1ScrollView.setVisibility(View.VISIBLE);
        }
        else if (viewType == 2) {
            currentXrView = xrSchedule2View;
            xrSchedule1ScrollView.setVisibility(View.GONE);
            xrSchedule2View.setVisibility(View.VISIBLE);
        } else {
            currentXrView = null;

            xrSchedule1ScrollView.setVisibility(View.GONE);
            xrSchedule2View.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds all views first. The listeners below and drawSchedule read these fields and assume
        // they are set.
        View rootView = inflater.inflate(R.layout.fragment_maind, container, false);

        fragmentContentView = rootView.findViewById(R.id.fragment_content);

        // Touches on the content are routed to the activity's shared sheet listener.
        rootView.findViewById(R.id.fragment_content).setOnTouchListener(MainActivity.sheetTouchListener);

        schedulePhotoView = rootView.findViewById(R.id.schedule_image);
        // Connects the zoomable schedule image to the favourites bottom sheet.
        schedulePhotoView.setBottomSheetBehavior(MainActivity.favouritesSheet);

        scheduleLoadingBar = rootView.findViewById(R.id.schedule_loading);
        scheduleErrorView = rootView.findViewById(R.id.schedule_error);

        loginButton = rootView.findViewById(R.id.login_button);
        loadCacheButton = rootView.findViewById(R.id.load_cache_button);
        reloadButton = rootView.findViewById(R.id.reload_button);
        scheduleErrorWrapper = rootView.findViewById(R.id.schedule_error_wrapper);

        xrSchedule1View = rootView.findViewById(R.id.xrschedule1);
        xrSchedule1ScrollView = rootView.findViewById(R.id.xrschedule1_scroll);
        xrSchedule2View = rootView.findViewById(R.id.xrschedule2);
        xrScheduleContainer = rootView.findViewById(R.id.xrschedule_container);
        xrViewTypeSpinner = rootView.findViewById(R.id.xr_viewtype);
        xrViewTypeInfoView = rootView.findViewById(R.id.xr_viewtypeinfo);
        xrInfoFromSchoolView = rootView.findViewById(R.id.xr_infofromschool);
        xrCacheInfoView = rootView.findViewById(R.id.xr_cacheinfo);
        xrDayView = rootView.findViewById(R.id.xr_day);

        try {
            // A failing cast or a null activity is logged, and the field keeps its default of 1.
            xrViewType = ((MainActivity)getActivity()).viewType;
            setXrViewType(xrViewType);
            if (xrViewType < 1 || xrViewType > 3) xrViewType = 1;
            xrViewTypeSpinner.setSelection(xrViewType - 1);
        } catch (Exception e) { Common.logException(e); }

        // Opens a login dialog unless the activity is already showing one. The activity's
        // dialogShowing is set on show and cleared on cancel or by performLogin.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final MainActivity activity = (MainActivity) getActivity();
                    if (activity == null || activity.dialogShowing.get()) return;

                    int loginTheme = R.style.DialogTheme;
                    // Any theme name starting with "DARK" selects the dark dialog style.
                    String appTheme = PreferenceManager.getDefaultSharedPreferences(activity).getString("app_theme", "STANDARD");
                    if (appTheme.startsWith("DARK"))
                        loginTheme = R.style.DialogTheme_Dark;

                    AlertDialog loginDialog = LoginManager.createLoginDialog(getActivity(), new LoginManager.LoginDialogListener() {
                        @Override
                        public void onLoginCancelled() {
                            activity.dialogShowing.set(false);
                        }

                        @Override
                        public void onLoginSuccess(String result) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Receives the activity's flag, so performLogin can clear or
                                    // keep the dialog state itself.
                                    LoginManager.performLogin(getContext(), result, activity.dialogShowing);
                                }
                            });

                            // Redraws every week page of the activity, not just this day.
                            MainActivity.reloadAllWeeks(getActivity());
                        }
                    }, loginTheme);


                    // The dialog is stored in the activity's static slot. It is shown, and the
                    // flag set, only if a dialog was actually created.
                    MainActivity.loadingDialog = loginDialog;
                    if (MainActivity.loadingDialog != null) {
                        MainActivity.loadingDialog.show();
                        activity.dialogShowing.set(true);
                    }
                } catch (Exception e) { Common.logException(e); }
            }
        });
        loadCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads all week pages, with flags selecting the cache.
                MainActivity.reloadAllWeeksWith(getActivity(), true, true, false);
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws only this day page, with no week or tab flags.
                refresh();
            }
        });



        // Opens a radio dialog for the XR view type. OK posts SSetXRTypeEvent, which EventBus
        // delivers to every registered subscriber, including this fragment and the other day
        // pages. Nothing is posted while the spinner is disabled, which is the case when XR is
        // forced off.
        final Runnable showXrDialog = new Runnable() {
            @Override
            public void run() {
                try {
                    View dialogView = android.view.LayoutInflater.from(getActivity()).inflate(R.layout.dialog_xrmode, null);

                    final RadioButton radio1 = dialogView.findViewById(R.id.view_type_1_radio);
                    final RadioButton radio2 = dialogView.findViewById(R.id.view_type_2_radio);
                    final RadioButton radio3 = dialogView.findViewById(R.id.view_type_3_radio);

                    String dialogTitle = getString(R.string.view_type_xr_d);

                    // Pre-checks the radio for the current type. Any value outside 1 to 3 leaves
                    // all three unchecked.
                    if (xrViewType == 1) radio1.setChecked(true);
                    else if (xrViewType == 2) radio2.setChecked(true);
                    else if (xrViewType == 3) radio3.setChecked(true);

                    Dialog dialog = new MaterialAlertDialogBuilder(getActivity())
                            .setTitle(dialogTitle)
                            .setView(dialogView)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which: -1 = button1, -2 = button2, -3 = button3, 0-n = item selected in single choice/select dialog
                                    try {
                                        if (xrViewTypeSpinner != null && xrViewTypeSpinner.isEnabled()) {
                                            if (radio1.isChecked())
                                                EventBus.getDefault().post(new MainActivity.SSetXRTypeEvent(1));
                                            else if (radio2.isChecked())
                                                EventBus.getDefault().post(new MainActivity.SSetXRTypeEvent(2));
                                            else if (radio3.isChecked())
                                                EventBus.getDefault().post(new MainActivity.SSetXRTypeEvent(3));
                                        }
                                    } finally {
                                        dialogShowing.set(false);
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogShowing.set(false);
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    dialogShowing.set(false);
                                }
                            }).create();

                    // A new dialog is built on each call but shown only when no guarded dialog is
                    // open.
                    if (!dialogShowing.get()) {
                        dialogShowing.set(true);
                        dialog.show();
                    }
                } catch (Exception e) { Common.logException(e); }
            }
        };

        // Returning true consumes every touch, so the spinner's own dropdown never opens. Lifting
        // the finger opens the radio dialog instead.
        xrViewTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showXrDialog.run();
                }
                return true;
            }
        });
        xrViewTypeSpinner.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The D-pad centre key opens the same dialog. Other keys return false so normal
                // handling continues.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    showXrDialog.run();
                    return true;
                }

                return false;
            }
        });

        xrViewTypeInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows xrInfoMessage, or the default message when it is null. The dialog is built
                // even when a guarded dialog is already open, but it is then dropped without being
                // shown.
                Dialog dialog = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(getString(R.string.info))
                        .setMessage(xrInfoMessage == null ? getString(R.string.xr_info_msg_default) : xrInfoMessage)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogShowing.set(false);
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing.set(false);
                            }
                        }).create();

                if (dialogShowing.get()) return;
                dialogShowing.set(true);
                dialog.show();
            }
        });

        // Section numbers are the zero-based XR tab positions (Monday = 0), as the date header reads
        // them.
        if (getArguments().getInt(ARG_SECTION_NUMBER) == MainActivity.xrTabLayout.getSelectedTabPosition() && !MainActivity.newFavsDesign) {
            // Only the page at the selected XR tab clears the sheet's swipe-to-refresh, and only
            // when the new favourites design is off.
            MainActivity.favouritesSheet.setSwipeToRefresh(null);
        }

        EventBus eventBus = EventBus.getDefault();
        // The check avoids a second registration when the view is re-created for the same
        // instance, because EventBus throws when registering an object twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first draw waits until this point because drawIfReady needs the activity and does
        // nothing while it is null.
        super.onActivityCreated(savedInstanceState);
        // Get and set schedule
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops events from reaching a fragment whose views are gone. Cancelling the
        // task and freeing the bitmap releases what the last draw held.
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (drawTask != null) drawTask.cancel(false);
        if (schedulePhotoView != null) schedulePhotoView.recycleBitmap();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    int unusedCounter = 0;

    /**
     * A plain redraw of this page, with no week, tab or food flags.
     */
    public void refresh() {
        refresh(false, false);
    }

    public void refresh(boolean drawWeek, boolean drawTabs) {
        drawIfReady(drawWeek, drawTabs, false);
    }


    /**
     * Updates the title bar and posts a redraw of the schedule once the schedule view has a size.
     *
     * @param drawWeek
     * @param drawTabs
     * @param drawFood Not used here
     */
    public void drawIfReady(boolean drawWeek, boolean drawTabs, boolean drawFood) {
        // Everything here depends on a non-null activity. When it is null, nothing is drawn and
        // the loading bar stays as it was.
        needsRedraw = false;

        MainActivity actv = ((MainActivity)this.getActivity());
        if (actv != null) {

            loading = true;
            lastSchool = MainActivity.selectedSchool;
            // Takes the school's guid, or its numeric id when the guid is null or empty.
            // MainActivity.selectedSchool must be non-null here, because this line runs outside
            // the try.
            guidOrIdTitle = lastSchool.guid == null || lastSchool.guid.equals("") ?
                    Integer.toString(MainActivity.selectedSchool.id) : MainActivity.selectedSchool.guid;
            try {
                xrInfoFromSchoolView.setVisibility(View.GONE);
                xrCacheInfoView.setVisibility(View.GONE);
                // Shows the app name when the signature mode is ID, or when both the alias and the
                // signature are longer than 15 characters. Either case applies only while
                // id_as_title is off. For example, a 20-character alias and an 18-character
                // signature give the app name.
                if ((MainActivity.signatureMode == SignatureMode.ID.getValue() && !MainActivity.defaultPrefs.getBoolean("id_as_title", false))
                        || (MainActivity.signatureAlias.length() > 15 && MainActivity.signature.length() > 15 && !MainActivity.defaultPrefs.getBoolean("id_as_title", false))) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
                    TextView extraTitle = (TextView) getActivity().findViewById(R.id.extra_title);
                    if (extraTitle != null) {
                        extraTitle.setVisibility(View.GONE);
                    }
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                    if (MainActivity.tabLayout != null)
                        MainActivity.tabLayout.setPadding(0,0,0,0);
                } else {
                    String sign_str;
                    // Uses the alias when id_as_title is on, when the alias is at most 15
                    // characters, or in group, subject, course or resource mode. Otherwise it uses
                    // the signature, upper-cased either way.
                    if (MainActivity.defaultPrefs.getBoolean("id_as_title", false) || MainActivity.signatureAlias.length() <= 15
                            || MainActivity.signatureMode == SignatureMode.GROUP.getValue()
                            || MainActivity.signatureMode == SignatureMode.SUBJECT.getValue()
                            || MainActivity.signatureMode == SignatureMode.COURSE.getValue()
                            || MainActivity.signatureMode == SignatureMode.RESOURCE.getValue()) {
                        sign_str = MainActivity.signatureAlias.toUpperCase();
                    } else {
                        sign_str = MainActivity.signature.toUpperCase();
                    }
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(sign_str);
                    TextView extraTitle = (TextView) getActivity().findViewById(R.id.extra_title);
                    // When the layout has the extra title view, the text goes there instead of the
                    // action bar title, and the tabs get 8 dp of side padding. Otherwise the
                    // action bar title is shown and the padding removed.
                    if (extraTitle != null) {
                        extraTitle.setText(sign_str);
                        extraTitle.setVisibility(View.VISIBLE);

                        if (MainActivity.tabLayout != null) {
                            int padding = Helpers.dpToPx(getContext(), 8);
                            MainActivity.tabLayout.setPadding(padding, 0, padding, 0);
                        }

                        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                    } else {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                        if (MainActivity.tabLayout != null)
                            MainActivity.tabLayout.setPadding(0,0,0,0);
                    }
                }
            } catch (Exception e) { Common.logException(e); }

            actv.showXrTabs();

            // The image stays non-interactive from here on, including while a draw is pending.
            schedulePhotoView.setEnabled(false);

            final Bundle args = getArguments();
            // With no school selected nothing is posted, so neither the loading bar nor a draw
            // starts.
            if (!MainActivity.noSchool) {
                // Posting runs the draw after the pending layout pass. isAdded stops it if the
                // fragment was detached in the meantime.
                schedulePhotoView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        Runnable drawLogic = new Runnable() {
                            @Override
                            public void run() {
                                scheduleLoadingBar.setVisibility(View.VISIBLE);

                                int width = schedulePhotoView.getWidth();
                                int height = schedulePhotoView.getHeight();

                                // An unmeasured view starts a background thread that checks the
                                // width once per second, up to 30 times. A positive width leads to
                                // a draw at the measured size on the UI thread. Otherwise the draw
                                // uses the display size and sets needsRedraw.
                                if (width < 1 || height < 1) {

                                    // Wait up to 30 seconds for the view to get a size
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean found = false;
                                            try {
                                                for (int i = 0; i < 30; i++) {
                                                    Thread.sleep(1000);
                                                    // Stops silently when the view or the activity is
                                                    // gone.
                                                    if (schedulePhotoView == null || getActivity() == null)
                                                        return;

                                                    // Only the width is checked, so the measured height
                                                    // used below may still be zero.
                                                    if (schedulePhotoView.getWidth() > 0) {
                                                        found = true;
                                                        break;
                                                    }
                                                }

                                                if (getActivity() == null)
                                                    return;

                                                if (found) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            int width2 = schedulePhotoView.getWidth();
                                                            int height2 = schedulePhotoView.getHeight();
                                                            drawSchedule(args, width2, height2, drawWeek, drawTabs);
                                                        }
                                                    });
                                                } else {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
                                                                drawSchedule(args, metrics.widthPixels, metrics.heightPixels, drawWeek, drawTabs);
                                                            } catch (java.lang.IllegalStateException e) { Common.logException(e); }

                                                            // Set after drawSchedule, which clears the flag at
                                                            // its start, so the flag survives and a later
                                                            // SDrawIfBadEvent redraws with the real size.
                                                            needsRedraw = true;
                                                        }
                                                    });
                                                }
                                            } catch (InterruptedException e) {
                                                Common.logException(e);

                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            if (getActivity() == null) return;
                                                            android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
                                                            drawSchedule(args, metrics.widthPixels, metrics.heightPixels, drawWeek, drawTabs);
                                                            needsRedraw = true;
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }).start();
                                    // Skips the immediate draw below, because the thread draws
                                    // later.
                                    return;
                                }

                                drawSchedule(args, width, height, drawWeek, drawTabs);
                            }
                        };

                        // In a low landscape layout, hide the ad view and remove the pager padding before drawing
                        if (actv.xrPager.getHeight() < 260
                                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            actv.adView.setVisibility(View.GONE);
                            actv.xrPager.setPadding(0, 0, 0, 0);
                            schedulePhotoView.post(drawLogic);
                        }
                        else {
                            drawLogic.run();
                        }
                    }
                });
            }
        }
    }

    /**
     * Forcing XR off shows type 3, disables and hides the spinner, and shows the info icon.
     * xrViewType itself is left unchanged, so the user's choice returns when forcing stops.
     */
    void setXrModeVisibility(boolean forceXrOff) {
        setXrViewType(forceXrOff ? 3 : xrViewType);

        xrViewTypeSpinner.setEnabled(!forceXrOff);
        xrViewTypeSpinner.setAlpha(forceXrOff ? 0.30f : 1);
        xrViewTypeSpinner.setVisibility(forceXrOff ? View.GONE : View.VISIBLE);
        xrViewTypeInfoView.setVisibility(forceXrOff ? View.VISIBLE : View.GONE);
    }


    // EVENT CALLBACKS

    /**
     * Redraws the schedule.
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDrawEvent(MainActivity.SDrawEvent e) {
        // Passes the event's flags straight through. drawFood is ignored by drawIfReady.
        drawIfReady(e.drawWeek, e.drawTabs, e.drawFood);
    }

    /**
     * Redraws if the last draw had to fall back to the display size.
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDrawIfBadEvent(MainActivity.SDrawIfBadEvent e) {
        // Only pages whose last draw fell back to the display size redraw, and they use the
        // default flags.
        if (needsRedraw) refresh();
    }

    /**
     * Updates the day header and the date and time of the current XR view.
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSMiniRefreshEvent(MainActivity.SMiniRefreshEvent e) {
        try {
            // The header is rebuilt only when the event reports a new day. A detached fragment's
            // exceptions are logged.
            if (e.dayChanged)
                updateDateHeader();
        } catch (IllegalStateException | NullPointerException ex) {
            Common.logException(ex);
        }

        try {
            if (currentXrView != null) {
                // The tick packs the time as HHMM; the blocks count minutes since midnight.
                int minute = (e.time / 100) * 60 + e.time % 100;
                // A tick of 1405 becomes 14 * 60 + 5 = 845 minutes. A RecyclerView's adapter must
                // be an XRScheduleAdapter, otherwise the cast fails and is logged.
                if (currentXrView instanceof XRFullView) {
                    ((XRFullView) currentXrView).updateSizes(e.year, e.week, e.weekday, minute);
                }
                else if (currentXrView instanceof RecyclerView) {
                    ((XRScheduleAdapter)((RecyclerView)currentXrView).getAdapter()).updateDateTime(e.year, e.week, e.weekday, minute);
                }
            }
        } catch (Exception ex) { Common.logException(ex); }
    }

    /**
     * Switches the XR view type and redraws if it changed.
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSetXRTypeEvent(MainActivity.SSetXRTypeEvent e) {
        // Types outside 1 to 3 are ignored. A valid type is always applied, which syncs the
        // spinner, but a redraw happens only when the type actually changed.
        boolean updated = false;
        int prevViewType = xrViewType;
        if (e.viewType >= 1 && e.viewType <= 3) {
            setXrViewType(e.viewType);
            updated = e.viewType != prevViewType;
            xrViewType = e.viewType;
        }

        if (updated) {
            refresh();
        }
    }

    /**
     * Switches week and redraws if it changed.
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSetXRWeekEvent(MainActivity.SSetXRWeekEvent e) {
        // Redraws when no week was set yet or the week differs. The null check runs first, so
        // e.week is never compared against a null sectionWeek.
        boolean updated = sectionWeek == null || e.week != sectionWeek;
        sectionWeek = e.week;
        if (updated) refresh();
    }
}
