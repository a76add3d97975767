/*
 * Holds a single public scId string value.
 */
package com.elvitra.skolschema;

public class CustomRestaurantDTO {
    public String scId;
}
