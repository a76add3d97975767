/*
 * Groups box, line, text and lesson-info lists with a timetable JSON string.
 */
package com.elvitra.skolschema;

import java.util.List;

class DataDTO {
    List<BoxDTO> boxList;
    List<LineDTO> lineList;
    List<TextDTO> textList;
    List<LessonInfoDTO> lessonInfo;
    String timetableJson;
}
