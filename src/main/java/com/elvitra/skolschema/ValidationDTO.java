/*
 * Field-only holder carrying a single numeric code.
 */
package com.elvitra.skolschema;

class ValidationDTO {

    long code;
}
