package com.onegravity.sudoku.grabandplay.ocr.result;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.ocr.BWImage;
import com.onegravity.sudoku.grabandplay.ocr.OCRException;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Black-and-white image of a single blob, cut from the label buffer. It also holds the grid cell
 * assigned to it and the flags used while assigning cells.
 */
public class DigitImage  {

    /**
     * This rect encloses the digit image
     */
    private final Rect rect;
    private int label;

    /**
     * Bitmap of the digit
     * It is recycled once the scaled image has been created
     */
    private Bitmap bitmap;

    /**
     * Cached scaled image of the digit
     */
    private BWImage scaledImage;

    /**
     * Coordinates of the grid this digit was found in
     */
    private Point sudokuCoordinates;

    /**
     * Mean squared error belonging to the sudoku coordinates
     */
    private int minMeanSqErrorOfCoord;

    /**
     * Flag to determine whether or not another digit's sudokuCoordinates conflict with this digit's sudokuCoordinates.
     */
    private boolean conflictOccured;

    /**
     * Flag to determine whether or not this digit has already been relocated.
     */
    private boolean hasBeenRelocated;

    /**
     * Creates an image representing a digit
     *
     * @param blobBuffer
     * @param width
     * @param height
     * @param rect
     * @param label
     * @throws OCRException
     */
    public DigitImage(final short[] blobBuffer, final int width, final int height, final Rect rect, final int label) throws OCRException {
        this.rect = rect;
        this.label = label;
        this.conflictOccured = false;
        this.hasBeenRelocated = false;

        // The rect must lie inside the width x height buffer, with inclusive edges. Otherwise the
        // copy below reads past the array.
        final int x = rect.left;
        final int y = rect.top;
        final int rectWidth = rect.right - rect.left + 1;
        final int rectHeight = rect.bottom - rect.top + 1;
        final int[] colors = new int[rectWidth * rectHeight];

        // first copy the rectangle with graphic pixels from the blob buffer
        int offset = y * width + x;
        int j = 0;
        for (int dy = 0; dy < rectHeight; dy++) {
            for (int dx = 0; dx < rectWidth; dx++, offset++, j++)
                // that pixel belongs to our blob --> black (color=-16777216)
                colors[j] = blobBuffer[offset] == label ? -16777216 : -1;
            // Moves offset from the end of the copied span to the same x on the next row. With
            // width 100, x 10 and rectWidth 5, offset goes from 15 to 110.
            offset = width + offset - rectWidth;
        }

        // On OutOfMemoryError it requests one garbage collection and retries once. A second
        // failure is logged and rethrown as OCRException.
        try {   // bitmap containing the blob with the label
            bitmap = Bitmap.createBitmap(colors, 0, rectWidth, rectWidth, rectHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError tr) {
            OCRException ocrEx;
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(colors, 0, rectWidth, rectWidth, rectHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError tr2) {
                String tag = getClass().getSimpleName();
                AppLog.logException(tag, "OutOfMemoryError in DigitImage()", tr2);
                ocrEx = new OCRException(null, tag + ".DigitImage()", tr2);
                throw ocrEx;
            }
        }
        this.scaledImage = null;
    }

    public void recycle() {
        // Drops both the source bitmap and the cached scaled image. After this, getImage returns
        // null.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        scaledImage = null;
    }

    //
    // GET- / SET-methods
    //

    public Rect getRect() {
        return rect;
    }

    public int getLabel() {
        return label;
    }

    public BWImage getImage(final int imgWidth, final int imgHeight) throws OCRException {
        // Has the size of the image been changed ?
        if (bitmap != null && (scaledImage == null || scaledImage.getWidth() != imgWidth || scaledImage.getHeight() != imgHeight)) {
            final int origWidth = bitmap.getWidth();
            final int origHeight = bitmap.getHeight();
            final Matrix matrix = new Matrix();
            final float scaleX = (1f * imgWidth) / origWidth;
            final float scaleY = (1f * imgHeight) / origHeight;
            // The smaller ratio keeps the aspect ratio inside the target box. A 20x40 blob in a
            // 30x30 box uses 0.75 and becomes 15x30.
            final float scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);
            Bitmap scaledBitmap;
            try {   // create new bitmap for the blob with the label
                scaledBitmap = Bitmap.createBitmap(this.bitmap, 0, 0, origWidth, origHeight, matrix, true);
            } catch (OutOfMemoryError tr) {
                System.gc();
                OCRException ocrEx;
                try {
                    scaledBitmap = Bitmap.createBitmap(this.bitmap, 0, 0, origWidth, origHeight, matrix, true);
                } catch (OutOfMemoryError tr2) {
                    String tag = getClass().getSimpleName();
                    AppLog.logException(tag, "OutOfMemoryError in getImage()", tr2);
                    ocrEx = new OCRException(null, tag + ".getImage()", tr2);
                    throw ocrEx;
                }
            }
            final int width = scaledBitmap.getWidth();
            final int height = scaledBitmap.getHeight();
            final int[] colors = new int[width * height];
            scaledBitmap.getPixels(colors, 0, width, 0, 0, width, height);
            scaledImage = BWImage.newInstance(colors, width, height, imgWidth, imgHeight, true);
            scaledBitmap.recycle();
            // The source bitmap is released as soon as a scaled copy exists, so it cannot be
            // rescaled to another size later.
            bitmap.recycle();
            bitmap = null;
        }
        return scaledImage;
    }

