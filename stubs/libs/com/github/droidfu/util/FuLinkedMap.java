/*
 * Stand-in for the droid-fu library's chaining insertion-ordered map, which no registry serves: a
 * small working replacement.
 */
package com.github.droidfu.util;

import java.util.LinkedHashMap;

public class FuLinkedMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    /** Puts the entry and returns this map, so calls can be chained. */
    public FuLinkedMap<K, V> set(K key, V value) {
        put(key, value);
        return this;
    }
}
