/*
 * Wraps a KeyDataDTO under the single data field.
 */
package com.elvitra.skolschema;

class KeyDTO {
    KeyDataDTO data;
}
