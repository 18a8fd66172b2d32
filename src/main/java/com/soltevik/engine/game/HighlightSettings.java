/*
 * Answers whether digits or pencil marks are highlighted by looking up one of four fixed keys in a
 * string set read from SettingsStore. digitKey and pencilKey choose the key from the mode flag,
 * and clearHighlights empties the set so both checks return false.
 */
package com.soltevik.engine.game;

import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.Set;

public final class HighlightSettings {
    /**
     * The field initializer runs for each new instance, so every HighlightSettings reads the
     * setting again.
     */
    private Set<String> highlightKeys =
        SettingsStore.getStringSet(Setting.HIGHLIGHT_SELECTED_DIGIT_NEW);


    public final boolean isDigitHighlighted(final boolean digitMode) {
        return highlightKeys.contains(digitKey(digitMode));
    }


    public final boolean isPencilHighlighted(final boolean digitMode) {
        return highlightKeys.contains(pencilKey(digitMode));
    }


    /**
     * Empties the set held here; afterwards isDigitHighlighted and isPencilHighlighted return
     * false for both modes.
     */
    public final void clearHighlights() {
        highlightKeys.clear();
    }


    public static String digitKey(final boolean digitMode) {
        return (digitMode ? "DIGITS_DIGIT_MODE" : "DIGITS_PENCIL_MODE");
    }


    public static String pencilKey(final boolean digitMode) {
        return (digitMode ? "PENCILS_DIGIT_MODE" : "PENCILS_PENCIL_MODE");
    }
}
