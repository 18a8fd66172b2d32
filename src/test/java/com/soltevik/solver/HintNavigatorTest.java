/*
 * Starts a HintNavigator over a Solver and takes the first clue its listener reports. The tests
 * check a hidden-single hint, the order and content of a full analysis sorted by difficulty, the
 * techniques summary of an analysis, and that a wrong digit is reported first and ends the search.
 * Each test sets navigator through firstClue so that tearDown can cancel it. A test that skipped
 * firstClue would throw a NullPointerException there.
 */
package com.soltevik.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltevik.app.checks.SolvingTechniquesStep;
import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.Puzzles;
import com.soltevik.app.hints.Solver;
import com.soltevik.app.hints.SolverStrategies;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Rated;
import com.soltevik.app.step.Step;
import com.soltevik.hints.SingleHint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HintNavigatorTest {

	private HintNavigator navigator;

	@Before
	public void setUp() {
		Solver.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		navigator.cancel();
	}

	/**
	 * @return the first clue the navigator reports
	 */
	private BaseStep firstClue(final Solver solver, final boolean analysis, final boolean sort)
			throws InterruptedException {
		// The queue collects every clue the listener receives, and poll returns the first one,
		// waiting up to 60 seconds and giving null if none came. With a capacity of 1000, add
		// throws IllegalStateException once the queue is full.
		final BlockingQueue<BaseStep> clues = new ArrayBlockingQueue<BaseStep>(1000);
		navigator = new HintNavigator(solver, new HintListener() {
			@Override
			public void onClue(final BaseStep hint) {
				clues.add(hint);
			}

			@Override
			public void onMessage(final Step producer) {
			}
		}, analysis, sort);
		navigator.start();
		return clues.poll(60, TimeUnit.SECONDS);
	}

	@Test
	public void hintNamesHiddenSingleAndItsCell() throws Exception {
		final BaseStep hint = firstClue(new Solver(new SolverStrategies(), Puzzles.grid(Puzzles.EASY), false, null), false, false);
		assertTrue(hint instanceof SingleHint);
		assertTrue(((Rated) hint).getTitle().startsWith(HintType.HIDDEN_SINGLE.getName()));
		final Cell target = hint.getTarget(ClueLevel.HINT);
		// The digit of a SingleHint must equal EASY_SOLUTION's digit at the target cell's index.
		assertEquals(Puzzles.EASY_SOLUTION.charAt(target.getIndex()) - '0', ((SingleHint) hint).getIndex());
		assertTrue(hint.getTitle(ClueLevel.HINT).contains(target.toString()));
	}

	@Test
	public void analysisByDifficultyOrdersHintsAndFindsPairAndXWing() throws Exception {
		final Grid2 grid = Puzzles.grid(Puzzles.PAIR_AND_XWING);
		// prepare() fills in the pencil marks that the pair and X-wing in this puzzle rely on.
		grid.prepare();
		final List<String> found = new ArrayList<String>();
		double score = 0;
		// without the almost locked sets, which find hundreds of hints here
		final boolean[] flags = new boolean[SolverStrategies.Technique.values().length];
		Arrays.fill(flags, true);
		flags[SolverStrategies.Technique.ALS_XZ.ordinal()] = false;
		flags[SolverStrategies.Technique.ALS_XY_WING.ordinal()] = false;
		// navigator.next steps through the reported hints until it returns null. With sorting on,
		// no score may be lower than the one before it.
		for (BaseStep hint = firstClue(new Solver(new SolverStrategies(flags), grid, false, null), true, true); hint != null; hint = navigator.next(hint)) {
			assertTrue(((Rated) hint).getScore() >= score);
			score = ((Rated) hint).getScore();
			found.add(hint.toString());
		}
		assertTrue(found.contains(HintType.NAKED_PAIR.getName() + ": r3c8, r3c9: 2,4 in " + grid.getUnits(Block.class)[2].getName()));
		boolean xWing = false;
		for (final String hint : found) {
			// The X-wing text is matched by prefix only, up to its digit 9.
			xWing |= hint.startsWith(HintType.XWING.getName() + ": r2c4, r6c4, r2c5, r6c5: 9 ");
		}
		assertTrue(xWing);
	}

	@Test
	public void analysisTellsTechniquesNeeded() throws Exception {
		final BaseStep analysis = firstClue(new Solver(new SolverStrategies(), Puzzles.grid(Puzzles.HARD), false, null), true, false);
		assertTrue(analysis instanceof SolvingTechniquesStep);
		// In analysis mode without sorting, the first clue is the techniques summary, and for HARD
		// it must name hidden pairs.
		assertTrue(analysis.getTitle(ClueLevel.SMALL_CLUE).contains(HintType.HIDDEN_PAIR.getName()));
	}

	@Test
	public void checksComeFirstAndStopTheSearch() throws Exception {
		// a full grid with one wrong digit is not solved
		final Grid2 grid = Puzzles.grid(Puzzles.EASY);
		for (int i = 0; i < 81; i++) {
			if (grid.getCell(i).isEmpty()) {
				grid.getCell(i).setValue(Puzzles.EASY_SOLUTION.charAt(i) - '0', false);
			}
		}
		// EASY_SOLUTION has 6 at r1c4, so a 7 there leaves the grid full but wrong.
		grid.getCell(3, 0).setValue(7, false);
		final BaseStep error = firstClue(new Solver(new SolverStrategies(), grid, false, Puzzles.grid(Puzzles.EASY_SOLUTION)), false, false);
		assertEquals(HintType.INCORRECT_DIGIT.getDescription("r1c4"), error.toString());
		// The pause gives the navigator time to run on, so a false from canGoNext shows that the
		// error stopped the search rather than that the search had not started.
		Thread.sleep(500);
		assertFalse(navigator.canGoNext(error));
	}
}
