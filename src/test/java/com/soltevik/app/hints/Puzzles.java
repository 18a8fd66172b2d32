package com.soltevik.app.hints;

import com.soltevik.app.model.Constraints;
import com.soltevik.app.model.Grid2;

/**
 * Puzzles of the tests, as 81 digits row by row ('.' = empty).
 */
public final class Puzzles {

	/** very easy: hidden singles in blocks */
	public static final String EASY = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
	public static final String EASY_SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";
	/** with all pencil marks: naked pair 2,4 in r3c8, r3c9; X-wing on 9 in r2c4, r2c5, r6c4, r6c5 */
	public static final String PAIR_AND_XWING = "..9..1.6..7...3.18.3.7.59..........9..34168..2..........71.9.8.96.5...3..2.3..7..";
	/** rated hard (3.4) */
	public static final String HARD = ".87..2..62....6.4..6..9.1..........9...841...5..........8.3..5..4.6....17..2..49.";

	private Puzzles() {
	}

	/**
	 * @return a standard grid holding the digits as givens
	 */
	public static Grid2 grid(final String digits) {
		final Grid2 grid = new Grid2(Constraints.NONE, false, null);
		for (int i = 0; i < 81; i++) {
			final char c = digits.charAt(i);
			if (c >= '1' && c <= '9') {
				grid.getCell(i).setValue(c - '0', true);
			}
		}
		return grid;
	}
}
