package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Point;
import android.graphics.Rect;

import com.onegravity.sudoku.grabandplay.ocr.result.Blob;
import com.onegravity.sudoku.grabandplay.ocr.result.Blobs;
import com.onegravity.sudoku.grabandplay.ocr.result.DigitImage;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

class DigitLocator {
    /**
     * Adds at most one image for the cell to digitImages and returns that same set.
     */
    static TreeSet<DigitImage> locateDigits(Blobs blobInfo, DigitFinder.DigitFinderListener listener, int gridX, int gridY, TreeSet<DigitImage> digitImages) throws OCRException {
        // Check to find blobs that are like digits.
        // Exclude blobs user wouldn't see (close to the border, too small / too large)
        int width = blobInfo.getWidth();
        int height = blobInfo.getHeight();
        short[] blobBuffer = blobInfo.getBlobBuffer();

        // size constraints
        int minMassDigit = width * height / 50;
        int maxMassDigit = width * height / 2;
        int minWidthDigit = Math.round(width / 8f);
        int maxWidthDigit = Math.round(width / 1.2f);
        int minHeightDigit = Math.round(height / 4f);
        int maxHeightDigit = Math.round(height / 1.2f);

        List<DigitImage> potentialDigitImages = new ArrayList<>();
        for (Blob blob : blobInfo.getBlobs()) {
            Rect rect = blob.getRect();
            int blobWidth = rect.width();
            int blobHeight = rect.height();
            int label = blob.getLabel();
            int mass = blob.getMass();
            // A blob touching any edge of the cell is rejected, which keeps grid-line fragments
            // out.
            if (mass >= minMassDigit & mass <= maxMassDigit
                && blobWidth <= maxWidthDigit && blobWidth >= minWidthDigit
                && blobHeight <= maxHeightDigit && blobHeight >= minHeightDigit
                && rect.left > 0 && rect.top > 0 && rect.right < width && rect.bottom < height) {
                potentialDigitImages.add(new DigitImage(blobBuffer, width, height, rect, label));
            }
        }

        // pick the potential digit with the highest aspect ratio (the squarest)
        float squareness = Float.MIN_VALUE;
        DigitImage digitImage = null;
        for (DigitImage image : potentialDigitImages) {
            Rect rect = image.getRect();
            int w = rect.width();
            int h = rect.height();
            // The ratio is 1 for a square box and approaches 0 for thin ones; for example, 10x40
            // gives 0.25.
            float f = (float) Math.min(w, h) / (float) Math.max(w, h);
            if (f > squareness) {
                squareness = f;
                digitImage = image;
            }
        }

        if (digitImage != null) {
            // we have a likely digit in this portion of the puzzle grid,
            // store the coordinate and the image
            digitImage.setSudokuCoordinate(new Point(gridX, gridY), 0);
            digitImages.add(digitImage);
        }

        return digitImages;
    }
}
