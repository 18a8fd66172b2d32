/*
 * Finds a Sudoku grid in a camera frame or a bitmap and returns it cropped and flattened. Each
 * getGrid entry turns its input into a grayscale bitmap and a black-and-white pixel buffer.
 * findGrid then detects blobs in the buffer, asks GridLocator for a grid and, when one is found,
 * maps its four corners through a perspective transform into a new bitmap. The grayscale bitmap
 * and the buffer are recycled inside these calls, and the result is null when no grid is located.
 */
package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.ocr.result.Blobs;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;
import com.onegravity.sudoku.grabandplay.ocr.result.GridFinderResult;
import com.onegravity.sudoku.grabandplay.util.Helper;

class GridFinder {

    private String loggerTag = getClass().getSimpleName();

    private BlackNWhiteConverter blackAndWhiteConverter = new BlackNWhiteConverter();

    private GrayScaleConverter grayScaleConverter = new GrayScaleConverter();

    GridFinderResult getGrid(byte[] data, int dataW, int dataH, Rect displayRect, int displayW, int displayH, int rotation) throws OCRException {
        if (data != null) {
            GrayScaleConverter.PixelGrabberGS pixelGrabberGS = grayScaleConverter.convert2GrayScale(data, dataW, dataH, displayRect);
            BlackNWhiteConverter.PixelGrabberBW bw = blackAndWhiteConverter.convert2BlackWhite(pixelGrabberGS, true);
            Bitmap bmp = pixelGrabberGS.getBitmap();
            GridFinderResult result = findGrid(bmp, bw, rotation);
            if (bmp != null) {
                bmp.recycle();
            }
            return result;
        }
        return null;
    }

    GridFinderResult getGrid(Bitmap bmp, Rect cropped, int sizeBW, int sizeGS, int rotation) throws OCRException {
        GridFinderResult grid = null;
        if (bmp != null) {
            // convert to gray scale (a few times because we need two images)
            Bitmap[] bitmaps = grayScaleConverter.convert2GrayScale(bmp, cropped, sizeGS, sizeBW);
            Bitmap bmpGS = bitmaps[0];
            Bitmap bmpBW = bitmaps[1];
            Helper.writeBitmap(bmpGS, "bitmap_full.png");
            // The input is recycled only when neither output is the same object, so a returned
            // bitmap is never freed here.
            if (bmp != bmpGS && bmp != bmpBW) {
                bmp.recycle();
            }

            BlackNWhiteConverter.PixelGrabberBW bw = blackAndWhiteConverter.convert2BlackWhite(bmpBW, 0, 0, bmpBW.getWidth(), bmpBW.getHeight(), true);
            grid = findGrid(bmpGS, bw, rotation);
            if (bmpGS != null) {
                bmpGS.recycle();
            }
        }
        return grid;
    }

    private GridFinderResult findGrid(Bitmap bmp, BlackNWhiteConverter.PixelGrabberBW bw, int rotation) throws OCRException {
        new StringBuilder().append(loggerTag).append(".detectGrid() started");
        AppLog.logInfo("acme");

        GridFinderResult result = null;

        Blobs blobs = BlobDetector.detectBlobs(bw, 20, -1);
        // The buffer is recycled right after blob detection, so a caller must not reuse the one it
        // passes in.
        bw.recycle(true);

        Grid grid = GridLocator.locateGrid(blobs);

        if (grid != null) {
            Point[] roi = grid.getCorners(false, bmp.getWidth(), bmp.getHeight());

            // We crop out the detected puzzle grid and translate it to a flat image for further processing.
            // Additionally this compensates perspective errors.
            Bitmap candidate = transformGrid(bmp, roi[0], roi[1], roi[2], roi[3], rotation);

            result = new GridFinderResult(grid, candidate);
        }

        new StringBuilder().append(loggerTag).append(".detectGrid() terminated");
        AppLog.logInfo("acme");

        return result;
    }

    private Bitmap transformGrid(Bitmap bmp, Point A, Point B, Point C, Point D, int rotation) throws OCRException {
        Matrix matrix = new Matrix();

        // A and C set the left edge, B and D the right, A and B the top, and C and D the bottom.
        // For A(10,20), B(110,25), C(12,120), D(115,118), the box spans 10..115 by 20..120.
        int l = Math.min(A.x, C.x);
        int r = Math.max(B.x, D.x);
        int t = Math.min(A.y, B.y);
        int b = Math.max(C.y, D.y);

        // Rotations of 90 or 270 swap the box sides, so the example above with rotation 90 gives
        // output 100 wide and 105 high.
        boolean isRotated = (rotation % 180) > 0;
        int dstWidth = isRotated? b - t : r - l;
        int dstHeight = isRotated? r - l : b - t;

        float[] dst = null;
        switch (rotation) {
            case 270:
                dst = new float[] {0, dstHeight, 0, 0, dstWidth, dstHeight, dstWidth, 0};
                break;
            default:
                // This mapping, used for every rotation other than 270, sends A to the top-right,
                // B to the bottom-right, C to the top-left and D to the bottom-left of the output.
                dst = new float[] {dstWidth, 0, dstWidth, dstHeight, 0, 0, 0, dstHeight};
        }
        float[] src = new float[] {A.x, A.y, B.x, B.y, C.x, C.y, D.x, D.y};
        // Four point pairs give a perspective transform, which lets a skewed grid come out
        // rectangular.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);

        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.BLACK);

        Bitmap bitmap;
        try {
            bitmap = Helper.allocateBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            String simpleName = getClass().getSimpleName();
            AppLog.logException(simpleName, "OutOfMemoryError in transformGrid()()", e);
            throw new OCRException(null, simpleName + ".transformGrid()", e);
        }
        Canvas cv = new Canvas(bitmap);
        cv.drawBitmap(bmp, matrix, bgPaint);
        return bitmap;
    }
}
