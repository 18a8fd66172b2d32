package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Point;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.ocr.result.Blob;
import com.onegravity.sudoku.grabandplay.ocr.result.Blobs;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;

import java.util.ArrayList;
import java.util.TreeSet;

class GridLocator {
    private static String loggerTag = GridLocator.class.getSimpleName();

    /**
     * Minimum angle for each of the 4 corners (in degrees).
     */
    private static final double MIN_ANGLE = 75.0f;

    /**
     * Returns the candidate with the smallest corner-angle error, or null when no blob passes both
     * the size filter and the corner check.
     */
    static Grid locateGrid(Blobs blobs) {
        ArrayList<Grid> grids = new ArrayList<Grid>();

        int width = blobs.getWidth();
        int height = blobs.getHeight();
        int minWidth  = width / 2;
        int minHeight = height / 2;
        int maxArea = width * height;
        // Example for a 640x480 image: maxArea 307200, minMass 1200, maxMass 76800.
        int minMass = 1 * (maxArea / (16 * 16));
        int maxMass = maxArea / 4;

        // the log message is built, but only the tag is handed to the logger
        new StringBuilder().append(loggerTag).append(".locateGrid(): sorting blobs");
        AppLog.info("acmeapps");
        // create a set of blobs sorted by their mass
        TreeSet<Blob> blobSet = new TreeSet<Blob>(new Blob.BlobComparatorMass());
        // A TreeSet keeps only one of any blobs its comparator ranks equal, so such blobs are
        // never tried.
        blobSet.addAll(blobs.getBlobs());

        //noinspection StringBufferReplaceableByString
        new StringBuilder().append(loggerTag).append(".locateGrid(): searching grid blob");
        AppLog.info("acmeapps");
        for (Blob blob : blobSet) {
            int blobWidth = blob.getWidth();
            int blobHeight = blob.getHeight();
            // try to find a blob that
            // - has a mass in a reasonable range
            // - is not too small
            // - its aspect ratio is not too unbalanced
            int mass = blob.getMass();
            // The bounding box must exceed half the image in each direction, so its area exceeds
            // maxArea / 4; with mass below maxArea / 4, a blob that fills its whole box is
            // rejected.
            if (mass > minMass && mass < maxMass &&
                    blobWidth > minWidth && blobHeight > minHeight &&
                    (blobWidth > blobHeight ? (float) blobHeight / blobWidth : (float) blobWidth / blobHeight) > 0.75f) {
                new StringBuilder().append(loggerTag).append(".locateGrid(): found grid candidate: ").append(blob);
                AppLog.info("acmeapps");

                // we found a plausible blob for the grid, let's try to find the 4 corners.
                Grid grid = findCorners(blobs, blob);
                if (grid != null) {
                    /**
                     * all tests passed, we found the grid with the 4 corners
                     *
                     * This grid might still be wrong (it might not be a grid, but
                     * something else instead) but at this point we'll go with this one
                     * TODO: Write some more tests to exclude e.g. black squares
                     */
                    new StringBuilder().append(loggerTag).append(".locateGrid(): grid corners passed verification: ")
                            .append(blob);
                    AppLog.info("acmeapps");
                    grids.add(grid);
                }
            }
        }

        Grid grid = null;
        for (Grid g : grids) {
            int squaredDeltas = g.meanSquareErrorAngles;
            // The strict comparison keeps the earliest of equally scored grids in blob-set order.
            if (grid == null || grid.meanSquareErrorAngles > squaredDeltas) {
                grid = g;
            }
        }

        new StringBuilder().append(loggerTag).append(".locateGrid(): grid found: ")
                .append(grid == null ? "NONE" : (Object) grid);
        AppLog.info("acmeapps");
        return grid;
    }