    public int getMinMeanSqErrorOfCoord() {
        return minMeanSqErrorOfCoord;
    }

    public Point getSudokuCoordinate() {
        return sudokuCoordinates;
    }

    /**
     * Updates the coordinates and the match accuracy
     * @param newCoord
     * @param newMin
     */
    public void setSudokuCoordinate(Point newCoord, int newMin) {
        // Stores the given Point without copying it.
        this.sudokuCoordinates = newCoord;
        this.minMeanSqErrorOfCoord = newMin;
    }

    /**
     * Sets a flag to indicate a different digit's coordinates conflict with this one
     */
    public void setConflictOccured() {
        conflictOccured = true;
    }

    /**
     * Sets a flag to indicate we've already attempted to relocate this digit
     */
    public void setHasBeenRelocated() {
        hasBeenRelocated = true;
    }

    public boolean getConflictOccured() {
        return conflictOccured;
    }

    public boolean getHasBeenRelocated() {
        return hasBeenRelocated;
    }

    /**
     * DigitImages are sorted based on their heights.
     * The DigitImage with the smaller height is sorted in front of the DigitImage with a larger height.
     */
    public static final class DigitImageComparatorHeight implements Serializable, Comparator<DigitImage> {

        private static final long serialVersionUID = -7067491451636347352L;

        /**
         * Compares the heights and the hashcodes of the two given DigitImages.  If the heights are the same we compare the hashcodes
         */
        @Override
        public final int compare(final DigitImage digit1, final DigitImage digit2) {
            int result;
            final Rect rect1 = digit1.getRect();
            final Rect rect2 = digit2.getRect();
            // Inclusive edges: top 5 and bottom 14 give height 10.
            final int height1 = rect1.bottom - rect1.top + 1;
            final int height2 = rect2.bottom - rect2.top + 1;
            final int hashcode1 = digit1.hashCode();
            final int hashcode2 = digit2.hashCode();

            // Identity check. Distinct images of equal height never compare as 0 because the hash
            // codes break the tie.
            if (digit1.equals(digit2)) {
                result = 0;
            } else if (height1 < height2) {
                result = -1;
            } else if (height1 > height2) {
                result = 1;
            } else if (hashcode1 > hashcode2) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }

    }

    /**
     * DigitImages are sorted based on their widths.
     * The DigitImage with the smaller width is sorted in front of the DigitImage with a larger width.
     */
    public static final class DigitImageComparatorWidth implements Serializable, Comparator<DigitImage> {

        private static final long serialVersionUID = -5762601732822058344L;

        /**
         * Compares the width and the hashcodes of the two given DigitImages.  If the widths are the same we compare the hashcodes
         */
        @Override
        public final int compare(final DigitImage digit1, final DigitImage digit2) {
            int result;
            final Rect rect1 = digit1.getRect();
            final Rect rect2 = digit2.getRect();
            // Inclusive edges: left 5 and right 14 give width 10.
            final int width1 = rect1.right - rect1.left + 1;
            final int width2 = rect2.right - rect2.left + 1;
            final int hashcode1 = digit1.hashCode();
            final int hashcode2 = digit2.hashCode();

            if (digit1.equals(digit2)) {
                result = 0;
            } else if (width1 < width2) {
                result = -1;
            } else if (width1 > width2) {
                result = 1;
            } else if (hashcode1 > hashcode2) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }

    }

    // Digit sorting comparators

    /**
     * DigitImages are sorted based on the coordinates of the Sudoku puzzle they are a member of, This is sorted top-to-bottom, left-to-right.
     */
    public static final class DigitImageComparatorYX implements Serializable, Comparator<DigitImage> {

        private static final long serialVersionUID = -7203443009779074069L;

        /**
         * Compares the coordinates (Y, X) of the two given DigitImages. The DigitImage with the larger Y coord (X coord) is considered to be bigger.
         */
        @Override
        public final int compare(final DigitImage digit1, final DigitImage digit2) {
            int result;
            final Point coordinate1 = digit1.getSudokuCoordinate();
            final Point coordinate2 = digit2.getSudokuCoordinate();
            final int hashcode1 = digit1.hashCode();
            final int hashcode2 = digit2.hashCode();
            // Both images must have a sudoku coordinate set unless they are the same instance.
            // Otherwise the field access below fails on null.
            if (digit1.equals(digit2)) {
                result = 0;
            } else if (coordinate1.y < coordinate2.y) {
                result = -1;
            } else if (coordinate1.y > coordinate2.y) {
                result = +1;
            } else if (coordinate1.x < coordinate2.x) {
                result = -1;
            } else if (coordinate1.x > coordinate2.x) {
                result = +1;
            } else if (hashcode1 > hashcode2) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }

    }

}
