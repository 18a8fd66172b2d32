package com.soltevik.app.step;

/**
 * Marker for clue steps.
 */
public interface ClueStep extends Step {
}
