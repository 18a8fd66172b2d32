package com.onegravity.sudoku.grabandplay.capture;

import com.app.core.grid.SudokuGrid;
import com.onegravity.sudoku.grabandplay.ocr.OCREngineListener;

/**
 * This is the interface for an element shown in the camera / capture view.
 * Implementing classes receive the capture and OCR events.
 */
public interface CaptureViewElement extends OCREngineListener {

    /** OCR capture was started */
    void onCaptureStarted();

    /** The grid finder methods are running */
    void onGridFinderStarted();

    /** Capture was terminated */
    void onCaptureTerminated(boolean wasCanceled);

    /** The Sudoku puzzle has been solved */
    void onSudokuSolved(SudokuGrid solution, boolean wasCanceled);

}
