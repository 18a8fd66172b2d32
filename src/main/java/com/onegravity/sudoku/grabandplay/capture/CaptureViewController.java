/*
 * Sizes a preview frame to the camera preview's aspect ratio, fills the remaining width with an
 * overlay strip, and relays every capture and OCR event to the sub views that initialize
 * registered. Sub views are looked up by resource id, so the layout must contain each id as a
 * CaptureView. The event list stays empty until initialize runs, so earlier events reach no sub
 * view. During layout the frame's screen rectangle is handed to PreviewManager before the preview
 * square is read back from it. The overlay is then placed just to the right of that square.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.grabandplay.ocr.OCRException;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;

import java.util.TreeSet;
import java.util.Vector;

/**
 * Lays out the preview frame and the overlay and relays capture events to its sub views.
 */
public final class CaptureViewController extends FrameLayout implements CaptureViewElement {

    // store all sub views in here
    private Vector<CaptureViewElement> captureViewElements;

    /**
     * Filled once in the constructor from the default display of the hosting window.
     */
    private final DisplayMetrics mMetrics;

    // constructor
    public CaptureViewController(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each instance keeps its own list, created here.
        captureViewElements = new Vector<CaptureViewElement>();

        // don't draw self
        setWillNotDraw(true);

        // get the display metrics
        mMetrics = new DisplayMetrics();
        // The cast requires the view to be inflated with an Activity as its context; any other
        // Context type throws ClassCastException here.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(mMetrics);
    }

    /** Initialize the sub elements */
    public final void initialize(SudokuCaptureActivity.CaptureMode captureMode, boolean smallFont) {
        // initialize all views with captureMode and smallFont
        initView(R.id.preview_border, captureMode, smallFont);
        // The order of these calls is the order in which every event is later relayed to the sub
        // views.
        initView(R.id.preview_sudoku, captureMode, smallFont);
        initView(R.id.preview_bg, captureMode, smallFont);
        initView(R.id.preview_notification, captureMode, smallFont);
        initView(R.id.capture_progressindicator, captureMode, smallFont);
        initView(R.id.action_buttons, captureMode, smallFont);
        initView(R.id.camera_button, captureMode, smallFont);
        initView(R.id.menu_button, captureMode, smallFont);
    }

    /** Initialize the CaptureViews contained in this ViewController */
    private void initView(int viewId, SudokuCaptureActivity.CaptureMode captureMode, boolean smallFont) {
        // Each id must resolve to a CaptureView in this hierarchy: a missing id yields null and
        // fails on the next line. Calling initialize twice adds each view again, so it would then
        // get every event twice.
        CaptureView view = (CaptureView) findViewById(viewId);
        view.initialize(captureMode, smallFont);
        captureViewElements.add(view);
    }

