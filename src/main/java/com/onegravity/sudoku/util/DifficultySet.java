/*
 * Holds a sorted set of puzzle difficulties and converts it to and from a colon-separated list of
 * enum names, the form read from a Setting. Because levels is a TreeSet of enum values, iteration
 * and serialize follow the enum's declaration order, and duplicates collapse into one entry.
 */
package com.onegravity.sudoku.util;

import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.SudokuGame.Difficulty;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.TreeSet;

public final class DifficultySet implements Serializable {

    private static final long serialVersionUID = 452212395645650935L;

    private TreeSet<Difficulty> levels;

    /**
     * With add true the set starts with all ten listed levels; otherwise it starts empty.
     */
    public DifficultySet(final boolean add) {
        populate(add);
    }

    public DifficultySet(final Setting setting) {
        this(SettingsStore.getString(setting));
    }

    public DifficultySet(final String string) {
        populate(false);
        // Names that are not Difficulty constants throw IllegalArgumentException and are skipped
        // with a warning, so "EASY:FOO:HARD" yields {EASY, HARD}; a string with no tokens yields
        // an empty set.
        final StringTokenizer tokenizer = new StringTokenizer(string, ":");
        while (tokenizer.hasMoreTokens()) {
            try {
                add(Difficulty.valueOf(Difficulty.class, tokenizer.nextToken()));
            } catch (final IllegalArgumentException ex) {
                AppLog.logWarning("SudokuApp");
            }
        }
    }

    public final String serialize() {
        final StringBuffer sb = new StringBuffer();
        for (final Difficulty diff : levels) {
            // The separator goes before every name except the first, e.g. {EASY, HARD} gives
            // "EASY:HARD" and an empty set gives an empty string.
            sb.append((sb.length() == 0) ? "" : ":").append(diff.name());
        }
        return sb.toString();
    }

    private void populate(final boolean add) {
        levels = new TreeSet<Difficulty>();
        if (add) {
            add(Difficulty.VERY_EASY);
            add(Difficulty.EASY);
            add(Difficulty.MODERATE);
            add(Difficulty.ADVANCED);
            add(Difficulty.HARD);
            add(Difficulty.VERY_HARD);
            add(Difficulty.FIENDISH);
            add(Difficulty.NIGHTMARE);
            add(Difficulty.BEYOND_NIGHTMARE);
            add(Difficulty.UNKNOWN);
        }
    }

    public final void add(final Difficulty level) {
        levels.add(level);
    }

    public final void remove(final Difficulty level) {
        levels.remove(level);
    }

    public final boolean isEmpty() {
        return levels.isEmpty();
    }

    public final boolean contains(final Difficulty level) {
        return levels.contains(level);
    }

}
