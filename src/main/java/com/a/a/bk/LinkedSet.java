/*
 * Keeps elements in insertion order by storing each one as both key and value in a LinkedHashMap,
 * so getCanonical can return the stored instance equal to a given object.
 */
package com.a.a.bk;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class LinkedSet<T> extends AbstractSet<T> {
    private final LinkedHashMap<T, T> map;

    public LinkedSet() {
        this.map = new LinkedHashMap<T, T>();
    }

    public boolean add(T o) {
        // Adding an equal element again returns false and keeps its place in the order. The old
        // key stays, so iteration shows the first instance while getCanonical returns the newest.
        return map.put(o, o) == null;
    }

    public void clear() {
        map.clear();
    }

    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    public T getCanonical(T o) {
        return map.get(o);
    }

    public Iterator<T> iterator() {
        return map.keySet().iterator();
    }

    public boolean remove(Object o) {
        return map.remove(o) != null;
    }
	
	public int size() {
		return map.size();
	}
}
