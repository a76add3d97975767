package com.elvitra.skolschema;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fetches and draws one week or one day of the selected schedule and hands the outcome to the views
 * it was given. Skola24 and FNS schools go through render key, encrypted signature and the render
 * call; the week (and a day in view type 3) is painted into a bitmap from the returned boxes,
 * lines and texts, while a day in view types 1 and 2 becomes a ResultXR. Nova schools get the
 * schedule picture from the web viewer. Renders are kept in files named as CacheFile parses them:
 * "s&lt;signature&gt;_&lt;week&gt;[-&lt;day&gt;]Z&lt;year&gt;_&lt;school id or guid&gt;_&lt;county&gt;",
 * with a trailing "_A" for a Nova picture.
 */
class DrawWeek extends AsyncTask<DrawWeekOptions, Void, PostArgs> {
    static final int CACHE_VERSION = 27;
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final String FNS_DOMAIN = "fns.stockholm.se";

    private final Activity activity;
    private final Context context;
    private final MyPhotoView photoView;
    private final ProgressBar loadingBar;
    private final TextView errorView;
    private final View xrView;
    private final View xrContainer;
    private final TextView xrInfoFromSchoolView;
    private final TextView xrCacheInfoView;
    private final View loginButton;
    private final View loadCacheButton;
    private final View reloadButton;
    private final View errorWrapper;
    private final AtomicBoolean drawing;
    private final String theme;
    private final DayFragment dayFragment;

    private DrawWeekOptions options;
    // Set in the background: a cache file for this draw exists, so "load cache" can be offered.
    private volatile boolean cacheAvailable = false;

