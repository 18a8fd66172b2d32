/*
 * A control-area variant that reports a compact, non-wide layout and inherits everything else from
 * SudokuPlayLayout_ControlArea.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;

public class SudokuPlayLayout_ControlArea_7x2 extends SudokuPlayLayout_ControlArea {

    public SudokuPlayLayout_ControlArea_7x2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean isWideLayout() {
        return false;
    }

    @Override
    public final boolean isCompactLayout() {
        return true;
    }
}
