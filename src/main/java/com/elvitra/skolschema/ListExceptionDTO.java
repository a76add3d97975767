package com.elvitra.skolschema;

/**
 * Numeric code with a message, null until assigned.
 */
class ListExceptionDTO {
    long code;
    String message;
}
