/*
 * Paints its whole bounds in one opaque color, taken from styles entry 1 with black as the
 * default. Layout records the view's size in its own coordinates, and drawing is skipped while
 * that size is empty.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.onegravity.sudoku.util.AppLog;

/**
 * Fills the area to the right of the preview square with a solid background color.
 */
public class PreviewBackground extends CaptureView {

    private Paint previewPaint;
    /**
     * Held in the view's own coordinates, starting at 0,0; it is empty until the first layout with
     * positive size.
     */
    private Rect backgroundRect;


    // ****************************************     initialization      *************************************************

    public PreviewBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initialize paint object to draw the background
        previewPaint = new Paint();
        // setAlpha after setColor forces full opacity, whatever alpha the style color carries.
        previewPaint.setColor(styles.getColor(1, Color.BLACK));
        previewPaint.setAlpha(255);

        // init rect
        backgroundRect = new Rect();
    }


    // ****************************************     create UI      *************************************************

    @Override
    protected void onMeasure(int w, int h) {
        new StringBuilder().append(getClass().getSimpleName()).append(".onMeasure(): w/h = ")
                .append(MeasureSpec.getSize(w)).append("/").append(MeasureSpec.getSize(h));
        AppLog.debug("examplesoft");

        super.onMeasure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }

        new StringBuilder().append(getClass().getSimpleName()).append(".onLayout(): l/t/r/b = ").append(l)
                .append("/").append(t).append("/").append(r).append("/").append(b);
        AppLog.debug("examplesoft");

        // ensure positive height and width, don't set rect otherwise
        if (r > l && t < b) {
            // Only the size is kept, since onDraw's canvas starts at this view's origin. Example:
            // l=1081, t=0, r=1280, b=720 gives (0, 0, 199, 720).
            backgroundRect.set(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before any usable layout the rect is still empty, so nothing is drawn.
        if (backgroundRect.width() <= 0 || backgroundRect.height() <= 0) {
            return;
        }

        canvas.drawRect(backgroundRect, previewPaint);
    }

}
