package com.elvitra.skolschema;

/**
 * The day a result belongs to: year, ISO week and weekday index (Monday = 0).
 */
class ResultIdXR {
    final int year;
    final int week;
    final int day;

    ResultIdXR(int year, int week, int day) {
        this.year = year;
        this.week = week;
        this.day = day;
    }
}
