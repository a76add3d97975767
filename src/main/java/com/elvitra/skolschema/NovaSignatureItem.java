/*
 * Holds one key and value string pair, set once at construction.
 */
package com.elvitra.skolschema;

class NovaSignatureItem {
    public NovaSignatureItem(String xKey, String xValue) {
        key = xKey;
        value = xValue;
    }

    String key;
    String value;
}
