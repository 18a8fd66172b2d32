package com.onegravity.sudoku.grabandplay.ocr.result;

import android.graphics.Bitmap;

public class GridFinderResult {

    /**
     * The Grid found in the image.  There is no guarantee provided by this class that this grid represents a sudoku puzzle grid.
     */
    private final Grid grid;

    /**
     * The image with the grid picked out.
     */
    private final Bitmap bitmap;

    /**
     * Stores the grid and bitmap as given, without copying or checking either.
     */
    public GridFinderResult(Grid grid, Bitmap bitmap) {
        this.grid = grid;
        this.bitmap = bitmap;
    }

    public Grid getGrid() {
        return grid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

}
