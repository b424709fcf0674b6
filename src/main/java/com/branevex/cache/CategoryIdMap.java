package com.branevex.cache;

import java.util.HashMap;

/**
 * A map keyed by name (any case) that answers a default value, never null, for a key it doesn't
 * hold.
 */
public class CategoryIdMap<V> extends HashMap<String, V> {

    private final V defaultValue;

    public CategoryIdMap(V defaultValue) {
        super();
        this.defaultValue = defaultValue;
    }

    private static Object lower(Object k) {
        return k instanceof String ? ((String) k).toLowerCase() : k;
    }

    @Override
    public V get(Object k) {
        V v = super.get(lower(k));
        return v != null ? v : defaultValue;
    }

    @Override
    public boolean containsKey(Object k) {
        return super.containsKey(lower(k));
    }

    @Override
    public V put(String k, V v) {
        return super.put(k != null ? k.toLowerCase() : null, v);
    }

    @Override
    public V remove(Object k) {
        return super.remove(lower(k));
    }
}
