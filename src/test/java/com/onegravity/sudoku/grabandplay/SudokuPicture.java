package com.onegravity.sudoku.grabandplay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;

/**
 * Test pictures: a printed Sudoku (thin lines, thick box lines, DejaVu Sans digits) turned 90
 * degrees counter-clockwise as the camera sees a phone held upright over it, on white paper.
 */
public final class SudokuPicture {

    public static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";

    /**
     * @param side the grid's side in pixels, drawn with its top-left corner at (left, top)
     */
    public static Bitmap draw(int width, int height, int left, int top, int side, String puzzle) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.rotate(-90, left + side / 2f, top + side / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        float cell = side / 9f;
        for (int i = 0; i <= 9; i++) {
            paint.setStrokeWidth(i % 3 == 0 ? 4 : 1.5f);
            canvas.drawLine(left + i * cell, top, left + i * cell, top + side, paint);
            canvas.drawLine(left, top + i * cell, left + side, top + i * cell, paint);
        }
        if (puzzle != null) {
            paint.setTypeface(Typeface.createFromFile("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
            paint.setTextSize(cell * 0.65f);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < 81; i++) {
                char c = puzzle.charAt(i);
                if (c != '0') {
                    canvas.drawText(String.valueOf(c), left + (i % 9 + 0.5f) * cell, top + (i / 9 + 0.5f) * cell + cell * 0.23f, paint);
                }
            }
        }
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
