/*
 * Sizes and places four child views found by id: a progress indicator, a camera button and a menu
 * button along the top edge, and an action-button area that takes the width the indicator leaves
 * free. The indicator is measured and laid out first because its width sets both the action area's
 * measured width and its left edge.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.free2.R;

public class PreviewOverlay extends FrameLayout {

	public PreviewOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The overlay paints nothing itself, so its onDraw is skipped; the children still draw.
		setWillNotDraw(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		AppLog.i("sudokucapture");

		// All four ids must be present among the children, because findViewById returns null for a
		// missing one.
		View progressIndicator = findViewById(R.id.capture_progressindicator);
		int widthMeasure = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		int heightMeasure = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		progressIndicator.measure(widthMeasure, heightMeasure);
		// A child may report a smaller width than the exact spec, and that reported width is what
		// gets subtracted below.
		int progressIndicatorWidth = progressIndicator.getMeasuredWidth();

		View cameraButton = findViewById(R.id.camera_button);
		widthMeasure = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		heightMeasure = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		cameraButton.measure(widthMeasure, heightMeasure);

		View menuButton = findViewById(R.id.menu_button);
		widthMeasure = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		heightMeasure = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		menuButton.measure(widthMeasure, heightMeasure);

		View actionButtons = findViewById(R.id.action_buttons);
		// For example, 720 px of width with a 60 px wide indicator leaves the action area exactly
		// 660.
		widthMeasure = MeasureSpec.makeMeasureSpec(widthSize - progressIndicatorWidth, MeasureSpec.EXACTLY);
		heightMeasure = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		actionButtons.measure(widthMeasure, heightMeasure);
		
		setMeasuredDimension(widthSize, heightSize);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			AppLog.i("sudokucapture");
			
			int left = 0;
			int top = 0;
			View progressIndicator = findViewById(R.id.capture_progressindicator);
			progressIndicator.layout(left, top, left + progressIndicator.getMeasuredWidth(), top + progressIndicator.getMeasuredHeight());

			left = 0;
			top = 0;
			View cameraButton = findViewById(R.id.camera_button);
			cameraButton.layout(left, top, left + cameraButton.getMeasuredWidth(), top + cameraButton.getMeasuredHeight());
			
			left = 150;
			top = 0;
			View menuButton = findViewById(R.id.menu_button);
			menuButton.layout(left, top, left + menuButton.getMeasuredWidth(), top + menuButton.getMeasuredHeight());
			
			// getWidth is correct here only because the indicator was laid out above; the action
			// area starts right after it.
			left = progressIndicator.getWidth();
			top = 0;
			View actionButtons = findViewById(R.id.action_buttons);
			actionButtons.layout(left, top, left + actionButtons.getMeasuredWidth(), top + actionButtons.getMeasuredHeight());
		}
	}

}
