package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.onegravity.sudoku.grabandplay.CaptureEvent;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;

/**
 * The choices after a successful capture: each button is tagged in the layout with the name of the
 * CaptureEvent it posts (edit, play, save, export, dismiss).
 */
public class ActionButtons extends CaptureView {

    public ActionButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(SudokuCaptureActivity.CaptureMode captureMode, boolean solveSudoku) {
        super.initialize(captureMode, solveSudoku);
        setVisibility(INVISIBLE);
        ViewGroup buttons = (ViewGroup) getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            final View button = buttons.getChildAt(i);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    postEvent(CaptureEvent.Type.valueOf((String) button.getTag()));
                }
            });
        }
    }

    @Override
    public void onCaptureStarted() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void onGridFinderStarted() {
        setVisibility(INVISIBLE);
    }

    // called from the OCR engine's threads too
    @Override
    public void onCaptureTerminated(final boolean successful) {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(successful ? VISIBLE : INVISIBLE);
            }
        });
    }
}
