/*
 * Static Android bitmap helpers for the OCR code. Allocation and rotation retry once after a
 * garbage collection when memory runs out, a black-and-white pixel grabber can be turned into a
 * Bitmap, and an error dialog finishes an activity and can optionally relaunch it. The methods
 * share no state and can be called in any order.
 */
package com.onegravity.sudoku.grabandplay.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Matrix;

import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.grabandplay.ocr.BWImage;
import com.onegravity.sudoku.grabandplay.ocr.BlackNWhiteConverter;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.DigitImage;

import java.util.TreeSet;

public class Helper {

	/**
	 * Tries to create the bitmap, and on OutOfMemoryError asks the VM to collect garbage and tries
	 * exactly once more. The caller sees an OutOfMemoryError only when the second attempt also
	 * fails.
	 */
	public static Bitmap allocateBitmap(int width, int height, Config config) {
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError ee) {
			System.gc();
			try {
				bitmap = Bitmap.createBitmap(width, height, config);
			} catch (OutOfMemoryError eee) {
				throw eee;
			}
		}
		return bitmap;
	}

	/******** DEBUG METHODS To save Bitmap ********/

	public static final String BITMAP_FILENAME = "bitmap_full.png";

	@SuppressLint("SdCardPath")
	public static void writeBitmap(Bitmap bitmap, String fname) {
		// disabled
	}

	@SuppressLint("SdCardPath")
	public static Bitmap readBitmap(String fname) {
		return null;
	}

	/**
	 * The matrix rotates around the origin, and Bitmap.createBitmap sizes the result to the
	 * rotated bounds, so a 640x480 bitmap turned by 90 degrees comes back as 480x640. The final
	 * true enables filtering, which matters for angles that are not multiples of 90.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix mx = new Matrix();
		mx.setRotate(degrees);

		Bitmap bmp2;
		try {
			bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
		} catch (OutOfMemoryError e) {
			System.gc();
			bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
		}

		return bmp2;
	}

	/**
	 * Shows a modal dialog titled with the app title whose only way out is OK, because
	 * setCancelable(false) blocks the back key. The anonymous listener captures activity and
	 * restart, so both parameters must stay effectively final.
	 */
	public static void displayErrorMessageAndFinish(Activity activity, String message, boolean restart) {
		new AlertDialog.Builder(activity)
			.setTitle(AppInfo.getTitle())
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// With restart set, the same intent launches a fresh instance before this one
					// finishes, so the new instance replaces the current screen.
					if (restart) {
						activity.startActivity(activity.getIntent());
						AppUtils.playZoomTransition(activity);
					}
					activity.finish();
				}
				
			}).show();
	}
	
	/******** DEBUG METHODS To print Sudoku to standard output ********/

	private static void showGrid(int[][] grid, boolean[][] set, boolean digit) {
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				int value = grid[row][col];
				if (set != null) {
					boolean isSet = set[row][col];
					System.out.print((value == 0 ? " " : digit ? String.valueOf(value) : "x") + (isSet ? "*" : " ") + "| ");
				}
				else {
					System.out.print((value == 0 ? " " : digit ? String.valueOf(value) : "x") + " | ");
				}
			}
			System.out.println();
		}
		System.out.println("---------------------------------------------------------------");
	}

	public static void printGrid(TreeSet<Digit> digitTree) {
		// disabled
	}

	public static void printGrid(TreeSet<DigitImage> digitTree, boolean printBits) {
		// disabled
	}

	public static void printSudoku(SudokuGame sudoku, boolean print, boolean compact, boolean printGivenFlag) {
		// disabled
	}

	public static void printAsciiImage(final BWImage image, int x, int y, int width, int height) {
		// disabled
	}

	public static void printAsciiImage(final short[] image, int offset, int w, int x, int y, int width, int height) {
		// disabled
	}

	public static void printAsciiImage(final int[] image, int offset, int w, int x, int y, int width) {
		// disabled
	}

	public static void printAsciiImage(final Bitmap bitmap, int x, int y, int width, int height) {
		// disabled
	}

	/**
	 * Builds an opaque black-on-white image of the grabber's bits. The grabber is addressed by a
	 * flat row-major index, row*width+col, which always equals the running index into pixels: for
	 * width 10, row 2, col 3 both are 23.
	 */
	public static Bitmap getBitmap(BlackNWhiteConverter.PixelGrabberBW pg) {
		final int[] pixels = new int[pg.getWidth() * pg.getHeight()];
		int row = 0, col = 0, index = 0;
		for (row = 0; row < pg.getHeight(); row++) {
			for (col = 0; col < pg.getWidth(); col++) {
				// set pixels are black, all others white
				pixels[index++] = pg.isPixelSet(row*pg.getWidth()+col) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		// Stride equals width because pixels holds the rows back to back with no padding; RGB_565
		// suffices since only pure black and white are stored.
		Bitmap b = Bitmap.createBitmap(pixels, 0, pg.getWidth(), pg.getWidth(), pg.getHeight(), Config.RGB_565);
		return b;
	}

}
