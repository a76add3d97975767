/*
 * Holds a single kPath string field, with no other state or behaviour.
 */
package com.elvitra.skolschema;

public class SkolmatRestaurantDTO {
    public String kPath;
}
