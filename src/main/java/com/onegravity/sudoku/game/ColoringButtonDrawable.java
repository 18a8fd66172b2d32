/*
 * Renders a square coloring-mode button into a cached bitmap, which draw() scales into the current
 * bounds. The bitmap is rebuilt whenever the bounds change or a new ColorPair is set, and its
 * colors come from the pair's selected and unselected CellColor as read from the settings. When
 * there is no digit (number outside 1..9), the button is filled with the selected color over the
 * top two thirds and the unselected color below, inside a two-pixel dark gray frame. For a digit
 * 1..9 the button is transparent except for a framed square in the selected color, placed at that
 * digit's cell of a 3x3 grid.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.soltevik.engine.game.ColorPair;
import com.app.core.grid.CellColor;
import com.onegravity.colorpicker.BitmapUtils;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

public final class ColoringButtonDrawable extends Drawable {

    private ColorPair colorSource;

    private final int borderColor;
    private final Paint paint;
    private Bitmap bitmap;

    private final int number;
    private final int size;

    public ColoringButtonDrawable(ColorPair colorSource, Context context) {
        // The number -1 falls outside 1..9, so this constructor always produces the two-tone
        // style.
        this(colorSource, context, -1);
    }

    public ColoringButtonDrawable(ColorPair colorSource, Context context, int number) {
        this.colorSource = colorSource;
        this.number = number;
        paint = new Paint();
        borderColor = Color.DKGRAY;
        // The dimension is rounded to whole pixels. It serves as the intrinsic and minimum size
        // and as the fallback bitmap size in updateBitmap.
        size = Math.round(context.getResources().getDimension(R.dimen.button_color_size));
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // A null source rect draws the whole bitmap stretched to the bounds, which matters
            // when the bitmap was built at the fallback size. Until a bitmap exists, nothing is
            // drawn.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getMinimumHeight() {
        return size;
    }

    @Override
    public int getMinimumWidth() {
        return size;
    }

    @Override
    public int getOpacity() {
        // This is translucent because the digit style leaves most pixels transparent. Alpha and
        // color filter requests are ignored below.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(final int alpha) {
        // nothing to do
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // nothing to do
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        // Every bounds change rebuilds the bitmap at the new size.
        updateBitmap(bounds);
    }

    private void updateBitmap(Rect rect) {
        int w = rect.width();
        int h = rect.height();

        // Bounds wider or taller than size, or narrower than 2 pixels, are replaced by a
        // size-by-size square. Below 2 pixels, drawBorder would index negative rows. Example:
        // bounds 200x100 with size 60 give a 60x60 bitmap that draw() then stretches.
        if (w > size || h > size || w < 2 || h < 2) {
            rect = new Rect(0, 0, size, size);
        }

        CellColor colorSelected = colorSource.getSelectedColor();
        CellColor colorUnselected = colorSource.getUnselectedColor();
        // colorFor yields -1 (opaque white as ARGB) when a CellColor is null or not
        // COLOR1..COLOR5.
        int bitmapBgColorSelected = colorFor(colorSelected);
        int bitmapBgColorUnselected = colorFor(colorUnselected);

        this.bitmap = BitmapUtils.createBitmap(rect.width(), rect.height());
        // If allocation fails, bitmap stays null and draw() paints nothing.
        if (this.bitmap == null) return;

        Canvas canvas = new Canvas(this.bitmap);
        if (this.number <= 0 || this.number > 9) {
            // draw a button with a background with top selected and bottom unselected

            // upper part
            this.bitmap.eraseColor(bitmapBgColorSelected);

            // lower part
            int lowerY = rect.height() / 3 * 2;
            // lowerY divides before multiplying. A height of 60 gives lowerY 40 and a 20-pixel
            // strip; a height of 50 gives 32 and an 18-pixel strip.
            Bitmap lowerBitmap = BitmapUtils.createBitmap(rect.width(), (rect.height() - lowerY));
            if (lowerBitmap != null) {
                lowerBitmap.eraseColor(bitmapBgColorUnselected);
                canvas.drawBitmap(lowerBitmap, null,
                                  new Rect(0, lowerY, lowerBitmap.getWidth(), lowerY + lowerBitmap.getHeight()),
                                  paint);
                // The frame goes on the whole button, over both color bands, and only when the
                // strip bitmap was created.
                drawBorder(this.bitmap);
            }
        } else {
            // draw a transparent button with a small selected square at the number's position

            // clear the button's background
            this.bitmap.eraseColor(Color.TRANSPARENT);

            // place the square in a 3x3 grid according to the number
            int index = this.number - 1;
            // The digit square is half the button's width and height.
            int width = rect.width() / 2;
            int height = rect.height() / 2;

            float horzShift = width / 2f;
            float vertShift = height / 2f;
            // Column and row centers sit at 0, half and the full side. On a 60x60 button, digit 5
            // (index 4) centers at 30,30, giving a square from 15 to 45.
            float cellX = index % 3 * (rect.width() / 2f);
            float cellY = index / 3 * (rect.height() / 2f);

            RectF numberRect = new RectF(
                    cellX - horzShift, cellY - vertShift,
                    cellX + horzShift, cellY + vertShift);

            // This pushes a square that sticks out on the left or top back to 0. Digit 1 centers
            // at 0,0, spanning -15..15, and moves to 0..30.
            float x = (numberRect.left < 0) ? 0 : numberRect.left;
            float y = (numberRect.top < 0) ? 0 : numberRect.top;
            numberRect.offsetTo(x, y);

            // This pulls a square that sticks out on the right or bottom back inside. Digit 9
            // spans 45..75 and moves to 30..60.
            x = (numberRect.right > rect.width()) ? (rect.width() - numberRect.width()) : numberRect.left;
            y = (numberRect.bottom > rect.height()) ? (rect.height() - numberRect.height()) : numberRect.top;
            numberRect.offsetTo(x, y);

            Bitmap numberBitmap = BitmapUtils.createBitmap(width, height);
            if (numberBitmap != null) {
                numberBitmap.eraseColor(bitmapBgColorSelected);
                drawBorder(numberBitmap);
                canvas.drawBitmap(numberBitmap, null, numberRect, paint);
            }
        }
    }

    /**
     * Overwrites the two outermost pixel rows and columns of the given bitmap with borderColor, so
     * the bitmap must be at least 2 pixels in each direction.
     */
    private void drawBorder(Bitmap bitmap) {
        if (this.bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            for (int i = 0; i < width; i++) {
                bitmap.setPixel(i, 0, borderColor);
                bitmap.setPixel(i, 1, borderColor);
                bitmap.setPixel(i, height - 2, borderColor);
                bitmap.setPixel(i, height - 1, borderColor);
            }
            for (int i = 0; i < height; i++) {
                bitmap.setPixel(0, i, borderColor);
                bitmap.setPixel(1, i, borderColor);
                bitmap.setPixel(width - 2, i, borderColor);
                bitmap.setPixel(width - 1, i, borderColor);
            }
        }
    }

    /**
     * Each of the five colors reads its own ARGB setting. Any other value, or null, keeps -1.
     */
    private static int colorFor(CellColor colorClassic) {
        int argb = -1;
        if (colorClassic != null) {
            switch (colorClassic) {
                case COLOR1:
                    argb = SettingsStore.getInt(Setting.LNF_COLORING_COLOR_1);
                    break;
                case COLOR2:
                    argb = SettingsStore.getInt(Setting.LNF_COLORING_COLOR_2);
                    break;
                case COLOR3:
                    argb = SettingsStore.getInt(Setting.LNF_COLORING_COLOR_3);
                    break;
                case COLOR4:
                    argb = SettingsStore.getInt(Setting.LNF_COLORING_COLOR_4);
                    break;
                case COLOR5:
                    argb = SettingsStore.getInt(Setting.LNF_COLORING_COLOR_5);
                    break;
                default:
                    break;
            }
        }
        return argb;
    }

    /**
     * Rebuilds at the current bounds and requests a redraw. With empty bounds, updateBitmap falls
     * back to a size-by-size square.
     */
    public void setColorSource(ColorPair colorSource) {
        this.colorSource = colorSource;
        updateBitmap(getBounds());
        invalidateSelf();
    }
}
