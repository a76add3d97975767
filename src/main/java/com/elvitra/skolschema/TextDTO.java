/*
 * Field-only holder for a text item; bold and italic are boxed and may be null.
 */
package com.elvitra.skolschema;

class TextDTO {

    String type, fColor, text;
    float fontsize;
    Boolean bold, italic;
    int x, y;
}
