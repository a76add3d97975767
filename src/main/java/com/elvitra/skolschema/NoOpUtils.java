/*
 * Offers one static method whose body is empty.
 */
package com.elvitra.skolschema;

public abstract class NoOpUtils {
    public static void doNothing() { }
}
