/*
 * Kinds of signature, each tied to a fixed integer code from 0 to 8 that getValue exposes.
 */
package com.elvitra.skolschema;

public enum SignatureMode {
    CLASS (0),
    TEACHER (1),
    ROOM (2),
    ID (3),
    GROUP (4),
    STUDENT (5),
    COURSE (6),
    SUBJECT (7),
    RESOURCE (8);

    /**
     * Explicit code, separate from ordinal(), so reordering the constants would not change it.
     */
    private final int value;

    private SignatureMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
