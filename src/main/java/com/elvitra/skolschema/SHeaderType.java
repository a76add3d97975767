/*
 * Six header kinds, listed as constants with no fields or behavior.
 */
package com.elvitra.skolschema;

enum SHeaderType {
    SEL, REN, SIG, KEY, YEA, DEF
}
