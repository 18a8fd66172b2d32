/*
 * Tests Solver directly on Grid2 puzzles. solve() returns a step whose type tells the outcome: a
 * solution, several solutions, none, or an incorrect digit. getProducers() lists the checks ahead
 * of the enabled technique producers, and rate() gives a score that Difficulty.fromScore sorts
 * into bands. setUp calls Solver.init before each test, and strategies are built from one flag per
 * Technique ordinal.
 */
package com.soltevik.app.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltevik.app.checks.GivenCountChecker;
import com.soltevik.app.checks.MessageStep;
import com.soltevik.app.checks.SolutionStep;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Checker;
import com.soltevik.app.step.Difficulty;
import com.soltevik.app.step.Step;
import com.soltevik.core.solutions.MultipleSolutionsStep;
import com.soltevik.hints.HiddenSingleProducer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolverTest {

	@Before
	public void setUp() {
		Solver.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void solvesUniquePuzzleAndStoresSolution() {
		final Grid2 grid = Puzzles.grid(Puzzles.EASY);
		final BaseStep step = new Solver(null, grid, false, null).solve();
		assertTrue(step instanceof SolutionStep);
		// apply() writes the found solution into the grid, after which toString gives the 81
		// digits of EASY_SOLUTION.
		step.apply();
		assertEquals(Puzzles.EASY_SOLUTION, grid.toString());
	}

	@Test
	public void tellsSeveralSolutionsFromNone() {
		// Keeps the first 40 characters and turns every digit after them into 0, which
		// Puzzles.grid leaves empty. That leaves too few givens for a single solution.
		assertTrue(new Solver(null, Puzzles.grid(Puzzles.EASY.substring(0, 40) + Puzzles.EASY.substring(40).replaceAll("[0-9]", "0")), false, null)
				.solve() instanceof MultipleSolutionsStep);
		// r1c9 can only be 9, which column 9 already holds
		final BaseStep none = new Solver(null, Puzzles.grid("12345678." + "........." + "........." + "........." + "........." + "........9" + "........."
				+ "........." + "........."), false, null).solve();
		assertTrue(none instanceof MessageStep && !(none instanceof MultipleSolutionsStep));
		assertEquals(HintType.NO_SOLUTION.getDescription(), none.toString());
	}

	@Test
	public void checkFindsIncorrectDigitOnly() {
		final Grid2 grid = Puzzles.grid(Puzzles.EASY);
		// getCell takes column then row, so (2, 0) is r1c3. EASY_SOLUTION has 4 there, so the
		// non-given digit is correct and the check returns null.
		grid.getCell(2, 0).setValue(4, false);
		assertNull(new Solver(new SolverStrategies(), grid, false, null).solve());
		// EASY_SOLUTION has 6 at r1c4, so a 7 there is reported as the incorrect digit, named
		// r1c4.
		grid.getCell(3, 0).setValue(7, false);
		final BaseStep error = new Solver(new SolverStrategies(), grid, false, null).solve();
		assertEquals(HintType.INCORRECT_DIGIT.getDescription("r1c4"), error.toString());
	}

	@Test
	public void producersRunChecksFirstAndOnlyEnabledTechniques() {
		// With all techniques on, the first two entries are the given-count checker and one more
		// Checker, and the third is already a technique producer.
		final List<Step> all = new Solver(new SolverStrategies(), Puzzles.grid(Puzzles.EASY), false, null).getProducers();
		assertTrue(all.get(0) instanceof GivenCountChecker && all.get(1) instanceof Checker && !(all.get(2) instanceof Checker));
		assertTrue(all.size() > 15);
		final boolean[] flags = new boolean[SolverStrategies.Technique.values().length];
		flags[SolverStrategies.Technique.HIDDEN_SINGLE.ordinal()] = true;
		// Enabling only HIDDEN_SINGLE leaves the two checks plus that one producer, three in all.
		final List<Step> some = new Solver(new SolverStrategies(flags), Puzzles.grid(Puzzles.EASY), false, null).getProducers();
		assertEquals(3, some.size());
		assertTrue(some.get(2) instanceof HiddenSingleProducer);
	}

	@Test
	public void ratingFallsInDifficultyBands() throws Exception {
		assertEquals(Difficulty.VERY_EASY, Difficulty.fromScore(new Solver(new SolverStrategies(), Puzzles.grid(Puzzles.EASY), false, null).rate()));
		assertEquals(Difficulty.HARD, Difficulty.fromScore(new Solver(new SolverStrategies(), Puzzles.grid(Puzzles.HARD), false, null).rate()));
		final boolean[] singles = new boolean[SolverStrategies.Technique.values().length];
		// Enables only the techniques with ordinals 0 and 1. With just these, the rating of HARD
		// lands in BEYOND_NIGHTMARE.
		Arrays.fill(singles, 0, 2, true);
		final double stuck = new Solver(new SolverStrategies(singles), Puzzles.grid(Puzzles.HARD), false, null).rate();
		assertEquals(Difficulty.BEYOND_NIGHTMARE, Difficulty.fromScore(stuck));
		// Together these place the lower edge of EASY above 1.255 and at or below 1.26, with 1.255
		// still VERY_EASY.
		assertEquals(Difficulty.EASY, Difficulty.fromScore(1.26));
		assertFalse(Difficulty.fromScore(1.25) == Difficulty.EASY);
		assertEquals(Difficulty.VERY_EASY, Difficulty.fromScore(1.255));
	}
}
