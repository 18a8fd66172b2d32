/*
 * Serves as the common base of the views laid over the camera preview. It reads the CaptureView
 * styleable attributes once, and stores the capture mode and solve flag that initialize receives.
 * It also gives every CaptureViewElement callback an empty body, so each subclass overrides only
 * the events it reacts to. postEvent sends a CaptureEvent of the given type on the default
 * EventBus.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.onegravity.sudoku.grabandplay.CaptureEvent;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.grabandplay.ocr.OCRException;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;

import org.greenrobot.eventbus.EventBus;

import java.util.TreeSet;

/**
 * Base of the views shown over the camera preview: holds the CaptureView styles, the capture mode
 * and the solve setting, and ignores every capture event a subclass doesn't handle.
 */
public abstract class CaptureView extends FrameLayout implements CaptureViewElement {

    protected final Context context;

    // read by the subclasses while they draw, so it is never recycled
    protected final TypedArray styles;

    protected SudokuCaptureActivity.CaptureMode captureMode;

    protected boolean solveSudoku;

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Read from the attributes in the layout that inflated this view.
        styles = context.obtainStyledAttributes(attrs, R.styleable.CaptureView);
        // FrameLayout as a ViewGroup skips its own drawing by default; this lets subclasses draw
        // in onDraw.
        setWillNotDraw(false);
    }

    /**
     * Must run before a subclass reads captureMode or solveSudoku; until then the mode is null and
     * the flag false.
     */
    public void initialize(SudokuCaptureActivity.CaptureMode captureMode, boolean solveSudoku) {
        this.captureMode = captureMode;
        this.solveSudoku = solveSudoku;
    }

    protected void postEvent(CaptureEvent.Type type) {
        // The event is built from its type alone, with no size or data attached.
        EventBus.getDefault().post(CaptureEvent.getEvent(type));
    }

    @Override
    public void onCaptureStarted() {}

    @Override
    public void onGridFinderStarted() {}

    @Override
    public void onCaptureTerminated(boolean wasCanceled) {}

    @Override
    public void onSudokuSolved(SudokuGrid solution, boolean wasCanceled) {}

    @Override
    public void onGridFound(Grid grid) {}

    @Override
    public void onDigitImagesFound() {}

    @Override
    public void onDigitRecognized(Digit digit) {}

    @Override
    public void onDigitsRecognized(TreeSet<Digit> digits, SudokuGame sudokuGame) {}

    @Override
    public void onOCRTerminated(boolean successful, OCRException exception) {}
}
