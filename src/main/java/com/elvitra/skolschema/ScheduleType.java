package com.elvitra.skolschema;

/**
 * Where a school's timetable comes from: Nova Software (schools with an id > 0) or Skola24 (schools
 * with a guid).
 */
public enum ScheduleType {
    NOVASOFTWARE, SKOLA24
}
