/*
 * Draws a vertical progress bar with a status message running upward beside it, stepping through
 * the capture stages. initialize scales the margins and bar width to screen density, loads the
 * message strings and creates the bar, so it must run before the first measure. onMeasure sizes
 * the bar and the text paint, and onLayout builds the upward text path. Each capture callback sets
 * the step, the bar fill and the message, then posts a redraw. The bar has four steps when the
 * sudoku is to be solved and three otherwise.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;

import java.util.TreeSet;

public class ProgressIndicator extends CaptureView {
	
	private final static int progressTextIDs[] = new int[] {
		R.string.capture_progress_1,
		R.string.capture_progress_2,
		R.string.capture_progress_3,
		R.string.capture_progress_4
	};
	private String progressText[];
	
	private final static int terminatedTextIDs[] = new int[] {
		R.string.capture_terminated_1,
		R.string.capture_terminated_2,
		R.string.capture_terminated_3
	};
	private String terminatedText[];
	
	private int margins = 14;  // margins around progress bar, will be adjusted for screen resolution
	private int progressbar_width = 20; // thickness, will be adjusted for screen resolution

	private ProgressBar progressBar;
	private Paint textPaint;
	private Path textPath;
	private int textHeight;
	private int textSize;
	private String text2Display;

	/**
	 * Current stage from 0 to 4; it stays -1 until a capture callback sets it.
	 */
	private int progress = -1;
	
	public ProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(SudokuCaptureActivity.CaptureMode captureMode, boolean isMultipleCaptureStep) {
		super.initialize(captureMode, isMultipleCaptureStep);

		// adjust margins for screen resolution
    	float scale = context.getResources().getDisplayMetrics().density;
    	// Scales the base values, so every further call to initialize gives the same result.
    	// For example, 14 at density 2.0 becomes 28.
    	margins = (int)(14 * scale);
    	progressbar_width = (int)(20 * scale);
		
		text2Display = null;
		
		progressText = new String[progressTextIDs.length];
		int i = 0;
		for (int resId : progressTextIDs) {
			progressText[i] = context.getString(resId);
			++i;
		}

		terminatedText = new String[terminatedTextIDs.length];
		int j = 0;
		for (int resId : terminatedTextIDs) {
			terminatedText[j] = context.getString(resId);
			++j;
		}
		
		// A new bar starts invisible and has no rect; it gets its rect in onMeasure.
		progressBar = new ProgressBar(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		AppLog.i("sudokucapture");
		
		// prepare progress bar
		int left = margins;
		int top = margins;
		int right = progressbar_width + left;
		// The bar spans the height minus one margin at the top and one at the bottom. At density 2
		// (margins 28, bar 56) with a height of 800, the rect is (28, 28, 84, 772).
		int bottom = heightSize - (margins << 1) + top;
		progressBar.setRect(new Rect(left, top, right, bottom));
		// Solving adds a step, so the fill reaches the top at onSudokuSolved (4) when solving and
		// at onDigitsRecognized (3) otherwise.
		progressBar.setMax(solveSudoku ? 4 : 3);

		// prepare text
		textPaint = new Paint();
		textPaint.setColor(0xFF000000);
		textPaint.setAlpha(0xFF);
		textPaint.setColor(styles.getColor(9, 0xFFFFFFFF));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textSize = styles.getDimensionPixelSize(8, 16);
		textPaint.setTextSize(textSize);
		Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
		textPaint.setTypeface(typeface);
		textPaint.setAntiAlias(true);

		String testString = "TEST: Recognizing Digits";
		Rect textBounds = new Rect();
		textPaint.getTextBounds(testString, 0, testString.length(), textBounds);
		// The text is drawn rotated, so the height of a sample string's bounds becomes the width
		// reserved for it.
		textHeight = textBounds.height();

		// The width spec is not used: the width is, for example, 28 + 56 + 28 + textHeight, while
		// the height is taken as given.
		setMeasuredDimension(margins + progressbar_width + margins + textHeight, heightSize);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		AppLog.i("sudokucapture");
		
		// prepare text view
		textPath = new Path();
		// The baseline sits to the right of the bar. Drawn along the upward path, the text reads
		// bottom to top, with its glyphs rising leftward toward the bar. With margins 28, l 0, bar
		// width 56 and textSize 32, left = 42 + 56 + 32 = 130.
		int left = (int)Math.round(1.5 * margins) + l + progressBar.getRect().width() + textSize;
		int bottom = getHeight() + t - margins;

	    textPath.moveTo(left, bottom);
	    textPath.lineTo(left, margins);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		progressBar.draw(canvas);
    	if (text2Display != null) {
		    canvas.drawTextOnPath(text2Display, textPath, 0, 0, textPaint);
    	}
	}

	@Override
	public void onCaptureStarted() {
		// Restarts at step 0 with the bar hidden and no message, which clears the previous run.
		progress = 0;
		progressBar.setVisibility(INVISIBLE);
		text2Display = null;
		postInvalidate(); // invalidate on UI thread
	}

    @Override
	public void onGridFinderStarted() {
		progress = 0;
		text2Display = progressText[progress];
		progressBar.setProgress(progress);
		progressBar.setVisibility(VISIBLE);
		postInvalidate(); // invalidate on UI thread
	}

	@Override
	public void onGridFound(Grid g) {
		progress = 1;
		text2Display = progressText[progress];
		progressBar.setProgress(progress);
		progressBar.setVisibility(VISIBLE);
		postInvalidate(); // invalidate on UI thread
	}

	@Override
	public void onDigitImagesFound() {
		progress = 2;
		text2Display = progressText[progress];
		progressBar.setProgress(progress);
		progressBar.setVisibility(VISIBLE);
		postInvalidate(); // invalidate on UI thread
	}

	@Override
	public void onDigitsRecognized(TreeSet<Digit> digits, SudokuGame sudokuGame) {
		progress = 3;
		// Without solving, this is the last stage, so it shows the first terminated message
		// instead of the fourth progress message.
		text2Display = solveSudoku ? progressText[progress] : terminatedText[0];
		progressBar.setProgress(progress);
		progressBar.setVisibility(VISIBLE);
		postInvalidate(); // invalidate on UI thread
	}

	@Override
	public void onSudokuSolved(SudokuGrid sudokuGrid, boolean solved) {
		progress = 4;
		text2Display = terminatedText[solved ? 1 : 2];
		progressBar.setProgress(progress);
		progressBar.setVisibility(VISIBLE);
		postInvalidate(); // invalidate on UI thread
	}

	/**
	 * Draws two nine-patch drawables: a background that fills the rect, and a progress part that
	 * fills it from the bottom up in proportion to progress/max.
	 */
	private static final class ProgressBar {
		
	    private NinePatchDrawable progressbar_bg;
	    private NinePatchDrawable progressbar_progress; 
	    
	    private int visibility = View.INVISIBLE;
	    private Rect rectBG;
	    private Rect rectProgress;
	    
	    private int max;
	    private int progress;

		private ProgressBar(Context context) {
	    	Resources res = context.getResources();

	    	try {
		    	progressbar_bg = (NinePatchDrawable)res.getDrawable(R.drawable.progressbar_bg);
		    	progressbar_progress = (NinePatchDrawable)res.getDrawable(R.drawable.progressbar_progress);
		    } 
		    catch (OutOfMemoryError e) {
		    	// On out-of-memory, it collects garbage and tries once more; if that also fails,
		    	// the drawables stay null and draw shows nothing.
		    	System.gc();

		    	try {
		    		progressbar_bg = (NinePatchDrawable)res.getDrawable(R.drawable.progressbar_bg);
		    		progressbar_progress = (NinePatchDrawable)res.getDrawable(R.drawable.progressbar_progress);
			    }
			    catch (OutOfMemoryError e2) {
				    AppLog.e(getClass().getSimpleName(), "OutOfMemoryError while retrieving NinePatchDrawable for progress bar", e2);
			    }
		    }
	    }
		
		private void setVisibility(int vis) {
			visibility = vis;
		}
		
		private void setRect(Rect rect) {
			rectBG = rect;
			if (progressbar_bg != null) progressbar_bg.setBounds(rect);
			computeProgress();
		}
		
		private Rect getRect() {
			return rectBG;
		}
		
		private void setMax(int max) {
			this.max = max;
			computeProgress();
		}
		
		private void setProgress(int progress) {
			this.progress = progress;
			computeProgress();
		}
		
		/**
		 * rectBG must be set before setMax or setProgress, since this reads its edges. For
		 * example, a rect height of 744 with max 4 and progress 3 gives round(744 / 4 * 3) = 558,
		 * so the fill spans from 214 to 772. A progress of 0 or less gives an empty rect, and a
		 * max of 0 or less with positive progress fills the whole rect.
		 */
		private void computeProgress() {
			int left = rectBG.left;
			int top = rectBG.top;
			int right = rectBG.right;
			int bottom = rectBG.bottom;
			
			if (progress <= 0) {
				top = bottom;
			}
			else if (max > 0) {
				int height = bottom - top;
				height = Math.round(height / (float)max * progress);
				// Clamps the fill to the rect when progress exceeds max.
				top = Math.max(top, bottom - height);
			}
			rectProgress = new Rect(left, top, right, bottom);
			if (progressbar_progress != null) progressbar_progress.setBounds(rectProgress);
		}
		
		private void draw(Canvas canvas) {
			if (visibility == View.VISIBLE && progressbar_bg != null && progressbar_progress != null) {
				progressbar_bg.draw(canvas);
				progressbar_progress.draw(canvas);
			}
		}
	}
}
