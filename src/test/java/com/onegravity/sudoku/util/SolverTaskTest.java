/*
 * Runs SolverTask on three grids and reads the solution count it passes to onSolved. The expected
 * counts are 1 for the easy puzzle, whose solution must then be stored in the grid, 2 for a grid
 * that keeps only its first 30 digits, and 0 for givens that contradict each other.
 */
package com.onegravity.sudoku.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.soltevik.app.hints.Puzzles;
import com.soltevik.app.hints.Solver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolverTaskTest {

	/**
	 * result starts at -1 so that the loop can tell when no answer has come yet. The loop waits up
	 * to 300 rounds of 100 ms, idling the main looper so the listener can run, and returns -1 if
	 * onSolved never arrives.
	 */
	private static int solve(final SudokuGrid grid) throws InterruptedException {
		final int[] result = { -1 };
		SolverTask.start(null, null, grid, SudokuGame.Difficulty.EASY, true, false, 0, 0, false, new SolverTask.SolverListener() {
			@Override
			public void onSolved(final SudokuGrid game, final int solved) {
				result[0] = solved;
			}

			@Override
			public void onCancelled() {
			}
		});
		for (int i = 0; i < 300 && result[0] < 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void storesUniqueSolutionAndTellsSeveralFromNone() throws Exception {
		Solver.init(RuntimeEnvironment.getApplication());
		final SudokuGrid unique = new SudokuGrid(SudokuGame.Type.NORMAL, Puzzles.EASY.replace('.', '0'), null);
		assertEquals(1, solve(unique));
		assertTrue(unique.isSolutionKnown());
		assertEquals(Puzzles.EASY_SOLUTION.charAt(80) - '0', unique.solutionValue(8, 8));
		assertEquals(2, solve(new SudokuGrid(SudokuGame.Type.NORMAL, Puzzles.EASY.substring(0, 30) + "000000000000000000000000000000000000000000000000000", null)));
		// Row 1 holds 1 to 8 and row 7 ends in 9, so r1c9 has no digit left and the grid has no
		// solution.
		assertEquals(0, solve(new SudokuGrid(SudokuGame.Type.NORMAL, "123456780" + "000000000000000000000000000000000000000000000" + "000000009" + "000000000000000000000000000", null)));
	}
}
