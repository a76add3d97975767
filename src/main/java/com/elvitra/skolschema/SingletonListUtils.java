/*
 * Builds a one-element read-only list through UnmodifiableListUtils, which rejects null.
 */
package com.elvitra.skolschema;

import java.util.List;

public abstract class SingletonListUtils {
    public static List singletonList(Object e) {
        return UnmodifiableListUtils.unmodifiableCopy(new Object[] {e});
    }
}
