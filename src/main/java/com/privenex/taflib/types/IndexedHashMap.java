package com.privenex.taflib.types;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that keeps insertion order, so its values can also be read by position.
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {

    /**
     * Throws IndexOutOfBoundsException for a position outside the map.
     */
    public V getByIndex(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException("index " + index + ", size " + size());
        Iterator<V> iterator = values().iterator();
        for (int i = 0; i < index; i++)
            iterator.next();
        return iterator.next();
    }
}
