/*
 * Holds a sorted set of game types and converts it to and from a colon-separated list of enum
 * names, the form read from a Setting. Unlike DifficultySet, every constructor starts empty.
 */
package com.onegravity.sudoku.util;

import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.SudokuGame.Type;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.TreeSet;

public final class ModeSet implements Serializable {

    private static final long serialVersionUID = 5164691611811032242L;

    private TreeSet<Type> modes;

    public ModeSet() {
        initialize();
    }

    public ModeSet(final Setting setting) {
        this(SettingsStore.getString(setting));
    }

    public ModeSet(final String string) {
        initialize();
        // Unknown type names are skipped with a warning instead of stopping the parse, so the
        // remaining valid names are still added.
        final StringTokenizer tokenizer = new StringTokenizer(string, ":");
        while (tokenizer.hasMoreTokens()) {
            try {
                add(Type.valueOf(Type.class, tokenizer.nextToken()));
            } catch (final IllegalArgumentException ex) {
                AppLog.logWarning("SudokuApp");
            }
        }
    }

    public final String serialize() {
        final StringBuffer sb = new StringBuffer();
        for (final Type mode : modes) {
            // Names follow the enum's declaration order because modes is a TreeSet, so the output
            // does not depend on insertion order.
            sb.append((sb.length() == 0) ? "" : ":").append(mode.name());
        }
        return sb.toString();
    }

    private void initialize() {
        modes = new TreeSet<Type>();
    }

    public final void add(final Type mode) {
        modes.add(mode);
    }

    public final void remove(final Type mode) {
        modes.remove(mode);
    }

    public final boolean isEmpty() {
        return modes.isEmpty();
    }

    public final boolean contains(final Type mode) {
        return modes.contains(mode);
    }

}
