/*
 * Holds a restaurant's id and URL name as public strings.
 */
package com.elvitra.skolschema;

public class Egerup2RestaurantDTO {
    public String id;
    public String urlName;
}
