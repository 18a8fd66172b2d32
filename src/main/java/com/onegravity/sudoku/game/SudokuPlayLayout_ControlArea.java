package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.grabandplay.free2.R;

/**
 * Stacks the keypad and hint area in one FrameLayout and caps keypad height at a ratio of the
 * width. This default area is neither wide nor compact; subclasses decide otherwise.
 */
public class SudokuPlayLayout_ControlArea extends FrameLayout {

    public SudokuPlayLayout_ControlArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container draws nothing itself, so its own drawing pass can be skipped.
        setWillNotDraw(true);
    }

    public boolean isWideLayout() {
        return false;
    }

    public boolean isCompactLayout() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured inside the padding, which is added back to the final size.
        specWidth -= getPaddingLeft() + getPaddingRight();
        specHeight -= getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Keypad gets a maximum of upToHeight in height and the same as the rest in width
        float upToHeightRatio;
        if (AppUtils.isPortrait()) {
            // Portrait: height limited to a ratio of the width
            upToHeightRatio = isCompactLayout() ? 2 / 7f : 0.6f;
        } else {
            // Landscape: height limited to a ratio of the width
            upToHeightRatio = isWideLayout() ? 1.5f : 1 / 0.6f;
        }
        int upToHeight = Math.round(Math.min(specHeight, upToHeightRatio * specWidth));

        // measure keypad
        View keypad = findViewById(R.id.sudoku_keypad);
        // The parent's modes pass through, so upToHeight bounds the keypad under AT_MOST or
        // EXACTLY.
        keypad.measure(
                MeasureSpec.makeMeasureSpec(specWidth, widthMode),
                MeasureSpec.makeMeasureSpec(upToHeight, heightMode));
        int keypadWidth = keypad.getMeasuredWidth();
        int keypadHeight = keypad.getMeasuredHeight();

        // measure the hint area
        View hintArea = findViewById(R.id.sudoku_hint_area);
        // The hint area matches the keypad's height unless the parent fixes the height and the
        // layout isn't wide; then it fills the whole content height.
        int specHintHeight = keypadHeight;
        if (heightMode == MeasureSpec.EXACTLY && !isWideLayout()) {
            specHintHeight = specHeight;
        }
        // Hint height is forced EXACTLY, and its width is tied to the keypad's measured width.
        hintArea.measure(
                MeasureSpec.makeMeasureSpec(keypadWidth, widthMode),
                MeasureSpec.makeMeasureSpec(specHintHeight, MeasureSpec.EXACTLY));

        // retrieve the actual hint area height
        int hintWidth = hintArea.getMeasuredWidth();
        int hintHeight = hintArea.getMeasuredHeight();

        // apply padding and measured dimensions
        int w = Math.max(keypadWidth, hintWidth) + getPaddingLeft() + getPaddingRight();
        int h = Math.max(keypadHeight, hintHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }
}
