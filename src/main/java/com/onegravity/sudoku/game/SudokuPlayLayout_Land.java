/*
 * A landscape play container that sizes the board and control area to fit side by side, leaving
 * room for an optional ad. onMeasure measures the board twice, once with the ad's width taken off
 * and once with its height taken off, keeps the larger result, and gives the leftover width to the
 * control area. If the control area then needs more width, the board is shrunk to make room. In
 * immersive mode the layout takes every touch, and a single tap re-enables fullscreen.
 */
package com.onegravity.sudoku.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.grabandplay.free2.R;

public class SudokuPlayLayout_Land extends FrameLayout implements TouchTarget {

    private final GestureDetector gestureDetector;

    public SudokuPlayLayout_Land(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (getContext() instanceof Activity) {
                    AppUtils.enableFullscreen((Activity) getContext());
                }
                return true;
            }
        });

        // The container paints nothing of its own, so its own drawing pass can be skipped.
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWith = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int adHeight = 0;
        int adWidth = 0;
        // The ad is measured at its fixed resource size only when present and visible; otherwise
        // both ad dimensions stay 0.
        View v = findViewById(R.id.ad);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            adWidth = Math.round(getResources().getDimension(R.dimen.admob_ad_width));
            adHeight = Math.round(getResources().getDimension(R.dimen.admob_ad_height));
            v.measure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY),
                      MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY));
        }

        View boardContainer = findViewById(R.id.sudoku_board_container);
        // Trial one reserves the ad's width beside the board, and trial two reserves its height
        // below it. Width plus height serves as a size score. For a board that measures square, a
        // 1280x720 parent with a 320x50 ad scores 720+720 in trial one versus 670+670 in trial
        // two, so trial one wins.
        boardContainer.measure(MeasureSpec.makeMeasureSpec(parentWith - adWidth, MeasureSpec.AT_MOST),
                               MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
        int dist1 = boardContainer.getMeasuredWidth() + boardContainer.getMeasuredHeight();

        boardContainer.measure(MeasureSpec.makeMeasureSpec(parentWith, MeasureSpec.AT_MOST),
                               MeasureSpec.makeMeasureSpec(parentHeight - adHeight, MeasureSpec.AT_MOST));
        int dist2 = boardContainer.getMeasuredWidth() + boardContainer.getMeasuredHeight();

        int boardWidth, boardHeight;
        int newWidth, newHeight;

        // The board's last measurement was trial two, so choosing trial one needs a fresh measure;
        // otherwise the current result is kept. Either way the control area's height budget
        // excludes the ad height.
        if (dist1 > dist2) {
            boardContainer.measure(MeasureSpec.makeMeasureSpec(parentWith - adWidth, MeasureSpec.AT_MOST),
                                   MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
            boardWidth = boardContainer.getMeasuredWidth();
            boardHeight = boardContainer.getMeasuredHeight();
            newWidth = parentWith - boardWidth;
            newHeight = parentHeight - adHeight;
        } else {
            boardWidth = boardContainer.getMeasuredWidth();
            boardHeight = boardContainer.getMeasuredHeight();
            newWidth = parentWith - boardWidth;
            newHeight = parentHeight - adHeight;
        }

        View controlArea = findViewById(R.id.sudoku_control_area);
        // The first pass finds the control area's preferred size, allowing it at least 120 pixels
        // of width even when less is free.
        controlArea.measure(MeasureSpec.makeMeasureSpec(Math.max(120, newWidth), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST));
        int controlWidth = controlArea.getMeasuredWidth();
        int controlHeight = controlArea.getMeasuredHeight();

        // The second pass fixes the control area to at least the free width and height.
        controlArea.measure(MeasureSpec.makeMeasureSpec(Math.max(controlWidth, newWidth), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(Math.max(controlHeight, newHeight), MeasureSpec.EXACTLY));

        int controlWidth2 = controlArea.getMeasuredWidth();
        int controlHeight2 = controlArea.getMeasuredHeight();

        // If the control area ended up wider than the space left, the board is remeasured into the
        // remaining width, capped at its current height. The control area is then fixed to exactly
        // the width the board leaves.
        if (controlWidth2 > newWidth) {
            newWidth = parentWith - controlWidth2;
            newHeight = boardContainer.getMeasuredHeight();
            boardContainer.measure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.AT_MOST),
                                   MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST));
            boardWidth = boardContainer.getMeasuredWidth();
            boardHeight = boardContainer.getMeasuredHeight();
            controlArea.measure(MeasureSpec.makeMeasureSpec(parentWith - boardWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(controlHeight2, MeasureSpec.EXACTLY));
            controlWidth2 = controlArea.getMeasuredWidth();
        }

        // The width is board plus control area, at least the ad width, capped at the parent. The
        // height always takes the full parent height.
        int surfaceWidth = Math.min(Math.max(boardWidth + controlWidth2, adWidth), parentWith);
        int surfaceHeight = parentHeight;
        setMeasuredDimension(surfaceWidth, surfaceHeight);
    }

    // full screen stuff
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In immersive mode children never receive touches; this layout's onTouchEvent handles
        // them instead.
        return AppUtils.isImmersive();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (AppUtils.isImmersive()) {
            gestureDetector.onTouchEvent(event);
            // Every event is consumed, so the gesture detector sees the whole gesture and a tap
            // restores fullscreen.
            return true;
        } else {
            return false;
        }
    }
}
