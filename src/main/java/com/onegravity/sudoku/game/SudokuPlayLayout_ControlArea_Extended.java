/*
 * A control-area variant that reports a wide, non-compact layout and inherits everything else from
 * SudokuPlayLayout_ControlArea.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;

public class SudokuPlayLayout_ControlArea_Extended extends SudokuPlayLayout_ControlArea {

    public SudokuPlayLayout_ControlArea_Extended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean isWideLayout() {
        return true;
    }

    @Override
    public final boolean isCompactLayout() {
        return false;
    }
}
