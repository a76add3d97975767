/*
 * Holds four integer fields named c, m, p and r.
 */
package com.elvitra.skolschema;

public class FooditRestaurantDTO {
    public int c;
    public int m;
    public int p;
    public int r;
}
