/*
 * Three ordered hint stages, each holding an integer level from 0 to 2.
 */
package com.soltevik.app.hints;

public enum ClueLevel {
    SMALL_CLUE(0),
    BIG_CLUE(1),
    HINT(2);

    private int level;

    private ClueLevel(int level) {
        this.level = level;
    }
}