    /**
     * Returns null if the box holds no pixel with the blob's label, or if any corner angle is 75
     * degrees or less, or is undefined.
     */
    private static Grid findCorners(Blobs blobs, Blob blob) {
        int width = blobs.getWidth();
        short[] blobBuffer = blobs.getBlobBuffer();

        int blobLabel  = blob.getLabel();
        int blobStartX = blob.getX();
        int blobStartY = blob.getY();
        int blobWidth  = blob.getWidth();
        int blobHeight = blob.getHeight();

        /**
         * We traverse the blob's bounding box diagonally, starting from all
         * four of its corners at once, and keep the first blob pixel found
         * from each corner.
         */
        int start = 0;
        // A box of w by h pixels has w + h - 1 anti-diagonals, so every pixel in the box is
        // visited.
        int end   = blobWidth + blobHeight - 1;

        int[] topLeft     = null;
        int[] topRight    = null;
        int[] bottomLeft  = null;
        int[] bottomRight = null;

        for (int i = start; i < end; i++) {
            if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
                break;
            }
            // y walks diagonal i from its lowest row up, so x1 + y1 == i; z counts the same steps
            // from the other end and places the other three corners.
            for (int y = Math.min(i, blobHeight - 1), z = Math.max(0, i - blobWidth + 1); y >= Math.max(0, i - blobWidth + 1); y--, z++) {
                if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
                    break;
                }
                // top-left
                int x1 = i - y; int y1 = y;

                // top-right
                int x2 = blobWidth - i + z - 1; int y2 = z;

                // bottom-left
                int x3 = blobWidth - x2 - 1; int y3 = blobHeight - z - 1;

                // bottom-right
                int x4 = blobWidth - x1 - 1; int y4 = blobHeight - y - 1;

                // top-left
                if (topLeft == null) {
                    // normal start point
                    if (blobBuffer[(blobStartX + x1) + (blobStartY + y1) * width] == blobLabel) {
                        topLeft = new int[]{ x1, y1 };
                    }
                }

                // top-right
                if (topRight == null) {
                    // normal start point
                    if (blobBuffer[(blobStartX + x2) + (blobStartY + y2) * width] == blobLabel) {
                        topRight = new int[]{ x2, y2 };
                    }
                }

                // bottom-left
                if (bottomLeft == null) {
                    // normal start point
                    if (blobBuffer[(blobStartX + x3) + (blobStartY + y3) * width] == blobLabel) {
                        bottomLeft = new int[]{ x3, y3 };
                    }
                }

                // bottom-right
                if (bottomRight == null) {
                    // normal start point
                    if (blobBuffer[(blobStartX + x4) + (blobStartY + y4) * width] == blobLabel) {
                        bottomRight = new int[]{ x4, y4 };
                    }
                }
            }
        }

        Grid grid = null;
        if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
            new StringBuilder().append(loggerTag).append(".findCorners(): Top-Left point: ").append(topLeft[0])
                    .append(" / ").append(topLeft[1]);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): Top-Right point: ").append(topRight[0])
                    .append(" / ").append(topRight[1]);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): Bottom-Left point: ").append(bottomLeft[0])
                    .append(" / ").append(bottomLeft[1]);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): Bottom-Right point: ").append(bottomRight[0])
                    .append(" / ").append(bottomRight[1]);
            AppLog.info("acmeapps");


        /*
            slope 1: top-left     -> top-right
            slope 2: top-left     -> bottom-left
            slope 3: bottom-left  -> bottom-right
            slope 4: top-right    -> bottom-right

            angle 1: between slope 1 and slope 2 (top-left corner)
            angle 2: between slope 1 and slope 4 (top-right corner)
            angle 3: between slope 2 and slope 3 (bottom-left corner)
            angle 4: between slope 3 and slope 4 (bottom-right corner)

         */

            // get the 4 slopes
            double slope1 = getSlope(topRight[0] - topLeft[0], topRight[1] - topLeft[1]);
            double slope2 = getSlope(bottomLeft[0] - topLeft[0], bottomLeft[1] - topLeft[1]);
            double slope3 = getSlope(bottomRight[0] - bottomLeft[0], bottomRight[1] - bottomLeft[1]);
            double slope4 = getSlope(bottomRight[0] - topRight[0], bottomRight[1] - topRight[1]);

            new StringBuilder().append(loggerTag).append(".findCorners(): slope1: ").append(slope1);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): slope2: ").append(slope2);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): slope3: ").append(slope3);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): slope4: ").append(slope4);
            AppLog.info("acmeapps");

            // Slopes lie in [0, 180), so each difference lies in [0, 180); folding below maps it
            // to [0, 90].
            double angle1d = Math.abs(slope2 - slope1); // subtracting slopes we get the angle between them
            double angle2d = Math.abs(slope1 - slope4); // angle between slopes 1 & 4
            double angle3d = Math.abs(slope3 - slope2); // angle between slopes 2 & 3
            double angle4d = Math.abs(slope3 - slope4); // angle between slopes 3 & 4

            // get the interior angles (all angles are between 0 and 180 degrees)
            double angle1 = Math.min(angle1d, 180.0f - angle1d);
            double angle2 = Math.min(angle2d, 180.0f - angle2d);
            double angle3 = Math.min(angle3d, 180.0f - angle3d);
            double angle4 = Math.min(angle4d, 180.0f - angle4d);

            // sum up the squared errors of the 4 angles (we compare them with a 90 degrees angle)
            int meanSquareErrorAngles = (int)Math.round(Math.pow(90 - angle1, 2.0f) + Math.pow(90 - angle2, 2.0f)
                                                      + Math.pow(90 - angle3, 2.0f) + Math.pow(90 - angle4, 2.0f));

            new StringBuilder().append(loggerTag).append(".findCorners(): angle1: ").append(angle1);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): angle2: ").append(angle2);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): angle3: ").append(angle3);
            AppLog.info("acmeapps");
            new StringBuilder().append(loggerTag).append(".findCorners(): angle4: ").append(angle4);
            AppLog.info("acmeapps");

            // if all angles are within a given range, we want to keep this candidate otherwise skip it
            if ((angle1 <= MIN_ANGLE) || (angle2 <= MIN_ANGLE) ||
                (angle3 <= MIN_ANGLE) || (angle4 <= MIN_ANGLE) || Double.isNaN(angle1) ||
                Double.isNaN(angle2) || Double.isNaN(angle3) ||  Double.isNaN(angle4) ) {
                // check failed, search again
                grid = null;
            } else {
                // we found the 4 corners
                grid = new Grid(blobs, blob,
                                new Point(topLeft[0],topLeft[1]), new Point(topRight[0],topRight[1]), new Point(bottomLeft[0],bottomLeft[1]), new Point(bottomRight[0],bottomRight[1]),
                                meanSquareErrorAngles);
            }
        }

        return grid;
    }

    /**
     * Direction of (x, y) in degrees within [0, 180). Example: (10, -10) gives atan(-1) = -45,
     * shifted to 135.
     */
    private static double getSlope(int x, int y) {
        // The double cast avoids integer division. x == 0 gives an infinite quotient and 90
        // degrees, while x == y == 0 (two coinciding corners) gives NaN.
        double slope = Math.toDegrees(Math.atan((1.0 * y) / x));
        if (slope < 0.0f) {
            slope += 180.0f;
        }
        return slope;
    }
}
