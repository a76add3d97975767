/*
 * Holds a line from (p1x, p1y) to (p2x, p2y) with a colour string.
 */
package com.elvitra.skolschema;

class LineDTO {
    int p1x;
    int p1y;
    int p2x;
    int p2y;
    String color;
}
