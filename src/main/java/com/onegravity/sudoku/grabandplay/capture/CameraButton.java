/*
 * Shows the shutter button only while a capture runs in camera mode, and hides it as soon as the
 * grid finder starts. A click on its single child posts MESSAGE_TAKE_PICTURE on the event bus.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.onegravity.sudoku.grabandplay.CaptureEvent;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;

/**
 * The shutter: its button takes a picture. It shows in camera mode while a capture waits for one.
 */
public class CameraButton extends CaptureView {

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(SudokuCaptureActivity.CaptureMode captureMode, boolean solveSudoku) {
        super.initialize(captureMode, solveSudoku);
        // Stays hidden until a capture starts.
        setVisibility(INVISIBLE);
        // The layout must give this view its button as child 0.
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                postEvent(CaptureEvent.Type.MESSAGE_TAKE_PICTURE);
            }
        });
    }

    @Override
    public void onCaptureStarted() {
        // Other capture modes never show the shutter.
        setVisibility(captureMode == SudokuCaptureActivity.CaptureMode.CAMERA ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onGridFinderStarted() {
        setVisibility(INVISIBLE);
    }
}
