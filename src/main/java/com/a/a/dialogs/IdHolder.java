/*
 * Immutable wrapper around a single long dialog id.
 */
package com.a.a.dialogs;

/**
 * Holds a dialog id.
 */
public class IdHolder {
    private final long value;

    public IdHolder(long value) {
        this.value = value;
    }

    public final long getValue() {
        return value;
    }
}
