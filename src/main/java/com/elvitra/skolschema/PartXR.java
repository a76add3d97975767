package com.elvitra.skolschema;

/**
 * One lesson inside a block. details may be null; hasLabel marks a lesson no box of the render
 * refers to (a hidden lesson).
 */
class PartXR {
    final String name;
    final String details;
    final String color;
    final boolean hasLabel;

    PartXR(String name, String details, String color, boolean hasLabel) {
        this.name = name;
        this.details = details;
        this.color = color;
        this.hasLabel = hasLabel;
    }
}
