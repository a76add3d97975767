/*
 * Carries one numeric error code as a long.
 */
package com.elvitra.skolschema;

class ErrorDTO {
    long code;
}
