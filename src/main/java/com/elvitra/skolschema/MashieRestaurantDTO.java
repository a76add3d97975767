/*
 * Plain data holder with three public String fields and no behaviour; each field is null until
 * set.
 */
package com.elvitra.skolschema;

public class MashieRestaurantDTO
{
    public String domain;
    public String id;
    public String loc;
}
