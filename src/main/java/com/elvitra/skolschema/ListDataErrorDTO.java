/*
 * Carries a numeric error id for list data.
 */
package com.elvitra.skolschema;

class ListDataErrorDTO {
    long id;
}
