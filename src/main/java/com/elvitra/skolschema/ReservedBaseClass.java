/*
 * Declares an abstract class with no fields, constructors or methods.
 */
package com.elvitra.skolschema;

public abstract class ReservedBaseClass {
}
