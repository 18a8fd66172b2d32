package com.soltevik.app.step;

/**
 * Marker interface for puzzle steps.
 */
public interface Highlightable {
}
