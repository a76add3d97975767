package com.elvitra.skolschema;

/**
 * What one DrawWeek task draws. sectionNumber is the weekday (Monday = 0) of a day view, or -1 for
 * the whole week. The week view passes -100 for the four "current" values; the day view passes
 * today's weekday (Monday = 0), ISO week, calendar year and the time packed as HHMM.
 */
class DrawWeekOptions {
    final int width;
    final int height;
    final float dpi;
    final int sectionNumber;
    final int week;
    final int schoolYear;
    final int currentWeekday;
    final int currentWeek;
    final int currentYear;
    final int time;
    final School school;
    final String signature;
    final String signatureAlias;
    final ListDataItemDTO selectedItem;
    final int signatureMode;
    final boolean showHiddenLessons;
    final boolean useLegacyRenderer;
    final boolean hasCachedWeek;
    final boolean useStaleCache;
    final boolean forceCache;
    /**
     * True only for the week of the selected tab while Common.enabled is off.
     */
    final boolean selectedWeek;

    DrawWeekOptions(int width, int height, float dpi, int sectionNumber, int week, int schoolYear,
                    int currentWeekday, int currentWeek, int currentYear, int time,
                    School school, String signature, String signatureAlias, ListDataItemDTO selectedItem,
                    int signatureMode, boolean showHiddenLessons, boolean useLegacyRenderer,
                    boolean hasCachedWeek, boolean useStaleCache, boolean forceCache, boolean selectedWeek) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.sectionNumber = sectionNumber;
        this.week = week;
        this.schoolYear = schoolYear;
        this.currentWeekday = currentWeekday;
        this.currentWeek = currentWeek;
        this.currentYear = currentYear;
        this.time = time;
        this.school = school;
        this.signature = signature;
        this.signatureAlias = signatureAlias;
        this.selectedItem = selectedItem;
        this.signatureMode = signatureMode;
        this.showHiddenLessons = showHiddenLessons;
        this.useLegacyRenderer = useLegacyRenderer;
        this.hasCachedWeek = hasCachedWeek;
        this.useStaleCache = useStaleCache;
        this.forceCache = forceCache;
        this.selectedWeek = selectedWeek;
    }
}
