/*
 * Works out the extra regions of each variant as arrays of nine flat indices (row*9+column).
 * Grid2's constructor calls indicesOf and turns each array into a CageHint. forVariant builds a
 * default grid of the variant just to read those units back.
 */
package com.soltevik.app.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The extra regions of the sudoku variants.
 */
public final class Regions {

	/**
	 * Pairs are {column, row}; the ASTERISK case turns each pair into row*9+column.
	 */
	private static final int[][] ASTERISK_CELLS = { { 4, 1 }, { 2, 2 }, { 6, 2 }, { 1, 4 }, { 4, 4 }, { 7, 4 }, { 2, 6 }, { 6, 6 }, { 4, 7 } };

	private Regions() {
	}

	/**
	 * @return the extra regions of the variant, each as 9 flat indices (row*9+column)
	 */
	static int[][] indicesOf(final Constraints constraints) {
		final List<int[]> regions = new ArrayList<int[]>();
		// A null variant yields an empty array, as NONE does.
		if (constraints != null) {
			switch (constraints) {
			case X:
				regions.add(diagonal(false));
				regions.add(diagonal(true));
				break;
			case HYPER:
				regions.add(window(1, 1));
				regions.add(window(5, 1));
				regions.add(window(1, 5));
				regions.add(window(5, 5));
				break;
			case PERCENT:
				regions.add(diagonal(true));
				regions.add(window(1, 1));
				regions.add(window(5, 5));
				break;
			case CENTERDOT:
			case COLOR:
				// COLOR: region k holds the k-th cell of every box; CENTERDOT is its centre region
				for (int k = constraints == Constraints.COLOR ? 0 : 4; k < (constraints == Constraints.COLOR ? 9 : 5); k++) {
					final int[] region = new int[9];
					for (int box = 0; box < 9; box++) {
						// Example for COLOR with k=0 and box=4: (1*3+0)*9+1*3+0 = 30, the top-left
						// cell of the centre box. CENTERDOT runs only k=4; for box 0 that is 10,
						// the centre of box 0.
						region[box] = (box / 3 * 3 + k / 3) * 9 + box % 3 * 3 + k % 3;
					}
					regions.add(region);
				}
				break;
			case ASTERISK:
				final int[] region = new int[9];
				for (int i = 0; i < 9; i++) {
					region[i] = ASTERISK_CELLS[i][1] * 9 + ASTERISK_CELLS[i][0];
				}
				regions.add(region);
				break;
			default:
				break;
			}
		}
		for (final int[] region : regions) {
			// Each region is sorted ascending, so its cells follow index order.
			Arrays.sort(region);
		}
		return regions.toArray(new int[regions.size()][]);
	}

	private static int[] diagonal(final boolean anti) {
		final int[] region = new int[9];
		for (int i = 0; i < 9; i++) {
			// The main diagonal gives 0, 10, …, 80; the anti-diagonal gives 8, 16, …, 72.
			region[i] = i * 9 + (anti ? 8 - i : i);
		}
		return region;
	}

	private static int[] window(final int x, final int y) {
		final int[] region = new int[9];
		for (int i = 0; i < 9; i++) {
			// window(1, 1) spans 10, 11, 12, 19, …, 30: the 3x3 square whose top-left cell is
			// column 1, row 1.
			region[i] = (y + i / 3) * 9 + x + i % 3;
		}
		return region;
	}

	/**
	 * @return the extra regions of a variant
	 */
	public static Iterable<CageHint> forVariant(final Constraints constraints) {
		return Arrays.asList(new Grid2(constraints, false, null).getUnits(CageHint.class));
	}
}