    /**
     * The fifth view is always null at the callers and is not used. The XR views and dayFragment
     * are null for a week.
     */
    DrawWeek(Activity activity, MyPhotoView photoView, ProgressBar loadingBar, TextView errorView, View unusedView,
             View xrView, View xrContainer, TextView xrInfoFromSchoolView, TextView xrCacheInfoView,
             View loginButton, View loadCacheButton, View reloadButton, View errorWrapper,
             AtomicBoolean drawing, String theme, DayFragment dayFragment) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.photoView = photoView;
        this.loadingBar = loadingBar;
        this.errorView = errorView;
        this.xrView = xrView;
        this.xrContainer = xrContainer;
        this.xrInfoFromSchoolView = xrInfoFromSchoolView;
        this.xrCacheInfoView = xrCacheInfoView;
        this.loginButton = loginButton;
        this.loadCacheButton = loadCacheButton;
        this.reloadButton = reloadButton;
        this.errorWrapper = errorWrapper;
        this.drawing = drawing;
        this.theme = theme != null ? theme : "STANDARD";
        this.dayFragment = dayFragment;
    }

    /**
     * A failed step: the error code (ErrorCodeInt) and the text to show.
     */
    private static class DrawException extends Exception {
        final int errorCode;

        DrawException(int errorCode, String text) {
            super(text);
            this.errorCode = errorCode;
        }
    }

    // Request bodies; Moshi maps the field names to the JSON keys.
    static class SignatureReqDTO {
        String signature;
    }

    static class RenderReqDTO {
        String renderKey;
        String host;
        String unitGuid;
        String schoolYear;
        String selection;
        int selectionType;
        int week;
        int year;
        int scheduleDay;
        int width;
        int height;
    }

    @Override
    protected void onPreExecute() {
        drawing.set(true);
        if (errorWrapper != null)
            errorWrapper.setVisibility(View.GONE);
    }

    @Override
    protected PostArgs doInBackground(DrawWeekOptions... params) {
        options = params[0];
        School school = options.school;
        boolean dark = theme.startsWith("DARK");
        try {
            if (school == null)
                throw new DrawException(ErrorCodeInt.GENERAL, context.getString(R.string.draw_error_general));
            if (school.id > 0)
                return drawNova(options, dark);
            return drawSkola24(options, dark);
        } catch (DrawException ex) {
            return new PostArgs(dark, school, false, null, ex.getMessage(), ex.errorCode);
        } catch (Exception ex) {
            Common.logException(ex);
            return new PostArgs(dark, school, false, null, context.getString(R.string.draw_error_general), ErrorCodeInt.GENERAL);
        }
    }

    // SKOLA24 / FNS

    private PostArgs drawSkola24(DrawWeekOptions o, boolean dark) throws Exception {
        School school = o.school;
        boolean fns = FNS_DOMAIN.equals(school.domain);
        boolean day = o.sectionNumber >= 0;
        File cache = getCacheFile(context, o.week, o.sectionNumber, o.schoolYear, school, o.signature, false);
        cacheAvailable = cache.isFile() && cache.length() > 0;

        String json = null;
        boolean fromCache = false;
        // The load-cache button (useStaleCache) and a forced cache read the file first; a forced
        // server turns only the forced cache off.
        boolean preferCache = o.useStaleCache || (o.forceCache && !SchoolManager.shouldForceServer(fns, true));
        if (preferCache && cacheAvailable) {
            json = readFile(cache);
            fromCache = json != null;
        }
        if (json == null) {
            try {
                json = fetchRender(o, fns, day);
                if (shouldCache(o))
                    writeCache(cache, json.getBytes(StandardCharsets.UTF_8));
            } catch (DrawException ex) {
                // Offline or a timeout falls back to a cached copy of this week.
                if (o.hasCachedWeek && cacheAvailable && (ex.errorCode == ErrorCodeInt.NETWORK || ex.errorCode == ErrorCodeInt.TIMEOUT)) {
                    json = readFile(cache);
                    fromCache = json != null;
                }
                if (json == null)
                    throw ex;
            }
        }

        ResponseDTO response = new Moshi.Builder().build().adapter(ResponseDTO.class).fromJson(json);
        DataDTO data = renderData(response);
        if (data == null)
            throw new DrawException(ErrorCodeInt.GENERAL, context.getString(R.string.draw_error_general));
        CharSequence cacheText = fromCache ? cacheInfo(cache) : null;

        if (day && xrView != null) {
            List<LessonInfoDTO> lessons = new ArrayList<>();
            if (data.lessonInfo != null) {
                for (LessonInfoDTO lesson : data.lessonInfo) {
                    if (lesson.dayOfWeekNumber == null || lesson.dayOfWeekNumber == o.sectionNumber + 1)
                        lessons.add(lesson);
                }
            }
            List<BoxDTO> boxes = data.boxList != null ? data.boxList : new ArrayList<BoxDTO>();
            ResultXR result = ScheduleExtractor.buildResult(boxes, data.textList, lessons, context, school,
                    o.schoolYear, o.week, o.sectionNumber, weekOffset(o), o.showHiddenLessons);
            return new PostArgs(dark, school, false, null, result, -100, -100, -100, -100, cacheText,
                    ErrorCodeInt.NONE, 17091, false, false, null);
        }

        Bitmap bitmap = paint(data, requestWidth(o, day), requestHeight(o, day), o.width, day);
        if (dark) {
            Bitmap original = bitmap;
            bitmap = Helpers.toGrayscale(original);
            original.recycle();
        }
        return new PostArgs(dark, school, dark, bitmap, cacheText);
    }

    /**
     * Render key, encrypted signature and render call. Returns the render response body.
     */
    private String fetchRender(DrawWeekOptions o, boolean fns, boolean day) throws DrawException {
        if (!Helpers.isNetworkAvailable(context))
            throw new DrawException(ErrorCodeInt.NETWORK, context.getString(R.string.no_network));
        School school = o.school;
        OkHttpClient client = fns
                ? DataFetcher.newClientBuilder(false).cookieJar(new WebviewCookieHandler()).build()
                : DataFetcher.getDefaultClient();
        Moshi moshi = new Moshi.Builder().build();
        try {
            String schoolYear = SchoolYearCache.getSchoolYearGuid(context, school.domain, fns);

            String body = post(client, fns ? SchoolManager.getFnsKeyUrl() : SchoolManager.getKeyUrl(), fns, SHeaderType.KEY, "null", school);
            KeyDTO key = moshi.adapter(KeyDTO.class).fromJson(body);
            if (key == null || key.data == null || key.data.key == null)
                throw new DrawException(ErrorCodeInt.GENERAL, errorText("key", fns, school));

            SignatureReqDTO signatureReq = new SignatureReqDTO();
            signatureReq.signature = o.signature;
            body = post(client, fns ? SchoolManager.getFnsSignatureUrl() : SchoolManager.getSignatureUrl(), fns, SHeaderType.SIG,
                    moshi.adapter(SignatureReqDTO.class).toJson(signatureReq), school);
            SignatureDTO signature = moshi.adapter(SignatureDTO.class).fromJson(body);
            if (signature == null || signature.data == null || signature.data.signature == null)
                throw new DrawException(ErrorCodeInt.GENERAL, errorText("signature", fns, school));

            RenderReqDTO renderReq = new RenderReqDTO();
            renderReq.renderKey = key.data.key;
            renderReq.host = school.domain;
            renderReq.unitGuid = school.guid;
            renderReq.schoolYear = schoolYear;
            renderReq.selection = signature.data.signature;
            renderReq.selectionType = o.signatureMode;
            renderReq.week = o.week;
            renderReq.year = o.schoolYear;
            renderReq.scheduleDay = day ? o.sectionNumber + 1 : 0;
            renderReq.width = requestWidth(o, day);
            renderReq.height = requestHeight(o, day);
            body = post(client, fns ? SchoolManager.getFnsRenderUrl() : SchoolManager.getRenderUrl(), fns, SHeaderType.REN,
                    moshi.adapter(RenderReqDTO.class).toJson(renderReq), school);

            ResponseDTO response = moshi.adapter(ResponseDTO.class).fromJson(body);
            if (response == null)
                throw new DrawException(ErrorCodeInt.GENERAL, context.getString(R.string.draw_error_general));
            if (renderData(response) == null) {
                // The first validation code, or the error code, names the failure.
                long code = response.validation != null && response.validation.length > 0 ? response.validation[0].code
                        : response.error != null ? response.error.code : 0;
                throw new DrawException(ErrorCodeInt.GENERAL, errorText(Long.toString(code), fns, school));
            }
            return body;
        } catch (InterruptedIOException ex) {
            Common.logException(ex);
            throw new DrawException(ErrorCodeInt.TIMEOUT, context.getString(R.string.draw_error_timeout));
        } catch (IOException ex) {
            Common.logException(ex);
            throw new DrawException(ErrorCodeInt.NETWORK, context.getString(R.string.no_network));
        }
    }

    /**
     * POSTs a JSON body with the base headers and then the headers of the given type, which win on
     * equal names. A missing sign-in on FNS (401/403) is an AUTH error; other failing statuses are
     * general errors named by the status.
     */
    @SuppressWarnings("unchecked")
    private String post(OkHttpClient client, String url, boolean fns, SHeaderType type, String json, School school) throws IOException, DrawException {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : SchoolManager.getHeaders(context, fns, SHeaderType.DEF).entrySet())
            builder.header(header.getKey(), header.getValue());
        for (Map.Entry<String, String> header : SchoolManager.getHeaders(context, fns, type).entrySet())
            builder.header(header.getKey(), header.getValue());
        Response response = DataFetcher.executeRequest(context, client, builder.post(RequestBody.create(json, JSON)).build());
        try {
            int code = response.code();
            if (fns && (code == 401 || code == 403))
                throw new DrawException(ErrorCodeInt.AUTH, context.getString(R.string.draw_error_login));
            if (code == 403 || code == 404 || code >= 500)
                throw new DrawException(ErrorCodeInt.GENERAL, errorText("R" + code, fns, school));
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * The render lists sit under "data"; an answer with the lists at the top level is read too.
     * Null when the answer has no lists at all.
     */
    private static DataDTO renderData(ResponseDTO response) {
        if (response == null)
            return null;
        if (response.data != null && (response.data.boxList != null || response.data.lessonInfo != null))
            return response.data;
        if (response.boxList != null || response.lessonInfo != null) {
            DataDTO data = new DataDTO();
            data.boxList = response.boxList;
            data.lineList = response.lineList;
            data.textList = response.textList;
            data.lessonInfo = response.lessonInfo;
            return data;
        }
        return null;
    }

    /**
     * The catalogue's error string for the key, else the built-in text with the key as code.
     */
    private String errorText(String key, boolean fns, School school) {
        String text = SchoolManager.getErrorString(key, fns, true, school);
        return text != null ? text + " (" + key + ")" : context.getString(R.string.draw_error_server, key);
    }

    /**
     * Request size in density-independent pixels times the upload scale (the XR scale for a day).
     */
    private static int requestWidth(DrawWeekOptions o, boolean day) {
        float scale = day ? SchoolManager.getUsclXrScale() : SchoolManager.getUsclScale();
        return Math.max(1, Math.round(o.width / density(o) * scale));
    }

    private static int requestHeight(DrawWeekOptions o, boolean day) {
        float scale = day ? SchoolManager.getUsclXrScale() : SchoolManager.getUsclScale();
        return Math.max(1, Math.round(o.height / density(o) * scale));
    }

    private static float density(DrawWeekOptions o) {
        return o.dpi >= 20 ? o.dpi / 160f : 1f;
    }

    /**
     * Paints boxes, lines and texts of a render laid out for width x height. The bitmap is the
     * view's width times the render scale (the XR scale for a day), so texts stay sharp when zoomed.
     */
    private static Bitmap paint(DataDTO data, int width, int height, int viewWidth, boolean day) {
        float renderScale = day ? SchoolManager.getRsclXrScale() : SchoolManager.getRsclScale();
        float s = Math.max(1, viewWidth) * renderScale / width;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * s)), Math.max(1, Math.round(height * s)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint fill = new Paint();
        fill.setStyle(Paint.Style.FILL);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(Math.max(1f, s));
        if (data.boxList != null) {
            for (BoxDTO box : data.boxList) {
                fill.setColor(parseColor(box.bColor, Color.WHITE));
                canvas.drawRect(box.x * s, box.y * s, (box.x + box.width) * s, (box.y + box.height) * s, fill);
                stroke.setColor(Color.GRAY);
                canvas.drawRect(box.x * s, box.y * s, (box.x + box.width) * s, (box.y + box.height) * s, stroke);
            }
        }
        if (data.lineList != null) {
            for (LineDTO line : data.lineList) {
                stroke.setColor(parseColor(line.color, Color.GRAY));
                canvas.drawLine(line.p1x * s, line.p1y * s, line.p2x * s, line.p2y * s, stroke);
            }
        }
        if (data.textList != null) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (TextDTO dto : data.textList) {
                if (dto.text == null)
                    continue;
                boolean bold = Boolean.TRUE.equals(dto.bold), italic = Boolean.TRUE.equals(dto.italic);
                text.setColor(parseColor(dto.fColor, Color.BLACK));
                text.setTextSize(Math.max(1f, dto.fontsize) * s);
                text.setTypeface(Typeface.create(Typeface.SANS_SERIF,
                        bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL));
                canvas.drawText(dto.text, dto.x * s, dto.y * s, text);
            }
        }
        return bitmap;
    }

    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * Weeks from the current week to the drawn one, counting weeks 27 and up as the autumn of the
     * school year, plus one: the offset that getMenu takes, as WeekFragment.loadRestaurantMenuAsync
     * passes it.
     */
    private static int weekOffset(DrawWeekOptions o) {
        int current = MainActivity.getCurrentWeek();
        int offset = o.week - current + 1;
        if (o.week >= 27 && current < 27)
            offset -= MainActivity.weekCount;
        else if (o.week < 27 && current >= 27)
            offset += MainActivity.weekCount;
        return offset;
    }

    // NOVA

    /**
     * The schedule picture from the web viewer. The legacy renderer asks for the view's own pixel
     * size; otherwise the picture is asked for in density-independent pixels and scaled up by the
     * photo view.
     */
    private PostArgs drawNova(DrawWeekOptions o, boolean dark) throws Exception {
        School school = o.school;
        boolean day = o.sectionNumber >= 0;
        File cache = getCacheFile(context, o.week, o.sectionNumber, o.schoolYear, school, o.signature, true);
        cacheAvailable = cache.isFile() && cache.length() > 0;

        byte[] bytes = null;
        boolean fromCache = false;
        if ((o.useStaleCache || (o.forceCache && !SchoolManager.shouldForceServer(false, true))) && cacheAvailable) {
            bytes = readBytes(cache);
            fromCache = bytes != null;
        }
        if (bytes == null) {
            try {
                bytes = fetchNova(o, day);
                if (shouldCache(o))
                    writeCache(cache, bytes);
            } catch (DrawException ex) {
                if (o.hasCachedWeek && cacheAvailable && (ex.errorCode == ErrorCodeInt.NETWORK || ex.errorCode == ErrorCodeInt.TIMEOUT)) {
                    bytes = readBytes(cache);
                    fromCache = bytes != null;
                }
                if (bytes == null)
                    throw ex;
            }
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null)
            throw new DrawException(ErrorCodeInt.GENERAL, context.getString(R.string.draw_error_general));
        if (dark) {
            Bitmap original = bitmap;
            bitmap = Helpers.toGrayscale(original);
            original.recycle();
        }
        return new PostArgs(dark, school, dark, bitmap, fromCache ? cacheInfo(cache) : null);
    }

    private byte[] fetchNova(DrawWeekOptions o, boolean day) throws DrawException {
        if (!Helpers.isNetworkAvailable(context))
            throw new DrawException(ErrorCodeInt.NETWORK, context.getString(R.string.no_network));
        School school = o.school;
        HttpUrl.Builder url = HttpUrl.get("https://www.novasoftware.se/ImgGen/schedulegenerator.aspx").newBuilder()
                .addQueryParameter("schoolid", school.l ? String.format(java.util.Locale.ROOT, "L%06d", school.id) : Integer.toString(school.id));
        if (school.getCode() != 99911999)
            url.addQueryParameter("code", Integer.toString(school.getCode()));
        int type = novaType(o.signatureMode);
        if (type >= 0)
            url.addQueryParameter("type", Integer.toString(type));
        url.addQueryParameter("id", o.signature);
        // Schools without week support always show their current schedule.
        if (!school.noWeek) {
            url.addQueryParameter("week", Integer.toString(o.week));
            url.addQueryParameter("year", Integer.toString(o.schoolYear));
        }
        url.addQueryParameter("day", Integer.toString(day ? o.sectionNumber + 1 : 0));
        int width = o.useLegacyRenderer ? o.width : requestWidth(o, day);
        int height = o.useLegacyRenderer ? o.height : requestHeight(o, day);
        url.addQueryParameter("width", Integer.toString(Math.max(1, width)));
        url.addQueryParameter("height", Integer.toString(Math.max(1, height)));

        try {
            Response response = DataFetcher.executeRequest(context, DataFetcher.getDefaultClient(), new Request.Builder().url(url.build()).get().build());
            try {
                if (!response.isSuccessful())
                    throw new DrawException(ErrorCodeInt.GENERAL, errorText("N" + response.code(), false, school));
                return response.body().bytes();
            } finally {
                response.close();
            }
        } catch (InterruptedIOException ex) {
            Common.logException(ex);
            throw new DrawException(ErrorCodeInt.TIMEOUT, context.getString(R.string.draw_error_timeout));
        } catch (IOException ex) {
            Common.logException(ex);
            throw new DrawException(ErrorCodeInt.NETWORK, context.getString(R.string.no_network));
        }
    }

    /**
     * The web viewer's type number for a signature mode, as the signature lists use it; -1 (any
     * kind) for an ID typed by hand, subjects and resources.
     */
    static int novaType(int signatureMode) {
        if (signatureMode == SignatureMode.CLASS.getValue()) return 1;
        if (signatureMode == SignatureMode.TEACHER.getValue()) return 0;
        if (signatureMode == SignatureMode.ROOM.getValue()) return 4;
        if (signatureMode == SignatureMode.GROUP.getValue()) return 2;
        if (signatureMode == SignatureMode.STUDENT.getValue()) return 3;
        if (signatureMode == SignatureMode.COURSE.getValue()) return 6;
        return -1;
    }

    // CACHE

    /**
     * Cache files are written only with cache_schedules2 on and the selection's own cache switch
     * (cache_&lt;id or guid&gt;_&lt;signature&gt;, as the settings list them) not turned off.
     */
    private boolean shouldCache(DrawWeekOptions o) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("cache_schedules2", true)
                && prefs.getBoolean("cache_" + schoolKey(o.school) + "_" + o.signature, true);
    }

    static String schoolKey(School school) {
        return school.id > 0 ? Integer.toString(school.id) : school.guid;
    }

    /**
     * The file for a week (day -1) or a day (Monday = 0) of a selection. The signature goes into
     * the prefix, so CacheFile.parse reads week, year, school and county from the name.
     */
    static File getCacheFile(Context context, int week, int day, int year, School school, String signature, boolean picture) {
        return new File(context.getFilesDir(), "s" + signatureKey(signature) + "_" + week + (day >= 0 ? "-" + day : "") + "Z" + year
                + "_" + schoolKey(school) + "_" + MainActivity.county + (picture ? "_A" : ""));
    }

    /**
     * The signature as part of a file name: URL-encoded, with '_' and '*' encoded too.
     */
    static String signatureKey(String signature) {
        try {
            return URLEncoder.encode(signature == null ? "" : signature, "UTF-8").replace("_", "%5F").replace("*", "%2A");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The calendar year the current school year started in (school years start in July).
     */
    static int currentSchoolYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH) >= Calendar.JULY ? calendar.get(Calendar.YEAR) : calendar.get(Calendar.YEAR) - 1;
    }

    /**
     * Writes the file and drops schedule files from past school years.
     */
    private void writeCache(File file, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (Exception ex) {
            Common.logException(ex);
        }
        String[] names = context.getFilesDir().list();
        if (names == null)
            return;
        for (String name : names) {
            CacheFile cacheFile = CacheFile.parse(CACHE_VERSION, currentSchoolYear(), name, null, null);
            if (cacheFile != null && cacheFile.prefix.startsWith("s") && cacheFile.isExpired)
                new File(context.getFilesDir(), name).delete();
        }
    }

    private static byte[] readBytes(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return Helpers.readAllBytes(in);
        } catch (Exception ex) {
            Common.logException(ex);
            return null;
        }
    }

    private static String readFile(File file) {
        byte[] bytes = readBytes(file);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    private CharSequence cacheInfo(File file) {
        return context.getString(R.string.draw_cache_info,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(file.lastModified())));
    }

    // UI

    @Override
    protected void onPostExecute(PostArgs args) {
        drawing.set(false);
        if (loadingBar != null)
            loadingBar.setVisibility(View.GONE);
        if (args == null)
            return;

        if (dayFragment != null)
            dayFragment.xrInfoMessage = xrInfoMessage(args.school);

        if (args.errorCode != ErrorCodeInt.NONE) {
            showError(args);
            return;
        }
        if (errorWrapper != null)
            errorWrapper.setVisibility(View.GONE);

        if (args.result != null) {
            showResult(args);
            return;
        }
        if (xrContainer != null)
            xrContainer.setVisibility(View.GONE);
        if (photoView != null) {
            // The picture drawn before is let go first.
            photoView.clearBitmap();
            photoView.setImageBitmap(args.bitmap);
            photoView.setVisibility(View.VISIBLE);
            photoView.setEnabled(true);
        }
        if (xrCacheInfoView != null) {
            xrCacheInfoView.setText(args.text);
            xrCacheInfoView.setVisibility(args.text != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A day in view type 1 (XRFullView) or 2 (a list of XRScheduleAdapter rows), with "now" taken
     * from the options; the school's footer lines go to the info view.
     */
    private void showResult(PostArgs args) {
        DrawWeekOptions o = options;
        // INVISIBLE keeps the photo view's size, which the next draw is measured by.
        if (photoView != null)
            photoView.setVisibility(View.INVISIBLE);
        int minute = o.time < 0 ? -1 : (o.time / 100) * 60 + o.time % 100;
        if (xrView instanceof XRFullView) {
            ((XRFullView) xrView).populate(args.result, o.currentYear, o.currentWeek, o.currentWeekday, minute, args.dark, args.inverted);
        } else if (xrView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) xrView;
            if (recyclerView.getLayoutManager() == null)
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(new XRScheduleAdapter(args.result, o.currentYear, o.currentWeek, o.currentWeekday, minute, args.dark, args.inverted));
        }
        if (xrContainer != null)
            xrContainer.setVisibility(View.VISIBLE);
        if (xrInfoFromSchoolView != null) {
            List<String> lines = args.result.footerLines;
            if (lines != null && lines.size() > 0) {
                xrInfoFromSchoolView.setText(android.text.TextUtils.join("\n", lines));
                xrInfoFromSchoolView.setVisibility(View.VISIBLE);
            } else {
                xrInfoFromSchoolView.setVisibility(View.GONE);
            }
        }
        if (xrCacheInfoView != null) {
            xrCacheInfoView.setText(args.text);
            xrCacheInfoView.setVisibility(args.text != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The error area: the text, "log in" only for a missing sign-in, "load cache" only when a cache
     * file exists, and always "reload". The picture and the XR views are emptied.
     */
    private void showError(PostArgs args) {
        if (photoView != null)
            photoView.clearBitmap();
        if (xrContainer != null)
            xrContainer.setVisibility(View.GONE);
        if (xrCacheInfoView != null)
            xrCacheInfoView.setVisibility(View.GONE);
        if (errorView != null) {
            errorView.setText(args.text);
            errorView.setVisibility(View.VISIBLE);
        }
        if (loginButton != null)
            loginButton.setVisibility(args.errorCode == ErrorCodeInt.AUTH ? View.VISIBLE : View.GONE);
        if (loadCacheButton != null)
            loadCacheButton.setVisibility(cacheAvailable ? View.VISIBLE : View.GONE);
        if (reloadButton != null)
            reloadButton.setVisibility(View.VISIBLE);
        if (errorWrapper != null)
            errorWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Why the day view is held to the picture: Nova schools publish pictures only. Null (a forced
     * XR-off) gives the default text.
     */
    private String xrInfoMessage(School school) {
        if (school != null && (school.guid == null || school.guid.length() < 1))
            return activity.getString(R.string.draw_xr_info_nova);
        return null;
    }

    @Override
    protected void onCancelled(PostArgs args) {
        // A newer task owns the views and the drawing flag; only the bitmap is let go.
        if (args != null && args.bitmap != null && !args.bitmap.isRecycled())
            args.bitmap.recycle();
    }
}
