package com.onegravity.sudoku.game;

/**
 * Marker interface for the play layouts that handle touches themselves in immersive mode.
 */
public interface TouchTarget {
}
