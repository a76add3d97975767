/*
 * Holds a single public String, m2name, which stays null until something assigns it.
 */
package com.elvitra.skolschema;

public class Matilda2RestaurantDTO
{
    public String m2name;
}
