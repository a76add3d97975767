/*
 * Data holder for one rectangle's position, size, type string, two color strings and a list of
 * lesson id strings.
 */
package com.elvitra.skolschema;

import java.util.List;

class BoxDTO {
    int id;
    int x, y;
    int width, height;
    String type;
    List<String> lessonGuids;
    String bColor;
    String fColor;
}
