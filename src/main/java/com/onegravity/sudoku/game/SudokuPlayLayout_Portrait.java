/*
 * A portrait play container that sizes the control area, board and optional ad to share the
 * parent's height. The control area is measured first at full width, the board gets whatever
 * height remains after the control area and ad, and any height the board leaves unused goes back
 * to the control area. In immersive mode the layout takes every touch, and a single tap re-enables
 * fullscreen.
 */
package com.onegravity.sudoku.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.grabandplay.free2.R;

public class SudokuPlayLayout_Portrait extends LinearLayout implements TouchTarget {

    private final GestureDetector gestureDetector;

    public SudokuPlayLayout_Portrait(Context context, AttributeSet attrs) {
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

        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWith = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        View controlArea = findViewById(R.id.sudoku_control_area);
        // Exact parent width with at most the parent height yields the control area's preferred
        // height.
        controlArea.measure(MeasureSpec.makeMeasureSpec(parentWith, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
        int controlWidth = controlArea.getMeasuredWidth();
        int controlHeight = controlArea.getMeasuredHeight();

        int adHeight = 0;
        int adWidth = 0;
        View v = findViewById(R.id.ad);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            adWidth = Math.round(getResources().getDimension(R.dimen.admob_ad_width));
            adHeight = Math.round(getResources().getDimension(R.dimen.admob_ad_height));
            // The ad is measured at its fixed resource size only when present and visible;
            // otherwise its dimensions stay 0 and reserve nothing.
            v.measure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY),
                      MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY));
        }

        // correct the parent's height
        int newHeight = parentHeight - controlHeight - adHeight;

        // Example: a 720x1280 parent with a 400-pixel control area and a 50-pixel ad leaves the
        // board at most 720x830.
        View boardContainer = findViewById(R.id.sudoku_board_container);
        boardContainer.measure(MeasureSpec.makeMeasureSpec(parentWith, MeasureSpec.AT_MOST),
                               MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST));
        int boardWidth = boardContainer.getMeasuredWidth();
        int boardHeight = boardContainer.getMeasuredHeight();

        // if we have some free space below the board, give it to the control area
        if (boardHeight + controlHeight + adHeight < parentHeight) {
            // Continuing the example, a 720-pixel-tall board leaves 1280 - 720 - 50 = 510 pixels,
            // and the control area is fixed to that height.
            controlArea.measure(MeasureSpec.makeMeasureSpec(controlWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(parentHeight - boardHeight - adHeight, MeasureSpec.EXACTLY));
            controlWidth = controlArea.getMeasuredWidth();
            controlHeight = controlArea.getMeasuredHeight();
        }

        // The width is the widest of the three children, capped at the parent. The height is their
        // sum, capped at the parent.
        int surfaceWidth = Math.min(Math.max(boardWidth, Math.max(controlWidth, adWidth)), parentWith);
        int surfaceHeight = Math.min(controlHeight + boardHeight + adHeight, parentHeight);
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
