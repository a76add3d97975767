/*
 * Describes one lesson by id, weekday number, texts, start and end time, and block name.
 */
package com.elvitra.skolschema;

import java.util.List;

class LessonInfoDTO {
    String guidId;
    Integer dayOfWeekNumber;
    List<String> texts;
    String timeStart;
    String timeEnd;
    String blockName;
}
