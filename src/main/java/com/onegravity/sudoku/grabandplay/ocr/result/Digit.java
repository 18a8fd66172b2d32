package com.onegravity.sudoku.grabandplay.ocr.result;

import android.graphics.Point;

import java.util.Comparator;

/**
 * A recognised digit with its match score and the image it came from. Natural order puts the best
 * match first.
 */
public class Digit implements Comparable<Digit> {

    /**
     * The actual digit.
     */
    private final Character c;

    private final DigitImage digitImage;

    /**
     * The accuracy of the match.
     */
    private float accuracyOfMatch;

    /**
     * Whether or not this digit needs verification
     */
    private boolean needsVerification;

    /**
     * Whether or not this digit is valid
     */
    private boolean isValid;

    public Digit(float accuracyOfMatch, Character c, DigitImage digitImage) {
        this.accuracyOfMatch = accuracyOfMatch;
        // A new digit starts out valid and without needing verification.
        this.needsVerification = false;
        this.isValid = true;
        this.c = c;
        this.digitImage = digitImage;
    }

    //
    // GET-methods
    //

    public int getDigit() {
        // Character.getNumericValue maps '7' to 7. It returns -1 for characters with no numeric
        // value.
        return Character.getNumericValue(c.charValue());
    }

    public float getAccuracyOfMatch() {
        return accuracyOfMatch;
    }

    public boolean needsVerification() {
        return needsVerification;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setNeedsVerification(boolean needsVerification) {
        this.needsVerification = needsVerification;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public Point getGridCoordinate() {
        return digitImage.getSudokuCoordinate();
    }

    //
    // Comparator
    //

    /**
     * The standard way of sorting is by accuracy of the match in descending order.  So the best match is first.
     * If two accuracies are equal the ordering is done by digit.
     */
    @Override
    public int compareTo(Digit o) {
        int result;
        if (accuracyOfMatch < o.accuracyOfMatch)   // Items are sorted descending (best match first)
            result = 1;
        else if (accuracyOfMatch > o.accuracyOfMatch)
            result = -1;
        else
            result = c.compareTo(o.c);
        return result;
    }

    /**
     * Comparator to sort digits in an ArrayList based on their coordinates (X,Y).
     */
    public static final class DigitComparatorXY implements Comparator<Digit> {

        /**
         * Compares the grid coordinates (X, Y) of the two given Digits.
         */
        @Override
        public final int compare(final Digit digit1, final Digit digit2) {
            int result;
            final Point coordinate1 = digit1.getGridCoordinate();
            final Point coordinate2 = digit2.getGridCoordinate();
            final int hashcode1 = digit1.hashCode();
            final int hashcode2 = digit2.hashCode();
            // A missing coordinate on either side, or identical coordinates, compares as 0.
            if (coordinate1 == null || coordinate2 == null || coordinate1.equals(coordinate2)) {
                result = 0;
            } else if (coordinate1.x < coordinate2.x) {
                result = -1;
            } else if (coordinate1.x > coordinate2.x) {
                result = +1;
            } else if (coordinate1.y < coordinate2.y) {
                result = -1;
            } else if (coordinate1.y > coordinate2.y) {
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
