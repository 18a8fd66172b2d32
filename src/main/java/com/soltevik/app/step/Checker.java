package com.soltevik.app.step;

/**
 * Marker for checker steps.
 */
public interface Checker extends Step {

}
