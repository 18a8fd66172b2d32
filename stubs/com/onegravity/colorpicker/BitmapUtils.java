// Stand-in for the bitmap helper of the maker's own colour picker library (not to be used).
package com.onegravity.colorpicker;

import android.graphics.Bitmap;

public final class BitmapUtils {

    /** An ARGB_8888 bitmap, or null when the size is empty or memory runs out. */
    public static Bitmap createBitmap(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
