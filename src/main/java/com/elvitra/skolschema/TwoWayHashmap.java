package com.elvitra.skolschema;

import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps two Hashtables in step, one per lookup direction. Every method is synchronized, so both
 * maps change together.
 */
public class TwoWayHashmap<K, V> {

    private Map<V, K> reverseMap;
    private Map<K, V> forwardMap;

    public TwoWayHashmap() {
        this.reverseMap = new Hashtable<V, K>();
        this.forwardMap = new Hashtable<K, V>();
    }

    // Returns the key that the specified value is mapped to,
    // or null if this map contains no mapping for the value
    public synchronized K getKey(V value) {
        // Null is guarded because Hashtable.get throws NullPointerException on a null key.
        if (value == null) {
            return null;
        } else {
            return this.reverseMap.get(value);
        }
    }

    // Returns the value that the specified key is mapped to,
    // or null if this map contains no mapping for the key
    public synchronized V getValue(K key) {
        if (key == null) {
            return null;
        } else {
            return this.forwardMap.get(key);
        }
    }

    /**
     * Hashtable rejects nulls, so a null key or value throws here.
     */
    public synchronized void put(K key, V value) {
        this.forwardMap.put(key, value);
        this.reverseMap.put(value, key);
    }

    public synchronized int size() {
        return forwardMap.size();
    }

}
