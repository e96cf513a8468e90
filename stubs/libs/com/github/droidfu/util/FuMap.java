/*
 * Stand-in for the droid-fu library's chaining map, which no registry serves: a small working
 * replacement.
 */
package com.github.droidfu.util;

import java.util.HashMap;

public class FuMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    /** Puts the entry and returns this map, so calls can be chained. */
    public FuMap<K, V> set(K key, V value) {
        put(key, value);
        return this;
    }

    /** The value for key, or defaultValue when there is none. */
    public V opt(K key, V defaultValue) {
        V value = get(key);
        return value != null ? value : defaultValue;
    }
}
