/*
 * Paints recognition results over the camera preview: the outline of the detected grid with two
 * inner lines in each direction, recognized digits in green when valid and not flagged for
 * verification or in red otherwise, and the values of non-given cells in yellow. Each capture
 * callback stores its result and posts a redraw, and onDraw renders whatever is set. onGridFound
 * derives the corner points, the inner-line endpoints and the half-cell increments that getPath
 * uses later, so drawing digits and solutions relies on a grid having been found first.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;

import java.util.TreeSet;

public class PreviewSudoku extends CaptureView {

	private final static float DIST_FROM_CORNER_PREVIEW_X = 0;    // offset of the drawn digits from the cell corner,
	private final static float DIST_FROM_CORNER_PREVIEW_Y = 0.625f;  // in cells, for preview and camera mode
	private final static float DIST_FROM_CORNER_CAMERA_X = 0.375f;
	private final static float DIST_FROM_CORNER_CAMERA_Y = 0.375f;

	private Paint gridPaint;
	private Paint digitPaintGreen;
	private Paint digitPaintRed;
	private Paint sudokuPaintGiven;
	private Paint sudokuPaintSolved;
	
	private Grid ocrGrid = null;
	private Point[] corners; 
	private PointF[] innerGrid;
    private TreeSet<Digit> digits = null;
    private SudokuGrid sudokuGrid = null;

    private Path path;
    /**
     * One eighteenth of the edge from corner 0 to 1 (dx1, dy1) and from corner 2 to 3 (dx2, dy2),
     * used as a half-cell step along each edge; set in onGridFound.
     */
    private float dx1, dy1, dx2, dy2;
	
	public PreviewSudoku(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		int textSize = styles.getDimensionPixelSize(6, 16);

		gridPaint = new Paint();
        gridPaint.setColor(0xFFFF0000);
        gridPaint.setAlpha(0xFF);

        digitPaintGreen = new Paint();
        digitPaintGreen.setColor(0xFF00FF00);
        digitPaintGreen.setAlpha(0xFF);
        digitPaintGreen.setAntiAlias(true);
        digitPaintGreen.setTextAlign(Paint.Align.CENTER);
		digitPaintGreen.setTextSize(textSize);
		
		digitPaintRed = new Paint(digitPaintGreen);
		digitPaintRed.setColor(0xFFFF0000);

		sudokuPaintGiven = new Paint();
		sudokuPaintGiven.setColor(0xFF00FF00);
		sudokuPaintGiven.setAlpha(0xFF);
		sudokuPaintGiven.setAntiAlias(true);
		sudokuPaintGiven.setTextAlign(Paint.Align.CENTER);
		sudokuPaintGiven.setTextSize(textSize);
		
		sudokuPaintSolved = new Paint(sudokuPaintGiven);
		sudokuPaintSolved.setColor(0xFFFFFF00);
		
		path = new Path(); // re-used by getPath()
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		AppLog.i("sudokucapture");

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * This view has no children, so layout only logs.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			AppLog.i("sudokucapture");
		}
	}
	
	@Override
    public void onDraw(Canvas canvas) {
    	if (ocrGrid != null) {
	        canvas.drawLine(corners[0].x, corners[0].y, corners[1].x, corners[1].y, gridPaint); // horizontal
	        canvas.drawLine(corners[0].x, corners[0].y, corners[2].x, corners[2].y, gridPaint); // vertical
	        canvas.drawLine(corners[2].x, corners[2].y, corners[3].x, corners[3].y, gridPaint); // horizontal
	        canvas.drawLine(corners[1].x, corners[1].y, corners[3].x, corners[3].y, gridPaint); // vertical
	        // innerGrid holds endpoint pairs, so each line joins entry i to entry i+1.
	        for (int i = 0; i < innerGrid.length ; i+=2) {
	        	canvas.drawLine(innerGrid[i].x, innerGrid[i].y, innerGrid[i+1].x, innerGrid[i+1].y, gridPaint);
	        }
    	}

    	if (digits != null) {
    		for (Digit d : digits) {
    			Point pt = d.getGridCoordinate();
    			Path path = getPath(pt.x, pt.y);
    			String text = Integer.toString(d.getDigit()); 
    			canvas.drawTextOnPath(text, path, 0, 0, (!d.needsVerification() && d.isValid()) ? digitPaintGreen : digitPaintRed);
    		}
    	}

		if (sudokuGrid != null) {
    		for (int r = 0; r < 9; r++) {
    			for (int c = 0; c < 9; c++) {
    				Cell cell = sudokuGrid.cellAt(r,c);
    				int value = cell.getValue();
    				// Givens and values outside 1 to 9 (for example 0 for an empty cell) are
    				// skipped.
    				if (!cell.isGiven() && value > 0 && value <= 9) {
    					Path path = getPath(r, c);
    					String text = Integer.toString(value); 
    					canvas.drawTextOnPath(text, path, 0, 0, sudokuPaintSolved);
    				}
    			}
    		}
		}
    }

	/**
	 * Builds a segment one cell long, working in half-cell units. posY picks the point that far
	 * along both the 0→1 and the 2→3 edge, and deltaX/deltaY is one eighteenth of the line joining
	 * those two points. The segment starts posX steps from the 2→3 edge toward the 0→1 edge and
	 * runs two steps. For example, in camera mode with x = 0, y = 0 and corners (0,0), (180,0),
	 * (0,180), (180,180): posX = -0.75, posY = 0.75, the bases are (7.5,0) and (7.5,180), and the
	 * delta is (0,-10), so the path runs from (7.5,187.5) to (7.5,167.5).
	 */
	private Path getPath(int x, int y) {
		float xOrigin = (captureMode == SudokuCaptureActivity.CaptureMode.CAMERA) ? DIST_FROM_CORNER_CAMERA_X : DIST_FROM_CORNER_PREVIEW_X;
		float yOrigin = (captureMode == SudokuCaptureActivity.CaptureMode.CAMERA) ? DIST_FROM_CORNER_CAMERA_Y : DIST_FROM_CORNER_PREVIEW_Y;
		float posX = (x - xOrigin) * 2;
		float posY = (y + yOrigin) * 2;

		float upperBaseX = corners[0].x + posY * dx1;
		float upperBaseY = corners[0].y + posY * dy1;
		float lowerBaseX = corners[2].x + posY * dx2;
		float lowerBaseY = corners[2].y + posY * dy2;
		float deltaY = (upperBaseY - lowerBaseY) / 18;
		float deltaX = (upperBaseX - lowerBaseX) / 18;
		float startY = lowerBaseY + posX * deltaY;
		float startX = lowerBaseX + posX * deltaX;
		
		// The one shared path is reset and returned, so callers must draw with it before the next
		// call overwrites it.
		path.reset();
	    path.moveTo(startX, startY);
	    path.lineTo(startX + 2 * deltaX, startY + 2 * deltaY);
	    
	    return path;
	}
	
    @Override
    public void onCaptureStarted() {
    	// Clearing ocrGrid hides the outline, even though corners stay cached.
    	ocrGrid = null;
        digits = null;
        sudokuGrid = null;
        invalidateView();
    }

    @Override
    public void onGridFound(Grid g) {
    	// cache the grid
    	if (g != null) {
    		ocrGrid = g;

        	// prepare cached data
        	Rect screen = PreviewManager.getInstance().getArea(PreviewManager.Target.SCREEN, PreviewManager.Area.PREVIEW_SQUARE_VISIBLE);
    		// Corners are requested for the width and height of the visible preview square on
    		// screen.
    		corners = ocrGrid.getCorners(false, screen.width(), screen.height());

	        // inner grid
	        innerGrid = new PointF[8];
	        for (int i = 0; i < innerGrid.length ; i++) {
	        	innerGrid[i] = new PointF();
	        }

	        // Corners are integer Points, so these thirds use integer division. With corners[0].x
	        // = 10 and corners[1].x = 110, the points land at 10 + 100/3 = 43 and 10 + 200/3 = 76.
	        // Entries 0 to 3 split the 0→1 and 2→3 edges and pair across them; entries 4 to 7
	        // split the 0→2 and 1→3 edges.
	        innerGrid[0].x = corners[0].x + (corners[1].x - corners[0].x)/3; 
	        innerGrid[0].y = corners[0].y + (corners[1].y - corners[0].y)/3;
	        
	        innerGrid[1].x = corners[2].x + (corners[3].x - corners[2].x)/3; 
	        innerGrid[1].y = corners[2].y + (corners[3].y - corners[2].y)/3;

	        innerGrid[2].x = corners[0].x + (corners[1].x - corners[0].x) * 2/3; 
	        innerGrid[2].y = corners[0].y + (corners[1].y - corners[0].y) * 2/3;
	        
	        innerGrid[3].x = corners[2].x + (corners[3].x - corners[2].x) * 2/3; 
	        innerGrid[3].y = corners[2].y + (corners[3].y - corners[2].y) * 2/3;
	
	        innerGrid[4].x = corners[0].x + (corners[2].x - corners[0].x)/3; 
	        innerGrid[4].y = corners[0].y + (corners[2].y - corners[0].y)/3;
	        
	        innerGrid[5].x = corners[1].x + (corners[3].x - corners[1].x)/3; 
	        innerGrid[5].y = corners[1].y + (corners[3].y - corners[1].y)/3;

	        innerGrid[6].x = corners[0].x + (corners[2].x - corners[0].x) * 2/3; 
	        innerGrid[6].y = corners[0].y + (corners[2].y - corners[0].y) * 2/3;
	        
	        innerGrid[7].x = corners[1].x + (corners[3].x - corners[1].x) * 2/3; 
	        innerGrid[7].y = corners[1].y + (corners[3].y - corners[1].y) * 2/3;
	        
	        // increments 
	        dx1 = (corners[1].x - corners[0].x) / 18f;
	        dy1 = (corners[1].y - corners[0].y) / 18f;
	        dx2 = (corners[3].x - corners[2].x) / 18f;
	        dy2 = (corners[3].y - corners[2].y) / 18f;

    	    gridPaint.setColor(0xFFFF0000);
	        
	        invalidateView();
    	}
    }

    @Override
	public void onDigitsRecognized(TreeSet<Digit> digits, SudokuGame sudokuGame) {
    	this.digits = digits;
        invalidateView();
	}

	@Override
	public void onSudokuSolved(SudokuGrid sudokuGrid, boolean solved) {
		// The solved flag is not used here; the grid is drawn whether or not solving succeeded.
		this.sudokuGrid = sudokuGrid;
        invalidateView();
	}
	
    private void invalidateView() {
    	postInvalidate(); // invalidate on UI Thread
    }
}
