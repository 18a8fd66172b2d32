/*
 * Counts the filled cells of the 81-cell grid and reports either a solved message or a
 * too-few-givens step. Nothing is reported when the count lies between the minimum and 80. The
 * minimum is 14 for diagonal grids, 16 for jigsaw grids and 17 otherwise, and diagonal is tested
 * first.
 */
package com.soltevik.app.checks;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.step.Checker;

public final class GivenCountChecker implements Checker, com.soltevik.app.step.Solver {

	@Override
	public final String getTitle() {
		return null;
	}

	@Override
	public final void check(final com.soltevik.app.model.Grid2 puzzle, final HintListener listener) throws PuzzleException {

		// check the number of givens
		final int minGivens = puzzle.isDiagonal() ? 14 : puzzle.isJigsaw() ? 16 : 17;

		int count = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (!puzzle.getCell(j, i).isEmpty()) {
					count++;
				}
			}
		}
		// The type only matters on the two reporting branches, e.g. 12 givens on a standard grid
		// yield a TooFewGivensStep carrying 17 and 12.
		final HintType hint = count == 81 ? HintType.SUDOKU_SOLVED : HintType.TOO_FEW_GIVENS;

		if (count == 81) {
			listener.addStep(new MessageStep(puzzle, hint));
		} else if (count < minGivens) {
			listener.addStep(new TooFewGivensStep(puzzle, hint, minGivens, count));
		}
	}
}