    /** Show a toast on the preview SurfaceView */
    public final void showToast(String message1, String message2, long duration) {
        // Needs the layout to contain preview_notification as a PreviewNotification.
        PreviewNotification notification = (PreviewNotification) findViewById(R.id.preview_notification);
        notification.showToast(message1, message2, duration);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used; the measure mode is ignored, so this view always takes the full
        // size it is offered.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        new StringBuilder().append(getClass().getSimpleName()).append(".onMeasure(): w/h = ").append(w).append("/").append(h);
        AppLog.debug("examplesoft");

        // PreviewFrame - sized to the aspect ratio of the preview
        double aspectRatio = PreviewManager.getInstance().getAspectRatio(PreviewManager.Target.PREVIEW, PreviewManager.Area.FULL);
        int heightNew;
        int widthNew;
        // Fits the frame inside w by h at the preview's ratio, rounding to the nearest pixel.
        // Example with ratio 1.5: w=1280, h=720 gives 1280 > 1080, so height 720 and width 1080.
        // With w=720, h=1280 it gives height (int)(480 + 0.5) = 480 and width 720.
        if (w > h * aspectRatio) {
            heightNew = h;
            widthNew = (int) (h * aspectRatio + 0.5);
        }
        else {
            heightNew = (int) (w / aspectRatio + 0.5);
            widthNew = w;
        }
        FrameLayout previewFrame = (FrameLayout) findViewById(R.id.preview_frame);
        previewFrame.measure(
                MeasureSpec.makeMeasureSpec(
                        widthNew, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        heightNew, MeasureSpec.EXACTLY));

        // PreviewOverlay - vertical area on the right side of the preview frame
        FrameLayout previewOverlay = (FrameLayout) findViewById(R.id.preview_overlay);
        // The overlay gets the width left over beside the square, whose side is the frame's
        // shorter edge. Example: 1280 - min(1080, 720) = 560.
        int overlayWidth = w - Math.min(widthNew, heightNew);
        previewOverlay.measure(
                MeasureSpec.makeMeasureSpec(overlayWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        setMeasuredDimension(w, h);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned only when this view's bounds change; otherwise they keep their
        // earlier positions.
        if (changed) {
            new StringBuilder().append(getClass().getSimpleName()).append(".onLayout(): l/t/r/b = ").append(l)
                    .append("/").append(t).append("/").append(r).append("/").append(b);
            AppLog.debug("examplesoft");

            PreviewManager manager = PreviewManager.getInstance();

            // preview frame
            FrameLayout previewFrame = (FrameLayout) findViewById(R.id.preview_frame);
            int previewFrameWidth = previewFrame.getMeasuredWidth();
            int previewFrameHeight = previewFrame.getMeasuredHeight();
            int previewFrameLeft = 0;
            // Centres the frame vertically. For the 720x1280 example: (1280 - 480) / 2 = 400. For
            // 1280x720: (720 - 720) / 2 = 0.
            int previewFrameTop = (b - t - previewFrameHeight) / 2;
            // The screen rectangle is set before the preview square is read from the manager
            // below, so these two steps must stay in this order.
            manager.setPreviewRectangleScreen(previewFrameLeft, previewFrameTop, previewFrameLeft + previewFrameWidth, previewFrameTop + previewFrameHeight);
            previewFrame.layout(previewFrameLeft, previewFrameTop, previewFrameLeft + previewFrameWidth, previewFrameTop + previewFrameHeight);

            // preview overlay
            Rect previewSquare = manager.getArea(PreviewManager.Target.SCREEN, PreviewManager.Area.PREVIEW_SQUARE);
            FrameLayout previewOverlay = (FrameLayout) findViewById(R.id.preview_overlay);
            // The overlay starts one pixel right of the square's right edge but ends at right plus
            // its measured width, so its laid-out width is one pixel less than measured.
            previewOverlay.layout(previewSquare.right + 1, 0, previewSquare.right + previewOverlay.getMeasuredWidth(), previewOverlay.getMeasuredHeight());
        }
    }


    //
    // CaptureViewElement implementation, i.e. this is basically the observable
    //

    @Override
    public final void onCaptureStarted() {
        // Each event is passed on synchronously, on the caller's thread, to each registered sub
        // view in registration order. Changing the list from inside a callback makes the Vector
        // iterator throw ConcurrentModificationException.
        for (CaptureViewElement view : captureViewElements) {
            view.onCaptureStarted();
        }
    }

    @Override
    public final void onGridFinderStarted() {
        for (CaptureViewElement view : captureViewElements) {
            view.onGridFinderStarted();
        }
    }

    @Override
    public final void onGridFound(Grid grid) {
        for (CaptureViewElement view : captureViewElements) {
            view.onGridFound(grid);
        }
    }

    @Override
    public final void onDigitImagesFound() {
        for (CaptureViewElement view : captureViewElements) {
            view.onDigitImagesFound();
        }
    }

    @Override
    public final void onDigitRecognized(Digit digit) {
        for (CaptureViewElement view : captureViewElements) {
            view.onDigitRecognized(digit);
        }
    }

    @Override
    public final void onDigitsRecognized(TreeSet<Digit> digits, SudokuGame sudokuGame) {
        for (CaptureViewElement view : captureViewElements) {
            view.onDigitsRecognized(digits, sudokuGame);
        }
    }

    @Override
    public final void onOCRTerminated(boolean wasCanceled, OCRException exception) {
        for (CaptureViewElement view : captureViewElements) {
            view.onOCRTerminated(wasCanceled, exception);
        }
    }

    @Override
    public final void onSudokuSolved(SudokuGrid grid, boolean isValid) {
        for (CaptureViewElement view : captureViewElements) {
            view.onSudokuSolved(grid, isValid);
        }
    }

    @Override
    public final void onCaptureTerminated(boolean wasCanceled) {
        for (CaptureViewElement view : captureViewElements) {
            view.onCaptureTerminated(wasCanceled);
        }
    }

}
