/*
 * HashMap that stores String keys in lowercase. put, get, containsKey and remove lowercase any
 * non-null key first, so "ABC" and "abc" name the same entry. Null keys pass through unchanged.
 */
package com.branevex.cache;

import java.util.HashMap;

public class CaseInsensitiveMap<V> extends HashMap<String, V> {

    public CaseInsensitiveMap() {
        super();
    }

    public CaseInsensitiveMap(int capacity) {
        super(capacity);
    }

    public final V putIgnoreCase(String k, V v) {
        if (k != null) {
            k = k.toLowerCase();
        }
        return super.put(k, v);
    }

    @Override
    public boolean containsKey(Object k) {
        if (k != null) {
            // Throws ClassCastException if a non-null key is not a String.
            k = ((String) k).toLowerCase();
        }
        return super.containsKey(k);
    }

    @Override
    public V get(Object k) {
        if (k != null) {
            k = ((String) k).toLowerCase();
        }
        return super.get(k);
    }

    @Override
    public V put(String k, V v) {
        // Sends plain put calls through putIgnoreCase, so keys added by that route are lowercased
        // too.
        return putIgnoreCase(k, v);
    }

    @Override
    public V remove(Object k) {
        if (k != null) {
            k = ((String) k).toLowerCase();
        }
        return super.remove(k);
    }
}
