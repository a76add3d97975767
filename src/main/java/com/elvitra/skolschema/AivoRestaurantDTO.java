/*
 * Holds one public restaurant id string and has no behavior.
 */
package com.elvitra.skolschema;

public class AivoRestaurantDTO {
    public String id;
}
