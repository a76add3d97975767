/*
 * Mutable data holder whose tMode is a boxed Integer, so it can be null, unlike an int.
 */
package com.elvitra.skolschema;

public class MateoRestaurantDTO
{
    public String tId;
    public String tLoc;
    public Integer tMode;
}
