package com.onegravity.sudoku.util;

/**
 * Build flags. These values make the free build: ads shown, no extra puzzles, no upgrade import,
 * time limit in force.
 */
public final class AppFlags {

    public static final boolean adFree = false;

    public static final boolean extraPuzzles = false;

    public static final boolean upgrade = false;

    public static final boolean timeLimitDisabled = false;

}
