package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppLog;

/**
 * A view that shows two notification texts (or a temporary toast) along the right edge of the capture preview.
 */

public class PreviewNotification extends CaptureView {

	private Path path1 = new Path();
	private Path path2 = new Path();

	private String tmpText1; 
	private String tmpText2; 
	private int tmpAlpha;  
	
	private String notificationText1; 
	private String notificationText2;	
	private Paint notificationTextPaint = new Paint();
	private int mTextSize;
	private Boolean showingToast = false;
	private final Object toastLock = new Object();

	/**
	 * Constructor
	 */
	public PreviewNotification(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// settings for the toast text
		notificationTextPaint.setColor(Color.WHITE);
		notificationTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextSize = styles.getDimensionPixelSize(3, 16);
		notificationTextPaint.setTextSize(mTextSize);
		notificationTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		notificationTextPaint.setAntiAlias(true);
		// The texts start invisible. onCaptureStarted() shows them and onGridFinderStarted() hides
		// them again.
		notificationTextPaint.setAlpha(0);
	}
	
	@Override
	public void initialize(SudokuCaptureActivity.CaptureMode captureMode, boolean autoFocusSupported) {
		super.initialize(captureMode, autoFocusSupported);
		
		notificationText1 = context.getString(captureMode==SudokuCaptureActivity.CaptureMode.REAL_TIME ? 
				R.string.capture_notification_realtime_1 : R.string.capture_notification_camera_1); 
		notificationText2 = context.getString(captureMode==SudokuCaptureActivity.CaptureMode.REAL_TIME ? 
				R.string.capture_notification_realtime_2 : R.string.capture_notification_camera_2); 
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the log message is built, but only the tag is handed to the logger
		new StringBuilder().append(getClass().getSimpleName()).append(".onMeasure(): w/h = ")
                        .append(View.MeasureSpec.getSize(widthMeasureSpec)).append("/")
                        .append(View.MeasureSpec.getSize(heightMeasureSpec));
		AppLog.i("sudokuapp");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}



	/**
	 * Called when this view should assign a size and position to all of
	 * its children.
	 *
	 * @param changed This is a new size or position for this view
	 * @param left Left position, relative to parent
	 * @param top Top position, relative to parent
	 * @param right Right position, relative to parent
	 * @param bottom Bottom position, relative to parent
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The paths are rebuilt only when the layout changes, and onDraw() always draws along
		// whatever they hold.
		if (changed) {
			new StringBuilder().append(getClass().getSimpleName()).append(".onLayout(): l/t/r/b = ").append(left)
					.append("/").append(top).append("/").append(right).append("/").append(bottom);
			AppLog.i("sudokuapp");
	
			// notification path
			float density = context.getResources().getDisplayMetrics().density;
			// The first path sits one text height plus 2 dp inside the second one. Example:
			// density 2 and text size 32 put it 36 px from the right edge, while the second path
			// is 10 px from it.
			int distance = Math.round(2.f*density) + mTextSize;
			path1.reset();
			// Each path runs bottom to top, so the text is drawn rotated and reads upward along
			// the right edge, with a 10 px margin at both ends. Centered alignment places it
			// midway along the path.
			path1.moveTo(getWidth()-distance, getHeight()-10);
			path1.lineTo(getWidth()-distance, 10);
						
			path2.reset();
			path2.moveTo(getWidth()-10, getHeight()-10);
			path2.lineTo(getWidth()-10, 10);
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// draw the notifications texts
		canvas.drawTextOnPath(notificationText1, path1, 0, 0, notificationTextPaint);
		canvas.drawTextOnPath(notificationText2, path2, 0, 0, notificationTextPaint);
	}

	public void showToast (final String msg1, final String msg2, final long durationInMs) {
		
		// The current texts and alpha are saved on the calling thread before the worker replaces
		// them. The worker puts them back after durationInMs.
		synchronized (toastLock) {
			if (!showingToast) {
				tmpText1 = notificationText1;
				tmpText2 = notificationText2;
				tmpAlpha = notificationTextPaint.getAlpha();
			}
		}
		
		// This work runs off the UI thread, which is why it redraws with postInvalidate().
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (toastLock) {
					showingToast = true;
					notificationTextPaint.setAlpha(255);
					notificationText1 = msg1;
					notificationText2 = msg2;
				}
				postInvalidate();
				try {
					Thread.sleep(durationInMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (toastLock) {
					notificationTextPaint.setAlpha(tmpAlpha);
					notificationText1 = tmpText1;
					notificationText2 = tmpText2;
					showingToast = false;
				}
				postInvalidate();
			}
		}).start();
	}

	@Override
	public void onCaptureStarted() {
		this.setAlpha(255);
	}
	
	@Override
	public void onGridFinderStarted() {
		this.setAlpha(0);
	}

	/**
	 * While a toast is showing, the new alpha is only stored in tmpAlpha, so it takes effect when
	 * the toast's restore runs instead of being overwritten by it.
	 */
	private void setAlpha(int alpha) {
		synchronized (toastLock) {
			if (showingToast) {
				tmpAlpha = alpha; 
			} else {
				notificationTextPaint.setAlpha(alpha);
				postInvalidate();
			}
		}
	}

}
