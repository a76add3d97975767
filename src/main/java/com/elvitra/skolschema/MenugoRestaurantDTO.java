/*
 * Holds one public String, uParams, with no validation or parsing done here.
 */
package com.elvitra.skolschema;

public class MenugoRestaurantDTO {
    public String uParams;
}
