/*
 * Declares an empty abstract class with no members.
 */
package com.elvitra.skolschema;

abstract class DrawWeek$4 {
}
