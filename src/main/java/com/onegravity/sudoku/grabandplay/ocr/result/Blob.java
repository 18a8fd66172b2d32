package com.onegravity.sudoku.grabandplay.ocr.result;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Bounding box of one labelled blob. Bounds are stored as origin plus size, with size counted
 * inclusively from the rectangle's edges.
 */
public class Blob {

    // surrounding rectangle
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    // Blob contains <mass> # of pixel
    private final int mass;

    // label
    private final int label;

    public Blob(Rect rect, int mass, int label) {
        // Blob rectangle
        x = rect.left;
        y = rect.top;
        // Rect edges are inclusive here, so left 10 and right 19 give width 10.
        width = rect.right - rect.left + 1;   // Width and Height of the Blob Rectangle
        height = rect.bottom - rect.top + 1;  // Width and Height of the Blob Rectangle
        // # of Signal Pixel
        this.mass = mass;
        // label
        this.label = label;
    }

    //
    // GET-methods
    //

    public Rect getRect() {
        // Converts back to inclusive edges, so the result matches the Rect given to the
        // constructor.
        return new Rect(x, y, x + width - 1, y + height - 1);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMass() {
        return mass;
    }

    public int getLabel() {
        return label;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return String.format("X: %1d --> %2d, Y: %3d --> %4d, # of pixel: %5d, label: %6d", x, x + width - 1, y, y + height - 1, mass, label);
    }

    //
    // Blob sorting comparators
    //

    /**
     * Blobs are sorted based on their coordinates (Y, X)
     */
    public static final class BlobComparatorYX implements Serializable, Comparator<Blob> {

        private static final long serialVersionUID = -6667201333701062006L;

        /**
         * Compares the coordinates (Y, X) of the two given Blobs. The Blob with the smaller Y coord (X coord) is considered to be smaller.
         */
        @Override
        public final int compare(final Blob blob1, final Blob blob2) {
            int result;
            // Blob does not override equals, so only the same instance compares as 0 here.
            // Distinct blobs at the same position also reach 0 further down.
            if (blob1.equals(blob2)) {
                result = 0;
            } else if (blob1.y < blob2.y) {
                result = -1;
            } else if (blob1.y > blob2.y) {
                result = +1;
            } else if (blob1.x < blob2.x) {
                result = -1;
            } else if (blob1.x > blob2.x) {
                result = +1;
            } else {
                result = 0;
            }
            return result;
        }

    }

    /**
     * Blobs are sorted based on their masses.
     * The Blob with the larger mass is sorted in front of (considered to be smaller than) the Blob with the smaller mass.
     */
    public static final class BlobComparatorMass implements Serializable, Comparator<Blob> {

        private static final long serialVersionUID = -546368512528677060L;

        /**
         * Compares the masses and the hashcodes of the two given Blobs. If the masses are the same we compare the hashcodes.
         */
        @Override
        public final int compare(final Blob blob1, final Blob blob2) {
            int result;
            final int mass1 = blob1.getMass();
            final int mass2 = blob2.getMass();
            final int hashcode1 = blob1.hashCode();
            final int hashcode2 = blob2.hashCode();

            // Identity check only. Distinct blobs of equal mass never compare as 0, so sorted sets
            // keep all of them.
            if (blob1.equals(blob2)) {
                result = 0;
            } else if (mass1 < mass2) {
                result = 1;
            } else if (mass1 > mass2) {
                result = -1;
            } else if (hashcode1 > hashcode2) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }

    }

}
