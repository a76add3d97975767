/*
 * Holds one key string inside KeyDTO's data field.
 */
package com.elvitra.skolschema;

class KeyDataDTO {
    String key;
}
