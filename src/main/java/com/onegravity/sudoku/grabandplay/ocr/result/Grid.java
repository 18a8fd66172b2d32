package com.onegravity.sudoku.grabandplay.ocr.result;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Outline of a detected grid. It keeps the four corners and the image size they refer to, so they
 * can be rescaled to another image size.
 */
public class Grid {

    private int imageWidth;
    private int imageHeight;

    // outer boundaries of the Grid
    private Rect rect;

    // Coordinates of the four corners of the grid
    private Point topLeftCorner;
    private Point topRightCorner;
    private Point bottomLeftCorner;
    private Point bottomRightCorner;

    // The accuracy with which this grid's corners match a 90 degree angle
    public int meanSquareErrorAngles;

    // corner points as given
    private Point[] pointsRel;

    // corner points offset by the origin of the grid rectangle
    private Point[] pointsAbs;

    @Override
    public String toString() {
        return String.format("rect.x/y/w/h: %1d/%2d/%3d/%4d, " +
                        "TopLeft: %5d/%6d, " +
                        "TopRight: %6d/%8d, " +
                        "BottomLeft: %9d/%10d, " +
                        "BottomRight: %11d/%12d",
                rect.left, rect.top, rect.width(), rect.height(),
                topLeftCorner.x, topLeftCorner.y,
                topRightCorner.x, topRightCorner.y,
                bottomLeftCorner.x, bottomLeftCorner.y,
                bottomRightCorner.x, bottomRightCorner.y);
    }

    /**
     * Leaves every field unset. Only the other constructor calls calculatePoints.
     */
    public Grid() {
    }

    /**
     * Creates a Grid object using the given coordinates.  Calculates the corner points based off of the coordinates.
     *
     * @param blobs Blobs object containing all of the blobs for the image the Grid was found in
     * @param blob  the blob whose rectangle bounds the grid
     * @param topLeft topLeft corner of the grid outline
     * @param topRight topRight corner of the grid outline
     * @param bottomLeft bottomLeft corner of the grid outline
     * @param bottomRight bottomRight corner of the grid outline
     * @param meanSquareErrorAngles the mean squared error of how close all of the corner's angles are to 90 degrees
     */
    public Grid(Blobs blobs, Blob blob, Point topLeft, Point topRight, Point bottomLeft, Point bottomRight, int meanSquareErrorAngles) {
        this.imageWidth = blobs.getWidth();
        this.imageHeight = blobs.getHeight();
        this.rect = blob.getRect();
        this.topLeftCorner = topLeft;
        this.topRightCorner = topRight;
        this.bottomLeftCorner = bottomLeft;
        this.bottomRightCorner = bottomRight;
        this.meanSquareErrorAngles = meanSquareErrorAngles;
        // Builds the corner arrays once, so getCorners works without a rescale first.
        calculatePoints();
    }

    public Rect getRect() {
        return rect;
    }

    public Point[] getCorners(final boolean relativeToImage, final int width, final int height) {
        // A width or height of 0 or less keeps the current size. Any other mismatch rescales the
        // stored values in place, and later calls compare against the new size.
        if ((width > 0 && width != imageWidth) || (height > 0 && height != imageHeight))
            mapCoordinates(width > 0 ? width : imageWidth, height > 0 ? height : imageHeight);
        // Corner order in both arrays is top-left, top-right, bottom-left, bottom-right.
        return relativeToImage ? pointsRel : pointsAbs;
    }

    /**
     * Maps the existing image coordinates to the new image coordinates
     * @param width
     * @param height
     */
    private void mapCoordinates(int width, int height) {
        // Halving 640 to 320 gives a ratio of 0.5. A corner x of 101 then rounds to 51.
        float ratioWidth = (1f * width) / imageWidth;
        float ratioHeight = (1f * height) / imageHeight;

        rect.left = Math.round(ratioWidth * rect.left);
        rect.right = Math.round(ratioWidth * rect.right);

        rect.top = Math.round(ratioHeight * rect.top);
        rect.bottom = Math.round(ratioHeight * rect.bottom);

        // Corners are changed in place, so the Point objects handed to the constructor change too.
        topLeftCorner.x = Math.round(ratioWidth * topLeftCorner.x);
        topLeftCorner.y = Math.round(ratioHeight * topLeftCorner.y);

        topRightCorner.x = Math.round(ratioWidth * topRightCorner.x);
        topRightCorner.y = Math.round(ratioHeight * topRightCorner.y);

        bottomLeftCorner.x = Math.round(ratioWidth * bottomLeftCorner.x);
        bottomLeftCorner.y = Math.round(ratioHeight * bottomLeftCorner.y);

        bottomRightCorner.x = Math.round(ratioWidth * bottomRightCorner.x);
        bottomRightCorner.y = Math.round(ratioHeight * bottomRightCorner.y);

        imageWidth = width;
        imageHeight = height;
        // Rebuilds both arrays so they reflect the rescaled corners.
        calculatePoints();
    }

    /**
     * Computes the relative corner points and the absolute ones (offset by the origin of the grid rectangle)
     */
    private void calculatePoints() {
        // Copies keep the returned arrays from aliasing the stored corners that mapCoordinates
        // changes.
        Point topLeftCornerAbs = new Point(topLeftCorner);
        Point topRightCornerAbs = new Point(topRightCorner);
        Point bottomLeftCornerAbs = new Point(bottomLeftCorner);
        Point bottomRightCornerAbs = new Point(bottomRightCorner);

        topLeftCornerAbs.offset(rect.left, rect.top);
        topRightCornerAbs.offset(rect.left, rect.top);
        bottomLeftCornerAbs.offset(rect.left, rect.top);
        bottomRightCornerAbs.offset(rect.left, rect.top);

        pointsRel = new Point[]{
                new Point(topLeftCorner),
                new Point(topRightCorner),
                new Point(bottomLeftCorner),
                new Point(bottomRightCorner)
        };

        pointsAbs = new Point[]{
                topLeftCornerAbs,
                topRightCornerAbs,
                bottomLeftCornerAbs,
                bottomRightCornerAbs
        };

    }

}
