/*
 * Draws four solid strips along the edges of the bounds it receives in onLayout. Their color comes
 * from styles entry 2, with white as the default, and is made fully opaque. The strips are created
 * only in onLayout when the bounds change, so onDraw depends on such a layout having run first.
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
 * Draws the outline of the preview square.
 */
public class PreviewBorder extends CaptureView {

    // width of the preview frame
    public static final int BORDER_WIDTH = 3;
    /**
     * One shared paint is used for all four strips.
     */
    private Paint previewFramePaint;
    // outline (frame) of the preview
    private Rect previewFrameTop;
    /**
     * Left, right and bottom strips, rebuilt from the layout bounds on each change.
     */
    private Rect previewFrameLeft;
    private Rect previewFrameRight;
    private Rect previewFrameBottom;


    // ****************************************     initialization      *************************************************

    public PreviewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initialize paint objects to draw the square only
        previewFramePaint = new Paint();
        previewFramePaint.setColor(styles.getColor(2, Color.WHITE));
        previewFramePaint.setAlpha(255);
    }


    // ****************************************     create UI      *************************************************

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        new StringBuilder().append(getClass().getSimpleName()).append(".onMeasure(): w/h = ").append(w).append("/").append(h);
        AppLog.debug("examplesoft");

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }

        new StringBuilder().append(getClass().getSimpleName()).append(".onLayout(): l/t/r/b = ").append(l)
                .append("/").append(t).append("/").append(r).append("/").append(b);
        AppLog.debug("examplesoft");

        // The top strip is BORDER_WIDTH pixels tall, while the other three are one pixel thinner.
        // Example with l=0, t=0, r=720, b=720: top (0, 0, 720, 3), left (0, 0, 2, 720), right
        // (718, 0, 720, 720), bottom (0, 718, 720, 720).
        previewFrameTop = new Rect(l, t, r, t + BORDER_WIDTH);
        previewFrameLeft = new Rect(l, t, l + BORDER_WIDTH - 1, b);
        previewFrameRight = new Rect(r - BORDER_WIDTH + 1, t, r, b);
        previewFrameBottom = new Rect(l, b - BORDER_WIDTH + 1, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The four strips overlap at the corners; painting opaque twice there changes nothing
        // visible.
        canvas.drawRect(previewFrameTop, previewFramePaint);
        canvas.drawRect(previewFrameLeft, previewFramePaint);
        canvas.drawRect(previewFrameRight, previewFramePaint);
        canvas.drawRect(previewFrameBottom, previewFramePaint);
    }

}
