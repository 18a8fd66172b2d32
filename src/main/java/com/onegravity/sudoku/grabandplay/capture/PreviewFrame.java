package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.free2.R;

/**
 * The preview frame of the camera view.
 * It consists of:
 * - the surface view showing the camera preview
 * - the preview background right of the preview square
 * - the preview border, the outline of the preview square
 * - the preview Sudoku and the preview notification drawn inside the border
 */
public class PreviewFrame extends FrameLayout {

    // constructor
    public PreviewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        // don't draw self - draw the sub views only
        setWillNotDraw(true);
    }

    // ****************************************     create UI      *************************************************

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        new StringBuilder().append(getClass().getSimpleName()).append(".onMeasure(): w/h = ").append(w).append("/").append(h);
        AppLog.debug("examplesoft");

        // preview frame
        int pfWidth = Math.min(w, h);
        // The preview square's side is the shorter dimension. For 1440×1080 it is 1080×1080.
        int pfHeight = pfWidth;

        // direct sub views: measure/layout overlapping
        findViewById(R.id.surface_view).measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        ((PreviewBackground) findViewById(R.id.preview_bg)).measure(
                MeasureSpec.makeMeasureSpec(w - pfWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        ((PreviewBorder) findViewById(R.id.preview_border)).measure(
                MeasureSpec.makeMeasureSpec(pfWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(pfHeight, MeasureSpec.EXACTLY));

        ((PreviewSudoku) findViewById(R.id.preview_sudoku)).measure(
                MeasureSpec.makeMeasureSpec(pfWidth - PreviewBorder.BORDER_WIDTH * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(pfHeight - PreviewBorder.BORDER_WIDTH * 2, MeasureSpec.EXACTLY));

        // measure overlay on top of everything but the background
        ((PreviewNotification) findViewById(R.id.preview_notification)).measure(
                MeasureSpec.makeMeasureSpec(pfWidth - PreviewBorder.BORDER_WIDTH * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(pfHeight - PreviewBorder.BORDER_WIDTH * 2, MeasureSpec.EXACTLY));

        // The frame always claims the full size it was offered.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }

        new StringBuilder().append(getClass().getSimpleName()).append(".onLayout(): l/t/r/b = ").append(l)
                .append("/").append(t).append("/").append(r).append("/").append(b);
        AppLog.debug("examplesoft");

        PreviewManager previewManager = PreviewManager.getInstance();
        Rect previewSquareScreen = previewManager.getArea(PreviewManager.Target.SCREEN, PreviewManager.Area.PREVIEW_SQUARE);
        // PREVIEW_SQUARE is the whole square. PREVIEW_SQUARE_VISIBLE is the part the Sudoku and
        // the notification are placed in.
        Rect digitInDisplayRect = previewManager.getArea(PreviewManager.Target.SCREEN, PreviewManager.Area.PREVIEW_SQUARE_VISIBLE);

        // measure and layout direct sub view: overlapping
        View surfaceView = findViewById(R.id.surface_view);
        // The surface view sits at this layout's origin and covers all of it.
        surfaceView.layout(0, 0, surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());

        PreviewBackground previewBg = (PreviewBackground) findViewById(R.id.preview_bg);
        previewBg.layout(previewSquareScreen.right - l + 1, 0, previewSquareScreen.right - l + 1 + previewBg.getMeasuredWidth(), previewBg.getMeasuredHeight());

        PreviewBorder previewFrame = (PreviewBorder) findViewById(R.id.preview_border);
        {   // screen coordinates are made relative to this layout
            previewFrame.layout(
                    previewSquareScreen.left - l,
                    previewSquareScreen.top - t,
                    previewSquareScreen.left - l + previewFrame.getMeasuredWidth(),
                    previewSquareScreen.top - t + previewFrame.getMeasuredHeight());
        }

        // the preview sudoku is placed at the visible part of the preview square
        PreviewSudoku previewSudoku = (PreviewSudoku) findViewById(R.id.preview_sudoku);
        previewSudoku.layout(digitInDisplayRect.left - l, digitInDisplayRect.top - t,
                digitInDisplayRect.left - l + previewSudoku.getMeasuredWidth(),
                digitInDisplayRect.top - t + previewSudoku.getMeasuredHeight());

        // preview_notification is placed at the visible part of the preview square
        PreviewNotification previewNotification = (PreviewNotification) findViewById(R.id.preview_notification);
        // The notification uses the same origin and measured size as the Sudoku, so the two
        // overlap exactly.
        previewNotification.layout(digitInDisplayRect.left - l, digitInDisplayRect.top - t,
                digitInDisplayRect.left - l + previewNotification.getMeasuredWidth(),
                digitInDisplayRect.top - t + previewNotification.getMeasuredHeight());
    }

}
