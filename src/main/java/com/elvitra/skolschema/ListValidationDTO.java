/*
 * Carries one numeric validation code.
 */
package com.elvitra.skolschema;

class ListValidationDTO {
    long code;
}
