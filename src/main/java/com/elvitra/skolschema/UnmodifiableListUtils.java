/*
 * Copies an array, in order, into a new ArrayList and returns a read-only view of it, so any null
 * element makes requireNonNull throw.
 */
package com.elvitra.skolschema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class UnmodifiableListUtils {
    public static List unmodifiableCopy(final Object[] array) {
        final List out = new ArrayList(array.length);
        
        for (Object e : array) {
            out.add(Objects.requireNonNull(e));
        }
        return Collections.unmodifiableList(out);
    }
}
