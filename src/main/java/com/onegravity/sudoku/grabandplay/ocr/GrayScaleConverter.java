/*
 * Produces grayscale pixel data for the OCR pipeline from two kinds of input. A camera frame given
 * as a YUV byte array has its luma bytes copied from a cropped region into opaque gray ARGB ints
 * held by a PixelGrabberGS. A Bitmap is drawn through a zero-saturation color filter into one or
 * more RGB_565 copies, each optionally downscaled. Allocation failures are logged and rethrown as
 * OCRException, in some places after one retry that follows a garbage collection.
 */
package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.util.Helper;

class GrayScaleConverter {

    private String loggerTag = getClass().getSimpleName();

    // convert a YUV formatted byte array to Y values only
    PixelGrabberGS convert2GrayScale(byte[] data, int width, int height, Rect source) throws OCRException {
        // A null frame yields null rather than an exception, so callers must check the result.
        if (data != null) {
            return new YUVReader(data, width, height, source);
        }
        return null;
    }

    // convert a bitmap into a grayscale version of itself
    Bitmap[] convert2GrayScale(Bitmap bmpOriginal, Rect source, int... imageSizes) throws OCRException {
        new StringBuilder().append(loggerTag).append(".convert2GrayScale(): starting conversion");
        AppLog.logInfo("acme");

        // One output bitmap is made per requested size, in argument order, all from the same
        // source region.
        int size = imageSizes == null ? 1 : imageSizes.length;
        Bitmap[] bitmaps = new Bitmap[size];
        for (int i = 0; i < size && imageSizes != null; i++) {
            bitmaps[i] = convert2GrayScale(bmpOriginal, source, imageSizes[i]);
        }
        return bitmaps;
    }

    private Bitmap convert2GrayScale(Bitmap bmpOriginal, Rect source, int size) throws OCRException {
        // reduce the size
        int width = source.width();
        int height = source.height();
        // Scaling is considered only for a positive size smaller than both source sides, and is
        // applied only when the factor is under 0.75. For a 1000x800 source and size 400, f is
        // 0.5, giving 500x400; size 700 gives 0.875 and keeps the full 1000x800.
        if (size > 0 && size < width && size < height) {
            float f = (float) size / (float) Math.min(width, height);
            // don't go below 75%
            if (f < 0.75) {
                width = (int) ((float) width * f);
                height = (int) ((float) height * f);
                new StringBuilder().append(loggerTag).append(".convert2GrayScale(): scale picture to ").append(size)
                        .append("px --> width=").append(width).append(", height=").append(height);
                AppLog.logInfo("acme");
            }
        }

        Bitmap bmpGrayscale;
        try {
            bmpGrayscale = Helper.allocateBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            String simpleName = getClass().getSimpleName();
            AppLog.logException(simpleName, "OutOfMemoryError in convert2GrayScale()", e);
            throw new OCRException(null, simpleName + ".convert2GrayScale()", e);
        }
        RectF dst = new RectF(0, 0, (float) width, (float) height);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes the filter map each color to its luminance, so drawing through it
        // yields gray pixels.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        // Drawing the source rectangle into dst crops and scales in one step.
        c.drawBitmap(bmpOriginal, source, dst, paint);
        return bmpGrayscale;
    }

    static class PixelGrabberGS {
        protected int width, height;
        int[] pixels;
        protected Bitmap bitmap;

        protected PixelGrabberGS(int width, int height, int[] pixels, Bitmap bitmap) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
            this.bitmap = bitmap;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * A new Bitmap is built from the int array on each call. On OutOfMemoryError it retries
         * once after requesting garbage collection, then wraps a second failure in OCRException.
         */
        public Bitmap getBitmap() throws OCRException {
            Bitmap bmp;
            try {
                bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e2) {
                    String simpleName = getClass().getSimpleName();
                    AppLog.logException(simpleName, "OutOfMemoryError in getBitmap()", e2);
                    throw new OCRException(null, simpleName + ".getBitmap()", e2);
                }
            }
            return bmp;
        }

        /**
         * The pixel array is always released. The held bitmap is recycled only when dealloc is
         * true and one is present, and YUVReader never sets one.
         */
        public void recycle(boolean dealloc) {
            pixels = null;
            if (bitmap != null && dealloc) {
                bitmap.recycle();
            }
        }
    }

    static private class YUVReader extends PixelGrabberGS {
        private YUVReader(byte[] data, int width, int height, Rect source) throws OCRException {
            // The super call stores the full frame size, which the loops below need as the row
            // stride; it is replaced with the crop size at the end.
            super(width, height, null, null);

            // allocate buffer
            int w = source.width(), h = source.height();
            try {
                pixels = new int[w * h];
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    pixels = new int[w * h];
                } catch (OutOfMemoryError e2) {
                    String simpleName = getClass().getSimpleName();
                    AppLog.logException(simpleName, "OutOfMemoryError in YUVReader()", e2);
                    throw new OCRException(null, simpleName + ".YUVReader()", e2);
                }
            }

            // convert YUV formatted byte[] to Y values only
            int yp,
                pixOffset = source.top * width + source.left,
                pixOffset2 = pixOffset,
                pixelsIndex = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Masking turns the signed byte into 0..255, and multiplying by 0x10101 copies
                    // it into the red, green and blue bytes, so 0x80 becomes 0xff808080.
                    yp = data[pixOffset2] & 0xff;
                    pixels[pixelsIndex] = 0xff000000 | yp * 0x10101;
                    pixelsIndex++;
                    pixOffset2++;
                }
                pixOffset += width;
                pixOffset2 = pixOffset;
            }
            this.width = w;
            this.height = h;
        }
    }
}
